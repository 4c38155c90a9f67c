/*
 * Refreshes the whole content set in the background for the TYPE_API login, storing each part
 * through LiveStreamDBHandler. The order is live categories and streams, then movie categories,
 * streams and per-movie info for the newest movies, then series categories, streams and per-series
 * info. Each step calls the next before it returns, so the stages form one nested chain; doWork or
 * startContentUpdate starts it with fetchLiveTVCategories and waits until the last step unwinds.
 * Fields carry the credentials, the queues of new items and the metadata of the item in flight
 * between the calls, and updateProgress writes a stage label and percentage at fixed points. The
 * run ends by setting the playlist status to "downloaded", or by clearing the backup tables when
 * live, movies and series all failed.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.google.gson.JsonElement
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each WorkManager run gets a new instance, so the counters, flags and queues below start from
 * their initial values.
 */
class CustomWorkManagerClass_BG_Content_UPDATE(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Count the per-movie and per-series info responses, including failures. They are incremented
     * before the progress update, which maps counts 1 to 6 to percentages.
     */
    private var moviesRequestCountNumber = 0
    private var seriesRequestCountNumber = 0

    /**
     * Set true when that stage's stream download fails and false when it succeeds.
     * proceedFromSeriesStreamsResponse clears the backup tables only when all three are true.
     */
    var emptyLive = false
    var emptyMovies = false
    var emptySeries = false

    /**
     * Created in doWork or startContentUpdate before the chain starts. While the handler is null,
     * every ?. database call below does nothing.
     */
    private var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    private var loginSharedPreferences: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    
    // Initialize required properties with default values
    private var oneStreamToken: String = ""
    /**
     * loginType is compared with TYPE_API and TYPE_ONESTREAM_API to choose the path. username and
     * password go with every server request, and most steps return early when either is empty.
     */
    private var loginType: String = ""
    private var username: String = ""
    private var password: String = ""
    private var userID: Int = -1

    var episodeCover = ""

    //xtream codes api
    private var currentSeriesNum = 0
    /**
     * Metadata of the series whose info request is in flight. getNextSeriesInfo copies it from the
     * queue head, and getSeriesEpisodeInfo or seriesError writes it into the record. Fields
     * assigned only for a non-null source keep the previous series' value otherwise.
     */
    private var currentSeriesInfoName: String? = null
    private var currentSeriesInfoCover: String? = null
    private var currentSeriesInfoGenre: String? = null
    private var currentSeriesInfoRating: String? = null
    private var currentSeriesInfoTrailer: String? = null
    private var currentSeriesInfoBackdrop: String? = null
    private var currentSeriesInfoPlot: String? = null
    private var currentSeriesInfoCast: String? = null
    private var currentSeriesInfoDirector: String? = null
    private var currentSeriesInfoCategoryID: String? = null
    private var currentSeriesInfoSeriesID: String? = null
    private var currentSeriesInfoLastModified: String? = null
    private var currentSeriesReleaseDate: String? = null


    /**
     * The same for the movie in flight: getNextMoviesInfo sets these, and vodInfo and vodInfoError
     * read them.
     */
    private var currentMovieInfoName: String = ""
    private var currentMovieInfoCategoryID: String = ""
    private var currentMovieInfoStreamID = 0
    private var currentMovieNum = 0
    private var currentMovieURL: String = ""
    private var currentMovieCover: String = ""
    private var currentMovieContainerExtension: String = ""

    //one stream api
    private var currentSeriesNumOneStream = 0
    /**
     * Filled by getNextSeriesInfoOneStream from the head of lastAddedSeriesListOneStream. Each
     * field is set only when its source is non-null, so a null keeps the previous series' value.
     */
    private var currentSeriesInfoNameOneStream: String? = null
    private var currentSeriesInfoCoverOneStream: String? = null
    private var currentSeriesInfoGenreOneStream: String? = null
    private var currentSeriesInfoRatingOneStream: String? = null
    private var currentSeriesInfoTrailerOneStream: String? = null
    private var currentSeriesInfoBackdropOneStream: String? = null
    private var currentSeriesInfoPlotOneStream: String? = null
    private var currentSeriesInfoCastOneStream: String? = null
    private var currentSeriesInfoDirectorOneStream: String? = null
    private var currentSeriesInfoCategoryIDOneStream: String? = null
    private var currentSeriesInfoSeriesIDOneStream: String? = null
    private var currentSeriesInfoLastModifiedOneStream: String? = null
    private var currentSeriesReleaseDateOneStream: String? = null
    private var currentSeriesInfoEpisodeRuntimeOneStream: String? = null
    private var currentSeriesInfoTmdbIDOneStream: String? = null


    /**
     * Filled the same way by getNextMoviesInfoOneStreamAPI from the head of
     * lastAddedMoviesListOneStream.
     */
    private var currentMovieInfoNameOneStream: String = ""
    private var currentMovieInfoCategoryIDOneStream: String = ""
    private var currentMovieInfoStreamIDOneStream = ""
    private var currentMovieNumOneStream = 0
    private var currentMovieInfoLinksOneStream: String = ""
    private var currentMovieCoverOneStream: String = ""
    private var currentMovieInfoTMDBIDOneStream: String = ""


    private var currentMovieInfoIsAdultOneStream: String = ""
    private var currentMovieInfoRatingOneStream: String = ""
    private var currentMovieInfoGenreOneStream: String = ""


    /**
     * Queues of the newest items read from the database. Each step copies the head into the
     * current fields and removes it before its request, and a loop ends when its queue is empty.
     */
    private var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()
    private var lastAddedSeriesListXtreamCodes = ArrayList<SeriesDBModel>()
    private var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>()
    private var lastAddedSeriesListOneStream = ArrayList<SeriesDBModelOneStream>()

    /**
     * Names the last stage reached: "live", "movies" or "series".
     */
    private var currentlyCompletedLive_Movies_Series = ""


    /**
     * Reached when the movie queue is empty. After a 500 ms pause the series stage begins. The
     * catch only sees exceptions thrown by delay, such as cancellation.
     */
    private suspend fun allMoviesInfoFetchedSuccessfully() {
        try {
            delay(500)
        } catch (e: Exception) {
        }
        getSeriesCategories()

    }

    /**
     * Reached when the series queue is empty. It marks the playlist update as downloaded after 200
     * ms.
     */
    private suspend fun allSeriesInfoFetchedSuccessfully() {
        try {
            delay(200)
        } catch (e: Exception) {
        }

        copyAllNewlyDownloadedContent()

    }

    /**
     * Writes "downloaded" as the background playlist status. startContentUpdate writes "" before
     * it starts, so the two values bracket a run.
     */
    private fun copyAllNewlyDownloadedContent() {
        Common.setPlaylistUpdateStatusInBackground(
            context,
            "downloaded"
        )
    }

    /**
     * Sends a blocking execute() on the thread doWork moved to Dispatchers.IO. A successful
     * non-null body goes to getLiveStreams. A null Retrofit, a null body or an exception goes to
     * proceedFromLiveStreamsResponse(false), and the chain continues with movies.
     */
    private suspend fun fetchLiveStreams() {
        try {
            val retrofit = Common.retrofitObject(context)
            if (retrofit != null) {
                val response = retrofit.create(RetrofitPost::class.java)
                    .liveStreams(AppConst.CONTENT_TYPE,username,password,AppConst.ACTION_GET_LIVE_STREAMS)?.execute()
                if (response?.body() != null && response.isSuccessful) {
                    getLiveStreams(response.body())
                } else if (response?.body() == null) {
                    proceedFromLiveStreamsResponse(false)
                }
            } else {
                proceedFromLiveStreamsResponse(false)
            }
        } catch (e: Exception) {
            proceedFromLiveStreamsResponse(false)
        }
    }

    /**
     * Start of the chain. It runs only for the TYPE_API login with a username and password;
     * otherwise it returns at once and no download or progress happens. Live TV is set to 0%
     * before the request, and any failure still continues to live streams through
     * proceedFromLiveCategoryResponse.
     */
    suspend fun fetchLiveTVCategories() {
        if(loginType==AppConst.TYPE_API&&username.length>0&&password.length>0&&username!=""&&password!="") {
            SmartersLog.e("Work Manager", "starting download live categories")
            updateProgress("Live TV", "0%")
            try {
                val retrofit = Common.retrofitObject(context)
                if (retrofit != null) {
                    val response = retrofit.create(
                        RetrofitPost::class.java
                    ).liveStreamCategories(AppConst.CONTENT_TYPE,username,password,AppConst.ACTION_GET_LIVE_CATEGORIES)?.execute()
                    if (response?.body() != null && response.isSuccessful) {
                        getLiveStreamCategories(response.body())
                    } else if (response?.body() == null) {
                        proceedFromLiveCategoryResponse()
                    }
                } else {
                    proceedFromLiveCategoryResponse()
                }
            } catch (e: Exception) {
               proceedFromLiveCategoryResponse()
            }
        }
    }

    /**
     * A failure still continues to series streams, because proceedFromSeriesCategoryResponse takes
     * no success flag.
     */
    private suspend fun fetchSeriesCategories() {
        try {
            val retrofit = Common.retrofitObject(context)
            if (retrofit != null) {
                val response = retrofit.create(RetrofitPost::class.java)
                    .seriesCategories(AppConst.CONTENT_TYPE,username,password,AppConst.ACTION_GET_SERIES_CATEGORIES)?.execute()
                if (response?.body() != null && response.isSuccessful) {
                    getSeriesCategories(response.body())
                } else if (response?.body() == null) {
                    proceedFromSeriesCategoryResponse()
                }
            } else {
                proceedFromSeriesCategoryResponse()
            }
        } catch (e: Exception) {
            proceedFromSeriesCategoryResponse()
        }
    }

    /**
     * A failure reports proceedFromSeriesStreamsResponse(false), which ends the run. The backup
     * tables are cleared if live and movies also failed; otherwise the playlist is marked
     * downloaded.
     */
    private suspend fun fetchSeriesStreams() {
        try {
            val retrofit = Common.retrofitObject(context)
            if (retrofit != null) {
                val response = retrofit.create(RetrofitPost::class.java)
                    .allSeriesStreams(AppConst.CONTENT_TYPE,username,password,AppConst.ACTION_GET_SERIES_STREAMS)?.execute()
                if (response?.body() != null && response.isSuccessful) {
                    getSeriesStreams(response.body())
                } else if (response?.body() == null) {
                    proceedFromSeriesStreamsResponse(false)
                }
            } else {
                proceedFromSeriesStreamsResponse(false)
            }
        } catch (e: Exception) {
            proceedFromSeriesStreamsResponse(false)
        }
    }

    /**
     * A failure reports proceedFromMovieStreamsResponse(false), which skips the per-movie info and
     * goes to series categories.
     */
    private suspend fun fetchVODStreams() {
        try {
            val retrofit = Common.retrofitObject(context)
            if (retrofit != null) {
                val response = retrofit.create(RetrofitPost::class.java)
                    .allVODStreams(AppConst.CONTENT_TYPE,username,password,AppConst.ACTION_GET_VOD_STREAMS)?.execute()
                if (response?.body() != null && response.isSuccessful) {
                    getVODStreams(response.body())
                } else if (response?.body() == null) {
                    proceedFromMovieStreamsResponse(false)
                }
            } else {
                proceedFromMovieStreamsResponse(false)
            }
        } catch (e: Exception) {
            proceedFromMovieStreamsResponse(false)
        }
    }

    /**
     * A failure still continues to movie streams, because proceedFromMovieCategoryResponse takes
     * no success flag.
     */
    private suspend fun fetchVodCategories() {
        try {
            val retrofit = Common.retrofitObject(context)
            if (retrofit != null) {
                val response = retrofit.create(RetrofitPost::class.java)
                    .vodCategories(AppConst.CONTENT_TYPE,username,password,AppConst.ACTION_GET_VOD_CATEGORIES)?.execute()
                if (response?.body() != null && response.isSuccessful) {
                    getVODStreamCategories(response.body())
                } else if (response?.body() == null) {
                    proceedFromMovieCategoryResponse()
                }
            } else {
                proceedFromMovieCategoryResponse()
            }
        } catch (e: Exception) {
            proceedFromMovieCategoryResponse()
        }
    }


    /**
     * A null or empty list leaves the stored categories untouched. Otherwise this user's live
     * categories for the login type are emptied first, so the table then holds only this response.
     */
    private suspend fun getLiveStreamCategories(liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>?) {

        SmartersLog.e("Work Manager","live categories response received")
        if (liveStreamCategoriesCallback == null || liveStreamCategoriesCallback.isEmpty()) {
            proceedFromLiveCategoryResponse()
        } else {
            liveStreamDBHandlerActivity?.makeEmptyLiveCategory(
                userID,
                loginType,
                "bg"
            )
            SmartersLog.e("Work Manager","adding live categories to database")
            liveStreamDBHandlerActivity?.addLiveCategories(
                (liveStreamCategoriesCallback),
                "bg"
            )
            SmartersLog.e("Work Manager","live categories added to database successfully")
            proceedFromLiveCategoryResponse()
        }
    }

    private suspend fun getLiveStreams(liveStreamsCallbacks: List<LiveStreamsCallback>?) {
        SmartersLog.e("Work Manager","live streams response received")
        if (liveStreamsCallbacks == null || liveStreamsCallbacks.isEmpty()) {
            proceedFromLiveStreamsResponse(false)
        } else {
            // Old live streams are removed before the insert, so after a successful insert the
            // table holds only this response.
            liveStreamDBHandlerActivity?.makeEmptyLiveStreams(
                userID,
                loginType,
                "bg",
                false
            )
            emptyLive = false
            // False when the insert throws, including when a null handler makes !! throw.
            val isSuccessfullyDownloaded: Boolean = try {

                liveStreamDBHandlerActivity?.addAllAvailableChannel(
                    (liveStreamsCallbacks),
                    "bg")!!
            } catch (e: Exception) {
                false
            }

            // Marked downloaded here. proceedFromLiveStreamsResponse then writes the status again
            // from isSuccessfullyDownloaded, so a failed insert ends as FAILED_STATUS.
            liveStreamDBHandlerActivity?.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
            proceedFromLiveStreamsResponse(isSuccessfullyDownloaded)
        }
    }

    /**
     * Takes the next movie. The caller must have checked that the queue is non-empty, since index
     * 0 is read without a check. The head's fields are copied and the head is removed. A
     * successful body goes to vodInfo; anything else goes to vodInfoError, which stores a record
     * with empty details.
     */
    private suspend fun getNextMoviesInfo() {
        currentMovieInfoStreamID =
            Common.parseIntZero(lastAddedMoviesListXtreamCodes.get(0).streamId ?: "")

        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes.get(0).categoryId ?: ""

        currentMovieInfoName = lastAddedMoviesListXtreamCodes.get(0).name ?: ""

        // A null num or container extension keeps the value left by the previous movie.
        if (lastAddedMoviesListXtreamCodes.get(0).num != null) {
            currentMovieNum = Common.parseIntZero(lastAddedMoviesListXtreamCodes.get(0).num!!)
        }


        currentMovieURL = lastAddedMoviesListXtreamCodes.get(0).url ?: ""

        currentMovieCover = lastAddedMoviesListXtreamCodes.get(0).streamIcon ?: ""

        if (lastAddedMoviesListXtreamCodes.get(0).contaiinerExtension != null) {
            currentMovieContainerExtension =
                lastAddedMoviesListXtreamCodes.get(0).contaiinerExtension!!
        }

        if (username.length > 0 && password.length > 0) {
            lastAddedMoviesListXtreamCodes.removeAt(0)
            try {
                val retrofit = Common.retrofitObject(context)
                if (retrofit != null) {
                    val response = retrofit.create(RetrofitPost::class.java)
                        .vodInfo(
                            AppConst.CONTENT_TYPE,
                            username,
                            password,
                            AppConst.ACTION_GET_VOD_INFO,
                            currentMovieInfoStreamID
                        )
                        ?.execute()
                    if (response?.body() != null && response.isSuccessful) {
                        vodInfo(response.body())
                    } else {
                        vodInfoError("")
                    }
                } else {
                    vodInfoError("")
                }
            } catch (e: Exception) {
                vodInfoError("")
            }
        }

    }

    /**
     * Copies the head of the OneStream movie queue into the OneStream fields, each only when
     * non-null. The head is dropped only when a token is stored.
     */
    private fun getNextMoviesInfoOneStreamAPI() {

        if (lastAddedMoviesListOneStream.get(0).streamId != null) {
            currentMovieInfoStreamIDOneStream = lastAddedMoviesListOneStream.get(0).streamId!!
        }

        currentMovieInfoCategoryIDOneStream = lastAddedMoviesListOneStream.get(0).categoryId ?: ""

        if (lastAddedMoviesListOneStream.get(0).name != null) {
            currentMovieInfoNameOneStream = lastAddedMoviesListOneStream.get(0).name!!
        }

        if (lastAddedMoviesListOneStream.get(0).num != null) {
            currentMovieNumOneStream =
                Common.parseIntZero(lastAddedMoviesListOneStream.get(0).num!!)
        }


        if (lastAddedMoviesListOneStream.get(0).links != null) {
            currentMovieInfoLinksOneStream = lastAddedMoviesListOneStream.get(0).links!!
        }

        if (lastAddedMoviesListOneStream.get(0).movieImage != null) {
            currentMovieCoverOneStream = lastAddedMoviesListOneStream.get(0).movieImage!!
        }

        if (lastAddedMoviesListOneStream.get(0).tmdbID != null) {
            currentMovieInfoTMDBIDOneStream = lastAddedMoviesListOneStream.get(0).tmdbID!!
        }

        if (lastAddedMoviesListOneStream.get(0).isAdult != null) {
            currentMovieInfoIsAdultOneStream = lastAddedMoviesListOneStream.get(0).isAdult!!
        }

        if (lastAddedMoviesListOneStream.get(0).rating != null) {
            currentMovieInfoRatingOneStream = lastAddedMoviesListOneStream.get(0).rating!!
        }

        if (lastAddedMoviesListOneStream.get(0).genre != null) {
            currentMovieInfoGenreOneStream = lastAddedMoviesListOneStream.get(0).genre!!
        }

        if (oneStreamToken.length > 0) {
            lastAddedMoviesListOneStream.removeAt(0)
        }
    }


    /**
     * Cover, trailer, director and cast are copied as they are, nulls included. Name, number,
     * backdrop, plot, genre, rating and last modified keep the previous series' value when null.
     */
    private suspend fun getNextSeriesInfo() {
        if (lastAddedSeriesListXtreamCodes.get(0).name != null) {
            currentSeriesInfoName = lastAddedSeriesListXtreamCodes.get(0).name!!
        }

        if (lastAddedSeriesListXtreamCodes.get(0).num != null) {
            currentSeriesNum = Common.parseIntZero(lastAddedSeriesListXtreamCodes.get(0).num!!)
        }

        currentSeriesInfoCover = lastAddedSeriesListXtreamCodes.get(0).cover

        currentSeriesInfoTrailer = lastAddedSeriesListXtreamCodes.get(0).youTubeTrailer

        currentSeriesInfoDirector = lastAddedSeriesListXtreamCodes.get(0).director

        if (lastAddedSeriesListXtreamCodes.get(0).backdrop != null) {
            currentSeriesInfoBackdrop = lastAddedSeriesListXtreamCodes.get(0).backdrop!!
        }

        currentSeriesInfoCast = lastAddedSeriesListXtreamCodes.get(0).cast

        // A null series id becomes "" and is still sent in the request.
        val seriesID = lastAddedSeriesListXtreamCodes.get(0).seriesID ?: ""
        currentSeriesInfoSeriesID = seriesID
        // Reset so the date comes only from this series' info response. seriesError records null
        // when the request fails.
        currentSeriesReleaseDate = null

        if (lastAddedSeriesListXtreamCodes.get(0).plot != null) {
            currentSeriesInfoPlot = lastAddedSeriesListXtreamCodes.get(0).plot!!
        }

        if (lastAddedSeriesListXtreamCodes.get(0).genre != null) {
            currentSeriesInfoGenre = lastAddedSeriesListXtreamCodes.get(0).genre!!
        }

        currentSeriesInfoCategoryID = lastAddedSeriesListXtreamCodes.get(0).categoryId ?: ""

        if (lastAddedSeriesListXtreamCodes.get(0).rating != null) {
            currentSeriesInfoRating = lastAddedSeriesListXtreamCodes.get(0).rating!!
        }

        if (lastAddedSeriesListXtreamCodes.get(0).last_modified != null) {
            currentSeriesInfoLastModified = lastAddedSeriesListXtreamCodes.get(0).last_modified!!
        }

        // The head is removed before the request, so proceedFromSeriesInfo sees only the remaining
        // items. A successful body goes to getSeriesEpisodeInfo; anything else goes to
        // seriesError.
        if (username.length > 0 && password.length > 0) {
            lastAddedSeriesListXtreamCodes.removeAt(0)
            try {
                val retrofit = Common.retrofitObject(context)
                if (retrofit != null) {
                    val response = retrofit.create(RetrofitPost::class.java)
                        .seasonsEpisode(
                            AppConst.CONTENT_TYPE,
                            username,
                            password,
                            AppConst.ACTION_GET_SERIES_INFO,
                            seriesID
                        )?.execute()

                    if (response?.body() != null && response.isSuccessful) {
                        getSeriesEpisodeInfo(response.body())
                    } else {
                        seriesError("")
                    }
                } else {
                    seriesError("")
                }
            } catch (e: Exception) {
                seriesError("")
            }
        }
    }

    /**
     * Copies the head of the OneStream series queue into the OneStream fields, each only when
     * non-null, and drops the head when a token is stored.
     */
    private fun getNextSeriesInfoOneStream() {
        if (lastAddedSeriesListOneStream.get(0).name != null) {
            currentSeriesInfoNameOneStream = lastAddedSeriesListOneStream.get(0).name!!
        }

        if (lastAddedSeriesListOneStream.get(0).num != null) {
            currentSeriesNumOneStream =
                Common.parseIntZero(lastAddedSeriesListOneStream.get(0).num!!)
        }

        if (lastAddedSeriesListOneStream.get(0).seriesID != null) {
            currentSeriesInfoSeriesIDOneStream = lastAddedSeriesListOneStream.get(0).seriesID!!
        }

        if (lastAddedSeriesListOneStream.get(0).tmdbID != null) {
            currentSeriesInfoTmdbIDOneStream = lastAddedSeriesListOneStream.get(0).tmdbID!!
        }

        if (lastAddedSeriesListOneStream.get(0).cover != null) {
            currentSeriesInfoCoverOneStream = lastAddedSeriesListOneStream.get(0).cover!!
        }

        if (lastAddedSeriesListOneStream.get(0).youTubeTrailer != null) {
            currentSeriesInfoTrailerOneStream = lastAddedSeriesListOneStream.get(0).youTubeTrailer!!
        }

        if (lastAddedSeriesListOneStream.get(0).genre != null) {
            currentSeriesInfoGenreOneStream = lastAddedSeriesListOneStream.get(0).genre!!
        }

        if (lastAddedSeriesListOneStream.get(0).releaseDate != null) {
            currentSeriesReleaseDateOneStream = lastAddedSeriesListOneStream.get(0).releaseDate!!
        }

        if (lastAddedSeriesListOneStream.get(0).plot != null) {
            currentSeriesInfoPlotOneStream = lastAddedSeriesListOneStream.get(0).plot!!

        }

        if (lastAddedSeriesListOneStream.get(0).cast != null) {
            currentSeriesInfoCastOneStream = lastAddedSeriesListOneStream.get(0).cast!!
        }

        if (lastAddedSeriesListOneStream.get(0).rating != null) {
            currentSeriesInfoRatingOneStream = lastAddedSeriesListOneStream.get(0).rating!!
        }

        if (lastAddedSeriesListOneStream.get(0).director != null) {
            currentSeriesInfoDirectorOneStream = lastAddedSeriesListOneStream.get(0).director!!
        }

        if (lastAddedSeriesListOneStream.get(0).backdrop != null) {
            currentSeriesInfoBackdropOneStream = lastAddedSeriesListOneStream.get(0).backdrop!!
        }

        if (lastAddedSeriesListOneStream.get(0).last_modified != null) {
            currentSeriesInfoLastModifiedOneStream =
                lastAddedSeriesListOneStream.get(0).last_modified!!
        }

        if (lastAddedSeriesListOneStream.get(0).episodeRunTime != null) {
            currentSeriesInfoEpisodeRuntimeOneStream =
                lastAddedSeriesListOneStream.get(0).episodeRunTime!!
        }

        if (lastAddedSeriesListOneStream.get(0).categoryId != null) {
            currentSeriesInfoCategoryIDOneStream = lastAddedSeriesListOneStream.get(0).categoryId!!
        }

        if (oneStreamToken.length > 0) {
            lastAddedSeriesListOneStream.removeAt(0)
        }

    }

    /**
     * Starts the series stage. It is reached after all movie info is fetched, or directly when
     * movie streams failed.
     */
    private suspend fun getSeriesCategories() {
        SmartersLog.e("Work Manager","starting download series categories")
        if (loginType == AppConst.TYPE_API) {
            fetchSeriesCategories()
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
        }
    }

    /**
     * Works like live categories: an empty or null list keeps the stored rows; otherwise this
     * user's series categories are emptied and replaced.
     */
    private suspend fun getSeriesCategories(getSeriesStreamCategoriesCallback: List<GetSeriesStreamCategoriesCallback>?) {

        SmartersLog.e("Work Manager","series categories response received")

        if (getSeriesStreamCategoriesCallback == null || getSeriesStreamCategoriesCallback.isEmpty()) {
            proceedFromSeriesCategoryResponse()
        } else {
            liveStreamDBHandlerActivity?.makeEmptySeriesCategories(userID, loginType, "bg")
            SmartersLog.e("Work Manager","adding series categories to database")
            liveStreamDBHandlerActivity?.addSeriesCategories(
                getSeriesStreamCategoriesCallback as ArrayList<GetSeriesStreamCategoriesCallback>, "bg"
            )
            SmartersLog.e("Work Manager","series categories added to database successfully")
            proceedFromSeriesCategoryResponse()
        }

    }

    /**
     * One entry per parsed episode of the current series, holding only its season number. It is
     * refilled for each response.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * Handles one series info response. It bumps the count and progress, reads the release date
     * and the episodes, counts distinct seasons, stores one "series" record and moves to the next
     * series. A null element skips the record and goes straight on.
     */
    private suspend fun getSeriesEpisodeInfo(jsonElement: JsonElement?) {
        seasonsArray.clear()
        episdoeDetailsCallbacksList.clear()
        var jsonObjectSeason: JSONObject? = null
        // Counted before parsing, so progress moves even for a null or unusable body.
        seriesRequestCountNumber++
        currentlyCompletedLive_Movies_Series = "series"
        updateProgressBarForSeriesInfo()
        if (jsonElement == null) {
            proceedFromSeriesInfo()
        } else {
            var r2: JSONObject?
            var r3: JSONObject?
            r2 = try {
                // A body that is not a JSON object leaves r2 null. No fields are read, but a
                // record with the copied series fields and seasons "0" is still written.
                JSONObject(jsonElement.toString())
            } catch (e: Exception) {
                null
            }
            try {
                if (r2 != null && r2.has("seasons")) {
                    r2.getString("seasons")
                }
            } catch (e: Exception) {
            }
            // Kept as text only to test for a missing key or "[]" before the typed value is
            // parsed.
            var data_episodesArr: String? = null
            data_episodesArr = try {
                if (r2 != null && r2.has("episodes")) {
                    r2.getString("episodes")
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }

            try {
                if (r2 != null && r2.has("info") && r2["info"] is JSONObject) {
                    jsonObjectSeason = r2.getJSONObject("info")
                }
                if (jsonObjectSeason != null && jsonObjectSeason.has("releaseDate")) {
                    currentSeriesReleaseDate = jsonObjectSeason.getString("releaseDate")
                    // An empty release date is stored as "N/A". A missing key leaves the null set
                    // by getNextSeriesInfo.
                    if (currentSeriesReleaseDate!!.isEmpty()) {
                        currentSeriesReleaseDate = "N/A"
                    }
                }
            } catch (e: Exception) {
            }

            // episodes come either as an array of arrays or as an object keyed by season
            if (data_episodesArr != null && data_episodesArr != "[]") {
                try {
                    // Both shapes are tried, and only the one matching the value's type adds
                    // episodes. Example: {"1":[{"season":1},{"season":1}],"2":[{"season":2}]}
                    // gives three entries through the object branch.
                    if (r2 != null && r2.get("episodes") is JSONArray) {
                        val jsonArrayEpisode = r2.getJSONArray("episodes")
                        val jEpisodeSize = jsonArrayEpisode.length()
                        episdoeDetailsCallbacksList.clear()
                        for (i2 in 0 until jEpisodeSize) {
                            if (jsonArrayEpisode[i2] is JSONArray) {
                                val JSONArrayEpisodeInner =
                                    JSONArray(jsonArrayEpisode[i2].toString())
                                episodeSetFromJson(JSONArrayEpisodeInner, JSONArrayEpisodeInner.length())
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                try {
                    if (r2 != null && r2.get("episodes") is JSONObject) {
                        r3 = r2.getJSONObject("episodes")
                        episdoeDetailsCallbacksList.clear()
                        for (key3 in r3.keys()) {
                            if (r3[key3] is JSONArray) {
                                val JSONArrayEpisode = JSONArray(r3[key3].toString())
                                episodeSetFromJson(JSONArrayEpisode, JSONArrayEpisode.length())
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // Collects distinct season numbers, skipping null and -1. For the example above
            // seasonsArray becomes [1, 2], and the record gets seasons "2".
            if (episdoeDetailsCallbacksList.isNotEmpty()) {
                for (i in 0 until episdoeDetailsCallbacksList.size) {
                    if (episdoeDetailsCallbacksList[i].seasonNumber != null) {
                        if (episdoeDetailsCallbacksList[i].seasonNumber != -1 && !seasonsArray.contains(
                                episdoeDetailsCallbacksList[i].seasonNumber
                            )
                        ) {
                            seasonsArray.add(episdoeDetailsCallbacksList[i].seasonNumber!!)
                        }
                    }
                }
            }
            var recentMoviesInfoModel: RecentMoviesInfoModel? = RecentMoviesInfoModel()
            recentMoviesInfoModel!!.name = currentSeriesInfoName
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
            recentMoviesInfoModel.seasons = seasonsArray.size.toString()
            recentMoviesInfoModel.cover = currentSeriesInfoCover
            recentMoviesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
            recentMoviesInfoModel.lastModified = currentSeriesInfoLastModified
            recentMoviesInfoModel.num = currentSeriesNum.toString()

            // Stored with the "bg" tag and the current user id. Movies and series share this table
            // and are told apart by type.
            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(
                recentMoviesInfoModel,
                "bg",
                Common.getUserID(context)
            )
            proceedFromSeriesInfo()
        }

    }

    /**
     * Adds one entry per episode object with its "season" value. getInt throws on the first object
     * without an integer season, and the break skips that object and the rest of the array. For
     * [{season:1},{},{season:1}] only one entry is added.
     */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, length: Int) {
        for (j2 in 0 until length) {
            try {
                val jobjEpisode = jsonArrayEpisode.getJSONObject(j2)
                val episodes = GetEpisdoeDetailsCallback()
                if (jobjEpisode.getInt("season") != -1) {
                    episodes.seasonNumber = jobjEpisode.getInt("season")
                } else {
                    episodes.seasonNumber = -1
                }
                episdoeDetailsCallbacksList.add(episodes)

            } catch (e: Exception) {
                break
            }
        }
    }

    private suspend fun getSeriesStreams(getSeriesStreamCallback: List<GetSeriesStreamCallback>?) {
        SmartersLog.e("Work Manager","series streams response received")
        if (getSeriesStreamCallback == null || getSeriesStreamCallback.isEmpty()) {
            proceedFromSeriesStreamsResponse(false)
        } else {
            // Old series rows are emptied before the insert, as for live and movies.
            liveStreamDBHandlerActivity?.makeEmptySeriesStreams(
                userID,
                loginType,
                "bg",
                false
            )

            SmartersLog.e("Work Manager","adding series streams to database")
            // emptySeries is cleared before the insert. proceedFromSeriesStreamsResponse sets it
            // again from the result.
            val isSuccessfullyDownloaded: Boolean = try {
                emptySeries = false
                val su = liveStreamDBHandlerActivity!!.addAllSeriesStreams(
                    getSeriesStreamCallback as ArrayList<GetSeriesStreamCallback>,
                    "bg"
                )

                if (su) {
                    SmartersLog.e("Work Manager","series streams added to database successfully")
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }

            liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)

            proceedFromSeriesStreamsResponse(isSuccessfullyDownloaded)

        }

    }

    /**
     * An empty or null list keeps the stored movie categories; otherwise this user's categories
     * are emptied and replaced.
     */
    private suspend fun getVODStreamCategories(vodCategoriesCallback: List<VodCategoriesCallback>?) {
        SmartersLog.e("Work Manager","movie categories response received")
        if (vodCategoriesCallback == null || vodCategoriesCallback.isEmpty()) {
            proceedFromMovieCategoryResponse()
        } else {
            liveStreamDBHandlerActivity?.makeEmptyMovieCategory(
                userID,
                loginType,
                "bg"
            )
            SmartersLog.e("Work Manager","adding movie categories to database")
            liveStreamDBHandlerActivity?.addMovieCategories(
                vodCategoriesCallback,
                "bg"
            )
            SmartersLog.e("Work Manager","movie categories added to database successfully")
            proceedFromMovieCategoryResponse()
        }
    }

    private suspend fun getVODStreams(vodStreamsCallbacks: List<VodStreamsCallback>?) {
        SmartersLog.e("Work Manager","movie streams response received")
        if (vodStreamsCallbacks == null || vodStreamsCallbacks.isEmpty()) {
            proceedFromMovieStreamsResponse(false)
        } else {
            // Old movie streams are removed before the insert. A failed insert or a null handler
            // gives false.
            liveStreamDBHandlerActivity?.makeEmptyVODStreams(
                userID,
                loginType,
                "bg",
                false
            )
            emptyMovies = false
            SmartersLog.e("Work Manager","adding movie streams to database")
            val isSuccessfullyDownloaded: Boolean = try {
                val su = liveStreamDBHandlerActivity?.addAllAvailableMovies(
                    vodStreamsCallbacks,
                    "bg"
                )!!
                if (su) {

                    SmartersLog.e("Work Manager","added movie streams to database")
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }

            // As for live, proceedFromMovieStreamsResponse rewrites this status from the result.
            liveStreamDBHandlerActivity?.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)
            proceedFromMovieStreamsResponse(isSuccessfullyDownloaded)
        }

    }

    /**
     * Live categories are done (15%). After 500 ms, live streams are requested, but only for
     * TYPE_API with credentials.
     */
    private suspend fun proceedFromLiveCategoryResponse() {
        updateProgress("Live TV", "15%")
        delay(500)
        if (loginType == AppConst.TYPE_API) {
            if (username.length > 0 && password.length > 0) {
                SmartersLog.e("Work Manager","starting download live streams")
                fetchLiveStreams()
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
        }
    }

    /**
     * Records the live outcome as import status and emptyLive, then starts movie categories
     * whether or not live streams succeeded.
     */
    private suspend fun proceedFromLiveStreamsResponse(isSuccessfullyDownloaded: Boolean) {

        updateProgress("Live TV", "33%")
        delay(700)

        if (isSuccessfullyDownloaded) {

            liveStreamDBHandlerActivity?.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
            emptyLive = false
        } else {
            liveStreamDBHandlerActivity?.updateImportStatus("live", AppConst.FAILED_STATUS)
            emptyLive = true
        }

        currentlyCompletedLive_Movies_Series = "live"
        SmartersLog.e("Work Manager","starting download movie categories")
        if (loginType == AppConst.TYPE_API) {


            if (username.length <= 0 || password.length <= 0) {
                return
            }
            fetchVodCategories()
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
        }
    }

    /**
     * Movie categories are done (46%). After 700 ms, movie streams are requested.
     */
    private suspend fun proceedFromMovieCategoryResponse() {

        updateProgress("Movies", "46%")
        try {
            delay(700)
        } catch (e: Exception) {
        }
        if (loginType == AppConst.TYPE_API) {

            if (username.length <= 0 || password.length <= 0) {
                return
            }
            SmartersLog.e("Work Manager","starting download movie streams")
            fetchVODStreams()
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
        }

    }

    /**
     * Movies are at 60%. On success the per-movie info loop starts for the login type. On failure
     * the status becomes FAILED_STATUS, emptyMovies is set, and the loop is skipped in favour of
     * series categories.
     */
    private suspend fun proceedFromMovieStreamsResponse(isSuccessfullyDownloaded: Boolean) {

        updateProgress("Movies", "60%")
        currentlyCompletedLive_Movies_Series = "movies"
        try {
            delay(700)
        } catch (e: Exception) {
        }

        if (isSuccessfullyDownloaded) {


            liveStreamDBHandlerActivity?.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)
            emptyMovies = false
            if (loginType == AppConst.TYPE_API) {
                if (username.length <= 0 || password.length <= 0) {
                    return
                }
                startMoviesInfoRequest()
            } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
                startMoviesInfoRequestOneStreamAPI()
            }
        } else {
            liveStreamDBHandlerActivity?.updateImportStatus("movies", AppConst.FAILED_STATUS)
            emptyMovies = true
            getSeriesCategories()

        }

    }

    /**
     * Series categories are done (79%). After 500 ms, series streams are requested.
     */
    private suspend fun proceedFromSeriesCategoryResponse() {

        updateProgress("Series", "79%")
        try {
            delay(500)
        } catch (e: Exception) {
        }
        if (loginType == AppConst.TYPE_API) {

            if (username.length <= 0 || password.length <= 0) {
                return
            }
            SmartersLog.e("Work Manager","starting download series streams")
            fetchSeriesStreams()

        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
        }

    }

    /**
     * Pauses 700 ms between series info requests, then takes the next queued series or finishes
     * the series stage.
     */
    private suspend fun proceedFromSeriesInfo() {

        try {
            delay(700)
        } catch (e: Exception) {
        }
        if (lastAddedSeriesListXtreamCodes.size > 0) {
            getNextSeriesInfo()
        } else {
            allSeriesInfoFetchedSuccessfully()
        }

    }

    /**
     * Last stream stage (94%). On failure the run ends here: with all three stages failed the
     * backup tables are cleared, otherwise the playlist is marked downloaded. On success the
     * per-series info loop starts.
     */
    private suspend fun proceedFromSeriesStreamsResponse(isSuccessfullyDownloaded: Boolean) {
        updateProgress("Series", "94%")
        currentlyCompletedLive_Movies_Series = "series"
        try {
            delay(500)
        } catch (e: Exception) {
        }

        if (!isSuccessfullyDownloaded) {
            emptySeries = true
            liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.FAILED_STATUS)
            if (emptyLive && emptyMovies && emptySeries) {
                Common.clearBackupTables()
            } else {
                copyAllNewlyDownloadedContent()
            }
        } else {

            emptySeries = false
            liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)

            if (loginType == AppConst.TYPE_API) {
                if (username.length <= 0 || password.length <= 0) {
                    return
                }
                startSeriesInfoRequest()
            } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
                startSeriesInfoRequestOneStream()
            }
        }

    }

    /**
     * Pauses 700 ms between movie info requests. An empty queue leads to the series stage.
     */
    private suspend fun proceedFromVodInfo() {
        try {
            delay(700)
        } catch (e: Exception) {
        }
        if (lastAddedMoviesListXtreamCodes.size > 0) {
            getNextMoviesInfo()
        } else {
            allMoviesInfoFetchedSuccessfully()
        }
    }

    /**
     * Stores a fallback record for the current series with the copied metadata and seasons "0",
     * then continues with the next series.
     */
    private suspend fun seriesError(message: String?) {
        seriesRequestCountNumber++

        currentlyCompletedLive_Movies_Series = "series"
        updateProgressBarForSeriesInfo()

        try {
            delay(500)
        } catch (e: Exception) {
        }

        try {
            var recentMoviesInfoModel: RecentMoviesInfoModel? = RecentMoviesInfoModel()
            recentMoviesInfoModel!!.name = currentSeriesInfoName
            recentMoviesInfoModel.director = currentSeriesInfoDirector
            recentMoviesInfoModel.backdropPath = currentSeriesInfoBackdrop
            recentMoviesInfoModel.cast = currentSeriesInfoCast
            recentMoviesInfoModel.streamID = java.lang.String.valueOf(
                currentSeriesInfoSeriesID
            )
            recentMoviesInfoModel.description = currentSeriesInfoPlot
            recentMoviesInfoModel.genre = currentSeriesInfoGenre
            recentMoviesInfoModel.categoryID = currentSeriesInfoCategoryID
            recentMoviesInfoModel.releaseDate = currentSeriesReleaseDate
            recentMoviesInfoModel.rating = currentSeriesInfoRating
            recentMoviesInfoModel.type = "series"
            recentMoviesInfoModel.url = ""
            // No episodes were read, so the season count is fixed at "0", and no trailer is set.
            recentMoviesInfoModel.seasons = "0"
            recentMoviesInfoModel.cover = currentSeriesInfoCover
            recentMoviesInfoModel.lastModified = currentSeriesInfoLastModified
            recentMoviesInfoModel.num = currentSeriesNum.toString()

            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(
                recentMoviesInfoModel,
                "bg",
                Common.getUserID(context)
            )

            if (lastAddedSeriesListXtreamCodes.size > 0) {
                getNextSeriesInfo()
            } else {
                allSeriesInfoFetchedSuccessfully()
            }
        } catch (e: Exception) {
            // The same continuation runs when building or saving the record throws, so one bad
            // series does not stop the loop.
            if (lastAddedSeriesListXtreamCodes.size > 0) {
                getNextSeriesInfo()
            } else {
                allSeriesInfoFetchedSuccessfully()
            }
        }
    }

    /**
     * Loads the newest movies tagged "bg" for the current user into the queue. A null result gives
     * an empty queue, which goes straight to series.
     */
    private suspend fun startMoviesInfoRequest() {
        lastAddedMoviesListXtreamCodes =
            liveStreamDBHandlerActivity?.getLastAddedMovies("bg", Common.getUserID(context)) ?: ArrayList()
        if (lastAddedMoviesListXtreamCodes.size > 0) {
            getNextMoviesInfo()
        } else {
            allMoviesInfoFetchedSuccessfully()
        }
    }

    /**
     * Loads the OneStream movie queue and copies its first item.
     */
    private fun startMoviesInfoRequestOneStreamAPI() {
        lastAddedMoviesListOneStream =
            liveStreamDBHandlerActivity?.getLastAddedMoviesOneStreamAPI("bg", Common.getUserID(context)) ?: ArrayList()
        if (lastAddedMoviesListOneStream.size > 0) {
            getNextMoviesInfoOneStreamAPI()
        }
    }

    /**
     * The !! requires the handler, which doWork and startContentUpdate set before the chain
     * starts.
     */
    private suspend fun startSeriesInfoRequest() {
        lastAddedSeriesListXtreamCodes =
            liveStreamDBHandlerActivity?.getLastAddedSeries("bg", Common.getUserID(context))!!
        if (lastAddedSeriesListXtreamCodes.size > 0) {
            getNextSeriesInfo()
        } else {
            allSeriesInfoFetchedSuccessfully()
        }
    }

    private fun startSeriesInfoRequestOneStream() {
        lastAddedSeriesListOneStream =
            liveStreamDBHandlerActivity?.getLastAddedSeriesOneStream("bg", Common.getUserID(context)) ?: ArrayList()
        if (lastAddedSeriesListOneStream.size > 0) {
            getNextSeriesInfoOneStream()
        }
    }

    /**
     * Distinct season numbers of the current series, cleared at the start of each
     * getSeriesEpisodeInfo.
     */
    private val seasonsArray = ArrayList<Int>()

    /**
     * Writes the stage label and the percentage text through Common. Each call replaces both
     * values.
     */
    private fun updateProgress(statusTextBackground: String, percentageBackground: String) {

        Common.setOngoingContentUpdateTextInBackground(context, statusTextBackground)
        Common.setOngoingContentUpdateProgressInBackground(context, percentageBackground)
    }

    /**
     * Maps the movie info count to a percentage. For counts 1 to 5 it is 60 plus the count while
     * movies remain, and 66% once the queue is empty. Count 6 gives 66% either way, and later
     * counts write nothing. Example: the third response with movies still queued writes "63%".
     */
    private suspend fun updateProgressBarForMoviesInfo() {

        if (moviesRequestCountNumber == 1) {
            if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgress("Movies", "66%")
            } else {
                updateProgress("Movies", "61%")
            }
        } else if (moviesRequestCountNumber == 2) {
            if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgress("Movies", "66%")
            } else {
                updateProgress("Movies", "62%")
            }
        } else if (moviesRequestCountNumber == 3) {
            if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgress("Movies", "66%")
            } else {
                updateProgress("Movies", "63%")
            }
        } else if (moviesRequestCountNumber == 4) {
            if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgress("Movies", "66%")
            } else {
                updateProgress("Movies", "64%")
            }
        } else if (moviesRequestCountNumber == 5) {
            if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgress("Movies", "66%")
            } else {
                updateProgress("Movies", "65%")
            }
        } else if (moviesRequestCountNumber == 6) {
            if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgress("Movies", "66%")
            } else {
                updateProgress("Movies", "66%")
            }
        }


    }

    /**
     * Works the same way for series: 94 plus the count while series remain, and 100% when the
     * queue is empty. Example: the second response with more series queued writes "96%".
     */
    private fun updateProgressBarForSeriesInfo() {
        if (seriesRequestCountNumber == 1) {
            if (lastAddedSeriesListXtreamCodes.isEmpty()) {
                updateProgress("Series", "100%")
            } else {
                updateProgress("Series", "95%")
            }
        } else if (seriesRequestCountNumber == 2) {
            if (lastAddedSeriesListXtreamCodes.isEmpty()) {
                updateProgress("Series", "100%")
            } else {
                updateProgress("Series", "96%")
            }
        } else if (seriesRequestCountNumber == 3) {
            if (lastAddedSeriesListXtreamCodes.isEmpty()) {
                updateProgress("Series", "100%")
            } else {
                updateProgress("Series", "97%")
            }
        } else if (seriesRequestCountNumber == 4) {
            if (lastAddedSeriesListXtreamCodes.isEmpty()) {
                updateProgress("Series", "100%")
            } else {
                updateProgress("Series", "98%")
            }
        } else if (seriesRequestCountNumber == 5) {
            if (lastAddedSeriesListXtreamCodes.isEmpty()) {
                updateProgress("Series", "100%")
            } else {
                updateProgress("Series", "99%")
            }
        } else if (seriesRequestCountNumber == 6) {
            if (lastAddedSeriesListXtreamCodes.isEmpty()) {
                updateProgress("Series", "100%")
            } else {
                updateProgress("Series", "100%")
            }
        }
    }

    /**
     * Builds the record for the current movie from its info response. Count and progress update
     * first, and a null info skips the record and goes to the next movie.
     */
    private suspend fun vodInfo(callback: VodInfoCallback?) {

        moviesRequestCountNumber++
        currentlyCompletedLive_Movies_Series = "movies"
        updateProgressBarForMoviesInfo()
        if (callback?.info == null) {
            proceedFromVodInfo()
            return
        } else {
            var videoQualityNumber: Any? = null
            var videoQualityCodedWidthNumber: Any? = null
            var videoQualityName = ""
            var channelLayoutString = ""
            var channelLayoutInt = 0
            var durationS = ""
            var directorString = ""
            var castString = ""
            var releasedateString = ""
            var ratingString = ""
            var plotString = ""
            var categoryNameString = ""
            var youtubeTrailerString = ""
            var backdropPathString = ""

            // The !! turns a missing width into an exception that leaves the value null. It is
            // then replaced by a plain Any, which matches neither 0 nor Int/Double, so no quality
            // name is produced.
            try {
                videoQualityNumber = callback.info?.video?.width!!
            } catch (e: Exception) {
            }

            if (videoQualityNumber == null) {
                videoQualityNumber = Any()
            }

            try {
                youtubeTrailerString = callback.info?.youTubeTrailer!!

            } catch (e: Exception) {
            }

            try {
                videoQualityCodedWidthNumber = callback.info?.video?.codedWidth!!
            } catch (e: Exception) {
            }

            if (videoQualityCodedWidthNumber == null) {
                videoQualityCodedWidthNumber = Any()
            }

            // fall back to the coded width when the width is zero
            if (videoQualityNumber == 0 || videoQualityNumber == 0.0) {
                // Example: width 0 and coded width 1920 name the quality from 1920; both 0 give
                // null and an empty name.
                if (videoQualityCodedWidthNumber == 0 || videoQualityCodedWidthNumber == 0.0) {
                    videoQualityNumber = null
                } else {
                    videoQualityNumber = videoQualityCodedWidthNumber
                }
            }

            // The width may arrive as Double or Int. A Double is truncated, so 1280.0 is named as
            // 1280.
            if (videoQualityNumber is Double) {
                videoQualityName = Common.getVideoQualityName(videoQualityNumber.toInt())
            } else if (videoQualityNumber is Int) {
                videoQualityName = Common.getVideoQualityName(videoQualityNumber)
            }

            try {
                channelLayoutString = callback.info?.audio?.channelLayout!!
            } catch (e: Exception) {
            }

            try {
                // channelLayoutInt holds info.durationSec despite its name. A null duration leaves
                // 0, which formats as "0m".
                channelLayoutInt = callback.info?.durationSec!!

            } catch (e: Exception) {
            }

            val number = channelLayoutInt.toFloat()
            val totalMinutes = Math.round(number / 60)
            val hours = totalMinutes / 60
            // This plain-seconds text is replaced by the formatted text below unless that step
            // throws.
            durationS = channelLayoutInt.toString() + ""
            try {
                // Turns seconds into "Xh Ym" or "Ym". For 5400 s, 90 minutes give hours 1 and 30
                // minutes, so "1h 30m". For 2700 s, hours is 0 and the result is "45m". Minutes
                // are rounded before the split, so 3599 s gives "1h 0m".
                durationS = (totalMinutes % 60).let {

                    if (hours == 0) {
                        "${it}m"
                    } else {
                        "${hours}h ${it}m"
                    }

                }
            } catch (e: Exception) {
            }

            try {
                directorString = callback.info?.director!!
            } catch (e: Exception) {
            }

            try {
                castString = callback.info?.cast!!
            } catch (e: Exception) {
            }

            try {
                releasedateString = callback.info?.releasedate!!
            } catch (e: Exception) {
            }

            try {
                ratingString = callback.info?.rating!!
            } catch (e: Exception) {
            }

            try {
                plotString = callback.info?.plot!!
            } catch (e: Exception) {
            }

            try {
                categoryNameString = callback.info?.genre!!
            } catch (e: Exception) {
            }

            try {

                //SELECT DATA FROM ARRAY WITH RANDOM ITEM
                var data: ArrayList<String?> = ArrayList()
                // Example: three backdrop paths pick index 0, 1 or 2 at random. A null entry makes
                // !! throw, and the catch stores "".
                if (callback.info?.backdropPath != null) {
                    data = callback.info?.backdropPath as ArrayList<String?>
                }
                backdropPathString =
                    if (data.size > 0) data[Random().nextInt(data.size)]!! else ""
            } catch (e: Exception) {
                backdropPathString = ""
            }

            var recentMoviesInfoModel: RecentMoviesInfoModel? = RecentMoviesInfoModel()
            recentMoviesInfoModel!!.name = currentMovieInfoName
            recentMoviesInfoModel.director = directorString
            recentMoviesInfoModel.backdropPath = backdropPathString
            recentMoviesInfoModel.cast = castString
            recentMoviesInfoModel.streamID = java.lang.String.valueOf(
                currentMovieInfoStreamID
            )
            recentMoviesInfoModel.description = plotString
            recentMoviesInfoModel.genre = categoryNameString
            recentMoviesInfoModel.categoryID = currentMovieInfoCategoryID
            recentMoviesInfoModel.releaseDate = releasedateString
            recentMoviesInfoModel.youtubeTrailer = youtubeTrailerString
            recentMoviesInfoModel.rating = ratingString
            recentMoviesInfoModel.duration = durationS
            recentMoviesInfoModel.lastModified = channelLayoutInt.toString() + ""
            recentMoviesInfoModel.containerExtension = currentMovieContainerExtension
            recentMoviesInfoModel.type = "movies"
            recentMoviesInfoModel.videoQualityName = videoQualityName
            recentMoviesInfoModel.audioQualityName = channelLayoutString
            recentMoviesInfoModel.cover = currentMovieCover
            recentMoviesInfoModel.url = currentMovieURL
            recentMoviesInfoModel.num = currentMovieNum.toString()

            // Stored with the "bg" tag. proceedFromVodInfo then pauses and takes the next movie.
            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(
                recentMoviesInfoModel,
                "bg",
                Common.getUserID(context)
            )
            proceedFromVodInfo()

        }
    }


    /**
     * Fallback record when the info request fails. Only the copied name, stream id, category,
     * container extension, cover, URL and number are kept; every detail field is empty.
     */
    private suspend fun vodInfoError(message: String?) {
        moviesRequestCountNumber++


        currentlyCompletedLive_Movies_Series = "movies"
        updateProgressBarForMoviesInfo()

        try {
            delay(500)
        } catch (e: Exception) {
        }

        try {
            var recentMoviesInfoModel: RecentMoviesInfoModel? = RecentMoviesInfoModel()
            recentMoviesInfoModel!!.name = currentMovieInfoName
            recentMoviesInfoModel.director = ""
            recentMoviesInfoModel.backdropPath = ""
            recentMoviesInfoModel.cast = ""
            recentMoviesInfoModel.streamID = java.lang.String.valueOf(
                currentMovieInfoStreamID
            )
            recentMoviesInfoModel.description = ""
            recentMoviesInfoModel.genre = ""
            recentMoviesInfoModel.categoryID = currentMovieInfoCategoryID
            recentMoviesInfoModel.releaseDate = ""
            recentMoviesInfoModel.rating = ""
            recentMoviesInfoModel.duration = ""
            recentMoviesInfoModel.containerExtension = currentMovieContainerExtension
            recentMoviesInfoModel.type = "movies"
            recentMoviesInfoModel.videoQualityName = ""
            recentMoviesInfoModel.audioQualityName = ""
            recentMoviesInfoModel.cover = currentMovieCover
            recentMoviesInfoModel.url = currentMovieURL
            recentMoviesInfoModel.num = currentMovieNum.toString()

            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(
                recentMoviesInfoModel,
                "bg",
                Common.getUserID(context)
            )

            // Continues with the next movie or the series stage. The catch repeats this, so a
            // failed save does not stop the loop.
            if (lastAddedMoviesListXtreamCodes.size > 0) {
                getNextMoviesInfo()
            } else {
                allMoviesInfoFetchedSuccessfully()
            }
        } catch (e: Exception) {
            if (lastAddedMoviesListXtreamCodes.size > 0) {
                getNextMoviesInfo()
            } else {
                allMoviesInfoFetchedSuccessfully()
            }
        }
    }

    /**
     * Loads the session values, then runs the whole chain on Dispatchers.IO because every request
     * uses a blocking execute(). Unlike startContentUpdate, it clears no backup tables and resets
     * no playlist status first. Result.success() is returned once the chain unwinds, whatever the
     * outcome of its steps.
     */
    override suspend fun doWork(): Result {
        return coroutineScope {
            SmartersLog.e("Work Manager","doWork() started for content downloading in bg")
            withContext(Dispatchers.IO) {
                // Initialize required properties
                oneStreamToken = Common.getOneStreamToken(context)
                // Read from Common on every run, so a changed login applies to the next run.
                loginType = Common.getCurrentAPPType(context)
                username = Common.getUserNameSessionManager(context)
                password = Common.getPasswordSessionManager(context)
                userID = Common.getUserID(context)

                // Initialize settings preferences
                settingsPreferencesSharedPref = SettingsPreferences.getPreferences(context)

                // Initialize database handler
                liveStreamDBHandlerActivity = LiveStreamDBHandler(context)

                // Start content download
                fetchLiveTVCategories()
            }

            SmartersLog.e("Work Manager","result success")
            Result.success()
        }
    }

    /**
     * Another start of the same chain. Credentials come from the login shared preferences instead
     * of Common's session getters. The backup tables and the background playlist status are
     * cleared, then fetchLiveTVCategories runs. Any exception is logged and ends the run.
     */
    suspend fun startContentUpdate() {

        try {

            SmartersLog.e("Work Manager", "entered in withContext()")

            loginType = Common.getCurrentAPPType(context) ?: ""
            loginSharedPreferences =
                context.getSharedPreferences(
                    AppConst.LOGIN_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE
                )
            settingsPreferencesSharedPref =
                context.getSharedPreferences(
                    AppConst.SETTINGS_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE
                )

            // The !! requires the preferences object. getString returns the "" default when the
            // key is absent.
            username =
                loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!

            password =
                loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!

            // The OneStream token is read only when the app type contains TYPE_ONESTREAM_API,
            // case-sensitively; otherwise the field keeps its value.
            if (Common.getCurrentAPPType(context)
                    .contains(AppConst.TYPE_ONESTREAM_API, ignoreCase = false)
            ) {
                oneStreamToken = Common.getOneStreamToken(context)
            }

            userID = Common.getUserID(context)
            liveStreamDBHandlerActivity = LiveStreamDBHandler(context)

            SmartersLog.e("Work Manager", "clearing recent movies info table")

            Common.clearBackupTables()

            // "" here and "downloaded" from copyAllNewlyDownloadedContent mark the start and end
            // of a run.
            Common.setPlaylistUpdateStatusInBackground(context, "")

            fetchLiveTVCategories()

        } catch (e: Exception) {
            SmartersLog.e("Work Manager", "in exception " + e.message)
            SmartersLog.e("Work Manager", "result failure")
        }

    }
}
