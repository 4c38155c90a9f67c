/*
 * Toggles this movie's "vod" favourite for the current user. If the repository lookup finds a
 * record, it is deleted; otherwise a new record is built and stored. The outcome is reported as
 * "removed" or "added" through addOrRemove.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref

internal suspend fun MoviesInfoActivity.toggleFavouriteCoroutine(
    checkFavourite: Ref.ObjectRef<ArrayList<FavouriteDBModel>?>,
    addOrRemove: Ref.ObjectRef<String>
) = coroutineScope {
    // The lookup is also left in checkFavourite so the caller can see what was found.
    checkFavourite.element =
        Common.repo?.checkFavourite(streamID, categoryID, "vod", Common.getUserID(context!!))

    // A null lookup, including one caused by a missing repository, counts as size 0 and leads to
    // adding.
    if ((checkFavourite.element?.size ?: 0) > 0) {
        val favouriteDBModel = FavouriteDBModel()
        favouriteDBModel.categoryID = categoryID
        favouriteDBModel.streamID = streamID
        favouriteDBModel.name = title
        favouriteDBModel.num = num
        favouriteDBModel.userID = Common.getUserID(context!!)
        // Deletion is keyed by stream ID and user only, so category plays no part in removal.
        Common.repo?.deleteFavourite(streamID, Common.getUserID(context!!))
        addOrRemove.element = "removed"
    } else {
        val favouriteDBModel = FavouriteDBModel()
        favouriteDBModel.categoryID = categoryID
        favouriteDBModel.streamID = streamID
        favouriteDBModel.name = title
        favouriteDBModel.num = num
        favouriteDBModel.userID = Common.getUserID(context!!)
        // With a null repository both branches skip the database call but still set their result
        // string.
        Common.repo?.addToFavourite(favouriteDBModel, "vod")
        addOrRemove.element = "added"
    }
}
