package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reconciles the stored per-user category order with the category lists fetched from the server,
 * for live, movies and series.
 */
class ImportDataRepository {
    // 'userRepo' is accessed as a property in methods below.
    private val userRepo: UserRepository = UserRepository.getInstance()

    private fun addNewCategoriesIntoSortedCategoriesListForMoviesOneStream(
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>,
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int,
    ) {
        // Sorting first makes last() the highest stored position, so new categories start after
        // it; a list of zero or one entry is already in order.
        if (movieCategoriesListSorted.size > 1) {
            movieCategoriesListSorted.sortBy { a -> a.sortingPos }
        }
        // new categories are appended after the last sorted position
        var startingIndex = movieCategoriesListSorted.last().sortingPos ?: movieCategoriesListSorted.size

        for (element in vodCategoriesCallback) {
            // Categories are matched by ID only, so a renamed category on the server does not
            // produce a second sorting row.
            if (movieCategoriesListSorted.none { it.liveStreamCategoryID == element?.categoryId }) {
                startingIndex = startingIndex.plus(1)
                val sortingModelClass = SortingModelClass()
                sortingModelClass.sortingCategoryID = element?.categoryId
                sortingModelClass.sortingCategoryName = element?.categoryName
                sortingModelClass.sortingUserID = userID.toString()
                sortingModelClass.sortingStreamType = "movies"
                // An empty type never starts with "true", so a category added here is never
                // treated as custom by the filters below.
                sortingModelClass.sortingType = ""
                sortingModelClass.sortingPos = startingIndex
                sortingModelClass.sortingTimeStamp = System.currentTimeMillis()
                categoriesToAddInSortingTable.add(sortingModelClass)
            }
        }
    }

    private fun addNewCategoriesIntoSortedCategoriesListForSeries(
        vodCategoriesCallback: List<GetSeriesStreamCategoriesCallback?>,
        seriesCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int,
    ) {
        // An empty server list leaves categoriesToAddInSortingTable untouched, so the stored
        // series order is not rewritten.
        if (vodCategoriesCallback.isEmpty()) {
            return
        }

        if (seriesCategoriesListSorted.size > 1) {
            seriesCategoriesListSorted.sortBy { a -> a.sortingPos }
        }
        //adding values into sorting table
        for ((i, callback) in vodCategoriesCallback.withIndex()) {
            // Positions are 1-based and follow the server order, e.g. the third callback (i = 2)
            // asks for position 3.
            val requiredPos = i + 1
            if (callback != null &&
                (seriesCategoriesListSorted.isEmpty() ||
                        seriesCategoriesListSorted.none { it.liveStreamCategoryID == callback.categoryId })
            ) {
                // creating space for online series category that we want to add in sorting table
                val itemsWhichNeedToShifted = seriesCategoriesListSorted.filter {
                    (it.sortingPos ?: 0) >= requiredPos
                }
                // Entries at or after requiredPos move down by one so the new category can take
                // requiredPos without a clash, e.g. stored 1,2,3 with a new category at 2 become
                // 1,3,4 plus the new 2. A null position counts as 0 and is never shifted.
                itemsWhichNeedToShifted.forEach {
                    it.sortingPos = (it.sortingPos ?: 0) + 1
                }


                //we don't have that category inside database so we will add it
                val model = LiveStreamCategoryIdDBModel()
                model.liveStreamCategoryID = callback.categoryId
                model.liveStreamCategoryName = callback.categoryName
                model.sortingPos = requiredPos
                seriesCategoriesListSorted.add(model)
                // Re-sorting after each insert keeps the list in position order for the next shift
                // and for the final numbering.
                if (seriesCategoriesListSorted.size > 1) {
                    seriesCategoriesListSorted.sortBy { a -> a.sortingPos }
                }
            }
        }
        // Unlike the OneStream variants, every series category, old and new, is written back,
        // renumbered 1..n in list order, so gaps or repeated positions in the stored table are
        // collapsed.
        var pos = 0
        for (element in seriesCategoriesListSorted) {
            pos += 1
            val sortingModelClass = SortingModelClass()
            sortingModelClass.sortingCategoryID = element.liveStreamCategoryID
            sortingModelClass.sortingCategoryName = element.liveStreamCategoryName
            sortingModelClass.sortingUserID = userID.toString()
            sortingModelClass.sortingStreamType = "series"
            // The stored type is carried over so custom categories keep their flag after
            // renumbering.
            sortingModelClass.sortingType = element.customType
            sortingModelClass.sortingPos = pos
            sortingModelClass.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAddInSortingTable.add(sortingModelClass)
        }

    }

