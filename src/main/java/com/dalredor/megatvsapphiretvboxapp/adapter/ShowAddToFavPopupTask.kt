/*
 * Removes one stream from the local favourites on the IO dispatcher. Then, on the caller's
 * context, it hides the row's favourite icon. When the adapter's context is the dashboard
 * activity, it also asks the dashboard to refresh favourites for that category and stream, tagged
 * "continue_watching" with the row position.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes the stream from the local favourites, hides the favourite icon and
 * refreshes the dashboard's favourites.
 */
internal class ShowAddToFavPopupTask(
    private val adapter: ContinueWatchingMoviesSeriesAdapter,
    private val recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass,
    private val streamId: String,
    private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder,
    private val position: Int,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            val allFavoriteMoviesDBModel = FavouriteDBModel()
            allFavoriteMoviesDBModel.categoryID = recentMoviesInfoModel.categoryID
            allFavoriteMoviesDBModel.streamID = streamId
            allFavoriteMoviesDBModel.name = recentMoviesInfoModel.name
            allFavoriteMoviesDBModel.num = recentMoviesInfoModel.num.toString()
            allFavoriteMoviesDBModel.userID = Common.getUserID(adapter.context)
            // Deletion matches only the stream ID and the current user ID, so the category plays
            // no part. If repo is null nothing is deleted, but the icon below is still hidden.
            adapter.repo?.deleteFavourite(streamId, Common.getUserID(adapter.context))
        }
        // Runs only after withContext returns, so the view changes after the delete call has
        // finished.
        holder.ivFavorite?.visibility = View.GONE
        if (adapter.context is DashboardTVActivity) {
            (adapter.context as DashboardTVActivity).updateMovieFavoritesInAdapterFromLocalDB(
                recentMoviesInfoModel.categoryID, streamId, "continue_watching", position
            )
        }
    }
}
