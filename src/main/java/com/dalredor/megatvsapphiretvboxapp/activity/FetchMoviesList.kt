/*
 * Fills the given reference with the movies to show: for category ID "-1", the favourites from the
 * local database or from the shared in-memory list, depending on storage mode; otherwise, the
 * repository's movies for that category.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

internal suspend fun ViewAllVODActivity.fetchMoviesInto(moviesList: Ref.ObjectRef<ArrayList<LiveStreamsDBModel>>) {
    if (currentlySelectedCategoryID == "-1") {
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            moviesList.element = getFavouriteMoviesFromDB()
        } else {
            moviesList.element = AppConst.movieFavouritesList
        }
    } else {
        // The !! throws when Common.repo is null or the lookup returns null.
        moviesList.element =
            Common.repo?.getAllLiveStreasWithCategoryId(currentlySelectedCategoryID, "movie", false)!!
    }
}
