/*
 * Adds a movie to favourites: the record is written on the IO dispatcher, then the poster's
 * favourite icon is shown and, when hosted by DashboardTVActivity, the host reloads its movie
 * favourites from the local database.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavPopupAddToFavourites(
    private val holder: MoviePosterAdapter.PosterViewHolder,
    private val adapter: MoviePosterAdapter,
    private val categoryID: String?,
    private val streamID: String,
    private val position: Int,
    private val name:String?
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            adapter.addFavoriteRecord(categoryID, streamID,name, adapter, position)
        }
        // Reached only after the write has finished, back on the caller's dispatcher.
        holder.ivFavorite?.visibility = View.VISIBLE

        val context = adapter.context
        if (context is DashboardTVActivity) {
            context.updateMovieFavoritesInAdapterFromLocalDB(categoryID, streamID,"",position)
        }
    }
}
