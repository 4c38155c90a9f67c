/*
 * Fetches live streams through the one-stream API using a token, writing the result into
 * response.element.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref

internal suspend fun ImportDataRepository.fetchLiveStreamsOneStreamApi(response: Ref.ObjectRef<Any?>, oneStreamToken: String) {
    response.element = authRepo.getLiveStreamsOneStreamAPI(
        oneStreamToken
    )
}
