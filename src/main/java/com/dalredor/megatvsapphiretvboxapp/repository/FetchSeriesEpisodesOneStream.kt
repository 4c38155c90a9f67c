/*
 * Fetches one series' seasons and episodes using only the token; response.element is written only
 * if the call returns.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
internal suspend fun ImportDataRepository.fetchSeriesEpisodesOneStream(
    response: Ref.ObjectRef<Any?>,
    seriesID: String,
    oneStreamToken: String
) {
    response.element = authRepo.seasonEpisodeOneStream(seriesID, oneStreamToken)
}
