package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.adapter.DragAndDropCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.DpadDragHelper
import kotlinx.coroutines.Job
class DragAndDropActivity : BaseActivity() {

    private var isDragging = false
    private var currentlyFocusedTabIndex = 0
    private var selectedViewHolder: DragAndDropCategoriesAdapter.DragAndDropViewHolder? = null
    private var dragAndDropCategoriesAdapterLive: DragAndDropCategoriesAdapter? = null
    private var dragAndDropCategoriesAdapterMovies: DragAndDropCategoriesAdapter? = null
    private var dragAndDropCategoriesAdapterSeries: DragAndDropCategoriesAdapter? = null
    internal var binding: ActivityDragAndDropBinding? = null
    private var dialogConfirmation: CustomDialogConfirmation? = null
    private var colorAccordingToTheme: Int = 0

    private var showHideAllJob: Job? = null

    private var areAllCategoriesHiddenInSeries = false
    private var totalHiddenCountInSeries = 0

    private var areAllCategoriesHiddenInMovies = false
    private var totalHiddenCountInMovies = 0

    private var areAllCategoriesHiddenInLive = false
    private var totalHiddenCountInLive = 0

    /**
     * One list per tab. Each is filled only while that tab's index is currentlyFocusedTabIndex.
     */
    private var totalHiddenCategoriesLive: ArrayList<PasswordStatusDBModel> = arrayListOf()
    private var totalHiddenCategoriesMovies: ArrayList<PasswordStatusDBModel> = arrayListOf()
    private var totalHiddenCategoriesSeries: ArrayList<PasswordStatusDBModel> = arrayListOf()
    /**
     * Accumulates hidden-category changes from every tab, because addRemoveItemIntoList always
     * writes here whatever the focused tab is.
     */
    private val hiddenCategoriesListTemp = arrayListOf<PasswordStatusDBModel>()

    private var isLiveContentUpdatedByUser = false
    private var isMoviesContentUpdatedByUser = false
    private var isSeriesContentUpdatedByUser = false

    private var redownloadAllRecentMoviesSeries = false

    private var DPADLastPressTime: Long = 0L
    private val DpadPauseTime = 100

    private var dragHelperLive: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    private var dragHelperMovies: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    private var dragHelperSeries: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null

    private var liveCategoryList = arrayListOf<LiveStreamCategoryIdDBModel>()
    private var movieCategoryList = arrayListOf<LiveStreamCategoryIdDBModel>()
    private var seriesCategoryList = arrayListOf<LiveStreamCategoryIdDBModel>()

    /**
     * Applies "add", "remove" or, for any other value, a toggle to hiddenCategoriesListTemp.
     * Entries are matched by passwordStatusCategoryId rather than object equality, so the list
     * holds at most one entry per category ID.
     */
    private fun addRemoveItemFromAllHiddenCategories(addOrRemoveAll: String, item: PasswordStatusDBModel) {
        var addItem = true

        when (addOrRemoveAll) {
            "add" -> {
                for (items in hiddenCategoriesListTemp) {
                    if (items.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        addItem = false // Category ID matches, no need to add
                        break
                    }
                }

                if (addItem) {
                    hiddenCategoriesListTemp.add(item)
                }
            }
            "remove" -> {
                for (items in hiddenCategoriesListTemp) {
                    if (items.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        try {
                            // Any exception from the removal is swallowed, so a failed removal
                            // leaves the list unchanged without signalling the caller.
                            hiddenCategoriesListTemp.remove(items)
                        } catch (_: Exception) {
                        }
                        // The loop must stop right after a removal. Advancing the for-each
                        // iterator over the modified ArrayList would throw
                        // ConcurrentModificationException.
                        break
                    }
                }
            }
            else -> {
                // Toggle: remove if present, otherwise add
                for (items in hiddenCategoriesListTemp) {
                    if (items.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        // Removing and then breaking before the iterator advances avoids a
                        // ConcurrentModificationException. The same pattern is used in every
                        // per-tab method below.
                        hiddenCategoriesListTemp.remove(items)
                        addItem = false
                        break
                    }
                }

                if (addItem) {
                    hiddenCategoriesListTemp.add(item)
                }
            }
        }
    }

