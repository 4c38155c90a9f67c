package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
/**
 * Token-only variant of fetchVodStreams; writes response.element only after the call succeeds.
 */
internal suspend fun ImportDataRepository.fetchVodStreamsOneStream(
    response: Ref.ObjectRef<Any?>,
    oneStreamToken: String
) {
    response.element = authRepo.getVodStreamsOneStreamAPI(oneStreamToken)
}
