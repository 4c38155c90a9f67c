/*
 * Builds the lists shown in the home sliders. The newest movies and series are read from the local
 * database, each is enriched with the server's info endpoint and a TMDB logo path, and the results
 * replace the user's rows in the recent movies/series info table before a local broadcast. The
 * work is one nested chain: startSlidersDownload calls startMoviesInfoRequest, and each movie step
 * ends in proceedFromVodInfo, which switches to series once the movie queue is empty.
 * proceedFromSeriesInfo finally reaches allSeriesInfoFetchedSuccessfully. The current* fields hold
 * the item in flight, while calledFrom and the temp callbacks record which builder finishes it
 * after a TMDB lookup.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBTVShowsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import com.google.gson.JsonElement
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Prepares the worker's state and starts the movie loop. Credentials come from the login shared
 * preferences, with "" for missing values. The OneStream token is read only when the app type
 * contains TYPE_ONESTREAM_API. The preferences must be set before retrofitObject runs, because it
 * reads the server URL from them. Any exception ends the run silently.
 */
suspend fun CustomWorkManagerDownloadSlidersContent.startSlidersDownload() {

    try {
        loginPreferencesSharedPref =
            context.getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )

        loginType =
            Common.getCurrentAPPType(context) ?: ""
        username =
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_USERNAME,
                ""
            ) ?: ""

        password =
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_PASSWORD,
                ""
            ) ?: ""

        if (Common.getCurrentAPPType(context)
                .contains(AppConst.TYPE_ONESTREAM_API, ignoreCase = false)
        ) {
            oneStreamToken = Common.getOneStreamToken(context)
        }

        userID = Common.getUserID(context)

        //init db handler
        liveStreamDBHandler = LiveStreamDBHandler(context.applicationContext)

        // Returns only after the whole movie and series chain, including the database write and
        // the broadcast, has finished.
        startMoviesInfoRequest()

    } catch (e: Exception) {
    }

}

/**
 * Fields marked internal are set by startSlidersDownload, which is declared outside the class.
 */
