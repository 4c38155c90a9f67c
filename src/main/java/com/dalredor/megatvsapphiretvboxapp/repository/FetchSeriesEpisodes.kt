/*
 * Fetches seasons and episodes for one series using username and password, storing the result in
 * response.element.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
internal suspend fun ImportDataRepository.fetchSeriesEpisodes(
    response: Ref.ObjectRef<Any?>,
    username: String,
    password: String,
    seriesID: String
) {
    response.element = authRepo.seasonsEpisode(username, password, seriesID)
}
