/*
 * Saves one movie as a "vod" favourite for the current user: the given IDs and name, plus num from
 * the list item at position, go to repo, which skips saving when null.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal fun MoviePosterAdapter.addFavoriteRecord(categoryID: String?, streamID : String, name : String?, adapter: MoviePosterAdapter, position: Int) {
    val database = FavouriteDBModel()
    database.categoryID = categoryID
    database.streamID = streamID
    database.name = name
    database.num =
        moviesList?.get(position)?.num
    database.userID = Common.getUserID(context)
    repo?.addToFavourite(database,"vod")
}
