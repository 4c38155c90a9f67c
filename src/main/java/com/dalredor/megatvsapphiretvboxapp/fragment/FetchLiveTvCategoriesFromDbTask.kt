/*
 * Builds the fragment's live category list and picks the category to open first. Repository
 * categories load first, an uncategorised entry may be appended, and All, Favourites and Recently
 * watched are inserted at indexes 0 to 2. The first non-adult category after those becomes the
 * selection, with All as the fallback. The matching index is stored, the list is published through
 * Common, and the latest EPG fetch runs even if a step threw.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList
import kotlin.jvm.internal.Ref

internal class FetchLiveTvCategoriesFromDbTask(private val fragment: LiveFragment, private val countAll: Ref.IntRef) {
    suspend fun run() {
        try {
            fragment.allLiveCategories.addAll(Common.repo?.getAllLiveCategories() ?: ArrayList())
            // countAll is the caller's Ref, so the caller can read the total live-stream count
            // after run; a null repository gives 0.
            countAll.element = Common.repo?.getStreamsCount("live") ?: 0
            val jAllCategory = LiveStreamCategoryIdDBModel()
            val jFavCategory = LiveStreamCategoryIdDBModel()
            val jUnCat = LiveStreamCategoryIdDBModel()
            val jRecentWatchCategory = LiveStreamCategoryIdDBModel()

            jAllCategory.liveStreamCategoryID = "0"
            jAllCategory.liveStreamCategoryName = fragment.resources.getString(R.string.all)
            jAllCategory.liveStreamCounter = countAll.element

            jFavCategory.liveStreamCategoryID = "-1"
            jFavCategory.liveStreamCategoryName = fragment.resources.getString(R.string.favourites)

            // Skipped when the fragment reports the uncategorised entry already exists; otherwise
            // a count of 0, a negative count or a null repository adds nothing.
            if (!fragment.isUncatCategoryAlreadyExists()) {
                fragment.countUncat = Common.repo?.getUncatCount("-2", "live", fragment.currentAPPType, false) ?: 0
                if (fragment.countUncat != 0) {
                    if (fragment.countUncat > 0) {
                        jUnCat.liveStreamCategoryID = "-2"
                        jUnCat.liveStreamCategoryName = fragment.resources.getString(R.string.uncategories)
                        jUnCat.liveStreamCounter = fragment.countUncat
                        // It is appended at the current end, so after the three inserts at 0 to 2
                        // below it stays last, which the "-2" branch relies on for
                        // currentCategoryIndex.
                        fragment.allLiveCategories.add(fragment.allLiveCategories.size, jUnCat)
                    }
                }

            }

            jRecentWatchCategory.liveStreamCategoryID = "-6"
            jRecentWatchCategory.liveStreamCategoryName = fragment.resources.getString(R.string.recently_watched)

            // This insertion order puts the fixed entries at indexes 0, 1 and 2, matching the
            // indexes set in the when below, and shifts the repository categories to index 3
            // onward.
            fragment.allLiveCategories.add(0, jAllCategory)
            fragment.allLiveCategories.add(1, jFavCategory)
            fragment.allLiveCategories.add(2, jRecentWatchCategory)

            fragment.liveListDetailAvailableCategories.addAll(fragment.allLiveCategories)

            if (fragment.allLiveCategories.size >= 4) {
                val categoriesAgeCheck = ArrayList<String>()
                // The scan starts at index 3 and writes each visited category into catID and
                // catName. Adult ones are marked locked and skipped. The first other one is copied
                // into firstplayedCatNumber, selectedCatID and choosedCatFromLeftList and ends the
                // scan. Example: entries 3 = adult, 4 = news selects news.
                for (i in 3 until fragment.allLiveCategories.size) {
                    fragment.opened_cat_id = fragment.allLiveCategories[i].liveStreamCategoryID?:""
                    fragment.catID = fragment.opened_cat_id
                    fragment.catName = fragment.allLiveCategories[i].liveStreamCategoryName?:""
                    if (Common.isAdultContent(fragment.catID)) {
                        //continue ,move to next loop iteration
                        categoriesAgeCheck.add("locked")
                    } else {
                        categoriesAgeCheck.add("unlocked")
                        fragment.opened_cat_id = fragment.allLiveCategories[i].liveStreamCategoryID?:""
                        fragment.catName = fragment.allLiveCategories[i].liveStreamCategoryName ?: ""
                        fragment.catID = fragment.opened_cat_id

                        fragment.firstplayedCatNumber = fragment.catID
                        fragment.selectedCatID = fragment.catID
                        fragment.choosedCatFromLeftList = fragment.catID

                        break
                    }
                }
                // If every scanned category was adult, the selection falls back to All ("0");
                // catName still holds the last adult name until the "0" branch below overwrites
                // it.
                if (!categoriesAgeCheck.contains("unlocked")) {
                    categoriesAgeCheck.clear()
                    fragment.opened_cat_id = "0"
                    fragment.catID = fragment.opened_cat_id
                    fragment.selectedCatID = fragment.catID
                    fragment.choosedCatFromLeftList = fragment.catID
                    fragment.firstplayedCatNumber = fragment.catID

                }
                categoriesAgeCheck.clear()
            } else {
                fragment.opened_cat_id = "0"
                fragment.catID = fragment.opened_cat_id
                fragment.selectedCatID = fragment.catID
                fragment.choosedCatFromLeftList = fragment.catID
                fragment.firstplayedCatNumber = fragment.catID
            }
            // Maps the chosen ID to catName and currentCategoryIndex. Fixed IDs use their
            // insertion indexes, while "-2" or an empty ID uses the last index, where the
            // uncategorised entry was appended. For M3U the uncategorised catID is stored as an
            // empty string.
            when (fragment.opened_cat_id) {
                "0" -> {
                    fragment.catID = "0"
                    fragment.catName = fragment.resources.getString(R.string.all)
                    fragment.currentCategoryIndex = 0
                }
                "-1" -> {
                    fragment.catID = "-1"
                    fragment.catName = fragment.resources.getString(R.string.favourites)
                    fragment.currentCategoryIndex = 1
                }
                "-6" -> {
                    fragment.catID = "-6"
                    fragment.catName = fragment.resources.getString(R.string.recently_watched)
                    fragment.currentCategoryIndex = 2
                }
                "-2", "" -> {
                    fragment.catID = if (fragment.currentAPPType == AppConst.TYPE_M3U) "" else "-2"
                    fragment.catName = fragment.resources.getString(R.string.uncategories)
                    if (fragment.allLiveCategories.size > 0) {
                        fragment.currentCategoryIndex = fragment.allLiveCategories.size - 1
                    }
                }
                else -> {
                    // Any other ID is found by linear search; if nothing matches,
                    // currentCategoryIndex keeps its previous value.
                    for (z in 0 until fragment.liveListDetailAvailableCategories.size) {
                        val categoryId = fragment.liveListDetailAvailableCategories[z].liveStreamCategoryID?:""
                        if (categoryId == fragment.catID) {
                            fragment.currentCategoryIndex = z
                            break
                        }

                    }
                }
            }
            Common.setLiveCategoriesList(fragment.liveListDetailAvailableCategories)
        } catch (ignored: Exception) {
        }
        // This call sits outside the try, so the EPG refresh happens even when category loading
        // failed partway.
        fragment.fetchLatestEPGFromDB()
    }
}
