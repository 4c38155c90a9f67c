/*
 * Checks whether one stream is in the local favourites on the IO dispatcher, then, back on the
 * caller's context, writes the result either into shared adapter state or into one row's view. The
 * long-click path sets the popup label and the adapter's addOrRemoveFavorite flag to "remove" or
 * "add", for later code to act on. Any other caller only shows or hides the row icon. It is a
 * suspend function, so it must run inside a coroutine.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the stream in the local favourites and updates either the popup text
 * (long click) or the favourite icon of the holder.
 */
internal class CheckFavoriteStatusFromLocalDbTask(
    private val adapter: ContinueWatchingMoviesSeriesAdapter,
    private val type: String,
    private val streamId: String,
    private val categoryId: String,
    private val calledFrom: String,
    private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder,
) {
    suspend operator fun invoke() {
        // Stays null if the repo is null or the lookup throws.
        var recentMoviesList: List<FavouriteDBModel>? = null
        withContext(Dispatchers.IO) {
            try {
                // "movies", "movie" and "vod" are all queried under "vod"; any other type, for
                // example "episode", is queried under "series".
                recentMoviesList = if (type == "movies" || type == "movie" || type == "vod") {
                    adapter.repo?.checkFavourite(streamId, categoryId, "vod", Common.getUserID(adapter.context))
                } else {
                    adapter.repo?.checkFavourite(streamId, categoryId, "series", Common.getUserID(adapter.context))
                }
            } catch (e: Exception) {
            }
        }
        if (calledFrom == "long_click") {
            // A null or empty list counts as zero, so a failed lookup reads as not a favourite.
            if ((recentMoviesList?.size ?: 0) > 0) {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.remove_fav)
                adapter.addOrRemoveFavorite = "remove"
            } else {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.add_fav)
                adapter.addOrRemoveFavorite = "add"
            }
        } else {
            if ((recentMoviesList?.size ?: 0) > 0) {
                holder.ivFavorite?.visibility = View.VISIBLE
            } else {
                holder.ivFavorite?.visibility = View.GONE
            }
        }
    }
}
