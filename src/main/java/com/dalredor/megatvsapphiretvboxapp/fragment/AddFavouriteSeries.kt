/*
 * Builds the caller's favourite series list from a Firebase snapshot: it orders the child keys,
 * looks each one up in the repository and keeps only those that resolve. Each stage swallows its
 * own exceptions.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.google.firebase.database.DataSnapshot
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

fun addFavouriteSeries(
    snapshot: DataSnapshot,
    seriesFavListTemp: ArrayList<SeriesDBModel>
) {
    val seriesList = ArrayList<String?>()
    val hMap: MutableMap<String?, Long> = HashMap()
    try {
        for (f in snapshot.children) {
            if (f.value is Long) {
                hMap[f.key] = f.value as Long
            } else if (!seriesList.contains(f.key)) {//to avoid duplicates
                seriesList.add(f.key)
            }
        }
    } catch (_: Exception) {

    }

    try {
        if (hMap.isNotEmpty()) {
            val fff = hMap.toList().sortedBy { (_, value) -> value }.toMap()
            for (e in fff) {
                seriesList.add(e.key)
            }
            // The list is reversed only when some Long values exist. Children a=5, b=9 and c="x"
            // give [c], then [c,a,b], then [b,a,c].
            seriesList.reverse()
        }
    } catch (_: Exception) {

    }

    try {
        if (seriesList.isNotEmpty()) {
            for (p in seriesList) {
                if (p != null) {
                    val seriesModel = Common.repo?.getSeriesStreamsWithSeriesId(p) ?: SeriesDBModel()
                    // Keeps only lookups whose seriesID matches the key, which drops fallback or
                    // mismatched models.
                    if (p == seriesModel.seriesID.toString()) {
                        seriesFavListTemp.add(seriesModel)
                    }
                }
            }
        }
    } catch (_: Exception) {
    }
}
