package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal suspend fun ViewAllVODActivity.loadSeriesFavorites(keysList: ArrayList<String>) {
    // This appends without clearing, so the caller clears seriesFavouritesList first. Only rows
    // whose seriesID matches the key are added.
    if (!keysList.isEmpty()) {
        for (seriesID in keysList) {
            val favouriteSeries =
                Common.repo?.getSeriesStreamsWithSeriesId(seriesID.toString())!!
            if (seriesID == favouriteSeries.seriesID.toString()) {
                AppConst.seriesFavouritesList.add(favouriteSeries)
            }
        }
    }
}
