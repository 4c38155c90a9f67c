/*
 * Turns repository search hits into the lists MasterSearchFragment holds. Streams are split into
 * live and movie results, series are mapped field by field, and programmes are added as returned.
 * Each function only appends, never clears, and returns quietly when Common.repo or its result is
 * null.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Database reads of the master search (run on the IO dispatcher): they fill the fragment's result
// lists that its tabs then show.

/** Channels and movies whose name holds the text: live streams go to liveSearchResults, movies to movieSearchResults. */
internal fun loadLiveSearchRecords(keySearch: String?, fragment: MasterSearchFragment) {
    val records = Common.repo?.getSearchRecords(keySearch) ?: return
    for (stream in records) {
        // Null rows are skipped rather than stopping the load.
        if (stream == null) continue
        val item = SearchMoviesSeriesModelClass()
        item.num = stream.num
        item.name = stream.name
        item.type = stream.streamType
        item.streamID = stream.streamId
        item.categoryID = stream.categoryId
        item.epgChannelID = stream.epgChannelId
        item.customSid = stream.customSid
        item.url = stream.url
        item.tsLink = stream.tsLink
        item.links = stream.links
        item.containerExtension = stream.contaiinerExtension
        item.cover = stream.streamIcon
        item.rating = stream.ratingFromTen
        item.isAdult = stream.isAdult
        // Only the types "live" and "created_live" count as channels; any other type, including
        // null, lands among the movies.
        if (stream.streamType == "live" || stream.streamType == "created_live") {
            fragment.liveSearchResults.add(item)
        } else {
            fragment.movieSearchResults.add(item)
        }
    }
}

/** Series whose name holds the text. */
internal fun loadSeriesSearchRecords(keySearch: String?, fragment: MasterSearchFragment) {
    val records = Common.repo?.getSearchRecordsSeries(keySearch) ?: return
    for (series in records) {
        if (series == null) continue
        val item = SearchMoviesSeriesModelClass()
        item.num = series.num
        item.name = series.name
        // The type is set to "series" rather than read from the row, and the series id is stored
        // in streamID.
        item.type = "series"
        item.streamID = series.seriesID
        item.categoryID = series.categoryId
        item.cover = series.cover
        item.backdropPath = series.backdrop
        item.description = series.plot
        item.director = series.director
        item.cast = series.cast
        item.genre = series.genre
        item.rating = series.rating
        item.releaseDate = series.releaseDate
        item.lastModified = series.last_modified
        item.youtubeTrailer = series.youTubeTrailer
        item.tmdbID = series.tmdbID
        item.refCatID = series.refCatId
        fragment.seriesSearchResults.add(item)
    }
}

/** Programmes whose title holds the text, from today on. */
internal fun loadProgramSearchRecords(fragment: MasterSearchFragment, keySearch: String?) {
    // Today as an eight-digit year-month-day string in the device's default time zone; Locale.US
    // keeps the digits ASCII whatever the device language.
    val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    val programmes = Common.repo?.getEPGSearch(keySearch, today) ?: return
    // Every programme the repository returns is appended with no filtering or mapping.
    fragment.epgProgramsSearchResults.addAll(programmes)
}
