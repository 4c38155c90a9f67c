/*
 * Marks the passed flag true if any series category ID contains "custom"; otherwise the flag keeps
 * its prior value.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import kotlin.jvm.internal.Ref

suspend fun DragAndDropActivity.checkSeriesCategoriesForCustom(isCustomCategoryAvailable: Ref.BooleanRef) {
    if (seriesCategoryList.isNotEmpty()) {
        for (id in this.seriesCategoryList) {
            if (id?.liveStreamCategoryID?.contains("custom") == true) {
                // The scan stops at the first match; null entries are ignored.
                isCustomCategoryAvailable.element = true
                break
            }
        }
    }
}
