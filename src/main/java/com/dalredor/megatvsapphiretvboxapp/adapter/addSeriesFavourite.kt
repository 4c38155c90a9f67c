/*
 * Saves a top-picks series item as a favourite, then refreshes the dashboard. The model is filled
 * and stored on the IO dispatcher. The coroutine then resumes on the caller's context before it
 * touches the holder's view and the activity, so the caller should be on the main thread.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun addSeriesFavourite(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String, name: String) {
    var favouriteDBModel = FavouriteDBModel()

    withContext(Dispatchers.IO) {
        // The element at position must be a RecentMoviesInfoModel, or this cast throws; the same
        // cast is repeated below.
        favouriteDBModel.categoryID = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID
        favouriteDBModel.streamID = streamID
        favouriteDBModel.name = name
        favouriteDBModel.num = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).num.toString()
        favouriteDBModel.userID = Common.getUserID(adapter.context)
        adapter.repo?.addToFavourite(favouriteDBModel, "series")
    }

    holder.ivAddToFav?.visibility = View.VISIBLE

    (adapter.context as? DashboardTVActivity)?.notifyContinueWatchingSeriesAdapterAfterResume(java.util.ArrayList())

    (adapter.context as? DashboardTVActivity)?.updateSeriesFavoritesInAdapterFromLocalDB(
        (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID,
        streamID,
        "top_picks",
        position
    )
}
