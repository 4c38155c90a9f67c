package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetStreamsResponseModel

class ImportDataRepository(
    val userRepo: UserRepository
) {
    /**
     * These flags persist across calls and every stream result reports all three. Only emptyMovies
     * is assigned in this class; emptyLive and emptySeries are passed through as they stand.
     */
    private var emptyMovies = false
    private var emptySeries = false
    private var emptyLive = false

    private suspend fun handleVodCategoriesResponseSuccessXtreamCodes(
        vodCategoriesCallback: List<VodCategoriesCallback>?,
        loginType: String?,
        userID: Int
    ): GetCategoriesResponseModel {
        // A null or empty response returns "failed" before any delete, so stored movie categories
        // are kept.
        if (vodCategoriesCallback.isNullOrEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        } else {
            // A separate copy goes to the sorting helpers; the received list itself is only
            // written to the main category table.
            val categoriesTemp = ArrayList<VodCategoriesCallback>()
            categoriesTemp.addAll(vodCategoriesCallback)

            // deleting all the movie categories and adding the categories that we got
            userRepo.makeEmptyMovieCategory(userID, loginType, "user")
            userRepo.addMovieCategories(vodCategoriesCallback, "user")

            var listOfAllMovies: ArrayList<LiveStreamCategoryIdDBModel>?
            val sortingValues = userRepo.sortingTableCount().toInt()
            // The count covers the whole sorting table, so a nonzero value can still mean there
            // are no movie rows, which the branch below handles.
            if (sortingValues != 0) {
                // table has records
                listOfAllMovies = userRepo.getAllMovieCategoriesHavingParentIdZeroForParental() as ArrayList<LiveStreamCategoryIdDBModel>?

                if (listOfAllMovies == null) {
                    listOfAllMovies = ArrayList()
                }
                if (listOfAllMovies.isNotEmpty()) {
                    // table has movie categories
                    val tempListWithLiveCategories = ArrayList<LiveStreamCategoryIdDBModel>()
                    val listSorted = ArrayList<SortingModelClass>()
                    // filtering categories from Sorted Categories Table
                    filterCategoriesFromSortedCategoriesTableForMovies(
                        listOfAllMovies,
                        tempListWithLiveCategories,
                        categoriesTemp
                    )

                    // adding new categories into Sorted Categories List
                    addNewCategoriesIntoSortedCategoriesListForMovies(
                        categoriesTemp,
                        listOfAllMovies,
                        listSorted,
                        userID
                    )
                    // Movie rows are cleared only after both helpers have read from them. If
                    // listSorted ends up empty, the table is left with no movie rows.
                    userRepo.makeEmptySortingTable(true, "movies")

                    // updating the list
                    if (listSorted.isNotEmpty()) {
                        // Any entry whose category ID is already in tempListWithLiveCategories is
                        // dropped, so it is not inserted a second time.
                        listSorted.removeAll { sortingItem ->
                            tempListWithLiveCategories.any {
                                it.liveStreamCategoryID == sortingItem.sortingCategoryID
                            }
                        }
                        userRepo.addSortingCategories(listSorted)
                    }
                } else {
                    // table doesn't have any movie categories
                    val listSorted = ArrayList<SortingModelClass>()
                    // add all categories to the sorting table
                    val data = userRepo.getAllMovieCategoriesFromMainTable() as ArrayList<LiveStreamCategoryIdDBModel>? ?: ArrayList()
                    // This block builds the same rows as the branch used when the sorting table is
                    // empty; change both together.
                    if (data.isNotEmpty()) {
                        for (position in 0 until data.size) {
                            val sortingModelClass = SortingModelClass()
                            sortingModelClass.sortingCategoryID = data[position].liveStreamCategoryID
                            sortingModelClass.sortingCategoryName = data[position].liveStreamCategoryName
                            sortingModelClass.sortingUserID = userID.toString()
                            sortingModelClass.sortingStreamType = "movies"
                            sortingModelClass.sortingType = ""
                            // Positions are 1-based in main-table order, so the third category
                            // gets sortingPos 3.
                            sortingModelClass.sortingPos = position + 1
                            // The time is read once per row, so rows in one batch can carry
                            // slightly different timestamps.
                            sortingModelClass.sortingTimeStamp = System.currentTimeMillis()
                            listSorted.add(sortingModelClass)
                        }
                    }
                    if (listSorted.isNotEmpty()) {
                        userRepo.addSortingCategories(listSorted)
                    }
                }
            } else {
                // sorting table is empty, add all categories to sort table
                val listSorted = ArrayList<SortingModelClass>()

                // add all categories to the sorting table
                val data = userRepo.getAllMovieCategoriesFromMainTable() as ArrayList<LiveStreamCategoryIdDBModel>? ?: ArrayList()
                if (data.isNotEmpty()) {
                    for (position in 0 until data.size) {
                        val sortingModelClass = SortingModelClass()
                        sortingModelClass.sortingCategoryID = data[position].liveStreamCategoryID
                        sortingModelClass.sortingCategoryName = data[position].liveStreamCategoryName
                        sortingModelClass.sortingUserID = userID.toString()
                        sortingModelClass.sortingStreamType = "movies"
                        sortingModelClass.sortingType = ""
                        sortingModelClass.sortingPos = position + 1
                        sortingModelClass.sortingTimeStamp = System.currentTimeMillis()
                        listSorted.add(sortingModelClass)
                    }
                }
                if (listSorted.isNotEmpty()) {
                    userRepo.addSortingCategories(listSorted)
                }
            }

            return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
        }
    }

    private suspend fun handleVodStreamsResponseSuccessOneStream(
        vodStreamsCallbacks: VodStreamsCallbackOneStream?,
        loginType: String?,
        userID: Int
    ): GetStreamsResponseModel {
        var result: GetStreamsResponseModel
        // A null wrapper, a null list or an empty list all count as no movies; stored streams are
        // not cleared in that case.
        if (vodStreamsCallbacks == null || vodStreamsCallbacks.vodStreamsList == null || vodStreamsCallbacks.vodStreamsList!!.isEmpty()) {
            emptyMovies = true
            result = GetStreamsResponseModel.onStreamsResponseSavedToDB(
                "failed",
                false,
                emptyLive,
                emptyMovies,
                emptySeries
            )
        } else {
            // Stored VOD streams are deleted before the insert. If the insert fails or throws, the
            // old rows are already gone and the result is "failed" with emptyMovies true.
            userRepo.makeEmptyVODStreams(userID, loginType, "user", false)
            emptyMovies = false
            var addedToDB = false
            // Any exception from the insert is swallowed and reported as a normal "failed" result.
            try {
                addedToDB =
                    userRepo.addAllAvailableMoviesOneStreamAPI(vodStreamsCallbacks.vodStreamsList, "user")
            } catch (e: Exception) {
                addedToDB = false
            }
            if (addedToDB) {
                emptyMovies = false
                result = GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "successfully saved to DB",
                    true,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            } else {
                emptyMovies = true
                result = GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "failed",
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
        }
        return result
    }

    private suspend fun handleVodStreamsResponseSuccessXtreamCodes(
        vodStreamsCallbacks: List<VodStreamsCallback>?,
        loginType: String?,
        userID: Int
    ): GetStreamsResponseModel {
        var result: GetStreamsResponseModel
        if (vodStreamsCallbacks == null || vodStreamsCallbacks.isEmpty()) {
            emptyMovies = true
            result = GetStreamsResponseModel.onStreamsResponseSavedToDB(
                "failed",
                false,
                emptyLive,
                emptyMovies,
                emptySeries
            )
        } else {
            // Stored VOD streams are deleted before the insert. A failed or throwing insert leaves
            // no movies and reports "failed" with emptyMovies true.
            userRepo.makeEmptyVODStreams(userID, loginType, "user", false)
            emptyMovies = false
            var addedToDB = false
            // Any exception here is treated the same as a false return.
            try {
                addedToDB = userRepo.addAllAvailableMovies(vodStreamsCallbacks, "user")
            } catch (e: Exception) {
                addedToDB = false
            }
            if (addedToDB) {
                emptyMovies = false
                result = GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "successfully saved to DB",
                    true,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            } else {
                emptyMovies = true
                result = GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "failed",
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
        }
        return result
    }
}
