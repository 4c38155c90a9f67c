/*
 * Removes a series from the current user's favourites, keyed by its seriesID and user ID, via
 * Common.repo; a null repository skips the call.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal fun AllMoviesAdapter.deleteFavoriteSeries(series: SeriesDBModel?) {
    val favouriteDBModel = FavouriteDBModel()
    favouriteDBModel.categoryID = series?.categoryId
    favouriteDBModel.streamID = series?.seriesID
    favouriteDBModel.name = series?.name
    favouriteDBModel.num = series?.num.toString()
    favouriteDBModel.userID = Common.getUserID(context)
    // A series' seriesID serves as its favourite key.
    Common.repo?.deleteFavourite(series?.seriesID, Common.getUserID(context))
}
