package com.dalredor.megatvsapphiretvboxapp.repository

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import com.google.gson.JsonElement
class ImportDataRepository(private val context: Context, private val userRepo: UserRepository, private val apis: List<String>) {
    companion object {
        @Volatile var INSTANCE: ImportDataRepository? = null

        /**
         * Only the first call's arguments build the instance; later arguments are ignored once
         * INSTANCE is set.
         */
        fun getInstance(context: Context, userRepo: UserRepository, apis: List<String>): ImportDataRepository? {
            if (INSTANCE == null) {
                INSTANCE = ImportDataRepository(context, userRepo, apis)
            }
            return INSTANCE
        }
    }

    /**
     * With no replay and no buffer, emit suspends until every current subscriber has taken the
     * event, and an event emitted while nobody collects is dropped.
     */
    private val _events = MutableSharedFlow<RepoEvent>()

    sealed class RepoEvent {
        class UpdateCurrentStreamTypeResponse(val currentType: String, val currentSeriesRequestNumber: Int, val allMoviesCount: Int, val allSeriesCount: Int, val allOneStreamMoviesSize: Int, val allOneStreamSeriesSize: Int, val loginType: String?) : RepoEvent()
    }

    private var lastAddedMoviesListXtreamCodes: ArrayList<LiveStreamsDBModel> = ArrayList()
    private var lastAddedSeriesListXtreamCodes: ArrayList<SeriesDBModel> = ArrayList()
    private var lastAddedMoviesListOneStream: ArrayList<VodStreamDBModelOneStream> = ArrayList()
    private var lastAddedSeriesListOneStream: ArrayList<SeriesDBModelOneStream> = ArrayList()
    private var seriesRequestCountNumber = 0
    private var currentSeriesNum = 0

    private var currentSeriesInfoName = ""
    private var currentSeriesInfoCover = ""

    private var currentSeriesInfoCategoryID = ""

    private var currentSeriesReleaseDate = ""
    private var currentSeriesInfoLastModified = ""

    private var currentSeriesInfoRating = ""

    private var currentSeriesInfoPlot = ""
    private var currentSeriesInfoCast = ""

    private var currentSeriesInfoDirector = ""

    private var currentSeriesInfoGenre = ""

    private var currentSeriesInfoSeriesID = ""
    private var currentSeriesInfoBackdrop  = ""

    private var currentSeriesInfoTrailer = ""

    private var currentSeriesInfoAllSeasons = ""

    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()

    private val seasonsArray: ArrayList<Int> = arrayListOf()

    private var calledOnce = false

    private var isInitialDownloadOperation = false
    private var isSwitchDownloadOperation: Boolean? = null

    private var seriesCategoryID: String = ""
    private var seriesStreamID: String = ""
    private var currentSeriesCategoryID: String = ""
    private var currentMovieURL = ""

