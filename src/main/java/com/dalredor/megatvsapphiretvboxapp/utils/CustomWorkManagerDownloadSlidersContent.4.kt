package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.JsonElement
import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBTVShowsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException
import java.util.ArrayList

/**
 * Works through lastAddedSeriesListXtreamCodes from its head, copying one series at a time into
 * the currentSeriesInfo fields before the network lookups.
 */
class CustomWorkManagerDownloadSlidersContent(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    // ONESTREAM API
    internal lateinit var oneStreamToken: String
    private lateinit var lastAddedSeriesListXtreamCodes: ArrayList<RecentMoviesInfoModel>

    private var currentSeriesNum: Int = 0
    private var currentSeriesInfoName: String? = null
    private var currentSeriesInfoCover: String? = null
    private var currentSeriesInfoPlot: String? = null
    private var currentSeriesInfoCast: String? = null
    private var currentSeriesInfoDirector: String? = null
    private var currentSeriesInfoGenre: String? = null
    private var currentSeriesReleaseDate: String? = null
    private var currentSeriesInfoLastModified: String? = null
    private var currentSeriesInfoRating: String? = null
    private var currentSeriesInfoTmdbIDOneStream: String? = null
    private var currentSeriesInfoSeriesID: String? = null
    private var currentSeriesInfoTrailer: String? = null
    private var currentSeriesInfoEpisodeRuntimeOneStream: String? = null
    private var currentSeriesInfoCategoryID: String? = null
    private var currentSeriesInfoBackdrop: String? = null
    private lateinit var calledFrom: String

    private var jsonElementResponse: JsonElement?= null
    //************************************************************************************************************
    private suspend fun getNextSeriesInfoOneStream() {
        // The list must be non-empty here, since index 0 is read unchecked. A null field keeps
        // whatever the previous series left in it, because the assignment is skipped; the "?: "
        // fallbacks are never reached after the null check.
        if (lastAddedSeriesListXtreamCodes[0].name != null) currentSeriesInfoName = lastAddedSeriesListXtreamCodes[0].name ?: ""
        if (lastAddedSeriesListXtreamCodes[0].num != null) currentSeriesNum = lastAddedSeriesListXtreamCodes[0].num?.toInt() ?: 0
        if (lastAddedSeriesListXtreamCodes[0].streamID != null) currentSeriesInfoSeriesID = lastAddedSeriesListXtreamCodes[0].streamID ?: ""
        if (lastAddedSeriesListXtreamCodes[0].tmdbID != null) currentSeriesInfoTmdbIDOneStream = lastAddedSeriesListXtreamCodes[0].tmdbID ?: ""
        if (lastAddedSeriesListXtreamCodes[0].cover != null) currentSeriesInfoCover = lastAddedSeriesListXtreamCodes[0].cover ?: ""
        if (lastAddedSeriesListXtreamCodes[0].youtubeTrailer != null) currentSeriesInfoTrailer = lastAddedSeriesListXtreamCodes[0].youtubeTrailer
            ?: ""
        if (lastAddedSeriesListXtreamCodes[0].genre != null) currentSeriesInfoGenre = lastAddedSeriesListXtreamCodes[0].genre
            ?: ""
        if (lastAddedSeriesListXtreamCodes[0].releaseDate != null) currentSeriesReleaseDate =
            lastAddedSeriesListXtreamCodes[0].releaseDate ?: ""
        if (lastAddedSeriesListXtreamCodes[0].description != null) currentSeriesInfoPlot = lastAddedSeriesListXtreamCodes[0].description
            ?: ""
        if (lastAddedSeriesListXtreamCodes[0].cast != null) currentSeriesInfoCast =
            lastAddedSeriesListXtreamCodes[0].cast ?: ""
        if (lastAddedSeriesListXtreamCodes[0].rating != null) currentSeriesInfoRating =
            lastAddedSeriesListXtreamCodes[0].rating ?: "0"
        if (lastAddedSeriesListXtreamCodes[0].director != null) currentSeriesInfoDirector =
            lastAddedSeriesListXtreamCodes[0].director ?: ""
        if (lastAddedSeriesListXtreamCodes[0].backdropPath != null) currentSeriesInfoBackdrop =
            lastAddedSeriesListXtreamCodes[0].backdropPath ?: ""
        if (lastAddedSeriesListXtreamCodes[0].lastModified != null) currentSeriesInfoLastModified =
            lastAddedSeriesListXtreamCodes[0].lastModified ?: ""
        if (lastAddedSeriesListXtreamCodes[0].episodeRuntime != null) currentSeriesInfoEpisodeRuntimeOneStream =
            lastAddedSeriesListXtreamCodes[0].episodeRuntime ?: ""
        if (lastAddedSeriesListXtreamCodes[0].categoryID != null) currentSeriesInfoCategoryID =
            lastAddedSeriesListXtreamCodes[0].categoryID ?: ""


        // With an empty token the head item is not removed, so the next call reads the same series
        // again.
        if (oneStreamToken.isNotEmpty()) {


            //remove the item from the list first
            lastAddedSeriesListXtreamCodes.removeAt(0)

            // The head item is already removed by this point, so every failure below still moves
            // on to the next series.
            try {
                if (retrofitObject(context) == null) {
                    seriesErrorOneStream()
                    return
                }
                val retrofit = retrofitObject(context)
                val retrofitPost = retrofit?.create(RetrofitPost::class.java)
                // execute() is synchronous and blocks this worker's thread until the server
                // answers or an IOException is thrown.
                val response: Response<JsonElement>? = retrofitPost?.seasonsEpisodeOneStream(currentSeriesInfoSeriesID, oneStreamToken)?.execute()

                // A response counts only if it is 2xx and has a body; anything else takes the
                // error path.
                if (response != null && response.body() != null && response.isSuccessful) {
                    val jsonElement: JsonElement = response.body() as JsonElement
                    getSeriesEpisodeInfoOneStream(jsonElement)
                } else {
                    seriesErrorOneStream()
                }

            } catch (ex: Exception) {
                // This also catches exceptions thrown while parsing inside
                // getSeriesEpisodeInfoOneStream, not only network errors.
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

        // Only the JSON parsing below is guarded. An IOException from the TMDB execute() calls
        // leaves this method, as the @Throws declares.
        calledFrom = "player_api"
        // The raw response is kept in the field, and the Gson tree is re-parsed as an org.json
        // object through its string form.
        jsonElementResponse = jsonElement

        if (jsonElement != null) {
            try {
                val jsonObject = JSONObject(jsonElementResponse.toString())

                // A missing "info", or one that is not an object, leaves tmdbID empty, which sends
                // the lookup to the name search below.
                if (jsonObject.has("info") && jsonObject.get("info") is JSONObject) {

                    val info: JSONObject = jsonObject.getJSONObject("info") ?: JSONObject()

                    if (info.has("tmdb")) {
                        tmdbID = info.getString("tmdb")
                    }
                }

            } catch (ex: Exception) {
                // Any parse failure falls back to the name search instead of failing the series.
                tmdbID = ""
            }
        }

        //check for TMDB ID
        if (tmdbID.isNotEmpty()) {


            // Unlike the name-search branch, this returns without calling any failure handler.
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
            // The search uses the name taken from the list head, or the previous series' name if
            // that head had none.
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
}
