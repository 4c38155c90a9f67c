/*
 * Rebuilds the fragment's series categories from Common.repo and may append an uncategorized
 * entry. It records the final count, then appends the fragment's traversal result to
 * tempSeriesList. It loads favourites from the database only in local storage mode. The steps run
 * in order, so totalCount and the traversal see the finished category list. Any exception is
 * logged and skips the remaining steps.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.util.Log
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Populates the category list from repo, adds an uncategorized row when needed,
 * and traverses data to build the series list.
 * Also calls getFavouritesFromDB() if using local storage.
 */
internal class MainContentRecyclerViewLoader(
    private val fragment: SeriesFragment,
    private val tempSeriesList: ArrayList<SeriesModelClass>
) {
    fun load() {
        try {
            fragment.seriesCategoryList.clear()
            fragment.seriesCategoryList.addAll(
                Common.repo?.getAllSeriesCategoriesMain() ?: arrayListOf()
            )

            if (!fragment.isUncatCategoryAlreadyExists()) {
                val uncatCount = Common.repo?.getUncatCountSeries(
                    "-5",
                    false,
                    Common.getCurrentAPPType(fragment.contextt!!)
                ) ?: 0
                // A null repo gives 0, so no extra entry is added.
                if (uncatCount > 0) {
                    val liveStreamCategoryIdDBModel = LiveStreamCategoryIdDBModel().apply {
                        liveStreamCategoryID = "-6"
                        liveStreamCategoryName = fragment.resources.getString(R.string.uncategories)
                        liveStreamCounter = uncatCount
                        // Taken before the add, so this is the new entry's own index; for example,
                        // with 12 categories it gets 12.
                        currentIndexPosition = fragment.seriesCategoryList.size
                    }
                    fragment.seriesCategoryList.add(liveStreamCategoryIdDBModel)
                }
            }

            // Counts the appended entry too; for example, 12 categories plus 1 gives 13.
            fragment.totalCount = fragment.seriesCategoryList.size

            // Appends without clearing, so earlier contents of tempSeriesList remain.
            tempSeriesList.addAll(fragment.traverseDataAndReturnList())

            if (Common.getAppStoragePreferenceMode(fragment.contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                fragment.getFavouritesFromDB()
            }
        } catch (e: Exception) {
            Log.e("MainContentRVLoader", "Failed to load series categories", e)
        }
    }
}
