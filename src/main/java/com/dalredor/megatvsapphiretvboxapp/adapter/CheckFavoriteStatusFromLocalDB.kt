/*
 * Checks on the IO dispatcher whether a stream is already a favourite of the current user, then
 * shows the answer in one of two places: the adapter's popup label and add/remove mode, or the
 * row's favourite icon. It is a suspend function, so it must be called from a coroutine, and the
 * UI updates run on the caller's context after withContext returns.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckFavoriteStatusFromLocalDB(
    private val adapter: MasterSearchAdapter,
    private val holder: MasterSearchAdapter.ViewHolder,
    private val calledFrom: String,
    private val type: String,
    private val streamID: String,
    private val categoryID: String
) {
    suspend fun checkFavoriteStatus() {
        val isFavList =
            withContext(Dispatchers.IO) {
                // Any exception, or a null repository, yields null, which the size checks below
                // treat the same as an empty list, so the item shows as not a favourite.
                try {
                    // Types map to three repository keys: "live" and "created_live" pass through
                    // unchanged, and "movie", "movies" and "vod" become "vod". Any other type,
                    // such as "series" or an unknown string, is checked as "series".
                    if (type == "live" || type == "created_live") {
                        adapter.repo?.checkFavourite(
                            streamID,
                            categoryID,
                            type,
                            Common.getUserID(adapter.context)
                        )
                    } else if (type == "movie" || type == "movies" || type == "vod") {
                        adapter.repo?.checkFavourite(
                            streamID,
                            categoryID,
                            "vod",
                            Common.getUserID(adapter.context)
                        )
                    } else {
                        adapter.repo?.checkFavourite(
                            streamID,
                            categoryID,
                            "series",
                            Common.getUserID(adapter.context)
                        )
                    }
                } catch (e: Exception) { null }
            }

        // A long click updates the popup label, otherwise the row's favourite icon
        if (calledFrom == "long_click") {
            if ((isFavList?.size ?: 0) > 0) {
                adapter.tv_add_to_fav?.text =adapter.context.getString(R.string.remove_fav)
                adapter.addOrRemoveFavorite = "remove"
            } else {
                adapter.tv_add_to_fav?.text =adapter.context.getString(R.string.add_fav)
                adapter.addOrRemoveFavorite = "add"
            }
        } else {
            if ((isFavList?.size ?: 0) > 0) {
                holder.ivFavorite?.visibility = View.VISIBLE
            } else {
                holder.ivFavorite?.visibility = View.GONE
            }
        }
    }
}
