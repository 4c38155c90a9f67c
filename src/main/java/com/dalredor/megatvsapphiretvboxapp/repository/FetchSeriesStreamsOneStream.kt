package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
/**
 * response.element is replaced wholesale by the returned list once the suspend call completes.
 */
internal suspend fun ImportDataRepository.fetchSeriesStreamsOneStream(
    response: Ref.ObjectRef<Any?>,
    oneStreamToken: String
) {
    response.element = authRepo.getSeriesStreamsOneStreamAPI(oneStreamToken)
}
