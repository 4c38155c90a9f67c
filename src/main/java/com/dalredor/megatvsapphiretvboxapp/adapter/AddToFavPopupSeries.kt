/*
 * Series counterpart of the movie handler: updates recent-watch records by series number for the
 * given ID, then removes the row from the dashboard's series continue-watching list and closes the
 * popup if it is showing.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addToFavPopupSeries(
    adapter: ContinueWatchingMoviesSeriesAdapter,
    position: Int,
    streamID: String
) {
    withContext(Dispatchers.IO) {
        adapter.repo?.updateAllRecordsBySeriesNumRecentWatchDB(streamID.toString())
    }
    val context = adapter.context
    // Only a DashboardTVActivity host gets the removal call; other contexts skip it.
    if (context is DashboardTVActivity) {
        context.notifyItemRemoveFromSeriesContinueWatchingAdapter(position)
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
