/*
 * Fills the given reference with the series to show: for category ID "-1", the favourites from the
 * local database or from the shared in-memory list, depending on storage mode; otherwise, the
 * repository's series for that category.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

internal suspend fun ViewAllVODActivity.fetchSeriesInto(seriesList: Ref.ObjectRef<ArrayList<SeriesDBModel>>) {
    if (currentlySelectedCategoryID == "-1") {
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            seriesList.element = getFavouriteSeriesFromDB()
        } else {
            seriesList.element = AppConst.seriesFavouritesList
        }
    } else {
        // The result is cast to ArrayList, so any other list type throws at runtime.
        seriesList.element =
            Common.repo?.getAllSeriesStreamsWithCategoryId(currentlySelectedCategoryID, false)!! as ArrayList<SeriesDBModel>
    }
}
