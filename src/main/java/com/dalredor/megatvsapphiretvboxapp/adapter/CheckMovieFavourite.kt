/*
 * Returns the current user's vod favourites matching the adapter's selected stream and category,
 * or null when Common.repo is null.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal fun AllMoviesAdapter.checkMovieFavourite(): MutableList<FavouriteDBModel>? {
    return Common.repo?.checkFavourite(selectedStreamID, selectedCategoryID, "vod", Common.getUserID(context))
}
