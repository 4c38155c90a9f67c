/*
 * Deletes a top-picks favourite on the IO dispatcher, and only after that returns does the UI work
 * run in the caller's coroutine context. The UI work hides the holder's marker and, when the
 * adapter's context is the dashboard activity, asks it to update its favourites. run is a suspend
 * function, so it must be launched from a coroutine. There is no catch here, so a bad position or
 * cast throws out of run.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddToFavPopupTask(
    private val holder: TopPicksAdapter.ViewHolder, 
    private val adapter: TopPicksAdapter, 
    private val position: Int, 
    private val streamID: String
) {
    // Removes the favourite in the background, then hides the marker and refreshes the dashboard
    suspend fun run() {
        withContext(Dispatchers.IO) {
            val data = FavouriteDBModel()
            data.categoryID = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID
            data.streamID = streamID
            data.name = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).name
            data.num = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).num.toString()
            data.userID = Common.getUserID(adapter.context)
            // The delete is keyed only by stream ID and the current user ID. If the repository is
            // null, nothing is removed, but the marker below is still hidden.
            adapter.repo?.deleteFavourite(streamID, Common.getUserID(adapter.context))
        }
        holder.ivAddToFav?.visibility = View.GONE
        // The position is read from the list again here, so the list must still hold that index
        // after the background delete.
        if (adapter.context is DashboardTVActivity) {
            (adapter.context as DashboardTVActivity).updateMovieFavoritesInAdapterFromLocalDB(
                (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID,
                streamID,
                "top_picks",
                position
            )
        }
    }
}
