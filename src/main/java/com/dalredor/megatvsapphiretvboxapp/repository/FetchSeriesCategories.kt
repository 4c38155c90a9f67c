package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * Writes into response.a only after getSeriesCategories returns; a throw leaves response.a
 * untouched.
 */
internal suspend fun ImportDataRepository.fetchSeriesCategories(
    response: A_2<List<ImportDataModelResponse.SeriesCategory>>,
    username: String,
    password: String
) {
    response.a = authRepo.getSeriesCategories(username, password)
}
