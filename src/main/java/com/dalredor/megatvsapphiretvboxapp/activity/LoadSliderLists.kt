package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Slider contents saved by the slider worker (run on the IO dispatcher): last added movies and
 * series with their art, and the home slider made of the first three of each.
 */
internal fun loadSliderLists(
    movieSliderList: ArrayList<RecentMoviesInfoModel>,
    seriesSliderList: ArrayList<RecentMoviesInfoModel>,
    homeSliderList: ArrayList<RecentMoviesInfoModel>
) {
    try {
        movieSliderList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("movies") ?: ArrayList())
        seriesSliderList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("series") ?: ArrayList())
    } catch (e: Exception) {
    }
    homeSliderList.addAll(movieSliderList.take(3))
    homeSliderList.addAll(seriesSliderList.take(3))
}
