package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.pojo.FirebaseRecentSeriesEpisodesModel

// The realtime-database keys read by HomeFragment become entries of the types that
// AppConst.movieRecentList and AppConst.seriesRecentList hold for their other readers.

/** A recently watched movie key: the key is the stream id (and, lacking a title, its name). */
internal fun Category.toContinueWatching(): ContinueWatchingMoviesSeriesClass =
    ContinueWatchingMoviesSeriesClass().also {
        it.id = id
        it.streamID = id
        it.name = title
        it.categoryID = categoryId
        it.streamType = "movie"
    }

/** A recently watched series key "<seriesId>_<season>". */
internal fun SeriesStream.toRecentSeriesEpisode(): FirebaseRecentSeriesEpisodesModel =
    FirebaseRecentSeriesEpisodesModel().also {
        it.seriesID = seriesId?.toString()
        it.episodeName = name
        it.seasonNum = seasonNumber
    }

/** A recently watched series entry as a row of the continue-watching adapter. */
internal fun FirebaseRecentSeriesEpisodesModel.toContinueWatching(): ContinueWatchingMoviesSeriesClass =
    ContinueWatchingMoviesSeriesClass().also {
        it.seriesID = seriesID
        it.streamID = seriesID
        it.name = episodeName
        it.seriesName = episodeName
        it.seasonNumber = seasonNum?.toIntOrNull() ?: 0
        it.streamType = "series"
    }
