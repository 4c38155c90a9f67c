/*
 * Fills one of three caller-supplied lists with the streams of the activity's current category,
 * choosing by the activity's adapter type: "live" loads live streams, "vod" loads streams the
 * repository tags "movie", and any other type loads series. run() appends to the chosen list in
 * place and returns whether that append changed it.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Coroutine job method
 *
 */
class LoadCategoryContentsAction (
    private val activity: AddIntoCustomCategoriesActivity,
    private val allStreamsLive: ArrayList<LiveStreamsDBModel>,
    private val allStreamsMovies: ArrayList<LiveStreamsDBModel>,
    private val allStreamsSeries: ArrayList<SeriesDBModel>
) {

    /**
     * Coroutine job method
     */
    fun run(): Boolean {
        var isSuccessfullyParsed: Boolean
        if(activity.adapterType.toString().equals("live")) {
            isSuccessfullyParsed = allStreamsLive.addAll(
                Common.repo?.getAllLiveStreasWithCategoryId(
                    activity.categoryID,
                    "live",
                    false
                ) ?: ArrayList()
            )
        } else if(activity.adapterType.toString().equals("vod")) {
            isSuccessfullyParsed = allStreamsMovies.addAll(
                Common.repo?.getAllLiveStreasWithCategoryId(
                    activity.categoryID,
                    "movie",
                    false
                ) ?: ArrayList()
            )
        }else{
            // Null series entries are dropped before the append.
            isSuccessfullyParsed = allStreamsSeries.addAll(
                Common.repo?.getAllSeriesStreamsWithCategoryId(activity.categoryID, false)?.filterNotNull() ?: ArrayList()
            )
        }
        // False when the repository is absent or returns no rows, since addAll of an empty list
        // leaves the target unchanged.
        return isSuccessfullyParsed
    }
}