class CustomWorkManagerDownloadSlidersContent(internal val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    internal var oneStreamToken: String = ""

    internal var loginType: String = ""

    internal var username: String = ""

    internal var password: String = ""

    internal var userID: Int = -1

    /**
     * Queues of the newest movies and series from the database. For both login types the movie
     * steps read lastAddedMoviesListXtreamCodes and the series steps read
     * lastAddedSeriesListXtreamCodes. Each step removes the head before its request.
     */
    private var lastAddedMoviesListXtreamCodes = ArrayList<RecentMoviesInfoModel>()

    private var lastAddedSeriesListXtreamCodes = ArrayList<RecentMoviesInfoModel>()

    /**
     * Finished records in processing order. They are written to the database only in
     * allSeriesInfoFetchedSuccessfully and cleared at the start of startMoviesInfoRequest.
     */
    private var finalMoviesList = ArrayList<RecentMoviesInfoModel>()

    private var finalSeriesList = ArrayList<RecentMoviesInfoModel>()

    /**
     * Must be set before retrofitObject runs, which returns null while it is null.
     */
    internal var loginPreferencesSharedPref: SharedPreferences? = null

    /**
     * Metadata of the movie in flight. Fields assigned only for a non-null source keep the
     * previous movie's value otherwise: number, last modified, container extension, and the
     * OneStream TMDB id, adult flag, rating and genre. vodInfoResponseOneStream fills the
     * OneStream fields from the response only when they are empty.
     */
    private var currentMovieInfoName: String = ""

    private var currentMovieURL: String = ""

    private var currentMovieCover: String = ""

    private var currentMovieInfoCategoryID: String = ""

    private var currentMovieContainerExtension: String = ""

    private var currentMovieInfoStreamIDOneStream: String = ""

    private var currentMovieInfoTMDBIDOneStream: String = ""

    private var currentMovieInfoIsAdultOneStream: String = ""

    private var currentMovieInfoRatingOneStream: String = ""

    private var currentMovieInfoGenreOneStream: String = ""

    private var currentMovieInfoLastModified: String = ""

    private var currentMovieInfoStreamID: Int = 0

    /**
     * One client, built on first use by either retrofitObject or retrofitObjectTMDB and shared by
     * both. Its settings are the same in either builder.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * The series info body, kept across the TMDB lookups so the series builders can parse it once
     * the logo is known.
     */
    private var jsonElementResponse: JsonElement? = null

    /**
     * Built once and then reused; see retrofitObject.
     */
    private var retrofitGlobal: Retrofit? = null

    /**
     * TMDB Retrofit, built once over the shared client.
     */
    private var retrofitGlobalTMDB: Retrofit? = null

    /**
     * Metadata of the series in flight, copied from the queue head and completed by the builders.
     */
    private var currentSeriesInfoName: String? = null

    private var currentSeriesInfoCover: String? = null

    private var currentSeriesInfoPlot: String? = null

    private var currentSeriesInfoCast: String? = null

    private var currentSeriesInfoDirector: String? = null

    private var currentSeriesInfoGenre: String? = null

    private var currentSeriesReleaseDate: String? = null

    private var currentSeriesInfoLastModified: String? = null

    private var currentSeriesInfoRating: String? = null

    private var currentSeriesInfoEpisodeRuntimeOneStream: String? = null

    private var currentSeriesInfoTmdbIDOneStream: String? = null

    private var currentSeriesInfoTrailer: String? = null

    private var currentSeriesInfoBackdrop: String? = null

    private var currentSeriesInfoSeriesID: String? = null

    private var currentSeriesInfoCategoryID: String? = null

    /**
     * Season numbers of the parsed episodes, and in seasonsArray the distinct values other than
     * -1. Both are cleared at the start of each series builder.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()

    private val seasonsArray = ArrayList<Int>()

    private var currentSeriesNum: Int = 0

    private var episodeCover: String = ""

    /**
     * The VOD info body kept while the TMDB images request runs. getMovieImagesResponseSuccess or
     * getMovieImagesResponseError passes it to the builder chosen by calledFrom.
     */
    private var tempVodInfoCallback: VodInfoCallback? = null

    private var tempVodInfoCallbackOneStream: VODSingleStreamInfoCallback? = null

    private var currentMovieNum: Int = 0

    /**
     * Created by startSlidersDownload. While it is null the queues load empty and the final write
     * does nothing, but the flag and the broadcast still happen.
     */
    internal var liveStreamDBHandler: LiveStreamDBHandler? = null

    /**
     * Either "player_api" or "one_stream_api", set by vodInfo, vodInfoOneStream and the two series
     * info handlers. The TMDB callbacks use it to pick the API or OneStream builder, and any value
     * other than "player_api" selects the OneStream one.
     */
    private var calledFrom: String = ""

    private var currentlyCompletedLive_Movies_Series: String = ""

    /**
     * Final step. It deletes the current user's rows from the recent info table, inserts every
     * finished movie and then every finished series with the "user" tag, sets the slider flag in
     * AppConst to "true" and broadcasts. Each block has its own try, so a failure stops only that
     * block's loop, and the flag and broadcast still follow.
     */
    private suspend fun allSeriesInfoFetchedSuccessfully() {
        try {
            // The delete runs even when both final lists are empty, which leaves no rows for this
            // user.
            liveStreamDBHandler?.deleteFromRecentMoviesSeriesInfoTable(
                Common.getUserID(
                    context
                )
            )
        } catch (_: Exception) {
        }
        try {
            if (finalMoviesList.isNotEmpty())
                for ((i, _) in finalMoviesList.withIndex())
                    liveStreamDBHandler?.addToRecentMoviesSeriesInfoTable(
                        finalMoviesList[i], "user",
                        Common.getUserID(context)
                    )
        } catch (_: Exception) {
        }
        try {
            if (finalSeriesList.isNotEmpty())
                for ((i, _) in finalSeriesList.withIndex())
                    liveStreamDBHandler?.addToRecentMoviesSeriesInfoTable(
                        finalSeriesList[i], "user",
                        Common.getUserID(context)
                    )
        } catch (_: Exception) {
        }
        try {
            AppConst.setSliderContentDownloadedInWorkerSuccessfully("true")
        } catch (_: Exception) {
        }
        // Sent last, after the table is written.
        sendLocalBroadcast()
    }

    /**
     * Adds one entry per episode object with its season number. The first object without an
     * integer "season" stops the loop for that array; for example [{season:2},{},{season:2}] adds
     * one entry.
     */
    private suspend fun episodeSetFromJson(jsonArrayEpisode: JSONArray, length: Int) {
        for (i in 0 until length) {
            try {
                val episodeObj = jsonArrayEpisode.getJSONObject(i)
                val getEpisdoeDetailsCallback = GetEpisdoeDetailsCallback()
                if (episodeObj.getInt("season") != -1)
                    getEpisdoeDetailsCallback.seasonNumber = episodeObj.getInt("season")
                else
                    getEpisdoeDetailsCallback.seasonNumber = -1
                episdoeDetailsCallbacksList.add(getEpisdoeDetailsCallback)
            } catch (_: Exception) {
                break
            }
        }
    }

    /**
     * The TMDB lookup failed or could not be made. The movie is finished with an empty logo path,
     * using the body kept in tempVodInfoCallback or tempVodInfoCallbackOneStream.
     */
    private suspend fun getMovieImagesResponseError() {
        if (calledFrom == "player_api")
            vodInfoResponse(tempVodInfoCallback, "")
        else
            vodInfoResponseOneStream(tempVodInfoCallbackOneStream, "")
    }

    /**
     * Passes the first logo's file path on, or "" when the logo list is null or empty. An
     * exception also falls back to "".
     */
    private suspend fun getMovieImagesResponseSuccess(tmdbMovieImageCallback: TMDBMovieImageCallback?) {
        try {
            // The first logo's file path, if any, is passed on with the VOD info
            val tmdbMovieNameFilePathFinal: String =
                if (!tmdbMovieImageCallback?.logos.isNullOrEmpty())
                    tmdbMovieImageCallback?.logos?.get(0)?.filePath.toString()
                else
                    ""
            if (calledFrom == "player_api")
                vodInfoResponse(tempVodInfoCallback, tmdbMovieNameFilePathFinal)
            else
                vodInfoResponseOneStream(
                    tempVodInfoCallbackOneStream,
                    tmdbMovieNameFilePathFinal
                )
        } catch (_: Exception) {
            if (calledFrom == "player_api")
                vodInfoResponse(tempVodInfoCallback, "")
            else
                vodInfoResponseOneStream(tempVodInfoCallbackOneStream, "")
        }
    }

    /**
     * Movie step for the API login. The head must exist, since proceedFromVodInfo checks the size
     * first. streamID is parsed to Int for both the request and the record.
     */
    private suspend fun getNextMoviesInfo() {
        // A missing streamID or categoryID falls back to an empty value.
        val streamID = Common.parseIntZero(lastAddedMoviesListXtreamCodes[0].streamID ?: "")
        currentMovieInfoStreamID = streamID
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryID ?: ""

        currentMovieInfoName = lastAddedMoviesListXtreamCodes[0].name ?: ""
        // A num such as "12a" fails toIntOrNull and becomes 0. A null num keeps the previous
        // movie's number.
        if (lastAddedMoviesListXtreamCodes[0].num != null)
            currentMovieNum = lastAddedMoviesListXtreamCodes[0].num?.toIntOrNull() ?: 0
        if (lastAddedMoviesListXtreamCodes[0].lastModified != null)
            currentMovieInfoLastModified = lastAddedMoviesListXtreamCodes[0].lastModified ?: ""
        currentMovieURL = lastAddedMoviesListXtreamCodes[0].url ?: ""
        currentMovieCover = lastAddedMoviesListXtreamCodes[0].cover ?: ""
        if (lastAddedMoviesListXtreamCodes[0].containerExtension != null)
            currentMovieContainerExtension = lastAddedMoviesListXtreamCodes[0].containerExtension ?: ""

        if (username.isNotEmpty() && password.isNotEmpty()) { // VOD Info
            lastAddedMoviesListXtreamCodes.removeAt(0)
            // A 250 ms pause comes before each info request.
            delay(250)
            requestVODInfo(streamID)
        }
    }

    /**
     * Movie step for any login type other than TYPE_API. It reads the same queue as the API step,
     * but fills the OneStream fields and calls vodInfoOneStreamAPI with the token. Any failure
     * produces a fallback record through vodInfoErrorOneStream.
     */
    private suspend fun getNextMoviesInfoOneStreamAPI() {
        // If streamID is null, the request below is sent with an empty id.
        currentMovieInfoStreamIDOneStream = lastAddedMoviesListXtreamCodes[0].streamID ?: ""
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryID ?: ""

        currentMovieInfoName = lastAddedMoviesListXtreamCodes[0].name ?: ""
        if (lastAddedMoviesListXtreamCodes[0].num != null)
            currentMovieNum = lastAddedMoviesListXtreamCodes[0].num?.toIntOrNull() ?: 0
        if (lastAddedMoviesListXtreamCodes[0].lastModified != null)
            currentMovieInfoLastModified = lastAddedMoviesListXtreamCodes[0].lastModified ?: ""

        currentMovieURL = lastAddedMoviesListXtreamCodes[0].url ?: ""
        currentMovieCover = lastAddedMoviesListXtreamCodes[0].cover ?: ""
        if (lastAddedMoviesListXtreamCodes[0].tmdbID != null)
            currentMovieInfoTMDBIDOneStream = lastAddedMoviesListXtreamCodes[0].tmdbID ?: ""
        if (lastAddedMoviesListXtreamCodes[0].isAdult != null)
            currentMovieInfoIsAdultOneStream = lastAddedMoviesListXtreamCodes[0].isAdult ?: ""
        if (lastAddedMoviesListXtreamCodes[0].rating != null)
            currentMovieInfoRatingOneStream = lastAddedMoviesListXtreamCodes[0].rating ?: ""
        if (lastAddedMoviesListXtreamCodes[0].genre != null)
            currentMovieInfoGenreOneStream = lastAddedMoviesListXtreamCodes[0].genre ?: ""

        // With an empty token the entry is removed and no request is sent.
        lastAddedMoviesListXtreamCodes.removeAt(0)
        if (oneStreamToken.isNotEmpty()) { // VOD Info
            delay(250)

            try {
                // retrofitObject is called twice. After its first success it returns the cached
                // instance, so both calls give the same object.
                if (retrofitObject(context = context) != null) {
                    val retrofit = retrofitObject(context = context)
                    val service = retrofit?.create(
                        RetrofitPost::class.java
                    )
                    // Sends the stream id and the token. A successful non-null body goes to
                    // vodInfoOneStream; anything else goes to vodInfoErrorOneStream.
                    val response = service?.vodInfoOneStreamAPI(
                        currentMovieInfoStreamIDOneStream,
                        oneStreamToken
                    )?.execute()

                    if (response?.body() != null && response.isSuccessful) {
                        vodInfoOneStream(response.body())
                    } else {
                        vodInfoErrorOneStream("")
                    }
                } else {
                    vodInfoErrorOneStream("")
                }
            } catch (e: Exception) {
                vodInfoErrorOneStream("")
            }
        } else {
            vodInfoErrorOneStream("")
        }
    }

    /**
     * Series step for the API login. The queue rows are RecentMoviesInfoModel objects, so the
     * series id comes from streamID and the plot from description. Name, number, backdrop, plot,
     * genre, rating and last modified keep the previous series' value when null; all other fields
     * are overwritten.
     */
    private suspend fun getNextSeriesInfo() {
        if (lastAddedSeriesListXtreamCodes[0].name != null)
            currentSeriesInfoName = lastAddedSeriesListXtreamCodes[0].name ?: ""
        if (lastAddedSeriesListXtreamCodes[0].num != null)
            currentSeriesNum = lastAddedSeriesListXtreamCodes[0].num?.toIntOrNull() ?: 0

        currentMovieURL = lastAddedSeriesListXtreamCodes[0].url ?: ""
        // Taken from the row here. seriesEpisodeInfoResponse replaces it with info.releaseDate
        // when the response has one.
        currentSeriesReleaseDate = lastAddedSeriesListXtreamCodes[0].releaseDate
        currentSeriesInfoCover = lastAddedSeriesListXtreamCodes[0].cover ?: ""
        currentSeriesInfoTrailer = lastAddedSeriesListXtreamCodes[0].youtubeTrailer ?: ""
        currentSeriesInfoDirector = lastAddedSeriesListXtreamCodes[0].director ?: ""
        if (lastAddedSeriesListXtreamCodes[0].backdropPath != null)
            currentSeriesInfoBackdrop = lastAddedSeriesListXtreamCodes[0].backdropPath ?: ""
        currentSeriesInfoCast = lastAddedSeriesListXtreamCodes[0].cast ?: ""

        val seriesID = lastAddedSeriesListXtreamCodes[0].streamID ?: ""
        currentSeriesInfoSeriesID = seriesID

        if (lastAddedSeriesListXtreamCodes[0].description != null)
            currentSeriesInfoPlot = lastAddedSeriesListXtreamCodes[0].description ?: ""
        if (lastAddedSeriesListXtreamCodes[0].genre != null)
            currentSeriesInfoGenre = lastAddedSeriesListXtreamCodes[0].genre ?: ""

        currentSeriesInfoCategoryID = lastAddedSeriesListXtreamCodes[0].categoryID ?: ""

        if (lastAddedSeriesListXtreamCodes[0].rating != null)
            currentSeriesInfoRating = lastAddedSeriesListXtreamCodes[0].rating ?: ""
        if (lastAddedSeriesListXtreamCodes[0].lastModified != null)
            currentSeriesInfoLastModified = lastAddedSeriesListXtreamCodes[0].lastModified ?: ""

        // The entry is removed in both cases. Without credentials seriesError() runs instead of
        // the request.
        lastAddedSeriesListXtreamCodes.removeAt(0)
        if (username.isNotEmpty() && password.isNotEmpty()) { // Series Info
            delay(250)
            requestSeriesInfo(seriesID)
        } else {
            seriesError()
        }
    }

    //************************************************************************************************************
    private suspend fun getNextSeriesInfoOneStream() {
        // The list must be non-empty here, since index 0 is read unchecked. A null cover, trailer,
        // release date, cast or director becomes empty; any other null field keeps whatever the
        // previous series left in it, because the assignment is skipped.
        if (lastAddedSeriesListXtreamCodes[0].name != null) currentSeriesInfoName = lastAddedSeriesListXtreamCodes[0].name ?: ""
        if (lastAddedSeriesListXtreamCodes[0].num != null) currentSeriesNum = lastAddedSeriesListXtreamCodes[0].num?.toIntOrNull() ?: 0
        if (lastAddedSeriesListXtreamCodes[0].streamID != null) currentSeriesInfoSeriesID = lastAddedSeriesListXtreamCodes[0].streamID ?: ""
        if (lastAddedSeriesListXtreamCodes[0].tmdbID != null) currentSeriesInfoTmdbIDOneStream = lastAddedSeriesListXtreamCodes[0].tmdbID ?: ""
        currentSeriesInfoCover = lastAddedSeriesListXtreamCodes[0].cover ?: ""
        currentSeriesInfoTrailer = lastAddedSeriesListXtreamCodes[0].youtubeTrailer
            ?: ""
        if (lastAddedSeriesListXtreamCodes[0].genre != null) currentSeriesInfoGenre = lastAddedSeriesListXtreamCodes[0].genre
            ?: ""
        currentSeriesReleaseDate =
            lastAddedSeriesListXtreamCodes[0].releaseDate ?: ""
        if (lastAddedSeriesListXtreamCodes[0].description != null) currentSeriesInfoPlot = lastAddedSeriesListXtreamCodes[0].description
            ?: ""
        currentSeriesInfoCast =
            lastAddedSeriesListXtreamCodes[0].cast ?: ""
        if (lastAddedSeriesListXtreamCodes[0].rating != null) currentSeriesInfoRating =
            lastAddedSeriesListXtreamCodes[0].rating ?: "0"
        currentSeriesInfoDirector =
            lastAddedSeriesListXtreamCodes[0].director ?: ""
        if (lastAddedSeriesListXtreamCodes[0].backdropPath != null) currentSeriesInfoBackdrop =
            lastAddedSeriesListXtreamCodes[0].backdropPath ?: ""
        if (lastAddedSeriesListXtreamCodes[0].lastModified != null) currentSeriesInfoLastModified =
            lastAddedSeriesListXtreamCodes[0].lastModified ?: ""
        if (lastAddedSeriesListXtreamCodes[0].episodeRuntime != null) currentSeriesInfoEpisodeRuntimeOneStream =
            lastAddedSeriesListXtreamCodes[0].episodeRuntime ?: ""
        if (lastAddedSeriesListXtreamCodes[0].categoryID != null) currentSeriesInfoCategoryID =
            lastAddedSeriesListXtreamCodes[0].categoryID ?: ""


        // With an empty token the head item is removed and no request is sent.
        //remove the item from the list first
        lastAddedSeriesListXtreamCodes.removeAt(0)
        if (oneStreamToken.isNotEmpty()) {

            try {
                // Without a Retrofit, a fallback record is stored and the loop goes on.
                if (retrofitObject(context) == null) {
                    seriesErrorOneStream()
                    return
                }
                val retrofit = retrofitObject(context)
                val retrofitPost = retrofit?.create(RetrofitPost::class.java)
                val response: Response<JsonElement>? = retrofitPost?.seasonsEpisodeOneStream(currentSeriesInfoSeriesID, oneStreamToken)?.execute()

                if (response != null && response.body() != null && response.isSuccessful) {
                    val jsonElement: JsonElement = response.body() as JsonElement
                    getSeriesEpisodeInfoOneStream(jsonElement)
                } else {
                    seriesErrorOneStream()
                }

            } catch (ex: Exception) {
                seriesErrorOneStream()
            }
        } else {
            seriesErrorOneStream()
        }
    }

    //************************************************************************************************************
    @Throws(IOException::class)
    private suspend fun getSeriesEpisodeInfo(jsonElement: JsonElement?) {
        // TMDB ID from the series JSON
        var tmdbID = ""

        // API series response. The TMDB id is read from info.tmdb. With an id, the series images
        // are requested directly; without one, TMDB is searched by the series name and
        // getTVShowsInfoResponseSuccess picks a result. The success and failure handlers then pass
        // control to a series builder, which parses jsonElementResponse.
        calledFrom = "player_api"
        // Kept in a field because the builders run after one or two more requests.
        jsonElementResponse = jsonElement

        // A null body keeps tmdbID empty, so the name search is used.
        if (jsonElement != null) {
            try {
                val jsonObject = JSONObject(jsonElementResponse.toString())

                if (jsonObject.has("info") && jsonObject.get("info") is JSONObject) {

                    val info: JSONObject = jsonObject.getJSONObject("info") ?: JSONObject()

                    // getString returns the value as text, so a numeric tmdb value such as 1399
                    // becomes "1399".
                    if (info.has("tmdb")) {
                        tmdbID = info.getString("tmdb")
                    }
                }

            } catch (ex: Exception) {
                tmdbID = ""
            }
        }

        //check for TMDB ID
        if (tmdbID.isNotEmpty()) {


            if (retrofitObjectTMDB(context) == null) {
                return
            }
            val retrofit = retrofitObjectTMDB(context)
            val retrofitPost = retrofit?.create(RetrofitPost::class.java)
            val response = retrofitPost?.getSeriesImages(tmdbID, AppConst.TMDB_API_KEY, "en")?.execute()

            if (response != null && response.isSuccessful) {

                val tmdbMovieImageCallback = response.body()


                //check the response
                if (tmdbMovieImageCallback != null) {
                    getSeriesImagesResponseSuccess(tmdbMovieImageCallback)
                } else {
                    getSeriesImagesResponseFailed()
                }
            } else {
                getSeriesImagesResponseFailed()
            }
        } else {
            if (retrofitObjectTMDB(context) == null) {
                getTVShowsInfoResponseFailed()
                return
            }
            val retrofit = retrofitObjectTMDB(context)
            val retrofitPost = retrofit?.create(RetrofitPost::class.java)
            // The search uses the series name exactly as stored in currentSeriesInfoName.
            val response = retrofitPost?.getTVShowsInfo(AppConst.TMDB_API_KEY, currentSeriesInfoName)?.execute()

            if (response != null && response.isSuccessful) {
                val searchTVShowsCallback = response.body()

                //check the response
                if (searchTVShowsCallback != null) {
                    getTVShowsInfoResponseSuccess(searchTVShowsCallback)
                } else {
                    getTVShowsInfoResponseFailed()
                }
            } else {
                getTVShowsInfoResponseFailed()
            }
        }
    }


    /**
     * OneStream series response, deciding the same way as getSeriesEpisodeInfo. The id comes from
     * info.tmdb_id, and a numeric id is truncated, so 1399.0 becomes "1399". A null Retrofit, a
     * null or non-matching body or an unsuccessful status goes to a failure handler, which still
     * builds the record.
     */
    private suspend fun getSeriesEpisodeInfoOneStream(jsonElement: JsonElement?) {

        calledFrom = "one_stream_api"
        jsonElementResponse = jsonElement

        var seriesLibraryTmdbID = ""

        if (jsonElementResponse != null) {

            try {
                val jsonObject = JSONObject(jsonElementResponse.toString())
                if (jsonObject.has("info") && jsonObject["info"] is JSONObject) {

                    val jsonObjectInfo = jsonObject.getJSONObject("info") ?: JSONObject()
                    if (jsonObjectInfo.has("tmdb_id")) {
                        seriesLibraryTmdbID = if (jsonObjectInfo["tmdb_id"] is Number) {
                            (jsonObjectInfo.get("tmdb_id") as Number).toInt().toString()
                        } else {
                            jsonObjectInfo.get("tmdb_id").toString()
                        }

                    }
                }
            } catch (e: Exception) {
                seriesLibraryTmdbID = ""
            }
        }



        if (seriesLibraryTmdbID.isNotEmpty()){

            if (retrofitObjectTMDB(context) == null) {
                getSeriesImagesResponseFailed()
                return
            }
            val responseCaller = retrofitObjectTMDB(context)?.create(RetrofitPost::class.java)
                ?.getSeriesImages(
                    seriesLibraryTmdbID,
                    AppConst.TMDB_API_KEY,
                    "en"
                )
            val resDTMDB = responseCaller?.execute()
            val tmdbMovieImageCallback: TMDBMovieImageCallback? =
                resDTMDB?.body() as? TMDBMovieImageCallback
            if (tmdbMovieImageCallback == null || resDTMDB == null || !resDTMDB.isSuccessful()) {
                getSeriesImagesResponseFailed()
                return
            }
            getSeriesImagesResponseSuccess(tmdbMovieImageCallback)
        } else {

            if (retrofitObjectTMDB(context) == null) {
                getTVShowsInfoResponseFailed()
                return
            }
            val responseCaller = retrofitObjectTMDB(context)?.create(RetrofitPost::class.java)
                ?.getTVShowsInfo(AppConst.TMDB_API_KEY, currentSeriesInfoName)

            val resDTMDB = responseCaller?.execute()
            val searchTMDBTVShowsCallback: SearchTMDBTVShowsCallback? =
                resDTMDB?.body() as? SearchTMDBTVShowsCallback
            if (searchTMDBTVShowsCallback == null || resDTMDB == null || !resDTMDB.isSuccessful()) {
                getTVShowsInfoResponseFailed()
                return
            }
            getTVShowsInfoResponseSuccess(searchTMDBTVShowsCallback)
        }


    }

    /**
     * Finishes the current series with no logo path, choosing the builder by calledFrom.
     */
    private suspend fun getSeriesImagesResponseFailed() {
        printLog("called getSeriesImagesFailed()")

        if (calledFrom == "player_api") {
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        } else {
            seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
        }
    }

    /**
     * Passes the first logo's file path, or "" when there are no logos or an exception occurs.
     */
    private suspend fun getSeriesImagesResponseSuccess(tmdbMovieImageCallback: TMDBMovieImageCallback?) {
        printLog("called getSeriesImages()")
        try {
            if (tmdbMovieImageCallback?.getLogos() != null && !tmdbMovieImageCallback.getLogos()
                    .isNullOrEmpty()
            ) {
                var tmdbImagePath = ""

                val i = tmdbMovieImageCallback.getLogos()?.size ?: 0
                if (i >= 0) {
                    tmdbImagePath = tmdbMovieImageCallback.getLogos()?.get(0)?.getFilePath().toString()
                }


                if (calledFrom == "player_api") {
                    seriesEpisodeInfoResponse(jsonElementResponse, tmdbImagePath)
                } else {
                    seriesEpisodeInfoResponseOneStream(jsonElementResponse, tmdbImagePath)
                }
            } else {

                if (calledFrom == "player_api") {
                    seriesEpisodeInfoResponse(jsonElementResponse, "")
                } else {
                    seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
                }
            }

        } catch (e: Exception) {
            if (calledFrom == "player_api") {
                seriesEpisodeInfoResponse(jsonElementResponse, "")
            } else {
                seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
            }
        }
    }

    /**
     * The search failed or gave nothing usable, so the series is finished with no logo.
     */
    private suspend fun getTVShowsInfoResponseFailed() {

        if (calledFrom == "player_api") {
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        } else {
            seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
        }
    }

    /**
     * Turns a TMDB name search into an id. Exactly one result uses that result. More than one uses
     * the first whose name or original name equals currentSeriesInfoName exactly, case included. A
     * found id leads to a second request for its images.
     */
    private suspend fun getTVShowsInfoResponseSuccess(searchTMDBTVShowsCallback: SearchTMDBTVShowsCallback?) {
        printLog("called getTVShowsInfo()")
        try {
            // The first result must be non-null, and its id is used as text.
            if (searchTMDBTVShowsCallback?.totalResults != null && searchTMDBTVShowsCallback.totalResults == 1 && searchTMDBTVShowsCallback.results != null && searchTMDBTVShowsCallback.results?.get(
                    0
                ) != null
            ) {
                val id = searchTMDBTVShowsCallback.results?.get(0)?.id.toString()
                if (retrofitObjectTMDB(context) == null) return
                val seriesImagesResponse = retrofitObjectTMDB(context)?.create(RetrofitPost::class.java)
                    ?.getSeriesImages(id, AppConst.TMDB_API_KEY, "en")?.execute()
                if (seriesImagesResponse?.body() != null && seriesImagesResponse.isSuccessful) {
                    getSeriesImagesResponseSuccess(seriesImagesResponse.body())
                } else {
                    getSeriesImagesResponseFailed()
                }
                return
            }
            if (searchTMDBTVShowsCallback?.totalResults != null && searchTMDBTVShowsCallback.totalResults!! > 1 && searchTMDBTVShowsCallback.results != null) {
                val size = searchTMDBTVShowsCallback.results?.size!!
                var id = ""
                var j = 0
                // Pick the first result whose name or original name matches the current series
                while (j < size) {
                    if (searchTMDBTVShowsCallback.results?.get(j)?.name.equals(currentSeriesInfoName) ||
                        searchTMDBTVShowsCallback.results?.get(j)?.originalName.equals(currentSeriesInfoName)
                    ) {
                        id = searchTMDBTVShowsCallback.results?.get(j)?.id.toString()
                        break
                    }
                    j++
                }
                // Example: results named "Dark (2017)" and "Dark", with the current name "Dark",
                // choose the second. With no equal name, id stays "" and the series gets no logo.
                if (id.isNotEmpty()) {
                    if (retrofitObjectTMDB(context) == null) return
                    val seriesImagesResponse = retrofitObjectTMDB(context)?.create(RetrofitPost::class.java)
                        ?.getSeriesImages(id, AppConst.TMDB_API_KEY, "en")?.execute()
                    if (seriesImagesResponse?.body() != null && seriesImagesResponse.isSuccessful) {
                        getSeriesImagesResponseSuccess(seriesImagesResponse.body())
                    } else {
                        getSeriesImagesResponseFailed()
                    }
                    return
                }
                // More than one result but no equal name: the series is built without a logo.
                if (calledFrom == "player_api") {
                    seriesEpisodeInfoResponse(jsonElementResponse, "")
                } else {
                    seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
                }
                return
            }
            // A total of zero or null also ends here, with no logo.
            if (calledFrom == "player_api") {
                seriesEpisodeInfoResponse(jsonElementResponse, "")
            } else {
                seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
            }
        } catch (e: java.lang.Exception) {
            if (calledFrom == "player_api") {
                seriesEpisodeInfoResponse(jsonElementResponse, "")
            } else {
                seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
            }
        }
    }

    /**
     * Takes the next series by login type, or finishes with the database write once the queue is
     * empty. Any type other than TYPE_API takes the OneStream step.
     */
    private suspend fun proceedFromSeriesInfo() {
        if (lastAddedSeriesListXtreamCodes.size > 0) {
            if (loginType == AppConst.TYPE_API) {
                getNextSeriesInfo()
            } else {
                getNextSeriesInfoOneStream()
            }
        } else {
            allSeriesInfoFetchedSuccessfully()
        }
    }

    /**
     * Takes the next movie by login type; an empty queue starts the series stage. There is no
     * pause here; some per-item steps wait 250 ms before their request.
     */
    private suspend fun proceedFromVodInfo() {
        if (lastAddedMoviesListXtreamCodes.size > 0) {
            if (loginType == AppConst.TYPE_API) {
                getNextMoviesInfo()
            } else {
                getNextMoviesInfoOneStreamAPI()
            }
        } else {
            startSeriesInfoRequest()
        }
    }

    /**
     * Requests the server's series info for one id. An unsuccessful status, a null body, a null
     * Retrofit or an exception goes to seriesError, which stores a fallback record.
     */
    private suspend fun requestSeriesInfo(seriesID: String) {
        try {
            if (retrofitObject(context) == null) {
                seriesError()
                return
            }
            val getSeasonsEpisodes: Call<JsonElement?>? =
                retrofitObject(context)?.create(RetrofitPost::class.java)?.seasonsEpisode(
                    AppConst.CONTENT_TYPE,
                    username,
                    password,
                    AppConst.ACTION_GET_SERIES_INFO,
                    seriesID
                )
            val getSeasonsEpisodesResponse = getSeasonsEpisodes?.execute()
            val jsonElement = getSeasonsEpisodesResponse?.body()
            if (getSeasonsEpisodesResponse?.isSuccessful != true || jsonElement == null) {
                seriesError()
            } else {
                getSeriesEpisodeInfo(jsonElement)
            }
        } catch (e: java.lang.Exception) {
            seriesError()
        }
    }

    /**
     * Requests the server's movie info for one stream id. A successful non-null body goes to
     * vodInfo, and every failure goes to vodInfoError.
     */
    private suspend fun requestVODInfo(streamID: Int) {
        try {
            // Runs the fallback and leaves this function when no Retrofit can be built.
            retrofitObject(context) ?: return vodInfoError("")
            val apiService = retrofitObject(context)?.create(RetrofitPost::class.java)
            val call = apiService?.vodInfo(
                AppConst.CONTENT_TYPE,
                username,
                password,
                AppConst.ACTION_GET_VOD_INFO,
                streamID
            )
            val response = call?.execute()
            if (response?.body() != null && response.isSuccessful) {
                vodInfo(response.body()!!)
            } else
                vodInfoError("")
        } catch (e: Exception) {
            vodInfoError("")
        }
    }

    private suspend fun retrofitObject(context: Context?): Retrofit? {
        if (context != null) {
            try {
                val server = loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_SERVER_URL_MAG,
                    ""
                )
                var url = server?.lowercase(Locale.getDefault())
                if (url != null) {

                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://$url"
                    }
                    if (!url.endsWith("/")) {
                        url += "/"
                    }

                    // The normalised URL is stored in AppConst on every call.
                    AppConst.SERVER_URL_FOR_MULTI_USER = url
                } else {
                    return null
                }

                // Built only when neither factory has built it yet: 30 s timeouts, and redirects
                // are followed.
                if (okHttpClient == null) {
                    okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .followRedirects(true)
                        .build()
                }

                // Once built, retrofitGlobal is returned as it is, so the URL computed on later
                // calls does not change its base URL.
                if (retrofitGlobal == null) {
                    retrofitGlobal = Retrofit.Builder()
                        .baseUrl(url)
                        .client(okHttpClient!!)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }

                return retrofitGlobal
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /**
     * Returns a Retrofit for AppConst.TMDB_BASE_URL, built on first use over the shared client. It
     * is null only for a null context or a builder exception.
     */
    private suspend fun retrofitObjectTMDB(context: Context?): Retrofit? {
        if (context != null) {
            try {
                val url = AppConst.TMDB_BASE_URL
                if (okHttpClient == null) {
                    okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .followRedirects(true)
                        .build()
                }

                if (retrofitGlobalTMDB == null) {
                    retrofitGlobalTMDB = Retrofit.Builder()
                        .baseUrl(url)
                        .client(okHttpClient!!)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }

                return retrofitGlobalTMDB
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /**
     * Sends ACTION_UPDATE_SLIDER_CONTENT_ON_HOME_MOVIES_SERIES through LocalBroadcastManager, so
     * only receivers registered in this app process get it. Errors are ignored.
     */
    private suspend fun sendLocalBroadcast() {
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent(
                    AppConst.ACTION_UPDATE_SLIDER_CONTENT_ON_HOME_MOVIES_SERIES
                )
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Builds the API series record. It reads info.releaseDate, collects episodes from "episodes"
     * in either shape, counts distinct seasons, and appends the record with the logo path to
     * finalSeriesList before moving on. A null body skips the record.
     */
    private suspend fun seriesEpisodeInfoResponse(
        jsonElement: JsonElement?,
        tmdbMovieNameFilePath: String
    ) {
        // Cleared first so seasons from the previous series are not counted.
        seasonsArray.clear()
        episdoeDetailsCallbacksList.clear()
        currentlyCompletedLive_Movies_Series = "series"
        if (jsonElement == null) {
            proceedFromSeriesInfo()
            return
        }

        var episodesFromParsing: String?
        val jsonObject = try {
            JSONObject(jsonElement.toString())
        } catch (_: Exception) {
            null
        }

        // The episodes value as text, only compared with "[]" below to decide whether to parse.
        try {
            if (jsonObject != null && jsonObject.has("episodes")) {
                episodesFromParsing = jsonObject.getString("episodes")
            } else {
                episodesFromParsing = null
            }
        } catch (e: Exception) {
            episodesFromParsing = null
        }


        // GET SERIES RELEASE DATE
        try {
            var jsonObject1: JSONObject? = null
            if (jsonObject != null) {
                if (jsonObject.has("info")) {
                    if (jsonObject["info"] is JSONObject) {
                        jsonObject1 = jsonObject.getJSONObject("info")
                    }
                }
            }

            // An empty releaseDate becomes "N/A". A missing key keeps the date copied from the
            // database row.
            if (jsonObject1 != null && jsonObject1.has("releaseDate")) {
                currentSeriesReleaseDate = jsonObject1.getString("releaseDate")
                if (currentSeriesReleaseDate.isNullOrEmpty()) {
                    currentSeriesReleaseDate = "N/A"
                }
            }

        } catch (_: Exception) {
        }


        // A missing key, an unparsable body or the literal "[]" skips episode parsing, so the
        // record gets seasons "0".
        if (episodesFromParsing != null && episodesFromParsing != "[]") {
            if (jsonObject != null) {
                // Array shape: each inner array holds one season's episodes.
                if (jsonObject["episodes"] is JSONArray) {
                    try {
                        val jsonArraySeasonsFormatted =
                            jsonObject.getJSONArray("episodes")
                        episdoeDetailsCallbacksList.clear()
                        for (epL in 0 until jsonArraySeasonsFormatted.length()) {
                            if (jsonArraySeasonsFormatted[epL] is JSONArray) {
                                val jsonArrayEpisode =
                                    JSONArray(jsonArraySeasonsFormatted[epL].toString())
                                episodeSetFromJson(jsonArrayEpisode, jsonArrayEpisode.length())
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                } else if (jsonObject["episodes"] is JSONObject) {
                    // Object shape: each value under a season key is an array of episodes; other
                    // values are skipped.
                    try {
                        val episodesJsonObject =
                            jsonObject.getJSONObject("episodes")
                        episdoeDetailsCallbacksList.clear()
                        for (i in episodesJsonObject.keys()) {
                            val myValue = episodesJsonObject[i]
                            if (myValue is JSONArray) {
                                val jsonArrayEpisode =
                                    JSONArray(episodesJsonObject[i].toString())
                                episodeSetFromJson(
                                    jsonArrayEpisode,
                                    jsonArrayEpisode.length()
                                )
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        //        ADD DISTINCT SEASONS TO SEASONS LIST
        if (episdoeDetailsCallbacksList.isNotEmpty()) {
            // Example: episodes with seasons 1, 1, 2 and -1 give seasonsArray [1, 2], so seasons
            // is "2".
            for (s in episdoeDetailsCallbacksList.indices) {
                val season = episdoeDetailsCallbacksList[s].seasonNumber
                if (season != null) {
                    if (season != -1 &&
                        !seasonsArray.contains(season)
                    ) {
                        seasonsArray.add(
                            season
                        )
                    }
                }
            }
        }

        //        PROCEED FURTHER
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
        // The URL copied from the row by getNextSeriesInfo.
        recentMoviesInfoModel.url = currentMovieURL
        recentMoviesInfoModel.seasons = seasonsArray.size.toString()
        recentMoviesInfoModel.cover = currentSeriesInfoCover
        recentMoviesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
        recentMoviesInfoModel.lastModified = currentSeriesInfoLastModified
        recentMoviesInfoModel.num = currentSeriesNum.toString()
        // The logo path from TMDB, or "" when none was found.
        recentMoviesInfoModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath
        // Appended here; the database write waits until every series is processed.
        finalSeriesList.add(recentMoviesInfoModel)

        proceedFromSeriesInfo()
    }

    // Fills the missing details of the current series from the "info" object, collects its episodes
    // and seasons, adds the finished series model to the list and moves on to the next series.
    private suspend fun seriesEpisodeInfoResponseOneStream(jsObjNew: JsonElement?, tmdbMovieNameFilePath:String?) {

        try {
            seasonsArray.clear()
            episdoeDetailsCallbacksList.clear()
            currentlyCompletedLive_Movies_Series = "series"
        }catch (_:Exception){
            proceedFromSeriesInfo()
            return
        }
        // A null body goes on to the next series without a record.
        if (jsObjNew == null) {
            try {
                proceedFromSeriesInfo()
                return
            }catch (_:Exception){
                proceedFromSeriesInfo()
                return
            }
        }
        // An unparsable body leaves jsonObj null. Nothing is filled from info and seasons stays 0,
        // but the record is still appended.
        var jsonObj: JSONObject? = null
        try {
            jsonObj = JSONObject(jsObjNew.toString())
        } catch (_: Exception) {
        }
        var epsRes: String? = null
        epsRes = try {
            if (jsonObj != null && jsonObj.has("episodes")) {
                jsonObj.getString("episodes")
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
        var seriesInfoObjFrmRes: JSONObject? = null
        seriesInfoObjFrmRes = try {
            if (jsonObj != null && jsonObj.has("info") && jsonObj["info"] is JSONObject) {
                jsonObj.getJSONObject("info")
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
        // Each field below is taken from info only when the current value is null or empty, so
        // values from the database row win. A missing key or a wrong type throws inside its own
        // try and leaves the field as it was.
        try {
            if (currentSeriesInfoCover.isNullOrEmpty() && seriesInfoObjFrmRes?.getString("cover") !=null) {
                val coverStr = seriesInfoObjFrmRes?.getString("cover").toString()
                if (coverStr.isNotEmpty()){
                    currentSeriesInfoCover = coverStr
                }
            }
        }catch (_:Exception){}
        try {
            if (currentSeriesInfoTrailer.isNullOrEmpty() && (seriesInfoObjFrmRes?.has("youtube_trailer") == true)) {
                val youtube_trailerStr = seriesInfoObjFrmRes?.getString("youtube_trailer").toString()
                if (youtube_trailerStr.isNotEmpty()){
                    currentSeriesInfoTrailer = youtube_trailerStr
                }
            }
        }catch (_:Exception){}
        try {
            if (currentSeriesInfoGenre.isNullOrEmpty() &&(seriesInfoObjFrmRes?.has("genre") == true)) {
                val genreStr = seriesInfoObjFrmRes?.getString("genre").toString()
                if (genreStr.isNotEmpty()){
                    currentSeriesInfoGenre = genreStr
                }
            }
        }catch (_:Exception){}
        try {
            if (currentSeriesReleaseDate.isNullOrEmpty() && (seriesInfoObjFrmRes?.has("release_date") == true)) {
                val release_dateStr = seriesInfoObjFrmRes?.getString("release_date").toString()
                if (release_dateStr.isNotEmpty()){
                    currentSeriesReleaseDate = release_dateStr
                }
            }
        }catch (_:Exception){}
        try {
            if (currentSeriesInfoPlot.isNullOrEmpty() && (seriesInfoObjFrmRes?.has("plot") == true)) {
                val plotStr = seriesInfoObjFrmRes?.getString("plot").toString()
                if (plotStr.isNotEmpty()){
                    currentSeriesInfoPlot = plotStr
                }
            }
        }catch (_:Exception){}
        try {
            if (currentSeriesInfoCast.isNullOrEmpty() &&(seriesInfoObjFrmRes?.has("cast") == true)) {
                val castStr = seriesInfoObjFrmRes?.getString("cast").toString()
                if (castStr.isNotEmpty()){
                    currentSeriesInfoCast = castStr
                }
            }
        }catch (e:Exception){}

        try {
            if (currentSeriesInfoRating.isNullOrEmpty() &&(seriesInfoObjFrmRes?.has("rating") == true)) {
                // A numeric rating is truncated, so 7.8 becomes "7"; text is kept as it is.
                val rate = seriesInfoObjFrmRes?.get("rating")
                val ratingStr = if (rate is Number) {
                    rate.toInt().toString()
                } else {
                    rate.toString()
                }
                if (ratingStr.isNotEmpty()) {
                    currentSeriesInfoRating = ratingStr
                }
            }
        }catch (_:Exception){}

        try {
            if (currentSeriesInfoDirector.isNullOrEmpty() &&(seriesInfoObjFrmRes?.has("director") == true)) {
                val directorStr = seriesInfoObjFrmRes?.getString("director").toString()
                if (directorStr.isNotEmpty()){
                    currentSeriesInfoDirector = directorStr
                }
            }
        }catch (e:Exception){}


        try {
            if (currentSeriesInfoBackdrop.isNullOrEmpty() &&(seriesInfoObjFrmRes?.has("backdrop_path") == true)) {
                // Only the first backdrop path is used. A value that is not a JSONArray makes the
                // cast throw and is skipped.
                val array = seriesInfoObjFrmRes?.get("backdrop_path") as JSONArray
                if (array.length() > 0){
                    currentSeriesInfoBackdrop = array.getString(0)
                }
            }
        }catch (_:Exception){}
        try {
            if (currentSeriesInfoTmdbIDOneStream.isNullOrEmpty() &&(seriesInfoObjFrmRes?.has("tmdb_id") == true)) {
                // A numeric id such as 1399.0 becomes "1399".
                val tmdbStr = seriesInfoObjFrmRes?.get("tmdb_id")
                val tmdbStrRet = if (tmdbStr is Number) {
                    tmdbStr.toInt().toString()
                } else {
                    tmdbStr.toString()
                }
                if (tmdbStrRet.isNotEmpty()) {
                    currentSeriesInfoTmdbIDOneStream = tmdbStrRet
                }
            }
        }catch (_:Exception){}


        if (epsRes != null && epsRes != "[]") {
            try {
                var jsonVal: Any? = null
                jsonVal = try {
                    val el = jsonObj?.get("episodes")
                    el
                } catch (_: Exception) {
                    null
                }
                // The same two episode shapes as in seriesEpisodeInfoResponse. Here an element
                // that cannot be read stops the loop over the seasons.
                if (jsonVal is JSONArray) {
                    val pagerLen = jsonVal.length()
                    episdoeDetailsCallbacksList.clear()
                    var i = 0
                    while (i < pagerLen) {
                        try {
                            var jsonValNew: Any? = null
                            jsonValNew = jsonVal.get(i)
                            if (jsonValNew is JSONArray) {
                                val jsonArrayEpisode = JSONArray(jsonVal[i].toString())
                                val arrayLength = jsonArrayEpisode.length()
                                episodeSetFromJson(jsonArrayEpisode, arrayLength)
                            }
                        } catch (_: Exception) {
                            break
                        }
                        ++i
                    }
                } else try {
                    if (jsonVal is JSONObject) {
                        episdoeDetailsCallbacksList.clear()
                        val keys = jsonVal.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            var jsonValEpisodesVal: Any? = null
                            jsonValEpisodesVal = jsonVal.get(key)
                            if (jsonValEpisodesVal is JSONArray) {
                                val jsonArrayEpisode = JSONArray(jsonVal[key].toString())
                                val arrayLength = jsonArrayEpisode.length()
                                episodeSetFromJson(jsonArrayEpisode, arrayLength)
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            } catch (e: Exception) {
            }
        }
        try {
            if(!episdoeDetailsCallbacksList.isNullOrEmpty()){
                val size = episdoeDetailsCallbacksList.size
                for (i in 0 until size) {
                    val seasonNumber = episdoeDetailsCallbacksList[i].seasonNumber
                    if (seasonNumber==null ||episdoeDetailsCallbacksList[i].seasonNumber==-1){
                        continue
                    }
                    if (!seasonsArray.contains(episdoeDetailsCallbacksList[i].seasonNumber)) {
                        seasonsArray.add(episdoeDetailsCallbacksList[i].seasonNumber!!)
                    }
                }
            }
            // Built even when parsing found nothing, from the fields filled above.
            val model = RecentMoviesInfoModel()
            model.name = currentSeriesInfoName
            model.director = currentSeriesInfoDirector
            model.backdropPath = currentSeriesInfoBackdrop
            model.cast = currentSeriesInfoCast
            model.streamID = currentSeriesInfoSeriesID
            model.description = currentSeriesInfoPlot
            model.genre = currentSeriesInfoGenre
            model.categoryID = currentSeriesInfoCategoryID
            model.releaseDate = currentSeriesReleaseDate
            model.rating = currentSeriesInfoRating
            model.type = "series"
            model.seasons = seasonsArray.size.toString()
            model.cover = currentSeriesInfoCover
            model.youtubeTrailer = currentSeriesInfoTrailer
            model.lastModified = currentSeriesInfoLastModified
            // Unlike the API record, this one carries the TMDB id and the episode runtime as
            // duration, and sets no URL.
            model.tmdbID = currentSeriesInfoTmdbIDOneStream
            model.duration = currentSeriesInfoEpisodeRuntimeOneStream
            model.num = currentSeriesNum.toString()
            model.tmdbMovieNameFilePath = tmdbMovieNameFilePath
            finalSeriesList.add(model)

            proceedFromSeriesInfo()
        } catch (e: Exception) {
            proceedFromSeriesInfo()
        }

    }

    /**
     * Fallback record for an API series whose info request failed or had no credentials. It has
     * the current fields, seasons "0", no trailer and no logo path, and then the next series
     * follows.
     */
    private suspend fun seriesError() {
        currentlyCompletedLive_Movies_Series = "series"
        try {
            val seriesInfoModel = RecentMoviesInfoModel()

            seriesInfoModel.name = currentSeriesInfoName
            seriesInfoModel.director = currentSeriesInfoDirector
            seriesInfoModel.backdropPath = currentSeriesInfoBackdrop
            seriesInfoModel.cast = currentSeriesInfoCast
            seriesInfoModel.streamID = currentSeriesInfoSeriesID.toString()
            seriesInfoModel.description = currentSeriesInfoPlot
            seriesInfoModel.genre = currentSeriesInfoGenre
            seriesInfoModel.categoryID = currentSeriesInfoCategoryID
            seriesInfoModel.releaseDate = currentSeriesReleaseDate
            seriesInfoModel.rating = currentSeriesInfoRating

            seriesInfoModel.type = "series"
            seriesInfoModel.url = currentMovieURL
            seriesInfoModel.seasons = "0"


            seriesInfoModel.cover = currentSeriesInfoCover
            seriesInfoModel.lastModified = currentSeriesInfoLastModified
            seriesInfoModel.num = currentSeriesNum.toString()

            finalSeriesList.add(seriesInfoModel)
            proceedFromSeriesInfo()

        } catch (e: Exception) {
            proceedFromSeriesInfo()
        }
    }

    /**
     * OneStream fallback. It also keeps the trailer, the TMDB id and the episode runtime (as
     * episodeRuntime rather than duration), with seasons "0" and no URL.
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
            seriesInfoModel.seasons = "0"


            seriesInfoModel.cover = currentSeriesInfoCover
            seriesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
            seriesInfoModel.lastModified = currentSeriesInfoLastModified
            seriesInfoModel.tmdbID = currentSeriesInfoTmdbIDOneStream
            seriesInfoModel.episodeRuntime = currentSeriesInfoEpisodeRuntimeOneStream
            seriesInfoModel.num = currentSeriesNum.toString()

            finalSeriesList.add(seriesInfoModel)
            proceedFromSeriesInfo()

        } catch (e: Exception) {
            proceedFromSeriesInfo()
        }
    }

    /**
     * Starts the chain. It clears both final lists, loads the newest movies from the database
     * (empty when the handler is null) and processes them. An empty queue goes straight to series
     * through proceedFromVodInfo.
     */
    internal suspend fun startMoviesInfoRequest() {
        finalMoviesList.clear()
        finalSeriesList.clear()

        lastAddedMoviesListXtreamCodes = liveStreamDBHandler?.getLastAddedMoviesSeriesFromDB("movies") ?: ArrayList()
        proceedFromVodInfo()
    }

    /**
     * Loads the newest series the same way. An empty queue goes straight to the database write and
     * the broadcast.
     */
    private suspend fun startSeriesInfoRequest() {
        lastAddedSeriesListXtreamCodes = liveStreamDBHandler?.getLastAddedMoviesSeriesFromDB("series") ?: ArrayList()
        proceedFromSeriesInfo()
    }

    /**
     * API movie response. The body is kept in tempVodInfoCallback. When info.tmdb_id gives a
     * non-empty string, the TMDB movie images are requested, and their outcome decides the logo
     * path passed to vodInfoResponse. A null info or an exception reading the id gives "", and the
     * record is built without a TMDB request.
     */
    @Throws(IOException::class)
    private suspend fun vodInfo(vodInfoCallback: VodInfoCallback?) {
        calledFrom = "player_api"
        tempVodInfoCallback = vodInfoCallback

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

                val vodImageCall = vodImageCallStart?.execute()

                // A null response, a null body or an unsuccessful status finishes the movie with
                // no logo.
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
     * Fallback record for an API movie. Only the row's name, stream id, category, last modified,
     * container extension, cover, URL and number are kept, with an empty logo path.
     */
    private suspend fun vodInfoError(message: String) {
        currentlyCompletedLive_Movies_Series = "movies"
        try {
            val recentMovieModel = RecentMoviesInfoModel()

            recentMovieModel.name = currentMovieInfoName
            recentMovieModel.director = ""
            recentMovieModel.backdropPath = ""
            recentMovieModel.cast = ""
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
            recentMovieModel.num = currentMovieNum.toString()
            recentMovieModel.tmdbMovieNameFilePath = ""

            finalMoviesList.add(recentMovieModel)
            proceedFromVodInfo()

        } catch (e: Exception) {
            proceedFromVodInfo()
        }
    }

    /**
     * OneStream fallback. It also keeps the TMDB id, the adult flag and the rating copied from the
     * row.
     */
    private suspend fun vodInfoErrorOneStream( message: String){
        currentlyCompletedLive_Movies_Series="movies"

        try {
            val recentMoviesInfoModel = RecentMoviesInfoModel()
            recentMoviesInfoModel.name = currentMovieInfoName
            recentMoviesInfoModel.director = ""
            recentMoviesInfoModel.backdropPath = ""
            recentMoviesInfoModel.cast = ""
            recentMoviesInfoModel.streamID = currentMovieInfoStreamIDOneStream
            recentMoviesInfoModel.description = ""
            recentMoviesInfoModel.genre = ""
            recentMoviesInfoModel.tmdbID = currentMovieInfoTMDBIDOneStream
            recentMoviesInfoModel.adult = currentMovieInfoIsAdultOneStream
            recentMoviesInfoModel.categoryID = currentMovieInfoCategoryID
            recentMoviesInfoModel.releaseDate = ""
            recentMoviesInfoModel.youtubeTrailer = ""
            recentMoviesInfoModel.rating = currentMovieInfoRatingOneStream
            recentMoviesInfoModel.lastModified = currentMovieInfoLastModified
            recentMoviesInfoModel.duration = ""
            recentMoviesInfoModel.type = "movies"
            recentMoviesInfoModel.cover = currentMovieCover
            recentMoviesInfoModel.url = currentMovieURL
            recentMoviesInfoModel.num = currentMovieNum.toString()
            finalMoviesList.add(recentMoviesInfoModel)
            proceedFromVodInfo()
        }catch (e:Exception){
            proceedFromVodInfo() }
    }

    /**
     * OneStream movie response. The body is kept in tempVodInfoCallbackOneStream, and TMDB images
     * are requested when info.tmdbID gives a non-empty string. The record is then built with or
     * without the logo path.
     */
    private suspend fun vodInfoOneStream(vodInfoCallback: VODSingleStreamInfoCallback?) {
        calledFrom = "one_stream_api"
        tempVodInfoCallbackOneStream = vodInfoCallback

        val movieDBID = try {
            if (vodInfoCallback?.info != null) vodInfoCallback.info?.tmdbID.toString() else ""
        } catch (e: Exception) {
            ""
        }
        if (movieDBID.isNotEmpty()) {
            if (retrofitObjectTMDB(context) == null) {
                getMovieImagesResponseError()
                return
            }
            val retrofit = retrofitObjectTMDB(context)
            val retrofitPost = retrofit?.create(RetrofitPost::class.java)
            val call = retrofitPost?.getMovieImages(movieDBID, AppConst.TMDB_API_KEY, "en")
            val response = call?.execute()
            // The safe cast gives null for a missing body, which is treated like an unsuccessful
            // status.
            val tmdbMovieImagesCallback = response?.body() as? TMDBMovieImageCallback
            if (tmdbMovieImagesCallback == null || response?.isSuccessful() != true) {
                getMovieImagesResponseError()
            } else {
                getMovieImagesResponseSuccess(tmdbMovieImagesCallback)
            }
        } else {
            vodInfoResponseOneStream(vodInfoCallback,"")
        }
    }

    /**
     * API movie builder. It fills the record from info with "" for missing text, derives a quality
     * name from the video width and a readable duration, picks a random backdrop and appends to
     * finalMoviesList. A null callback or info skips the record, and an exception also moves on.
     */
    private suspend fun vodInfoResponse(vodInfoCallback: VodInfoCallback?, tmdbMovieNameFilePath: String) {

        currentlyCompletedLive_Movies_Series = "movies"

        try {
            if (vodInfoCallback != null) {

                if (vodInfoCallback.info != null) {

                    var backdropPathTemp: ArrayList<String?> = ArrayList()
                    var videoQualityName = ""
                    // A width that can't be read stays a plain object and yields no quality name
                    var tempWidth: Any = Any()
                    var tempCodedWidth: Any = Any()
                    // The !! turns a missing value into an exception, so the Any placeholder
                    // stays.
                    try {
                        tempWidth = vodInfoCallback.info?.video?.width!!
                    } catch (e: Exception) {
                    }
                    try {
                        tempCodedWidth = vodInfoCallback.info?.video?.codedWidth!!
                    } catch (e: Exception) {
                    }
                    // Example: width 0 and coded width 1280 use 1280; both 0 give null and no
                    // quality name.
                    val qualityWidth = if (tempWidth == 0 || tempWidth == 0.0) {
                        if (tempCodedWidth == 0 || tempCodedWidth == 0.0) {
                            null
                        } else {
                            tempCodedWidth
                        }
                    } else {
                        tempWidth
                    }


                    // Double widths are truncated, so 1920.0 is named as 1920.
                    when (qualityWidth) {

                        is Int -> {

                            videoQualityName = Common.getVideoQualityName(qualityWidth)

                        }
                        is Double -> {

                            videoQualityName = Common.getVideoQualityName(qualityWidth.toInt())

                        }
                    }

                    val youtubeTrailer = vodInfoCallback.info?.youTubeTrailer ?: ""

                    val audioQualityName = vodInfoCallback.info?.audio?.channelLayout ?: ""
                    // A missing duration counts as 0 seconds and formats as "0m".
                    val durationTemp = vodInfoCallback.info?.durationSec ?: 0
                    var duration = ""

                    // Seconds are rounded to minutes, then split into hours and minutes. For
                    // example, 5430 s gives 90.5 rounded to 91 minutes, so "1h 31m".
                    // 3599 s gives 59.98 rounded to 60 minutes, so "1h 0m".
                    val totalMinutes: Int = Math.round(durationTemp / 60.0f)
                    val hours: Int = totalMinutes / 60


                    duration = try {
                        val minutes: Int = totalMinutes % 60
                        if (hours == 0) {
                            "${minutes}m"
                        } else {
                            "${hours}h ${minutes}m"
                        }
                    } catch (e: Exception) {
                        durationTemp.toString()
                    }

                    val director = vodInfoCallback.info?.director ?: ""
                    val cast = vodInfoCallback.info?.cast ?: ""
                    val releaseDate = vodInfoCallback.info?.releasedate ?: ""
                    val rating = vodInfoCallback.info?.rating ?: ""
                    val description = vodInfoCallback.info?.plot ?: ""
                    val genre = vodInfoCallback.info?.genre ?: ""

                    // Backdrop Path
                    val backdropPath = try {
                        if (vodInfoCallback.info?.backdropPath != null) {
                            backdropPathTemp = vodInfoCallback.info?.backdropPath as ArrayList<String?>
                        }
                        // A random entry among the backdrop paths. A null entry throws on !! and
                        // gives "".
                        if (backdropPathTemp.size > 0) backdropPathTemp[Random().nextInt(backdropPathTemp.size)]!! else ""
                    } catch (e: Exception) {
                        ""
                    }

                    val recentMoviesInfoModel = RecentMoviesInfoModel()
                    recentMoviesInfoModel.name = currentMovieInfoName
                    recentMoviesInfoModel.director = director
                    recentMoviesInfoModel.backdropPath = backdropPath
                    recentMoviesInfoModel.cast = cast
                    recentMoviesInfoModel.streamID = currentMovieInfoStreamID.toString()
                    recentMoviesInfoModel.description = description
                    recentMoviesInfoModel.genre = genre
                    recentMoviesInfoModel.categoryID = currentMovieInfoCategoryID
                    recentMoviesInfoModel.releaseDate = releaseDate
                    recentMoviesInfoModel.youtubeTrailer = youtubeTrailer
                    recentMoviesInfoModel.rating = rating
                    recentMoviesInfoModel.duration = duration
                    // lastModified comes from the database row, not from the response.
                    recentMoviesInfoModel.lastModified = currentMovieInfoLastModified
                    recentMoviesInfoModel.containerExtension = currentMovieContainerExtension
                    recentMoviesInfoModel.type = "movies"
                    recentMoviesInfoModel.videoQualityName = videoQualityName
                    recentMoviesInfoModel.audioQualityName = audioQualityName
                    recentMoviesInfoModel.cover = currentMovieCover
                    recentMoviesInfoModel.url = currentMovieURL
                    recentMoviesInfoModel.num = currentMovieNum.toString()
                    recentMoviesInfoModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath
                    finalMoviesList.add(recentMoviesInfoModel)
                    proceedFromVodInfo()

                } else proceedFromVodInfo()
            } else proceedFromVodInfo()
        } catch (e: Exception) {
            proceedFromVodInfo()
        }


    }

    // Builds a movie model from the single stream info. Values already known for the current
    // movie are kept; any failure still moves on to the next step.
    private suspend fun vodInfoResponseOneStream(
        vodInfoCallback: VODSingleStreamInfoCallback?,
        tmdbMovieNameFilePath: String
    ) {
        var coverSources = ""
        var tmdbID: String
        var backdrop = ""
        var youtubeTrailer = ""
        var genre: String
        var plot = ""
        var cast = ""
        var rating: String
        var director = ""
        var releaseDate = ""
        var duration = ""
        var isAdult: String
        var categoryID: String
        var streamID: String
        var name2: String
        var movieLink = ""
        // The outer try lets any failure still continue with the next movie.
        try {
            currentlyCompletedLive_Movies_Series = "movies"

            // A null body or a null info skips the record.
            if (vodInfoCallback == null) {
                proceedFromVodInfo()
                return
            }
            if (vodInfoCallback.info == null) {
                proceedFromVodInfo()
                return
            }
            // Cover, TMDB id, genre, rating, adult flag, category, stream id, name and URL are
            // taken from the response only when the current field is empty. Plot, cast, director,
            // release date, trailer, backdrop and duration always come from the response.
            try {
                if (currentMovieCover.isEmpty()) {
                    coverSources = vodInfoCallback.info?.movieImage ?: ""
                    if (coverSources.isNotEmpty()) {
                        currentMovieCover = coverSources
                    }
                }
            } catch (e: java.lang.Exception) {

            }

            try {
                if (currentMovieInfoTMDBIDOneStream.isEmpty()) {
                    tmdbID = (vodInfoCallback.info?.tmdbID ?: "").toString()
                    if (tmdbID.isNotEmpty()) {
                        currentMovieInfoTMDBIDOneStream = tmdbID
                    }
                }
            } catch (e: java.lang.Exception) {

            }

            // Falls back to the first backdrop path when no backdrop is given
            try {
                backdrop = vodInfoCallback.info?.backdrop ?: ""
                if (backdrop.isEmpty()) {
                    val backdropPath = vodInfoCallback.info?.backdropPath ?: ArrayList()
                    if (backdropPath.isNotEmpty()) {
                        backdrop = backdropPath[0]
                    }
                }
            } catch (e: java.lang.Exception) {

            }
            try {
                youtubeTrailer = vodInfoCallback.info?.youtubeTrailer ?: ""
            } catch (e: java.lang.Exception) {

            }
            try {
                if (currentMovieInfoGenreOneStream.isEmpty()) {
                    genre = vodInfoCallback.info?.genre ?: ""
                    if (genre.isNotEmpty()) {
                        currentMovieInfoGenreOneStream = genre
                    }
                }
            } catch (e: java.lang.Exception) {
            }
            try {
                plot = vodInfoCallback.info?.plot ?: ""
            } catch (e: java.lang.Exception) {

            }
            try {
                cast = vodInfoCallback.info?.cast ?: ""
            } catch (e: java.lang.Exception) {

            }
            try {
                if (currentMovieInfoRatingOneStream.isEmpty()) {
                    rating = vodInfoCallback.info?.rating?.toString() ?: ""
                    if (rating.isNotEmpty()) {
                        currentMovieInfoRatingOneStream = rating
                    }
                }
            } catch (e: java.lang.Exception) {

            }
            try {
                director = vodInfoCallback.info?.director ?: ""
            } catch (e: java.lang.Exception) {

            }
            try {
                releaseDate = vodInfoCallback.info?.releaseDate ?: ""
            } catch (e: java.lang.Exception) {

            }
            try {
                // Kept as text here and formatted further down.
                duration = (vodInfoCallback.info?.durationSecs ?: "").toString()
            } catch (e: java.lang.Exception) {

            }

            try {
                if (currentMovieInfoIsAdultOneStream.isEmpty()) {
                    isAdult = (vodInfoCallback.info?.isAdult ?: "").toString()
                    if (isAdult.isNotEmpty()) {
                        currentMovieInfoIsAdultOneStream = isAdult
                    }
                }

            } catch (e: java.lang.Exception) {
            }
            try {
                if (currentMovieInfoCategoryID.isEmpty()) {
                    // Only the first category is used.
                    categoryID = if (vodInfoCallback.info?.categories?.isNotEmpty() == true) {
                        vodInfoCallback.info?.categories?.get(0).toString()
                    } else {
                        ""
                    }
                    if (categoryID.isNotEmpty()) {
                        currentMovieInfoCategoryID = categoryID
                    }

                }



            } catch (e: java.lang.Exception) {

            }
            // vod.streamID fills the id only when the row had none.
            try {
                if (currentMovieInfoStreamIDOneStream.isEmpty()) {
                    streamID = vodInfoCallback.vod?.streamID ?: ""
                    if (streamID.isNotEmpty()) {
                        currentMovieInfoStreamIDOneStream = streamID
                    }
                }

            } catch (e: java.lang.Exception) {

            }
            try {
                if (currentMovieInfoName.isEmpty()) {
                    name2 = vodInfoCallback.vod?.name ?: ""
                    if (name2.isNotEmpty()) {
                        currentMovieInfoName = name2
                    }
                }
            } catch (e: java.lang.Exception) {

            }
            // Turns the duration in seconds into "Xh Ym" or "Ym"
            try {
                // Worked example: durationSecs 5400 gives 90 minutes, so hours 1 and "1h
                // 30m". 2700 gives 45 minutes, so hours 0 and "45m"; 3599 gives "1h 0m". An empty or
                // non-numeric duration makes toFloat throw, and the catch leaves duration as it
                // was.
                val totalMinutes = Math.round(duration.toFloat() / 60)
                // Math.round on a Float returns an Int, so integer division splits hours from
                // minutes.
                val hours = totalMinutes / 60
                val finalRemainingMinutes = totalMinutes % 60

                duration = if (hours == 0) {
                    "${finalRemainingMinutes}m"
                } else {
                    "${hours}h ${finalRemainingMinutes}m"
                }


            } catch (e: java.lang.Exception) {

            }

            // Prefers the mp4 link, then the mkv link
            try {
                if (currentMovieURL.isEmpty()) {
                    movieLink =
                        if (vodInfoCallback.vod?.links != null && !vodInfoCallback.vod?.links?.mp4.isNullOrEmpty()) {
                            vodInfoCallback.vod?.links?.mp4 ?: ""
                        } else if (vodInfoCallback.vod?.links != null && !vodInfoCallback.vod?.links?.mkv.isNullOrEmpty()) {
                            vodInfoCallback.vod?.links?.mkv ?: ""
                        } else {
                            ""
                        }
                    if (movieLink.isNotEmpty()) {
                        currentMovieURL = movieLink
                    }
                }

            } catch (e: java.lang.Exception) {

            }

            // The TMDB id, adult flag, rating and genre set here stay in their fields for the next
            // movie unless its row has a non-null value.
            val recentMoviePlayListModel = RecentMoviesInfoModel()
            recentMoviePlayListModel.name = currentMovieInfoName
            recentMoviePlayListModel.director = director
            recentMoviePlayListModel.backdropPath = backdrop
            recentMoviePlayListModel.cast = cast
            recentMoviePlayListModel.streamID = currentMovieInfoStreamIDOneStream
            recentMoviePlayListModel.description = plot
            recentMoviePlayListModel.genre = currentMovieInfoGenreOneStream
            recentMoviePlayListModel.tmdbID = currentMovieInfoTMDBIDOneStream
            recentMoviePlayListModel.adult = currentMovieInfoIsAdultOneStream
            recentMoviePlayListModel.categoryID = currentMovieInfoCategoryID
            recentMoviePlayListModel.lastModified = currentMovieInfoLastModified
            recentMoviePlayListModel.releaseDate = releaseDate
            recentMoviePlayListModel.youtubeTrailer = youtubeTrailer
            recentMoviePlayListModel.rating = currentMovieInfoRatingOneStream
            recentMoviePlayListModel.duration = duration
            recentMoviePlayListModel.type = "movies"
            recentMoviePlayListModel.cover = currentMovieCover
            recentMoviePlayListModel.url = currentMovieURL
            recentMoviePlayListModel.num = currentMovieNum.toString()
            recentMoviePlayListModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath

            finalMoviesList.add(recentMoviePlayListModel)

            proceedFromVodInfo()
        } catch (e: java.lang.Exception) {
            proceedFromVodInfo()
        }
    }

    /**
     * Runs the whole slider chain on Dispatchers.IO, since every request uses a blocking
     * execute(). It returns success once the chain finishes, whatever the outcome.
     */
    override suspend fun doWork(): Result {
        return coroutineScope {
            withContext(Dispatchers.IO) {
                // context is a non-null property, so the let block always runs.
                context?.let { startSlidersDownload() }
            }

            Result.success()


        }
    }

    private fun printLog(message: String) {
    }

}
