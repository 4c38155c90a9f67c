/*
 * Builds the dashboard's home-screen data from the local repository. It reads the movie and series
 * streams stored under category "-5", and marks the activity's home fragment as empty when neither
 * has any. It then passes those lists through the activity's removeFirst6 and getFirst15 helpers
 * and turns the results into RecentMoviesInfoModel entries, appended to the activity's
 * recentMoviesInfoModelList. Finally it fills the caller's movie and series lists with the
 * repository's last-added items, and copies up to three of each into the slider list. Everything
 * is written into lists owned by the activity or the caller.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * The three lists belong to the caller and are only appended to here, so passing the same
 * non-empty lists again adds duplicates.
 */
class DashboardTVActivityFetchLastAddedMoviesSeriesFromDB(
    private val activity: DashboardTVActivity,
    private val tempMoviesList: ArrayList<RecentMoviesInfoModel>,
    private val tempSeriesList: ArrayList<RecentMoviesInfoModel>,
    private val tempHomeSliderList: ArrayList<RecentMoviesInfoModel>
) {
    /**
     * Returns the result of the last addAll. That result is true only when tempSeriesList had at
     * least one entry; the movie entries never affect it.
     */
    public fun load(): Boolean {
        val common = Common
        // Both queries use the same category id "-5"; the true/false flags are passed through
        // unchanged.
        val movieListFromDB =
            common.repo?.getAllLiveStreasWithCategoryId("-5", "movie", false)
        val seriesListFromDB = common.repo?.getAllSeriesStreamsWithCategoryId("-5", false) as ArrayList<SeriesDBModel>?
        if (!movieListFromDB.isNullOrEmpty() || !seriesListFromDB.isNullOrEmpty()) {
            activity.isHomeFragmentEmpty = false
        } else {
            activity.isHomeFragmentEmpty = true
        }
        activity.removeFirst6Movies(movieListFromDB)
        activity.removeFirst6Series(seriesListFromDB)

        val firstMovies15FromDB = activity.getFirst15Movies(movieListFromDB)
        val firstSeries15FromDB = activity.getFirst15Series(seriesListFromDB)
        // Any exception here, such as a null context, stops both loops and is printed; a null num
        // counts as 0. Entries added before the failure stay in the list, and the slider lists
        // below are still filled.
        try {
            // The app type picks one of two mappings. For OneStream, each record's own streamType
            // becomes the type, and series use streamID. Otherwise the type is fixed to "movies"
            // or "series", and series use seriesID as the stream id.
            if (common.getCurrentAPPType(activity.context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
                if (!firstMovies15FromDB.isNullOrEmpty()) {
                    // This mapping copies more movie fields than the other branch, including
                    // tmdbID, isAdult, genre and links as the url.
                    for (i in firstMovies15FromDB) {
                        val tempRecentModel = RecentMoviesInfoModel()
                        // A null num counts as 0, so the remaining movies and series still load.
                        tempRecentModel.num = common.parseIntZero(i.num ?: "").toString()
                        tempRecentModel.name = i.name
                        tempRecentModel.type = i.streamType
                        tempRecentModel.refCatID = i.customSid
                        tempRecentModel.streamID = i.streamId
                        tempRecentModel.tmdbID = i.tmdbID
                        tempRecentModel.cover = i.streamIcon
                        tempRecentModel.rating = i.ratingFromTen
                        tempRecentModel.isAdult = i.isAdult
                        tempRecentModel.categoryID = i.categoryId
                        tempRecentModel.genre = i.genre
                        tempRecentModel.url = i.links
                        tempRecentModel.containerExtension = i.contaiinerExtension
                        tempRecentModel.duration = i.movieDuraton.toString()
                        // load never clears recentMoviesInfoModelList, so each call appends after
                        // whatever entries are already there, with movies ahead of series.
                        activity.recentMoviesInfoModelList.add(tempRecentModel)
                    }
                }
                if (!firstSeries15FromDB.isNullOrEmpty()) {
                    for (i in firstSeries15FromDB) {
                        val tempRecentModel = RecentMoviesInfoModel()
                        tempRecentModel.num = common.parseIntZero(i.num ?: "").toString()
                        tempRecentModel.name = i.name
                        tempRecentModel.streamID = i.streamID
                        tempRecentModel.cover = i.cover
                        tempRecentModel.description =
                            i.plot
                        tempRecentModel.cast =
                            i.cast
                        tempRecentModel.refCatID =
                            i.refCatId
                        tempRecentModel.director =
                            i.director
                        tempRecentModel.genre =
                            i.genre
                        tempRecentModel.releaseDate =
                            i.releaseDate
                        tempRecentModel.lastModified =
                            i.last_modified
                        tempRecentModel.rating = i.rating
                        tempRecentModel.categoryID =
                            i.categoryId
                        tempRecentModel.youtubeTrailer =
                            i.youTubeTrailer
                        tempRecentModel.backdropPath =
                            i.backdrop
                        tempRecentModel.type = i.streamType
                        activity.recentMoviesInfoModelList.add(tempRecentModel)
                    }
                }
            } else {
                if (!firstMovies15FromDB.isNullOrEmpty()) {
                    for (i in firstMovies15FromDB) {
                        val tempRecentModel = RecentMoviesInfoModel()
                        tempRecentModel.cover = i.streamIcon
                        tempRecentModel.name = i.name
                        tempRecentModel.streamID = i.streamId
                        tempRecentModel.refCatID = i.customSid
                        tempRecentModel.categoryID = i.categoryId
                        tempRecentModel.containerExtension = i.contaiinerExtension
                        tempRecentModel.num = common.parseIntZero(i.num ?: "").toString()
                        tempRecentModel.duration = i.movieDuraton.toString()
                        tempRecentModel.rating = i.ratingFromTen
                        // The literal types "movies" and "series" are the same strings passed to
                        // getLastAddedMoviesSeriesFromDB below.
                        tempRecentModel.type = "movies"
                        activity.recentMoviesInfoModelList.add(tempRecentModel)
                    }
                }
                if (!firstSeries15FromDB.isNullOrEmpty()) {
                    for (i in firstSeries15FromDB) {
                        val tempRecentModel = RecentMoviesInfoModel()
                        tempRecentModel.num = common.parseIntZero(i.num ?: "").toString()
                        tempRecentModel.name = i.name
                        tempRecentModel.streamID = i.seriesID.toString()
                        tempRecentModel.cover = i.cover
                        tempRecentModel.description =
                            i.plot
                        tempRecentModel.cast =
                            i.cast
                        tempRecentModel.director =
                            i.director
                        tempRecentModel.genre = i.genre
                        tempRecentModel.refCatID = i.refCatId
                        tempRecentModel.releaseDate =
                            i.releaseDate
                        tempRecentModel.lastModified =
                            i.last_modified
                        tempRecentModel.rating = i.rating
                        tempRecentModel.categoryID =
                            i.categoryId
                        tempRecentModel.youtubeTrailer =
                            i.youTubeTrailer
                        tempRecentModel.backdropPath =
                            i.backdrop
                        tempRecentModel.type = "series"
                        activity.recentMoviesInfoModelList.add(tempRecentModel)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The !! makes a null repo, or a null result, throw out of load. That leaves the series
        // list and slider list unfilled; unlike the loops above, this is not caught.
        tempMoviesList.addAll(common.repo?.getLastAddedMoviesSeriesFromDB("movies")!!)
        tempSeriesList.addAll(common.repo?.getLastAddedMoviesSeriesFromDB("series")!!)

        //Getting 3 Last Added movies
        if (tempMoviesList.size > 3) {
            // The slider gets movies first and then series, so it holds at most six new entries.
            // For example, 5 movies and 2 series add 3 plus 2, giving 5.
            tempHomeSliderList.addAll(tempMoviesList.take(3))
        } else {
            tempHomeSliderList.addAll(tempMoviesList)
        }
        //Getting 3 Last Added series
        return if (tempSeriesList.size > 3) {
            tempHomeSliderList.addAll(tempSeriesList.take(3))
        } else {
            tempHomeSliderList.addAll(tempSeriesList)
        }
    }
}
