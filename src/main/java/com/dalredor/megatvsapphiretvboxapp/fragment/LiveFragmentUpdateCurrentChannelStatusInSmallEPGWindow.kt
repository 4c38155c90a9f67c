/*
 * Looks up whether the current channel is a favourite for the current user on the IO dispatcher
 * and writes the result into the caller's ref. It then marks the small favourite flag and
 * refreshes the heart icon after the lookup finishes.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LiveFragment.updateCurrentChannelStatusInSmallEPGWindow(
    currentChannel : LiveStreamsDBModel?,
    checkFavourite:Ref.ObjectRef<List<FavouriteDBModel>?>,
    smallFavourite:Ref.ObjectRef<String>
) {
    withContext(Dispatchers.IO) {
        try {
            // If Common.repo is null, the safe call stores null here.
            checkFavourite.element = Common.repo?.checkFavourite(
                currentChannel?.streamId,
                currentChannel?.categoryId,
                currentChannel?.streamType,
                Common.getUserID(requireContext())
            )
        }catch (e:Exception){
            // a failed lookup leaves the previous favourite state in place
        }
    }

    // An empty or null result leaves smallFavourite as it was, because this code never clears it.
    if (!checkFavourite.element.isNullOrEmpty()){
        smallFavourite.element = "available"
    }
    updateFavoriteHeart(smallFavourite.element)
}
