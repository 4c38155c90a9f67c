package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.flow.MutableSharedFlow


class ImportDataRepository {

    internal var currentMovieInfoStreamID: Int = 0
    internal var currentMovieNum: Int = 0
    private var currentMovieNumOneStream: Int = 0
    private var currentSeriesNum: Int = 0
    private var currentSeriesNumOneStream: Int = 0
    /**
     * With the default settings of MutableSharedFlow there is no replay and no buffer, so emit
     * suspends until every current collector has taken the event, and an event emitted while
     * nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<RepoEvent>()
    private lateinit var lastAddedMoviesListXtreamCodes: ArrayList<LiveStreamsDBModel>
    private lateinit var lastAddedSeriesListXtreamCodes: ArrayList<SeriesDBModel>
    private lateinit var lastAddedMoviesListOneStream: ArrayList<VodStreamDBModelOneStream>
    private lateinit var lastAddedSeriesListOneStream: ArrayList<SeriesDBModelOneStream>

    internal lateinit var currentMovieInfoName: String
    internal lateinit var currentMovieURL: String
    internal lateinit var currentMovieCover: String
    internal lateinit var currentMovieInfoCategoryID: String
    internal lateinit var currentMovieContainerExtension: String
    private lateinit var currentMovieInfoNameOneStream: String
    private lateinit var currentMovieInfoLinksOneStream: String
    private lateinit var currentMovieCoverOneStream: String
    private lateinit var currentMovieInfoStreamIDOneStream: String
    private lateinit var currentMovieInfoCategoryIDOneStream: String
    private lateinit var currentMovieInfoTMDBIDOneStream: String
    private lateinit var currentMovieInfoIsAdultOneStream: String
    private lateinit var currentMovieInfoRatingOneStream: String
    private lateinit var currentMovieInfoGenreOneStream: String

    private lateinit var currentSeriesInfoLastModified: String
    private lateinit var currentSeriesInfoRating: String
    private lateinit var currentSeriesInfoCategoryID: String
    private lateinit var currentSeriesInfoGenre: String
    private lateinit var currentSeriesInfoPlot: String
    private lateinit var currentSeriesInfoSeriesID: String
    private lateinit var currentSeriesInfoCast: String
    private lateinit var currentSeriesInfoBackdrop: String
    private lateinit var currentSeriesInfoDirector: String
    private lateinit var currentSeriesInfoName: String
    private lateinit var currentSeriesInfoCover: String
    private lateinit var currentSeriesInfoTrailer: String

    private lateinit var currentSeriesInfoLastModifiedOneStream: String
    private lateinit var currentSeriesInfoEpisodeRuntimeOneStream: String
    private lateinit var currentSeriesReleaseDateOneStream: String
    private lateinit var currentSeriesInfoRatingOneStream: String
    private lateinit var currentSeriesInfoCategoryIDOneStream: String
    private lateinit var currentSeriesInfoGenreOneStream: String
    private lateinit var currentSeriesInfoPlotOneStream: String
    private lateinit var currentSeriesInfoSeriesIDOneStream: String
    private lateinit var currentSeriesInfoTmdbIDOneStream: String
    private lateinit var currentSeriesInfoCastOneStream: String
    private lateinit var currentSeriesInfoBackdropOneStream: String
    private lateinit var currentSeriesInfoDirectorOneStream: String
    private lateinit var currentSeriesInfoNameOneStream: String
    private lateinit var currentSeriesInfoCoverOneStream: String
    private lateinit var currentSeriesInfoTrailerOneStream: String



    // A sorted category is kept when the callback still lists it or it is marked as custom
    private fun filterCategoriesFromSortedCategoriesTableForSeriesOneStream(
        movieCategoriesListSorted: ArrayList<LiveStreamCategoryIdDBModel>?,
        categoriesToRemoveFromSortingTable: ArrayList<LiveStreamCategoryIdDBModel>,
        vodCategoriesCallback: List<LiveStreamCategoriesCallbackOneStream.Content?>
    ) {
        // A null sorted list is treated as empty, so no categories are added for removal.
        val movieCategoriesListSortedSafe = movieCategoriesListSorted ?: arrayListOf()
        movieCategoriesListSortedSafe.forEach { sortedModel ->
            var keep = false

            // All callback entries are checked, with no early exit. A null callback entry gives a
            // null categoryId, which matches a sorted category whose id is also null.
            vodCategoriesCallback.forEach { vodModel ->
                if (sortedModel.liveStreamCategoryID == vodModel?.categoryId) {
                    keep = true
                }
            }
            // A customType that contains "true" anywhere, for example "istrue", keeps the category
            // even when the callback no longer lists it. A null or empty customType does not.
            sortedModel.customType
                ?.takeIf { it.isNotEmpty() && it.contains("true") }
                ?.let { keep = true }
            if (!keep) {
                // Removals are collected into the caller's list, and the sorted list itself is
                // left unmodified.
                categoriesToRemoveFromSortingTable.add(sortedModel)
            }
        }
    }

    private suspend fun getNextMoviesInfo(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {


        // Every read below uses index 0, so this list must be initialised and non-empty before the
        // call. Otherwise the lateinit access or the index throws. A null streamId is passed to
        // parseIntZero as "0".
        currentMovieInfoStreamID = Common.parseIntZero(
            lastAddedMoviesListXtreamCodes[0].streamId ?: "0"
        )
        // The category is assigned on every call, and a null becomes "". The other fields are set
        // only when the source value is non-null, so they keep whatever the previous item left
        // there.
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryId ?: ""

        // When name is null, currentMovieInfoName is left unchanged. It may still hold the
        // previous movie's name, or it may never have been set, in which case reading it throws.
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

        if (username.isNotEmpty() && password.isNotEmpty()) {
            // The head item is removed only after all of its fields have been copied above,
            // because removeAt(0) discards the entry being read. On the else branch nothing is
            // removed, so the same item stays at index 0.
            lastAddedMoviesListXtreamCodes.removeAt(0)
            vodInfoRequest(currentMovieInfoStreamID, username, password, userID, loginType, oneStreamToken)

        } else {
            // The event carries all the login values, so a collector can carry on with the same
            // credentials and token.
            _events.emit(RepoEvent.OnEmptyMoviesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }

    private suspend fun getNextMoviesInfoOneStreamAPI(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {

        // A null streamId skips this assignment, and the request below then receives the previous
        // item's id or an uninitialised lateinit.
        lastAddedMoviesListOneStream[0].streamId?.let {
            currentMovieInfoStreamIDOneStream = lastAddedMoviesListOneStream[0].streamId ?: ""
        }
        currentMovieInfoCategoryIDOneStream = lastAddedMoviesListOneStream[0].categoryId ?: ""

        lastAddedMoviesListOneStream[0].name?.let {
            currentMovieInfoNameOneStream =
                lastAddedMoviesListOneStream[0].name ?: ""
        }
        // Num is passed to parseIntZero only when it is non-null. Otherwise
        // currentMovieNumOneStream keeps the number from the previous item.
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

        // This source is gated on the token alone, while the Xtream path checks username and
        // password instead.
        if (oneStreamToken.isNotEmpty()) {
            lastAddedMoviesListOneStream.removeAt(0)
            vodInfoRequestOneStream(currentMovieInfoStreamIDOneStream, username, password, userID, loginType, oneStreamToken)

        } else {
            _events.emit(RepoEvent.OnEmptyMoviesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }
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
        lastAddedSeriesListXtreamCodes[0].cover?.let {
            currentSeriesInfoCover = lastAddedSeriesListXtreamCodes[0].cover ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].youTubeTrailer?.let {
            currentSeriesInfoTrailer = lastAddedSeriesListXtreamCodes[0].youTubeTrailer ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].director?.let {
            currentSeriesInfoDirector = lastAddedSeriesListXtreamCodes[0].director ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].backdrop?.let {
            currentSeriesInfoBackdrop = lastAddedSeriesListXtreamCodes[0].backdrop ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].cast?.let {
            currentSeriesInfoCast = lastAddedSeriesListXtreamCodes[0].cast ?: ""
        }
        // The series id is always reassigned, so a null becomes "" and that empty id is what
        // seriesEpisodeRequest receives.
        currentSeriesInfoSeriesID = lastAddedSeriesListXtreamCodes[0].seriesID ?: ""
        lastAddedSeriesListXtreamCodes[0].plot?.let {
            currentSeriesInfoPlot = lastAddedSeriesListXtreamCodes[0].plot ?: ""
        }
        lastAddedSeriesListXtreamCodes[0].genre?.let {
            currentSeriesInfoGenre = lastAddedSeriesListXtreamCodes[0].genre ?: ""
        }
        // This call has no safe-call operator, so the block always runs and a null categoryId is
        // stored as "".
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
            // Without credentials, the head series is not removed and no episode request is sent;
            // control goes straight to proceedFromSeriesInfo.
            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
        }

    }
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
            // Without a token, the list keeps its head entry and the flow moves on through
            // proceedFromSeriesInfo.
            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
        }

    }

}
