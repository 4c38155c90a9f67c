/*
 * Fills the movie category list for the categories dialog from the local repository, on whatever
 * thread calls run. The result in finalCategoryList is a Favourites entry first, then the
 * repository categories, then an Uncategorized entry when one is needed. Exceptions are swallowed,
 * so a failure before the final adds leaves finalCategoryList empty.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class LoadCategoriesFromDbInner(
    private val fragment: MoviesFragment,
    private val categoryList: ArrayList<LiveStreamCategoryIdDBModel>,
    private val finalCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
) {
    fun run() {
        try {
            // Without contextt, nothing is loaded and finalCategoryList stays empty.
            if (fragment.contextt != null) {

                // A null repository adds no categories instead of failing.
                categoryList.addAll(
                    Common.repo?.getAllMovieCategoriesHavingParentIdZero() ?: ArrayList()
                )

                val favCategory =
                    LiveStreamCategoryIdDBModel().apply {
                        // The id -1 marks Favourites. Its counter is the size of
                        // AppConst.movieFavouritesList at this moment.
                        liveStreamCategoryID = "-1"
                        liveStreamCategoryName =
                            fragment.resources.getString(R.string.favourites)
                        liveStreamCounter = AppConst.movieFavouritesList.size
                    }

                // Add the Uncategorized category when it isn't there yet and has movies
                if (!fragment.isUncatCategoryAlreadyExists()) {
                    // A null repository counts as zero, so no Uncategorized entry is made.
                    // requireContext throws if the fragment is detached, and the catch below
                    // absorbs it.
                    val uncategorizedLiveCount = Common.repo?.getUncatCount(
                        "-3",
                        "movie",
                        Common.getCurrentAPPType(fragment.requireContext()),
                        false
                    ) ?: 0
                    if (uncategorizedLiveCount > 0) {
                        val uncategorizedLiveCategory =
                            LiveStreamCategoryIdDBModel().apply {
                                liveStreamCategoryID = "-3"
                                liveStreamCategoryName = fragment.resources
                                    .getString(R.string.uncategories)
                                liveStreamCounter =
                                    uncategorizedLiveCount

                            }

                        // Appended after the repository categories, so Uncategorized ends up last
                        // in the final list.
                        categoryList.add(uncategorizedLiveCategory)
                    }
                }

                // Favourites go to the start of the list
                finalCategoryList.add(0, favCategory)
                finalCategoryList.addAll(categoryList)

            }
        } catch (e: Exception) {

        }
    }
}