    private fun addNewCategoriesIntoSortedCategoriesListForSeriesOneStream(
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>,
        seriesCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int,
        ) {
        if (seriesCategoriesListSorted.size > 1) {
            seriesCategoriesListSorted.sortBy { a -> a.sortingPos }
        }
        // New categories go after the highest stored position, e.g. a last position of 7 gives 8,
        // 9, and so on. A null position falls back to the list size.
        var startingIndex = seriesCategoriesListSorted.last().sortingPos ?: seriesCategoriesListSorted.size

        for (element in vodCategoriesCallback) {
            if (seriesCategoriesListSorted.none { it.liveStreamCategoryID == element?.categoryId }) {
                startingIndex = startingIndex.plus(1)
                val sortingModelClass = SortingModelClass()
                sortingModelClass.sortingCategoryID = element?.categoryId
                sortingModelClass.sortingCategoryName = element?.categoryName
                sortingModelClass.sortingUserID = userID.toString()
                sortingModelClass.sortingStreamType = "series"
                sortingModelClass.sortingType = ""
                sortingModelClass.sortingPos = startingIndex
                sortingModelClass.sortingTimeStamp = System.currentTimeMillis()
                categoriesToAddInSortingTable.add(sortingModelClass)
            }
        }
    }

    companion object {
        @JvmStatic
        fun isVodCategoryToKeep(
            listFolder: java.util.ArrayList<String>,
            sortingModelClass: SortingModelClass,
        ): Boolean {
            // Matching is by exact, case-sensitive category name, not by ID; a null name never
            // matches.
            return listFolder.contains(sortingModelClass.sortingCategoryName)
        }

        @JvmStatic
        fun isSeriesCategoryToKeep(
            listFolder: java.util.ArrayList<String>,
            sortingModelClass: SortingModelClass,
        ): Boolean {
            return listFolder.contains(sortingModelClass.sortingCategoryName)
        }
    }

    //this function will delete unavailable categories from sorted categories table
    private suspend fun deleteUnavailableCategoriesFromSortedCategoriesTable(categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>) {
        // Builds the ID list for a single delete call, e.g. IDs 4 and 9 give "4,9". A null ID
        // becomes an empty entry.
        val commaSeparatedIDs: String = if (categoriesToRemoveFromSortingTable.isNotEmpty()) {
            if (categoriesToRemoveFromSortingTable.size == 1) {
                categoriesToRemoveFromSortingTable[0].liveStreamCategoryID ?: "" // return single ID as String
            } else {
                val list: MutableList<String> = ArrayList()
                for (i in categoriesToRemoveFromSortingTable) {
                    list.add(i.liveStreamCategoryID ?: "")
                }
                list.joinToString(",") // return comma-separated string
            }
        } else {
            "" // return empty string if list is empty
        }
        // An empty string means there is nothing to remove, so the repository is not called.
        if (commaSeparatedIDs.isNotEmpty()) {
            //delete unavailable categories from sorting table
            userRepo.deleteUnavailableCategoriesFromSortingTable(commaSeparatedIDs)
        }
    }


    private suspend fun episodeSetFromJson(
        jsonArrayEpisode: JSONArray,
        size: Int,
    ) {
        try {
            // If size exceeds the array length, or "season" is missing or not an integer, the
            // exception ends the loop. Episodes added before that point stay in the list.
            for (gvm in 0 until size) {
                val jsonObjectEpisode = jsonArrayEpisode.getJSONObject(gvm)
                val getEpisodeDetailsCallback = GetEpisdoeDetailsCallback()
                if (jsonObjectEpisode.getInt("season") != -1) {
                    getEpisodeDetailsCallback.seasonNumber = jsonObjectEpisode.getInt("season")
                } else {
                    getEpisodeDetailsCallback.seasonNumber = -1
                }
                episdoeDetailsCallbacksList.add(getEpisodeDetailsCallback)
            }
        } catch (_: Exception) {
        }

    }
    /**
     * Entries accumulate across calls; nothing in this class clears the list.
     */
    private val episdoeDetailsCallbacksList: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()


    private fun filterCategoriesFromSortedCategoriesTableForLive(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<LiveStreamCategoriesCallback?>,
    ) {
        // Collects stored categories that the server no longer lists; custom categories are kept
        // even when missing from the server.
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            // A category counts as custom only when its customType starts with "true".
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }
    private fun filterCategoriesFromSortedCategoriesTableForLiveOneStream(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<LiveStreamCategoriesCallbackOneStream.Content?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }

    private fun filterCategoriesFromSortedCategoriesTableForMovies(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<VodCategoriesCallback?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }
    private fun filterCategoriesFromSortedCategoriesTableForMoviesOneStream(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<LiveStreamCategoriesCallbackOneStream.Content?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }


    private fun filterCategoriesFromSortedCategoriesTableForSeries(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<GetSeriesStreamCategoriesCallback?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }


}
