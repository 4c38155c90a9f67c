package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.JsonElement
import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBTVShowsCallback
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call

class CustomWorkManagerDownloadSlidersContent(
    private val context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {
    private var currentSeriesInfoName: String? = null
    private var jsonElementResponse: JsonElement? = null
    private lateinit var loginType: String
    private lateinit var username: String
    private lateinit var password: String
    private var lastAddedMoviesListXtreamCodes: ArrayList<RecentMoviesInfoModel> = ArrayList()
    private var lastAddedSeriesListXtreamCodes: ArrayList<RecentMoviesInfoModel> = ArrayList()
    private lateinit var calledFrom: String

    /**
     * Picks the TMDB id for the current series and requests its images. If the search yields no
     * usable id, or anything throws, it falls back to episode info with an empty image argument.
     */
    private suspend fun getTVShowsInfoResponseSuccess(searchTMDBTVShowsCallback: SearchTMDBTVShowsCallback?) {
        printLog("called getTVShowsInfo()")
        try {
            if (searchTMDBTVShowsCallback?.totalResults != null && searchTMDBTVShowsCallback.totalResults == 1 && searchTMDBTVShowsCallback.results != null && searchTMDBTVShowsCallback.results?.get(
                    0
                ) != null
            ) {
                val id = searchTMDBTVShowsCallback.results?.get(0)?.id.toString()
                // With no TMDB client this returns without calling the episode-info fallback.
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
            // With several results the id comes from a name match, not from result order.
            if (searchTMDBTVShowsCallback?.totalResults != null && searchTMDBTVShowsCallback.totalResults!! > 1 && searchTMDBTVShowsCallback.results != null) {
                val size = searchTMDBTVShowsCallback.results?.size!!
                var id = ""
                var j = 0
                // Pick the first result whose name or original name matches the current series
                while (j < size) {
                    // Comparison is case-sensitive. Kotlin's nullable equals treats a null name as
                    // matching when currentSeriesInfoName is also null.
                    if (searchTMDBTVShowsCallback.results?.get(j)?.name.equals(currentSeriesInfoName) ||
                        searchTMDBTVShowsCallback.results?.get(j)?.originalName.equals(currentSeriesInfoName)
                    ) {
                        id = searchTMDBTVShowsCallback.results?.get(j)?.id.toString()
                        break
                    }
                    j++
                }
                // An empty id means no result matched, so no image request is made.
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
                // "player_api" selects the seriesEpisodeInfoResponse parser; any other calledFrom
                // value uses the OneStream variant.
                if (calledFrom == "player_api") {
                    seriesEpisodeInfoResponse(jsonElementResponse, "")
                } else {
                    seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
                }
                return
            }
            // Reached when totalResults is null, zero or negative, or the callback itself is null.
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
     * Continues with the next series while the list is non-empty, otherwise finishes the series
     * stage.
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
     * Movies are drained before series start: an empty movie list moves on to
     * startSeriesInfoRequest().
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
     * A missing client, an unsuccessful response, a null body and any exception all end in
     * seriesError().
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
            // `!= true` also covers a null response, which happens when the call could not be
            // built.
            if (getSeasonsEpisodesResponse?.isSuccessful != true || jsonElement == null) {
                seriesError()
            } else {
                getSeriesEpisodeInfo(jsonElement)
            }
        } catch (e: java.lang.Exception) {
            seriesError()
        }
    }

}
