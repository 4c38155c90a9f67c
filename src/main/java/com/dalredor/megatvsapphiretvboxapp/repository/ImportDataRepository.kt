package com.dalredor.megatvsapphiretvboxapp.repository

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class ImportDataRepository(
    private val repo: MyCustomRepositoryClass,
    val authRepo: AuthRepositoryInterface,
    val userRepo: UserRepository, private val context: Context
) {

    /**
     * Emits events to observers
     */
    private val _events = MutableSharedFlow<Any>()
    /**
     * Observers get a read-only view. With no replay or buffer, an emit waits for current
     * collectors, and events sent while nobody is collecting are not delivered to later
     * subscribers.
     */
    val events: SharedFlow<Any> = _events

    //Check if server returns empty categories responses
    private var emptyLive: Boolean = false
    private var emptyMovies: Boolean = false
    private var emptySeries: Boolean = false
    var currentMovieNum: Int = 0
    private var currentMovieNumOneStream: Int = 0
    private var currentSeriesNum: Int = 0
    private var currentSeriesNumOneStream: Int = 0
    private var moviesRequestCountNumber: Int = 0
    private var seriesRequestCountNumber: Int = 0

    /**
     * These lists hold items gathered during an import, one list per source format and content
     * type.
     */
    private var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()
    private var lastAddedSeriesListXtreamCodes = ArrayList<SeriesDBModel>()
    private var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>()
    private var lastAddedSeriesListOneStream = ArrayList<SeriesDBModelOneStream>()

    var currentMovieInfoName: String = ""
    var currentMovieURL: String = ""
    var currentMovieCover: String = ""
    var currentMovieInfoCategoryID: String = ""
    var currentMovieContainerExtension: String = ""
    var currentMovieInfoStreamID: Int = 0

    private var currentMovieInfoNameOneStream: String = ""
    private var currentMovieInfoLinksOneStream: String = ""
    private var currentMovieCoverOneStream: String = ""
    private var currentMovieInfoStreamIDOneStream: String = ""
    private var currentMovieInfoCategoryIDOneStream: String = ""
    private var currentMovieInfoTMDBIDOneStream: String = ""
    private var currentMovieInfoIsAdultOneStream: String = ""
    private var currentMovieInfoRatingOneStream: String = ""
    private var currentMovieInfoGenreOneStream: String = ""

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

    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsArray = ArrayList<Int>()
    private var episodeCover: String = ""



    private fun addNewCategoriesIntoSortedCategoriesListForLive(
        vodCategoriesCallback: List<LiveStreamCategoriesCallback?>,
        liveCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int
    ) {

        // With an empty server list nothing is added to the sorting table, not even the stored
        // categories.
        if (vodCategoriesCallback.isNullOrEmpty()) return

        // Sorting by stored position first means shifting and renumbering start from the order the
        // user already has.
        if (liveCategoriesListSorted.size>1){
            liveCategoriesListSorted.sortBy { it.sortingPos }
        }

        for ((index, categoryLive) in vodCategoriesCallback.withIndex()) {
            // Null entries are skipped, but they still use up an index, so later categories land
            // one position further down.
            if (categoryLive != null) {
                val itemExist = liveCategoriesListSorted.any {
                    it.liveStreamCategoryID == categoryLive.categoryId
                }

                // Server order decides the slot: a new category at index 2 takes position 3, and
                // stored categories at position 3 or higher move up by one, so 3 becomes 4.
                val newPos = index + 1

                if (!itemExist) {
                    val increasePosModels = liveCategoriesListSorted.filter {
                        (it.sortingPos ?: 0) >= newPos
                    }
                    // This changes the caller's objects in place, so the shifted positions stay in
                    // the caller's list after this returns.
                    increasePosModels.forEach {
                        it.sortingPos = (it.sortingPos ?: 0) + 1
                    }
                    val newLiveCategoryItem = LiveStreamCategoryIdDBModel().apply {
                        liveStreamCategoryID = categoryLive.categoryId
                        liveStreamCategoryName = categoryLive.categoryName
                        sortingPos = newPos
                    }
                    liveCategoriesListSorted.add(newLiveCategoryItem)

                    // Re-sorting after each insert keeps list order matching the positions, which
                    // the final renumbering depends on.
                    if (liveCategoriesListSorted.size>1){
                        liveCategoriesListSorted.sortBy { it.sortingPos }
                    }
                }
            }
        }

        // Every category is written, not only new ones, renumbered 1..n by list order. Positions
        // 1, 3, 3 become 1, 2, 3, and ties keep their list order because sortBy is stable.
        liveCategoriesListSorted.forEachIndexed { index, model ->
            val smc = SortingModelClass()
            smc.sortingCategoryID = model.liveStreamCategoryID
            smc.sortingCategoryName = model.liveStreamCategoryName
            smc.sortingUserID = "$userID"
            smc.sortingStreamType = "live"
            smc.sortingType = model.customType
            smc.sortingPos = index + 1
            // Each row is stamped when it is built, so rows from one call can differ by a few
            // milliseconds.
            smc.sortingTimeStamp = System.currentTimeMillis()
            categoriesToAddInSortingTable.add(smc)
        }
    }

    /**
     * Unlike the other variants, only categories missing from the stored list are added to the
     * sorting table. Stored ones are neither renumbered nor re-emitted, and new ones get an empty
     * sorting type.
     */
    private fun addNewCategoriesIntoSortedCategoriesListForLiveOneStream(
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>,
        liveCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>,
        categoriesToAddInSortingTable: ArrayList<SortingModelClass>,
        userID: Int
    ) {

        if (liveCategoriesListSorted.size>1){
            liveCategoriesListSorted.sortBy { it.sortingPos }
        }

        // New categories get positions following this starting value
        var sortingPos = liveCategoriesListSorted.first().sortingPos
            ?: liveCategoriesListSorted.size

        for (categoryLive in vodCategoriesCallback) {
            val itemExist = liveCategoriesListSorted.any {
                categoryLive?.categoryId == it.liveStreamCategoryID
            }

            if (!itemExist) {
                // New categories take consecutive positions in server order. If the first stored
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
     * Same merge as the live variant, but rows are tagged with the "movies" stream type.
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

}
