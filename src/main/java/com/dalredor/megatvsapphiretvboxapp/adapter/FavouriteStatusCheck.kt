/*
 * Checks whether an item is a favourite and updates the UI to match: after a long click it sets
 * the adapter's menu label and addOrRemoveFavorite action, otherwise it shows or hides the row's
 * favourite icon.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FavouriteStatusCheck(
    private val calledFrom: String,
    private val adapter: AllMoviesAdapter,
    private val holder: AllMoviesAdapter.ViewHolder,
    private val streamID: String?,
    private val categoryID: String?
) {
    suspend fun execute() {
        // The query runs on the IO dispatcher; the views are changed afterwards on the caller's
        // context.
        val favouriteCount = withContext(Dispatchers.IO) {
            FavouriteStatusQuery(adapter, streamID, categoryID).execute()
        }

        if (calledFrom == "long_click") {
            // A null result, which a failed query also returns, counts as zero matches, so the
            // item is treated as not a favourite.
            if ((favouriteCount?.size ?: 0) > 0) {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.remove_fav)
                adapter.addOrRemoveFavorite = "remove"
            } else {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.add_fav)
                adapter.addOrRemoveFavorite = "add"
            }
        } else if ((favouriteCount?.size ?: 0) > 0) {
            holder.ivFavorite?.visibility = View.VISIBLE
        } else {
            holder.ivFavorite?.visibility = View.GONE
        }
    }
}
