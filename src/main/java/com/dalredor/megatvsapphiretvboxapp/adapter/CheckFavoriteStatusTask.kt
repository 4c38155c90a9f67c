/*
 * Checks on the IO dispatcher whether a stream is among the current user's favourites, then
 * updates the UI in the caller's context. For a long click it sets the adapter's popup label and
 * its add/remove flag. For any other caller it shows or hides the holder's favourite marker.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckFavoriteStatusTask(
    private val calledFrom: String,
    private val adapter: TopPicksAdapter, 
    private val holder: TopPicksAdapter.ViewHolder, 
    private val type: String, 
    private val streamID: String, 
    private val categoryID: String
) {
    suspend fun run() {
        var checkFavourite: ArrayList<*>? = null
        withContext(Dispatchers.IO) {
            // If the lookup fails, checkFavourite stays null, which the checks below treat like an
            // empty result, meaning not a favourite.
            try {
                // Only "movies" maps to the "vod" type. Every other type string, not just
                // "series", is checked as "series".
                checkFavourite = if (type == "movies")
                    adapter.repo?.checkFavourite(streamID, categoryID, "vod", Common.getUserID(adapter.context))
                else
                    adapter.repo?.checkFavourite(streamID, categoryID, "series", Common.getUserID(adapter.context))
            } catch (ignored: Exception) { }
        }
        // A long click updates the popup label; otherwise only the favourite marker is toggled
        if (calledFrom == "long_click") {
            if ((checkFavourite?.size ?: 0) > 0) {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.remove_fav)
                // The flag records which action the popup offers: "remove" when at least one match
                // exists (for example size 1), and "add" for size 0 or null.
                adapter.addOrRemoveFavorite = "remove"
            } else {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.add_fav)
                adapter.addOrRemoveFavorite = "add"
            }
        } else {
            if ((checkFavourite?.size ?: 0) > 0) holder.ivAddToFav?.visibility = View.VISIBLE else holder.ivAddToFav?.visibility = View.GONE
        }
    }
}
