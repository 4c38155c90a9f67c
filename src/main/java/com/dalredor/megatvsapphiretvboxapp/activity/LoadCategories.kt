/*
 * Rebuilds the live category list from the repository and adds two categories in front of it.
 * "All" has ID "0" and counts every live stream. "Favourites" has ID "-1". In Firebase storage
 * mode the favourites count comes from the in-memory favourites list, and in local mode it comes
 * from a repository query. Any exception is silently swallowed.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

fun MultiScreenIJKActivity.loadCategories() {
    try {
        if (this.context != null) {
            liveListDetailAvailable?.clear()
            liveListDetail = Common.repo?.getAllLiveCategories()
            val totalLiveStreamsCount =
                Common.repo?.getStreamsCount("live")!!

            //adding manual category which we do in realtime
            val liveStreamCategoryIdDBModel_Favourite =
                LiveStreamCategoryIdDBModel()
            val liveStreamCategoryIdDBModel_All =
                LiveStreamCategoryIdDBModel()
            liveStreamCategoryIdDBModel_All.liveStreamCategoryID = ("0")
            liveStreamCategoryIdDBModel_All.liveStreamCategoryName = (resources.getString(R.string.all))
            liveStreamCategoryIdDBModel_All.liveStreamCounter = (totalLiveStreamsCount)
            liveStreamCategoryIdDBModel_Favourite.liveStreamCategoryID = ("-1")
            liveStreamCategoryIdDBModel_Favourite.liveStreamCategoryName = (resources.getString(R.string.favourites))
            // If neither storage mode matches, the favourites counter keeps the model's default
            // value.
            if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                liveStreamCategoryIdDBModel_Favourite.liveStreamCounter = (AppConst.liveFavouritesList.size)
            } else if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                val favouriteCount =
                    Common.repo?.getFavouriteCount("live", Common.getUserID(context!!))
                liveStreamCategoryIdDBModel_Favourite.liveStreamCounter = (favouriteCount)
            }
            // Indices 0 and 1 put All, then Favourites, ahead of the repository categories.
            // loadChannels treats the "-1" ID as the favourites selection.
            liveListDetail?.add(0, liveStreamCategoryIdDBModel_All)
            liveListDetail?.add(1, liveStreamCategoryIdDBModel_Favourite)
            // After this, both fields refer to the same list object.
            liveListDetailAvailable = liveListDetail
        }
    } catch (ex: java.lang.Exception) {
    }
}
