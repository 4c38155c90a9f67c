/*
 * Resolves each non-null stream ID through the shared repository as a "live" record, appending
 * matches in place to the caller's tempFavList.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList

internal class FavoriteLiveStreamsTask(private val list: ArrayList<String?>, private val tempFavList: ArrayList<LiveStreamsDBModel>) {
    suspend fun run() {
        if (list.isNotEmpty()) {
            for (streamId in list) {
                if (streamId != null) {
                    // A null repository or null lookup yields a default model, which then faces
                    // the same ID check.
                    val item = Common.repo?.getSingleLiveMovieInfoFromDB(streamId, "live") ?: LiveStreamsDBModel()
                    // keep only streams that were found in the database
                    if (item.streamId == streamId) tempFavList.add(item)
                }
            }
        }
    }
}
