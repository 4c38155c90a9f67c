package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetStreamsResponseModel

// Handlers that turn live and series category and stream API responses into saved
// database rows and sorting entries.
class ImportDataRepository(private val userRepo: UserRepository) {

    /**
     * These flags stay on the instance between calls. Every stream result carries the current
     * movie and series flags next to the live outcome.
     */
    private var emptyLive = false
    private var emptyMovies = false
    private var emptySeries = false

    /**
     * Returns true when any stored category id equals it.sortingCategoryID. An empty list gives
     * false.
     */
    private fun handleLiveCategoriesResponseSuccessXtreamCodesLambda(liveCategoriesDb: ArrayList<LiveStreamCategoryIdDBModel>?, it: SortingModelClass): Boolean {
        if (liveCategoriesDb!=null && liveCategoriesDb.isEmpty()) {
            return false
        } else {
            for (singleItem in liveCategoriesDb!!) {
                if (singleItem.liveStreamCategoryID == it.sortingCategoryID) {
                    return true
                }else{
                    continue
                }
            }
        }
        return false
    }

    private suspend fun handleLiveStreamsResponseSuccessOneStream(liveStreamsOneStremCallback: LiveStreamsCallbackOneStreamAPI?, playlistId: String, currentUserId: Int): GetStreamsResponseModel {

        // A null callback, a null list or an empty list marks live as empty and returns failure
        // before anything stored is touched, so old rows survive an empty response.
        if (liveStreamsOneStremCallback==null || liveStreamsOneStremCallback.getLiveStreamsList()==null || liveStreamsOneStremCallback.getLiveStreamsList()!!.isNullOrEmpty()) {
            emptyLive = true
            return  GetStreamsResponseModel.onStreamsResponseSavedToDB("failed",false,true,emptyMovies,emptySeries)
        }else{
            // Existing live streams for this user and playlist are cleared only after the response
            // is known to hold entries. This makes the insert below replace the rows rather than
            // add to them.
            userRepo.makeEmptyLiveStreams(currentUserId,playlistId,"user",false)

            emptyLive = false

            try{
                val res =  userRepo.addAllAvailableChannelOneStreamAPI(liveStreamsOneStremCallback.getLiveStreamsList()!!,"user")

                if (res){
                    emptyLive = false
                    return GetStreamsResponseModel.onStreamsResponseSavedToDB("successfully saved to DB",true,false,emptyMovies,emptySeries)
                }else{
                    emptyLive = true
                    return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed",false,true,emptyMovies,emptySeries)
                }
            }catch (ex :Exception){
                emptyLive = true
                return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed",false,true,emptyMovies,emptySeries)
            }
        }
    }

    /**
     * Same flow as the OneStream handler: reject empty input, clear the stored live streams,
     * insert, and turn the outcome or any exception into a result.
     */
    private suspend fun handleLiveStreamsResponseSuccessXtreamCodes(liveStreamsCallback: List<LiveStreamsCallback>?, playlistId: String, currentUserId: Int): GetStreamsResponseModel {
        if (liveStreamsCallback==null || liveStreamsCallback.isEmpty()) {
            emptyLive = true
            return  GetStreamsResponseModel.onStreamsResponseSavedToDB("failed",false,true,emptyMovies,emptySeries)
        }else{
            userRepo.makeEmptyLiveStreams(currentUserId,playlistId,"user",false)

            emptyLive = false

            try{
                val res =  userRepo.addAllAvailableChannel(liveStreamsCallback,"user")

                if (res){
                    emptyLive = false
                    return GetStreamsResponseModel.onStreamsResponseSavedToDB("successfully saved to DB",true,false,emptyMovies,emptySeries)
                }else{
                    emptyLive = true
                    return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed",false,true,emptyMovies,emptySeries)
                }
            }catch (ex :Exception){
                emptyLive = true
                return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed",false,true,emptyMovies,emptySeries)
            }
        }
    }

