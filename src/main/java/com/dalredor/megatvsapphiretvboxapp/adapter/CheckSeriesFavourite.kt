package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Looks up the entry with type "series" and the series' category for the current user. Returns
 * null when repo is null.
 */
internal fun AllMoviesAdapter.checkSeriesFavourite(streamID: String?, series: SeriesDBModel?): MutableList<FavouriteDBModel>? {
    return Common.repo?.checkFavourite(streamID, series?.categoryId, "series", Common.getUserID(context))
}
