package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shows the favourite icon only when the series is in the user's favourites.
internal suspend fun AllMoviesAdapter.updateSeriesFavouriteIcon(
    holder: AllMoviesAdapter.ViewHolder,
    streamID: String?,
    series: SeriesDBModel?
) {
    // The lookup runs on the IO dispatcher. The view is only touched after control returns to the
    // caller's context.
    val favList = withContext(Dispatchers.IO) {
        checkSeriesFavourite(streamID, series)
    }
    // A null result, such as when repo is null, counts as empty and hides the icon.
    if ((favList?.size ?: 0) > 0) {
        holder.ivFavorite?.visibility = View.VISIBLE
    } else {
        holder.ivFavorite?.visibility = View.GONE
    }
}
