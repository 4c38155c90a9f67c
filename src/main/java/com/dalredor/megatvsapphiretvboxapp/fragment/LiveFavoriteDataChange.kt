package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.View
import com.google.firebase.database.DataSnapshot
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds favourites from the snapshot: children with a Long value are ordered by it, and any other
 * child is kept in snapshot order with duplicate keys skipped.
 */
suspend fun LiveFragment.onFavoriteDataChange(rootSnapshot: DataSnapshot) {
    val key = ArrayList<LiveStreamsDBModel>()
    val channelsKeyFavourites = ArrayList<String?>()
    val lastIndex = HashMap<String?, Long>()

    for (childSnapshot in rootSnapshot.children) {
        val item = childSnapshot.value
        // A Long value marks an ordered entry. Any other value, including null, puts the key in
        // the plain list.
        if (item != null && item is Long) {
            lastIndex[childSnapshot.key] = item
        } else {
            if (!channelsKeyFavourites.contains(childSnapshot.key)) {
                channelsKeyFavourites.add(childSnapshot.key)
            }
        }
    }

    if (lastIndex.isNotEmpty()) {
        //sorting favorites from last index
        val liveListTemp = lastIndex.toList().sortedBy {
            //from lowest to highest
            it.second
        }.toMap()

        liveListTemp.entries.forEach {
            channelsKeyFavourites.add(it.key)
        }
        // Reversing puts the highest index first and moves the plain keys to the end. Example:
        // plain [a] plus {b:2, c:1} gives [a, c, b], then [b, c, a].
        channelsKeyFavourites.reverse()
    }

    // emptying  liveFavouritesList
    AppConst.liveFavouritesList.clear()

    // The lookup fills key on the IO dispatcher. The shared list stays empty until it returns.
    withContext(Dispatchers.IO) {
        // getting data from DB
        FavoriteLiveStreamsTask(channelsKeyFavourites, key).run()
    }

    if (key.isNotEmpty()) {
        AppConst.liveFavouritesList.addAll(key)

        // updating left side categories with favourites key
        if (leftSideCategoriesAdapter != null) {
            leftSideCategoriesAdapter?.addFavoritesInAdapter(key)

            // show data if filter fav(-1), otherwise refresh the channels list
            val isFavouritesSelected = selectedCategoryID == "-1"
            // Any exception here is dropped, so the top-right status still updates below.
            try {
                if (isFavouritesSelected) {
                    // The no-channel view is hidden when the list is missing or not visible.
                    if (binding?.rvChannels == null || binding?.rvChannels != null && binding?.rvChannels?.visibility != View.VISIBLE) {
                        // Hide tv_no_channel_found
                        hideNoChannelFound()
                    }

                    if (liveChannelsAdapter != null) {
                        if (liveChannelsAdapter?.itemCount != null) {
                            liveChannelsAdapter?.updateDataSet(key)
                        }
                    }
                } else {
                    if (liveChannelsAdapter != null) {
                        liveChannelsAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
            }
        }

        // update top right corner
        updateFavoriteStatusInTopRightCorner(key)
    } else {
        // if favourites coming 0 remove it
        removeFavoriteRowAndNotifyAdapter()
    }
}
