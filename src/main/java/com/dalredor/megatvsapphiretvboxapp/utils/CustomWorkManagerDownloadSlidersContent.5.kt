package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBTVShowsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost

import org.json.JSONObject

import com.google.gson.JsonElement
// CustomWorkManagerDownloadSlidersContent is a worker that fetches series and TV show
// details and images and passes them on to the episode lookups.
class CustomWorkManagerDownloadSlidersContent(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private lateinit var calledFrom: String

    val context: Context = context

    private var currentSeriesInfoName: String? = null
    private var jsonElementResponse: JsonElement? = null
    private suspend fun getSeriesEpisodeInfoOneStream(jsonElement: JsonElement?) {

        // This value sends every result handler to the OneStream episode lookup instead of the
        // player_api one.
        calledFrom = "one_stream_api"
        jsonElementResponse = jsonElement

        var seriesLibraryTmdbID = ""

        if (jsonElementResponse != null) {

            try {
                val jsonObject = JSONObject(jsonElementResponse.toString())
                if (jsonObject.has("info") && jsonObject["info"] is JSONObject) {

                    val jsonObjectInfo = jsonObject.getJSONObject("info") ?: JSONObject()
                    if (jsonObjectInfo.has("tmdb_id")) {
                        // A numeric tmdb_id goes through toInt() so it never carries a fraction:
                        // 1399 or 1399.0 both become "1399". Any other type is used as its string
                        // form.
                        seriesLibraryTmdbID = if (jsonObjectInfo["tmdb_id"] is Number) {
                            (jsonObjectInfo.get("tmdb_id") as Number).toInt().toString()
                        } else {
                            jsonObjectInfo.get("tmdb_id").toString()
                        }

                    }
                }
            } catch (e: Exception) {
                // Any parse failure leaves the id empty, so the name search below is used instead
                // of the image request.
                seriesLibraryTmdbID = ""
            }
        }



        // With a TMDB id, series images are fetched directly. Without one, shows are searched by
        // currentSeriesInfoName.
        if (seriesLibraryTmdbID.isNotEmpty()){

            // Without a TMDB client no request is made. The failure handler continues the chain.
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
            // A missing body, a body of another type and an unsuccessful response all take the
            // same failure path.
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
     * A failed image lookup does not stop the chain. The episode lookup still runs, with an empty
     * image path.
     */
    private suspend fun getSeriesImagesResponseFailed() {
        printLog("called getSeriesImagesFailed()")

        if (calledFrom == "player_api") {
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        } else {
            seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
        }
    }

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


    private suspend fun getTVShowsInfoResponseFailed() {

        if (calledFrom == "player_api") {
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        } else {
            seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
        }
    }

  }
