/*
 * Builds a favourite record for the top-picks item at the given position and saves it as a "vod"
 * entry through the adapter's repository. A null repository skips the save. Any exception, such as
 * an out-of-range position or a failed cast, is swallowed.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class AddFavoriteTask(
    private val adapter: TopPicksAdapter, 
    private val position: Int, 
    private val streamID: String, 
    private val name: String
) {
    fun run() {
        try {
            val data = FavouriteDBModel()
            // Category ID and number are read from the list entry, while stream ID and name come
            // from the caller.
            data.categoryID = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID
            data.streamID = streamID
            data.name = name
            data.num = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).num.toString()
            data.userID = Common.getUserID(adapter.context)
            adapter.repo?.addToFavourite(data, "vod")
        } catch (ignored: Exception) { }
    }
}
