package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * Order username, password, seriesID must match seasonsEpisode; all are Strings, so swaps compile
 * silently.
 */
internal suspend fun ImportDataRepository.fetchSeriesEpisodes(
    response: A_2<ImportDataModelResponse.SeriesResponse>,
    username: String,
    password: String,
    seriesID: String
) {
    response.a = authRepo.seasonsEpisode(username, password, seriesID)
}
