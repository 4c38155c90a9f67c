/*
 * Removes a movie from the user's favourites, then updates the dashboard. The deletion runs on the
 * IO dispatcher and finishes before any UI work, which resumes on the caller's dispatcher. If this
 * adapter is row 0 and AppConst.isMovieFavoritesRowShowing is set, the item is dropped from
 * moviesList. The row then either shrinks or, once empty, is removed and focus is reset. In any
 * other row, only the card's favourite icon is hidden and the dashboard gets the stream and its
 * real position.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.util.Log
import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviePosterAdapter.PosterViewHolder
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MoviePosterAdapter.addFavoriteRowRoutine(position : Int, categoryID: String?, streamID : String, holder: PosterViewHolder) {
    withContext(Dispatchers.IO) {
        val database = FavouriteDBModel()
        database.categoryID =
            moviesList?.get(position)?.categoryId
        database.streamID = streamID
        database.name = moviesList?.get(position)?.name
        database.num =
            moviesList?.get(position)?.num
        database.userID = Common.getUserID(context)
        // Deletion matches only streamID and user ID, so categoryID plays no part; with a null
        // repo nothing is deleted but the UI steps below still run.
        repo?.deleteFavourite(
            streamID,
            Common.getUserID(context)
        ) // Remove from favorites
    }
    if(rowIndex == 0 && AppConst.isMovieFavoritesRowShowing) {// Checking if this row is under showing of favorites row & if favorites row is showing
        try {
            // An out-of-range position throws here and lands in the catch below, so neither the
            // list nor the dashboard is changed.
            moviesList?.removeAt(position)
            if (moviesList?.isNullOrEmpty() == false) {
                notifyItemRemoved(position)
                // Rebinds the items from the removed slot onward so their bound positions match
                // the shortened list.
                notifyItemRangeChanged(position, itemCount)
                if (context is DashboardTVActivity) { // Refreshing the dashboard rows after the removal
                    (context as DashboardTVActivity).notifyFavoriteRowTitleMovies(moviesList?.size ?: 0)
                    categoryID?.let { (context as DashboardTVActivity).notifyMoviesRowWithCategoryID(it) }
                    (context as DashboardTVActivity).notifyTopPicksAdapter()
                    (context as DashboardTVActivity).notifyContinueWatchingMoviesAdapterAfterResume(
                        ArrayList()
                    )
                }
            } else {
                // The last favourite is gone, so the whole favorites row is dropped rather than
                // notified item by item, and focus is reset because that row no longer exists.
                if (context is DashboardTVActivity) {

                    categoryID?.let { (context as DashboardTVActivity).notifyMoviesRowWithCategoryID(it) }
                    (context as DashboardTVActivity).notifyTopPicksAdapter()
                    (context as DashboardTVActivity).notifyContinueWatchingMoviesAdapterAfterResume(
                        ArrayList()
                    )
                    (context as DashboardTVActivity).updateMovieFavoritesInAdapterFromLocalDB(
                        categoryID,
                        streamID,
                        "",
                        0
                    )//Deleting Favorites row
                    (context as DashboardTVActivity).resetFocusOnFavoritesRowRemovalMovies()
                }
            }
        } catch (e: Exception) {
            // Failures in the list removal or any dashboard call are only logged; the database
            // deletion above has already completed.
            Log.e("MoviePosterAdapter", "Dashboard refresh after favourite removal failed", e)
        }
    }else{
        // Outside the favorites row the card stays in place; unlike the branch above, the card's
        // actual position is passed to the dashboard.
        holder.ivFavorite?.visibility = View.GONE
        if (context is DashboardTVActivity) {//Case when category is in favorite & some favorite in it is removed
            (context as DashboardTVActivity).notifyTopPicksAdapter()
            (context as DashboardTVActivity).notifyContinueWatchingMoviesAdapterAfterResume(
                ArrayList()
            )
            (context as DashboardTVActivity).updateMovieFavoritesInAdapterFromLocalDB(
                categoryID,
                streamID,
                "",
                position
            )
        }
    }

}

/** Local-storage removal chosen from the long-press popup of [adapter]. */
internal suspend fun showAddToFavPopupLocalRemove(adapter: MoviePosterAdapter, position: Int, categoryID: String?, streamID: String, holder: PosterViewHolder) {
    adapter.addFavoriteRowRoutine(position, categoryID, streamID, holder)
}
