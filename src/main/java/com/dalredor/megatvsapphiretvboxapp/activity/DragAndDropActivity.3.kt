package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DragAndDropActivity : BaseActivity() {

    var binding: ActivityDragAndDropBinding? = null

    //init
    private var currentlyFocusedTabIndex = 0
    /**
     * Each count mirrors the size of the matching totalHiddenCategories list after
     * filterSectionWiseCategoriesList.
     */
    private var totalHiddenCountInLive = 0
    private var totalHiddenCountInMovies = 0
    private var totalHiddenCountInSeries = 0

    //array list
    private var liveCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()
    private var movieCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()
    private var seriesCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()
    private var totalHiddenCategoriesLive = ArrayList<PasswordStatusDBModel>()
    private var totalHiddenCategoriesMovies = ArrayList<PasswordStatusDBModel>()
    private var totalHiddenCategoriesSeries = ArrayList<PasswordStatusDBModel>()
    /**
     * This is the single source of hidden entries that all three sections are matched against.
     */
    private val hiddenCategoriesListTemp = ArrayList<PasswordStatusDBModel>()
    /**
     * Focuses the series tab. onLeaveTabSeries runs on the IO dispatcher, and withContext suspends
     * until it returns, so useTemp is final before the hint is shown or hidden on Main.
     */
    private fun currentFocusSeriesTab() {
        lifecycleScope.launch(Dispatchers.Main) {
            var useTemp = false
            withContext(Dispatchers.IO) {
                useTemp = onLeaveTabSeries(this@DragAndDropActivity)
            }
            if (useTemp) {
                showHint()
            } else {
                hideHint()
            }
            // Index 2 marks the series tab as the focused one.
            currentlyFocusedTabIndex = 2
            // Shows the series count worked out by filterSectionWiseCategoriesList. It stays 0
            // until that runs.
            binding?.tvHiddenItensCount?.text =
                getString(R.string.total_hidden_item_s, totalHiddenCountInSeries.toString())
            // Only the series tab gets the highlighted selector, and the other two tabs are reset
            // to the plain one.
            binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
            binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbLive?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbSeries?.requestFocus()
            // With no series categories the "no record" text is shown instead. Both branches hide
            // the loading container and the live and movie lists.
            if (seriesCategoryList.isNotEmpty()) {
                binding?.tvNoRecordFound?.visibility = View.GONE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.GONE
                binding?.rvCategoriesMovies?.visibility = View.GONE
                binding?.rvCategoriesSeries?.visibility = View.VISIBLE
            } else {
                //show no record found
                binding?.tvNoRecordFound?.visibility = View.VISIBLE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.GONE
                binding?.rvCategoriesMovies?.visibility = View.GONE
                binding?.rvCategoriesSeries?.visibility = View.GONE
            }
            setShowHideButtonText()
        }

    }


    /**
     * Copies the last-added movies, then the series, into the recent movies/series info table
     * under the "user" type. Fields that the source model lacks are stored as "".
     */
    private fun fetchAndSaveMoviesSeriesLeft() {

        try {
            val lastAddedMovies: ArrayList<LiveStreamsDBModel> =
                Common.repo?.getLastAddedMovies("user", Common.getUserID(this)) ?: arrayListOf()

            val size = lastAddedMovies.size
            for (i in 0 until size) {
                val liveStreamsDBModel = lastAddedMovies[i]
                val recentMoviesInfoModel = RecentMoviesInfoModel()
                recentMoviesInfoModel.name = liveStreamsDBModel.name
                recentMoviesInfoModel.director = ""
                recentMoviesInfoModel.backdropPath = liveStreamsDBModel.streamIcon
                recentMoviesInfoModel.cast = ""
                recentMoviesInfoModel.streamID = liveStreamsDBModel.streamId
                recentMoviesInfoModel.description = ""
                recentMoviesInfoModel.genre = ""
                recentMoviesInfoModel.categoryID = liveStreamsDBModel.categoryId
                recentMoviesInfoModel.releaseDate = ""
                recentMoviesInfoModel.youtubeTrailer = ""
                recentMoviesInfoModel.rating = liveStreamsDBModel.ratingFromTen
                recentMoviesInfoModel.duration = ""
                recentMoviesInfoModel.lastModified = liveStreamsDBModel.added
                recentMoviesInfoModel.containerExtension = ""
                recentMoviesInfoModel.type = "movies"
                recentMoviesInfoModel.videoQualityName = ""
                recentMoviesInfoModel.audioQualityName = ""
                recentMoviesInfoModel.cover = liveStreamsDBModel.streamIcon
                recentMoviesInfoModel.url = ""
                // A null num throws here, and the catch below then quietly stops the whole method:
                // the remaining movies and every series are not written, while rows already added
                // stay in the table.
                recentMoviesInfoModel.num = Common.parseIntZero(liveStreamsDBModel.num!!)
                recentMoviesInfoModel.tmdbMovieNameFilePath = ""

                // One row is added per movie, before any series are read.
                Common.repo?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", Common.getUserID(this))
            }
            val lastAddedSeries: ArrayList<SeriesDBModel> =
                Common.repo?.getLastAddedSeries("user", Common.getUserID(this)) ?: arrayListOf()

            val size1 = lastAddedSeries.size
            for (i in 0 until size1) {
                val seriesDBModel = lastAddedSeries[i]
                val recentMoviesInfoModel = RecentMoviesInfoModel()
                recentMoviesInfoModel.name = seriesDBModel.name
                recentMoviesInfoModel.director = seriesDBModel.director
                recentMoviesInfoModel.backdropPath = seriesDBModel.cover
                recentMoviesInfoModel.cast = seriesDBModel.cast
                // seriesID is turned into a string because streamID is filled with string IDs in
                // the movie loop.
                recentMoviesInfoModel.streamID = seriesDBModel.seriesID.toString()
                recentMoviesInfoModel.description = seriesDBModel.plot
                recentMoviesInfoModel.genre = seriesDBModel.genre
                recentMoviesInfoModel.categoryID = seriesDBModel.categoryId
                recentMoviesInfoModel.releaseDate = seriesDBModel.releaseDate
                recentMoviesInfoModel.rating = seriesDBModel.rating
                // The type string tells series rows apart from the "movies" rows written above.
                recentMoviesInfoModel.type = "series"
                recentMoviesInfoModel.url = ""
                recentMoviesInfoModel.seasons = 0
                recentMoviesInfoModel.cover = seriesDBModel.cover
                recentMoviesInfoModel.lastModified = seriesDBModel.last_modified
                recentMoviesInfoModel.num = Common.parseIntZero(seriesDBModel.num!!)
                Common.repo?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", Common.getUserID(this))

            }

        } catch (e: Exception) {

        }
    }

    /**
     * Same copy as fetchAndSaveMoviesSeriesLeft, but for the one-stream models. This variant fills
     * more fields (url, tmdbID, trailer, duration) and passes a null num on as "", so one bad row
     * does not stop the loop.
     */
    private fun fetchAndSaveMoviesSeriesLeftOneStreamAPI() {
        try {
            val lastAddedMovies: ArrayList<VodStreamDBModelOneStream> = Common.repo?.getLastAddedMoviesOneStreamAPI("user", Common.getUserID(this)) ?: arrayListOf()

            val size = lastAddedMovies.size
            for (i in 0 until size) {
                val vodStreamDBModelOneStream = lastAddedMovies[i]
                val recentMoviesInfoModel = RecentMoviesInfoModel()
                recentMoviesInfoModel.name = vodStreamDBModelOneStream.name
                recentMoviesInfoModel.director = vodStreamDBModelOneStream.director
                recentMoviesInfoModel.backdropPath = vodStreamDBModelOneStream.movieImage
                recentMoviesInfoModel.cast = vodStreamDBModelOneStream.cast
                recentMoviesInfoModel.streamID = vodStreamDBModelOneStream.streamId
                recentMoviesInfoModel.description = ""
                recentMoviesInfoModel.lastModified = vodStreamDBModelOneStream.added
                recentMoviesInfoModel.genre = vodStreamDBModelOneStream.genre
                recentMoviesInfoModel.tmdbID = vodStreamDBModelOneStream.tmdbID
                recentMoviesInfoModel.isAdult = vodStreamDBModelOneStream.isAdult
                recentMoviesInfoModel.categoryID = vodStreamDBModelOneStream.categoryId
                recentMoviesInfoModel.releaseDate = vodStreamDBModelOneStream.releaseDate
                recentMoviesInfoModel.youtubeTrailer = vodStreamDBModelOneStream.youtubeTrailer
                recentMoviesInfoModel.rating = vodStreamDBModelOneStream.rating
                recentMoviesInfoModel.duration = vodStreamDBModelOneStream.movieDuraton
                recentMoviesInfoModel.type = "movies"
                recentMoviesInfoModel.cover = vodStreamDBModelOneStream.movieImage
                recentMoviesInfoModel.url = vodStreamDBModelOneStream.links
                // The elvis fallback keeps a null num from throwing, so the loop carries on to the
                // next movie.
                recentMoviesInfoModel.num = Common.parseIntZero(vodStreamDBModelOneStream.num ?: "")

                Common.repo?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", Common.getUserID(this))
            }

            val lastAddedSeries: ArrayList<SeriesDBModelOneStream> = Common.repo?.getLastAddedSeriesOneStream("user", Common.getUserID(this)) ?: arrayListOf()

            val size1 = lastAddedSeries.size
            for (i in 0 until size1) {
                val seriesDBModel = lastAddedSeries[i]
                val recentMoviesInfoModel = RecentMoviesInfoModel()
                recentMoviesInfoModel.name = seriesDBModel.name
                recentMoviesInfoModel.director = seriesDBModel.director
                recentMoviesInfoModel.backdropPath = seriesDBModel.cover
                recentMoviesInfoModel.cast = seriesDBModel.cast
                recentMoviesInfoModel.streamID = seriesDBModel.seriesID
                recentMoviesInfoModel.description = seriesDBModel.plot
                recentMoviesInfoModel.genre = seriesDBModel.genre
                recentMoviesInfoModel.categoryID = seriesDBModel.categoryId
                recentMoviesInfoModel.releaseDate = seriesDBModel.releaseDate
                recentMoviesInfoModel.rating = seriesDBModel.rating
                recentMoviesInfoModel.type = "series"
                recentMoviesInfoModel.seasons = 0
                recentMoviesInfoModel.cover = seriesDBModel.cover
                recentMoviesInfoModel.youtubeTrailer = seriesDBModel.youTubeTrailer
                recentMoviesInfoModel.lastModified = seriesDBModel.last_modified
                recentMoviesInfoModel.tmdbID = seriesDBModel.tmdbID
                recentMoviesInfoModel.episodeRuntime = seriesDBModel.episodeRunTime
                recentMoviesInfoModel.num = Common.parseIntZero(seriesDBModel.num ?: "")

                Common.repo?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", Common.getUserID(this))

            }

        } catch (e: Exception) {

        }
    }

    /**
     * For each section, collects the hidden entries whose category ID matches one of that
     * section's categories. The count is the size of that list. If either the section list or
     * hiddenCategoriesListTemp is empty, the section's list is cleared and its count set to 0.
     * Example: live category IDs 1, 2 and 3, with hidden entries for 2 and 5, add one entry, so
     * totalHiddenCountInLive becomes 1 when the list starts empty.
     */
    fun filterSectionWiseCategoriesList() {
        try {

            //live
            if (liveCategoryList.isNotEmpty() && hiddenCategoriesListTemp.isNotEmpty()) {
                @Suppress("LoopToCallChain")
                for (category in liveCategoryList) {
                    for (hiddenCategory1 in hiddenCategoriesListTemp) {
                        // Matching is by plain equality of category IDs. A hidden entry with no
                        // matching category in this section is never counted.
                        if (hiddenCategory1.passwordStatusCategoryId == category.liveStreamCategoryID) {
                            totalHiddenCategoriesLive.add(hiddenCategory1)
                            // The break means each category adds at most one hidden entry, even
                            // when hiddenCategoriesListTemp holds duplicate IDs for it.
                            break
                        }
                    }
                }
                // The count is taken after the loop, so it covers every entry in the list,
                // including any added before this call.
                totalHiddenCountInLive = totalHiddenCategoriesLive.size
            } else {
                totalHiddenCategoriesLive.clear()
                totalHiddenCountInLive = 0
            }

            //movies
            if (movieCategoryList.isNotEmpty() && hiddenCategoriesListTemp.isNotEmpty()) {
                @Suppress("LoopToCallChain")
                for (category in movieCategoryList) {
                    for (hiddenCategory1 in hiddenCategoriesListTemp) {
                        if (hiddenCategory1.passwordStatusCategoryId == category.liveStreamCategoryID) {
                            totalHiddenCategoriesMovies.add(hiddenCategory1)
                            break
                        }
                    }
                }
                totalHiddenCountInMovies = totalHiddenCategoriesMovies.size
            } else {
                totalHiddenCategoriesMovies.clear()
                totalHiddenCountInMovies = 0
            }

            //series
            if (seriesCategoryList.isNotEmpty() && hiddenCategoriesListTemp.isNotEmpty()) {
                for (category in seriesCategoryList) {
                    for (hiddenCategory1 in hiddenCategoriesListTemp) {
                        if (hiddenCategory1.passwordStatusCategoryId == category.liveStreamCategoryID) {
                            totalHiddenCategoriesSeries.add(hiddenCategory1)
                            break
                        }
                    }
                }
                totalHiddenCountInSeries = totalHiddenCategoriesSeries.size
            } else {
                totalHiddenCategoriesSeries.clear()
                totalHiddenCountInSeries = 0
            }

        } catch (e: Exception) {

        }

    }

}
