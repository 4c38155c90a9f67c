/*
 * Gives callers suspend functions for reading and writing the app's stored users, categories,
 * streams, EPG sources, import status, sorting rows and recently watched items. Almost every
 * method moves to Dispatchers.IO with withContext and passes its arguments on to
 * MyCustomRepositoryClass, so a caller on the main thread suspends instead of blocking while
 * storage work runs. Many wrappers replace a null result from that class with a default such as
 * false, 0 or an empty list. The playlist picture check goes to Common, and the picture delete
 * acts on the given File directly.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import android.content.Context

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
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PlaylistPictureFilePathExistsModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state of its own; repo does the storage work, and context is only handed to
 * Common when checking for a playlist picture file.
 */
class UserRepository(
    private val repo: MyCustomRepositoryClass,
    private val authRepo: AuthRepositoryInterface,
    private val context: Context
) {

    suspend fun addAllAvailableChannel(
        liveStreamsCallbacks: List<LiveStreamsCallback>,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        // The Elvis operator turns a null result into false, so a caller sees true or false; for
        // example, a null from repo yields false here rather than null.
        repo.addAllAvailableChannel(liveStreamsCallbacks, updatedFrom) ?: false
    }

    suspend fun addAllAvailableChannelOneStreamAPI(
        liveStreamsList: ArrayList<LiveStreamsCallbackOneStreamAPI.Content>?,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        // Only the list is passed on, so updatedFrom has no effect on this call; a null list is
        // forwarded as null and a null result becomes false.
        repo.addAllAvailableChannelOneStreamAPI(liveStreamsList) ?: false
    }

    suspend fun addAllAvailableMovies(
        vodStreamsCallbacks: List<VodStreamsCallback>,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        repo.addAllAvailableMovies(vodStreamsCallbacks, updatedFrom) ?: false
    }

    suspend fun addAllAvailableMoviesOneStreamAPI(
        vodStreamsList: ArrayList<VodStreamsCallbackOneStream.Content>?,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        // Like the channel variant above, only the list reaches repo, and a null result is
        // reported as false.
        repo.addAllAvailableMoviesOneStreamAPI(vodStreamsList) ?: false
    }

    suspend fun addAllSeriesStreams(
        seriesStreamsCallbacks: List<GetSeriesStreamCallback>,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        // The argument is cast to ArrayList, so callers must pass an ArrayList instance; any other
        // List implementation makes this throw ClassCastException before repo is reached.
        repo.addAllSeriesStreams(seriesStreamsCallbacks as ArrayList<GetSeriesStreamCallback>, updatedFrom) ?: false
    }

    suspend fun addAllSeriesStreamsOneStreamAPI(
        seriesStreamsList: ArrayList<GetSeriesStreamCallbackOneStream.Content>?,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        // A null result from repo is mapped to false, matching the other bulk insert wrappers.
        repo.addAllSeriesStreamsOneStreamAPI(seriesStreamsList) ?: false
    }

    suspend fun addEPGSource(
        playlistName: String?,
        epgSourceTypePanel: String,
        source_url: String,
        defaultSource: String
    ) = withContext(Dispatchers.IO) {
        // The result of repo is returned unchanged, with no default applied.
        repo.addEPGSource(playlistName, epgSourceTypePanel, source_url, defaultSource)
    }

    suspend fun addImportDataStatusList(importStatusList: ArrayList<ImportStatusModel>, type: String) =
        withContext(Dispatchers.IO) {
            // Wraps the input in a new ArrayList, a shallow copy, so adding or removing items in
            // the caller's list afterwards does not change the list that repo received.
            repo.importDataStatusArrayList(ArrayList(importStatusList), type)
        }

    suspend fun addLiveCategories(
        liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        repo.addLiveCategories(liveStreamCategoriesCallback, updatedFrom)
    }

    suspend fun addLiveCategoriesOneStream(
        categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        // Only categoryList is forwarded; the result is returned as repo gives it.
        repo.addLiveCategoriesOneStream(categoryList)
    }

    suspend fun addMovieCategories(
        vodCategoriesCallback: List<VodCategoriesCallback>,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        repo.addMovieCategories(vodCategoriesCallback, updatedFrom)
    }

    suspend fun addMovieCategoriesOneStream(
        categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?
    ) = withContext(Dispatchers.IO) {
        // No updatedFrom is taken here, unlike the non-OneStream movie category wrapper; a null
        // result becomes false.
        repo.addMovieCategoriesOneStream(categoryList) ?: false
    }

    suspend fun addSeriesCategories(
        seriesStreamCategoriesCallback: ArrayList<GetSeriesStreamCategoriesCallback>?,
        updatedFrom: String
    ) = withContext(Dispatchers.IO) {
        // The non-null assertion means a null list throws NullPointerException on the IO thread,
        // which propagates to the caller; callers must pass a list.
        repo.addSeriesCategories(seriesStreamCategoriesCallback!!, updatedFrom) ?: false
    }

    suspend fun addSeriesCategoriesOneStream(
        categoryList: ArrayList<LiveStreamCategoriesCallbackOneStream.Content>?
    ) = withContext(Dispatchers.IO) {
        // A null result from repo is reported as false.
        repo.addSeriesCategoriesOneStream(categoryList) ?: false
    }


    suspend fun addSortingCategories(
        sortingModelArray: ArrayList<SortingModelClass>
    ) = withContext(Dispatchers.IO) {
        // Runs the insert on the IO dispatcher and returns whatever repo returns.
        repo.addSortingCategories(sortingModelArray)
    }

    suspend fun addToRecentMoviesSeriesInfoTable(
        recentMoviesInfoModel: RecentMoviesInfoModel,
        updatedFrom: String,
        userID: Int
    ) = withContext(Dispatchers.IO) {
        // Forwards the item together with updatedFrom and userID so repo can tag the row; the
        // result is not defaulted.
        repo.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, updatedFrom, userID)
    }

    suspend fun addToRecentMoviesSeriesInfoTableOneStream(
        recentMoviesInfoModel: RecentMoviesInfoModel
    ) = withContext(Dispatchers.IO) {
        repo.addToRecentMoviesSeriesInfoTableOneStream(recentMoviesInfoModel)
    }

    /**
     * Not a suspend function and does not switch dispatcher, so the check runs on whichever thread
     * calls it.
     */
    fun checkPlaylistPictureExists(
        username: String,
        userID: Int
    ): PlaylistPictureFilePathExistsModel =
        Common.checkPlaylistPictureFileExists(context, username, userID)

    suspend fun checkUserExists(userID: Int) =
        withContext(Dispatchers.IO) {
            // Returns repo's answer as is, on the IO dispatcher.
            repo.checkUserExists(userID)
        }

    suspend fun clearRecentMoviesInfoTable(updatedFrom: String) =
        withContext(Dispatchers.IO) {
            repo.clearRecentMoviesInfoTable(updatedFrom)
        }

    suspend fun deleteALLLiveRecentlyWatched() = withContext(Dispatchers.IO) {
        repo.deleteALLLiveRecentlyWatched()
    }

    suspend fun deleteALLRecentwatchMoviesSeries() = withContext(Dispatchers.IO) {
        repo.deleteALLRecentwatchMoviesSeries()
    }

    suspend fun deleteAllEPGSources(userID: Int, currentUserLoginType: String) =
        withContext(Dispatchers.IO) {
            repo.deleteAllEPGSources(userID, currentUserLoginType)
        }

    suspend fun deleteDataForUser(userID: Int) =
        withContext(Dispatchers.IO) {
            // The user ID selects which user's data repo removes; the result passes through
            // unchanged.
            repo.deleteDataForUser(userID)
        }

    suspend fun deleteFromParentalPasswordSkipStatus(userID: Int) =
        withContext(Dispatchers.IO) {
            repo.deleteFromParentalPasswordSkipStatus(userID)
        }

    suspend fun deleteFromRecentMoviesSeriesInfoTable(userID: Int) =
        withContext(Dispatchers.IO) {
            repo.deleteFromRecentMoviesSeriesInfoTable(userID)
        }

    suspend fun deleteFromRecentMoviesSeriesInfoTableOneStream(userID: Int) =
        withContext(Dispatchers.IO) {
            repo.deleteFromRecentMoviesSeriesInfoTableOneStream(userID)
        }

    suspend fun deleteImportStatusForUser(userID: Int, currentUserLoginType: String) =
        withContext(Dispatchers.IO) {
            // Both the user ID and the login type are passed, so repo can limit the delete to one
            // login type for that user.
            repo.deleteImportStatusForUser(userID, currentUserLoginType)
        }

    suspend fun deletePasswordDataForUser(userID: Int, currentUserLoginType: String) =
        withContext(Dispatchers.IO) {
            repo.deletePasswordDataForUser(userID, currentUserLoginType)
        }

    suspend fun deletePlaylistPicturePath(filePath: File): Boolean =
        withContext(Dispatchers.IO) {
            // File.delete returns true only if the file was removed; it returns false when the
            // file is absent or cannot be deleted, and does not throw for those cases.
            filePath.delete()
        }


    suspend fun deleteUnavailableCategoriesFromSortingTable(categoryIDsToDeleteFromDB: String) =
        withContext(Dispatchers.IO) {
            // The category IDs arrive as one String, not a list, and are passed to repo in that
            // form.
            repo.deleteUnavailableCategoriesFromSortingTable(categoryIDsToDeleteFromDB)
        }

    suspend fun deleteUserAPI(userID: Int) =
        withContext(Dispatchers.IO) {
            repo.deleteUserAPI(userID)
        }

    suspend fun getAllLiveCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel>? =
        withContext(Dispatchers.IO) {
            // The declared type is nullable and repo's value is returned without a default, so
            // callers must handle null.
            repo.getAllLiveCategoriesFromMainTable()
        }

    suspend fun getAllMovieCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel>? =
        withContext(Dispatchers.IO) {
            repo.getAllMovieCategoriesFromMainTable()
        }

    suspend fun getAllMovieCategoriesHavingParentIdZeroForParental(): ArrayList<LiveStreamCategoryIdDBModel>? =
        withContext(Dispatchers.IO) {
            repo.getAllMovieCategoriesHavingParentIdZeroForParental()
        }

    suspend fun getAllSeriesCategoriesForParental(): ArrayList<LiveStreamCategoryIdDBModel>? =
        withContext(Dispatchers.IO) {
            repo.getAllSeriesCategoriesForParental()
        }

    suspend fun getAllSeriesCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel>? =
        withContext(Dispatchers.IO) {
            repo.getAllSeriesCategoriesFromMainTable()
        }

    suspend fun getAllUsers(): ArrayList<MultiUserDBModel>? =
        withContext(Dispatchers.IO) {
            // Null from repo becomes an empty list, so despite the nullable return type this never
            // yields null.
            repo.getAllUsers() ?: ArrayList()
        }

    suspend fun getAllliveCategoriesForParental(): ArrayList<LiveStreamCategoryIdDBModel>? =
        withContext(Dispatchers.IO) {
            // Same null-to-empty mapping as getAllUsers, so callers can iterate the result
            // directly.
            repo.getAllliveCategoriesForParental() ?: ArrayList()
        }

    suspend fun getImportTableCount(type: String): Int =
        withContext(Dispatchers.IO) {
            // A missing count is treated as 0, so callers can compare it without a null check.
            repo.getImportTableCount(type) ?: 0
        }

    suspend fun getLastAddedMovies(calledFrom: String, userID: Int): ArrayList<LiveStreamsDBModel>? =
        withContext(Dispatchers.IO) {
            // Drops null entries and copies into a new ArrayList; for example, a repo result of
            // [a, null, b] becomes [a, b], and a null result becomes an empty list.
            ArrayList(repo.getLastAddedMovies(calledFrom, userID)?.filterNotNull() ?: ArrayList())
        }


    suspend fun getLastAddedMoviesOneStreamAPI(
        calledFrom: String,
        userID: Int
    ): ArrayList<VodStreamDBModelOneStream>? =
        withContext(Dispatchers.IO) {
            // A null result becomes an empty list; unlike getLastAddedMovies, null elements inside
            // a returned list are kept.
            repo.getLastAddedMoviesOneStreamAPI(calledFrom, userID) ?: ArrayList()
        }

    suspend fun getLastAddedSeries(calledFrom: String, userID: Int): ArrayList<SeriesDBModel>? =
        withContext(Dispatchers.IO) {
            // Same handling as getLastAddedMovies: null elements are removed and a null result
            // gives an empty list.
            ArrayList(repo.getLastAddedSeries(calledFrom, userID)?.filterNotNull() ?: ArrayList())
        }

    suspend fun getLastAddedSeriesOneStreamAPI(calledFrom: String, userID: Int): ArrayList<SeriesDBModelOneStream>? =
        withContext(Dispatchers.IO) {
            // Calls repo.getLastAddedSeriesOneStream, whose name differs from this wrapper's, and
            // maps null to an empty list.
            repo.getLastAddedSeriesOneStream(calledFrom, userID) ?: ArrayList()
        }

    suspend fun getLoggedInUserAutoID(lastLoggedInUser: MultiUserDBModel?): Int =
        withContext(Dispatchers.IO) {
            // The user model may be null and is forwarded as is; the Int result comes straight
            // from repo.
            repo.getLoggedInUserAutoID(lastLoggedInUser)
        }

    suspend fun getPanelEPGSource(userID: Int): Int? =
        withContext(Dispatchers.IO) {
            // Returns repo's nullable Int unchanged, so null reaches the caller.
            repo.getPanelEPGSource(userID)
        }

    suspend fun makeEmptyEPGWithUserID(userID: Int, currentUserLoginType: String) =
        withContext(Dispatchers.IO) {
            repo.makeEmptyEPGWithUserID(userID, currentUserLoginType)
        }

    suspend fun makeEmptyLiveCategory(userID: Int, currentUserLoginType: String, updatedFrom: String) =
        withContext(Dispatchers.IO) {
            repo.makeEmptyLiveCategory(userID, currentUserLoginType, updatedFrom)
        }

    suspend fun makeEmptyLiveStreams(
        userID: Int,
        currentUserLoginType: String,
        updatedFrom: String,
        shouldClearAllData: Boolean
    ) =
        withContext(Dispatchers.IO) {
            // shouldClearAllData is passed through so repo decides how much to clear; this wrapper
            // adds no logic.
            repo.makeEmptyLiveStreams(userID, currentUserLoginType, updatedFrom, shouldClearAllData)
        }

    suspend fun makeEmptyMovieCategory(userID: Int, currentUserLoginType: String, updatedFrom: String) =
        withContext(Dispatchers.IO) {
            repo.makeEmptyMovieCategory(userID, currentUserLoginType, updatedFrom)
        }

    suspend fun makeEmptySeriesCategories(userID: Int, currentUserLoginType: String, updatedFrom: String) =
        withContext(Dispatchers.IO) {
            repo.makeEmptySeriesCategories(userID, currentUserLoginType, updatedFrom)
        }

    suspend fun makeEmptySeriesStreams(
        userID: Int,
        currentUserLoginType: String,
        updatedFrom: String,
        shouldClearAllData: Boolean
    ) =
        withContext(Dispatchers.IO) {
            repo.makeEmptySeriesStreams(userID, currentUserLoginType, updatedFrom, shouldClearAllData)
        }

    suspend fun makeEmptySortingTable(shouldClearFullTable: Boolean) =
        withContext(Dispatchers.IO) {
            // The one-argument overload; the two-argument overload at the end of the class also
            // passes a stream type filter.
            repo.makeEmptySortingTable(shouldClearFullTable)
        }

    suspend fun makeEmptyVODStreams(
        userID: Int,
        currentUserLoginType: String,
        updatedFrom: String,
        shouldClearAllData: Boolean
    ) =
        withContext(Dispatchers.IO) {
            repo.makeEmptyVODStreams(userID, currentUserLoginType, updatedFrom, shouldClearAllData)
        }

    suspend fun sortingTableCount(): Int =
        withContext(Dispatchers.IO) {
            // A null count from repo becomes 0.
            repo.sortingTableCount() ?: 0
        }


    suspend fun updateImportStatus(type: String, status: String) =
        withContext(Dispatchers.IO) {
            // Forwards the type and status strings on the IO dispatcher and returns repo's result.
            repo.updateImportStatus(type, status)
        }

    suspend fun makeEmptySortingTable(shouldClearFullTable: Boolean, streamTypeFilter: String) =
        withContext(Dispatchers.IO) {
            // Overload that adds streamTypeFilter; Kotlin picks between the two by argument count,
            // so both can be called by the same name.
            repo.makeEmptySortingTable(shouldClearFullTable, streamTypeFilter)
        }
}
