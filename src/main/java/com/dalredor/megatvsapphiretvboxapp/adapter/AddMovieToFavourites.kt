/*
 * Marks a continue-watching movie as a favourite: the database write runs on the IO dispatcher,
 * then the row's favourite icon is shown and, when the adapter's context is the dashboard
 * activity, its movie favourites are refreshed for this row.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addMovieToFavourites(holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder, adapter: ContinueWatchingMoviesSeriesAdapter, recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, streamID: String, position: Int, categoryID: String, name: String) {
    // withContext returns only after the write call has finished, so the icon and refresh steps
    // below run after it.
    withContext(Dispatchers.IO){
        val favouriteModel = FavouriteDBModel()
        favouriteModel.categoryID = categoryID
        favouriteModel.streamID = streamID
        favouriteModel.name = name
        favouriteModel.num = recentMoviesInfoModel.num.toString()
        favouriteModel.userID = Common.getUserID(adapter.context)

        // The favourite is stored under the "vod" type, and the write is skipped when the adapter
        // has no repo.
        adapter.repo?.addToFavourite(
            favouriteModel,
            "vod"
        )
    }
    holder.ivFavorite?.visibility = View.VISIBLE
    if (adapter.context is DashboardTVActivity){
        (adapter.context as DashboardTVActivity).updateMovieFavoritesInAdapterFromLocalDB(recentMoviesInfoModel.categoryID, streamID, "continue_watching", position)
    }
}
