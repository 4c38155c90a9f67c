package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import java.util.Random

/**
 * Worker that collects movie details and TMDB images for the sliders
 * and stores the results in the movie list.
 */
class CustomWorkManagerDownloadSlidersContent(val context: Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {

    /**
     * This list must be assigned before any handler runs. Otherwise the add throws, and the movie
     * is skipped through the catch.
     */
    private lateinit var finalMoviesList : ArrayList<RecentMoviesInfoModel>

    /**
     * These hold the movie being processed. Handlers read them, so they must be set before each
     * movie's request.
     */
    private var currentMovieNum : Int = 0
    private lateinit var currentMovieInfoName : String
    private lateinit var currentMovieURL : String
    private lateinit var currentMovieCover: String
    private lateinit var currentMovieInfoCategoryID : String
    private lateinit var currentMovieContainerExtension : String
    private lateinit var currentMovieInfoStreamIDOneStream : String
    private lateinit var currentMovieInfoTMDBIDOneStream : String
    private lateinit var currentMovieInfoIsAdultOneStream : String
    private lateinit var currentMovieInfoRatingOneStream : String
    private lateinit var currentMovieInfoLastModified : String
    private lateinit var calledFrom : String
    private var tempVodInfoCallbackOneStream: VODSingleStreamInfoCallback? = null
    private lateinit var currentlyCompletedLive_Movies_Series: String
    private var currentMovieInfoStreamID :Int = 0

    /**
     * Fallback entry: keeps the list-level fields of the current movie and blanks all detail
     * fields. The run goes on to the next step whether or not the add succeeds.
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
            recentMoviesInfoModel.num = currentMovieNum
            finalMoviesList.add(recentMoviesInfoModel)
            proceedFromVodInfo()
        }catch (e:Exception){
            proceedFromVodInfo() }
    }
    private suspend fun vodInfoOneStream(vodInfoCallback: VODSingleStreamInfoCallback?) {
        // The callback is kept in a field so later steps of this path can still read it.
        calledFrom = "one_stream_api"
        tempVodInfoCallbackOneStream = vodInfoCallback

        // A missing info block or any error reading it gives "", which skips the TMDB image
        // request.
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
            val tmdbMovieImagesCallback = response?.body() as? TMDBMovieImageCallback
            // A missing or wrong-typed body is treated as an error, and so is a non-success
            // response.
            if (tmdbMovieImagesCallback == null || response?.isSuccessful() != true) {
                getMovieImagesResponseError()
            } else {
                getMovieImagesResponseSuccess(tmdbMovieImagesCallback)
            }
        } else {
            // With no TMDB id, the movie goes straight to the response step with an empty image
            // file path.
            vodInfoResponseOneStream(vodInfoCallback,"")
        }
    }


    /**
     * Builds the full entry from the info block. A null callback or info adds nothing, but the run
     * still proceeds.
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
                    try {
                        tempWidth = vodInfoCallback.info?.video?.width!!
                    } catch (e: Exception) {
                    }
                    try {
                        tempCodedWidth = vodInfoCallback.info?.video?.codedWidth!!
                    } catch (e: Exception) {
                    }
                    // Only a width of exactly 0, as Int or Double, falls back to the coded width.
                    // When both are 0 no width is used and the quality name stays empty.
                    val qualityWidth = if (tempWidth == 0 || tempWidth == 0.0) {
                        if (tempCodedWidth == 0 || tempCodedWidth == 0.0) {
                            null
                        } else {
                            tempCodedWidth
                        }
                    } else {
                        tempWidth
                    }


                    // The width may arrive as Int or Double, so a Double is truncated before
                    // lookup. Any other type leaves the quality name empty.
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
                    val durationTemp = vodInfoCallback.info?.durationSec ?: 0
                    var duration = ""

                    // Seconds are split into whole hours and rounded minutes. For example, 5430 s
                    // gives 1 h with 1830 s left, and 1830 / 60 = 30.5 rounds to 31, so "1h 31m".
                    // 3599 s gives 0 h and 59.98 rounds to 60, so "60m".
                    val hours: Int = (durationTemp / 3600.0f).toInt()
                    val remainder: Float = durationTemp % 3600.0f


                    duration = try {
                        val minutes: Int = Math.round(remainder / 60.0f)
                        if (hours == 0) {
                            "${minutes}m"
                        } else {
                            "${hours}h ${minutes}m"
                        }
                    } catch (e: Exception) {
                        // If formatting fails, the raw seconds are shown instead.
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
                            // A backdrop value that is not an ArrayList throws and leaves the
                            // backdrop empty.
                            backdropPathTemp = vodInfoCallback.info?.backdropPath as ArrayList<String?>
                        }
                        // One backdrop is picked at random on each run. An empty list, or a null
                        // entry picked, gives "".
                        if (backdropPathTemp.size > 0) backdropPathTemp[Random().nextInt(backdropPathTemp.size)]!! else ""
                    } catch (e: Exception) {
                        ""
                    }

                    val recentMoviesInfoModel = RecentMoviesInfoModel()
                    recentMoviesInfoModel.name = currentMovieInfoName
                    recentMoviesInfoModel.director = director
                    recentMoviesInfoModel.backdropPath = backdropPath
                    recentMoviesInfoModel.cast = cast
                    // This path takes the stream id from the Int field, while the one-stream path
                    // uses the String field.
                    recentMoviesInfoModel.streamID = currentMovieInfoStreamID.toString()
                    recentMoviesInfoModel.description = description
                    recentMoviesInfoModel.genre = genre
                    recentMoviesInfoModel.categoryID = currentMovieInfoCategoryID
                    recentMoviesInfoModel.releaseDate = releaseDate
                    recentMoviesInfoModel.youtubeTrailer = youtubeTrailer
                    recentMoviesInfoModel.rating = rating
                    recentMoviesInfoModel.duration = duration
                    recentMoviesInfoModel.lastModified = currentMovieInfoLastModified
                    recentMoviesInfoModel.containerExtension = currentMovieContainerExtension
                    recentMoviesInfoModel.type = "movies"
                    recentMoviesInfoModel.videoQualityName = videoQualityName
                    recentMoviesInfoModel.audioQualityName = audioQualityName
                    recentMoviesInfoModel.cover = currentMovieCover
                    recentMoviesInfoModel.url = currentMovieURL
                    recentMoviesInfoModel.num = currentMovieNum
                    recentMoviesInfoModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath
                    finalMoviesList.add(recentMoviesInfoModel)
                    proceedFromVodInfo()

                } else proceedFromVodInfo()
            } else proceedFromVodInfo()
        } catch (e: Exception) {
            proceedFromVodInfo()
        }


    }

}
