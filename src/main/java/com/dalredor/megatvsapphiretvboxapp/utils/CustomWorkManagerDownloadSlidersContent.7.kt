package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.JsonElement
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

class CustomWorkManagerDownloadSlidersContent(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    internal val context: Context = context
    internal lateinit var username: String
    internal lateinit var password: String
    internal var loginPreferencesSharedPref: SharedPreferences? = null
    private lateinit var finalSeriesList: ArrayList<RecentMoviesInfoModel>

    private lateinit var currentlyCompletedLive_Movies_Series: String
    private var currentSeriesInfoName: String? = null
    private var currentSeriesInfoSeriesID: String? = null
    private var currentSeriesInfoCover: String? = null
    private var currentSeriesInfoPlot: String? = null
    private var currentSeriesInfoCast: String? = null
    private var currentSeriesInfoDirector: String? = null
    private var currentSeriesInfoGenre: String? = null
    private var currentSeriesInfoRating: String? = null
    private var currentSeriesInfoBackdrop: String? = null
    private var currentSeriesInfoTrailer: String? = null
    private var currentSeriesInfoLastModified: String? = null
    private var currentSeriesInfoCategoryID: String? = null
    private var currentSeriesReleaseDate: String? = null
    private var currentSeriesNum = 0
    private var retrofitGlobal: Retrofit? = null
    private var retrofitGlobalTMDB: Retrofit? = null
    private var okHttpClient: OkHttpClient? = null

    private lateinit var currentMovieURL: String

    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsArray = ArrayList<Int>()

    private suspend fun requestVODInfo(streamID: Int) {
        try {
            // With no Retrofit available, the failure goes through vodInfoError and nothing is
            // requested.
            retrofitObject(context) ?: return vodInfoError("")
            val apiService = retrofitObject(context)?.create(RetrofitPost::class.java)
            val call = apiService?.vodInfo(
                AppConst.CONTENT_TYPE,
                username,
                password,
                AppConst.ACTION_GET_VOD_INFO,
                streamID
            )
            // execute() is synchronous and blocks the thread running this coroutine until the
            // response or a timeout arrives.
            val response = call?.execute()
            if (response?.body() != null && response.isSuccessful) {
                vodInfo(response.body()!!)
            } else
                vodInfoError("")
        } catch (e: Exception) {
            // This also catches an unset username or password, since reading an uninitialized
            // lateinit throws.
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
                // The whole address is lowercased, path included, not only the host.
                var url = server?.lowercase(Locale.getDefault())
                if (url != null) {

                    // A server saved without a scheme defaults to plain http.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://$url"
                    }
                    if (!url.endsWith("/")) {
                        url += "/"
                    }

                    // This global is rewritten on every call, even when the cached Retrofit below
                    // is reused.
                    AppConst.SERVER_URL_FOR_MULTI_USER = url
                } else {
                    return null
                }

                // One client with 30-second timeouts is shared by the server and TMDB Retrofit
                // instances.
                if (okHttpClient == null) {
                    okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .followRedirects(true)
                        .build()
                }

                // Built once per worker, so later changes to the saved server do not change this
                // instance's base URL.
                if (retrofitGlobal == null) {
                    retrofitGlobal = Retrofit.Builder()
                        .baseUrl(url)
                        .client(okHttpClient!!)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }

                // Any exception while building, such as a malformed base URL, falls through to
                // null.
                return retrofitGlobal
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /**
     * Uses the fixed TMDB base URL and caches its Retrofit separately from the server one.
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
     * Any failure to notify the home screen is swallowed and does not fail the work.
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

    private suspend fun seriesEpisodeInfoResponse(
        jsonElement: JsonElement?,
        tmdbMovieNameFilePath: String
    ) {
        // The worker reuses this list for every series, so it is emptied before each one is
        // counted.
        seasonsArray.clear()
        currentlyCompletedLive_Movies_Series = "series"
        // A missing response still moves on to the next series, but no model is added for this
        // one.
        if (jsonElement == null) {
            proceedFromSeriesInfo()
            return
        }

        var episodesFromParsing: String?
        val jsonObject = try {
            // The Gson tree is reparsed with org.json. If that fails, jsonObject is null and every
            // later step treats it as having no data.
            JSONObject(jsonElement.toString())
        } catch (_: Exception) {
            null
        }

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

            if (jsonObject1 != null && jsonObject1.has("releaseDate")) {
                currentSeriesReleaseDate = jsonObject1.getString("releaseDate")
                // An empty release date is stored as "N/A" so the slider always has text.
                if (currentSeriesReleaseDate.isNullOrEmpty()) {
                    currentSeriesReleaseDate = "N/A"
                }
            }

        } catch (_: Exception) {
        }


        if (episodesFromParsing != null && episodesFromParsing != "[]") {
            if (jsonObject != null) {
                // "episodes" can be an array of per-season arrays or an object whose values are
                // per-season arrays. Both shapes are handled, and other values are ignored.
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
            // Only distinct season numbers are kept, skipping null and -1. For example, episodes
            // in seasons 1, 1, 2 and -1 give [1, 2].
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
        recentMoviesInfoModel.url = currentMovieURL
        // This is the number of distinct valid seasons, not the number of episodes.
        recentMoviesInfoModel.seasons = seasonsArray.size
        recentMoviesInfoModel.cover = currentSeriesInfoCover
        recentMoviesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
        recentMoviesInfoModel.lastModified = currentSeriesInfoLastModified
        recentMoviesInfoModel.num = currentSeriesNum
        recentMoviesInfoModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath
        // finalSeriesList is lateinit and must be assigned before any series is processed.
        finalSeriesList.add(recentMoviesInfoModel)

        // Called on both the success path and the null path so that processing always continues.
        proceedFromSeriesInfo()
    }
}
