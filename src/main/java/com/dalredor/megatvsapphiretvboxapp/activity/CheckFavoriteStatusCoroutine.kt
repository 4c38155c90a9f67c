/*
 * Asks the shared repository whether this movie is stored as a "vod" favourite for the current
 * user, and puts the answer in the caller's reference.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref

internal suspend fun MoviesInfoActivity.checkFavoriteStatusCoroutine(checkFavourite: Ref.ObjectRef<ArrayList<FavouriteDBModel>?>) =
    coroutineScope {
        // Becomes null when Common.repo is null. Throws if the activity has no context.
        checkFavourite.element =
            Common.repo?.checkFavourite(streamID, categoryID, "vod", Common.getUserID(context!!))
    }
