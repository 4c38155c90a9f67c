package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost

import kotlinx.coroutines.delay

/**
 * Works through the recently added movie and series lists one entry at a time, always reading
 * index 0. Each entry's fields are copied into the current* properties before its detail request.
 */
class CustomWorkManagerDownloadSlidersContent(val context: Context, parameters : WorkerParameters)
    : CoroutineWorker(context, parameters) {

    private lateinit var username : String
    private lateinit var password : String
    private lateinit var oneStreamToken : String

    /**
     * Consumed from the front. Every getNext* call reads index 0, so an empty list throws
     * IndexOutOfBoundsException.
     */
    private lateinit var lastAddedMoviesListXtreamCodes : ArrayList<RecentMoviesInfoModel>
    private lateinit var lastAddedSeriesListXtreamCodes : ArrayList<RecentMoviesInfoModel>

    private var currentMovieInfoStreamID = 0
    private var currentMovieNum = 0

    /**
     * Assigned only when the source field is non-null. If the first entry lacks a field, reading
     * it throws UninitializedPropertyAccessException. Later entries that lack it keep the previous
     * entry's value.
     */
    private lateinit var currentMovieInfoName : String
    private lateinit var currentMovieURL : String
    private lateinit var currentMovieCover : String
    private lateinit var currentMovieInfoCategoryID : String
    private lateinit var currentMovieContainerExtension : String
    private lateinit var currentMovieInfoStreamIDOneStream : String
    private lateinit var currentMovieInfoTMDBIDOneStream : String
    private lateinit var currentMovieInfoIsAdultOneStream : String
    private lateinit var currentMovieInfoRatingOneStream : String
    private lateinit var currentMovieInfoGenreOneStream : String
    private lateinit var currentMovieInfoLastModified : String

    private var currentSeriesNum = 0

    /**
     * Nullable, unlike the movie fields. A missing value reads as null until an entry supplies
     * one, and after that it keeps the last value seen.
     */
    private var currentSeriesInfoName : String? = null
    private var currentSeriesInfoCover : String? = null
    private var currentSeriesInfoTrailer : String? = null
    private var currentSeriesInfoDirector: String? = null
    private var currentSeriesInfoBackdrop : String? = null
    private var currentSeriesInfoCast : String? = null
    private var currentSeriesInfoSeriesID : String? = null
    private var currentSeriesInfoPlot : String? = null
    private var currentSeriesInfoGenre : String? = null
    private var currentSeriesInfoCategoryID : String? = null
    private var currentSeriesInfoRating : String? = null
    private var currentSeriesInfoLastModified : String? = null

    private suspend fun getNextMoviesInfo() {
        // streamID and categoryID are asserted non-null here, so an entry without either throws
        // before anything is removed.
        val streamID = Common.parseIntZero(lastAddedMoviesListXtreamCodes[0].streamID!!)
        currentMovieInfoStreamID = streamID
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryID!!

        if (lastAddedMoviesListXtreamCodes[0].name != null)
            currentMovieInfoName = lastAddedMoviesListXtreamCodes[0].name ?: ""
        if (lastAddedMoviesListXtreamCodes[0].num != null)
            currentMovieNum = lastAddedMoviesListXtreamCodes[0].num ?: 0
        if (lastAddedMoviesListXtreamCodes[0].lastModified != null)
            currentMovieInfoLastModified = lastAddedMoviesListXtreamCodes[0].lastModified ?: ""
        if (lastAddedMoviesListXtreamCodes[0].url != null)
            currentMovieURL = lastAddedMoviesListXtreamCodes[0].url ?: ""
        if (lastAddedMoviesListXtreamCodes[0].cover != null)
            currentMovieCover = lastAddedMoviesListXtreamCodes[0].cover ?: ""
        if (lastAddedMoviesListXtreamCodes[0].containerExtension != null)
            currentMovieContainerExtension = lastAddedMoviesListXtreamCodes[0].containerExtension ?: ""

        // The head is removed before the request, so the next call moves on whatever the outcome.
        // With an empty username or password the entry stays at index 0 and no request is sent.
        if (username.isNotEmpty() && password.isNotEmpty()) { // VOD Info
            lastAddedMoviesListXtreamCodes.removeAt(0)
            // Suspends for 250 ms without blocking the thread, spacing consecutive detail requests
            // at least that far apart.
            delay(250)
            requestVODInfo(streamID)
        }
    }

    private suspend fun getNextMoviesInfoOneStreamAPI() {
        // If streamID is null, the request below is sent with the previous entry's id.
        if (lastAddedMoviesListXtreamCodes[0].streamID != null)
            currentMovieInfoStreamIDOneStream = lastAddedMoviesListXtreamCodes[0].streamID ?: ""
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryID ?: ""

        if (lastAddedMoviesListXtreamCodes[0].name != null)
            currentMovieInfoName = lastAddedMoviesListXtreamCodes[0].name ?: ""
        if (lastAddedMoviesListXtreamCodes[0].num != null)
            currentMovieNum = lastAddedMoviesListXtreamCodes[0].num ?: 0
        if (lastAddedMoviesListXtreamCodes[0].lastModified != null)
            currentMovieInfoLastModified = lastAddedMoviesListXtreamCodes[0].lastModified ?: ""

        if (lastAddedMoviesListXtreamCodes[0].url != null)
            currentMovieURL = lastAddedMoviesListXtreamCodes[0].url ?: ""
        if (lastAddedMoviesListXtreamCodes[0].cover != null)
            currentMovieCover = lastAddedMoviesListXtreamCodes[0].cover ?: ""
        if (lastAddedMoviesListXtreamCodes[0].tmdbID != null)
            currentMovieInfoTMDBIDOneStream = lastAddedMoviesListXtreamCodes[0].tmdbID ?: ""
        if (lastAddedMoviesListXtreamCodes[0].isAdult != null)
            currentMovieInfoIsAdultOneStream = lastAddedMoviesListXtreamCodes[0].isAdult ?: ""
        if (lastAddedMoviesListXtreamCodes[0].rating != null)
            currentMovieInfoRatingOneStream = lastAddedMoviesListXtreamCodes[0].rating ?: ""
        if (lastAddedMoviesListXtreamCodes[0].genre != null)
            currentMovieInfoGenreOneStream = lastAddedMoviesListXtreamCodes[0].genre ?: ""

        // With an empty token the entry is not removed, so a repeat call reads the same one again.
        if (oneStreamToken.isNotEmpty()) { // VOD Info
            lastAddedMoviesListXtreamCodes.removeAt(0)
            delay(250)

            try {
                if (retrofitObject(context = context) != null) {
                    val retrofit = retrofitObject(context = context)
                    val service = retrofit?.create(
                        RetrofitPost::class.java
                    )
                    val response = service?.vodInfoOneStreamAPI(
                        currentMovieInfoStreamIDOneStream,
                        oneStreamToken
                    )?.execute()

                    // A successful status with a null body is handled as an error.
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

    private suspend fun getNextSeriesInfo() {
        if (lastAddedSeriesListXtreamCodes[0].name != null)
            currentSeriesInfoName = lastAddedSeriesListXtreamCodes[0].name ?: ""
        if (lastAddedSeriesListXtreamCodes[0].num != null)
            currentSeriesNum = lastAddedSeriesListXtreamCodes[0].num ?: 0

        if (lastAddedSeriesListXtreamCodes[0].cover != null)
            currentSeriesInfoCover = lastAddedSeriesListXtreamCodes[0].cover ?: ""
        if (lastAddedSeriesListXtreamCodes[0].youtubeTrailer != null)
            currentSeriesInfoTrailer = lastAddedSeriesListXtreamCodes[0].youtubeTrailer ?: ""
        if (lastAddedSeriesListXtreamCodes[0].director != null)
            currentSeriesInfoDirector = lastAddedSeriesListXtreamCodes[0].director ?: ""
        if (lastAddedSeriesListXtreamCodes[0].backdropPath != null)
            currentSeriesInfoBackdrop = lastAddedSeriesListXtreamCodes[0].backdropPath ?: ""
        if (lastAddedSeriesListXtreamCodes[0].cast != null)
            currentSeriesInfoCast = lastAddedSeriesListXtreamCodes[0].cast ?: ""

        // The series id comes from streamID. If it is missing, an empty id is sent.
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

        // The entry is removed only when credentials are present. Otherwise seriesError() runs and
        // the entry stays at the head.
        if (username.isNotEmpty() && password.isNotEmpty()) { // Series Info
            lastAddedSeriesListXtreamCodes.removeAt(0)
            delay(250)
            requestSeriesInfo(seriesID)
        } else {
            seriesError()
        }
    }

}
