package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal suspend fun ViewAllVODActivity.loadSeriesFavorites(keysList: ArrayList<String>, favourites: ArrayList<SeriesDBModel>) {
    // This appends to the given list without clearing it. Only rows whose seriesID matches the key
    // are added.
    if (!keysList.isEmpty()) {
        for (seriesID in keysList) {
            val favouriteSeries =
                Common.repo?.getSeriesStreamsWithSeriesId(seriesID.toString())!!
            if (seriesID == favouriteSeries.seriesID.toString()) {
                favourites.add(favouriteSeries)
            }
        }
    }
}
