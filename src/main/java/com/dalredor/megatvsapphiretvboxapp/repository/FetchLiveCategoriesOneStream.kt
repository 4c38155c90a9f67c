/*
 * Fetches live categories from authRepo using only a one-stream token, storing them in response.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref

internal suspend fun ImportDataRepository.fetchLiveCategoriesOneStream(response: Ref.ObjectRef<Any?>, oneStreamToken: String) {
    response.element = authRepo.getLiveCategoriesOneStream(
        oneStreamToken
    )
}