    /**
     * Same three modes as the combined list, keyed by category ID, but limited to the Live tab's
     * list. The Movies and Series variants below follow the same scheme.
     */
    private fun addRemoveItemFromLive(addOrRemoveAll: String, item: PasswordStatusDBModel) {
        when (addOrRemoveAll) {
            "add" -> {
                var addItem = true
                for (item2 in totalHiddenCategoriesLive) {
                    if (item2.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        addItem = false // Category ID matches, no need to add
                        break
                    }
                }

                if (addItem) {
                    totalHiddenCategoriesLive.add(item)
                }
            }
            "remove" -> {
                for (item3 in totalHiddenCategoriesLive) {
                    if (item3.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        totalHiddenCategoriesLive.remove(item3)
                        break
                    }
                }
            }
            else -> {
                // Toggle: remove if present, otherwise add
                var addItem = true
                for (item4 in totalHiddenCategoriesLive) {
                    if (item4.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        totalHiddenCategoriesLive.remove(item4)
                        addItem = false
                        break
                    }
                }

                if (addItem) {
                    totalHiddenCategoriesLive.add(item)
                }
            }
        }
    }

    private fun addRemoveItemFromMovies(addOrRemoveAll: String, item: PasswordStatusDBModel) {
        when (addOrRemoveAll) {
            "add" -> {
                var addItem = true
                for (item2 in totalHiddenCategoriesMovies) {
                    if (item2.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        addItem = false // Category ID matches, no need to add
                        break
                    }
                }

                if (addItem) {
                    totalHiddenCategoriesMovies.add(item)
                }
            }
            "remove" -> {
                for (item3 in totalHiddenCategoriesMovies) {
                    if (item3.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        totalHiddenCategoriesMovies.remove(item3)
                        break
                    }
                }
            }
            else -> {
                // Toggle: remove if present, otherwise add
                var addItem = true
                for (item4 in totalHiddenCategoriesMovies) {
                    if (item4.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        totalHiddenCategoriesMovies.remove(item)
                        addItem = false
                        break
                    }
                }

                if (addItem) {
                    totalHiddenCategoriesMovies.add(item)
                }
            }
        }
    }

    private fun addRemoveItemFromSeries(addOrRemoveAll: String, item: PasswordStatusDBModel) {
        when (addOrRemoveAll) {
            "add" -> {
                var addItem = true
                for (item2 in totalHiddenCategoriesSeries) {
                    if (item2.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        addItem = false // Category ID matches, no need to add
                        break
                    }
                }

                if (addItem) {
                    totalHiddenCategoriesSeries.add(item)
                }
            }
            "remove" -> {
                for (item3 in totalHiddenCategoriesSeries) {
                    if (item3.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        totalHiddenCategoriesSeries.remove(item3)
                        break
                    }
                }
            }
            else -> {
                // Toggle: remove if present, otherwise add
                var addItem = true
                for (item4 in totalHiddenCategoriesSeries) {
                    if (item4.passwordStatusCategoryId == item.passwordStatusCategoryId) {
                        totalHiddenCategoriesSeries.remove(item4)
                        addItem = false
                        break
                    }
                }

                if (addItem) {
                    totalHiddenCategoriesSeries.add(item)
                }
            }
        }
    }

    /**
     * Every change goes to the combined temp list and to one per-tab list. Index 0 is Live, 1 is
     * Movies, and any other index falls through to Series.
     */
    private fun addRemoveItemIntoList(item: PasswordStatusDBModel, addOrRemoveAll: String) {
        addRemoveItemFromAllHiddenCategories(addOrRemoveAll, item)
        when (currentlyFocusedTabIndex) {
            0 -> {
                addRemoveItemFromLive(addOrRemoveAll, item)
            }

            1 -> {
                addRemoveItemFromMovies(addOrRemoveAll, item)
            }

            else -> {
                addRemoveItemFromSeries(addOrRemoveAll, item)
            }
        }
    }

