/*
 * Checks one stream's favourite entries for the current user through the repository and writes the
 * result list into the caller's Ref holder.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

suspend fun loadStreamFavourites(
    checkFavourite: Ref.ObjectRef<ArrayList<FavouriteDBModel>?>,
    adapter: LiveTVChannelsAdapter,
    streamID: String,
    catID: String,
    streamType: String
) {
    // Any exception, including a null context, is swallowed, leaving the element unchanged; a null
    // repo sets it to null.
    try {
        checkFavourite.element =
            adapter.repo?.checkFavourite(
                streamID, catID, streamType, Common.getUserID(adapter.context!!)
            )
    } catch (e: Exception) {
    }
}
