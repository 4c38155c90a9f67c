package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

/**
 * Series fields are shared mutable state read by both info paths, so one series is handled at a
 * time per instance.
 */
class ImportDataRepository {
    private var currentSeriesNum = 0
    private var currentSeriesNumOneStream = 0
    private var seriesRequestCountNumber = 0
    val userRepo: UserRepository

    private val _events = MutableSharedFlow<RepoEvent>()

    private var lastAddedMoviesListXtreamCodes: ArrayList<LiveStreamsDBModel> = ArrayList()
    private var lastAddedSeriesListXtreamCodes: ArrayList<SeriesDBModel> = ArrayList()
    private var lastAddedMoviesListOneStream: ArrayList<VodStreamDBModelOneStream> = ArrayList()
    private var lastAddedSeriesListOneStream: ArrayList<SeriesDBModelOneStream> = ArrayList()
    var currentMovieURL = ""

    private var currentSeriesInfoLastModified = ""
    private var currentSeriesReleaseDate= ""
    private var currentSeriesInfoRating= ""
    private var currentSeriesInfoCategoryID= ""
    private var currentSeriesInfoGenre= ""
    private var currentSeriesInfoPlot= ""
    private var currentSeriesInfoSeriesID= ""
    private var currentSeriesInfoCast= ""
    private var currentSeriesInfoBackdrop= ""
    private var currentSeriesInfoDirector= ""
    private var currentSeriesInfoName= ""
    private var currentSeriesInfoCover= ""

    //one stream


    private var currentSeriesInfoLastModifiedOneStream = ""
    private var currentSeriesInfoEpisodeRuntimeOneStream= ""
    private var currentSeriesReleaseDateOneStream= ""
    private var currentSeriesInfoRatingOneStream= ""
    private var currentSeriesInfoCategoryIDOneStream= ""
    private var currentSeriesInfoGenreOneStream= ""
    private var currentSeriesInfoPlotOneStream= ""
    private var currentSeriesInfoSeriesIDOneStream= ""
    private var currentSeriesInfoTmdbIDOneStream= ""
    private var currentSeriesInfoCastOneStream= ""
    private var currentSeriesInfoBackdropOneStream= ""
    private var currentSeriesInfoDirectorOneStream= ""
    private var currentSeriesInfoNameOneStream= ""
    private var currentSeriesInfoCoverOneStream= ""
    private var currentSeriesInfoTrailerOneStream = ""

    // Stores the current series info as a recent entry, then continues with the next series.
    private suspend fun seriesInfoError(
        username: String, password: String, seriesID: String, userID: Int, loginType: String,
        oneStreamToken: String
    ) {
        // Counts every series passed through this path, even though the entry comes from cached
        // fields rather than a fresh response; the event reports this count with the four
        // last-added list sizes.
        seriesRequestCountNumber++
        val listOfStream = RepoEvent.UpdateCurrentStreamTypeResponse(
            "series",
            seriesRequestCountNumber,
            lastAddedMoviesListXtreamCodes.size,
            lastAddedSeriesListXtreamCodes.size,
            lastAddedMoviesListOneStream.size,
            lastAddedSeriesListOneStream.size, loginType
        )
        // With no replay or buffer, emit suspends until every current collector takes the event;
        // with no collector the event is dropped and emit returns at once.
        _events.emit(listOfStream)
        // Each call pauses 700 ms after the event, so 100 series spend at least 70 s here before
        // any insert work.
        delay(700)
        try{
            // The entry is built from whatever the currentSeriesInfo fields hold when this runs,
            // so they must already describe this series; seasons is always stored as 0.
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
            recentSeriesInfo.url = currentMovieURL
            recentSeriesInfo.seasons = 0
            recentSeriesInfo.cover= currentSeriesInfoCover
            recentSeriesInfo.lastModified= currentSeriesInfoLastModified
            recentSeriesInfo.num = currentSeriesNum

            userRepo.addToRecentMoviesSeriesInfoTable(recentSeriesInfo,"user",userID)
        }catch(e:Exception){
            // A failed insert ends processing here: proceedFromSeriesInfo is not reached.
            return
        }
        // Errors from the next step are swallowed, so this method only throws from emit or delay.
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
            // Only the database write moves to the IO dispatcher; the emit and the delay run on
            // the caller's context.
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
                recentSeriesInfo.seasons = 0
                recentSeriesInfo.cover = currentSeriesInfoCoverOneStream
                recentSeriesInfo.youtubeTrailer = currentSeriesInfoTrailerOneStream
                recentSeriesInfo.lastModified = currentSeriesInfoLastModifiedOneStream
                recentSeriesInfo.tmdbID = currentSeriesInfoTmdbIDOneStream
                recentSeriesInfo.episodeRuntime = currentSeriesInfoEpisodeRuntimeOneStream
                recentSeriesInfo.num = currentSeriesNumOneStream
                userRepo.addToRecentMoviesSeriesInfoTableOneStream(recentSeriesInfo)
            }
        } catch (e: Exception) {
            // Unlike the Xtream Codes path, a failed insert still moves on to the next series.
            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
            return
        }
        try {
            proceedFromSeriesInfo(username,password,userID,oneStreamToken,loginType)
        } catch (e: Exception) {
            // If the next step throws, it is called once more; a second failure propagates to the
            // caller.
            proceedFromSeriesInfo(username,password,userID,oneStreamToken,loginType)
        }
    }
}
