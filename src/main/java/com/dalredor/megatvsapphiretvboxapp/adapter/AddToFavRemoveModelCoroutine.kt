/*
 * Deletes the current user's favourite for streamID through repo, and does nothing when repo is
 * null.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal fun MasterSearchAdapter.AddToFavRemoveModelCoroutine(position: Int, streamID: String) {
    val addToFavouriteModelClass = FavouriteDBModel()
    addToFavouriteModelClass.categoryID = searchList?.get(position)?.categoryID
    addToFavouriteModelClass.streamID = streamID
    addToFavouriteModelClass.name = searchList?.get(position)?.name
    addToFavouriteModelClass.num = searchList?.get(position)?.num.toString()
    addToFavouriteModelClass.userID = Common.getUserID(context)
    // Only streamID and the user ID select which favourite is removed, so the category and name
    // play no part in the match.
    repo?.deleteFavourite(streamID, Common.getUserID(context))
}
