/*
 * Reloads the activity's live, movie and series custom-category lists from Common.repo. Each list
 * is cleared before it is refilled, so repeated calls don't duplicate entries.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class UpdateItemsCountInEachCategoryCoroutine(private val activity: AddEditCategoriesActivity) {

    operator fun invoke(): Any {
        return try {
            // If the repo throws after a clear, that list stays empty: a failure while loading
            // "movies" leaves the movie list empty and the series list untouched.
            activity.liveCategoryList.clear()
            activity.liveCategoryList.addAll(
                Common.repo?.getCustomCategories("live") ?: arrayListOf()
            )
            activity.movieCategoryList.clear()
            activity.movieCategoryList.addAll(
                Common.repo?.getCustomCategories("movies") ?: arrayListOf()
            )
            activity.seriesCategoryList.clear()
            activity.seriesCategoryList.addAll(
                Common.repo?.getCustomCategories("series") ?: arrayListOf()
            )
        } catch (_: Exception) {
        }
    }

}
