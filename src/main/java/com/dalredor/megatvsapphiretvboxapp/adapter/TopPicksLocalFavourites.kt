package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Favourites of the home top-picks row in local storage mode: the database work runs on IO and the
// favourite heart of the row follows the result on Main.

private suspend fun saveLocalFavourite(adapter: TopPicksAdapter, streamID: String, name: String?, type: String) {
    withContext(Dispatchers.IO) {
        val model = FavouriteDBModel()
        model.categoryID = adapter.selectedCategoryID
        model.streamID = streamID
        model.name = name
        model.type = type
        model.userID = Common.getUserID(adapter.context)
        adapter.repo?.addToFavourite(model, type)
    }
}

private suspend fun removeLocalFavourite(adapter: TopPicksAdapter, streamID: String) {
    withContext(Dispatchers.IO) {
        adapter.repo?.deleteFavourite(streamID, Common.getUserID(adapter.context))
    }
}

internal suspend fun addMovieToLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String, name: String?) {
    saveLocalFavourite(adapter, streamID, name, "vod")
    holder.ivAddToFav?.visibility = View.VISIBLE
    adapter.notifyItemChanged(position)
}

internal suspend fun deleteMovieFromLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String) {
    removeLocalFavourite(adapter, streamID)
    holder.ivAddToFav?.visibility = View.GONE
    adapter.notifyItemChanged(position)
}

internal suspend fun addSeriesToLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String, name: String?) {
    saveLocalFavourite(adapter, streamID, name, "series")
    holder.ivAddToFav?.visibility = View.VISIBLE
    adapter.notifyItemChanged(position)
}

internal suspend fun deleteSeriesFromLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String) {
    removeLocalFavourite(adapter, streamID)
    holder.ivAddToFav?.visibility = View.GONE
    adapter.notifyItemChanged(position)
}

/** Shows the row's heart when the item is among the local favourites (movies are stored as "vod"). */
internal suspend fun checkFavoriteStatusInBackground(
    calledFrom: String, adapter: TopPicksAdapter, holder: TopPicksAdapter.ViewHolder,
    type: String?, streamID: String, categoryID: String?
) {
    val favouriteType = if (type == "series") "series" else "vod"
    val favourites = withContext(Dispatchers.IO) {
        adapter.repo?.checkFavourite(streamID, categoryID, favouriteType, Common.getUserID(adapter.context))
    }
    // A holder rebound to another item meanwhile keeps the heart of its newer check.
    if ((adapter.recentlyAddedList.getOrNull(holder.adapterPosition)?.streamID ?: "") != streamID) return
    holder.ivAddToFav?.visibility = if (!favourites.isNullOrEmpty()) View.VISIBLE else View.GONE
}

/** Local favourite rows of the movie the popup was opened for. */
internal fun loadMovieFavouritesForPopup(adapter: TopPicksAdapter): ArrayList<FavouriteDBModel>? =
    adapter.repo?.checkFavourite(adapter.currentlySelectedStreamID, adapter.selectedCategoryID, "vod", Common.getUserID(adapter.context))

/** Local favourite rows of the series the popup was opened for. */
internal fun loadSeriesFavouritesForPopup(adapter: TopPicksAdapter): ArrayList<FavouriteDBModel>? =
    adapter.repo?.checkFavourite(adapter.currentlySelectedStreamID, adapter.selectedCategoryID, "series", Common.getUserID(adapter.context))
