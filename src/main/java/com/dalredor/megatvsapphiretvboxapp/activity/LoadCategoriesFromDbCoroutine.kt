/*
 * Appends the repository's custom categories for "live", "movies" and "series" to the activity's
 * three matching lists, adding nothing when Common.repo is null.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class LoadCategoriesFromDbCoroutine(private val activity: AddEditCategoriesActivity) {

    /**
     * The lists are not cleared first, so a second call duplicates entries; any exception is
     * swallowed, and lists filled before it keep their items.
     */
    operator fun invoke(): Any {
        return try {
            activity.liveCategoryList.addAll(
                Common.repo?.getCustomCategories("live") ?: arrayListOf()
            )
            activity.movieCategoryList.addAll(
                Common.repo?.getCustomCategories("movies") ?: arrayListOf()
            )
            activity.seriesCategoryList.addAll(
                Common.repo?.getCustomCategories("series") ?: arrayListOf()
            )
        } catch (_: Exception) {
        }
    }

}