    // Parses the series info response, collects its seasons from the episodes, stores the series
    // in the recent table and then proceeds; on any failure it proceeds directly.
    private suspend fun seriesInfoSuccess(SeriesID: String, Username: String, Password: String, userID: Int, loginType: String, oneStreamToken: String, body: JsonElement?) {
        // The counter rises before the event, so the first call reports request number 1 along
        // with the current list sizes.
        seriesRequestCountNumber++
        _events.emit(RepoEvent.UpdateCurrentStreamTypeResponse("series", seriesRequestCountNumber, lastAddedMoviesListXtreamCodes.size, lastAddedSeriesListXtreamCodes.size, lastAddedMoviesListOneStream.size, lastAddedSeriesListOneStream.size, loginType))

        delay(700)

        // Cleared per call so seasons from a previously processed series are not counted again.
        seasonsArray.clear()
        try {
            if (body == null) {
                proceedFromSeriesInfo(Username, Password, userID, oneStreamToken, loginType)
                return
            }

            // An unparsable body leaves this null, so every later read through jsonObject!! throws
            // and falls into its own catch block.
            val jsonObject = try {
                val jo = JSONObject(body!!.toString())

                jo
            } catch (e: Exception) {
                null
            }

            // Episodes are read from the "episodes" object of the response.
            val episodesEncoded = try {
                if (jsonObject!!.has("episodes")) {
                    // getString returns the text form of an array or object, which is why an empty
                    // array shows up below as "[]".
                    jsonObject.getString("episodes") ?: ""
                } else {
                    null
                }
            } catch (e: java.lang.Exception) {
                null
            }

            try {
                if (jsonObject!!.has("seasons")) {
                    jsonObject.getString("seasons")
                }
            } catch (e: java.lang.Exception) {

            }

            var infoObject: JSONObject? = null

            try {
                // "info" is read only when it is an object; any other type leaves infoObject null,
                // and the series fields are left as they are.
                if (jsonObject!!.has("info") && (jsonObject.get("info") is JSONObject)) {
                    infoObject = jsonObject.getJSONObject("info") ?: JSONObject()
                } else {
                    infoObject = null
                }
            } catch (_: Exception) {

            }

            try {
                if (infoObject != null) {
                    if (infoObject.has("releaseDate")) {
                        // When the key is absent the previous release date is kept; an empty value
                        // is stored as "N/A".
                        currentSeriesReleaseDate = infoObject.getString("releaseDate") ?: ""

                        if (currentSeriesReleaseDate.isEmpty()) {
                            currentSeriesReleaseDate = "N/A"
                        }
                    }

                }
            } catch (_: Exception) {

            }

            // Skips parsing when "episodes" is missing, unparsable, empty or the empty array "[]";
            // an empty object "{}" still passes and simply yields no groups.
            if (!(episodesEncoded.isNullOrEmpty() || episodesEncoded == "[]")) {

                if ((jsonObject!!.get("episodes") is JSONArray)) {
                    try {
                        val jsonArray = jsonObject.get("episodes") as JSONArray
                        episdoeDetailsCallbacksList.clear()
                        for (index in 0..jsonArray.length() - 1) {
                            if ((jsonArray.get(index) is JSONArray)) {
                                // Only elements that are themselves arrays are treated as episode
                                // groups; other elements are skipped.
                                val jsonArrayEpisode = JSONArray((jsonArray.get(index) as JSONArray).toString())
                                episodeSetFromJson(jsonArrayEpisode, jsonArrayEpisode.length())
                            }

                        }
                    } catch (jsonException: java.lang.Exception) {

                    }
                } else if ((jsonObject.get("episodes") is JSONObject)) {
                    try {
                        val jsonObjectEpisodes = jsonObject.get("episodes") as JSONObject
                        episdoeDetailsCallbacksList.clear()


                        // In the object form every key's value is checked the same way, and only
                        // array values are passed on.
                        val keys: Iterator<*> = jsonObjectEpisodes.keys()

                        while (keys.hasNext()) {
                            val keyValue = keys.next() as String
                            var index = keyValue
                            val jsonArray = jsonObjectEpisodes.get(index)
                            if (jsonArray is JSONArray) {
                                val jsonArrayEpisode = JSONArray(jsonArray.toString())
                                episodeSetFromJson(jsonArrayEpisode, jsonArrayEpisode.length())
                            }

                        }
                    } catch (jsonException: java.lang.Exception) {

                    }
                }

            }
            if (episdoeDetailsCallbacksList.isNotEmpty()) {
                //Here we add the set season by running through the seasonNumber retrieved from episode objects.
                //So NO. season will ever be added without episode. And there wont be any more repetitive seasonsArray
                for (d in 0..episdoeDetailsCallbacksList.count() - 1) {
                    val sNumber = episdoeDetailsCallbacksList[d].seasonNumber
                    // Null season numbers are ignored and repeats are skipped, so episodes with
                    // seasons 1, 1, 2 and -1 give seasonsArray [1, 2].
                    if (sNumber != null) {
                        if (sNumber == -1) {
                            //An episode with season number -1 adds no season
                        } else {
                            if (!seasonsArray.contains(sNumber)) {
                                        seasonsArray.add(sNumber)
                                    }
                                }
                    }
                    }
            }
            // The recent-table write runs on the IO dispatcher, off the caller's thread.
            withContext(Dispatchers.IO) {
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
                // Counts distinct seasons, 2 in the example above, not episodes.
                recentMoviesInfoModel.seasons = seasonsArray.count()
                recentMoviesInfoModel.cover = currentSeriesInfoCover
                recentMoviesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
                recentMoviesInfoModel.lastModified = currentSeriesInfoLastModified
                recentMoviesInfoModel.num = currentSeriesNum


                userRepo.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", userID)
            }


            // Every path, including a null body and any failure, ends in proceedFromSeriesInfo so
            // the sequence keeps going.
            proceedFromSeriesInfo(Username, Password, userID, oneStreamToken, loginType)

        } catch (e: Exception) {
            proceedFromSeriesInfo(Username, Password, userID, oneStreamToken, loginType)
        }
    }

}
