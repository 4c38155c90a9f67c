package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * The result goes into response.a; if the call throws, response.a keeps its old value.
 */
internal suspend fun ImportDataRepository.fetchMovieCategoriesOneStream(
    response: A_2<List<ImportDataModelResponse.MovieCategory>>,
    oneStreamToken: String
) {
    response.a = authRepo.getVodCategoriesOneStreamAPI(oneStreamToken)
}
