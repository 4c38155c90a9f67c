/*
 * Appends the latest movies and series from the database to the caller's lists. It then copies up
 * to three of each into the home slider list, movies first.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

suspend fun DashboardTVActivity.updateSliderContent(
    tempMoviesList: ArrayList<RecentMoviesInfoModel>,
    tempSeriesList: ArrayList<RecentMoviesInfoModel>,
    tempHomeSliderList: ArrayList<RecentMoviesInfoModel>
) {
    // Any exception is swallowed, including the one thrown by !! when the repository is null.
    // Items already added before the failure stay in the lists.
    try {
        tempMoviesList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("movies")!!)
        tempSeriesList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("series")!!)

        // For example, five movies and two series give a slider of three movies followed by both
        // series.
        if (tempMoviesList.size > 3)
            tempHomeSliderList.addAll(tempMoviesList.take(3))
        else
            tempHomeSliderList.addAll(tempMoviesList)

        if (tempSeriesList.size > 3)
            tempHomeSliderList.addAll(tempSeriesList.take(3))
        else
            tempHomeSliderList.addAll(tempSeriesList)

    } catch (e: Exception) {}
}
