/*
 * Appends one tab's categories from Common.repo to a caller-supplied list, picked by the
 * activity's focused tab index. The list is never cleared here, a null repo adds nothing, and
 * exceptions are swallowed.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class RefreshCategoriesInAdapterCoroutine(
    private val activity: AddEditCategoriesActivity,
    private val categoryList: ArrayList<LiveStreamCategoryIdDBModel>
) {

    operator fun invoke(): Any {
        return try {
            // Index 0 loads live categories and 1 loads movie categories with parent id zero; any
            // other value, including 2 or -1, loads the series main categories.
            if (activity.currentlyFocusedTabIndex == 0)
                categoryList.addAll(
                    Common.repo?.getAllLiveCategories() ?: arrayListOf()
                )
            else if (activity.currentlyFocusedTabIndex == 1)
                categoryList.addAll(

                    Common.repo?.getAllMovieCategoriesHavingParentIdZero() ?: arrayListOf()
                )
            else
                categoryList.addAll(

                    Common.repo?.getAllSeriesCategoriesMain() ?: arrayListOf()
                )

        } catch (_: Exception) {
        }
    }

}
