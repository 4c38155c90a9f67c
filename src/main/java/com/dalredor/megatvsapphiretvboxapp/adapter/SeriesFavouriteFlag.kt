/*
 * Saves a series as a favourite on the IO dispatcher, then shows the row's favourite icon back on
 * the calling context.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SeriesFavouriteFlag(
    private val holder: AllMoviesAdapter.ViewHolder,
    private val series: SeriesDBModel?,
    private val adapter: AllMoviesAdapter
) {
    suspend fun execute() {
        withContext(Dispatchers.IO) {
            FavouriteSeriesSaver(series, adapter).execute()
        }
        // Runs even when the save failed, because FavouriteSeriesSaver swallows its exceptions.
        holder.ivFavorite?.visibility = View.VISIBLE
    }
}
