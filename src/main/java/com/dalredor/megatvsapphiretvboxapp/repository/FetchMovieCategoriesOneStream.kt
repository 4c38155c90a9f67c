package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
/**
 * The result goes into response.element; if the call throws, response.element keeps its old value.
 */
internal suspend fun ImportDataRepository.fetchMovieCategoriesOneStream(
    response: Ref.ObjectRef<Any?>,
    oneStreamToken: String
) {
    response.element = authRepo.getVodCategoriesOneStreamAPI(oneStreamToken)
}
