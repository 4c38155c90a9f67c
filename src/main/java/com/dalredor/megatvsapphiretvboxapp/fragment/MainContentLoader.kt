/*
 * Rebuilds the movie category list of MoviesFragment from the shared repository and adds an
 * uncategorized row when one is needed. It then records the category total and appends traversed
 * movie data to the caller's list. Favorites are reloaded only in local storage mode. Any
 * exception stops the sequence, but totalCount is still set to the categories gathered so far, so
 * the count matches the list.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MoviesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import android.util.Log

internal fun MoviesFragment.loadMainContent(tempMoviesList: java.util.ArrayList<MoviesModelClass>) {
    try {
        movieCategoryList.clear()
        // A null repository adds nothing instead of failing.
        this.movieCategoryList.addAll(
                    Common.repo?.getAllMovieCategoriesHavingParentIdZero() ?: ArrayList()
                )
                if (!isUncatCategoryAlreadyExists()) {
                    val uncatCount = Common.repo?.getUncatCount(
                        (-3).toString(),
                        "movie",
                        Common.getCurrentAPPType(requireContext()),
                        false
                    ) ?: 0
                    if (uncatCount > 0) {
                        val uncatReleventModelClass = LiveStreamCategoryIdDBModel()
                        uncatReleventModelClass.liveStreamCategoryID =
                            (-3).toString()
                        uncatReleventModelClass.liveStreamCategoryName =
                            this.resources.getString(R.string.uncategories)
                        uncatReleventModelClass.liveStreamCounter = uncatCount
                        // This is set before the add, so the value equals the row's final index.
                        // For example, it is 4 when four categories come before it.
                        uncatReleventModelClass.currentIndexPosition =
                            this.movieCategoryList.size
                        this.movieCategoryList.add(uncatReleventModelClass)
                    }

                }
                totalCount = movieCategoryList.size

                tempMoviesList.addAll(
                    traverseDataAndReturnList()
                )

                if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                    getFavouritesFromDB()

    }catch (ex:Exception){
        totalCount = movieCategoryList.size
        Log.e("MoviesFragment", "loadMainContent failed", ex)
    }
}
