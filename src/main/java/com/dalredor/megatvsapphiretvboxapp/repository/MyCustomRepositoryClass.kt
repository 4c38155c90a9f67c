/*
 * Forwards database reads and writes for streams, categories, EPG data, favourites, recent-watch
 * progress, parental passwords, sorting and import status to the live-stream handler in Common,
 * and sends user accounts to the multi-user handler. Arguments pass through unchanged, and results
 * come back as the handler returns them. The exceptions are the methods that swap a missing
 * handler or a null result for a default. Near the end, the favourite helpers build a
 * FavouriteDBModel from a stream or series row, write or delete it through the forwarding methods,
 * then change an ImageView's visibility on its UI thread.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import android.view.View
import android.widget.ImageView
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Thin repository over the database handlers held in Common. It keeps no state of its
 * own. Every method reads liveStreamDBHandler or multiUserDBHandler when it is called, so a
 * handler set or replaced later is picked up at the next call. When the handler is absent, each
 * method falls back in one of four ways: returning null, doing nothing, returning a fixed default,
 * or throwing. Each method's fallback is noted where it is not the usual null.
 */
class MyCustomRepositoryClass {

    fun addAllAvailableChannel(
        liveStreamsCallbacks: List<LiveStreamsCallback?>,
        updatedFrom: String
    ): Boolean? {
        // null here means the handler was absent. Any true or false value comes from the handler
        // itself, so a caller can tell a call that never ran from the handler's own answer.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addAllAvailableChannel(
            liveStreamsCallbacks,
            updatedFrom
        ) else null
    }

    fun addLiveRecentlyWatched(liverecentlywatchedstreamidUrl: String?) {
        // Like every Unit-returning method here, a missing handler makes the call a no-op with no
        // signal to the caller. The URL is dropped, not kept for a later attempt.
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.addLiveRecentlyWatched(
                liverecentlywatchedstreamidUrl
            )
        }
    }

    fun deleteExtraLiveRecentlyWatched() {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deleteExtraLiveRecentlyWatched()
        }
    }

    fun makeEmptyHiddenCategories() {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.makeEmptyHiddenCategories()
        }
    }

    fun getLastAddedSeriesOneStream(
        updatedFrom: String,
        playlistID: Int
    ): java.util.ArrayList<SeriesDBModelOneStream>? {
        // updatedFrom and playlistID go to the handler as given. This class adds no filtering, so
        // the handler alone decides which rows come back.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getLastAddedSeriesOneStream(
            updatedFrom,
            playlistID
        ) else null
    }

    fun getLastAddedMoviesOneStreamAPI(
        calledFrom: String,
        playlistID: Int
    ): java.util.ArrayList<VodStreamDBModelOneStream>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getLastAddedMoviesOneStreamAPI(
            calledFrom,
            playlistID
        ) else null
    }


    fun getEPG(epgChannelID: String?): java.util.ArrayList<XMLTVProgrammePojo>? {
        // A null epgChannelID is passed on, not rejected here. A null result covers both a missing
        // handler and a null from the handler, and the two cases are not told apart.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getEPG(
            epgChannelID
        ) else null
    }

    fun getEPGSearch(
        str: String?,
        strDate: String?
    ): java.util.ArrayList<XMLTVProgrammePojo>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getEPGSearch(
            str,
            strDate
        ) else null
    }


    fun getActiveEPGSource(): ArrayList<EPGSourcesModel>? {
        // Read from the handler each time the method runs. This class keeps no copy, so a later
        // call sees any sources added since.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.activeEPGSource else null
    }

    fun getLastSortedCategoryPosition(categoryType: String): Int? {
        // The return type is Int?, not Int, because null stands for a missing handler. A caller
        // that falls back with ?: should pick a value that cannot be mistaken for a real position.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getLastSortedCategoryPosition(
            categoryType
        ) else null
    }

    fun addAllSeriesStreams(
        getSeriesStreamCallbacks: java.util.ArrayList<GetSeriesStreamCallback>?,
        updatedFrom: String
    ): Boolean? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addAllSeriesStreams(
            getSeriesStreamCallbacks,
            updatedFrom
        ) else null
    }

    /**
     * Takes the Content items of LiveStreamCategoriesCallbackOneStream even for series.
     * addLiveCategoriesOneStream and addMovieCategoriesOneStream take the same item type, so only
     * the handler method called differs.
     */
    fun addSeriesCategoriesOneStream(categoryList: java.util.ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?): Boolean? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addSeriesCategoriesOneStream(
            categoryList
        ) else null
    }

    fun addSeriesCategories(
        getSeriesStreamCategoriesCallbacks: java.util.ArrayList<GetSeriesStreamCategoriesCallback>?,
        updatedFrom: String
    ): Boolean? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addSeriesCategories(
            getSeriesStreamCategoriesCallbacks,
            updatedFrom
        ) else null
    }

    fun getAllHiddenCategoriesFromDB(
        playlistID: Int
    ): java.util.ArrayList<PasswordStatusDBModel>? {
        // Returns the same PasswordStatusDBModel type that addPasswordStatus accepts, so a list
        // read here can be edited and passed back through that method.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getAllHiddenCategoriesFromDB(
            playlistID
        ) else null
    }

    fun getAllSeriesCategoriesFromMainTable(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allSeriesCategoriesFromMainTable else null
    }

    fun getAllLiveCategoriesFromMainTable(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allliveCategoriesFromMainTable else null
    }

    fun addAllAvailableMoviesFromAddIntoCustomPage(
        liveStreamsDBModels: List<LiveStreamsDBModel?>?,
        openedCustomCategoryID: String?
    ): Boolean? {
        // Both the list and openedCustomCategoryID may be null and are forwarded without any
        // check. A null list is left to the handler.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addAllAvailableMoviesFromAddIntoCustomPage(
            liveStreamsDBModels,
            openedCustomCategoryID
        ) else null
    }

    fun addAllAvailableSeriesFromAddIntoCustomPage(
        seriesDBModels: List<SeriesDBModel?>?,
        openedCustomCategoryID: String?
    ): Boolean? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addAllAvailableSeriesFromAddIntoCustomPage(
            seriesDBModels,
            openedCustomCategoryID
        ) else null
    }

    fun getAllLiveCategories(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allliveCategories else null
    }

    fun addLiveCategoriesOneStream(categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?): Boolean? {
        // Uses a safe call instead of the if/else form. The handler field is read once, so the
        // check and the call use the same instance, and the result is still null when no handler
        // is set.
        return Common.liveStreamDBHandler?.addLiveCategoriesOneStream(
            categoryList
        )
    }

    fun addLiveCategories(
        liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>,
        updatedFrom: String
    ) {
        // Returns Unit, unlike addMovieCategories and addSeriesCategories, so callers get no
        // result to check for live categories.
        if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addLiveCategories(
            liveStreamCategoriesCallback,
            updatedFrom
        )
    }

    fun deleteAllEPGSources(playlistID: Int, currentUserLoginType: String) {
        if (Common.liveStreamDBHandler != null) {
            // playlistID and currentUserLoginType together select the rows to remove.
            // deletePasswordDataForUser and makeEmptyEPGWithUserID take the same pair in the same
            // order.
            Common.liveStreamDBHandler!!.deleteAllEPGSources(
                playlistID,
                currentUserLoginType
            )
        }
    }

    fun deletePasswordDataForUser(playlistID: Int, currentUserLoginType: String) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deletePasswordDataForUser(
                playlistID,
                currentUserLoginType
            )
        }
    }

    fun makeEmptyLiveStreams(
        playlistID: Int,
        currentUserLoginType: String,
        updatedFrom: String,
        shouldClearAllData: Boolean
    ) {
        if (Common.liveStreamDBHandler != null) {
            // shouldClearAllData is forwarded unchanged, so this class never chooses between a
            // full and a partial clear. The VOD and series variants below take the same four
            // arguments in the same order.
            Common.liveStreamDBHandler!!.makeEmptyLiveStreams(
                playlistID,
                currentUserLoginType,
                updatedFrom,
                shouldClearAllData
            )
        }
    }

    fun makeEmptyVODStreams(
        playlistID: Int,
        currentUserLoginType: String,
        updatedFrom: String,
        shouldClearAllData: Boolean
    ) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.makeEmptyVODStreams(
                playlistID,
                currentUserLoginType,
                updatedFrom,
                shouldClearAllData
            )
        }
    }

    fun makeEmptySeriesStreams(
        playlistID: Int,
        currentUserLoginType: String,
        updatedFrom: String,
        shouldClearAllData: Boolean
    ) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.makeEmptySeriesStreams(
                playlistID,
                currentUserLoginType,
                updatedFrom,
                shouldClearAllData
            )
        }
    }

    fun makeEmptyLiveCategory(
        playlistID: Int,
        currentUserLoginType: String,
        updatedFrom: String
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Takes no shouldClearAllData flag, unlike the stream variants. The series and movie
            // category variants further down use this same three-argument form.
            Common.liveStreamDBHandler!!.makeEmptyLiveCategory(
                playlistID,
                currentUserLoginType,
                updatedFrom
            )
        }
    }

    fun getDateDBStatus(playlistID: Int): ArrayList<ImportStatusModel?> {
        // A fresh list is built on every call, so a caller may add to it or clear it without
        // touching any list the handler holds.
        val data: ArrayList<ImportStatusModel?> = ArrayList()
        // The try turns both a missing handler and a failing query into an empty result. With no
        // handler, adddata is null, and the !! below throws a NullPointerException that the catch
        // absorbs.
        try {
            val adddata = Common.liveStreamDBHandler?.getdateDBStatus(
                playlistID
            )

            // If the handler throws, data is still empty at return, so a caller cannot tell a
            // failure from a playlist with no status rows.
            data.addAll(adddata!!)
        } catch (e: Exception) {

        }
        return data
    }


    fun getImportTableCount(type: String): Int? {
        // A 0 here comes from the handler, while null means there is no handler. A caller
        // comparing the count with 0 has to handle null on its own.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getImportTableCount(
            type
        ) else null
    }

    fun updateImportStatus(streamType: String, downloadedStatus: String) {
        // Two-argument overload. The one further down also forwards a sourceRef. Both pass the
        // strings unchanged and do nothing without a handler.
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.updateImportStatus(
                streamType,
                downloadedStatus
            )
        }
    }

    fun addMovieCategoriesOneStream(categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?): Boolean? {
        // Same item type as the series and live one-stream category methods. Only the handler
        // method differs, and a null list is forwarded as is.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addMovieCategoriesOneStream(
            categoryList
        ) else null
    }

    fun addMovieCategories(
        vodCategoriesCallback: List<VodCategoriesCallback?>,
        updatedFrom: String
    ): Boolean? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addMovieCategories(
            vodCategoriesCallback,
            updatedFrom
        ) else null
    }

    fun getAllMovieCategoriesFromMainTable(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allMovieCategoriesFromMainTable else null
    }

    fun addEPGTesting2(postValueArrayList: ArrayList<XMLTVProgrammePojo>?): Boolean? {
        // The whole list goes to the handler in one call, and this class does no batching. A null
        // list is passed on, not turned into an empty one.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addEPGTesting2(
            postValueArrayList
        ) else null
    }

    fun getAllMovieCategoriesHavingParentIdZero(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allMovieCategoriesHavingParentIdZero else null
    }

    fun addAllAvailableMoviesOneStreamAPI(vodStreamsList: java.util.ArrayList<VodStreamsCallbackOneStream.Content>?): Boolean? {
        // Same single-read safe call as addLiveCategoriesOneStream. A null vodStreamsList is
        // passed through, and the result is null when no handler is set.
        return Common.liveStreamDBHandler?.addAllAvailableMoviesOneStreamAPI(
            vodStreamsList
        )
    }

    fun addAllAvailableMovies(
        vodStreamsCallbacks: List<VodStreamsCallback?>,
        updatedFrom: String
    ): Boolean? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addAllAvailableMovies(
            vodStreamsCallbacks,
            updatedFrom
        ) else null
    }

    fun getAllMovieCategoriesHavingParentIdZeroForParental(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allMovieCategoriesHavingParentIdZeroForParental else null
    }

    fun clearBackupTables() {
        if (Common.liveStreamDBHandler != null) {
            // clearBackupTables, clearOriginalTables and copyPlaylistContentFromBackupTables are
            // independent calls. This class enforces no order between clearing and copying, so the
            // caller must run them in the order it needs.
            Common.liveStreamDBHandler!!.clearBackupTables()
        }
    }

    fun clearOriginalTables() {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.clearOriginalTables()
        }
    }

    fun copyPlaylistContentFromBackupTables() {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.copyPlaylistContentFromBackupTables()
        }
    }

    fun getAllLiveStreasWithCategoryId(
        categortID: String?,
        streamType: String,
        isLimitApplied: Boolean
    ): java.util.ArrayList<LiveStreamsDBModel> {
        // Unlike the nullable getters, this one promises a non-null list. The !! throws a
        // NullPointerException when the handler is absent or returns null, so call it only once
        // Common.liveStreamDBHandler is set.
        return (if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.getAllLiveStreasWithCategoryId(
                categortID,
                streamType,
                isLimitApplied
            )
        } else {
            null
        })!!
    }

    fun getAllStreamsFromRecentWatch(s: String): java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        // The string s is handed to the handler unchanged. getAllMovieStreamsFromRecentWatchDB
        // below has the same shape and calls a different handler method.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getAllStreamsFromRecentWatch(
            s
        ) else null
    }


    fun getAllMovieStreamsFromRecentWatchDB(s: String): java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getAllMovieStreamsFromRecentWatchDB(
            s
        ) else null
    }

    fun getAllStreamsFromRecentWatchForContinueWatchingAdapter(): java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        // Takes no filter at all, unlike the two recent-watch getters above, which each pass a
        // string to the handler.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allStreamsFromRecentWatchForContinueWatchingAdapter else null
    }

    fun getAllFavourites(
        streamType: String?,
        playlistID: Int
    ): java.util.ArrayList<FavouriteDBModel>? {
        // A null streamType is forwarded as is. playlistID is a plain Int, so every call supplies
        // one.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getAllFavourites(
            streamType,
            playlistID
        ) else null
    }

    fun getSeriesStreamsWithSeriesId(seriesID: String): SeriesDBModel? {
        // Returns one SeriesDBModel, not a list. null covers both a missing handler and a null
        // from the handler, with no way to tell which.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getSeriesStreamsWithSeriesId(
            seriesID
        ) else null
    }

    fun getRecentWatchedByStreamID(streamID: String): java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getRecentWatchedByStreamID(
            streamID
        ) else null
    }

    fun getSingleLiveMovieInfoFromDB(key: String?, streamType: String?): LiveStreamsDBModel? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getSingleLiveMovieInfoFromDB(
            key,
            streamType
        ) else null
    }


    // for series
    fun getAllSeriesStreamsWithCategoryId(
        categoryID: String?,
        isLimitApplied: Boolean
    ): java.util.ArrayList<SeriesDBModel?> {
        // Same non-null contract as getAllLiveStreasWithCategoryId: the !! throws when there is no
        // handler or the handler returns null. Elements may still be null, as the element type
        // allows.
        return (if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.getAllSeriesStreamsWithCategoryId(
                categoryID,
                isLimitApplied
            )
        } else {
            null
        })!!
    }

    fun getUserDetails(playlistID: Int): MultiUserDBModel? {
        // Reads the multi-user handler, not the live-stream one. This can return a user while
        // liveStreamDBHandler is unset, and the reverse also holds.
        return if (Common.multiUserDBHandler != null) Common.multiUserDBHandler!!.getUserDetails(
            playlistID
        ) else null
    }

    fun getUncatCount(
        categoryID: String,
        streamType: String,
        currentAPPType: String?,
        calledFromSettings: Boolean
    ): Int? {
        // Arguments go in the order categoryID, streamType, currentAPPType, calledFromSettings.
        // Two of them are Strings, so a swap between those two would still compile.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getUncatCount(
            categoryID, streamType, currentAPPType, calledFromSettings
        ) else null
    }

    // for series
    fun getUncatCountSeries(
        categoryID: String,
        calledFromSettings: Boolean,
        currentAPPType: String?
    ): Int? {
        // The order here is categoryID, calledFromSettings, currentAPPType, which differs from
        // getUncatCount. The flag comes before the app type both here and in the handler call.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getUncatCountSeries(
            categoryID, calledFromSettings, currentAPPType
        ) else null
    }

    fun updateAllRecordsBySeriesNumRecentWatchDB(streamID: String?): Int? {
        // The Int comes from the handler unchanged. Its companion updateAllRecordsRecentWatchDB
        // below takes a non-null streamID, while this one accepts null.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.updateAllRecordsBySeriesNumRecentWatchDB(
            streamID
        ) else null
    }

    fun updateAllRecordsRecentWatchDB(streamID: String): Int? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.updateAllRecordsRecentWatchDB(
            streamID
        ) else null
    }

    fun getAllLiveStreamsArchive(liveStreamCategoryID: String?): java.util.ArrayList<LiveStreamsDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getAllLiveStreamsArchive(
            liveStreamCategoryID
        ) else null
    }

    fun deleteALLLiveRecentlyWatched() {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deleteALLLiveRecentlyWatched()
        }
    }

    fun getAllLiveStreamsArchiveOneStream(liveStreamCategoryID: String?): java.util.ArrayList<LiveStreamsDBModel>? {
        // Calls the same handler method as getAllLiveStreamsArchive, so for the same category ID
        // both methods return the same result.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getAllLiveStreamsArchive(
            liveStreamCategoryID
        ) else null
    }

    fun getAllPassword(playlistID: Int): java.util.ArrayList<PasswordDBModel> {
        // Non-null contract again: the !! throws when the handler is absent or returns null, so an
        // empty password list only arrives as an empty list from the handler.
        return (if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.getAllPassword(
                playlistID
            )
        } else {
            null
        })!!
    }

    fun getSearchRecordsSeries(str: String?): java.util.ArrayList<SeriesDBModel?>? {
        // getSearchRecordsSeries and getSearchRecords each forward one nullable search string.
        // They differ only in the handler method and the element type returned.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getSearchRecordsSeries(
            str
        ) else null
    }

    fun importDataStatusArrayList(
        importStatusList: java.util.ArrayList<ImportStatusModel?>,
        type: String?
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Element type allows nulls, matching what the Int overload of getDateDBStatus
            // returns. That list can be passed here without converting it.
            Common.liveStreamDBHandler!!.importDataStatusArrayList(
                importStatusList,
                type
            )
        }
    }

    fun getAllRecentlyWatchedLiveStreams(): java.util.ArrayList<LiveStreamsDBModel?>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allRecentlyWatchedLiveStreams else null
    }

    fun addAllAvailableChannelOneStreamAPI(liveStreamsList: java.util.ArrayList<LiveStreamsCallbackOneStreamAPI.Content>?): Boolean? {
        // Single-read safe call. A null liveStreamsList is forwarded, and the result is null
        // without a handler.
        return Common.liveStreamDBHandler?.addAllAvailableChannelOneStreamAPI(
            liveStreamsList
        )
    }

    fun addAllSeriesStreamsOneStreamAPI(seriesStreamsList: java.util.ArrayList<GetSeriesStreamCallbackOneStream.Content>?): Boolean? {
        // Same pattern for series streams. Callers receive null both when no handler is set and
        // when the handler itself answers null.
        return Common.liveStreamDBHandler?.addAllSeriesStreamsOneStreamAPI(
            seriesStreamsList
        )
    }

    fun getSearchRecords(str: String?): java.util.ArrayList<LiveStreamsDBModel?>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getSearchRecords(
            str
        ) else null
    }

    fun makeEmptySeriesCategories(
        playlistID: Int,
        currentUserLoginType: String,
        updatedFrom: String
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Series category variant of the three-argument clear. Like the others, it forwards
            // playlistID, currentUserLoginType and updatedFrom in that order.
            Common.liveStreamDBHandler!!.makeEmptySeriesCategories(
                playlistID,
                currentUserLoginType,
                updatedFrom
            )
        }
    }

    fun makeEmptyMovieCategory(
        playlistID: Int,
        currentUserLoginType: String,
        updatedFrom: String
    ) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.makeEmptyMovieCategory(
                playlistID,
                currentUserLoginType,
                updatedFrom
            )
        }
    }

    fun checkUserExists(playlistID: Int): Int {
        // Starts at 0, so a missing multi-user handler reads as no user. Any other value is
        // whatever checkUserExists returns; for example, a handler answer of 1 is passed back as
        // 1.
        var userExists = 0
        if (Common.multiUserDBHandler != null) userExists =
            Common.multiUserDBHandler!!.checkUserExists(
                playlistID
            )
        return userExists
    }

    fun checkRegistration(loggedInUser: MultiUserDBModel?): Boolean {
        // false is also the answer when no multi-user handler exists, so a missing handler looks
        // the same as an unregistered user.
        var alreadyLoggedIn = false
        // Fields go in by position: name, username, password, magportal2, loggedInUsing,
        // magportal. A null loggedInUser makes all six null. Each argument list has to follow its
        // own handler method's signature.
        if (Common.multiUserDBHandler != null) alreadyLoggedIn =
            Common.multiUserDBHandler!!.checkregistration(
                loggedInUser?.name,
                loggedInUser?.username,
                loggedInUser?.password,
                loggedInUser?.magportal2,
                loggedInUser?.loggedInUsing,
                loggedInUser?.magportal

            )
        return alreadyLoggedIn
    }

    fun getLoggedInUserAutoID(loggedInUser: MultiUserDBModel?): Int {
        // -1 is returned when there is no multi-user handler. Otherwise the handler's value is
        // returned as is.
        var getLoggedInUserAutoID = -1
        if (Common.multiUserDBHandler != null) {
            // Here the order is name, username, password, magportal, loggedInUsing, magportal2.
            // The two magportal fields sit in the opposite positions from checkRegistration.
            getLoggedInUserAutoID = Common.multiUserDBHandler!!.getAutoIdLoggedInUser(
                loggedInUser?.name,
                loggedInUser?.username,
                loggedInUser?.password,
                loggedInUser?.magportal,
                loggedInUser?.loggedInUsing,
                loggedInUser?.magportal2
            )
        }
        return getLoggedInUserAutoID
    }

    fun deleteUserAPI(playlistID: Int) {
        // Removes only through the multi-user handler. Rows under the same playlistID in the
        // live-stream handler are handled by deleteDataForUser, deletePasswordDataForUser and the
        // related delete methods.
        if (Common.multiUserDBHandler != null) {
            Common.multiUserDBHandler!!.deleteUserAPI(playlistID)
        }
    }

    fun getAllSeriesCategoriesForParental(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allSeriesCategoriesForParental else null
    }

    fun getPanelEPGSource(playlistID: Int): Int? {
        // The Int? result is the handler's value for this playlist, or null without a handler.
        // updatePanelEPGSourceToDefault further down changes the same setting with no playlist
        // argument.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getPanelEPGSource(
            playlistID
        ) else null
    }

    fun getAllliveCategoriesForParental(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allliveCategoriesForParental else null
    }

    fun getAllSeriesCategoriesMain(): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.allSeriesCategoriesMain else null
    }

    fun addStreamIntoRecentWatch(continueWatchingMoviesSeriesClass: ContinueWatchingMoviesSeriesClass?) {
        // A null model is forwarded, not rejected here. Without a handler the entry is dropped
        // with no signal.
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.addStreamIntoRecentWatch(
                continueWatchingMoviesSeriesClass
            )
        }
    }

    fun liveRecentlyWatchedCount(): Int? {
        // Called as a handler function with no arguments, unlike getAllRecentlyWatchedLiveStreams,
        // which reads a handler property.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.liveRecentlyWatchedCount() else null
    }

    fun deleteLiveRecentlyWatched(s: String?) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deleteLiveRecentlyWatched(s)
        }
    }

    fun getCustomCategories(streamType: String): java.util.ArrayList<LiveStreamCategoryIdDBModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getCustomCategories(
            streamType
        ) else null
    }

    fun isStreamAvailableInRecentWatch(openedStreamId: String, playlistID: Int): Int? {
        // The Int? result is the handler's answer for this stream and playlist. null means no
        // handler, so it must not be read as not present.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.isStreamAvailableInRecentWatch(
            openedStreamId,
            playlistID
        ) else null
    }

    fun updateStreamRecentWatchTime(
        seektime: String,
        openedStreamID: String,
        duration: String
    ) {
        if (Common.liveStreamDBHandler != null) {
            // All three arguments are Strings, so swapped positions still compile. The order is
            // seektime, openedStreamID, duration both here and in the handler call.
            Common.liveStreamDBHandler!!.updateStreamRecentWatchTime(
                seektime,
                openedStreamID,
                duration
            )
        }
    }

    fun deleteSeriesRecentwatch(episodeID: String?) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deleteSeriesRecentwatch(episodeID)
        }
    }

    fun getRecentWatchedByEpisodeID(episodeId: String?): ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getRecentWatchedByEpisodeID(
            episodeId
        ) else null
    }

    fun getRecentWatchedBySeriesID(seriesID: String?): ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getRecentWatchedBySeriesID(
            seriesID
        ) else null
    }

    fun isRecentSeriesStreamAvailable(episodeId: String?): Int? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.isRecentSeriesStreamAvailable(
            episodeId
        ) else null
    }

    fun updateSeriesRecentWatch(episodeId: String?, seekTime: Long): Int? {
        // Takes seekTime as a Long, while updateStreamRecentWatchTime takes its seek time as a
        // String. Each method matches its own handler call.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.updateSeriesRecentWatch(
            episodeId,
            seekTime
        ) else null
    }

    fun deleteALLRecentWatchedStreams(s: String) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deleteALLRecentWatchedStreams(s)
        }
    }

    fun renameCustomCategory(
        catName: String,
        catID: String?
    ): Boolean? {
        // catName must be non-null here, but catID may be null. Both are forwarded without checks.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.renameCustomCategory(
            catName,
            catID
        ) else null
    }

    fun getTotalNumberOFChannelsWithEPG(sourceRef: String): Int? {
        // sourceRef is a String in these EPG counters and in makeEmptyEPGWithSourceRef.
        // deleteEPGSource and updateEPGSource take it as an Int.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getTotalNumberOFChannelsWithEPG(
            sourceRef
        ) else null
    }

    fun getEPGCountWithSourceRef(sourceRef: String): Int? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getEPGCountWithSourceRef(
            sourceRef
        ) else null
    }

    fun makeEmptyEPGWithSourceRef(sourceRef: String?) {
        if (Common.liveStreamDBHandler != null) {
            // A null sourceRef is forwarded. Without a handler no EPG rows are removed.
            Common.liveStreamDBHandler!!.makeEmptyEPGWithSourceRef(sourceRef)
        }
    }

    fun deleteALLRecentwatchMoviesSeries() {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deleteALLRecentwatchMoviesSeries()
        }
    }

    fun deleteDataForUser(playlistID: Int) {
        if (Common.liveStreamDBHandler != null) {
            // Removes rows for the playlist through the live-stream handler only. The account
            // itself goes through deleteUserAPI.
            Common.liveStreamDBHandler!!.deleteDataForUser(
                playlistID
            )
        }
    }

    fun deleteImportStatusForUser(playlistID: Int, currentUserLoginType: String?) {
        if (Common.liveStreamDBHandler != null) {
            // Two-argument overload. A later overload also forwards currentAPPType to the handler.
            Common.liveStreamDBHandler!!.deleteImportStatusForUser(
                playlistID, currentUserLoginType
            )
        }
    }

    fun deleteFromParentalPasswordSkipStatus(playlistID: Int) {
        if (Common.liveStreamDBHandler != null) {
            // Clears the parental skip status for one playlist. The password rows themselves go
            // through deletePasswordDataForUser.
            Common.liveStreamDBHandler!!.deleteFromParentalPasswordSkipStatus(
                playlistID
            )
        }
    }

    fun getLiveStreamFavouriteRow(categoryID: String?, streamID: String): LiveStreamsDBModel? {
        // Returns one row for the category and stream pair. categoryID may be null, but streamID
        // may not.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getLiveStreamFavouriteRow(
            categoryID,
            streamID
        ) else null
    }

    fun getStreamStatusInRecentWatch(
        openedStreamId: String,
        userIdReferred: Int
    ): java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        // userIdReferred is passed in the position where other recent-watch methods pass a
        // playlistID, as the signature shows.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getStreamStatusInRecentWatch(
            openedStreamId,
            userIdReferred
        ) else null
    }

    fun addToFavourite(
        favourite: FavouriteDBModel?,
        type: String?
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Both favourite and type may be null. With no handler the favourite is dropped
            // without error, and no result reaches addChannelToFavourite.
            Common.liveStreamDBHandler!!.addToFavourite(
                favourite,
                type
            )
        }
    }

    fun deleteFavourite(streamID: String?, playlistID: Int) {
        if (Common.liveStreamDBHandler != null) {
            // Deletes by stream ID and the given Int. deleteChannelFromFavourite supplies the
            // current user ID as that Int.
            Common.liveStreamDBHandler!!.deleteFavourite(streamID, playlistID)
        }
    }

    /** 1 when the stream is a favourite of the current user, else 0 (also without a handler). */
    fun channelIsFavourite(streamID: String?, categoryID: String?): Int {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.channelIsFavourite(streamID, categoryID) else 0
    }

    /** Saves the movie as a favourite of the current user, then shows the row's heart. */
    fun addChannelToFavourite(movie: LiveStreamsDBModel, adapterType: String, ivFavorite: ImageView) {
        val favourite = FavouriteDBModel()
        // Five fields are copied from the row, and userID is taken from Common.getUserID using the
        // ImageView's context, not from the row.
        favourite.streamID = movie.streamId
        favourite.categoryID = movie.categoryId
        favourite.name = movie.name
        favourite.num = movie.num
        favourite.userID = Common.getUserID(ivFavorite.context)
        // The row's own streamType becomes the favourite type, whereas the series overload always
        // passes the literal "series".
        addToFavourite(favourite, movie.streamType)
        // post queues the change on the view's UI thread, so this also works from a background
        // thread. The heart is shown even without a handler, since addToFavourite returns nothing
        // to check.
        ivFavorite.post { ivFavorite.visibility = View.VISIBLE }
    }

    /** Saves the series as a favourite of the current user, then shows the row's heart. */
    fun addChannelToFavourite(series: SeriesDBModel, adapterType: String, ivFavorite: ImageView) {
        val favourite = FavouriteDBModel()
        // seriesID is stored in streamID, so series favourites are keyed by series ID.
        // deleteChannelFromFavourite must be given that same ID to remove one.
        favourite.streamID = series.seriesID
        favourite.categoryID = series.categoryId
        favourite.name = series.name
        favourite.num = series.num
        favourite.userID = Common.getUserID(ivFavorite.context)
        addToFavourite(favourite, "series")
        ivFavorite.post { ivFavorite.visibility = View.VISIBLE }
    }

    /** Removes the stream from the current user's favourites, then hides the row's heart. */
    fun deleteChannelFromFavourite(streamID: String, adapterType: String, ivFavorite: ImageView) {
        // The current user ID is passed as deleteFavourite's playlistID argument, matching how
        // addChannelToFavourite fills userID.
        deleteFavourite(streamID, Common.getUserID(ivFavorite.context))
        // GONE, not INVISIBLE, so the heart gives up its space in the row. Like the add methods,
        // this runs whether or not a handler was present.
        ivFavorite.post { ivFavorite.visibility = View.GONE }
    }

    fun deleteUnavailableCategoriesFromSortingTable(categoryIDsToDeleteFromDB: String) {
        if (Common.liveStreamDBHandler != null) {
            // All IDs travel in one String. Their format is whatever the caller and handler share,
            // and this class does not split or validate it.
            Common.liveStreamDBHandler!!.deleteUnavailableCategoriesFromSortingTable(
                categoryIDsToDeleteFromDB
            )
        }
    }

    fun getRelatedSeriesStreamsWithCategoryIdLimit(categoryID: String?): java.util.ArrayList<SeriesDBModel?>? {
        // categoryID may be null. The size limit implied by the method name is applied by the
        // handler, not here.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getRelatedSeriesStreamsWithCategoryIdLimit(
            categoryID
        ) else null
    }

    fun getRelatedLiveMoviesStreamsWithCategoryIdLimit(
        categoryID: String?,
        streamType: String
    ): java.util.ArrayList<LiveStreamsDBModel?>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getRelatedLiveMoviesStreamsWithCategoryIdLimit(
            categoryID,
            streamType
        ) else null
    }

    fun makeEmptyEPGWithUserID(playlistID: Int, currentUserLoginType: String) {
        if (Common.liveStreamDBHandler != null) {
            // Clears EPG rows by the playlistID and currentUserLoginType pair, while
            // makeEmptyEPGWithSourceRef clears them by source.
            Common.liveStreamDBHandler!!.makeEmptyEPGWithUserID(
                playlistID,
                currentUserLoginType
            )
        }
    }

    fun addMultiUser(playlist: MultiUserDBModel?) {
        if (Common.multiUserDBHandler != null) {
            // Third argument order for the same model: name, username, password, magportal2,
            // magportal, loggedInUsing, playlistIcon, activationCode. A null playlist makes all
            // eight null.
            Common.multiUserDBHandler!!.addmultiusers(
                playlist?.name,
                playlist?.username,
                playlist?.password,
                playlist?.magportal2,
                playlist?.magportal,
                playlist?.loggedInUsing,
                playlist?.playlistIcon,
                playlist?.activationCode
            )
        }
    }

    fun addParentalPassword(passwordDBModel: PasswordDBModel) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.addParentalPassword(passwordDBModel)
        }
    }

    fun getChannelDetails(
        channelNumJumping: String?,
        streamType: String
    ): java.util.ArrayList<LiveStreamsDBModel?>? {
        // channelNumJumping is passed as a String, not a number, and a list comes back, so one
        // channel number can yield several rows.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getChannelDetails(
            channelNumJumping,
            streamType
        ) else null
    }

    fun getAllSelectedStreamsOfCustomCategories(
        categoryID: String?,
        openedCustomCategoryID: String?,
        streamType: String
    ): Int? {
        // Returns an Int?, not a list. null means no handler, not zero selected streams.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getAllSelectedStreamsOfCustomCategories(
            categoryID,
            openedCustomCategoryID, streamType
        ) else null
    }

    fun deleteCustomCategories(catID: String?) {
        if (Common.liveStreamDBHandler != null) {
            // Not paired with makeEmptyCustomStreams here. The caller decides whether to call both
            // for a category.
            Common.liveStreamDBHandler!!.deleteCustomCategories(
                catID
            )
        }
    }

    fun makeEmptyCustomStreams(catID: String?, streamType: String) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.makeEmptyCustomStreams(
                catID,
                streamType
            )
        }
    }

    fun getEPGTesting(
        channelID: Nothing?,
        currentTime: String
    ): ArrayList<XMLTVProgrammePojo>? {
        // The type Nothing? admits only null, so every caller passes null as channelID. The
        // handler is reached with a null channel and a time string.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getEPGTesting(
            channelID,
            currentTime
        ) else null
    }

    fun deleteFromRecentMoviesSeriesInfoTable(playlistID: Int) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.deleteFromRecentMoviesSeriesInfoTable(
                playlistID
            )
        }
    }

    fun clearRecentMoviesInfoTable(updatedFrom: String) {
        if (Common.liveStreamDBHandler != null) {
            // Forwards only updatedFrom. deleteFromRecentMoviesSeriesInfoTable clears by
            // playlistID instead.
            Common.liveStreamDBHandler!!.clearRecentMoviesInfoTable(updatedFrom)
        }
    }

    fun addToRecentMoviesSeriesInfoTable(
        recentMoviesInfoModel: RecentMoviesInfoModel,
        updatedFrom: String,
        playlistID: Int
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Writes one model with updatedFrom and playlistID. The one-stream variant further
            // down takes the model alone.
            Common.liveStreamDBHandler!!.addToRecentMoviesSeriesInfoTable(
                recentMoviesInfoModel,
                updatedFrom,
                playlistID
            )
        }
    }

    fun getLastAddedSeries(
        updatedFrom: String,
        playlistID: Int
    ): java.util.ArrayList<SeriesDBModel?>? {
        // Same arguments as getLastAddedSeriesOneStream, but this returns SeriesDBModel rows with
        // nullable elements.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getLastAddedSeries(
            updatedFrom,
            playlistID
        ) else null
    }

    fun getLastAddedMovies(
        calledFrom: String,
        playlistID: Int
    ): java.util.ArrayList<LiveStreamsDBModel?>? {
        // calledFrom and playlistID go through unchanged. The one-stream variant returns
        // VodStreamDBModelOneStream instead of LiveStreamsDBModel.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getLastAddedMovies(
            calledFrom,
            playlistID
        ) else null
    }

    fun getLastAddedMoviesSeriesFromDB(
        streamType: String
    ): ArrayList<RecentMoviesInfoModel> {
        // The safe call yields null without a handler, and !! then throws, as it also does if the
        // handler returns null. The non-null return relies on both being present.
        return Common.liveStreamDBHandler?.getLastAddedMoviesSeriesFromDB(
            streamType
        )!!
    }

    fun upDatePassword(username: String, newPassword: String, playlistID: Int): Boolean? {
        // The new password is forwarded as given. This class does no checks on username or
        // password.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.upDatePassword(
            username,
            newPassword,
            playlistID
        ) else null
    }

    fun updateParentalPasswordStatus(username: String, s: String, playlistID: Int): Boolean? {
        // s is forwarded between username and playlistID in that position. Its meaning is set by
        // the handler.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.updateParentalPasswordStatus(
            username,
            s,
            playlistID
        ) else null
    }

    fun updateEPGSource(
        sourceName: String,
        sourceType: String?,
        sourceUrl: String,
        defaultSource: String,
        sourceRef: Int
    ) {
        if (Common.liveStreamDBHandler != null) {
            // sourceRef is an Int here, like deleteEPGSource. The other four values are forwarded
            // by position, three of them as non-null Strings.
            Common.liveStreamDBHandler!!.updateEPGSource(
                sourceName,
                sourceType,
                sourceUrl,
                defaultSource,
                sourceRef
            )
        }
    }

    fun addEPGSource(
        playlistName: String?,
        epgSourceType: String,
        source_url: String,
        defaultSource: String
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Has no sourceRef, unlike updateEPGSource. playlistName may be null, while the type,
            // URL and default flag may not.
            Common.liveStreamDBHandler!!.addEPGSource(
                playlistName,
                epgSourceType,
                source_url,
                defaultSource
            )
        }
    }

    fun checkIfEPGSourceAlreadyExists(sourceUrl: String): Int? {
        // null means no handler, so a caller checking for an existing source must not treat null
        // as not found.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.checkIfEPGSourceAlreadyExists(
            sourceUrl
        ) else null
    }

    fun getEpgSources(): ArrayList<EPGSourcesModel>? {
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.epgSources else null
    }

    fun updateImportStatus(streamType: String, downloadedStatus: String, sourceRef: String) {
        if (Common.liveStreamDBHandler != null) {
            // Three-argument overload. It adds sourceRef to the two-argument form and, like it,
            // does nothing without a handler.
            Common.liveStreamDBHandler!!.updateImportStatus(
                streamType,
                downloadedStatus, sourceRef
            )
        }
    }

    fun deleteFromRecentMoviesSeriesInfoTableOneStream(playlistID: Int) {
        if (Common.liveStreamDBHandler != null) {
            // Clears by playlistID, like the non-one-stream variant above, but calls a separate
            // handler method.
            Common.liveStreamDBHandler!!.deleteFromRecentMoviesSeriesInfoTableOneStream(
                playlistID
            )
        }
    }

    fun addToRecentMoviesSeriesInfoTableOneStream(recentMoviesInfoModel: RecentMoviesInfoModel) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.addToRecentMoviesSeriesInfoTableOneStream(
                recentMoviesInfoModel
            )
        }
    }

    fun getParentalPasswordStatus(
        usernameDB: String,
        playlistID: Int
    ): PasswordStatusDBModel? {
        // usernameDB and playlistID together select one status row. null covers a missing handler
        // and a null from the handler alike.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getParentalPasswordStatus(
            usernameDB,
            playlistID
        ) else null
    }

    fun getOriginalCatIDFromCustomID(
        categoryID: String?,
        type: String?,
        streamID: String?
    ): Int? {
        // Takes a String categoryID and returns an Int?, so the original category ID arrives
        // numeric. null also means no handler.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getOriginalCatIDFromCustomID(
            categoryID, type,
            streamID
        ) else null
    }

    fun updateSeriesEpisodeRecentWatchTime(
        s: String,
        s1: String,
        s2: String
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Three positional Strings forwarded in order s, s1, s2. A swap would compile
            // unnoticed.
            Common.liveStreamDBHandler!!.updateSeriesEpisodeRecentWatchTime(
                s,
                s1,
                s2
            )
        }
    }

    fun getStreamsCount(streamType: String): Int? {
        // null means no handler. A real count of 0 comes back as 0.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getStreamsCount(
            streamType
        ) else null
    }

    fun checkFavourite(
        streamId: String?,
        categoryId: String?,
        streamType: String?,
        playlistID: Int
    ): ArrayList<FavouriteDBModel>? {
        // Returns the matching favourite rows, not a flag. An empty list and null mean different
        // things: no match, or no handler.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.checkFavourite(
            streamId,
            categoryId, streamType, playlistID
        ) else null
    }

    fun getFavouriteCount(streamType: String, playlistID: Int): Int? {
        // Counts favourites for one stream type and playlist. null means no handler.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getFavouriteCount(
            streamType,
            playlistID
        ) else null
    }

    fun getAllUsers(): java.util.ArrayList<MultiUserDBModel> {
        // Both a missing handler and a null from getAllUsers give a new empty list, so callers
        // never receive null.
        return if (Common.multiUserDBHandler != null) {
            val allUsers = Common.multiUserDBHandler!!.getAllUsers()
            if (allUsers != null) {
                allUsers
            } else {
                java.util.ArrayList<MultiUserDBModel>()
            }
        } else {
            java.util.ArrayList<MultiUserDBModel>()
        }
    }

    fun deleteEPGSource(sourceRef: Int) {
        if (Common.liveStreamDBHandler != null) {
            // Takes sourceRef as an Int, while the EPG counters and makeEmptyEPGWithSourceRef take
            // it as a String.
            Common.liveStreamDBHandler!!.deleteEPGSource(sourceRef)
        }
    }

    fun updatePanelEPGSourceToDefault() {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.updatePanelEPGSourceToDefault()
        }
    }

    fun sortingTableCount(): Int? {
        // null means no handler. Callers testing for an empty sorting table need to handle null
        // separately from 0.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.sortingTableCount() else null
    }

    fun addCustomSortingCategories(sortingModelClass: SortingModelClass): Boolean? {
        // Writes a single entry and passes back the handler's Boolean. addSortingCategories below
        // writes a list and returns nothing.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.addCustomSortingCategories(
            sortingModelClass
        ) else null
    }

    fun addSortingCategories(sortingModelArray: ArrayList<SortingModelClass>) {
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.addSortingCategories(
                sortingModelArray
            )
        }
    }

    fun deleteImportStatusForUser(
        playlistID: Int,
        currentUserLoginType: String?,
        currentAPPType: String?
    ) {
        if (Common.liveStreamDBHandler != null) {
            // Three-argument overload. It also forwards currentAPPType, which may be null.
            Common.liveStreamDBHandler!!.deleteImportStatusForUser(
                playlistID,
                currentUserLoginType, currentAPPType
            )
        }
    }

    fun addPasswordStatus(hiddenCategoriesListTemp: ArrayList<PasswordStatusDBModel>): Boolean? {
        // Returns the handler's Boolean, or null without a handler. The list is forwarded without
        // copying.
        return if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.addPasswordStatus(
                hiddenCategoriesListTemp
            )
        } else {
            null
        }
    }

    fun makeEmptySortingTable(shouldClearFullTable: Boolean) {
        if (Common.liveStreamDBHandler != null) {
            // One-flag overload. A second overload adds a streamTypeFilter string.
            Common.liveStreamDBHandler!!.makeEmptySortingTable(
                shouldClearFullTable
            )
        }
    }

    fun getCustomCategoriesByTimeStamp(streamType: String): java.util.ArrayList<SortingModelClass>? {
        // Returns SortingModelClass entries, unlike getCustomCategories, which returns
        // LiveStreamCategoryIdDBModel for the same streamType argument.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getCustomCategoriesByTimeStamp(
            streamType
        ) else null
    }

    fun getEPGTestingForLiveFragmentOnly(date: String): java.util.HashMap<String, XMLTVProgrammePojo>? {
        // Returns a map keyed by String, not a list, so one programme is held per key. null means
        // no handler.
        return if (Common.liveStreamDBHandler != null) Common.liveStreamDBHandler!!.getEPGTestingForLiveFragmentOnly(
            date
        ) else null
    }

    fun makeEmptySortingTable(shouldClearFullTable: Boolean, streamTypeFilter: String) {
        // Adds streamTypeFilter to the one-flag overload. Both values are forwarded as given.
        if (Common.liveStreamDBHandler != null) {
            Common.liveStreamDBHandler!!.makeEmptySortingTable(
                shouldClearFullTable, streamTypeFilter
            )
        }
    }

    fun getDateDBStatus(playlistID: String, sourceRef: String): ImportStatusModel? {
        // Unlike the Int overload, this takes playlistID as a String, returns a single model and
        // has no try. An exception from the handler reaches the caller, and a missing handler
        // gives null.
        return Common.liveStreamDBHandler?.getdateDBStatus(
            playlistID, sourceRef
        )
    }


}
