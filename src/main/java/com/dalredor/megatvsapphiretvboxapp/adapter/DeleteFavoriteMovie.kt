/*
 * Removes a movie from the current user's favourites by its stream ID through Common.repo; nothing
 * is deleted when the repository is null.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal fun AllMoviesAdapter.deleteFavoriteMovie(movie: LiveStreamsDBModel?) {
    val favouriteDBModel = FavouriteDBModel()
    favouriteDBModel.categoryID = movie?.categoryId
    favouriteDBModel.streamID = movie?.streamId
    favouriteDBModel.name = movie?.name
    favouriteDBModel.num = movie?.num.toString()
    favouriteDBModel.userID = Common.getUserID(context)
    // A null movie passes a null stream ID to deleteFavourite.
    Common.repo?.deleteFavourite(movie?.streamId, Common.getUserID(context))
}
