package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * Token-only variant of fetchVodStreams; writes response.a only after the call succeeds.
 */
internal suspend fun ImportDataRepository.fetchVodStreamsOneStream(
    response: A_2<List<ImportDataModelResponse.VodStream>>,
    oneStreamToken: String
) {
    response.a = authRepo.getVodStreamsOneStreamAPI(oneStreamToken)
}
