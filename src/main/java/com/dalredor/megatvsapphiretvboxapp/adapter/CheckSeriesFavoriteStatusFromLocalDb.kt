/*
 * Looks up on the IO dispatcher whether the current user has this series stored as a favourite,
 * then applies the answer back on the calling context. For "long_click" it sets the popup label
 * and addOrRemoveFavorite to "remove" or "add"; any other calledFrom shows or hides the holder's
 * favourite icon. The internal wrapper only reorders the arguments.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeriesPosterAdapter.checkFavoriteStatusFromLocalDB(
    holder: SeriesPosterAdapter.PosterViewHolder,
    calledFrom: String,
    streamID: String?,
    categoryID: String?
) {
    // A failing lookup becomes null, which is handled the same as an empty result, so the series
    // then reads as not a favourite.
    val favourites = withContext(Dispatchers.IO) {
        try {
            repo?.checkFavourite(
                streamID,
                categoryID,
                "series",
                Common.getUserID(context)
            )
        } catch (e: Exception) {
            null
        }
    }
    
    // addOrRemoveFavorite always matches the label text set beside it.
    if (calledFrom == "long_click") {
        if (favourites != null && favourites.size > 0) {
            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
            addOrRemoveFavorite = "remove"
        } else {
            tv_add_to_fav?.text = context.getString(R.string.add_fav)
            addOrRemoveFavorite = "add"
        }
    } else {
        // A holder rebound to another series meanwhile keeps the icon of its newer check.
        if ((seriesList?.getOrNull(holder.adapterPosition)?.seriesID ?: "") != (streamID ?: "")) return
        if (favourites != null && favourites.size > 0) {
            holder.ivFavorite?.visibility = View.VISIBLE
        } else {
            holder.ivFavorite?.visibility = View.GONE
        }
    }
}

/** Favourite status check of [adapter]'s series [streamID] for the popup or the poster icon. */
internal suspend fun checkLocalDbFavouriteStatus(calledFrom: String, adapter: SeriesPosterAdapter, holder: SeriesPosterAdapter.PosterViewHolder, streamID: String?, categoryID: String?) {
    adapter.checkFavoriteStatusFromLocalDB(holder, calledFrom, streamID, categoryID)
}
