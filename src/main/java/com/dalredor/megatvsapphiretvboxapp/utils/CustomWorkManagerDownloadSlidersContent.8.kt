package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import org.json.JSONArray
import org.json.JSONObject
import com.google.gson.JsonElement
class CustomWorkManagerDownloadSlidersContent(val context: Context, val workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * State of the series being processed. It is reused from one series to the next.
     */
    private var currentSeriesInfoSeriesID: String?=null
    private var currentSeriesInfoName: String?=null

    private var currentSeriesInfoCover: String?=null
    private var currentSeriesInfoPlot: String?=null
    private var currentSeriesInfoCast: String?=null
    private var currentSeriesInfoDirector: String?=null
    private var currentSeriesInfoGenre: String?=null
    private var currentSeriesReleaseDate: String?=null
    private var currentSeriesInfoLastModified: String?=null
    private var currentSeriesInfoRating: String?=null
    private var currentSeriesInfoEpisodeRuntimeOneStream: String?=null
    private var currentSeriesInfoTrailer: String?=null
    private var currentSeriesInfoTmdbIDOneStream: String?=null
    private var currentSeriesInfoBackdrop: String?=null

    private var currentSeriesInfoCategoryID: String?=null
    private var currentSeriesNum: Int = 0
    /**
     * One model is added per series that reaches the build step, in processing order.
     */
    private var finalSeriesList: ArrayList<RecentMoviesInfoModel> = ArrayList()


    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsArray = ArrayList<Int>()
    private var currentlyCompletedLive_Movies_Series:String = ""

    // Fills the missing details of the current series from the "info" object, collects its episodes
    // and seasons, adds the finished series model to the list and moves on to the next series.
    private suspend fun seriesEpisodeInfoResponseOneStream(jsObjNew: JsonElement?, tmdbMovieNameFilePath:String?) {

        try {
            // The season set is reset per series so that model.seasons counts only this series.
            seasonsArray.clear()
            currentlyCompletedLive_Movies_Series = "series"
        }catch (_:Exception){
            proceedFromSeriesInfo()
            return
        }
        // A null response adds no model for this series and goes straight to the next one.
        if (jsObjNew == null) {
            try {
                proceedFromSeriesInfo()
                return
            }catch (_:Exception){
                proceedFromSeriesInfo()
                return
            }
        }
        var jsonObj: JSONObject? = null
        try {
            // Unparseable text leaves jsonObj null. No field is then filled, but a model is still
            // built from the values already held.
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
            // Details are read only when "info" is a JSON object. Any other type leaves every
            // field as it was.
            if (jsonObj != null && jsonObj.has("info") && jsonObj["info"] is JSONObject) {
                jsonObj.getJSONObject("info")
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
        // Each field is filled only while still null or empty, so values set earlier win over the
        // info object. Empty strings here never overwrite.
        try {
            // getString throws when "cover" is absent, so a missing key falls into the catch and
            // leaves the cover unchanged.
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
                val rate = seriesInfoObjFrmRes?.get("rating")
                // A numeric rating is truncated to a whole number, so 7.8 becomes "7". Any other
                // value is kept as its string form.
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
                // Only an array backdrop is used, and only its first entry. A plain string fails
                // the cast and is skipped by the catch.
                val array = seriesInfoObjFrmRes?.get("backdrop_path") as JSONArray
                if (array.length() > 0){
                    currentSeriesInfoBackdrop = array.getString(0)
                }
            }
        }catch (_:Exception){}
        try {
            if (currentSeriesInfoTmdbIDOneStream.isNullOrEmpty() &&(seriesInfoObjFrmRes?.has("tmdb_id") == true)) {
                val tmdbStr = seriesInfoObjFrmRes?.get("tmdb_id")
                // Numeric ids are truncated to Int, so 1234.0 becomes "1234".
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


        // An empty "[]" skips parsing entirely, so the callback list is not cleared here.
        if (epsRes != null && epsRes != "[]") {
            try {
                var jsonVal: Any? = null
                jsonVal = try {
                    val el = jsonObj?.get("episodes")
                    el
                } catch (_: Exception) {
                    null
                }
                // Episodes come either as an array of per-season arrays or as an object keyed by
                // season. Both shapes feed episodeSetFromJson one array at a time.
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
                            // The first element that fails stops the loop, so the arrays after it
                            // are not read.
                            break
                        }
                        ++i
                    }
                } else try {
                    // A failure on any key ends this branch, so the keys after it are not read.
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
                    // Null and -1 season numbers are ignored. Seasons 1, 1, 2, -1 give a count of
                    // 2.
                    if (seasonNumber==null ||episdoeDetailsCallbacksList[i].seasonNumber==-1){
                        continue
                    }
                    if (!seasonsArray.contains(episdoeDetailsCallbacksList[i].seasonNumber)) {
                        seasonsArray.add(episdoeDetailsCallbacksList[i].seasonNumber!!)
                    }
                }
            }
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
            model.seasons = seasonsArray.size
            model.cover = currentSeriesInfoCover
            model.youtubeTrailer = currentSeriesInfoTrailer
            model.lastModified = currentSeriesInfoLastModified
            model.tmdbID = currentSeriesInfoTmdbIDOneStream
            model.duration = currentSeriesInfoEpisodeRuntimeOneStream
            model.num = currentSeriesNum
            model.tmdbMovieNameFilePath = tmdbMovieNameFilePath
            finalSeriesList.add(model)

            // proceedFromSeriesInfo runs on every exit path, including null input and caught
            // failures, so one bad series never halts the chain.
            proceedFromSeriesInfo()
        } catch (e: Exception) {
            proceedFromSeriesInfo()
        }

    }
}
