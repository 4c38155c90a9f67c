/*
 * Saves the order the user arranged on the drag-and-drop screen. It empties the sorting table,
 * reads the reordered lists from fragment indexes 0, 1 and 2 as live, movies and series, numbers
 * each list from 1 and stores them in one batch. It then replaces the hidden categories with
 * hiddenCategoriesListTemp and calls compareAndUpdateRecentMoviesSeriesInfoStreams.
 * Non-cancellation failures in either step are swallowed and do not stop the next step.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun DragAndDropActivity.saveIntoDbSorting() {
    try {

        val sortingList = ArrayList<SortingModelClass>()

        Common.repo?.makeEmptySortingTable(true)
        // This delay is where coroutine cancellation surfaces; it lies outside the inner try, so
        // the outer catch sees the exception and rethrows it.
        delay(500)
        try {

            val list0 = getReOrderedListFromFragments(0)

            if (list0 != null && list0.isNotEmpty()) {
                var userID: Any? = null

                userID = Common.getUserID(this)

                for (i in list0.indices) {
                    val live = SortingModelClass()
                    live.sortingCategoryID = list0[i].liveStreamCategoryID
                    live.sortingCategoryName = list0[i].liveStreamCategoryName
                    live.sortingUserID = userID.toString()
                    live.sortingStreamType = "live"
                    live.sortingType = list0[i].customType
                    // Positions follow list order and restart at 1 for each fragment; for example,
                    // the third live category gets 3 and the first movie category gets 1.
                    live.sortingPos = i + 1
                    sortingList.add(live)

                }
            }


            val list1 = getReOrderedListFromFragments(1)

            if (list1 != null && list1.isNotEmpty()) {
                var userID: Any? = null

                userID = Common.getUserID(this)


                for (i in list1.indices) {
                    val movie = SortingModelClass()
                    movie.sortingCategoryID = list1[i].liveStreamCategoryID
                    movie.sortingCategoryName = list1[i].liveStreamCategoryName
                    movie.sortingUserID = userID.toString()
                    movie.sortingStreamType = "movies"
                    movie.sortingType = list1[i].customType
                    movie.sortingPos = i + 1
                    sortingList.add(movie)

                }
            }


            val list2 = getReOrderedListFromFragments(2)

            if (list2 != null && list2.isNotEmpty()) {
                var userID: Any? = null

                userID = Common.getUserID(this)

                for (i in list2.indices) {
                    val series = SortingModelClass()
                    series.sortingCategoryID = list2[i].liveStreamCategoryID
                    series.sortingCategoryName = list2[i].liveStreamCategoryName
                    series.sortingUserID = userID.toString()
                    series.sortingStreamType = "series"
                    series.sortingType = list2[i].customType
                    series.sortingPos = i + 1
                    sortingList.add(series)

                }
            }

            if (sortingList.size > 0) {
                Common.repo?.addSortingCategories(sortingList)

            }
        } catch (e: Exception) {
        }


    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops; any other exception is ignored, and the
        // hidden-category step still runs.
        if (e is CancellationException) throw e
    }

    try {

        // Hidden categories are cleared and rewritten from hiddenCategoriesListTemp whether or not
        // the sorting save succeeded.
        Common.repo?.makeEmptyHiddenCategories()
        Common.repo?.addPasswordStatus(hiddenCategoriesListTemp)

    } catch (e: Exception) {
    }

    compareAndUpdateRecentMoviesSeriesInfoStreams()

}
