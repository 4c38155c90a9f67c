/*
 * Updates recent-watch records for a movie stream ID, then removes the row from the dashboard's
 * continue-watching list and closes the adapter's popup if it is showing.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addToFavPopupMovies(
    adapter: ContinueWatchingMoviesSeriesAdapter,
    position: Int,
    streamID: String
) {
    // withContext suspends until the IO write returns, so the row is removed only after the
    // update.
    withContext(Dispatchers.IO) {
        adapter.repo?.updateAllRecordsRecentWatchDB(streamID.toString())
    }
    val context = adapter.context
    if (context is DashboardTVActivity) {
        context.notifyItemRemoveFromContinueWatchingAdapter(position)
    }
    try {
        val popUp = adapter.popupWindow
        if (popUp != null)
            if (popUp.isShowing) {
                popUp.dismiss()
            }
    } catch (e: Exception) {

    }
}
