/*
 * Removes a continue-watching series from favourites: the delete runs on the IO dispatcher, then
 * the row's favourite icon is hidden and, when the adapter's context is the dashboard activity,
 * its series favourites are refreshed for this row.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeSeriesFromFavourites(holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder, adapter: ContinueWatchingMoviesSeriesAdapter, recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, streamID: String, position: Int) {
    withContext(Dispatchers.IO){
        val favouriteModel = FavouriteDBModel()
        favouriteModel.categoryID = recentMoviesInfoModel.categoryID
        favouriteModel.streamID = streamID
        favouriteModel.name = recentMoviesInfoModel.name
        favouriteModel.num = recentMoviesInfoModel.num.toString()
        favouriteModel.userID = Common.getUserID(adapter.context)

        // The delete is keyed only by stream ID and the current user ID, and it is skipped when
        // the adapter has no repo.
        adapter.repo?.deleteFavourite(
            streamID,
            Common.getUserID(adapter.context)
        )
    }
    // GONE hides the icon and also frees the layout space it took up.
    holder.ivFavorite?.visibility = View.GONE
    if (adapter.context is DashboardTVActivity){
        (adapter.context as DashboardTVActivity).updateSeriesFavoritesInAdapterFromLocalDB(recentMoviesInfoModel.categoryID, streamID, "continue_watching", position)
    }
}
