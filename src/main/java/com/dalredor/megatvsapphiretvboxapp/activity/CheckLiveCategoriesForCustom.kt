/*
 * Sets the passed flag to true if any live category ID contains "custom"; it never resets the flag
 * to false.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import kotlin.jvm.internal.Ref

suspend fun DragAndDropActivity.checkLiveCategoriesForCustom(isCustomCategoryAvailable: Ref.BooleanRef) {
    if (liveCategoryList.isNotEmpty()) {
        for (id in this.liveCategoryList) {
            // Null entries and null IDs fail the == true test and are skipped.
            if (id?.liveStreamCategoryID?.contains("custom") == true) {
                isCustomCategoryAvailable.element = true
                // The first match is enough, so the scan stops there.
                break
            }
        }
    }
}
