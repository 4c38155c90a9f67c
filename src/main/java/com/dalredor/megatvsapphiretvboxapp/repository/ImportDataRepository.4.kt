package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel

class ImportDataRepository(val userRepo: UserRepository) {

    private suspend fun handleLiveCategoriesResponseSuccessXtreamCodes(
        liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>?,
        loginType: String,
        userID: Int
    ): GetCategoriesResponseModel {
        // A null or empty response returns "failed" before any table is touched, so the stored
        // live categories stay as they were.
        if (liveStreamCategoriesCallback.isNullOrEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
        // The helpers below get this separate list, while the response list itself is what gets
        // stored.
        val categories: ArrayList<LiveStreamCategoriesCallback> = ArrayList()
        categories.addAll(liveStreamCategoriesCallback)
        // Runs before the insert so the user's live categories are replaced, not appended to.
        userRepo.makeEmptyLiveCategory(userID, loginType, "user")
        userRepo.addLiveCategories(liveStreamCategoriesCallback, "user")
        val sortedCategoriesTableSize = userRepo.sortingTableCount()
        // With an existing sorting table the stored order is reconciled. Otherwise, or when the
        // lookup below is empty, a fresh order is built from the main table.
        if (sortedCategoriesTableSize != 0) {

            val allCategoriesFromMainCategoriesTable =
                userRepo.getAllliveCategoriesForParental()
                    ?: java.util.ArrayList()
            if (allCategoriesFromMainCategoriesTable.isNotEmpty()) {
                val categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel> =
                    ArrayList()
                val categoriesToAdd: ArrayList<SortingModelClass> = ArrayList()
                // Both helpers fill their lists before the sorting table is emptied below, so they
                // still see its current rows.
                filterCategoriesFromSortedCategoriesTableForLive(
                    allCategoriesFromMainCategoriesTable,
                    categoriesToRemoveFromSortingTable,
                    categories
                )
                addNewCategoriesIntoSortedCategoriesListForLive(
                    categories,
                    allCategoriesFromMainCategoriesTable,
                    categoriesToAdd,
                    userID
                )
                // After this only the entries in categoriesToAdd are written back for live.
                userRepo.makeEmptySortingTable(true, "live")
                if (categoriesToAdd.isNotEmpty()) {
                    // Skip new entries whose category is being removed from the sorting table
                    categoriesToAdd.removeAll { smc ->
                        categoriesToRemoveFromSortingTable.any {
                            it.livesortingCategoryID == smc.sortingCategoryID
                        }
                    }
                    userRepo.addSortingCategories(categoriesToAdd)
                }

                // Returns here so the fresh-order rebuild below does not run on top of the
                // reconciled entries.
                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
            }
        }
        val categoriesToAdd: ArrayList<SortingModelClass> = ArrayList()
        val categoriesFromMainCategoriesTable =
            userRepo.getAllLiveCategoriesFromMainTable()
                ?: java.util.ArrayList()
        // Positions are 1-based and follow the main table's order, e.g. three categories get 1, 2
        // and 3.
        for (i in categoriesFromMainCategoriesTable.indices) {
            val sortingModel = SortingModelClass()
            sortingModel.sortingCategoryID = categoriesFromMainCategoriesTable[i].liveStreamCategoryID
            sortingModel.sortingCategoryName =
                categoriesFromMainCategoriesTable[i].liveStreamCategoryName
            sortingModel.sortingUserID = userID.toString()
            sortingModel.sortingStreamType = "live"
            sortingModel.sortingType = ""
            sortingModel.sortingPos = i + 1
            // Read once per row, so timestamps within one batch may differ by a few milliseconds.
            sortingModel.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAdd.add(sortingModel)
        }
        if (categoriesToAdd.isNotEmpty()) {
            userRepo.addSortingCategories(categoriesToAdd)
        }
        return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
    }

    private suspend fun handleLiveCategoriesResponseSuccessOneStreamAPI(
        liveStreamCategoriesCallback: LiveStreamCategoriesCallbackOneStream?,
        loginType: String,
        userID: Int
    ): GetCategoriesResponseModel {
        // Either a null callback or a null or empty list fails without changing stored data.
        if (liveStreamCategoriesCallback == null || liveStreamCategoriesCallback.categoryList.isNullOrEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
        val categories: ArrayList<LiveStreamCategoriesCallbackOneStream.Content> = ArrayList()
        // The null check above returns first, so the assertion holds here.
        categories.addAll(liveStreamCategoriesCallback.categoryList!!)
        userRepo.makeEmptyLiveCategory(userID, loginType, "user")
        userRepo.addLiveCategoriesOneStream(liveStreamCategoriesCallback.categoryList, "user")
        val sortedCategoriesTableSize = userRepo.sortingTableCount()
        if (sortedCategoriesTableSize != 0) {

            val allCategoriesFromMainCategoriesTable =
                userRepo.getAllliveCategoriesForParental()
                    ?: java.util.ArrayList()
            if (allCategoriesFromMainCategoriesTable.isNotEmpty()) {
                val categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel> =
                    ArrayList()
                val categoriesToAdd: ArrayList<SortingModelClass> = ArrayList()
                // The removals list is filled here and used only by the delete call below.
                filterCategoriesFromSortedCategoriesTableForLiveOneStream(
                    allCategoriesFromMainCategoriesTable,
                    categoriesToRemoveFromSortingTable,
                    categories
                )
                addNewCategoriesIntoSortedCategoriesListForLiveOneStream(
                    categories,
                    allCategoriesFromMainCategoriesTable,
                    categoriesToAdd,
                    userID
                )
                // Only the listed categories are deleted, so the remaining sorting rows keep their
                // positions.
                deleteUnavailableCategoriesFromSortedCategoriesTable(categoriesToRemoveFromSortingTable)
                if (categoriesToAdd.isNotEmpty()) {
                    userRepo.addSortingCategories(categoriesToAdd)
                }

                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
            }
        }
        val categoriesToAdd: ArrayList<SortingModelClass> = ArrayList()
        val categoriesFromMainCategoriesTable =
            userRepo.getAllLiveCategoriesFromMainTable()
                ?: java.util.ArrayList()
        for (i in categoriesFromMainCategoriesTable.indices) {
            val sortingModel = SortingModelClass()
            sortingModel.sortingCategoryID = categoriesFromMainCategoriesTable[i].liveStreamCategoryID
            sortingModel.sortingCategoryName =
                categoriesFromMainCategoriesTable[i].liveStreamCategoryName
            sortingModel.sortingUserID = userID.toString()
            sortingModel.sortingStreamType = "live"
            sortingModel.sortingType = ""
            sortingModel.sortingPos = i + 1
            sortingModel.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAdd.add(sortingModel)
        }
        if (categoriesToAdd.isNotEmpty()) {
            userRepo.addSortingCategories(categoriesToAdd)
        }
        return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
    }

}
