package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * Takes only the token; response.a is overwritten, never merged with earlier data.
 */
internal suspend fun ImportDataRepository.fetchSeriesCategoriesOneStream(
    response: A_2<List<ImportDataModelResponse.SeriesCategory>>,
    oneStreamToken: String
) {
    response.a = authRepo.getSeriesCategoriesOneStreamAPI(oneStreamToken)
}
