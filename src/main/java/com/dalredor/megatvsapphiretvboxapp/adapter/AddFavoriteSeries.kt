/*
 * Builds a series favourite record from the given IDs and name, the num of the entry at position
 * and the user ID, and passes it to repo as "series".
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

fun SeriesPosterAdapter.addFavoriteSeries(
    categoryId: String?,
    streamID: String?,
    name: String?,
    position: Int
) {
    val model = FavouriteDBModel()
    model.categoryID = categoryId
    model.streamID = streamID
    model.name = name
    model.num = seriesList?.get(position)?.num
    model.userID = Common.getUserID(context)
    repo?.addToFavourite(model, "series")
}
