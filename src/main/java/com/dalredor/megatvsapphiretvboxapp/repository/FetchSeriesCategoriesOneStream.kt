package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
/**
 * Takes only the token; response.element is overwritten, never merged with earlier data.
 */
internal suspend fun ImportDataRepository.fetchSeriesCategoriesOneStream(
    response: Ref.ObjectRef<Any?>,
    oneStreamToken: String
) {
    response.element = authRepo.getSeriesCategoriesOneStreamAPI(oneStreamToken)
}
