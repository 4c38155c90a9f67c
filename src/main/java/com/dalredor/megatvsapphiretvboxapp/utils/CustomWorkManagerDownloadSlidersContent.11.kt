package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Background worker that collects RecentMoviesInfoModel entries into finalMoviesList for the
 * sliders.
 */
class CustomWorkManagerDownloadSlidersContent(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    /**
     * State for the movie being built. An empty string means "not known yet". The checks below
     * fill a field only while it is still empty, so the first non-empty value wins.
     */
    private var currentMovieNum = 0
    private var finalMoviesList = ArrayList<RecentMoviesInfoModel>()
    private var currentMovieInfoName = ""
    private var currentMovieURL = ""
    private var currentMovieCover = ""
    private var currentMovieInfoCategoryID = ""
    private var currentMovieInfoStreamIDOneStream = ""
    private var currentMovieInfoTMDBIDOneStream = ""
    private var currentMovieInfoIsAdultOneStream = ""
    private var currentMovieInfoRatingOneStream = ""
    private var currentMovieInfoGenreOneStream = ""
    private var currentMovieInfoLastModified = ""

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
        try {
            // Set before the null checks, so even a missing callback marks this pass as "movies".
            currentlyCompletedLive_Movies_Series = "movies"

            if (vodInfoCallback == null) {
                proceedFromVodInfo()
                return
            }
            if (vodInfoCallback.info == null) {
                proceedFromVodInfo()
                return
            }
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
                    // A null tmdbID becomes "", so the field stays unset. Any other value is
                    // stored through toString.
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
                    rating = vodInfoCallback.info?.rating ?: ""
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
                // A null durationSecs becomes "". Anything else is turned into text here and
                // parsed as seconds further down.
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
                    // Only the first category is kept, converted with toString.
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
                // Worked example: durationSecs 5400 gives hours 1.5 and remainder 30.0, so "1h
                // 30m". 2700 gives hours 0.75, which truncates to 0, so "45m". An empty or
                // non-numeric duration makes toFloat throw, and the catch leaves duration as it
                // was.
                val hours = duration.toFloat() / 3600
                val remainingMinutes = duration.toFloat() % 3600 / 60
                val finalRemainingMinutes = Math.round(remainingMinutes)

                duration = if (hours.toInt() == 0) {
                    "${finalRemainingMinutes}m"
                } else {
                    "${hours.toInt()}h ${finalRemainingMinutes}m"
                }


            } catch (e: java.lang.Exception) {

            }

            // Prefers the mp4 link, then the mkv link
            try {
                // If neither mp4 nor mkv is present, currentMovieURL keeps its old value, empty or
                // not.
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
            // This holds the formatted text, or the raw seconds text when parsing failed.
            recentMoviePlayListModel.duration = duration
            recentMoviePlayListModel.type = "movies"
            recentMoviePlayListModel.cover = currentMovieCover
            recentMoviePlayListModel.url = currentMovieURL
            recentMoviePlayListModel.num = currentMovieNum
            recentMoviePlayListModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath

            // The model is added even when name, stream ID or URL are still empty, so entries in
            // finalMoviesList may lack any of them.
            finalMoviesList.add(recentMoviePlayListModel)

            // Every path out of this method ends in proceedFromVodInfo, including both null checks
            // and the outer catch, so the next step runs even when this movie fails.
            proceedFromVodInfo()
        } catch (e: java.lang.Exception) {
            proceedFromVodInfo()
        }
    }

    override suspend fun doWork(): Result {
        // withContext suspends until the download block returns, so success is reported only after
        // the work has finished.
        return coroutineScope {
            withContext(Dispatchers.IO) {
                // When context is null the download is skipped, and success is still returned.
                context?.let { downloadSlidersContentInBackground(it) }
            }

            // The result is success whatever the download did, so WorkManager never retries this
            // work.
            Result.success()


        }
    }

    var episodeCover: String = ""
    private var currentlyCompletedLive_Movies_Series: String = ""

    private fun printLog(message: String) {
    }


}
