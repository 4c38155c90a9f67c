/*
 * Asks the shared repository for favourite rows matching a stream, category and the current user,
 * picking the "vod" kind for movie adapters and "series" for every other adapter type.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class FavouriteStatusQuery(
    private val adapter: AllMoviesAdapter,
    private val streamID: String?,
    private val categoryID: String?
) {
    suspend fun execute(): ArrayList<*>? {
        return try {
            if (adapter.adapterType == "movie") {
                Common.repo?.checkFavourite(streamID, categoryID, "vod", Common.getUserID(adapter.context))
            } else {
                Common.repo?.checkFavourite(streamID, categoryID, "series", Common.getUserID(adapter.context))
            }
        } catch (_: Exception) {
            // FavouriteStatusCheck treats this null as not a favourite.
            null
        }
    }
}
