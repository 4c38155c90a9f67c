/*
 * Builds a favourite record for a movie stream and saves it through the shared repository under
 * the "vod" kind, using the user ID from the adapter's context; any exception is swallowed, so
 * callers get no failure signal.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class FavouriteMovieSaver(
    private val movie: LiveStreamsDBModel?,
    private val adapter: AllMoviesAdapter
) {
    suspend fun execute() {
        try {
            val favouriteDBModel = FavouriteDBModel()
            favouriteDBModel.categoryID = movie?.categoryId
            favouriteDBModel.streamID = movie?.streamId
            favouriteDBModel.name = movie?.name
            // Kotlin's nullable toString turns a missing movie or num into the text "null" rather
            // than failing.
            favouriteDBModel.num = movie?.num.toString()
            favouriteDBModel.userID = Common.getUserID(adapter.context)
            Common.repo?.addToFavourite(favouriteDBModel, "vod")
        } catch (_: java.lang.Exception) {
        }
    }
}
