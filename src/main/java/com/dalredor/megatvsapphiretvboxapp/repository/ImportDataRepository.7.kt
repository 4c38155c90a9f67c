package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel

class ImportDataRepository(private val userRepo: UserRepository) {

    // Saves the movie categories from the one-stream API, then syncs the sorting table with the stored categories.
    private suspend fun handleVodCategoriesResponseSuccessOneStreamAPI(vodCategoriesCallback: LiveStreamCategoriesCallbackOneStream?, loginType: String, userID: Int): GetCategoriesResponseModel {
        // A null response or an empty category list returns "failed" before any database call, so
        // the stored categories stay as they were.
        if (vodCategoriesCallback == null)
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        if (vodCategoriesCallback.categoryList == null || vodCategoriesCallback.categoryList!!.isEmpty())
            return GetCategoriesResponseModel.getCategoriesResponse("failed")

        // Copies the incoming list before the database calls; this copy is what the stored sorting
        // entries are compared against below.
        val oldCategoriesList = ArrayList<LiveStreamCategoriesCallbackOneStream.Content>()
        oldCategoriesList.addAll(vodCategoriesCallback.categoryList!!)
        userRepo.makeEmptyMovieCategory(userID, loginType, "user")
        userRepo.addMovieCategoriesOneStream(vodCategoriesCallback.categoryList)
        // An empty sorting table means no user ordering exists yet, so one is built from the main
        // table. Otherwise the existing ordering is reconciled.
        if (userRepo.sortingTableCount() != 0){
            var allMovieCategories = userRepo.getAllMovieCategoriesHavingParentIdZeroForParental() ?: ArrayList()
            // If this query finds nothing, positions are rebuilt from the main table, the same way
            // as the empty-table branch.
            if (allMovieCategories.isEmpty()) {
                val sortedCategories = ArrayList<SortingModelClass>()
                allMovieCategories = userRepo.getAllMovieCategoriesFromMainTable() ?: ArrayList()
                if (allMovieCategories.isNotEmpty()) {
                    for (i in allMovieCategories.indices) {
                        val smc = SortingModelClass()
                        smc.sortingCategoryID = allMovieCategories[i].liveStreamCategoryID
                        smc.sortingCategoryName = allMovieCategories[i].liveStreamCategoryName
                        smc.sortingUserID = userID.toString()
                        smc.sortingStreamType = "movies"
                        smc.sortingType = ""
                        // Positions are 1-based in main-table order. For example, three categories
                        // get 1, 2 and 3.
                        smc.sortingPos = i + 1
                        smc.sortingTimeStamp = System.currentTimeMillis()
                        sortedCategories.add(smc)
                    }
                }
                // With no categories in the main table, nothing is inserted, but success is still
                // reported.
                if (sortedCategories.isNotEmpty())
                    userRepo.addSortingCategories(sortedCategories)
                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
            } else {
                val categoriesToRemoveFromSortingTable = ArrayList<LiveStreamCategoryIdDBModel>()
                val categoriesToAddInSortedCategoriesTable = ArrayList<SortingModelClass>()
                // Works out which sorted entries to drop and which incoming categories to add.
                // Entries that are kept keep their positions.
                filterCategoriesFromSortedCategoriesTableForMoviesOneStream(allMovieCategories, categoriesToRemoveFromSortingTable, oldCategoriesList)
                addNewCategoriesIntoSortedCategoriesListForMoviesOneStream(oldCategoriesList, allMovieCategories, categoriesToAddInSortedCategoriesTable, userID)
                deleteUnavailableCategoriesFromSortedCategoriesTable(categoriesToRemoveFromSortingTable)
                if (categoriesToAddInSortedCategoriesTable.isNotEmpty())
                    userRepo.addSortingCategories(categoriesToAddInSortedCategoriesTable)
                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
            }
        }else {
            val sortedCategories = ArrayList<SortingModelClass>()
            val allMovieCategories = userRepo.getAllMovieCategoriesFromMainTable() ?: ArrayList()
            if (allMovieCategories.isNotEmpty()) {
                for (i in allMovieCategories.indices) {
                    val smc = SortingModelClass()
                    smc.sortingCategoryID = allMovieCategories[i].liveStreamCategoryID
                    smc.sortingCategoryName = allMovieCategories[i].liveStreamCategoryName
                    smc.sortingUserID = userID.toString()
                    smc.sortingStreamType = "movies"
                    smc.sortingType = ""
                    smc.sortingPos = i + 1
                    smc.sortingTimeStamp = System.currentTimeMillis()
                    sortedCategories.add(smc)
                }
            }
            if (sortedCategories.isNotEmpty())
                userRepo.addSortingCategories(sortedCategories)
            return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
        }
    }
}
