/*
 * Fetches live streams from authRepo with username and password, placing the result in
 * response.element.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref

internal suspend fun ImportDataRepository.fetchLiveStreams(response: Ref.ObjectRef<Any?>, username: String, password: String) {
    response.element = authRepo.getLiveStreams(
        username,
        password
    )
}
