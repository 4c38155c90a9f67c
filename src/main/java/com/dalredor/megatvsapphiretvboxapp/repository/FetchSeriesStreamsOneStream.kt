package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * response.a is replaced wholesale by the returned list once the suspend call completes.
 */
internal suspend fun ImportDataRepository.fetchSeriesStreamsOneStream(
    response: A_2<List<ImportDataModelResponse.SeriesStream>>,
    oneStreamToken: String
) {
    response.a = authRepo.getSeriesStreamsOneStreamAPI(oneStreamToken)
}
