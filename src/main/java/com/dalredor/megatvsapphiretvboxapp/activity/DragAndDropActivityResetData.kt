/*
 * Rebuilds the category sort order from the repository for movies, series and live, then replaces
 * the stored sorting table and clears hidden categories. For each stream type, categories from the
 * main table take positions 1 to N in the order they are returned, and the custom categories from
 * getCustomCategoriesByTimeStamp follow from N+1. Numbering restarts for each type, so positions
 * are unique only within one stream type.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common

fun DragAndDropActivity.resetDataSorting() {
    val sortingList = ArrayList<SortingModelClass>()
    val userID: Any? = Common.getUserID(this)
    // Counts the categories added so far for the current stream type; custom categories continue
    // from it, and it is reset to 0 before the next type.
    var number = 0
    val liveSortedList = Common.repo?.getCustomCategoriesByTimeStamp("movies")
    val liveCategoriesList = Common.repo?.getAllMovieCategoriesFromMainTable()
    if (liveCategoriesList != null) {
        for (i in liveCategoriesList.indices) {
            val live = SortingModelClass()
            live.sortingCategoryID = liveCategoriesList[i].liveStreamCategoryID
            live.sortingCategoryName = liveCategoriesList[i].liveStreamCategoryName
            live.sortingUserID = userID.toString()
            live.sortingStreamType = "movies"
            live.sortingType = liveCategoriesList[i].customType
            live.sortingPos = i + 1
            number += 1
            sortingList.add(live)
        }
    }
    if (liveSortedList != null) {
        // Custom categories are added as returned, with sortingPos overwritten in place: with 3
        // main-table movie categories, two custom ones get 4 and 5.
        for (i in liveSortedList) {
            number += 1
            i.sortingPos = number
            sortingList.add(i)
        }
    }


    number = 0

    val seriesSortedList = Common.repo?.getCustomCategoriesByTimeStamp("series")
    val seriesCategoriesList = Common.repo?.getAllSeriesCategoriesFromMainTable()
    if (seriesCategoriesList != null) {
        for (i in seriesCategoriesList.indices) {
            val series = SortingModelClass()
            series.sortingCategoryID = seriesCategoriesList[i].liveStreamCategoryID
            series.sortingCategoryName = seriesCategoriesList[i].liveStreamCategoryName
            series.sortingUserID = userID.toString()
            series.sortingStreamType = "series"
            series.sortingType = seriesCategoriesList[i].customType
            series.sortingPos = i + 1
            number += 1
            sortingList.add(series)
        }
    }
    if (seriesSortedList != null) {
        for (i in seriesSortedList) {
            number += 1
            i.sortingPos = number
            sortingList.add(i)
        }
    }

    number = 0
    val mSortedList = Common.repo?.getCustomCategoriesByTimeStamp("live")
    val mCategoriesList = Common.repo?.getAllLiveCategoriesFromMainTable()
    if (mCategoriesList != null) {
        for (i in mCategoriesList.indices) {
            val m = SortingModelClass()
            m.sortingCategoryID = mCategoriesList[i].liveStreamCategoryID
            m.sortingCategoryName = mCategoriesList[i].liveStreamCategoryName
            m.sortingUserID = userID.toString()
            m.sortingStreamType = "live"
            m.sortingType = mCategoriesList[i].customType
            m.sortingPos = i + 1
            number += 1
            sortingList.add(m)
        }
    }
    if (mSortedList != null) {
        for (i in mSortedList) {
            number += 1
            i.sortingPos = number
            sortingList.add(i)
        }
    }


    // Old rows are cleared only after all three lists have been read, and hidden categories are
    // wiped too, so a reset also unhides every category.
    Common.repo?.makeEmptySortingTable(true)
    Common.repo?.makeEmptyHiddenCategories()

    // Insertion is skipped when nothing was gathered, which leaves the sorting table empty.
    if (sortingList.size > 0) {
        Common.repo?.addSortingCategories(sortingList)

    }
    compareAndUpdateRecentMoviesSeriesInfoStreams()

}
