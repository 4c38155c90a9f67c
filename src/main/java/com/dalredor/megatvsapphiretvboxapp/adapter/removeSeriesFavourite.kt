/*
 * Deletes a top-picks series from the current user's favourites and hides the holder's favourite
 * icon. It then asks the dashboard to refresh its continue-watching series list, and after that
 * the series favourites for this position. The database work runs on the IO dispatcher, and the UI
 * steps follow on the caller's context.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun removeSeriesFavourite(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String) {
    var favouriteDBModel = FavouriteDBModel()

    withContext(Dispatchers.IO) {
        favouriteDBModel.categoryID = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID
        favouriteDBModel.streamID = streamID
        favouriteDBModel.name = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).name
        favouriteDBModel.num = (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).num.toString()
        favouriteDBModel.userID = Common.getUserID(adapter.context)
        // Only streamID and the user ID are passed, so the category plays no part in choosing what
        // is deleted.
        adapter.repo?.deleteFavourite(streamID, Common.getUserID(adapter.context))
    }

    holder.ivAddToFav?.visibility = View.GONE

    (adapter.context as? DashboardTVActivity)?.notifyContinueWatchingSeriesAdapterAfterResume(java.util.ArrayList())

    (adapter.context as? DashboardTVActivity)?.updateSeriesFavoritesInAdapterFromLocalDB(
        (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID,
        streamID,
        "top_picks",
        position
    )
}
