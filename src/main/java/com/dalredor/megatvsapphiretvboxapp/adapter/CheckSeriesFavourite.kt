/*
 * Favourite lookups of type series: the adapter extension queries by the given stream ID and the
 * series' category for the current user, and returns null when there is no repository.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

internal fun AllMoviesAdapter.checkSeriesFavourite(streamID: String?, series: SeriesDBModel?): MutableList<FavouriteDBModel>? {
    return Common.repo?.checkFavourite(streamID, series?.categoryId, "series", Common.getUserID(context))
}

private suspend fun checkSeriesFavourite(checkFavourite: Ref.ObjectRef<Any?>, adapter: TopPicksAdapter) {
    try {
        // Any exception leaves the ref's element as it was.
        checkFavourite.element = adapter.repo?.checkFavourite(adapter.currentlySelectedStreamID, adapter.selectedCategoryID, "series", Common.getUserID(adapter.context))
    } catch (e: Exception) {
    }
}
