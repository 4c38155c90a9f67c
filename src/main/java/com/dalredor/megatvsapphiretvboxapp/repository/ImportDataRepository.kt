/*
 * Imports live channels, movies and series into the local database, using authRepo for network
 * calls and userRepo for storage, on a username/password path (AppConst.TYPE_API) or a token path
 * (AppConst.TYPE_ONESTREAM_API). Public get methods fetch on Dispatchers.IO and map the APIResult
 * to a response model. On success, a private handler replaces the stored rows and aligns the
 * category sorting table with the server's list. Shared empty flags are echoed into every streams
 * result. The initialize methods then walk a queue of last-added items, fetching each item's info,
 * saving a recent row and emitting progress and completion on events.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.FetchRecentlyAddedMoviesSeriesOnImportScreenModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetStreamsResponseModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.google.gson.JsonElement
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * authRepo performs every network request and userRepo every read and write of stored data.
 * Instances are normally obtained through getInstance, so the queues, counters and current-item
 * fields below are shared by every caller of that instance.
 */
class ImportDataRepository(
    private val repo: MyCustomRepositoryClass,
    val authRepo: AuthRepositoryInterface,
    val userRepo: UserRepository, private val context: Context
) {

    /**
     * Emits events to observers
     */
    private val _events = MutableSharedFlow<RepoEvent>()

    /**
     * Read-only view of _events. The MutableSharedFlow is built with no replay and no buffer, so
     * each emit suspends until every current collector has taken the event, and an event emitted
     * while nobody collects is lost. A screen therefore has to start collecting before it calls
     * initializeMoviesInfoRequestFromImport or initializeSeriesInfoRequestFromImport, because
     * their empty and completion events can be emitted right away.
     */
    val events: SharedFlow<RepoEvent> = _events


    //Check if server returns empty categories responses
    private var emptyLive: Boolean = false

    /**
     * With emptyLive and emptySeries, this is set to true when a streams fetch for that type fails
     * or returns nothing, and to false when the streams are stored. Every
     * onStreamsResponseSavedToDB call passes all three flags, so a movie result also reports the
     * last known live and series state. Each category fetch resets only its own flag to false, and
     * the setEmpty setters overwrite them.
     */
    private var emptyMovies: Boolean = false

    private var emptySeries: Boolean = false

    /**
     * Number of the movie currently being fetched, taken from the queue item's num through
     * Common.parseIntZero and saved as text in the recent row.
     */
    var currentMovieNum: Int = 0

    private var currentMovieNumOneStream: Int = 0

    private var currentSeriesNum: Int = 0

    private var currentSeriesNumOneStream: Int = 0

    /**
     * Number of movie info results handled in this run, counting successes and errors alike. Each
     * handler raises it before emitting UpdateCurrentStreamTypeResponse, so the first movie
     * reports 1. It is reset to 0 only in initializeMoviesInfoRequestFromImport.
     */
    private var moviesRequestCountNumber: Int = 0

    /**
     * Series counterpart of moviesRequestCountNumber. It is also reset only in
     * initializeMoviesInfoRequestFromImport, so a series run started on its own continues counting
     * from where the last run stopped.
     */
    private var seriesRequestCountNumber: Int = 0


    /**
     * Queue of movies for the username/password path, loaded from userRepo.getLastAddedMovies.
     * getNextMoviesInfo reads element 0 and removes it before the info request, so the size sent
     * with each progress event counts only the items still waiting. Example: with 3 queued, the
     * first event reports size 2 with count 1, and the last reports size 0 with count 3.
     */
    private var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()

    /**
     * Series queue for the username/password path, filled from userRepo.getLastAddedSeries and
     * consumed head first by getNextSeriesInfo, in the same way as the movie queue.
     */
    private var lastAddedSeriesListXtreamCodes = ArrayList<SeriesDBModel>()

    /**
     * Token-path queues for movies and series. They are filled from the OneStream getLastAdded
     * calls and consumed by getNextMoviesInfoOneStreamAPI and getNextSeriesInfoOneStreamAPI.
     */
    private var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>()

    private var lastAddedSeriesListOneStream = ArrayList<SeriesDBModelOneStream>()


    /**
     * These fields hold the queue head after it has been removed. The info handlers receive only
     * the response, so they read the name, URL, cover, category, extension and stream ID from here
     * when building the recent row.
     */
    var currentMovieInfoName: String = ""

    var currentMovieURL: String = ""

    var currentMovieCover: String = ""

    var currentMovieInfoCategoryID: String = ""

    var currentMovieContainerExtension: String = ""

    var currentMovieInfoStreamID: Int = 0


    /**
     * Token-path movie fields, copied from the queue head in getNextMoviesInfoOneStreamAPI.
     * vodInfoSuccessOneStreamAPI fills only the ones that are still empty from the info response,
     * so a queue value takes priority over an info value.
     */
    private var currentMovieInfoNameOneStream: String = ""

    private var currentMovieInfoLinksOneStream: String = ""

    private var currentMovieCoverOneStream: String = ""

    private var currentMovieInfoStreamIDOneStream: String = ""

    private var currentMovieInfoCategoryIDOneStream: String = ""

    private var currentMovieInfoTMDBIDOneStream: String = ""

    private var currentMovieInfoIsAdultOneStream: String = ""

    private var currentMovieInfoRatingOneStream: String = ""

    private var currentMovieInfoGenreOneStream: String = ""


    /**
     * Series fields for the username/password path. getNextSeriesInfo sets them, and
     * seriesInfoSuccess or seriesInfoError copies them into the recent row. Only the release date
     * is also set from the info response.
     */
    private var currentSeriesInfoLastModified: String = ""

    private var currentSeriesReleaseDate: String = ""

    private var currentSeriesInfoRating: String = ""

    private var currentSeriesInfoCategoryID: String = ""

    private var currentSeriesInfoGenre: String = ""

    private var currentSeriesInfoPlot: String = ""

    private var currentSeriesInfoSeriesID: String = ""

    private var currentSeriesInfoCast: String = ""

    private var currentSeriesInfoBackdrop: String = ""

    private var currentSeriesInfoDirector: String = ""

    private var currentSeriesInfoName: String = ""

    private var currentSeriesInfoCover: String = ""

    private var currentSeriesInfoTrailer: String = ""


    /**
     * Token-path series fields. getNextSeriesInfoOneStreamAPI sets them from the queue head,
     * seriesInfoSuccessOneStreamAPI fills the empty ones from the info object, and both token
     * handlers save them.
     */
    private var currentSeriesInfoLastModifiedOneStream: String = ""

    private var currentSeriesInfoEpisodeRuntimeOneStream: String = ""

    private var currentSeriesReleaseDateOneStream: String = ""

    private var currentSeriesInfoRatingOneStream: String = ""

    private var currentSeriesInfoCategoryIDOneStream: String = ""

    private var currentSeriesInfoGenreOneStream: String = ""

    private var currentSeriesInfoPlotOneStream: String = ""

    private var currentSeriesInfoSeriesIDOneStream: String = ""

    private var currentSeriesInfoTmdbIDOneStream: String = ""

    private var currentSeriesInfoCastOneStream: String = ""

    private var currentSeriesInfoBackdropOneStream: String = ""

    private var currentSeriesInfoDirectorOneStream: String = ""

    private var currentSeriesInfoNameOneStream: String = ""

    private var currentSeriesInfoCoverOneStream: String = ""

    private var currentSeriesInfoTrailerOneStream: String = ""


    /**
     * Scratch list of parsed episodes for one series response. It is cleared at the start of each
     * series info handler and filled by episodeSetFromJson, and only the season numbers are read
     * back from it.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()

    /**
     * Distinct season numbers found among the current series' episodes, with -1 left out. Its size
     * becomes the seasons value of the recent row.
     */
    private val seasonsArray = ArrayList<Int>()

    private var episodeCover: String = ""




    /**
     * Merges the server's live categories into the stored sorted list. Every entry, old and new,
     * is then written into categoriesToAddInSortingTable with dense positions. Stored entries keep
     * their relative order, and a new category is inserted at its server index while the entries
     * at or after that position move down one. The sortingPos of the passed models is changed in
     * place. Entries the server dropped stay in the output, so the caller filters them out
     * afterwards.
     */
    private fun addNewCategoriesIntoSortedCategoriesListForLive(
        vodCategoriesCallback: List<LiveStreamCategoriesCallback?>,
        liveCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int
    ) {

        // A null or empty server list leaves categoriesToAddInSortingTable empty, so the caller
        // writes nothing back for live.
        if (vodCategoriesCallback.isNullOrEmpty()) return

        // Sorting by position first makes the list order match the positions compared below;
        // sortBy places null positions first.
        if (liveCategoriesListSorted.size>1){
            liveCategoriesListSorted.sortBy { it.sortingPos }
        }

        // Worked example: stored A(1) and B(2), with server order A, C, B. A already exists. C
        // gets newPos 2, B moves to 3, and the list becomes A, C, B. A null server entry is
        // skipped. A second copy of the same ID is also skipped, because the first copy is already
        // in the list.
        for ((index, categoryLive) in vodCategoriesCallback.withIndex()) {
            if (categoryLive != null) {
                val itemExist = liveCategoriesListSorted.any {
                    it.liveStreamCategoryID == categoryLive.categoryId
                }

                // newPos is the 1-based server position. The new entry claims it, and every stored
                // entry holding that value or a larger one is shifted down by one.
                val newPos = index + 1

                if (!itemExist) {
                    val increasePosModels = liveCategoriesListSorted.filter {
                        (it.sortingPos ?: 0) >= newPos
                    }
                    increasePosModels.forEach {
                        it.sortingPos = (it.sortingPos ?: 0) + 1
                    }
                    val newLiveCategoryItem = LiveStreamCategoryIdDBModel().apply {
                        liveStreamCategoryID = categoryLive.categoryId
                        liveStreamCategoryName = categoryLive.categoryName
                        sortingPos = newPos
                    }
                    liveCategoriesListSorted.add(newLiveCategoryItem)

                    // The list is re-sorted after each insert, so the next server entry is
                    // compared against an ordered list.
                    if (liveCategoriesListSorted.size>1){
                        liveCategoriesListSorted.sortBy { it.sortingPos }
                    }
                }
            }
        }

        // Renumbers from 1 in list order, which closes any gaps: stored positions 1, 3 and 7
        // become 1, 2 and 3. customType is copied into sortingType, so custom markers survive the
        // rewrite.
        liveCategoriesListSorted.forEachIndexed { index, model ->
            val smc = SortingModelClass()
            smc.sortingCategoryID = model.liveStreamCategoryID
            smc.sortingCategoryName = model.liveStreamCategoryName
            smc.sortingUserID = "$userID"
            smc.sortingStreamType = "live"
            smc.sortingType = model.customType
            smc.sortingPos = index + 1
            smc.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAddInSortingTable.add(smc)
        }
    }


    /**
     * Token-path live merge. Unlike the username/password version, stored positions are never
     * changed. Only categories missing from the stored list are written, appended after the
     * highest position in server order.
     */
    private fun addNewCategoriesIntoSortedCategoriesListForLiveOneStream(
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>,
        liveCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int
    ) {

        // Sorting puts the highest position at the end for last() below, which needs a non-empty
        // list; the caller only calls this with one. Because null positions sort first, last() has
        // a null position only when no entry has one, and then the list size becomes the starting
        // value.
        if (liveCategoriesListSorted.size>1){
            liveCategoriesListSorted.sortBy { it.sortingPos }
        }

        // New categories get positions following this starting value
        var sortingPos = liveCategoriesListSorted.last().sortingPos
            ?: liveCategoriesListSorted.size

        // The existence check runs only against the stored list, so a new ID that the server lists
        // twice is written twice, with consecutive positions. A null server entry is written with
        // a null ID and name unless some stored entry has a null ID.
        for (categoryLive in vodCategoriesCallback) {
            val itemExist = liveCategoriesListSorted.any {
                categoryLive?.categoryId == it.liveStreamCategoryID
            }

            if (!itemExist) {
                // New categories take consecutive positions in server order. If the last stored
                // entry has position 4, two new categories get 5 and 6.
                sortingPos += 1
                val smc = SortingModelClass()
                smc.sortingCategoryID = categoryLive?.categoryId
                smc.sortingCategoryName = categoryLive?.categoryName
                smc.sortingUserID = "$userID"
                smc.sortingStreamType = "live"
                smc.sortingType = ""
                smc.sortingPos = sortingPos
                smc.sortingTimeStamp = System.currentTimeMillis()
                categoriesToAddInSortingTable.add(smc)
            }
        }
    }


    /**
     * Movie counterpart of addNewCategoriesIntoSortedCategoriesListForLive, with the same insert,
     * shift and renumber steps; only the stream type written differs.
     */
    private fun addNewCategoriesIntoSortedCategoriesListForMovies(
        vodCategoriesCallback: List<VodCategoriesCallback?>,
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int
    ) {

        if (vodCategoriesCallback.isNullOrEmpty()) return

        if (movieCategoriesListSorted.size>1){
            movieCategoriesListSorted.sortBy { it.sortingPos }
        }

        for ((index, categoryMovie) in vodCategoriesCallback.withIndex()) {
            if (categoryMovie != null) {
                val itemExist = movieCategoriesListSorted.any {
                    it.liveStreamCategoryID == categoryMovie.categoryId
                }

                val newPos = index + 1

                if (!itemExist) {
                    val increasePosModels = movieCategoriesListSorted.filter {
                        (it.sortingPos ?: 0) >= newPos
                    }
                    increasePosModels.forEach {
                        it.sortingPos = (it.sortingPos ?: 0) + 1
                    }
                    val newMovieCategoryItem = LiveStreamCategoryIdDBModel().apply {
                        liveStreamCategoryID = categoryMovie.categoryId
                        liveStreamCategoryName = categoryMovie.categoryName
                        sortingPos = newPos
                    }
                    movieCategoriesListSorted.add(newMovieCategoryItem)

                    if (movieCategoriesListSorted.size>1){
                        movieCategoriesListSorted.sortBy { it.sortingPos }
                    }
                }
            }
        }

        // Every stored and new movie category is written with a dense position starting at 1, in
        // the order produced above.
        movieCategoriesListSorted.forEachIndexed { index, model ->
            val smc = SortingModelClass()
            smc.sortingCategoryID = model.liveStreamCategoryID
            smc.sortingCategoryName = model.liveStreamCategoryName
            smc.sortingUserID = "$userID"
            smc.sortingStreamType = "movies"
            smc.sortingType = model.customType
            smc.sortingPos = index + 1
            smc.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAddInSortingTable.add(smc)
        }
    }

    // 'userRepo' is accessed as a property in methods below.


    private fun addNewCategoriesIntoSortedCategoriesListForMoviesOneStream(
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>,
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int,
    ) {
        // Token-path movie merge, with the same append-only rule as the live version. The caller
        // passes only a non-empty stored list, which last() below needs.
        if (movieCategoriesListSorted.size > 1) {
            movieCategoriesListSorted.sortBy { a -> a.sortingPos }
        }
        // new categories are appended after the last sorted position
        var startingIndex = movieCategoriesListSorted.last().sortingPos ?: movieCategoriesListSorted.size

        // Example with no stored positions: three stored entries with null sortingPos give a
        // starting value of 3, so new categories receive 4, 5 and so on. Stored entries are never
        // rewritten here.
        for (element in vodCategoriesCallback) {
            if (movieCategoriesListSorted.none { it.liveStreamCategoryID == element?.categoryId }) {
                startingIndex = startingIndex.plus(1)
                val sortingModelClass = SortingModelClass()
                sortingModelClass.sortingCategoryID = element?.categoryId
                sortingModelClass.sortingCategoryName = element?.categoryName
                sortingModelClass.sortingUserID = userID.toString()
                sortingModelClass.sortingStreamType = "movies"
                sortingModelClass.sortingType = ""
                sortingModelClass.sortingPos = startingIndex
                sortingModelClass.sortingTimeStamp = System.currentTimeMillis()
                categoriesToAddInSortingTable.add(sortingModelClass)
            }
        }
    }


    /**
     * Series counterpart of the username/password live merge. New categories are inserted at their
     * server position, the shifted entries move down, and the whole list is written with dense
     * positions and stream type series.
     */
    private fun addNewCategoriesIntoSortedCategoriesListForSeries(
        vodCategoriesCallback: List<GetSeriesStreamCategoriesCallback?>,
        seriesCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int,
    ) {
        // An empty server list returns before anything is written, so the caller gets an empty
        // list to add.
        if (vodCategoriesCallback.isEmpty()) {
            return
        }

        if (seriesCategoriesListSorted.size > 1) {
            seriesCategoriesListSorted.sortBy { a -> a.sortingPos }
        }
        //adding values into sorting table
        for ((i, callback) in vodCategoriesCallback.withIndex()) {
            val requiredPos = i + 1
            // On an empty stored list, none is already true, so the isEmpty test only skips the
            // search. Null server entries are skipped.
            if (callback != null &&
                (seriesCategoriesListSorted.isEmpty() ||
                        seriesCategoriesListSorted.none { it.liveStreamCategoryID == callback.categoryId })
            ) {
                // creating space for online series category that we want to add in sorting table
                val itemsWhichNeedToShifted = seriesCategoriesListSorted.filter {
                    (it.sortingPos ?: 0) >= requiredPos
                }
                itemsWhichNeedToShifted.forEach {
                    it.sortingPos = (it.sortingPos ?: 0) + 1
                }


                //we don't have that category inside database so we will add it
                val model = LiveStreamCategoryIdDBModel()
                model.liveStreamCategoryID = callback.categoryId
                model.liveStreamCategoryName = callback.categoryName
                model.sortingPos = requiredPos
                seriesCategoriesListSorted.add(model)
                if (seriesCategoriesListSorted.size > 1) {
                    seriesCategoriesListSorted.sortBy { a -> a.sortingPos }
                }
            }
        }
        // pos numbers the merged list from 1, so any gaps left in the stored positions disappear
        // from the saved rows.
        var pos = 0
        for (element in seriesCategoriesListSorted) {
            pos += 1
            val sortingModelClass = SortingModelClass()
            sortingModelClass.sortingCategoryID = element.liveStreamCategoryID
            sortingModelClass.sortingCategoryName = element.liveStreamCategoryName
            sortingModelClass.sortingUserID = userID.toString()
            sortingModelClass.sortingStreamType = "series"
            sortingModelClass.sortingType = element.customType
            sortingModelClass.sortingPos = pos
            sortingModelClass.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAddInSortingTable.add(sortingModelClass)
        }

    }


    /**
     * Token-path series merge. New categories are appended after the highest stored position,
     * existing ones are not rewritten, and last() needs a non-empty stored list.
     */
    private fun addNewCategoriesIntoSortedCategoriesListForSeriesOneStream(
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>,
        seriesCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int,
        ) {
        if (seriesCategoriesListSorted.size > 1) {
            seriesCategoriesListSorted.sortBy { a -> a.sortingPos }
        }
        // Example: a highest stored position of 2 and a server list with new categories Z then Y
        // give Z position 3 and Y position 4.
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

    /**
     * Holds the single shared instance and static helpers used by other code.
     */
    companion object {
        @Volatile var INSTANCE: ImportDataRepository? = null

        /**
         * Creates the instance on the first call. Later calls return the existing instance and
         * ignore their arguments, so the repositories and context from the first call stay in
         * effect for the process.
         */
        fun getInstance(repo: MyCustomRepositoryClass, authRepo: AuthRepositoryInterface, userRepo: UserRepository, context: Context): ImportDataRepository? {
            if (INSTANCE == null) {
                INSTANCE = ImportDataRepository(repo, authRepo, userRepo, context)
            }
            return INSTANCE
        }

        /**
         * True when the category's name, not its ID, is in listFolder. ArrayList.contains uses
         * equals, so the match is exact and case-sensitive.
         */
        @JvmStatic
        fun isVodCategoryToKeep(
            listFolder: java.util.ArrayList<String>,
            sortingModelClass: SortingModelClass,
        ): Boolean {
            return listFolder.contains(sortingModelClass.sortingCategoryName)
        }

        /**
         * Same name-based test, used for series categories.
         */
        @JvmStatic
        fun isSeriesCategoryToKeep(
            listFolder: java.util.ArrayList<String>,
            sortingModelClass: SortingModelClass,
        ): Boolean {
            return listFolder.contains(sortingModelClass.sortingCategoryName)
        }

        /**
         * True when any model has the same category ID as sortingItem. It is used to drop filtered
         * categories from the rebuilt series sorting list.
         */
        private fun containsSortingCategory(
            list: ArrayList<LiveStreamCategoryIdDBModel>,
            sortingItem: SortingModelClass
        ): Boolean {
            if (list.isEmpty()) {
                return false
            }
            for (`object` in list) {
                if (`object`.liveStreamCategoryID == sortingItem.sortingCategoryID) {
                    return true

                }
            }
            return false
        }
    }

    //this function will delete unavailable categories from sorted categories table
    private suspend fun deleteUnavailableCategoriesFromSortedCategoriesTable(categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>) {
        // Joins the IDs into one comma-separated string for userRepo. Example: IDs 3 and 7 give
        // "3,7", and a single ID gives "3". A null ID becomes an empty element, so null and 7 give
        // ",7".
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
        // Nothing is deleted when the list is empty or its only ID is null, because both cases
        // give an empty string.
        if (commaSeparatedIDs.isNotEmpty()) {
            //delete unavailable categories from sorting table
            userRepo.deleteUnavailableCategoriesFromSortingTable(commaSeparatedIDs)
        }
    }



    /**
     * Appends one GetEpisdoeDetailsCallback per episode object, holding only its season number.
     * Any exception, such as an entry that is not an object or has no season key, ends the loop
     * and is swallowed. The episodes read before it stay in the list, and the ones after it are
     * not read.
     */
    private suspend fun episodeSetFromJson(
        jsonArrayEpisode: JSONArray,
        size: Int,
    ) {
        try {
            for (gvm in 0 until size) {
                val jsonObjectEpisode = jsonArrayEpisode.getJSONObject(gvm)
                val getEpisodeDetailsCallback = GetEpisdoeDetailsCallback()
                // Both branches store the value read from season. -1 is kept here and is skipped
                // only when seasons are counted.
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
     * Collects the stored live categories to delete: those whose ID the server no longer lists,
     * unless their customType starts with "true". Example: stored A, B and C, with C's customType
     * "true" and B having none, and a server list of only A, gives B. Null server entries never
     * match.
     */
    private fun filterCategoriesFromSortedCategoriesTableForLive(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<LiveStreamCategoriesCallback?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType!!.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }

    /**
     * Token-path live filter, with the same availability and custom rules as the username/password
     * version.
     */
    private fun filterCategoriesFromSortedCategoriesTableForLiveOneStream(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<LiveStreamCategoriesCallbackOneStream.Content?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType!!.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }


    /**
     * Movie filter with the same rules as filterCategoriesFromSortedCategoriesTableForLive.
     */
    private fun filterCategoriesFromSortedCategoriesTableForMovies(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<VodCategoriesCallback?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType!!.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }

    /**
     * Token-path movie filter with the same rules.
     */
    private fun filterCategoriesFromSortedCategoriesTableForMoviesOneStream(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<LiveStreamCategoriesCallbackOneStream.Content?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType!!.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }



    /**
     * Series filter for the username/password path, with the same rules. Its result is used to
     * strip entries from the rebuilt series sorting list.
     */
    private fun filterCategoriesFromSortedCategoriesTableForSeries(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallbackTable: List<GetSeriesStreamCategoriesCallback?>,
    ) {
        movieCategoriesListSorted.forEach { item ->
            val isAvailable = vodCategoriesCallbackTable.any { it?.categoryId == item.liveStreamCategoryID}
            val isCustom = (item.customType?.isNotEmpty() == true) && item.customType!!.startsWith("true")
            if (!isAvailable && !isCustom) {
                categoriesToRemoveFromSortingTable.add(item)
            }
        }
    }




    // A sorted category is kept when the callback still lists it or it is marked as custom
    private fun filterCategoriesFromSortedCategoriesTableForSeriesOneStream(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>?,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>
    ) {
        // A null stored list is treated as empty, so nothing is marked for removal.
        val movieCategoriesListSortedSafe = movieCategoriesListSorted ?: arrayListOf()
        movieCategoriesListSortedSafe.forEach { sortedModel ->
            var keep = false

            vodCategoriesCallback.forEach { vodModel ->
                if (sortedModel.liveStreamCategoryID == vodModel?.categoryId) {
                    keep = true
                }
            }
            // Here a custom entry is kept when customType contains "true" anywhere, a looser test
            // than the startsWith used by the other filters.
            sortedModel.customType
                ?.takeIf { it.isNotEmpty() && it.contains("true") }
                ?.let { keep = true }
            if (!keep) {
                categoriesToRemoveFromSortingTable.add(sortedModel)
            }
        }
    }


    /**
     * Takes the head of the username/password movie queue, copies its fields into the current
     * movie fields and requests its info. Element 0 is read without a check, so the queue must not
     * be empty; both callers check this first.
     */
    private suspend fun getNextMoviesInfo(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {


        // A null streamId is passed to Common.parseIntZero as "0", and a null category becomes an
        // empty string.
        currentMovieInfoStreamID = Common.parseIntZero(
            lastAddedMoviesListXtreamCodes[0].streamId ?: "0"
        )
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryId ?: ""

        lastAddedMoviesListXtreamCodes[0].name?.let {
            currentMovieInfoName = lastAddedMoviesListXtreamCodes[0].name ?: ""
        }
        lastAddedMoviesListXtreamCodes[0].num?.let {
            currentMovieNum = Common.parseIntZero(lastAddedMoviesListXtreamCodes[0].num ?: "")
        }
        lastAddedMoviesListXtreamCodes[0].url?.let {
            currentMovieURL = lastAddedMoviesListXtreamCodes[0].url ?: ""
        }
        lastAddedMoviesListXtreamCodes[0].streamIcon?.let {
            currentMovieCover = lastAddedMoviesListXtreamCodes[0].streamIcon ?: ""
        }
        lastAddedMoviesListXtreamCodes[0].contaiinerExtension?.let {
            currentMovieContainerExtension =
                lastAddedMoviesListXtreamCodes[0].contaiinerExtension ?: ""
        }

        // When both credentials are present, the head is removed before the request, so later size
        // reports and proceedFromVodInfo see only the waiting items. Without credentials, the head
        // stays in the queue and OnEmptyMoviesListFound ends the run.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            lastAddedMoviesListXtreamCodes.removeAt(0)
            vodInfoRequest(currentMovieInfoStreamID, username, password, userID, loginType, oneStreamToken)

        } else {
            _events.emit(RepoEvent.OnEmptyMoviesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }


    /**
     * Token-path version of getNextMoviesInfo. It reads element 0 without a check, so the queue
     * must hold at least one item.
     */
    private suspend fun getNextMoviesInfoOneStreamAPI(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {

        lastAddedMoviesListOneStream[0].streamId?.let {
            currentMovieInfoStreamIDOneStream = lastAddedMoviesListOneStream[0].streamId ?: ""
        }
        currentMovieInfoCategoryIDOneStream = lastAddedMoviesListOneStream[0].categoryId ?: ""

        lastAddedMoviesListOneStream[0].name?.let {
            currentMovieInfoNameOneStream =
                lastAddedMoviesListOneStream[0].name ?: ""
        }
        lastAddedMoviesListOneStream[0].num?.let {
            currentMovieNumOneStream =
                Common.parseIntZero(lastAddedMoviesListOneStream[0].num ?: "")
        }
        lastAddedMoviesListOneStream[0].links?.let {
            currentMovieInfoLinksOneStream =
                lastAddedMoviesListOneStream[0].links ?: ""
        }
        lastAddedMoviesListOneStream[0].movieImage?.let {
            currentMovieCoverOneStream =
                lastAddedMoviesListOneStream[0].movieImage ?: ""
        }
        lastAddedMoviesListOneStream[0].tmdbID?.let {
            currentMovieInfoTMDBIDOneStream =
                lastAddedMoviesListOneStream[0].tmdbID ?: ""
        }
        lastAddedMoviesListOneStream[0].isAdult()?.let {
            currentMovieInfoIsAdultOneStream =
                lastAddedMoviesListOneStream[0].isAdult() ?: ""
        }
        lastAddedMoviesListOneStream[0].rating?.let {
            currentMovieInfoRatingOneStream =
                lastAddedMoviesListOneStream[0].rating ?: ""
        }
        lastAddedMoviesListOneStream[0].genre?.let {
            currentMovieInfoGenreOneStream =
                lastAddedMoviesListOneStream[0].genre ?: ""
        }

        // The token check replaces the credential check. An empty token leaves the head queued and
        // reports OnEmptyMoviesListFound.
        if (oneStreamToken.isNotEmpty()) {
            lastAddedMoviesListOneStream.removeAt(0)
            vodInfoRequestOneStream(currentMovieInfoStreamIDOneStream, username, password, userID, loginType, oneStreamToken)

        } else {
            _events.emit(RepoEvent.OnEmptyMoviesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }

    /**
     * Takes the head of the username/password series queue, copies its fields into the current
     * series fields and requests its episodes. Element 0 is read without a check, so the queue
     * must not be empty.
     */
    private suspend fun getNextSeriesInfo(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {

        if (lastAddedSeriesListXtreamCodes[0].name != null) {
            currentSeriesInfoName = lastAddedSeriesListXtreamCodes[0].name ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].num?.let {
            currentSeriesNum = Common.parseIntZero(lastAddedSeriesListXtreamCodes[0].num ?: "")
        }
        // Cover, trailer, director, cast and series ID are always overwritten, and they become
        // empty when the item lacks them.
        currentSeriesInfoCover = lastAddedSeriesListXtreamCodes[0].cover ?: ""
        currentSeriesInfoTrailer = lastAddedSeriesListXtreamCodes[0].youTubeTrailer ?: ""
        currentSeriesInfoDirector = lastAddedSeriesListXtreamCodes[0].director ?: ""
        lastAddedSeriesListXtreamCodes[0].backdrop?.let {
            currentSeriesInfoBackdrop = lastAddedSeriesListXtreamCodes[0].backdrop ?: ""
        }
        currentSeriesInfoCast = lastAddedSeriesListXtreamCodes[0].cast ?: ""
        // The release date is cleared for each series because it comes only from the info
        // response. seriesInfoSuccess sets it when the info object has releaseDate, and
        // seriesInfoError saves it empty.
        currentSeriesReleaseDate = ""
        currentSeriesInfoSeriesID = lastAddedSeriesListXtreamCodes[0].seriesID ?: ""
        lastAddedSeriesListXtreamCodes[0].plot?.let {
            currentSeriesInfoPlot = lastAddedSeriesListXtreamCodes[0].plot ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].genre?.let {
            currentSeriesInfoGenre = lastAddedSeriesListXtreamCodes[0].genre ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].categoryId.let {
            currentSeriesInfoCategoryID = lastAddedSeriesListXtreamCodes[0].categoryId ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].rating?.let {
            currentSeriesInfoRating = lastAddedSeriesListXtreamCodes[0].rating ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].last_modified?.let {
            currentSeriesInfoLastModified = lastAddedSeriesListXtreamCodes[0].last_modified ?: ""
        }
        // End get SeriesStream Info
        if (username.isNotEmpty() && password.isNotEmpty()) {
            // The head is removed before the request, so proceedFromSeriesInfo decides on the next
            // step from the remaining count.
            lastAddedSeriesListXtreamCodes.removeAt(0)
            seriesEpisodeRequest(
                currentSeriesInfoSeriesID,
                username,
                password,
                userID,
                loginType,
                oneStreamToken
            )
        } else {
            // Without credentials, no episode request is sent and the series list is reported as
            // empty.
            _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }

    /**
     * Token-path counterpart of getNextSeriesInfo. It reads element 0 unchecked and copies each
     * present field into the token-path current series fields.
     */
    private suspend fun getNextSeriesInfoOneStreamAPI(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {

        // Start get SeriesStream Info
        if (lastAddedSeriesListOneStream[0].name != null) {
            currentSeriesInfoNameOneStream =
                lastAddedSeriesListOneStream[0].name ?: ""
        }
        lastAddedSeriesListOneStream[0].num?.let {
            currentSeriesNumOneStream =
                Common.parseIntZero(lastAddedSeriesListOneStream[0].num ?: "")
        }
        lastAddedSeriesListOneStream[0].seriesID?.let {
            currentSeriesInfoSeriesIDOneStream =
                lastAddedSeriesListOneStream[0].seriesID ?: ""
        }
        lastAddedSeriesListOneStream[0].tmdbID?.let {
            currentSeriesInfoTmdbIDOneStream =
                lastAddedSeriesListOneStream[0].tmdbID ?: ""
        }
        lastAddedSeriesListOneStream[0].cover?.let {
            currentSeriesInfoCoverOneStream =
                lastAddedSeriesListOneStream[0].cover ?: ""
        }
        lastAddedSeriesListOneStream[0].youTubeTrailer?.let {
            currentSeriesInfoTrailerOneStream =
                lastAddedSeriesListOneStream[0].youTubeTrailer ?: ""
        }
        lastAddedSeriesListOneStream[0].genre?.let {
            currentSeriesInfoGenreOneStream =
                lastAddedSeriesListOneStream[0].genre ?: ""
        }
        lastAddedSeriesListOneStream[0].releaseDate?.let {
            currentSeriesReleaseDateOneStream =
                lastAddedSeriesListOneStream[0].releaseDate ?: ""
        }
        lastAddedSeriesListOneStream[0].plot?.let {
            currentSeriesInfoPlotOneStream =
                lastAddedSeriesListOneStream[0].plot ?: ""
        }
        lastAddedSeriesListOneStream[0].cast?.let {
            currentSeriesInfoCastOneStream =
                lastAddedSeriesListOneStream[0].cast ?: ""
        }
        lastAddedSeriesListOneStream[0].rating?.let {
            currentSeriesInfoRatingOneStream =
                lastAddedSeriesListOneStream[0].rating ?: "0"
        }
        lastAddedSeriesListOneStream[0].director?.let {
            currentSeriesInfoDirectorOneStream =
                lastAddedSeriesListOneStream[0].director ?: ""
        }
        lastAddedSeriesListOneStream[0].backdrop?.let {
            currentSeriesInfoBackdropOneStream =
                lastAddedSeriesListOneStream[0].backdrop ?: ""
        }
        lastAddedSeriesListOneStream[0].last_modified?.let {
            currentSeriesInfoLastModifiedOneStream =
                lastAddedSeriesListOneStream[0].last_modified ?: ""
        }
        lastAddedSeriesListOneStream[0].episodeRunTime?.let {
            currentSeriesInfoEpisodeRuntimeOneStream =
                lastAddedSeriesListOneStream[0].episodeRunTime ?: ""
        }
        lastAddedSeriesListOneStream[0].categoryId?.let {
            currentSeriesInfoCategoryIDOneStream =
                lastAddedSeriesListOneStream[0].categoryId ?: ""
        }
        // End get SeriesStream Info
        if (oneStreamToken.isNotEmpty()) {
            lastAddedSeriesListOneStream.removeAt(0)
            seriesEpisodeRequestOneStreamAPI(
                currentSeriesInfoSeriesIDOneStream,
                username,
                password,
                userID,
                loginType,
                oneStreamToken
            )
        } else {
            // Without a token, no episode request is sent and the series list is reported as
            // empty.
            _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }


    /**
     * Stores live categories for the username/password path and brings the live part of the
     * sorting table in line. When sorting rows and stored categories both exist, the merged full
     * list replaces the live rows. Otherwise, the sorting rows are built from the main categories
     * table in table order. A null or empty response returns failed without touching the database.
     */
    private suspend fun handleLiveCategoriesResponseSuccessXtreamCodes(
        liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>?,
        loginType: String,
        userID: Int
    ): GetCategoriesResponseModel {
        if (liveStreamCategoriesCallback.isNullOrEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
        val categories: ArrayList<LiveStreamCategoriesCallback> = ArrayList()
        categories.addAll(liveStreamCategoriesCallback)
        // makeEmptyLiveCategory runs before addLiveCategories, so the stored category set is
        // rebuilt from this response alone.
        userRepo.makeEmptyLiveCategory(userID, loginType, "user")
        userRepo.addLiveCategories(liveStreamCategoriesCallback, "user")
        // A count of 0 skips the merge and goes to the fresh build below, as does an empty result
        // from getAllliveCategoriesForParental.
        val sortedCategoriesTableSize = userRepo.sortingTableCount()
        if (sortedCategoriesTableSize != 0) {

            val allCategoriesFromMainCategoriesTable =
                userRepo.getAllliveCategoriesForParental()
                    ?: java.util.ArrayList()
            if (allCategoriesFromMainCategoriesTable.isNotEmpty()) {
                val categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel> =
                    ArrayList()
                val categoriesToAdd: ArrayList<SortingModelClass> = ArrayList()
                // The filter runs first, so the removal list is built from the stored entries. The
                // merge then inserts the server categories and renumbers the same model objects.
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
                // The merged list already contains the stored entries, so the live rows are
                // cleared and written back whole instead of being appended to.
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

                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
            }
        }
        // Fresh build: one sorting row per stored live category, with positions 1 to n in table
        // order and an empty sortingType.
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
            // Example: three stored categories get positions 1, 2 and 3 in the order userRepo
            // returns them.
            sortingModel.sortingPos = i + 1
            sortingModel.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAdd.add(sortingModel)
        }
        if (categoriesToAdd.isNotEmpty()) {
            userRepo.addSortingCategories(categoriesToAdd)
        }
        return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
    }


    /**
     * Token-path live categories, stored the same way. The sorting table is updated in place:
     * unavailable IDs are deleted and new categories are appended after the highest position,
     * instead of all live rows being rewritten.
     */
    private suspend fun handleLiveCategoriesResponseSuccessOneStreamAPI(
        liveStreamCategoriesCallback: LiveStreamCategoriesCallbackOneStream?,
        loginType: String,
        userID: Int
    ): GetCategoriesResponseModel {
        if (liveStreamCategoriesCallback == null || liveStreamCategoriesCallback.categoryList.isNullOrEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
        val categories: ArrayList<LiveStreamCategoriesCallbackOneStream.Content> = ArrayList()
        // The !! holds because the list was checked as non-null and non-empty above.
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
                // Deletion runs before the insert. Both lists were built from the stored entries
                // read before either change.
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


    /**
     * True when any stored model has the same category ID as the sorting item; an empty list gives
     * false.
     */
    private fun isLiveCategoryStored(liveCategoriesDb: ArrayList<LiveStreamCategoryIdDBModel>?, it: SortingModelClass): Boolean {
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


    /**
     * Stores token-path live streams. A null response or an empty list sets emptyLive and returns
     * failed without clearing anything. Otherwise the stored streams are cleared first, and a
     * false result or an exception from the insert sets emptyLive and returns failed.
     */
    private suspend fun handleLiveStreamsResponseSuccessOneStream(liveStreamsOneStremCallback: LiveStreamsCallbackOneStreamAPI?, playlistId: String, currentUserId: Int): GetStreamsResponseModel {

        if (liveStreamsOneStremCallback==null || liveStreamsOneStremCallback.getLiveStreamsList()==null || liveStreamsOneStremCallback.getLiveStreamsList()!!.isNullOrEmpty()) {
            emptyLive = true
            return  GetStreamsResponseModel.onStreamsResponseSavedToDB("failed",false,true,emptyMovies,emptySeries)
        }else{
            // The clear call comes before the insert, and nothing re-adds the cleared rows when
            // the insert fails. playlistId receives the loginType argument from
            // getLiveStreamsOneStreamAPI.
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
     * Live streams handler for the username/password path, with the same flag and clearing rules,
     * inserting through addAllAvailableChannel. playlistId receives the loginType argument from
     * getLiveStreams.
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


    /**
     * Stores token-path series categories and updates the series sorting rows. There are three
     * outcomes. When there are no sorting rows at all, or no stored series categories to sort, the
     * rows are rebuilt from the main table with positions 1 to n. Otherwise, unavailable IDs are
     * deleted and new categories are appended.
     */
    private suspend fun handleSeriesCategoriesResponseSuccessOneStreamAPI(seriesCategoriesCallback: LiveStreamCategoriesCallbackOneStream?, playlistId: String, currentUserId: Int): GetCategoriesResponseModel{
        if (seriesCategoriesCallback==null || seriesCategoriesCallback.getCategoryList()==null || seriesCategoriesCallback.getCategoryList()!!.isNullOrEmpty()){

            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }else{
            val categories = ArrayList<LiveStreamCategoriesCallbackOneStream.Content>()
            categories.addAll(seriesCategoriesCallback.getCategoryList()!!)


            // playlistId receives the loginType argument from getSeriesCategoriesOneStreamAPI.
            userRepo.makeEmptySeriesCategories(currentUserId,playlistId,"user")

            userRepo.addSeriesCategoriesOneStream(seriesCategoriesCallback.getCategoryList())

            val sortingList = ArrayList<SortingModelClass>()

            // A count of 0 leads straight to a fresh build from the main series categories table.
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

                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")

            }else{

                val availableList = userRepo.getAllSeriesCategoriesForParental()?.let { it } ?: ArrayList()

                // Inside this branch, the inner availableList of SortingModelClass shadows the
                // outer list of stored categories.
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

                    // oldCategoriesDb collects the stored entries that the server no longer lists
                    // and that are not custom. sortingList receives only the new categories.
                    filterCategoriesFromSortedCategoriesTableForSeriesOneStream(availableList,oldCategoriesDb,categories)

                    addNewCategoriesIntoSortedCategoriesListForSeriesOneStream(categories,availableList,sortingList,currentUserId)

                    deleteUnavailableCategoriesFromSortedCategoriesTable(oldCategoriesDb)

                    if (sortingList.isNotEmpty()) {
                        userRepo.addSortingCategories(sortingList)
                    }

                    return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
                }
            }
        }
    }


    /**
     * Stores series categories for the username/password path and rebuilds the series sorting
     * rows, either fresh from the main table or by merging the stored order with the server's
     * list. Only a null or empty response returns failed; every other path reports success.
     */
    private suspend fun handleSeriesCategoriesResponseSuccessXtreamCodes(
        getSeriesStreamCategoriesCallback: List<GetSeriesStreamCategoriesCallback>?,
        loginType: String,
        userID: Int
    ): GetCategoriesResponseModel {
        if (getSeriesStreamCategoriesCallback == null || getSeriesStreamCategoriesCallback.isEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
        val seriesCategoriesList = ArrayList<GetSeriesStreamCategoriesCallback>()
        seriesCategoriesList.addAll(getSeriesStreamCategoriesCallback)
        userRepo.makeEmptySeriesCategories(userID, loginType, "user")
        userRepo.addSeriesCategories(
            getSeriesStreamCategoriesCallback as ArrayList<GetSeriesStreamCategoriesCallback>,
            "user"
        )

        // When the sorting table is empty, the rows come straight from the main categories table,
        // with positions 1 to n.
        if (userRepo.sortingTableCount() == 0) {
            // No sorting entries yet: build them from the main categories table
            val sortingList = ArrayList<SortingModelClass>()
            val mainCategories = userRepo.getAllSeriesCategoriesFromMainTable() ?: ArrayList()
            if (mainCategories.isNotEmpty()) {
                for (i in 0 until mainCategories.size) {
                    val smc = SortingModelClass()
                    smc.sortingCategoryID = mainCategories[i].liveStreamCategoryID
                    smc.sortingCategoryName = mainCategories[i].liveStreamCategoryName
                    smc.sortingUserID = userID.toString()
                    smc.sortingStreamType = "series"
                    smc.sortingType = ""
                    smc.sortingPos = i + 1
                    smc.sortingTimeStamp = System.currentTimeMillis()
                    sortingList.add(smc)
                }
            }
            if (sortingList.isNotEmpty()) {
                userRepo.addSortingCategories(sortingList)
            }
        } else {
            // When stored sorting entries exist, the merge keeps the user's order; when there are
            // none, the else branch below repeats the fresh build.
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
                // The series rows are cleared and rewritten from the merged list, which already
                // contains the stored entries.
                userRepo.makeEmptySortingTable(true, "series")
                if (newSortingList.isNotEmpty()) {
                    // Filtered entries are removed after renumbering, so gaps can remain. For
                    // example, merged positions 1 to 4 with the entry at 2 filtered out are saved
                    // as 1, 3 and 4.
                    newSortingList.removeAll { sortingItem -> containsSortingCategory(filteredList, sortingItem) }
                    userRepo.addSortingCategories(newSortingList)
                }
            } else {
                val sortingList = ArrayList<SortingModelClass>()
                val mainCategories = userRepo.getAllSeriesCategoriesFromMainTable() ?: ArrayList()
                if (mainCategories.isNotEmpty()) {
                    for (i in 0 until mainCategories.size) {
                        val smc = SortingModelClass()
                        smc.sortingCategoryID = mainCategories[i].liveStreamCategoryID
                        smc.sortingCategoryName = mainCategories[i].liveStreamCategoryName
                        smc.sortingUserID = userID.toString()
                        smc.sortingStreamType = "series"
                        smc.sortingType = ""
                        smc.sortingPos = i + 1
                        smc.sortingTimeStamp = System.currentTimeMillis()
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


    /**
     * Stores token-path series streams. A null or empty list sets emptySeries and returns failed.
     * Otherwise the series rows are cleared, emptySeries is reset, and the insert result decides
     * the reply, with an exception counted as false. The live and movie flags are passed through
     * unchanged.
     */
    private suspend fun handleSeriesStreamsResponseSuccessOneStream(
        seriesStreamsCallbacks: GetSeriesStreamCallbackOneStream?,
        loginType: String,
        userID: Int
    ): GetStreamsResponseModel {
        if (seriesStreamsCallbacks?.getSeriesStreamsList() == null || (seriesStreamsCallbacks.getSeriesStreamsList()
                ?.isEmpty()!!)
        ) {
            emptySeries = true
            return GetStreamsResponseModel.onStreamsResponseSavedToDB(
                "failed",
                false,
                emptyLive,
                emptyMovies,
                true
            )
        } else {
            // The clear call comes first, and a failed insert does not bring the earlier rows
            // back.
            userRepo.makeEmptySeriesStreams(userID, loginType, "user", false)
            emptySeries = false
            var executeSuccess = false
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


    /**
     * Series streams handler for the username/password path, with the same steps, inserting
     * through addAllSeriesStreams.
     */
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


    // Saves the movie categories from the one-stream API, then syncs the sorting table with the stored categories.
    private suspend fun handleVodCategoriesResponseSuccessOneStreamAPI(vodCategoriesCallback: LiveStreamCategoriesCallbackOneStream?, loginType: String, userID: Int): GetCategoriesResponseModel {
        // A null callback and a null or empty category list both return failed before any table is
        // touched.
        if (vodCategoriesCallback == null)
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        if (vodCategoriesCallback.categoryList == null || vodCategoriesCallback.categoryList!!.isEmpty())
            return GetCategoriesResponseModel.getCategoriesResponse("failed")

        // oldCategoriesList holds the list just received from the server, not stored data.
        val oldCategoriesList = ArrayList<LiveStreamCategoriesCallbackOneStream.Content>()
        oldCategoriesList.addAll(vodCategoriesCallback.categoryList!!)
        userRepo.makeEmptyMovieCategory(userID, loginType, "user")
        userRepo.addMovieCategoriesOneStream(vodCategoriesCallback.categoryList)
        // When sorting rows exist, the list from
        // getAllMovieCategoriesHavingParentIdZeroForParental decides the path: an empty list leads
        // to a fresh build, and a non-empty one to an in-place update.
        if (userRepo.sortingTableCount() != 0){
            var allMovieCategories = userRepo.getAllMovieCategoriesHavingParentIdZeroForParental() ?: ArrayList()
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
                        smc.sortingPos = i + 1
                        smc.sortingTimeStamp = System.currentTimeMillis()
                        sortedCategories.add(smc)
                    }
                }
                if (sortedCategories.isNotEmpty())
                    userRepo.addSortingCategories(sortedCategories)
                return GetCategoriesResponseModel.getCategoriesResponse("successfully saved to DB")
            } else {
                // Unavailable IDs are deleted and new categories appended after the highest stored
                // position; existing rows keep their positions.
                val categoriesToRemoveFromSortingTable = ArrayList<LiveStreamCategoryIdDBModel>()
                val categoriesToAddInSortedCategoriesTable = ArrayList<SortingModelClass>()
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


    /**
     * Stores movie categories for the username/password path and rebuilds the movie sorting rows,
     * merging with the stored order when there is one. Only a null or empty response returns
     * failed.
     */
    private suspend fun handleVodCategoriesResponseSuccessXtreamCodes(
        vodCategoriesCallback: List<VodCategoriesCallback>?,
        loginType: String,
        userID: Int
    ): GetCategoriesResponseModel {
        if (vodCategoriesCallback.isNullOrEmpty()) {
            return GetCategoriesResponseModel.getCategoriesResponse("failed")
        } else {
            val categoriesTemp = ArrayList<VodCategoriesCallback>()
            categoriesTemp.addAll(vodCategoriesCallback)

            // deleting all the movie categories and adding the categories that we got
            userRepo.makeEmptyMovieCategory(userID, loginType, "user")
            // The movie category table is cleared and refilled from this response before the
            // sorting rows are read.
            userRepo.addMovieCategories(vodCategoriesCallback, "user")

            var listOfAllMovies: ArrayList<LiveStreamCategoryIdDBModel>?
            val sortingValues = userRepo.sortingTableCount().toInt()
            // A count of zero goes to the fresh build in the last branch.
            if (sortingValues != 0) {
                // table has records
                listOfAllMovies = userRepo.getAllMovieCategoriesHavingParentIdZeroForParental() as ArrayList<LiveStreamCategoryIdDBModel>?

                if (listOfAllMovies == null) {
                    listOfAllMovies = ArrayList()
                }
                // The stored list comes from getAllMovieCategoriesHavingParentIdZeroForParental;
                // when it is empty, the fresh build below runs instead.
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
                    // The movie rows are cleared and the merged list is written back whole,
                    // because it already contains the stored entries.
                    userRepo.makeEmptySortingTable(true, "movies")

                    // updating the list
                    if (listSorted.isNotEmpty()) {
                        // Entries marked for removal are dropped after renumbering, so the saved
                        // positions can have gaps, for example 1, 2 and 4 when the third entry is
                        // dropped.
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


    /**
     * Stores token-path movie streams. A null or empty list sets emptyMovies and returns failed.
     * Otherwise the movie rows are cleared, the insert runs, and its result sets emptyMovies and
     * the reply, with an exception counted as false.
     */
    private suspend fun handleVodStreamsResponseSuccessOneStream(
        vodStreamsCallbacks: VodStreamsCallbackOneStream?,
        loginType: String,
        userID: Int
    ): GetStreamsResponseModel {
        var result: GetStreamsResponseModel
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
            // The clear call comes before the insert, and nothing restores the earlier rows when
            // the insert fails.
            userRepo.makeEmptyVODStreams(userID, loginType, "user", false)
            emptyMovies = false
            var addedToDB = false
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


    /**
     * Movie streams handler for the username/password path, with the same steps, inserting through
     * addAllAvailableMovies.
     */
    private suspend fun handleVodStreamsResponseSuccessXtreamCodes(
        vodStreamsCallbacks: List<VodStreamsCallback>?,
        loginType: String,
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
            userRepo.makeEmptyVODStreams(userID, loginType, "user", false)
            emptyMovies = false
            var addedToDB = false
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


    /**
     * Continues the series chain. It takes the next queue item when one is waiting, or emits
     * AllSeriesInfoFetchedSuccessfully when the queue is empty. Any other loginType emits nothing,
     * so the chain stops without an event. Each item adds a level of nested suspend calls instead
     * of a loop iteration.
     */
    private suspend fun proceedFromSeriesInfo(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {
        // loginType chooses which queue is checked; the other path's queue is not looked at.
        if (loginType == AppConst.TYPE_API) {
            if (lastAddedSeriesListXtreamCodes.size > 0) {
                getNextSeriesInfo(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllSeriesInfoFetchedSuccessfully)
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            if (lastAddedSeriesListOneStream.size > 0) {
                getNextSeriesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllSeriesInfoFetchedSuccessfully)
            }
        }
    }


    /**
     * Continues the movie chain in the same way. AllMoviesInfoFetchedSuccessfully carries the
     * login arguments back to the collector. For any other loginType, nothing is emitted.
     */
    private suspend fun proceedFromVodInfo(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {
        if (loginType == AppConst.TYPE_API) {
            if (lastAddedMoviesListXtreamCodes.size > 0) {
                getNextMoviesInfo(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllMoviesInfoFetchedSuccessfully(username, password, userID, loginType, oneStreamToken))
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            if (lastAddedMoviesListOneStream.size > 0) {
                getNextMoviesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllMoviesInfoFetchedSuccessfully(username, password, userID, loginType, oneStreamToken))
            }
        }
    }


    /**
     * Requests the episodes of one series on the username/password path. Success goes to
     * seriesInfoSuccess; every other result, including null, goes to seriesInfoError, so each
     * outcome moves the chain forward.
     */
    private suspend fun seriesEpisodeRequest(
        seriesID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        val result = withContext(Dispatchers.IO) {
            authRepo.seasonsEpisode(username, password, seriesID)
        }
        if (result != null) {
            when (result) {
                is APIResult.Error -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Exception -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Redirect<*> -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Success<*> -> {
                    // The success payload is cast without a check to the JsonElement type that
                    // seriesInfoSuccess parses.
                    val data = (result as APIResult.Success<com.google.gson.JsonElement?>).data
                    seriesInfoSuccess(seriesID, username, password, userID, loginType, oneStreamToken, data)
                }
                else -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
            }
        } else {
            seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
        }
    }


    /**
     * Token-path episode request. Results are routed to the token-path success or error handler by
     * the same rule.
     */
    private suspend fun seriesEpisodeRequestOneStreamAPI(
        seriesID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        val result = withContext(Dispatchers.IO) {
            authRepo.seasonEpisodeOneStream(seriesID, oneStreamToken)
        }
        if (result != null) {
            when (result) {
                is APIResult.Error -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Exception -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Redirect<*> -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Success<*> -> {
                    val data = (result as APIResult.Success<com.google.gson.JsonElement?>).data
                    seriesInfoSuccessOneStreamAPI(seriesID, username, password, userID, loginType, oneStreamToken, data)
                }
                else -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
            }
        } else {
            seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
        }
    }


    // Stores the current series info as a recent entry, then continues with the next series.
    private suspend fun seriesInfoError(
        username: String, password: String, seriesID: String, userID: Int, loginType: String,
        oneStreamToken: String
    ) {
        // The count is raised before the event, so the first series handled reports 1.
        seriesRequestCountNumber++
        val listOfStream = RepoEvent.UpdateCurrentStreamTypeResponse(
            "series",
            seriesRequestCountNumber,
            lastAddedMoviesListXtreamCodes.size,
            lastAddedSeriesListXtreamCodes.size,
            lastAddedMoviesListOneStream.size,
            lastAddedSeriesListOneStream.size, loginType
        )
        _events.emit(listOfStream)
        // A 700 ms pause follows the progress event in every info handler, so each queued item
        // takes at least that long; 100 items need at least 70 seconds.
        delay(700)
        try{
            // On error, the row is saved from the queue data alone, with an empty URL and seasons
            // "0".
            val recentSeriesInfo = RecentMoviesInfoModel()

            recentSeriesInfo.name= currentSeriesInfoName
            recentSeriesInfo.director = currentSeriesInfoDirector
            recentSeriesInfo.backdropPath= currentSeriesInfoBackdrop
            recentSeriesInfo.cast= currentSeriesInfoCast
            recentSeriesInfo.streamID= currentSeriesInfoSeriesID
            recentSeriesInfo.description= currentSeriesInfoPlot
            recentSeriesInfo.genre= currentSeriesInfoGenre
            recentSeriesInfo.categoryID= currentSeriesInfoCategoryID
            recentSeriesInfo.releaseDate= currentSeriesReleaseDate
            recentSeriesInfo.rating= currentSeriesInfoRating
            recentSeriesInfo.type= "series"
            recentSeriesInfo.url = ""
            recentSeriesInfo.seasons = "0"
            recentSeriesInfo.cover= currentSeriesInfoCover
            recentSeriesInfo.lastModified= currentSeriesInfoLastModified
            recentSeriesInfo.num = currentSeriesNum.toString()

            userRepo.addToRecentMoviesSeriesInfoTable(recentSeriesInfo,"user",userID)
        }catch(e:Exception){
            // A failed insert still moves on to the next series.
        }
        // An exception from proceedFromSeriesInfo, which runs the rest of the chain, is swallowed
        // here.
        try{
            proceedFromSeriesInfo(username,password,userID,oneStreamToken,loginType)
        }catch(e:Exception){
        }
    }


    // One Stream variant: stores the recent entry on the IO dispatcher and always continues.
    private suspend fun seriesInfoErrorOneStreamAPI(
        username: String,
        password: String,
        seriesID: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        // Same counting and pause as seriesInfoError.
        seriesRequestCountNumber++
        val listOfStream = RepoEvent.UpdateCurrentStreamTypeResponse(
            "series",
            seriesRequestCountNumber,
            lastAddedMoviesListXtreamCodes.size,
            lastAddedSeriesListXtreamCodes.size,
            lastAddedMoviesListOneStream.size,
            lastAddedSeriesListOneStream.size,
            loginType
        )
        _events.emit(listOfStream)
        delay(700)
        try {
            // The row is built and saved on Dispatchers.IO with the token-path fields, including
            // trailer, TMDB ID and episode runtime.
            withContext(Dispatchers.IO) {
                val recentSeriesInfo = RecentMoviesInfoModel()
                recentSeriesInfo.name = currentSeriesInfoNameOneStream
                recentSeriesInfo.director = currentSeriesInfoDirectorOneStream
                recentSeriesInfo.backdropPath = currentSeriesInfoBackdropOneStream
                recentSeriesInfo.cast = currentSeriesInfoCastOneStream
                recentSeriesInfo.streamID = currentSeriesInfoSeriesIDOneStream
                recentSeriesInfo.description = currentSeriesInfoPlotOneStream
                recentSeriesInfo.genre = currentSeriesInfoGenreOneStream
                recentSeriesInfo.categoryID = currentSeriesInfoCategoryIDOneStream
                recentSeriesInfo.releaseDate = currentSeriesReleaseDateOneStream
                recentSeriesInfo.rating = currentSeriesInfoRatingOneStream
                recentSeriesInfo.type = "series"
                recentSeriesInfo.seasons = "0"
                recentSeriesInfo.cover = currentSeriesInfoCoverOneStream
                recentSeriesInfo.youtubeTrailer = currentSeriesInfoTrailerOneStream
                recentSeriesInfo.lastModified = currentSeriesInfoLastModifiedOneStream
                recentSeriesInfo.tmdbID = currentSeriesInfoTmdbIDOneStream
                recentSeriesInfo.episodeRuntime = currentSeriesInfoEpisodeRuntimeOneStream
                recentSeriesInfo.num = currentSeriesNumOneStream.toString()
                userRepo.addToRecentMoviesSeriesInfoTableOneStream(recentSeriesInfo)
            }
        } catch (e: Exception) {
            // As in the Xtream Codes path, a failed insert still moves on to the next series.
            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
            // After a failed save, the chain continues once from the catch, and return skips the
            // second call below.
            return
        }
        // If proceedFromSeriesInfo throws, it is called a second time, and an exception from that
        // second call leaves the method.
        try {
            proceedFromSeriesInfo(username,password,userID,oneStreamToken,loginType)
        } catch (e: Exception) {
            proceedFromSeriesInfo(username,password,userID,oneStreamToken,loginType)
        }
    }

    // Events the repository reports about an import: empty movie or series lists,
    // success, and stream type updates.
    sealed class RepoEvent {
        /**
         * Progress event sent once per movie or series handled. streamType is "movies" or
         * "series", requestCount is the count for that type, and the four sizes are the items
         * still queued in each list.
         */
        data class UpdateCurrentStreamTypeResponse(
            val streamType: String,
            val requestCount: Int,
            val lastAddedMoviesListXtreamCodesSize: Int,
            val lastAddedSeriesListXtreamCodesSize: Int,
            val lastAddedMoviesListOneStreamAPISize: Int,
            val lastAddedSeriesListOneStreamAPISize: Int,
            val loginType: String
        ) : RepoEvent()
        data class Success(val message: String) : RepoEvent()
        /**
         * Sent when a movie run cannot start or continue: the queue is empty at the start,
         * loginType is unknown, or the credentials or token are missing when the next item is
         * taken. It carries the login arguments the run was started with.
         */
        data class OnEmptyMoviesListFound(val username: String,
                                          val password: String,
                                          val loginType: String,
                                          val oneStreamToken: String,
                                          val userID: Int
        ) : RepoEvent()
        /**
         * Series counterpart of OnEmptyMoviesListFound, sent under the same conditions.
         */
        data class OnEmptySeriesListFound(val username: String,
                                          val password: String,
                                          val loginType: String,
                                          val oneStreamToken: String,
                                          val userID: Int
        ) : RepoEvent()
        /**
         * Sent by proceedFromVodInfo when the movie queue is empty after at least one item was
         * handled.
         */
        data class AllMoviesInfoFetchedSuccessfully(
            val username: String,
            val password: String,
            val userID: Int,
            val loginType: String,
            val oneStreamToken: String,
        ) : RepoEvent()

        /**
         * Sent when the series queue runs out; it carries no data.
         */
        data object AllSeriesInfoFetchedSuccessfully : RepoEvent()
        data class Error(val error: String) : RepoEvent()
    }


    private var currentSeriesInfoAllSeasons = ""


    private var calledOnce = false


    private var isInitialDownloadOperation = false

    private var isSwitchDownloadOperation: Boolean? = null


    private var seriesCategoryID: String = ""

    private var seriesStreamID: String = ""

    private var currentSeriesCategoryID: String = ""


    // Parses the series info response, collects its seasons from the episodes, stores the series
    // in the recent table and then proceeds; on any failure it proceeds directly.
    private suspend fun seriesInfoSuccess(SeriesID: String, Username: String, Password: String, userID: Int, loginType: String, oneStreamToken: String, body: JsonElement?) {
        // Parses a series info response on the username/password path, counts the distinct seasons
        // from its episodes, saves the recent row and then continues. Example of a failed parse: a
        // body that is not a JSON object leaves jsonObject null, every lookup below fails into its
        // catch, and the row is still saved with seasons "0".
        seriesRequestCountNumber++
        _events.emit(RepoEvent.UpdateCurrentStreamTypeResponse("series", seriesRequestCountNumber, lastAddedMoviesListXtreamCodes.size, lastAddedSeriesListXtreamCodes.size, lastAddedMoviesListOneStream.size, lastAddedSeriesListOneStream.size, loginType))

        delay(700)

        // Both scratch lists are cleared so that seasons from the previous series do not carry
        // over.
        seasonsArray.clear()
        episdoeDetailsCallbacksList.clear()
        try {
            if (body == null) {
                proceedFromSeriesInfo(Username, Password, userID, oneStreamToken, loginType)
                return
            }

            // Parsing goes through the body's text; a failure leaves jsonObject null instead of
            // ending the method.
            val jsonObject = try {
                val jo = JSONObject(body!!.toString())

                jo
            } catch (e: Exception) {
                null
            }

            // Episodes are read from the "episodes" object of the response.
            val episodesEncoded = try {
                // getString returns the value's JSON text whatever its type, so an empty array
                // gives "[]", which the check below skips.
                if (jsonObject!!.has("episodes")) {
                    jsonObject.getString("episodes") ?: ""
                } else {
                    null
                }
            } catch (e: java.lang.Exception) {
                null
            }

            try {
                if (jsonObject!!.has("seasons")) {
                    jsonObject.getString("seasons")
                }
            } catch (e: java.lang.Exception) {

            }

            var infoObject: JSONObject? = null

            try {
                // Only an object under info is used; any other type leaves infoObject null.
                if (jsonObject!!.has("info") && (jsonObject.get("info") is JSONObject)) {
                    infoObject = jsonObject.getJSONObject("info") ?: JSONObject()
                } else {
                    infoObject = null
                }
            } catch (_: Exception) {

            }

            try {
                if (infoObject != null) {
                    if (infoObject.has("releaseDate")) {
                        // When the key is absent the release date stays empty; an empty value
                        // is stored as "N/A".
                        currentSeriesReleaseDate = infoObject.getString("releaseDate") ?: ""

                        if (currentSeriesReleaseDate.isEmpty()) {
                            currentSeriesReleaseDate = "N/A"
                        }
                    }

                }
            } catch (_: Exception) {

            }

            // Episodes come either as an array of per-season arrays or as an object whose values
            // are arrays. In both shapes, the season comes from each episode's own season field,
            // not from its position or key.
            if (!(episodesEncoded.isNullOrEmpty() || episodesEncoded == "[]")) {

                // In the array form, entries that are not arrays are skipped; each array is copied
                // and handed to episodeSetFromJson.
                if ((jsonObject!!.get("episodes") is JSONArray)) {
                    try {
                        val jsonArray = jsonObject.get("episodes") as JSONArray
                        episdoeDetailsCallbacksList.clear()
                        for (index in 0..jsonArray.length() - 1) {
                            if ((jsonArray.get(index) is JSONArray)) {
                                val jsonArrayEpisode = JSONArray((jsonArray.get(index) as JSONArray).toString())
                                episodeSetFromJson(jsonArrayEpisode, jsonArrayEpisode.length())
                            }

                        }
                    } catch (jsonException: java.lang.Exception) {

                    }
                } else if ((jsonObject.get("episodes") is JSONObject)) {
                    // Object form: each key's value is read, and only array values are parsed.
                    try {
                        val jsonObjectEpisodes = jsonObject.get("episodes") as JSONObject
                        episdoeDetailsCallbacksList.clear()


                        // Example: key 1 holding two episodes of season 1 and key 2 holding one
                        // episode of season 2 give season numbers 1, 1 and 2, then seasonsArray 1,
                        // 2 and seasons "2".
                        val keys: Iterator<*> = jsonObjectEpisodes.keys()

                        while (keys.hasNext()) {
                            val keyValue = keys.next() as String
                            var index = keyValue
                            val jsonArray = jsonObjectEpisodes.get(index)
                            if (jsonArray is JSONArray) {
                                val jsonArrayEpisode = JSONArray(jsonArray.toString())
                                episodeSetFromJson(jsonArrayEpisode, jsonArrayEpisode.length())
                            }

                        }
                    } catch (jsonException: java.lang.Exception) {

                    }
                }

            }
            if (episdoeDetailsCallbacksList.isNotEmpty()) {
                //Here we add the set season by running through the seasonNumber retrieved from episode objects.
                //So NO. season will ever be added without episode. And there wont be any more repetitive seasonsArray
                for (d in 0..episdoeDetailsCallbacksList.count() - 1) {
                    val sNumber = episdoeDetailsCallbacksList[d].seasonNumber
                    if (sNumber != null) {
                        if (sNumber == -1) {
                            //An episode with season number -1 adds no season
                        } else {
                            if (!seasonsArray.contains(sNumber)) {
                                        seasonsArray.add(sNumber)
                                    }
                                }
                    }
                    }
            }
            // The row is written on Dispatchers.IO, and url stays empty for series rows.
            withContext(Dispatchers.IO) {
                val recentMoviesInfoModel = RecentMoviesInfoModel()
                recentMoviesInfoModel.name = currentSeriesInfoName
                recentMoviesInfoModel.director = currentSeriesInfoDirector
                recentMoviesInfoModel.backdropPath = currentSeriesInfoBackdrop
                recentMoviesInfoModel.cast = currentSeriesInfoCast
                recentMoviesInfoModel.streamID = currentSeriesInfoSeriesID
                recentMoviesInfoModel.description = currentSeriesInfoPlot
                recentMoviesInfoModel.genre = currentSeriesInfoGenre
                recentMoviesInfoModel.categoryID = currentSeriesInfoCategoryID
                recentMoviesInfoModel.releaseDate = currentSeriesReleaseDate
                recentMoviesInfoModel.rating = currentSeriesInfoRating
                recentMoviesInfoModel.type = "series"
                recentMoviesInfoModel.url = ""
                // seasons is the number of distinct seasons found, for example "2"; with no parsed
                // episodes it is "0".
                recentMoviesInfoModel.seasons = seasonsArray.count().toString()
                recentMoviesInfoModel.cover = currentSeriesInfoCover
                recentMoviesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
                recentMoviesInfoModel.lastModified = currentSeriesInfoLastModified
                recentMoviesInfoModel.num = currentSeriesNum.toString()


                userRepo.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", userID)
            }


            // An exception thrown by this call also reaches the catch below, which leads to a
            // second call.
            proceedFromSeriesInfo(Username, Password, userID, oneStreamToken, loginType)

        } catch (e: Exception) {
            // Any failure in parsing or saving still moves the chain on to the next series.
            proceedFromSeriesInfo(Username, Password, userID, oneStreamToken, loginType)
        }
    }


    /**
     * Token-path series info handler. Fields still empty after the queue item are filled from the
     * info object, the distinct seasons are counted from the episodes, and the row is saved before
     * continuing. Unlike seriesInfoSuccess, there is no outer try, so an exception from the save
     * or from the rest of the chain leaves this method.
     */
    private suspend fun seriesInfoSuccessOneStreamAPI(seriesID: String, username: String, password: String, userID: Int, loginType: String, oneStreamToken: String, jsonElement: JsonElement?) {
        // The count is raised inside the event call with prefix ++, so the first series reports 1.
        _events.emit(RepoEvent.UpdateCurrentStreamTypeResponse("series", ++seriesRequestCountNumber, lastAddedMoviesListXtreamCodes.size, lastAddedSeriesListXtreamCodes.size, lastAddedMoviesListOneStream.size, lastAddedSeriesListOneStream.size, loginType))
        delay(700)
        seasonsArray.clear()
        episdoeDetailsCallbacksList.clear()
        if (jsonElement == null) {
            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
            return
        } else {
            // A body that is not a JSON object leaves jsonObj null. Every lookup below then gives
            // nothing, and the row is saved from the queue fields with seasons "0".
            val jsonObj = try {
                JSONObject(jsonElement.toString())
            } catch (e: Exception) {
                null
            }

            //Series Info
            var seasons: String? = null
            var episodes: String? = null
            var infoObj: JSONObject? = null
            try {
                if (jsonObj?.has("seasons") == true) {
                    seasons = jsonObj.getString("seasons")
                }
            } catch (e: Exception) {
            }
            try {
                if (jsonObj?.has("episodes") == true) {
                    episodes = jsonObj.getString("episodes")
                }
            } catch (e: Exception) {
            }
            try {
                infoObj = if (jsonObj?.has("info") == true && jsonObj.get("info") is JSONObject) {
                    jsonObj.getJSONObject("info")
                } else  null

            } catch (e: Exception) {
            }

            // Each field below is taken from info only when the queue value is empty and the info
            // value is not empty. For cover, a missing key throws inside getString and is caught,
            // leaving the cover unchanged.
            try {
                if (currentSeriesInfoCoverOneStream.isEmpty()) {
                    if (infoObj?.getString("cover") != null) {
                        val str = infoObj.getString("cover")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoCoverOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoTrailerOneStream.isEmpty()) {
                    if (infoObj?.has("youtube_trailer") == true) {
                        val str = infoObj.getString("youtube_trailer")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoTrailerOneStream = str
                        }

                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoGenreOneStream.isEmpty()) {
                    if (infoObj?.has("genre") == true) {
                        val str = infoObj.getString("genre")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoGenreOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }


            try {
                if (currentSeriesReleaseDateOneStream.isEmpty()) {
                    if (infoObj?.has("release_date") == true) {
                        val str = infoObj.getString("release_date")
                        if (str.isNotEmpty()) {
                            currentSeriesReleaseDateOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoPlotOneStream.isEmpty()) {
                    if (infoObj?.has("plot") == true) {
                        val str = infoObj.getString("plot")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoPlotOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoCastOneStream.isEmpty()) {
                    if (infoObj?.has("cast") == true) {
                        val str = infoObj.getString("cast")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoCastOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            // A numeric rating is cut to an integer, so 7.8 is stored as "7"; a string rating is
            // kept as its text.
            try {
                if (currentSeriesInfoRatingOneStream.isEmpty()) {
                    if (infoObj?.has("rating") == true) {
                        val rawObj = infoObj.get("rating")
                        val str = if (rawObj is Number) {
                            rawObj.toInt().toString()
                        } else {
                            rawObj.toString()
                        }
                        if (str.isNotEmpty()) {
                            currentSeriesInfoRatingOneStream = str
                        }

                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoDirectorOneStream.isEmpty()) {
                    if (infoObj?.has("director") == true) {
                        val str = infoObj.getString("director")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoDirectorOneStream = str
                        }

                    }
                }
            } catch (e: Exception) {
            }

            // Only the first backdrop path is used, and only when backdrop_path is an array; any
            // other type gives null from the cast and nothing is set.
            try {
                if (currentSeriesInfoBackdropOneStream.isEmpty()) {
                    if (infoObj?.has("backdrop_path") == true) {
                        val backdrops = infoObj.get("backdrop_path") as? JSONArray
                        if (backdrops != null && backdrops.length() > 0) {
                            currentSeriesInfoBackdropOneStream = backdrops.getString(0)
                        }
                    }
                }
            } catch (e: Exception) {
            }

            // A numeric TMDB ID such as 1399 becomes "1399"; any other value is stored as its
            // text.
            try {
                if (currentSeriesInfoTmdbIDOneStream.isEmpty()) {
                    if (infoObj?.has("tmdb_id") == true) {
                        val rawObj = infoObj.get("tmdb_id")
                        val str = if (rawObj is Number) {
                            rawObj.toInt().toString()
                        } else {
                            rawObj.toString()
                        }

                        if (str.isNotEmpty()) {
                            currentSeriesInfoTmdbIDOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Episodes come either as an array of per-season arrays or as an object keyed by season
            if (episodes != null && episodes != "[]") {
                try {
                    // The array form holds one array per season, and values that are not arrays
                    // are skipped.
                    if (jsonObj?.get("episodes") is JSONArray) {
                        val jsonArrayEpisodes = jsonObj.getJSONArray("episodes") ?: JSONArray()
                        val episodesCount = jsonArrayEpisodes.length()
                        episdoeDetailsCallbacksList.clear()
                        try {
                            for (d in 0 until episodesCount) {
                                val jsonValue = jsonArrayEpisodes.get(d)
                                if (jsonValue is JSONArray) {
                                    val jsonArrayEpisode = JSONArray(jsonValue.toString())
                                    episodeSetFromJson(
                                        jsonArrayEpisode, jsonArrayEpisode.length()
                                    )
                                }

                            }
                        } catch (e: Exception) {
                        }
                    } else if (jsonObj?.get("episodes") is JSONObject) {
                        // The object form maps keys to episode arrays; the key names do not become
                        // season numbers.
                        val jsonEpisodes = jsonObj.getJSONObject("episodes") ?: JSONObject()
                        episdoeDetailsCallbacksList.clear()
                        val keys = jsonEpisodes.keys()
                        try {
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val jsonValue = jsonEpisodes.get(key)
                                if (jsonValue is JSONArray) {
                                    val jsonArrayEpisode =
                                        JSONArray(jsonEpisodes.get(key).toString())
                                    episodeSetFromJson(
                                        jsonArrayEpisode, jsonArrayEpisode.length()
                                    )
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                } catch (e: Exception) {
                }
            }
            // Each season number is added once, skipping null and -1; for example, seasons 1, 1,
            // -1 and 2 give 1 and 2.
            if (episdoeDetailsCallbacksList.isNotEmpty()) {
                for (i in 0 until episdoeDetailsCallbacksList.size) {
                    if (episdoeDetailsCallbacksList[i].seasonNumber != null) {
                        if (episdoeDetailsCallbacksList[i].seasonNumber != -1 && (!seasonsArray.contains(
                                episdoeDetailsCallbacksList[i].seasonNumber
                            ))
                        ) {
                            seasonsArray.add(episdoeDetailsCallbacksList[i].seasonNumber!!)
                        }
                    }
                }
            }

            // Unlike the username/password path, the row also stores the TMDB ID. The episode
            // runtime goes into duration here, while seriesInfoErrorOneStreamAPI writes it to
            // episodeRuntime.
            withContext(Dispatchers.IO) {
                val model = RecentMoviesInfoModel()
                model.name = currentSeriesInfoNameOneStream
                model.director = currentSeriesInfoDirectorOneStream
                model.backdropPath = currentSeriesInfoBackdropOneStream
                model.cast = currentSeriesInfoCastOneStream
                model.streamID = currentSeriesInfoSeriesIDOneStream
                model.description = currentSeriesInfoPlotOneStream
                model.genre = currentSeriesInfoGenreOneStream
                model.categoryID = currentSeriesInfoCategoryIDOneStream
                model.releaseDate = currentSeriesReleaseDateOneStream
                model.rating = currentSeriesInfoRatingOneStream
                model.type = "series"
                model.seasons = seasonsArray.size.toString()
                model.cover = currentSeriesInfoCoverOneStream
                model.youtubeTrailer = currentSeriesInfoTrailerOneStream
                model.lastModified = currentSeriesInfoLastModifiedOneStream
                model.tmdbID = currentSeriesInfoTmdbIDOneStream
                model.duration = currentSeriesInfoEpisodeRuntimeOneStream
                model.num = currentSeriesNumOneStream.toString()
                userRepo.addToRecentMoviesSeriesInfoTableOneStream(model)
            }

            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
        }
    }


    /**
     * Saves a basic movie row when the info request fails on the username/password path, using
     * only the queue data, then continues the movie chain.
     */
    private suspend fun vodInfoError(
        username: String,
        password: String,
        streamID: Int,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        // A failed item is counted as handled, the same as a success.
        moviesRequestCountNumber += 1
        _events.emit(
            RepoEvent.UpdateCurrentStreamTypeResponse(
                "movies",
                moviesRequestCountNumber,
                lastAddedMoviesListXtreamCodes.size,
                lastAddedSeriesListXtreamCodes.size,
                lastAddedMoviesListOneStream.size,
                lastAddedSeriesListOneStream.size,
                loginType
            )
        )
        delay(700L)
        // A failed save is ignored so proceedFromVodInfo still runs; any exception from
        // proceedFromVodInfo ends this path silently.
        try {
            // Fields that the info response would supply stay empty; the name, cover, URL,
            // category, extension, stream ID and number come from the queue head.
            val recentItem = RecentMoviesInfoModel()
            recentItem.name = currentMovieInfoName
            recentItem.director = ""
            recentItem.backdropPath = ""
            recentItem.cast = ""
            recentItem.streamID = "$currentMovieInfoStreamID"
            recentItem.description = ""
            recentItem.genre = ""
            recentItem.categoryID = currentMovieInfoCategoryID
            recentItem.releaseDate = ""
            recentItem.rating = ""
            recentItem.duration = ""
            recentItem.containerExtension = currentMovieContainerExtension
            recentItem.type = "movies"
            recentItem.cover = currentMovieCover
            recentItem.url = currentMovieURL
            recentItem.videoQualityName = ""
            recentItem.audioQualityName = ""
            recentItem.num = currentMovieNum.toString()

            try {
                userRepo.addToRecentMoviesSeriesInfoTable(
                    recentItem,
                    "user",
                    userID
                )
            } catch (e: Exception) {
            }

            proceedFromVodInfo(
                username,
                password,
                userID,
                oneStreamToken,
                loginType
            )
        } catch (e: Exception) {
            // Failures while saving or continuing are ignored
        }
    }


    /**
     * Token-path failure handler. It saves the queue data for the movie, including TMDB ID, adult
     * flag and rating, then continues the chain.
     */
    private suspend fun vodInfoErrorOneStream(
        username: String,
        password: String,
        streamID: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        moviesRequestCountNumber += 1
        _events.emit(
            RepoEvent.UpdateCurrentStreamTypeResponse(
                "movies",
                moviesRequestCountNumber,
                lastAddedMoviesListXtreamCodes.size,
                lastAddedSeriesListXtreamCodes.size,
                lastAddedMoviesListOneStream.size,
                lastAddedSeriesListOneStream.size,
                loginType
            )
        )
        delay(700L)
        try {
            val recentItem = RecentMoviesInfoModel()
            recentItem.name = currentMovieInfoNameOneStream
            recentItem.director = ""
            recentItem.backdropPath = ""
            recentItem.cast = ""
            recentItem.streamID = currentMovieInfoStreamIDOneStream
            recentItem.description = ""
            recentItem.genre = ""
            recentItem.tmdbID = currentMovieInfoTMDBIDOneStream
            recentItem.adult = currentMovieInfoIsAdultOneStream
            recentItem.categoryID = currentMovieInfoCategoryIDOneStream
            recentItem.releaseDate = ""
            recentItem.youtubeTrailer = ""
            recentItem.rating = currentMovieInfoRatingOneStream
            recentItem.duration = ""
            // Token-path movie rows are typed "movie", while rows from the username/password path
            // are typed "movies".
            recentItem.type = "movie"
            recentItem.cover = currentMovieCoverOneStream
            recentItem.url = currentMovieInfoLinksOneStream
            recentItem.num = currentMovieNumOneStream.toString()


            try {
                userRepo.addToRecentMoviesSeriesInfoTableOneStream(
                    recentItem
                )
            } catch (e: Exception) {
            }

            proceedFromVodInfo(
                username,
                password,
                userID,
                oneStreamToken,
                loginType
            )
        } catch (e: Exception) {
            // Failures while saving or continuing are ignored
        }
    }


    /**
     * Requests one movie's info on Dispatchers.IO for the username/password path. Success goes to
     * vodInfoSuccess; every other result, including null, goes to vodInfoError, so each outcome
     * moves the chain on.
     */
    private suspend fun vodInfoRequest(
        streamID: Int,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        // Typed Any? so that the when below can test null and every APIResult case, with an else
        // for anything left.
        var vodInfoResultObj: Any? = null
        withContext(Dispatchers.IO) {
            vodInfoResultObj = authRepo.vodInfo(username, password, streamID)
        }

        when (vodInfoResultObj) {

            is APIResult.Success<*> -> {
                vodInfoSuccess(
                    streamID,
                    username,
                    password,
                    userID,
                    loginType,
                    oneStreamToken,
                    (vodInfoResultObj as APIResult.Success<VodInfoCallback?>).data
                )

            }
            is APIResult.Error -> {
                vodInfoError(
                    username,
                    password,
                    streamID,
                    userID,
                    loginType,
                    oneStreamToken
                )
            }

            null -> {
                vodInfoError(
                    username,
                    password,
                    streamID,
                    userID,
                    loginType,
                    oneStreamToken
                )
            }
            is APIResult.Exception -> {
                vodInfoError(
                    username,
                    password,
                    streamID,
                    userID,
                    loginType,
                    oneStreamToken
                )
            }

            is APIResult.Redirect<*> -> {
                vodInfoError(
                    username,
                    password,
                    streamID,
                    userID,
                    loginType,
                    oneStreamToken
                )
            }

            else -> {
                vodInfoError(
                    username,
                    password,
                    streamID,
                    userID,
                    loginType,
                    oneStreamToken
                )
            }
        }
    }


    /**
     * Saves a full movie row from the info response and continues. When info is null, no row is
     * saved for this movie, unlike vodInfoError, which saves a basic one.
     */
    private suspend fun vodInfoSuccess(
        streamID: Int,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String,
        vodInfoCallback: VodInfoCallback?
    ) {
        // The prefix ++ raises the count before it is sent, so the first movie reports 1.
        _events.emit(
            RepoEvent.UpdateCurrentStreamTypeResponse(
                "movies",
                ++moviesRequestCountNumber,
                lastAddedMoviesListXtreamCodes.size,
                lastAddedSeriesListXtreamCodes.size,
                lastAddedMoviesListOneStream.size,
                lastAddedSeriesListOneStream.size,
                loginType
            )
        )
        delay(700)
        if (vodInfoCallback?.info != null
        ) {
            withContext(Dispatchers.IO) {
                // The row vodInfoError writes, with what the info response adds.
                val info = vodInfoCallback.info!!
                val recentItem = RecentMoviesInfoModel()
                recentItem.name = currentMovieInfoName
                recentItem.director = info.director ?: ""
                // Only the first backdrop path is kept; a null or empty list gives an empty
                // string.
                recentItem.backdropPath = info.backdropPath?.firstOrNull() ?: ""
                recentItem.cast = info.cast ?: ""
                recentItem.streamID = "$currentMovieInfoStreamID"
                recentItem.description = info.plot ?: ""
                recentItem.genre = info.genre ?: ""
                recentItem.categoryID = currentMovieInfoCategoryID
                recentItem.releaseDate = info.releasedate ?: ""
                recentItem.rating = info.rating ?: ""
                recentItem.duration = info.duration ?: ""
                recentItem.youtubeTrailer = info.youTubeTrailer ?: ""
                // tmdb_id is turned into text whatever its type, and null becomes an empty string.
                recentItem.tmdbID = info.tmdb_id?.toString() ?: ""
                recentItem.containerExtension = currentMovieContainerExtension
                recentItem.type = "movies"
                recentItem.cover = currentMovieCover
                recentItem.url = currentMovieURL
                recentItem.num = currentMovieNum.toString()
                userRepo.addToRecentMoviesSeriesInfoTable(recentItem, "user", userID)
            }
        }
        proceedFromVodInfo(
            username = username,
            password = password,
            userID = userID,
            oneStreamToken = oneStreamToken,
            loginType = loginType
        )
    }


    /**
     * Token-path info request. Success goes to vodInfoSuccessOneStreamAPI, and every other result,
     * including null, goes to vodInfoErrorOneStream.
     */
    private suspend fun vodInfoRequestOneStream(
        streamID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        var vodInfoResponse: APIResult<VODSingleStreamInfoCallback?>? = null
        withContext(context = Dispatchers.IO) {
            vodInfoResponse = authRepo.vodInfoOneStream(streamID, oneStreamToken)
        }
        when (val response = vodInfoResponse) {
            null -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Error -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Exception -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Redirect<*> -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Success -> {
                vodInfoSuccessOneStreamAPI(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    loginType = loginType,
                    oneStreamToken = oneStreamToken,
                    vodInfoCallback = response.data
                )
            }

            else -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }
        }
    }





    //Callback when the the requested vod info is received
    private suspend fun vodInfoSuccessOneStreamAPI(
        streamID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String,
        vodInfoCallback: VODSingleStreamInfoCallback?
    ) {
        // Token-path info handler. It fills the movie fields still empty after the queue from the
        // info and vod parts of the response, formats the duration, saves the row on
        // Dispatchers.IO and continues. Each lookup has its own try, so a failing field leaves
        // only that value unset.
        moviesRequestCountNumber++

        // Emit the movie request event with the current list counters
        _events.emit(
            RepoEvent.UpdateCurrentStreamTypeResponse(
                "movies",
                moviesRequestCountNumber,
                lastAddedMoviesListXtreamCodes.size,
                lastAddedSeriesListXtreamCodes.size,
                lastAddedMoviesListOneStream.size,  // OneStream movies count
                lastAddedSeriesListOneStream.size,  // OneStream series count
                loginType
            )
        )
        delay(700)



        // Without an info object, no row is saved and the chain moves straight on.
        if (vodInfoCallback?.info == null)
        {

            proceedFromVodInfo(
                username,
                password,
                userID,
                oneStreamToken,
                loginType
            )
            return
        }

            // All field lookups and the save run inside one withContext(Dispatchers.IO) block.
            withContext(Dispatchers.IO) {


                try {
                    // The cover from the queue wins; movieImage is used only when that cover is
                    // empty.
                    if (currentMovieCoverOneStream.isNullOrEmpty()  ) {
                        val temp =
                            vodInfoCallback.info?.movieImage ?: ""
                        if (temp.isNotEmpty() ) {
                            currentMovieCoverOneStream = temp
                        }
                    }
                } catch (e: Exception) {



                }





                try {

                    if (currentMovieInfoTMDBIDOneStream.isNullOrEmpty()  ) {
                        val temp =
                            vodInfoCallback.info?.tmdbID
                                ?: ""
                        if (temp.toString().isNotEmpty() ) {
                            currentMovieInfoTMDBIDOneStream = temp.toString()
                        }

                    }
                } catch (e: Exception) {


                }


                var backdropPath = ""

                try {
                    backdropPath =
                        vodInfoCallback.info?.backdrop ?: ""

                    try {

                        // Fall back to the first backdrop path entry
                        if (backdropPath.isNullOrEmpty()) {

                            // Falls back to the first backdropPath entry. An empty list throws in
                            // get(0), which is caught and leaves backdropPath empty.
                            backdropPath =
                                vodInfoCallback.info?.backdropPath?.get(0) ?: ""

                        }


                    } catch (e: Exception) {

                    }

                } catch (e: Exception) {


                }

                var  youtubeTrailer = ""
                try {
                    youtubeTrailer =
                        vodInfoCallback.info?.youtubeTrailer ?: ""
                } catch (e: Exception) {


                }


                try {
                    if (
                        currentMovieInfoGenreOneStream.isNullOrEmpty()
                    ) {
                        val temp = vodInfoCallback.info?.genre ?: ""


                        if (temp.isNotEmpty()   ) {
                            currentMovieInfoGenreOneStream = temp
                        }


                    }
                } catch (e: Exception) {

                }

                var plot = ""
                try {

                    plot =
                        vodInfoCallback.info?.plot ?: ""
                } catch (e: Exception) {


                }




                var cast = ""
                try {
                    cast =
                        vodInfoCallback.info?.cast ?: ""
                } catch (e: Exception) {


                }



                try {
                    if (
                        currentMovieInfoRatingOneStream.isNullOrEmpty()
                    ) {
                        // The rating is stored as the text of whatever value info.rating holds.
                        val temp = vodInfoCallback.info?.rating?.toString() ?: ""


                        if (temp.isNotEmpty()  ) {
                            currentMovieInfoRatingOneStream = temp
                        }


                    }
                } catch (e: Exception) {

                }




                var director = ""
                try {
                    director =
                        vodInfoCallback.info?.director ?: ""
                } catch (e: Exception) {


                }

                var relaseDate = ""
                try {
                    relaseDate =
                        vodInfoCallback.info?.releaseDate ?: ""
                } catch (e: Exception) {


                }

                var duration = ""
                try {
                    duration =
                        vodInfoCallback.info?.durationSecs?.toString() ?: ""
                } catch (e: Exception) {


                }


                try {
                    if ( currentMovieInfoIsAdultOneStream.isNullOrEmpty() ) {
                        val temp = vodInfoCallback.info?.isAdult?.toString() ?: ""
                        if ( temp.isNotEmpty() ) {
                            currentMovieInfoIsAdultOneStream = temp
                        }


                    }
                } catch (e: Exception) {


                }



                try {
                    if (
                        currentMovieInfoCategoryIDOneStream.isNullOrEmpty()
                        ) {
                        // The first entry of the info categories becomes the category ID when the
                        // queue gave none.
                        val temp = vodInfoCallback.info?.categories
                        if (  !temp.isNullOrEmpty()   ) {
                            currentMovieInfoCategoryIDOneStream =
                                (vodInfoCallback.info?.categories?.get(0)).toString()
                        }


                    }
                } catch (e: Exception) {


                }


                try {
                    if ( currentMovieInfoStreamIDOneStream.isNullOrEmpty()  ) {
                        val temp = vodInfoCallback.vod?.streamID ?: ""


                        if (temp.isNotEmpty()   ) {
                            currentMovieInfoStreamIDOneStream = temp
                        }


                    }
                } catch (e: Exception) {


                }

                try {
                    if (
                        currentMovieInfoNameOneStream.isNullOrEmpty()
                    ) {
                        val temp = vodInfoCallback.vod?.name ?: ""


                        if (temp.isNotEmpty()   ) {
                            currentMovieInfoNameOneStream = temp
                        }


                    }
                } catch (e: Exception) {


                }

                // Format the duration in seconds as "Xh Ym" or "Ym"
                try {
                    // Converts seconds to text. For example, 5400 gives hours 1 and minutes 30,
                    // so "1h 30m", and 2700 gives "45m". An empty or non-numeric duration makes
                    // toFloat throw, so duration stays unchanged (often ""). Minutes are rounded
                    // before the split, so 3599 gives "1h 0m".
                    val totalMinutes = Math.round(duration.toFloat() / 60)
                    val hours = totalMinutes / 60
                    val minutes = totalMinutes % 60

                    duration = if (hours == 0) "${minutes}m" else "${hours}h ${minutes}m"

                } catch (e: Exception) {


                }


                try {
                    if ( currentMovieInfoLinksOneStream.isNullOrEmpty() ) {


                        // The mp4 link is preferred over mkv. With neither, the queue link stays
                        // empty.
                        val temp2 = if ( !vodInfoCallback.vod?.links?.mp4.isNullOrEmpty() ) {
                            vodInfoCallback.vod?.links?.mp4 ?: ""

                        } else if (  !vodInfoCallback.vod?.links?.mkv.isNullOrEmpty() ){
                            vodInfoCallback.vod?.links?.mkv ?: ""
                        } else {
                            ""
                        }

                        if ( temp2.isNotEmpty() ) {
                            currentMovieInfoLinksOneStream = temp2
                        }


                    }

                } catch (e: Exception) {


                }

                // url is the queue link or the mp4/mkv fallback, and it may be empty.
                var url = currentMovieInfoLinksOneStream




                val movie = RecentMoviesInfoModel()
                movie.name = currentMovieInfoNameOneStream
                movie.director = director
                movie.backdropPath = backdropPath
                movie.cast = cast
                movie.streamID = currentMovieInfoStreamIDOneStream
                movie.description = plot
                movie.genre = currentMovieInfoGenreOneStream
                movie.tmdbID = currentMovieInfoTMDBIDOneStream
                movie.adult = currentMovieInfoIsAdultOneStream
                movie.categoryID = currentMovieInfoCategoryIDOneStream
                movie.releaseDate = relaseDate
                movie.youtubeTrailer = youtubeTrailer
                movie.rating = currentMovieInfoRatingOneStream
                movie.duration = duration
                movie.type = "movie"
                movie.cover = currentMovieCoverOneStream
                movie.url = url
                movie.num = currentMovieNumOneStream.toString()

                userRepo.addToRecentMoviesSeriesInfoTableOneStream(movie)



            }






        // Reached only when the IO block finishes; an exception from the save leaves the method
        // before this call.
        proceedFromVodInfo(
            username,
            password,
            userID,
            oneStreamToken,
            loginType
        )

    }



    /**
     * Fetches live categories on the username/password path and stores them through the handler,
     * after resetting emptyLive to false. A null or unknown result gives "failed", Error and
     * Exception pass their message on, and Redirect gives an empty message.
     */
    suspend fun getLiveCategories(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetCategoriesResponseModel {
        emptyLive = false
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            // A null result from authRepo returns failed at once through the elvis.
            authRepo.getLiveCategories(username, password)
        } ?: return GetCategoriesResponseModel.getCategoriesResponse("failed")

        return when (apiResult) {
            is APIResult.Success -> {
                return handleLiveCategoriesResponseSuccessXtreamCodes(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.message.toString())
            }
            is APIResult.Exception -> {
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.throwable.message.toString())
            }
            is APIResult.Redirect<*> -> {
                GetCategoriesResponseModel.getCategoriesResponse("")
            }

            else -> GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
    }


    /**
     * Token-path live categories, mapped the same way; only oneStreamToken is sent.
     */
    suspend fun getLiveCategoriesOneStream(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetCategoriesResponseModel {
        emptyLive = false
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            authRepo.getLiveCategoriesOneStream(oneStreamToken)
        } ?: return GetCategoriesResponseModel.getCategoriesResponse("failed")

        return when (apiResult) {
            is APIResult.Success -> {
                return handleLiveCategoriesResponseSuccessOneStreamAPI(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.message.toString())
            }
            is APIResult.Exception -> {
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.throwable.message.toString())
            }
            is APIResult.Redirect<*> -> {
                GetCategoriesResponseModel.getCategoriesResponse("")
            }

            else -> GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
    }


    /**
     * Fetches live streams on the username/password path. Error, Exception, null and unknown
     * results set emptyLive. A Redirect leaves it unchanged and returns an empty message. The
     * loginType argument is passed to the handler in its playlistId slot.
     */
    suspend fun getLiveStreams(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetStreamsResponseModel {
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            authRepo.getLiveStreams(username, password)
        }

        if (apiResult == null) {
            emptyLive = true
            return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
        }

        return when (apiResult) {
            is APIResult.Success -> {
                return handleLiveStreamsResponseSuccessXtreamCodes(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Exception -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.throwable.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Redirect<*> -> {
                // Redirect does not change emptyLive; the reply carries an empty message and the
                // flags as they were.
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "",
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }

            else -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
            }
        }
    }


    /**
     * Token-path live streams, with the same result mapping.
     */
    suspend fun getLiveStreamsOneStreamAPI(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetStreamsResponseModel {
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            authRepo.getLiveStreamsOneStreamAPI(oneStreamToken)
        }

        if (apiResult == null) {
            emptyLive = true
            return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
        }

        return when (apiResult) {
            is APIResult.Success -> {
                return handleLiveStreamsResponseSuccessOneStream(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Exception -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.throwable.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Redirect<*> -> {
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "",
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }

            else -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
            }
        }
    }


    /**
     * Fetches movie categories on the username/password path after resetting emptyMovies. The when
     * has no else branch, so it depends on covering every APIResult case, Empty and null included.
     */
    suspend fun getMovieCategories(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptyMovies = false
        var vodCategoriesCallback: List<VodCategoriesCallback>
        val response = withContext(Dispatchers.IO) {
            authRepo.getVodCategories(username, password)
        }
        when (response) {
            is APIResult.Success -> {
                vodCategoriesCallback = (response as APIResult.Success<List<VodCategoriesCallback>>).data
                return handleVodCategoriesResponseSuccessXtreamCodes(
                    vodCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.message.toString())
            }

            is APIResult.Redirect<*> -> {
                return GetCategoriesResponseModel.getCategoriesResponse("")
            }

            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }


    /**
     * Token-path movie categories, with the same mapping.
     */
    suspend fun getMovieCategoriesOneStreamAPI(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptyMovies = false
        var vodCategoriesCallback: LiveStreamCategoriesCallbackOneStream
        val response = withContext(Dispatchers.IO) {
            authRepo.getVodCategoriesOneStreamAPI(oneStreamToken)
        }
        when (response) {
            is APIResult.Success -> {
                vodCategoriesCallback =
                    (response as APIResult.Success<LiveStreamCategoriesCallbackOneStream>).data
                return handleVodCategoriesResponseSuccessOneStreamAPI(
                    vodCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.message.toString())
            }

            is APIResult.Redirect<*> -> {
                return GetCategoriesResponseModel.getCategoriesResponse("")
            }

            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }


    /**
     * Reads the stored last-added movies and series for the token path and wraps them for the
     * import screen; null results become empty lists. calledFrom is passed where the import queue
     * loaders pass "user".
     */
    suspend fun getRecentlyAddedMoviesAndSeriesOneStreamAPI(
        userID: Int,
        calledFrom: String
    ): FetchRecentlyAddedMoviesSeriesOnImportScreenModel {
        val recentlyAddedMovies =
            userRepo.getLastAddedMoviesOneStreamAPI(calledFrom, userID) ?: arrayListOf()
        val recentlyAddedSeries =
            userRepo.getLastAddedSeriesOneStreamAPI(calledFrom, userID) ?: arrayListOf()
        return FetchRecentlyAddedMoviesSeriesOnImportScreenModel.OnFetchedRecentlyAddedMovieSeriesOneStreamAPI(
            recentlyAddedMovies,
            recentlyAddedSeries
        )
    }


    /**
     * Series categories for the username/password path. It resets emptySeries and maps results
     * like getMovieCategories.
     */
    suspend fun getSeriesCategories(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptySeries = false
        var seriesCategoriesCallback: List<GetSeriesStreamCategoriesCallback>
        val response = withContext(Dispatchers.IO) {
            authRepo.getSeriesCategories(username, password)
        }
        when (response) {
            is APIResult.Success -> {
                seriesCategoriesCallback = (response as APIResult.Success<List<GetSeriesStreamCategoriesCallback>>).data
                return handleSeriesCategoriesResponseSuccessXtreamCodes(
                    seriesCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.message.toString())
            }

            is APIResult.Redirect<*> -> {
                return GetCategoriesResponseModel.getCategoriesResponse("")
            }

            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }


    /**
     * Token-path series categories, with the same mapping.
     */
    suspend fun getSeriesCategoriesOneStreamAPI(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptySeries = false
        var seriesCategoriesCallback: LiveStreamCategoriesCallbackOneStream
        val res = withContext(Dispatchers.IO) {
            authRepo.getSeriesCategoriesOneStreamAPI(oneStreamToken)
        }
        when (res) {
            is APIResult.Success -> {
                seriesCategoriesCallback =
                    (res as APIResult.Success<LiveStreamCategoriesCallbackOneStream>).data
                return handleSeriesCategoriesResponseSuccessOneStreamAPI(
                    seriesCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                return GetCategoriesResponseModel.getCategoriesResponse(res.message.toString())
            }

            is APIResult.Redirect<*> -> {
                // As in the other category fetches, a redirect is reported with an empty message.
                return GetCategoriesResponseModel.getCategoriesResponse("")
            }

            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                return GetCategoriesResponseModel.getCategoriesResponse(res.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }


    /**
     * Fetches series streams on the username/password path. An empty username or password skips
     * the request and is handled like a null result: emptySeries is set and failed is returned. A
     * Redirect leaves emptySeries unchanged.
     */
    suspend fun getSeriesStreams(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        val result = withContext(Dispatchers.IO) {
            if (
                username.isNotEmpty() && password.isNotEmpty()
            ) authRepo.getSeriesStreams(
                username,
                password
            ) else null
        }

        // A literal true is passed in the series slot here, matching the value just set.
        return if (result == null) {
            emptySeries = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val seriesStreamsCallbacks = result.data
                    handleSeriesStreamsResponseSuccessXtreamCodes(seriesStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect<*> -> {
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
                }
            }

        }

    }


    /**
     * Token-path series streams; an empty token skips the request in the same way.
     */
    suspend fun getSeriesStreamsOneStreamAPI(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        val result = withContext(Dispatchers.IO) {
            if (oneStreamToken.isNotEmpty()) authRepo.getSeriesStreamsOneStreamAPI(oneStreamToken) else null
        }

        return if (result == null) {
            emptySeries = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val seriesStreamsCallbacks = result.data
                    handleSeriesStreamsResponseSuccessOneStream(seriesStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect<*> -> {
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
                }
            }

        }

    }


    /**
     * Movie streams for the username/password path, with the same empty-credential and result
     * rules, setting emptyMovies.
     */
    suspend fun getVodStreams(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        val result = withContext(Dispatchers.IO) {
            if (username.isNotEmpty() && password.isNotEmpty())
                authRepo.getVodStreams(
                    username,
                    password
                )
            else null
        }

        return if (result == null) {
            emptyMovies = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val vodStreamsCallbacks = result.data
                    handleVodStreamsResponseSuccessXtreamCodes(vodStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect<*> -> {
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
                }
            }
        }

    }


    /**
     * Token-path movie streams; an empty token skips the request.
     */
    suspend fun getVodStreamsOneStreamAPI(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        val result = withContext(Dispatchers.IO) {
            if (oneStreamToken.isNotEmpty())
                authRepo.getVodStreamsOneStreamAPI(oneStreamToken)
            else null
        }

        return if (result == null) {
            emptyMovies = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val vodStreamsCallbacks = result.data
                    handleVodStreamsResponseSuccessOneStream(vodStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect<*> -> {
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
                }
            }
        }

    }



    // 1) Import Movies Info Actions
    suspend fun initializeMoviesInfoRequestFromImport(loginType: String,
                                                      userID: Int,
                                                      username: String,
                                                      password: String,
                                                      oneStreamToken: String) {
        // Both counters restart here, so a movie run followed by a series run reports counts from
        // 1 for each.
        moviesRequestCountNumber = 0
        seriesRequestCountNumber = 0

        // The queue is cleared and reloaded from userRepo on Dispatchers.IO; an empty queue emits
        // OnEmptyMoviesListFound and stops.
        if (loginType == AppConst.TYPE_API) {
            lastAddedMoviesListXtreamCodes.clear()
            // Load the user's last added movies
            withContext(Dispatchers.IO) {
                lastAddedMoviesListXtreamCodes.addAll(
                    userRepo.getLastAddedMovies("user", userID) ?: arrayListOf()
                )
            }
            if (lastAddedMoviesListXtreamCodes.size <= 0) {
                _events.emit(
                    RepoEvent.OnEmptyMoviesListFound(
                        username,
                        password,
                        loginType,
                        oneStreamToken,
                        userID
                    )
                )
                return
            }

            // Start getting new movies info as from last movie call
            getNextMoviesInfo(username, password, userID, oneStreamToken, loginType)
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            lastAddedMoviesListOneStream.clear()
            // Load the user's last added movies
            withContext(Dispatchers.IO) {
                lastAddedMoviesListOneStream.addAll(
                    userRepo.getLastAddedMoviesOneStreamAPI("user", userID) ?: arrayListOf()
                )
            }
            if (lastAddedMoviesListOneStream.size <= 0) {
                _events.emit(
                    RepoEvent.OnEmptyMoviesListFound(
                        username,
                        password,
                        loginType,
                        oneStreamToken,
                        userID
                    )
                )
                return
            }
            // Start getting new movies info as from last movie call
            getNextMoviesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
        } else {
            // Any loginType other than the two known ones is reported as an empty movie list.
            _events.emit(
                RepoEvent.OnEmptyMoviesListFound(
                    username,
                    password,
                    loginType,
                    oneStreamToken,
                    userID
                )
            )
        }
    }



    /**
     * Starts the series info chain for the user's last-added series. It emits
     * OnEmptySeriesListFound instead when none are stored or loginType is unknown. The counters
     * are not reset here.
     */
    suspend fun initializeSeriesInfoRequestFromImport(loginType: String, userID: Int, username: String, password: String, oneStreamToken: String) {
        // either begins the series info request or emits an event if there are no series

        // sorts between XtreamCodes or OneStream API type
        if (loginType == AppConst.TYPE_API) {
            // The queue is rebuilt from scratch for each run, so items left over from an earlier
            // run are dropped.
            lastAddedSeriesListXtreamCodes.clear()
            withContext(Dispatchers.IO) {
                lastAddedSeriesListXtreamCodes.addAll(
                    userRepo.getLastAddedSeries("user", userID) ?: ArrayList()
                )
            }

            // if the series xtream list is empty, emit an event to reload main items without series
            if (lastAddedSeriesListXtreamCodes.size <= 0) {

                _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
                return
            }

            getNextSeriesInfo(username, password, userID, oneStreamToken, loginType)
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            lastAddedSeriesListOneStream.clear()
            withContext(Dispatchers.IO) {
                lastAddedSeriesListOneStream.addAll(
                    userRepo.getLastAddedSeriesOneStreamAPI("user", userID) ?: ArrayList()
                )
            }

            // if the series onestream api list is empty, emit an event to reload main items without series
            if (lastAddedSeriesListOneStream.size <= 0) {
                _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
                return
            }

            getNextSeriesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
        } else {
            // unknown login type, treat it as having no series
            _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }


    /**
     * The three setters overwrite the shared empty flags that every streams result reports.
     */
    fun setEmptyLive(emptyLive: Boolean) {
        this.emptyLive = emptyLive
    }


    fun setEmptyMovies(emptyMovies: Boolean) {
        this.emptyMovies = emptyMovies
    }


    fun setEmptySeries(emptySeries: Boolean) {
        this.emptySeries = emptySeries
    }

}
