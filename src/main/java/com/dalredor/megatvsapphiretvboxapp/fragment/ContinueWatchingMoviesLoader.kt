/*
 * Appends to the caller's list every recently watched entry from the repository whose stream type
 * is not "series", then reverses the list. Any exception from the lookup or cast is swallowed, so
 * the list keeps whatever was added before the failure.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment


import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.util.ArrayList

internal fun loadContinueWatchingMovies(
    finalContinueWatchingMoviesList: ArrayList<ContinueWatchingMoviesSeriesClass>
) {
    try {
        val allStreamsFromRecentWatchForContinueWatchingAdapter: ArrayList<ContinueWatchingMoviesSeriesClass>? =
            Common.repo?.getAllStreamsFromRecentWatchForContinueWatchingAdapter() as ArrayList<ContinueWatchingMoviesSeriesClass>?

        if (!allStreamsFromRecentWatchForContinueWatchingAdapter.isNullOrEmpty()) {
            for (cwmsc: ContinueWatchingMoviesSeriesClass in allStreamsFromRecentWatchForContinueWatchingAdapter) {
                if (cwmsc.streamType != "series") {
                    finalContinueWatchingMoviesList.add(cwmsc)
                }
            }
        }
        // Reverses the whole list, including entries it held before the call, so repository order
        // [A, B] ends up as [B, A].
        finalContinueWatchingMoviesList.reverse()
    } catch (exception: Exception) {
        // do nothing on error
    }
}
