/*
 * Builds a favourite record for a series and saves it through the shared repository under the
 * "series" kind; any exception is swallowed without a signal to the caller.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class FavouriteSeriesSaver(
    private val series: SeriesDBModel?,
    private val adapter: AllMoviesAdapter
) {
    suspend fun execute() {
        try {
            val favouriteDBModel = FavouriteDBModel()
            favouriteDBModel.categoryID = series?.categoryId
            // The series ID goes into streamID, the same field FavouriteStatusQuery passes along
            // with the "series" kind.
            favouriteDBModel.streamID = series?.seriesID
            favouriteDBModel.name = series?.name
            // A null series or num becomes the text "null" here.
            favouriteDBModel.num = series?.num.toString()
            favouriteDBModel.userID = Common.getUserID(adapter.context)
            Common.repo?.addToFavourite(favouriteDBModel, "series")
        } catch (_: java.lang.Exception) {
        }
    }
}
