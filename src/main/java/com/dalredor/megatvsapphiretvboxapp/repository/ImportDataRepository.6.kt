package com.dalredor.megatvsapphiretvboxapp.repository

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetStreamsResponseModel

class ImportDataRepository(private val context: Context) {

    private val userRepo = UserRepository(context.applicationContext)

    /**
     * These flags persist across calls on this instance, so each response reports the last known
     * state of the other stream types.
     */
    private var emptyLive = false
    private var emptySeries = false
    private var emptyMovies = false

    companion object {

        /**
         * A linear scan comparing category IDs. An empty list never matches.
         */
        private fun containsSortingCategory(
            list: ArrayList<LiveStreamCategoryIdDBModel>,
            sortingItem: SortingModelClass
        ): Boolean {
            if (list.isEmpty()) {
                return false
            }
            for (`object` in list) {
                if (`object`.getLiveStreamCategoryID() == sortingItem.getSortingCategoryID()) {
                    return true

                }
            }
            return false
        }
    }

    private suspend fun handleSeriesCategoriesResponseSuccessXtreamCodes(
        getSeriesStreamCategoriesCallback: List<GetSeriesStreamCategoriesCallback>?,
        loginType: String,
        userID: Int
    ): GetCategoriesResponseModel {
        // A null or empty category list returns "failed" and leaves stored categories and sorting
        // rows unchanged.
        if (getSeriesStreamCategoriesCallback == null || getSeriesStreamCategoriesCallback.isEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
        // A separate copy of the fresh categories, used later to merge them with the stored
        // sorting order.
        val seriesCategoriesList = ArrayList<GetSeriesStreamCategoriesCallback>()
        seriesCategoriesList.addAll(getSeriesStreamCategoriesCallback)
        userRepo.makeEmptySeriesCategories(userID, loginType, "user")
        // The cast requires the caller to pass an ArrayList. Any other List implementation throws
        // ClassCastException here, after the old categories have already been cleared.
        userRepo.addSeriesCategories(
            getSeriesStreamCategoriesCallback as ArrayList<GetSeriesStreamCategoriesCallback>,
            "user"
        )

        // An empty sorting table gets series positions in main-table order, starting at 1. For
        // example, three categories get positions 1, 2 and 3.
        if (userRepo.sortingTableCount() == 0) {
            // No sorting entries yet: build them from the main categories table
            val sortingList = ArrayList<SortingModelClass>()
            val mainCategories = userRepo.getAllSeriesCategoriesFromMainTable() ?: ArrayList()
            if (mainCategories.isNotEmpty()) {
                for (i in 0 until mainCategories.size) {
                    val smc = SortingModelClass()
                    smc.setSortingCategoryID(mainCategories[i].getLiveStreamCategoryID())
                    smc.setSortingCategoryName(mainCategories[i].getLiveStreamCategoryName())
                    smc.setSortingUserID(userID.toString())
                    smc.setSortingStreamType("series")
                    smc.setSortingType("")
                    smc.setSortingPos(i + 1)
                    smc.setSortingTimeStamp(System.currentTimeMillis())
                    sortingList.add(smc)
                }
            }
            if (sortingList.isNotEmpty()) {
                userRepo.addSortingCategories(sortingList)
            }
        } else {
            val sortedCategories = userRepo.getAllSeriesCategoriesForParental() ?: ArrayList()
            if (sortedCategories.isNotEmpty()) {
                // Merge the stored order with the fresh categories, dropping filtered ones
                val filteredList = ArrayList<LiveStreamCategoryIdDBModel>()
                val newSortingList = ArrayList<SortingModelClass>()
                filterCategoriesFromSortedCategoriesTableForSeries(sortedCategories, filteredList, seriesCategoriesList)
                addNewCategoriesIntoSortedCategoriesListForSeries(
                    seriesCategoriesList,
                    sortedCategories,
                    newSortingList,
                    userID
                )
                // All series sorting rows are deleted before the merged list is written. If
                // newSortingList ends up empty, no series sorting rows remain.
                userRepo.makeEmptySortingTable(true, "series")
                if (newSortingList.isNotEmpty()) {
                    // Drops every merged entry whose category ID also appears in filteredList, so
                    // filtered categories are not written back into the sorting table.
                    newSortingList.removeAll { sortingItem -> containsSortingCategory(filteredList, sortingItem) }
                    userRepo.addSortingCategories(newSortingList)
                }
            } else {
                // Sorting rows exist, but the parental query returned none, so the series order is
                // rebuilt from the main table the same way as on first use.
                val sortingList = ArrayList<SortingModelClass>()
                val mainCategories = userRepo.getAllSeriesCategoriesFromMainTable() ?: ArrayList()
                if (mainCategories.isNotEmpty()) {
                    for (i in 0 until mainCategories.size) {
                        val smc = SortingModelClass()
                        smc.setSortingCategoryID(mainCategories[i].getLiveStreamCategoryID())
                        smc.setSortingCategoryName(mainCategories[i].getLiveStreamCategoryName())
                        smc.setSortingUserID(userID.toString())
                        smc.setSortingStreamType("series")
                        smc.setSortingType("")
                        smc.setSortingPos(i + 1)
                        smc.setSortingTimeStamp(System.currentTimeMillis())
                        sortingList.add(smc)
                    }
                }
                if (sortingList.isNotEmpty()) {
                    userRepo.addSortingCategories(sortingList)
                }
            }
        }
        return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
    }

    private suspend fun handleSeriesStreamsResponseSuccessOneStream(
        seriesStreamsCallbacks: GetSeriesStreamCallbackOneStream?,
        loginType: String,
        userID: Int
    ): GetStreamsResponseModel {
        // A null response, a null list or an empty list all count as no series. The function
        // returns without touching stored streams.
        if (seriesStreamsCallbacks?.getSeriesStreamsList() == null || (seriesStreamsCallbacks.getSeriesStreamsList()
                ?.isEmpty()!!)
        ) {
            // The returned model carries the current live and movie empty flags unchanged. Only
            // the series state is set by this call.
            emptySeries = true
            return GetStreamsResponseModel.onStreamsResponseSavedToDB(
                "failed",
                false,
                emptyLive,
                emptyMovies,
                true
            )
        } else {
            // Existing series streams are cleared before the insert. A failed insert below does
            // not restore them.
            userRepo.makeEmptySeriesStreams(userID, loginType, "user", false)
            emptySeries = false
            var executeSuccess = false
            // Any exception from the insert is reported as a failed save rather than thrown to the
            // caller.
            executeSuccess = try {
                userRepo.addAllSeriesStreamsOneStreamAPI(
                    seriesStreamsCallbacks.getSeriesStreamsList(),
                    "user"
                )
            } catch (e: Exception) {
                // An error occurred during execution
                false
            }

            return if (executeSuccess) {
                emptySeries = false
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "successfully saved to DB",
                    true,
                    emptyLive,
                    emptyMovies,
                    false
                )

            } else {
                emptySeries = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "failed",
                    false,
                    emptyLive,
                    emptyMovies,
                    true
                )
            }
        }
    }

    private suspend fun handleSeriesStreamsResponseSuccessXtreamCodes(
        seriesStreamsCallbacks: List<GetSeriesStreamCallback>?,
        loginType: String,
        userID: Int
    ): GetStreamsResponseModel {
        if (seriesStreamsCallbacks == null || (seriesStreamsCallbacks.isEmpty())) {
            emptySeries = true
            return GetStreamsResponseModel.onStreamsResponseSavedToDB(
                "failed",
                false,
                emptyLive,
                emptyMovies,
                true
            )
        } else {
            userRepo.makeEmptySeriesStreams(userID, loginType, "user", false)
            emptySeries = false
            var executeSuccess = false
            executeSuccess = try {
                userRepo.addAllSeriesStreams(seriesStreamsCallbacks, "user")
            } catch (e: Exception) {
                // An error occurred during execution
                false
            }

            return if (executeSuccess) {
                emptySeries = false
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "successfully saved to DB",
                    true,
                    emptyLive,
                    emptyMovies,
                    false
                )

            } else {
                emptySeries = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "failed",
                    false,
                    emptyLive,
                    emptyMovies,
                    true
                )
            }
        }
    }
}
