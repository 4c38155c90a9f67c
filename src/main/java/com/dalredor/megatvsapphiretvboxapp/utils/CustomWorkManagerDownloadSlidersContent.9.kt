package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import java.io.IOException

/**
 * Worker that builds the recently added movies and series lists from the local database. The item
 * being processed is kept in the current* fields, and the error handlers build their entries from
 * those fields.
 */
class CustomWorkManagerDownloadSlidersContent(private val context: Context, workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private lateinit var lastAddedMoviesListXtreamCodes: ArrayList<RecentMoviesInfoModel>
    private lateinit var lastAddedSeriesListXtreamCodes: ArrayList<RecentMoviesInfoModel>
    private lateinit var finalMoviesList: ArrayList<RecentMoviesInfoModel>
    private lateinit var finalSeriesList: ArrayList<RecentMoviesInfoModel>
    private var tempVodInfoCallback: VodInfoCallback? = null

    /**
     * Set to "movies" or "series" by the handler that last finished an item, which shows which
     * pass is running.
     */
    private lateinit var currentlyCompletedLive_Movies_Series: String

    private var currentMovieInfoStreamID = 0
    private lateinit var currentMovieInfoName: String
    private lateinit var currentMovieURL: String
    private var currentMovieNum: Int = 0
    private lateinit var currentMovieCover: String
    private lateinit var currentMovieInfoCategoryID: String
    private lateinit var currentMovieContainerExtension: String
    private lateinit var currentMovieInfoLastModified: String

    private var currentSeriesInfoBackdrop: String? = null
    private var currentSeriesInfoCast: String? = null
    private var currentSeriesInfoSeriesID: String? = null
    private var currentSeriesInfoPlot: String? = null
    private var currentSeriesInfoGenre: String? = null
    private var currentSeriesInfoCategoryID: String? = null
    private var currentSeriesReleaseDate: String? = null
    private var currentSeriesInfoRating: String? = null
    private var currentSeriesInfoName: String? = null
    private var currentSeriesInfoDirector: String? = null
    private var currentSeriesInfoCover: String? = null
    private var currentSeriesNum: Int = 0
    private var currentSeriesInfoLastModified: String? = null
    private var currentSeriesInfoTrailer: String? = null
    private var currentSeriesInfoEpisodeRuntimeOneStream: String? = null
    private var currentSeriesInfoTmdbIDOneStream: String? = null

    /**
     * Used when a series' details could not be fetched. An entry is still added from the fields
     * already held, with seasons set to 0. Any exception while building it skips the entry but
     * still moves on, so one bad series never stops the walk.
     */
    private suspend fun seriesError() {
        currentlyCompletedLive_Movies_Series = "series"
        try {
            val seriesInfoModel = RecentMoviesInfoModel()

            seriesInfoModel.name = currentSeriesInfoName
            seriesInfoModel.director = currentSeriesInfoDirector
            seriesInfoModel.backdropPath = currentSeriesInfoBackdrop
            seriesInfoModel.cast = currentSeriesInfoCast
            // toString() on a null ID stores the text "null". seriesErrorOneStream stores the
            // nullable ID as it is.
            seriesInfoModel.streamID = currentSeriesInfoSeriesID.toString()
            seriesInfoModel.description = currentSeriesInfoPlot
            seriesInfoModel.genre = currentSeriesInfoGenre
            seriesInfoModel.categoryID = currentSeriesInfoCategoryID
            seriesInfoModel.releaseDate = currentSeriesReleaseDate
            seriesInfoModel.rating = currentSeriesInfoRating

            seriesInfoModel.type = "series"
            seriesInfoModel.url = currentMovieURL
            seriesInfoModel.seasons = 0


            seriesInfoModel.cover = currentSeriesInfoCover
            seriesInfoModel.lastModified = currentSeriesInfoLastModified
            seriesInfoModel.num = currentSeriesNum

            finalSeriesList.add(seriesInfoModel)
            proceedFromSeriesInfo()

        } catch (e: Exception) {
            proceedFromSeriesInfo()
        }
    }

    /**
     * Same fallback for the one-stream source. It also keeps the trailer, TMDB ID and episode
     * runtime, and sets no URL.
     */
    private suspend fun seriesErrorOneStream() {
        currentlyCompletedLive_Movies_Series = "series"
        try {
            val seriesInfoModel = RecentMoviesInfoModel()

            seriesInfoModel.name = currentSeriesInfoName
            seriesInfoModel.director = currentSeriesInfoDirector
            seriesInfoModel.backdropPath = currentSeriesInfoBackdrop
            seriesInfoModel.cast = currentSeriesInfoCast
            seriesInfoModel.streamID = currentSeriesInfoSeriesID
            seriesInfoModel.description = currentSeriesInfoPlot
            seriesInfoModel.genre = currentSeriesInfoGenre
            seriesInfoModel.categoryID = currentSeriesInfoCategoryID
            seriesInfoModel.releaseDate = currentSeriesReleaseDate
            seriesInfoModel.rating = currentSeriesInfoRating

            seriesInfoModel.type = "series"
            seriesInfoModel.seasons = 0


            seriesInfoModel.cover = currentSeriesInfoCover
            seriesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
            seriesInfoModel.lastModified = currentSeriesInfoLastModified
            seriesInfoModel.tmdbID = currentSeriesInfoTmdbIDOneStream
            seriesInfoModel.episodeRuntime = currentSeriesInfoEpisodeRuntimeOneStream
            seriesInfoModel.num = currentSeriesNum

            finalSeriesList.add(seriesInfoModel)
            proceedFromSeriesInfo()

        } catch (e: Exception) {
            proceedFromSeriesInfo()
        }
    }

    internal var liveStreamDBHandler: LiveStreamDBHandler? = null
    private lateinit var calledFrom: String


    /**
     * Both result lists are reset only here, at the start of the movies pass.
     * startSeriesInfoRequest does not clear finalSeriesList, so this is also where the series list
     * is reset.
     */
    internal suspend fun startMoviesInfoRequest() {
        finalMoviesList.clear()
        finalSeriesList.clear()

        // A missing handler gives an empty list rather than null.
        lastAddedMoviesListXtreamCodes = liveStreamDBHandler?.getLastAddedMoviesSeriesFromDB("movies") ?: ArrayList()
        proceedFromVodInfo()
    }

    private suspend fun startSeriesInfoRequest() {
        lastAddedSeriesListXtreamCodes = liveStreamDBHandler?.getLastAddedMoviesSeriesFromDB("series") ?: ArrayList()
        proceedFromSeriesInfo()
    }


    @Throws(IOException::class)
    private suspend fun vodInfo(vodInfoCallback: VodInfoCallback?) {
        calledFrom = "player_api"
        tempVodInfoCallback = vodInfoCallback

        // Missing info or any exception gives "", which skips TMDB and goes to vodInfoResponse. A
        // null tmdb_id becomes the text "null", which is not empty, so the TMDB request is still
        // made.
        var tmdbIDForAPI = try {
            if (vodInfoCallback?.info != null) { //Not Empty
                vodInfoCallback.info?.tmdb_id.toString()
            } else {
                ""
            }
        } catch (e: java.lang.Exception) {
            ""
        }

        if (tmdbIDForAPI.isNotEmpty()) {
            // The TMDB client is requested once to check it and again to use it
            if (retrofitObjectTMDB(context) == null) {
                getMovieImagesResponseError()
                return
            } else {
                val retrofit = retrofitObjectTMDB(context)
                val retrofitPost = retrofit?.create(RetrofitPost::class.java)
                val vodImageCallStart = retrofitPost?.getMovieImages(
                    tmdbIDForAPI, AppConst.TMDB_API_KEY, "en"
                )

                // Every failure on this path goes to getMovieImagesResponseError: no client, no
                // call, no response, a null body, or d() returning false. Every branch returns
                // right after its handler.
                val vodImageCall = vodImageCallStart?.execute()

                if (vodImageCall == null) {
                    getMovieImagesResponseError()
                    return
                } else {
                    val vodImageCallCallback =
                        vodImageCall.body() as TMDBMovieImageCallback?
                    if (vodImageCallCallback != null) {
                        if (vodImageCall.isSuccessful()) {
                            getMovieImagesResponseSuccess(vodImageCallCallback)
                            return
                        } else {
                            getMovieImagesResponseError()
                            return
                        }
                    } else {
                        getMovieImagesResponseError()
                        return
                    }
                }
            }
        } else {
            vodInfoResponse(vodInfoCallback, "")
            return
        }
    }


    /**
     * Used when a movie's details could not be fetched. Only the values known from the database
     * row are kept (name, ID, category, cover, URL, container, number, last modified). Details are
     * set to "" and the entry is still added.
     */
    private suspend fun vodInfoError(message: String) {
        currentlyCompletedLive_Movies_Series = "movies"
        try {
            val recentMovieModel = RecentMoviesInfoModel()

            recentMovieModel.name = currentMovieInfoName
            recentMovieModel.director = ""
            recentMovieModel.backdropPath = ""
            recentMovieModel.cast = ""
            // The integer stream ID is stored as text, for example 1234 becomes "1234".
            recentMovieModel.streamID = currentMovieInfoStreamID.toString()
            recentMovieModel.description = ""
            recentMovieModel.genre = ""
            recentMovieModel.categoryID = currentMovieInfoCategoryID
            recentMovieModel.releaseDate = ""
            recentMovieModel.rating = ""

            recentMovieModel.duration = ""
            recentMovieModel.lastModified = currentMovieInfoLastModified
            recentMovieModel.containerExtension = currentMovieContainerExtension

            recentMovieModel.type = "movies"
            recentMovieModel.videoQualityName = ""
            recentMovieModel.audioQualityName = ""


            recentMovieModel.cover = currentMovieCover
            recentMovieModel.url = currentMovieURL
            recentMovieModel.num = currentMovieNum
            recentMovieModel.tmdbMovieNameFilePath = ""

            finalMoviesList.add(recentMovieModel)
            proceedFromVodInfo()

        } catch (e: Exception) {
            proceedFromVodInfo()
        }
    }

}
