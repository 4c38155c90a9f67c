/*
 * Saves a movie as a favourite on the IO dispatcher, then shows the row's favourite icon back on
 * the calling context.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MovieFavouriteFlag(
    private val holder: AllMoviesAdapter.ViewHolder,
    private val movie: LiveStreamsDBModel?,
    private val adapter: AllMoviesAdapter
) {
    suspend fun execute() {
        withContext(Dispatchers.IO) {
            FavouriteMovieSaver(movie, adapter).execute()
        }
        // Runs even when the save failed, because FavouriteMovieSaver swallows its exceptions.
        holder.ivFavorite?.visibility = View.VISIBLE
    }
}
