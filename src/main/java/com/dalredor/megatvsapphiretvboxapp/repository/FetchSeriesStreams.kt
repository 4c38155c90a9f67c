package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * Username precedes password, as getSeriesStreams expects; both are Strings, so a swap still
 * compiles.
 */
internal suspend fun ImportDataRepository.fetchSeriesStreams(
    response: A_2<List<ImportDataModelResponse.SeriesStream>>,
    username: String,
    password: String
) {
    response.a = authRepo.getSeriesStreams(username, password)
}
