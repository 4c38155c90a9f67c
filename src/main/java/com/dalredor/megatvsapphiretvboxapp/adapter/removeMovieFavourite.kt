/*
 * Deletes a top-picks movie from the current user's favourites, then asks the dashboard to refresh
 * its movie favourites for this position. The delete runs on the IO dispatcher. The view and
 * activity updates run afterwards on the caller's context.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun removeMovieFavourite(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String, name: String) {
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

    holder.ivAddToFav?.visibility = View.VISIBLE
    (adapter.context as? DashboardTVActivity)?.updateMovieFavoritesInAdapterFromLocalDB(
        (adapter.recentlyAddedList[position] as RecentMoviesInfoModel).categoryID,
        streamID,
        "top_picks",
        position
    )
}
