/*
 * Fetches live categories from authRepo with username and password into response.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref

internal suspend fun ImportDataRepository.fetchLiveCategories(response: Ref.ObjectRef<Any?>, username: String, password: String) {
    // A throwing call leaves element unchanged.
    response.element = authRepo.getLiveCategories(
        username,
        password
    )
}
