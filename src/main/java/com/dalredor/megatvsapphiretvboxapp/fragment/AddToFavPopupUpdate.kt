/*
 * Checks on the IO dispatcher whether the fragment's live stream is a favourite, then updates the
 * fragment's favourite button to match. In Firebase storage mode it scans the in-memory favourites
 * list; otherwise it asks the repository for matching favourites. A match is recorded by setting
 * the shared tempFound reference to "available". tempFound is only ever set on a match and never
 * cleared, so the caller should pass it in without that value. After the lookup, the label and
 * addOrRemoveFavorite are set to "remove" or "add".
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Checks whether the displayed stream is favorited and updates the add-to-fav UI. */
internal class AddToFavPopupUpdate(
    private val tempFound: Ref.ObjectRef<String?>,
    private val fragment: EpgFragment,
    private val liveStream: LiveStreamsDBModel
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            val listPref = Common.getAppStoragePreferenceMode(fragment.context)
            if (listPref == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                for (liveVod in AppConst.liveFavouritesList) {
                    // The template turns the stream id into text so it can be compared with the
                    // string ids held in the list.
                    if (liveVod.streamId == "${liveStream.streamId}") {
                        tempFound.element = "available"
                        break
                    }
                }
            } else {
                var movieFavCatList: Collection<*>? = null
                // Any exception from the query is ignored, so the list stays null and the stream
                // counts as not a favourite.
                try {
                    movieFavCatList =
                        Common.repo?.checkFavourite(
                            liveStream.streamId, liveStream.categoryId, "live", Common.getUserID(fragment.requireContext())
                        )
                } catch (e: Exception) {
                }
                if (movieFavCatList != null && movieFavCatList.isNotEmpty()) {
                    tempFound.element = "available"
                }
            }
        }
        // This part runs after withContext returns, back on the caller's dispatcher.
        if (tempFound.element == "available") {
            fragment.tv_add_to_fav?.text = fragment.context?.getString(R.string.remove_fav)
            fragment.addOrRemoveFavorite = "remove"
        } else {
            fragment.tv_add_to_fav?.text = fragment.context?.getString(R.string.add_fav)
            fragment.addOrRemoveFavorite = "add"
        }
    }

}
