/*
 * Reads the favourites from the snapshot on the IO dispatcher into a fresh local list, then
 * publishes them to AppConst.seriesFavouritesList and the fragment's adapter. invoke must run
 * inside a coroutine, and withContext returns to the caller's dispatcher before the shared list
 * and the adapter are touched. A non-empty result becomes one favourites SeriesModelClass row. An
 * empty result removes the row instead.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.google.firebase.database.DataSnapshot
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Rebuilds the series favorites row from a Firebase snapshot. */
internal class InitializeSeriesFavoriteDataChange(
    private val fragment: SeriesFragment,
    private val rootSnapshot: DataSnapshot
) {
    suspend operator fun invoke() {
        val seriesFavoritesList = ArrayList<SeriesDBModel>()

        withContext(Dispatchers.IO) {
            addFavouriteSeries(rootSnapshot, seriesFavoritesList)
        }
        // The shared list is emptied once the snapshot is read, so readers never see it empty meanwhile.
        AppConst.seriesFavouritesList.clear()

        // When the list is empty, the shared list stays cleared and seriesFavoritesRowShowing is
        // not changed here.
        if (!seriesFavoritesList.isEmpty()) {
            AppConst.seriesFavouritesList.addAll(seriesFavoritesList)
            AppConst.seriesFavoritesRowShowing = true
            val seriesModelClass = SeriesModelClass().apply {
                currentIndexPosition = 0
                liveStreamCategoryID = "-1"
                liveStreamCategoryName = fragment.getString(R.string.favorites_camel_case)
                // The counter counts each series ID once, as seriesList holds it.
                liveStreamCounter = seriesFavoritesList.distinctBy { it.seriesID }.size
                seriesList.addAll(
                    seriesFavoritesList.distinctBy { it.seriesID }
                )
            }
            // The list is non-empty, so index 0 exists. If the adapter is null, the call does
            // nothing, but the shared list and flag are already set. Exceptions from the adapter
            // are caught and not reported.
            try {
                fragment.seriesCategoriesAdapter?.addFavoritesInAdapter(
                    seriesModelClass,
                    fragment.rowIndex,
                    "updateFromfirebase",
                    seriesFavoritesList[0].categoryId,
                    seriesFavoritesList[0].seriesID
                )
            } catch (e: Exception) {
            }
        } else {
            fragment.removeFavoriteRowAndNotifyAdapter()
        }
    }
}
