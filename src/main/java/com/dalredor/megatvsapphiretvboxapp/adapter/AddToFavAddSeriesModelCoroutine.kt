/*
 * Builds a series favourite record from the given IDs and name, the search entry's num and the
 * current user ID, then passes it to repo under the "series" type.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal fun MasterSearchAdapter.AddToFavAddSeriesModelCoroutine(
    categoryID: String?,
    streamID: String,
    name: String?,
    position: Int
) {
    val addToFavouriteModelClass = FavouriteDBModel()
    addToFavouriteModelClass.categoryID = categoryID
    addToFavouriteModelClass.streamID = streamID
    addToFavouriteModelClass.name = name
    // A null list, entry or num becomes the text "null" here, because toString on a nullable value
    // does not throw.
    addToFavouriteModelClass.num = searchList?.get(position)?.num.toString()
    addToFavouriteModelClass.userID = Common.getUserID(context)
    repo?.addToFavourite(addToFavouriteModelClass, "series")
}
