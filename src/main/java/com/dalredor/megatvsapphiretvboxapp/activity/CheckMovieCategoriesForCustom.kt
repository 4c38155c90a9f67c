/*
 * Sets the shared flag to true when any movie category ID contains "custom"; a false flag is left
 * as it was.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import kotlin.jvm.internal.Ref

suspend fun DragAndDropActivity.checkMovieCategoriesForCustom(isCustomCategoryAvailable: Ref.BooleanRef) {
    if (movieCategoryList.isNotEmpty()) {
        for (id in this.movieCategoryList) {
            // Null entries or IDs fail the == true check, so they are skipped.
            if (id?.liveStreamCategoryID?.contains("custom") == true) {
                isCustomCategoryAvailable.element = true
                break
            }
        }
    }
}
