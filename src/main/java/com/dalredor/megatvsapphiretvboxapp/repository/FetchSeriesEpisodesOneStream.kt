package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * seriesID comes before oneStreamToken here, matching seasonEpisodeOneStream; a swap still
 * compiles.
 */
internal suspend fun ImportDataRepository.fetchSeriesEpisodesOneStream(
    response: A_2<ImportDataModelResponse.SeriesResponse>,
    seriesID: String,
    oneStreamToken: String
) {
    response.a = authRepo.seasonEpisodeOneStream(seriesID, oneStreamToken)
}
