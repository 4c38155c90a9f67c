/*
 * Fills the sorting table with one row per movie, series and live category, but only when the
 * table is empty. The categories come from the main category tables. All rows get the current user
 * ID, an empty sorting type and their stream type. They are collected into one list and stored
 * with a single addSortingCategories call. This is a suspend extension on DashboardTVActivity that
 * reads the shared Common.repo, so a null repository leaves the table untouched.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common

suspend fun DashboardTVActivity.setupViewPagerSortingCategories() {
        // A null repository counts as zero here, but then every later repository call is skipped
        // and the list stays empty, so nothing is written.
        val sortingCategoriesCount =
            Common.repo?.sortingTableCount() ?: 0
        if (sortingCategoriesCount == 0) {
            val sortingModelList: ArrayList<SortingModelClass> = ArrayList()
            val userID = Common.getUserID(this)
            Common.repo?.getAllMovieCategoriesFromMainTable()?.let {
                it.forEachIndexed { index, categoryDb ->
                    val sortingModel = SortingModelClass()

                    sortingModel.sortingCategoryID = categoryDb.liveStreamCategoryID
                    sortingModel.sortingCategoryName = categoryDb.liveStreamCategoryName
                    sortingModel.sortingUserID = userID.toString()
                    sortingModel.sortingStreamType = "movies"
                    sortingModel.sortingType = ""
                    // Positions restart at 1 for each stream type: three movie categories get 1, 2
                    // and 3, and the first series category gets 1 again.
                    sortingModel.sortingPos = index+1
                    sortingModel.sortingTimeStamp = System.currentTimeMillis()

                    sortingModelList.add(sortingModel)
                }
            }

            Common.repo?.getAllSeriesCategoriesFromMainTable()?.let {
                it.forEachIndexed { index, categoryDb ->
                    val sortingModel = SortingModelClass()

                    sortingModel.sortingCategoryID = categoryDb.liveStreamCategoryID
                    sortingModel.sortingCategoryName = categoryDb.liveStreamCategoryName
                    sortingModel.sortingUserID = userID.toString()
                    sortingModel.sortingStreamType = "series"
                    sortingModel.sortingType = ""
                    sortingModel.sortingPos = index+1
                    sortingModel.sortingTimeStamp = System.currentTimeMillis()

                    sortingModelList.add(sortingModel)
                }
            }

            Common.repo?.getAllLiveCategoriesFromMainTable()?.let {
                it.forEachIndexed { index, categoryDb ->
                    val sortingModel = SortingModelClass()

                    sortingModel.sortingCategoryID = categoryDb.liveStreamCategoryID
                    sortingModel.sortingCategoryName = categoryDb.liveStreamCategoryName
                    sortingModel.sortingUserID = userID.toString()
                    sortingModel.sortingStreamType = "live"
                    sortingModel.sortingType = ""
                    sortingModel.sortingPos = index+1
                    sortingModel.sortingTimeStamp = System.currentTimeMillis()

                    sortingModelList.add(sortingModel)
                }
            }

            // Leaves out the write when none of the three category tables returned any rows.
            if (sortingModelList.size > 0)
                Common.repo?.addSortingCategories(sortingModelList)
        }
    }
