/*
 * Replaces response.element with the series streams fetched by username and password; a throw
 * skips the assignment.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
internal suspend fun ImportDataRepository.fetchSeriesStreams(
    response: Ref.ObjectRef<Any?>,
    username: String,
    password: String
) {
    response.element = authRepo.getSeriesStreams(username, password)
}
