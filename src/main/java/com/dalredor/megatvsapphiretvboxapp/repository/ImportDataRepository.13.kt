package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

/**
 * Holds import state for both Xtream Codes and OneStream logins. The current-movie fields must be
 * set before a VOD info lookup, because the fallback paths read them.
 */
class ImportDataRepository(private val userRepo: UserRepository) {

    private var lastAddedMoviesListXtreamCodes: ArrayList<LiveStreamsDBModel> = ArrayList()
    private var lastAddedSeriesListXtreamCodes: ArrayList<SeriesDBModel> = ArrayList()

    private var lastAddedMoviesListOneStream: ArrayList<VodStreamDBModelOneStream> = ArrayList()
    private var lastAddedSeriesListOneStream: ArrayList<SeriesDBModelOneStream> = ArrayList()

    /**
     * Shared by both fallback paths, so the count keeps growing across login types until the
     * repository is recreated.
     */
    private var moviesRequestCountNumber = 0

    var currentMovieInfoStreamID = 0
    private var currentMovieInfoNameOneStream: String = ""
    var currentMovieInfoName: String = ""

    private var currentMovieNumOneStream = 0
    var currentMovieNum = 0

    private var currentMovieInfoCategoryIDOneStream: String = ""
    var currentMovieInfoCategoryID: String = ""

    private var currentMovieCoverOneStream: String = ""
    var currentMovieCover: String = ""

    private var currentMovieInfoLinksOneStream: String = ""
    var currentMovieURL: String = ""

    private var currentMovieInfoStreamIDOneStream: String = ""
    var currentMovieContainerExtension: String = ""

    private var currentMovieInfoIsAdultOneStream: String = ""
    private var currentMovieInfoTMDBIDOneStream: String = ""

    private var currentMovieInfoRatingOneStream: String = ""

    private val _events = MutableSharedFlow<RepoEvent>()

    /**
     * Fallback for an Xtream Codes VOD info lookup that did not succeed. It reports progress,
     * saves a minimal recent-movie entry and continues the import.
     */
    private suspend fun vodInfoError(
        username: String,
        password: String,
        streamID: Int,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        // Incremented before the event so the emitted count includes this request; the third
        // failure reports 3.
        moviesRequestCountNumber += 1
        // Progress carries the sizes of all four last-added lists, whichever login type is active.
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
        // Pauses 700 ms after reporting progress, before saving and moving on.
        delay(700L)
        // Any exception from saving or from proceedFromVodInfo ends this path silently. If saving
        // throws, proceedFromVodInfo is never reached.
        try {
            // Only fields held in the current-movie state are filled. The rest stay empty strings
            // because no info response is available.
            val recentItem = RecentMoviesInfoModel()
            recentItem.name = currentMovieInfoName
            recentItem.director = ""
            recentItem.backdropPath = ""
            recentItem.cast = ""
            // Taken from the stored current-movie ID as text, so 0 becomes "0".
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
            recentItem.num = currentMovieNum

            userRepo.addToRecentMoviesSeriesInfoTable(
                recentItem,
                "user",
                userID
            )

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
     * OneStream counterpart of vodInfoError. It uses the same counter, event and delay, but copies
     * the OneStream current-movie fields, including rating, TMDB ID and adult flag.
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
            recentItem.type = "movie"
            recentItem.cover = currentMovieCoverOneStream
            recentItem.url = currentMovieInfoLinksOneStream
            recentItem.num = currentMovieNumOneStream


            userRepo.addToRecentMoviesSeriesInfoTableOneStream(
                recentItem
            )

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

    private suspend fun vodInfoRequest(
        streamID: Int,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        // Typed Any? so that any returned value, including null, can be matched by the when below.
        var vodInfoResultObj: Any? = null
        // The request runs on the IO dispatcher, and the result is handled back on the caller's
        // context.
        withContext(Dispatchers.IO) {
            vodInfoResultObj = vodInfoRequestWork(username, password, streamID)
        }

        // Only a Success reaches vodInfoSuccess. Error, Exception, Redirect, null and any other
        // result all fall back to vodInfoError, so a failed lookup still records the movie and the
        // import continues.
        when (vodInfoResultObj) {

            is APIResult.Success<*> -> {
                // The cast is unchecked because generic types are erased at runtime, and data is
                // typed nullable, so vodInfoSuccess may receive null.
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

            is APIResult.Redirect -> {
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
}