    private suspend fun handleSeriesCategoriesResponseSuccessOneStreamAPI(seriesCategoriesCallback: LiveStreamCategoriesCallbackOneStream?, playlistId: String, currentUserId: Int): GetCategoriesResponseModel{
        if (seriesCategoriesCallback==null || seriesCategoriesCallback.getCategoryList()==null || seriesCategoriesCallback.getCategoryList()!!.isNullOrEmpty()){

            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }else{
            // A separate list of the response categories, handed to the merge helpers below. The
            // insert into the main table uses the response list directly.
            val categories = ArrayList<LiveStreamCategoriesCallbackOneStream.Content>()
            categories.addAll(seriesCategoriesCallback.getCategoryList()!!)


            userRepo.makeEmptySeriesCategories(currentUserId,playlistId,"user")

            userRepo.addSeriesCategoriesOneStream(seriesCategoriesCallback.getCategoryList())

            val sortingList = ArrayList<SortingModelClass>()

            // With no sorting rows at all, entries are built from every saved series category in
            // stored order. Positions start at 1, so three categories get positions 1, 2 and 3.
            if (userRepo.sortingTableCount() == 0) {

                val availableList = ArrayList<SortingModelClass>()

                val getAllSavedItem = userRepo.getAllSeriesCategoriesFromMainTable()?.let {
                    it
                }?: ArrayList()

                if (getAllSavedItem.isNotEmpty()) {

                    for (i in getAllSavedItem.indices){

                        val sortingObject = SortingModelClass()
                        sortingObject.sortingCategoryID = getAllSavedItem[i].liveStreamCategoryID
                        sortingObject.sortingCategoryName = getAllSavedItem[i].liveStreamCategoryName
                        sortingObject.sortingUserID = currentUserId.toString()
                        sortingObject.sortingStreamType = "series"
                        sortingObject.sortingType = ""
                        sortingObject.sortingPos = i + 1
                        sortingObject.sortingTimeStamp = System.currentTimeMillis()
                        availableList.add(sortingObject)
                    }
                }

                if (availableList.isNotEmpty()) {
                    userRepo.addSortingCategories(availableList)
                }

                // Success is reported even when no category was found to seed, so the result is
                // the same whether or not entries were written.
                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")

            }else{

                // If this returns nothing, the same seeding as the first-run path is used instead
                // of the merge.
                val availableList = userRepo.getAllSeriesCategoriesForParental()?.let { it } ?: ArrayList()

                if (availableList.isEmpty()){

                    val availableList = ArrayList<SortingModelClass>()

                    val getAllSavedItem = userRepo.getAllSeriesCategoriesFromMainTable()?.let {
                        it
                    } ?:ArrayList()

                    if (getAllSavedItem.isNotEmpty()) {

                        for (i in getAllSavedItem.indices){

                            val sortingObject = SortingModelClass()
                            sortingObject.sortingCategoryID = getAllSavedItem[i].liveStreamCategoryID
                            sortingObject.sortingCategoryName = getAllSavedItem[i].liveStreamCategoryName
                            sortingObject.sortingUserID = currentUserId.toString()
                            sortingObject.sortingStreamType = "series"
                            sortingObject.sortingType = ""
                            sortingObject.sortingPos = i + 1
                            sortingObject.sortingTimeStamp = System.currentTimeMillis()
                            availableList.add(sortingObject)
                        }
                    }

                    if (availableList.isNotEmpty()) {
                        userRepo.addSortingCategories(availableList)
                    }

                    return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
                }else {



                    // both categories might be same but different ids
                    // need to delete categories and also add new ones which are not already present.

                    val oldCategoriesDb = ArrayList<LiveStreamCategoryIdDBModel>()

                    // oldCategoriesDb is passed in empty. The delete step further down works on
                    // whatever this step leaves in it, so the delete has to stay after it.
                    filterCategoriesFromSortedCategoriesTableForSeriesOneStream(availableList,oldCategoriesDb,categories)

                    addNewCategoriesIntoSortedCategoriesListForSeriesOneStream(categories,availableList,sortingList,currentUserId)

                    deleteUnavailableCategoriesFromSortedCategoriesTable(oldCategoriesDb)

                    // Only entries gathered by the add step are written. This branch reports
                    // success even when none were gathered.
                    if (sortingList.isNotEmpty()) {
                        userRepo.addSortingCategories(sortingList)
                    }

                    return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
                }
            }
        }
    }
    
}
