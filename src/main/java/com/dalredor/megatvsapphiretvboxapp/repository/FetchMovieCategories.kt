/*
 * Fetches movie categories via authRepo's VOD category call, storing the result in
 * response.element.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref

internal suspend fun ImportDataRepository.fetchMovieCategories(response: Ref.ObjectRef<Any?>, username: String, password: String) {
    response.element = authRepo.getVodCategories(
        username,
        password
    )
}
