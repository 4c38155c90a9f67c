package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
/**
 * Overwrites response.element with the fetched list; an exception skips the assignment entirely.
 */
internal suspend fun ImportDataRepository.fetchVodStreams(
    response: Ref.ObjectRef<Any?>,
    username: String,
    password: String
) {
    response.element = authRepo.getVodStreams(username, password)
}
