package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import okhttp3.OkHttpClient
import org.json.JSONArray
import retrofit2.Retrofit
import com.google.gson.JsonElement
import java.util.ArrayList

/**
 * Worker that gathers recent movie and series entries for the sliders, stores them per user and
 * signals completion with a flag and a local broadcast.
 */
class CustomWorkManagerDownloadSlidersContent(internal val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    internal var oneStreamToken: String = ""
    internal var loginType: String = ""
    internal var username: String = ""
    internal var password: String = ""
    internal var userID: Int = -1
    private var lastAddedMoviesListXtreamCodes = ArrayList<RecentMoviesInfoModel>()
    private var lastAddedSeriesListXtreamCodes = ArrayList<RecentMoviesInfoModel>()
    private var finalMoviesList = ArrayList<RecentMoviesInfoModel>()
    private var finalSeriesList = ArrayList<RecentMoviesInfoModel>()
    internal var loginPreferencesSharedPref: SharedPreferences? = null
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
    private var okHttpClient: OkHttpClient? = null
    private var jsonElementResponse: JsonElement? = null
    private var retrofitGlobal: Retrofit? = null
    private var retrofitGlobalTMDB: Retrofit? = null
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
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsArray = ArrayList<Int>()
    private var currentSeriesNum: Int = 0
    private var episodeCover: String = ""
    private var tempVodInfoCallback: VodInfoCallback? = null
    private var tempVodInfoCallbackOneStream: VODSingleStreamInfoCallback? = null
    private var currentMovieNum: Int = 0
    internal var liveStreamDBHandler: LiveStreamDBHandler? = null
    private var calledFrom: String = ""
    private var currentlyCompletedLive_Movies_Series: String = ""

    /**
     * Each step has its own try, so a failure in one step never stops the later ones; the flag and
     * broadcast are reached even if every database write failed.
     */
    private suspend fun allSeriesInfoFetchedSuccessfully() {
        try {
            // The user's old rows go first so the table holds only this run's lists. If the delete
            // throws, the inserts still run on top of the old rows.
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
                    // Movies are inserted before series, and each row is tagged "user" and the
                    // current user ID.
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
            // This is set to "true" even when the inserts above threw.
            AppConst.setSliderContentDownloadedInWorkerSuccessfully("true")
        } catch (_: Exception) {
        }
        sendLocalBroadcast()
    }

    /**
     * Only the "season" field of each episode is read. The first element that is not an object or
     * lacks an integer "season" ends the loop, keeping earlier entries and dropping later ones.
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
                // The shared list is never cleared here, so repeated calls add to the same list.
                episdoeDetailsCallbacksList.add(getEpisdoeDetailsCallback)
            } catch (_: Exception) {
                break
            }
        }
    }

    /**
     * With no logo, the VOD info is still passed on with an empty logo path. Any calledFrom other
     * than "player_api" goes to the OneStream path.
     */
    private suspend fun getMovieImagesResponseError() {
        if (calledFrom == "player_api")
            vodInfoResponse(tempVodInfoCallback, "")
        else
            vodInfoResponseOneStream(tempVodInfoCallbackOneStream, "")
    }

    private suspend fun getMovieImagesResponseSuccess(tmdbMovieImageCallback: TMDBMovieImageCallback?) {
        try {
            // The first logo's file path, if any, is passed on with the VOD info
            val tmdbMovieNameFilePathFinal: String =
                if (!tmdbMovieImageCallback?.logos.isNullOrEmpty())
                    // A null filePath in the first logo becomes the text "null", not "".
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
            // The catch also covers the call above, so if that call throws, it runs a second time
            // with an empty logo path.
            if (calledFrom == "player_api")
                vodInfoResponse(tempVodInfoCallback, "")
            else
                vodInfoResponseOneStream(tempVodInfoCallbackOneStream, "")
        }
    }

}