    /**
     * Decides whether the stored recent movies/series info still matches the latest-added streams.
     * On any mismatch it clears the user's rows and fetches them again, recording that in
     * redownloadAllRecentMoviesSeries. It picks the OneStream or standard repository queries by
     * app type.
     */
    internal fun compareAndUpdateRecentMoviesSeriesInfoStreams() {
        val moviesInfoList = arrayListOf<RecentMoviesInfoModel>()
        val seriesInfoList = arrayListOf<RecentMoviesInfoModel>()

        // The !! throws NullPointerException if Common.repo is null or the query returns null.
        // These calls sit outside the try blocks, so that exception is not caught here.
        moviesInfoList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("movies")!!)
        seriesInfoList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("series")!!)

        if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API) {

            val moviesList = arrayListOf<VodStreamDBModelOneStream>()
            val seriesList = arrayListOf<SeriesDBModelOneStream>()
            moviesList.addAll(Common.repo?.getLastAddedMoviesOneStreamAPI("user", Common.getUserID(this))!!)
            seriesList.addAll(Common.repo?.getLastAddedSeriesOneStream("user", Common.getUserID(this))!!)

            var isToUpdateMovies = 0
            var isToUpdateSeries = 0

            // Counts the info entries that have at least one matching streamId. The break stops
            // one entry from being counted more than once.
            for (item in moviesInfoList) {
                for (item2 in moviesList) {
                    if (item.streamID == item2.streamId) {
                        isToUpdateMovies++
                        break
                    }
                }
            }

            for (item in seriesInfoList) {
                for (item2 in seriesList) {
                    if (item.streamID == item2.seriesID) {
                        isToUpdateSeries++
                        break
                    }
                }
            }
            val activity = this
            // Up to date only when every latest-added item is accounted for. For example, 10 info
            // rows matching 10 latest movies is equal and keeps the data. An 11th newly added
            // movie makes 10 != 11 and triggers a full redownload. Series must match too, or both
            // are refetched.
            if (isToUpdateMovies == moviesList.size && isToUpdateSeries == seriesList.size) {
                redownloadAllRecentMoviesSeries = false
            } else {
                // The flag becomes true only if the delete and the fetch call both return
                // normally. If either throws, the exception is swallowed and the flag keeps its
                // previous value, so rows may already be deleted without the flag being set.
                try {
                    Common.repo?.deleteFromRecentMoviesSeriesInfoTable(Common.getUserID(activity))
                    fetchAndSaveMoviesSeriesLeftOneStreamAPI()
                    redownloadAllRecentMoviesSeries = true
                } catch (_: Exception) {
                }
            }
        } else {
            val moviesList = arrayListOf<LiveStreamsDBModel>()
            val seriesList = arrayListOf<SeriesDBModel>()
            moviesList.addAll(Common.repo?.getLastAddedMovies("user", Common.getUserID(this))!!)
            seriesList.addAll(Common.repo?.getLastAddedSeries("user", Common.getUserID(this))!!)

            var isToUpdateMovies = 0
            var isToUpdateSeries = 0

            for (item in moviesInfoList) {
                for (item2 in moviesList) {
                    if (item.streamID == item2.streamId) {
                        isToUpdateMovies++
                        break
                    }
                }
            }

            for (item in seriesInfoList) {
                for (item2 in seriesList) {
                    if (item.streamID == item2.seriesID) {
                        isToUpdateSeries++
                        break
                    }
                }
            }
            // Same rule as the OneStream branch: matched counts must equal both latest-added list
            // sizes.
            if (isToUpdateMovies == moviesList.size && isToUpdateSeries == seriesList.size) {
                redownloadAllRecentMoviesSeries = false
            } else {
                try {
                    Common.repo?.deleteFromRecentMoviesSeriesInfoTable(Common.getUserID(this))
                    fetchAndSaveMoviesSeriesLeft()
                    redownloadAllRecentMoviesSeries = true
                } catch (_: Exception) {
                }
            }
        }
    }

}
