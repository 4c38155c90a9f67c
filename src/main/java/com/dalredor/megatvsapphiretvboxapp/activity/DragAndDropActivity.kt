/*
 * Lets the user reorder the categories of three sections (live, movies, series) by D-pad drag,
 * hide or show them one at a time or all at once, and then save or reset the result. Each section
 * has its own category list, adapter, drag helper and hidden-entry list. hiddenCategoriesListTemp
 * holds hidden entries for all sections, and currentlyFocusedTabIndex picks the section that each
 * tab-dependent method works on. Loading runs on the IO dispatcher and adapters are built
 * afterwards on the main thread. Save and reset both finish in reloadAdapters, which clears and
 * refills every list and redraws the focused tab. Flags in AppConst tell other screens which
 * sections to refresh.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DragAndDropCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.database.AppDatabase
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
import com.dalredor.megatvsapphiretvboxapp.utils.CustomWorkManagerDownloadSlidersContent
import com.dalredor.megatvsapphiretvboxapp.utils.DpadDragHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen for reordering and showing or hiding categories on three tabs: live, movies and series.
 * Switches between tabs 0 (live), 1 (movies) and 2 (series), showing at most one category list at
 * a time.
 */
class DragAndDropActivity : BaseActivity() {
    /**
     * True between a drag helper's onDragStarted and onDragStopped callbacks; onBackKeyPressed
     * reads it to end the drag instead of closing the screen.
     */
    var isDragging = false

    /**
     * 0 = live, 1 = movies, 2 = series. The currentFocus*Tab methods set it, and each method that
     * works on one section reads it; several when blocks send any value other than 0 and 1 to
     * series.
     */
    private var currentlyFocusedTabIndex = 0

    /**
     * Row being dragged, set in onDragStarted. It keeps pointing at the last dragged row after the
     * drag ends, and every use goes through safe calls, so a null holder just skips the styling.
     */
    private var selectedViewHolder: DragAndDropCategoriesAdapter.DragAndDropViewHolder? = null

    /**
     * Built in loadCategoriesFromDB only when the live list is non-empty at first load, so it can
     * stay null for the whole screen; uses are safe calls, except the drag helper setup that runs
     * right after it is assigned.
     */
    private var dragAndDropCategoriesAdapterLive: DragAndDropCategoriesAdapter? = null

    /**
     * Movies adapter, built under the same non-empty rule as the live one.
     */
    private var dragAndDropCategoriesAdapterMovies: DragAndDropCategoriesAdapter? = null

    /**
     * Series adapter, built under the same non-empty rule as the live one.
     */
    private var dragAndDropCategoriesAdapterSeries: DragAndDropCategoriesAdapter? = null

    /**
     * View binding inflated in onCreate; being nullable, every view access goes through a safe
     * call.
     */
    var binding: ActivityDragAndDropBinding? = null

    /**
     * Latest save/reset confirmation dialog. Its confirm button does not close it, so
     * reloadAdapters dismisses it when it is still showing.
     */
    private var dialogConfirmation: CustomDialogConfirmation? = null

    /**
     * Theme text colour resolved once in onCreate from R.attr.text_color; unfocused tabs, buttons
     * and rows that finish a drag go back to this colour.
     */
    var colorAccordingToTheme: Int = 0

    /**
     * Coroutine of the latest show/hide-all press; a new press cancels it before launching
     * another, so an older pending job does not run alongside the new one.
     */
    private var showHideAllJob: Job? = null

    /**
     * True when every series category counts as hidden; setShowHideButtonText recomputes it from
     * the counts, and traverseAndAddOrRemoveItemFromList uses it to choose between remove and add.
     */
    var areAllCategoriesHiddenInSeries = false

    /**
     * Series count shown in tvHiddenItensCount; set to totalHiddenCategoriesSeries.size wherever
     * that list is rebuilt.
     */
    private var totalHiddenCountInSeries = 0

    /**
     * Movies counterpart of areAllCategoriesHiddenInSeries.
     */
    var areAllCategoriesHiddenInMovies = false

    /**
     * Movies count shown in tvHiddenItensCount.
     */
    private var totalHiddenCountInMovies = 0

    /**
     * Live counterpart of areAllCategoriesHiddenInSeries.
     */
    var areAllCategoriesHiddenInLive = false

    /**
     * Live count shown in tvHiddenItensCount; 0 hides the hint when the live tab is focused.
     */
    private var totalHiddenCountInLive = 0

    /**
     * Hidden entries that belong to the live list only. setShowHideButtonText compares its size
     * with liveCategoryList.size to pick the show/hide-all label.
     */
    private var totalHiddenCategoriesLive: ArrayList<PasswordStatusDBModel> = arrayListOf()

    /**
     * Hidden entries of the movies list only, compared with movieCategoryList.size for the label.
     */
    private var totalHiddenCategoriesMovies: ArrayList<PasswordStatusDBModel> = arrayListOf()

    /**
     * Hidden entries of the series list only, compared with seriesCategoryList.size for the label.
     */
    private var totalHiddenCategoriesSeries: ArrayList<PasswordStatusDBModel> = arrayListOf()

    /**
     * Hidden entries for all three sections, matched by category ID. The add and toggle paths skip
     * an ID that is already present, and filterSectionWiseCategoriesList splits this list into the
     * per-section lists.
     */
    val hiddenCategoriesListTemp = arrayListOf<PasswordStatusDBModel>()

    /**
     * Set when the user changes the live tab by an item toggle, show/hide all or a drag;
     * saveIntoDB raises the live refresh flag only when it is true.
     */
    var isLiveContentUpdatedByUser = false

    /**
     * Set by item toggles and show/hide all on movies; a movie drag raises
     * AppConst.shouldNotifyMoviesIfDragged instead of this flag.
     */
    var isMoviesContentUpdatedByUser = false

    /**
     * Set by item toggles and show/hide all on series; a series drag raises
     * AppConst.shouldNotifySeriesIfDragged instead.
     */
    var isSeriesContentUpdatedByUser = false

    /**
     * Set by compareAndUpdateRecentMoviesSeriesInfoStreams after it rebuilds the recent-info
     * table; runRecentlyAddedMoviesSeriesWorker enqueues its worker only while this is true.
     */
    var redownloadAllRecentMoviesSeries = false

    /**
     * Wall-clock time in milliseconds of the last accepted D-pad up or down press; presses that
     * are thrown away leave it unchanged.
     */
    private var DPADLastPressTime: Long = 0L

    /**
     * Minimum gap in milliseconds between accepted up/down presses; faster repeats are consumed
     * without moving focus.
     */
    private val DpadPauseTime = 100

    /**
     * Created by setupLiveDragHelper once the live adapter exists; onItemPressedForDragging starts
     * drags through it and stopDragging ends them.
     */
    var dragHelperLive: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null

    /**
     * Movies drag helper, created in setupMoviesDragHelper.
     */
    var dragHelperMovies: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null

    /**
     * Series drag helper, created in setupSeriesDragHelper.
     */
    var dragHelperSeries: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null

    /**
     * Live categories for the live adapter. reloadAdapters clears it before the background reload
     * and then passes it to the adapter's updateDataSet.
     */
    var liveCategoryList = arrayListOf<LiveStreamCategoryIdDBModel>()

    /**
     * Movie categories for the movies adapter, cleared and refilled the same way as the live list.
     */
    var movieCategoryList = arrayListOf<LiveStreamCategoryIdDBModel>()

    /**
     * Series categories for the series adapter, cleared and refilled the same way as the live
     * list.
     */
    var seriesCategoryList = arrayListOf<LiveStreamCategoryIdDBModel>()

    /** Store of each section's show/hide flags (videoRating 1 = hidden). */
    private val appDatabase by lazy { AppDatabase.getDatabase(this) }

    /** Sort order the lists are shown in: the stored one (sorting table). */
    private var currentlyAppliedOrderId = 0

    /** The user's parental password; without one no category is locked. */
    private val userHashPassword: String? by lazy {
        // Reads the password of the first stored record for the current user. An exception, a null
        // repository or no record gives null, which isLiveLocked treats as no password. Being
        // lazy, it is read once, on the first hide-all press that reaches a lock check.
        try {
            Common.repo?.getAllPassword(Common.getUserID(this))?.firstOrNull()?.userPassword
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Each section wrapper reads its list through a lambda, so it sees the list the property holds
     * at call time even if the property is assigned a new list.
     */
    private val viewModelLive = CategorySection { liveCategoryList }

    private val viewModelMovies = CategorySection { movieCategoryList }

    private val viewModelSeries = CategorySection { seriesCategoryList }

    /** One section's categories, whose show/hide flags are mirrored into the hidden categories list. */
    inner class CategorySection(private val categories: () -> ArrayList<LiveStreamCategoryIdDBModel>) {
        /**
         * For each category in the section, builds a hidden entry for the current user. It adds
         * the entry to hiddenCategoriesListTemp when videoRating is 1 and otherwise removes any
         * entry with that ID. Example: IDs A, B and C rated 1, 0 and 1 leave entries for A and C
         * and drop B. The per-section hidden lists are not touched here, so callers rebuild them
         * afterwards.
         */
        fun updatePasswordStatusRecords() {
            for (cat in categories()) {
                val item = PasswordStatusDBModel()
                item.passwordStatusCategoryId = cat.liveStreamCategoryID
                item.passwordStatusUserDetail = ""
                item.passwordStatus = "1"
                item.userID = Common.getUserID(this@DragAndDropActivity)
                addRemoveItemFromAllHiddenCategories(if (cat.videoRating == 1) "add" else "remove", item)
            }
        }
    }

    /** A category is locked when a parental password is set and the category is adult content. */
    private fun isLiveLocked(
        cat: LiveStreamCategoryIdDBModel, section: CategorySection, password: String?, isNeedToObserve: Boolean
    ): Boolean = !password.isNullOrEmpty() && Common.isAdultContent(cat.liveStreamCategoryID)

    /**
     * Movies use the same lock rule as live.
     */
    private fun isMoviesLocked(
        cat: LiveStreamCategoryIdDBModel, section: CategorySection, password: String?, isNeedToObserve: Boolean
    ): Boolean = isLiveLocked(cat, section, password, isNeedToObserve)

    /**
     * Series use the same lock rule as live.
     */
    private fun isSeriesLocked(
        cat: LiveStreamCategoryIdDBModel, section: CategorySection, password: String?, isNeedToObserve: Boolean
    ): Boolean = isLiveLocked(cat, section, password, isNeedToObserve)

    /**
     * Keeps hiddenCategoriesListTemp keyed by category ID. "add" appends only when the ID is
     * absent, "remove" drops the first entry with that ID, and any other mode string toggles.
     * Example: the list holds ID 7; toggling an entry with ID 7 removes it, and toggling again
     * adds it back. The break right after each remove ends the loop before the iterator advances,
     * so removing inside the for loop raises no concurrent modification error.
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
                            hiddenCategoriesListTemp.remove(items)
                        } catch (_: Exception) {
                        }
                        break
                    }
                }
            }
            else -> {
                // Toggle: remove if present, otherwise add
                for (items in hiddenCategoriesListTemp) {
                    if (items.passwordStatusCategoryId == item.passwordStatusCategoryId) {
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
     * Applies the same add, remove and toggle rules to the live section's hidden list. The object
     * added is the one passed in, so through addRemoveItemIntoList the same entry instance sits in
     * both this list and the cross-section list.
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

    /**
     * Movies counterpart of addRemoveItemFromLive, with the same three modes and matching by
     * category ID.
     */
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
                        totalHiddenCategoriesMovies.remove(item4)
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

    /**
     * Series counterpart of addRemoveItemFromLive, with the same three modes and matching by
     * category ID.
     */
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
     * Applies one add, remove or toggle to both the cross-section list and the focused tab's list,
     * keeping the two in step; an index other than 0 or 1 goes to series. Used by item toggles and
     * by traverseAndAddOrRemoveItemFromList.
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
     * Checks whether the recently-added info table still matches the current last-added movies and
     * series. For each stored info entry it looks for a current item with the same ID and counts
     * the hits. When both counts equal the current list sizes nothing changes. Otherwise it
     * deletes the user's info table, refills it from the current lists and sets
     * redownloadAllRecentMoviesSeries. Example: 3 current movies with stored entries matching 2 of
     * them gives 2 ≠ 3, so the table is rebuilt. The !! on the repository reads throws when the
     * repository is null.
     */
    internal fun compareAndUpdateRecentMoviesSeriesInfoStreams() {
        val moviesInfoList = arrayListOf<RecentMoviesInfoModel>()
        val seriesInfoList = arrayListOf<RecentMoviesInfoModel>()

        moviesInfoList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("movies")!!)
        seriesInfoList.addAll(Common.repo?.getLastAddedMoviesSeriesFromDB("series")!!)

        // The OneStream API type reads its own last-added tables and model types; the comparison
        // and rebuild rule is the same in both branches.
        if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API) {

            val moviesList = arrayListOf<VodStreamDBModelOneStream>()
            val seriesList = arrayListOf<SeriesDBModelOneStream>()
            moviesList.addAll(Common.repo?.getLastAddedMoviesOneStreamAPI("user", Common.getUserID(this))!!)
            seriesList.addAll(Common.repo?.getLastAddedSeriesOneStream("user", Common.getUserID(this))!!)

            var isToUpdateMovies = 0
            var isToUpdateSeries = 0

            // Counts stored entries rather than current items; the break makes each info entry add
            // at most one.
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
            // Both counts must equal their list sizes to keep the table. Example: no current
            // movies or series and no matches gives 0 == 0 and 0 == 0, so the table stays and the
            // flag is cleared.
            if (isToUpdateMovies == moviesList.size && isToUpdateSeries == seriesList.size) {
                redownloadAllRecentMoviesSeries = false
            } else {
                // If the delete throws, the refill is skipped and the flag keeps its earlier
                // value.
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
            // filterNotNull drops null rows from the non-OneStream queries before they are
            // compared.
            moviesList.addAll(Common.repo?.getLastAddedMovies("user", Common.getUserID(this))!!.filterNotNull())
            seriesList.addAll(Common.repo?.getLastAddedSeries("user", Common.getUserID(this))!!.filterNotNull())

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

    /**
     * Makes live the focused tab. It shows the hint when live has hidden categories, writes the
     * live hidden count, highlights the live tab and shows only the live list, or the no-record
     * text when that list is empty. The block is launched, and the index changes only after the IO
     * hop, so the block ends with its own setShowHideButtonText call for the new index.
     */
    private fun currentFocusLiveTab() {
        lifecycleScope.launch(Dispatchers.Main) {

            //check hidden categories are there or not to show HINT
            var isHiddenCategoriesLive = false
            withContext(Dispatchers.IO) {
                isHiddenCategoriesLive = totalHiddenCountInLive > 0
            }
            if (isHiddenCategoriesLive) {
                showHint()
            } else {
                hideHint()
            }


            currentlyFocusedTabIndex = 0
            // R.string.total_hidden_item_s receives the count as a string argument.
            binding?.tvHiddenItensCount?.text =
                getString(R.string.total_hidden_item_s, totalHiddenCountInLive.toString())

            // The focused tab gets the drag-drop title selector and the other two the plain
            // selector; requestFocus then moves D-pad focus onto this tab.
            binding?.tabbLive?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
            binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbLive?.requestFocus()

            // The loading container is hidden in both cases, so switching tabs also clears any
            // loading state left from the first load.
            if (liveCategoryList.isNotEmpty()) {
                binding?.tvNoRecordFound?.visibility = View.GONE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.VISIBLE
                binding?.rvCategoriesMovies?.visibility = View.GONE
                binding?.rvCategoriesSeries?.visibility = View.GONE
            } else {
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
     * Movies version of currentFocusLiveTab: sets index 1, shows the movies count and hint, and
     * shows only the movies list or the no-record text.
     */
    private fun currentFocusMoviesTab() {
        lifecycleScope.launch(Dispatchers.Main) {
            //check hidden categories are there or not to show HINT
            var isHiddenCategoriesMovies = false
            withContext(Dispatchers.IO) {
                isHiddenCategoriesMovies = totalHiddenCountInMovies > 0
            }
            if (isHiddenCategoriesMovies) {
                showHint()
            } else {
                hideHint()
            }

            currentlyFocusedTabIndex = 1
            binding?.tvHiddenItensCount?.text =
                getString(R.string.total_hidden_item_s, totalHiddenCountInMovies.toString())

            binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
            binding?.tabbLive?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbMovies?.requestFocus()

            if (movieCategoryList.isNotEmpty()) {
                binding?.tvNoRecordFound?.visibility = View.GONE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.GONE
                binding?.rvCategoriesMovies?.visibility = View.VISIBLE
                binding?.rvCategoriesSeries?.visibility = View.GONE
            } else {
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
     * Series version of currentFocusLiveTab: sets index 2, shows the series count and hint, and
     * shows only the series list or the no-record text.
     */
    private fun currentFocusSeriesTab() {
        lifecycleScope.launch(Dispatchers.Main) {
            var useTemp = false
            withContext(Dispatchers.IO) {
                useTemp = totalHiddenCountInSeries > 0
            }
            if (useTemp) {
                showHint()
            } else {
                hideHint()
            }
            currentlyFocusedTabIndex = 2
            binding?.tvHiddenItensCount?.text =
                getString(R.string.total_hidden_item_s, totalHiddenCountInSeries.toString())
            binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
            binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbLive?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbSeries?.requestFocus()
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
     * Refills the recent-info table for this user from the current last-added movies and then the
     * last-added series. Each row is mapped into a RecentMoviesInfoModel typed "movies" or
     * "series", and fields the source model lacks are stored as empty strings. An exception ends
     * the whole refill silently, and any rows added before it stay.
     */
    private fun fetchAndSaveMoviesSeriesLeft() {

        try {
            val lastAddedMovies: ArrayList<LiveStreamsDBModel> =
                ArrayList(Common.repo?.getLastAddedMovies("user", Common.getUserID(this))?.filterNotNull() ?: arrayListOf())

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
                // A null num goes to parseIntZero as an empty string, and the int result is stored
                // back as text.
                recentMoviesInfoModel.num = Common.parseIntZero(liveStreamsDBModel.num ?: "").toString()
                recentMoviesInfoModel.tmdbMovieNameFilePath = ""

                Common.repo?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", Common.getUserID(this))
            }
            // Series rows are read only after every movie row has been written, within the same
            // try.
            val lastAddedSeries: ArrayList<SeriesDBModel> =
                ArrayList(Common.repo?.getLastAddedSeries("user", Common.getUserID(this))?.filterNotNull() ?: arrayListOf())

            val size1 = lastAddedSeries.size
            for (i in 0 until size1) {
                val seriesDBModel = lastAddedSeries[i]
                val recentMoviesInfoModel = RecentMoviesInfoModel()
                recentMoviesInfoModel.name = seriesDBModel.name
                recentMoviesInfoModel.director = seriesDBModel.director
                recentMoviesInfoModel.backdropPath = seriesDBModel.cover
                recentMoviesInfoModel.cast = seriesDBModel.cast
                recentMoviesInfoModel.streamID = seriesDBModel.seriesID.toString()
                recentMoviesInfoModel.description = seriesDBModel.plot
                recentMoviesInfoModel.genre = seriesDBModel.genre
                recentMoviesInfoModel.categoryID = seriesDBModel.categoryId
                recentMoviesInfoModel.releaseDate = seriesDBModel.releaseDate
                recentMoviesInfoModel.rating = seriesDBModel.rating
                recentMoviesInfoModel.type = "series"
                recentMoviesInfoModel.url = ""
                recentMoviesInfoModel.seasons = "0"
                recentMoviesInfoModel.cover = seriesDBModel.cover
                recentMoviesInfoModel.lastModified = seriesDBModel.last_modified
                recentMoviesInfoModel.num = Common.parseIntZero(seriesDBModel.num ?: "").toString()
                Common.repo?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", Common.getUserID(this))

            }

        } catch (e: Exception) {

        }
    }

    /**
     * OneStream counterpart of fetchAndSaveMoviesSeriesLeft. It copies the extra OneStream fields,
     * such as director, cast, trailer, TMDB ID, adult flag, duration and links, into movie rows
     * where the other variant writes empty strings, and also stores episode runtime and trailer
     * for series.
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
                recentMoviesInfoModel.num = Common.parseIntZero(vodStreamDBModelOneStream.num ?: "").toString()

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
                recentMoviesInfoModel.seasons = "0"
                recentMoviesInfoModel.cover = seriesDBModel.cover
                recentMoviesInfoModel.youtubeTrailer = seriesDBModel.youTubeTrailer
                recentMoviesInfoModel.lastModified = seriesDBModel.last_modified
                recentMoviesInfoModel.tmdbID = seriesDBModel.tmdbID
                recentMoviesInfoModel.episodeRuntime = seriesDBModel.episodeRunTime
                recentMoviesInfoModel.num = Common.parseIntZero(seriesDBModel.num ?: "").toString()

                Common.repo?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel, "user", Common.getUserID(this))

            }

        } catch (e: Exception) {

        }
    }

    /**
     * Splits hiddenCategoriesListTemp into the three per-section lists by category ID, marks each
     * matched category with videoRating 1 and stores each list's size as its count. Matches are
     * appended to whatever the section lists already hold; reloadAdapters clears them before a
     * reload. A section whose category list or the temp list is empty is cleared and its count set
     * to 0. Example: temp holds IDs 4 and 9, live has 4 and movies has 9, giving one entry and a
     * count of 1 in each.
     */
    fun filterSectionWiseCategoriesList() {
        try {

            //live
            if (liveCategoryList.isNotEmpty() && hiddenCategoriesListTemp.isNotEmpty()) {
                @Suppress("LoopToCallChain")
                for (category in liveCategoryList) {
                    for (hiddenCategory1 in hiddenCategoriesListTemp) {
                        if (hiddenCategory1.passwordStatusCategoryId == category.liveStreamCategoryID) {
                            totalHiddenCategoriesLive.add(hiddenCategory1)
                            // The show/hide-all flag (videoRating 1 = hidden) follows the stored list.
                            category.videoRating = 1
                            // Only the first matching entry per category is taken.
                            break
                        }
                    }
                }
                // The count is the section list's size after matching, not the number of entries
                // in the temp list.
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
                            category.videoRating = 1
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
                            category.videoRating = 1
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

    /**
     * Returns the focused section as its adapter holds it, so it reflects the user's drag order.
     * Gives null when that tab's adapter was never built, and an empty list for an unknown index
     * or when getMutableItems throws.
     */
    internal fun getReOrderedListFromFragments(position: Int): List<LiveStreamCategoryIdDBModel>? {
        when (position) {
            0 -> {
                return try {
                    dragAndDropCategoriesAdapterLive?.getMutableItems()
                } catch (e: Exception) {
                    ArrayList()
                }
            }
            1 -> {
                return try {
                    dragAndDropCategoriesAdapterMovies?.getMutableItems()

                } catch (e: Exception) {
                    ArrayList()
                }

            }
            2 -> {
                return try {
                    dragAndDropCategoriesAdapterSeries?.getMutableItems()
                } catch (e: Exception) {
                    ArrayList()
                }
            }
            else -> {
                return ArrayList()
            }
        }
    }

    /**
     * On Android 13 and above it registers with OnBackInvokedDispatcher; below that it adds an
     * enabled OnBackPressedCallback tied to this activity's lifecycle. Both paths lead to
     * onBackKeyPressed.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                onBackKeyPressed()
            }
        } else {
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        onBackKeyPressed()
                    }
                })

        }
    }

    /** Entries of hiddenCategoriesListTemp whose category ID belongs to the given section. */
    private fun hiddenEntriesFor(categories: ArrayList<LiveStreamCategoryIdDBModel>): ArrayList<PasswordStatusDBModel> =
        ArrayList(hiddenCategoriesListTemp.filter { hidden ->
            categories.any { it.liveStreamCategoryID == hidden.passwordStatusCategoryId }
        })

    /**
     * Removes the hint from layout; showHint brings it back.
     */
    private fun hideHint() {
        binding?.tvHint?.visibility = View.GONE
    }

    // Checks for the uncategorised category ID of the given type
    internal fun isUncatCategoryAlreadyExists(playlistType: String): Boolean {
        // A substring test on the category ID: an ID that only contains the marker also matches.
        // The !! throws on a category with a null ID, and an unknown playlist type returns false.
        when (playlistType) {
            "live" -> {
                liveCategoryList.forEach { category ->
                    if (category.liveStreamCategoryID!!.contains("-2")) {
                        return true
                    }
                }
            }

            "movies" -> {
                movieCategoryList.forEach { category ->
                    if (category.liveStreamCategoryID!!.contains("-3")) {
                        return true
                    }
                }
            }

            "series" -> {
                seriesCategoryList.forEach { category ->
                    if (category.liveStreamCategoryID!!.contains("-5")) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Shows the loader, runs loadCategoriesFromDb on the IO dispatcher, then on the main thread
     * creates an adapter and drag helper for each non-empty list. Each drag helper setup
     * dereferences its adapter with !!, so it has to follow the adapter assignment. Afterwards the
     * save button appears and the live tab takes focus. An exception in this part is swallowed.
     */
    private fun loadCategoriesFromDB() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.containerLoading?.visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                loadCategoriesFromDb()
            }

            try {
                if (liveCategoryList.isNotEmpty()) {
                    dragAndDropCategoriesAdapterLive = DragAndDropCategoriesAdapter(
                        this@DragAndDropActivity, "live", liveCategoryList, lifecycleScope
                    )
                    binding?.rvCategoriesLive?.adapter = dragAndDropCategoriesAdapterLive
                    setupLiveDragHelper()
                }

                if (movieCategoryList.isNotEmpty()) {
                    dragAndDropCategoriesAdapterMovies = DragAndDropCategoriesAdapter(
                        this@DragAndDropActivity, "movies", movieCategoryList, lifecycleScope
                    )
                    binding?.rvCategoriesMovies?.adapter = dragAndDropCategoriesAdapterMovies
                    setupMoviesDragHelper()
                }


                if (seriesCategoryList.isNotEmpty()) {
                    dragAndDropCategoriesAdapterSeries = DragAndDropCategoriesAdapter(
                        this@DragAndDropActivity, "series", seriesCategoryList, lifecycleScope
                    )
                    binding?.rvCategoriesSeries?.adapter = dragAndDropCategoriesAdapterSeries
                    setupSeriesDragHelper()
                }

                // Save becomes visible only once loading reaches this point without an exception.
                binding?.btnSave?.visibility = View.VISIBLE

                binding?.containerLoading?.visibility = View.GONE

                binding?.tvNoRecordFound?.visibility = View.GONE


                // Launches the live tab block, which runs after this method's block returns
                // control to the main thread.
                currentFocusLiveTab()

                // Runs before the launched live tab block; on first load the index is still 0, so
                // it labels the button for live.
                setShowHideButtonText()

            } catch (_: Exception) { }
        }
    }

    /**
     * Styles selectedViewHolder as the active drag row when true: focused background, and white
     * text and eye icon. When false it restores the default selectors and theme colour, and the
     * row's container takes focus again.
     */
    private fun makeCurrentViewSelectedFully(isSelected: Boolean) {
        if (isSelected) {
            selectedViewHolder?.containerCategory
                ?.setBackgroundResource(R.drawable.shape_live_category_item_focused_multiscreen)
            selectedViewHolder?.containerEye
                ?.setBackgroundResource(R.drawable.shape_live_category_item_focused_multiscreen)
            selectedViewHolder?.tv_cat_name
                ?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            // SRC_IN tints the eye icon's drawn pixels with white and leaves transparent ones
            // clear.
            selectedViewHolder?.eyeIcon
                ?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
        } else {
            selectedViewHolder?.containerCategory
                ?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            selectedViewHolder?.containerEye
                ?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            selectedViewHolder?.tv_cat_name?.setTextColor(colorAccordingToTheme)
            selectedViewHolder?.eyeIcon?.setColorFilter(colorAccordingToTheme)
            selectedViewHolder?.containerCategory?.requestFocus()
        }
    }

    /**
     * Rebinds every row of the focused tab's adapter; the other two adapters are left as they are.
     */
    internal fun notifyFullAdapterInCurrentPage() {
        try {
            when (currentlyFocusedTabIndex) {
                0 -> dragAndDropCategoriesAdapterLive?.notifyDataSetChanged()
                1 -> dragAndDropCategoriesAdapterMovies?.notifyDataSetChanged()
                2 -> dragAndDropCategoriesAdapterSeries?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Back first ends an active drag and keeps the screen open; a back press with no drag in
     * progress finishes the activity.
     */
    private fun onBackKeyPressed() {
        if (isDragging) {
            try {
                stopDragging()
            } catch (_: Exception) {
            }
        } else {
            finish()
        }
    }

    /**
     * Animates scaleX from the view's current value to the target over 150 ms, and does nothing
     * for a null view. Drags use 1.03 at start and 1 at stop.
     */
    private fun performScaleXAnimation(newPowerScaleValue: Float, view: View?) {
        view?.let {
            val viewAnim = ObjectAnimator.ofFloat(
                it, "scaleX", newPowerScaleValue
            )
            viewAnim.duration = 150L
            viewAnim.start()
        }
    }

    /**
     * Same as the X animation for scaleY; drags use 1.07 at start and 1 at stop.
     */
    private fun performScaleYAnimation(newPowerScaleValue: Float, view: View?) {
        view?.let {
            val viewAnim = ObjectAnimator.ofFloat(
                it, "scaleY", newPowerScaleValue
            )
            viewAnim.duration = 150L
            viewAnim.start()
        }
    }

    /**
     * Rebuilds all state after a save or reset. It clears the three category lists and every
     * hidden list, shows the loader, waits 200 ms and runs reloadAdaptersInBackground on the IO
     * dispatcher. Each adapter gets updateDataSet only when it exists and already has rows, so a
     * tab whose adapter was not built at first load still has none. Finally it redraws the focused
     * tab and the label, dismisses the progress loader, shows the success toast and closes the
     * confirmation dialog.
     */
    private fun reloadAdapters() {
        lifecycleScope.launch(Dispatchers.Main) {
            liveCategoryList.clear()
            movieCategoryList.clear()
            seriesCategoryList.clear()
            hiddenCategoriesListTemp.clear()

            totalHiddenCategoriesLive.clear()
            totalHiddenCategoriesMovies.clear()
            totalHiddenCategoriesSeries.clear()

            binding?.containerLoading?.visibility = View.VISIBLE
            delay(200)
            withContext(Dispatchers.IO) {
                reloadAdaptersInBackground()
            }

            try {
                // All three checks must pass: a non-empty reloaded list, an existing adapter and
                // at least one row already in it.
                if (liveCategoryList.isNotEmpty() && dragAndDropCategoriesAdapterLive != null && dragAndDropCategoriesAdapterLive!!.itemCount > 0) {
                    dragAndDropCategoriesAdapterLive?.updateDataSet(liveCategoryList)
                }
                if (movieCategoryList.isNotEmpty() && dragAndDropCategoriesAdapterMovies != null && dragAndDropCategoriesAdapterMovies!!.itemCount > 0) {
                    dragAndDropCategoriesAdapterMovies?.updateDataSet(movieCategoryList)
                }
                if (seriesCategoryList.isNotEmpty() && dragAndDropCategoriesAdapterSeries != null && dragAndDropCategoriesAdapterSeries!!.itemCount > 0) {
                    dragAndDropCategoriesAdapterSeries?.updateDataSet(seriesCategoryList)
                }

                binding?.containerLoading?.visibility = View.GONE
                binding?.tvNoRecordFound?.visibility = View.GONE
                // Re-entering the focused tab redraws its count, hint and list visibility from the
                // reloaded data.
                if (currentlyFocusedTabIndex == 0) {
                    currentFocusLiveTab()
                } else if (currentlyFocusedTabIndex == 1) {
                    currentFocusMoviesTab()
                } else {
                    currentFocusSeriesTab()
                }
                setShowHideButtonText()
                try {
                    // Closes the loader opened by resetData or saveIntoDB.
                    Common.dismissProgressLoader()
                }catch (_:Exception){}
                try {
                    Common.showToast(this@DragAndDropActivity,resources.getString(R.string.updated_successfully))
                }catch (_:Exception){}
                // The dialog's confirm button starts save or reset without closing the dialog, so
                // it is closed here once the reload has finished.
                if (dialogConfirmation != null && dialogConfirmation!!.isShowing) {
                    dialogConfirmation!!.dismiss()
                }
            } catch (_: Exception) {

            }
        }
    }

    /**
     * Shows the progress loader, runs resetDataSorting on the IO dispatcher, then raises the
     * refresh flags for all three sections and the home slider, and reloads after 200 ms.
     */
    private fun resetData() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                Common.showProgressLoader(this@DragAndDropActivity,"")
            }catch (_:Exception){}
            withContext(Dispatchers.IO) {
                resetDataSorting()
            }
            AppConst.resumeHomeSliderInstantly = "true"
            // All three sections are flagged, unlike saveIntoDB, which flags only the sections the
            // user changed.
            AppConst.shouldNotifyLiveSectionForSorting = true
            AppConst.shouldNotifyMoviesSectionForSorting = true
            AppConst.shouldNotifySeriesSectionForSorting = true
            delay(200)
            reloadAdapters()
        }
    }

    /**
     * When redownloadAllRecentMoviesSeries is set and the recent-info table has any movie or
     * series row, enqueues the slider-content worker as unique work under its tag. REPLACE cancels
     * any pending or running request with the same name and starts this one. The !! on the
     * repository reads throws when the repository is null.
     */
    public fun runRecentlyAddedMoviesSeriesWorker() {
        if (redownloadAllRecentMoviesSeries) {
            val moviesInList = ArrayList<RecentMoviesInfoModel>()
            val seriesInList = ArrayList<RecentMoviesInfoModel>()
            val moviesList = Common.repo?.getLastAddedMoviesSeriesFromDB("movies")
            moviesInList.addAll(moviesList!!)
            val seriesList = Common.repo?.getLastAddedMoviesSeriesFromDB("series")
            seriesInList.addAll(seriesList!!)
            if (moviesInList.isNotEmpty() || seriesInList.isNotEmpty()) {
                try {
                    val workRequestDownloadRecentFiles =
                        OneTimeWorkRequest.Builder(CustomWorkManagerDownloadSlidersContent::class.java)
                            .addTag(AppConst.ONE_TIME_WORK_MANAGER_TAG_DOWNLOAD_SLIDERS_CONTENT)
                            .build()
                    WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                        AppConst.ONE_TIME_WORK_MANAGER_TAG_DOWNLOAD_SLIDERS_CONTENT,
                        ExistingWorkPolicy.REPLACE,
                        workRequestDownloadRecentFiles
                    )
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Shows the progress loader, runs saveIntoDbSorting on the IO dispatcher, then raises the
     * refresh flag of each section the user changed; movie or series changes also resume the home
     * slider, live changes do not. Ends with reloadAdapters after 200 ms.
     */
    private fun saveIntoDB() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                Common.showProgressLoader(this@DragAndDropActivity,"")
            }catch (_:Exception){}
            withContext(Dispatchers.IO) {
                saveIntoDbSorting()
            }

            if (isLiveContentUpdatedByUser) {
                AppConst.shouldNotifyLiveSectionForSorting = true
            }

            if (isMoviesContentUpdatedByUser) {
                AppConst.shouldNotifyMoviesSectionForSorting = true
                AppConst.resumeHomeSliderInstantly = "true"
            }

            if (isSeriesContentUpdatedByUser) {
                AppConst.shouldNotifySeriesSectionForSorting = true
                AppConst.resumeHomeSliderInstantly = "true"
            }
            delay(200)
            reloadAdapters()
        }
    }

    /**
     * Gives each tab and button its own listener instance. The listener tells views apart by tag,
     * so the layout tags must match the strings it checks.
     */
    private fun setFocusChangeListeners() {
        binding?.tabbLive?.onFocusChangeListener = OnFocusChangeListener()
        binding?.tabbMovies?.onFocusChangeListener = OnFocusChangeListener()
        binding?.tabbSeries?.onFocusChangeListener = OnFocusChangeListener()
        binding?.btnSave?.onFocusChangeListener = OnFocusChangeListener()
        binding?.btnShowHideAll?.onFocusChangeListener = OnFocusChangeListener()
        binding?.btnResetOrder?.onFocusChangeListener = OnFocusChangeListener()
    }

    /**
     * Moves focus into the focused tab's list; an index outside 0–2 leaves focus where it is.
     */
    private fun setFocusOnRecyclerview() {
        try {
            when (currentlyFocusedTabIndex) {
                0 -> {
                    binding?.rvCategoriesLive?.requestFocus()
                }

                1 -> {
                    binding?.rvCategoriesMovies?.requestFocus()
                }

                2 -> {
                    binding?.rvCategoriesSeries?.requestFocus()
                }
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Sets the show/hide-all label and the focused tab's all-hidden flag by comparing its
     * hidden-entry count with its category count. Example: 5 categories with 5 hidden gives "show
     * all" and true; 5 with 3 hidden gives "hide all" and false. An empty section compares 0 with
     * 0 and reads "show all".
     */
    internal fun setShowHideButtonText() {
        when (currentlyFocusedTabIndex) {
            0 -> {
                if (totalHiddenCategoriesLive.size != liveCategoryList.size) {
                    binding?.tvShowHideAll?.text = getString(R.string.hide_all)
                    areAllCategoriesHiddenInLive = false
                } else {
                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                    areAllCategoriesHiddenInLive = true
                }
            }

            1 -> {
                if (totalHiddenCategoriesMovies.size != movieCategoryList.size) {
                    binding?.tvShowHideAll?.text = getString(R.string.hide_all)
                    areAllCategoriesHiddenInMovies = false
                } else {
                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                    areAllCategoriesHiddenInMovies = true
                }
            }

            else -> {
                if (totalHiddenCategoriesSeries.size != seriesCategoryList.size) {
                    binding?.tvShowHideAll?.text = getString(R.string.hide_all)
                    areAllCategoriesHiddenInSeries = false
                } else {
                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                    areAllCategoriesHiddenInSeries = true
                }
            }
        }

    }

    /**
     * Wires reset and save to the confirmation dialog, the three tabs to their focus methods, and
     * show/hide all to a coroutine that rewrites the whole focused section at once.
     */
    private fun setupCLickListeners() {
        binding?.btnResetOrder?.setOnClickListener {
            showConfirmationDialog("reset")
        }

        // The focused index is captured at press time, and the job checks both the edited flag and
        // that captured index, so a tab switch before the job runs does not redirect it.
        binding?.btnShowHideAll?.setOnClickListener {
            // A press marks only the focused tab as changed. Flags set by earlier presses on other
            // tabs keep their values, and the job below processes only the focused tab.
            val showHideTabIndex = currentlyFocusedTabIndex
            // Marks the focused tab as edited; the else branch clears all three flags and is
            // reached only for an index outside 0–2.
            when (currentlyFocusedTabIndex) {
                0 -> {
                    isLiveContentUpdatedByUser = true
                }

                1 -> {
                    isMoviesContentUpdatedByUser = true
                }

                2 -> {
                    isSeriesContentUpdatedByUser = true
                }

                else -> {
                    isLiveContentUpdatedByUser = false
                    isMoviesContentUpdatedByUser = false
                    isSeriesContentUpdatedByUser = false
                }
            }

            // Disabled until the job finishes, so a second press cannot start while the database
            // writes run.
            binding?.btnShowHideAll?.isClickable = false

            try {
                // Cancels the previous job's children and the job itself before a new one replaces
                // it.
                showHideAllJob?.cancelChildren()
                showHideAllJob?.cancel()
            } catch (e: Exception) {

            }

            try {
                // Launched on the main dispatcher, and the DAO writes inside run on that
                // dispatcher as well. The current label text, not a flag, decides between showing
                // and hiding.
                showHideAllJob = lifecycleScope.launch(Dispatchers.Main) {
                    if (isLiveContentUpdatedByUser && showHideTabIndex == 0) {
                        val catsToUpdateLive: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
                        // A label reading "show all" unhides the section; any other text hides it.
                        if (binding?.tvShowHideAll?.text == getString(R.string.show_all)) {
                            //show all
                            areAllCategoriesHiddenInLive = false
                            // Only categories currently flagged hidden are reset and added to the
                            // write list.
                            liveCategoryList.forEach { cat ->
                                if (cat.videoRating == 1) {
                                    cat.videoRating = 0
                                    catsToUpdateLive.add(cat)
                                }
                            }
                            // The live hidden list and count are emptied before the writes, so the
                            // next redraw of the tab shows 0.
                            totalHiddenCategoriesLive = ArrayList()
                            totalHiddenCountInLive = 0

                            if (catsToUpdateLive.isNotEmpty()) {
                                // Both branches give the same groups: windowed with size and step
                                // 500 and partial windows kept matches chunked(500). Example: 1203
                                // categories give groups of 500, 500 and 203.
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateLive
                                        .chunked(500)

                                } else {
                                    catsToUpdateLive
                                        .windowed(500, 500, true)
                                }
                                // One DAO update per group of at most 500 rows.
                                chunks.forEach { chunk ->
                                    appDatabase.liveStreamCategoryDao()
                                        .updateSelectedData(chunk)
                                }
                                // Mirrors the new flags into hiddenCategoriesListTemp, removing
                                // the entry of each now-visible live category.
                                viewModelLive.updatePasswordStatusRecords()
                            }
                            // The label and adapter are refreshed even when nothing was hidden;
                            // setData receives a new list copy together with
                            // currentlyAppliedOrderId.
                            withContext(Dispatchers.Main) {
                                binding?.tvShowHideAll?.text = getString(R.string.hide_all)

                                dragAndDropCategoriesAdapterLive?.setData(
                                    ArrayList(liveCategoryList),
                                    currentlyAppliedOrderId
                                )

                            }
                        } else {
                            // hide all
                            liveCategoryList.forEach { cat ->
                                if (!isLiveLocked(
                                        cat,
                                        viewModelLive,
                                        userHashPassword,
                                        isNeedToObserve = false
                                    )
                                ) {
                                    // Categories for which isLiveLocked returns true keep their
                                    // flag and are not written, so with a password set, adult
                                    // categories stay as they were.
                                    cat.videoRating = 1
                                    catsToUpdateLive.add(cat)
                                }

                            }

                            // When every category was skipped, nothing is written and the label
                            // stays "hide all".
                            if (catsToUpdateLive.isNotEmpty()) {
                                areAllCategoriesHiddenInLive = true
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateLive
                                        .chunked(500)

                                } else {
                                    catsToUpdateLive
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.liveStreamCategoryDao()
                                        .updateSelectedData(chunk)
                                }

                                viewModelLive.updatePasswordStatusRecords()
                                // The section list is recomputed from the temp list after the
                                // mirror, so its size counts every hidden live category, not only
                                // those this press changed.
                                totalHiddenCategoriesLive = hiddenEntriesFor(liveCategoryList)
                                totalHiddenCountInLive = totalHiddenCategoriesLive.size

                                withContext(Dispatchers.Main) {
                                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                                    dragAndDropCategoriesAdapterLive?.setData(
                                        ArrayList(liveCategoryList),
                                        currentlyAppliedOrderId
                                    )
                                }

                            }

                        }


                    }

                    // Movies branch: the same show and hide steps as live, applied to
                    // movieCategoryList, the movies DAO and the movies hidden list.
                    if (isMoviesContentUpdatedByUser && showHideTabIndex == 1) {
                        val catsToUpdateMovies: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
                        if (binding?.tvShowHideAll?.text == getString(R.string.show_all)) {
                            //show all
                            areAllCategoriesHiddenInMovies = false
                            movieCategoryList.forEach { cat ->
                                if (cat.videoRating == 1) {
                                    cat.videoRating = 0
                                    catsToUpdateMovies.add(cat)
                                }
                            }

                            totalHiddenCategoriesMovies = ArrayList()
                            totalHiddenCountInMovies = 0

                            if (catsToUpdateMovies.isNotEmpty()) {
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateMovies
                                        .chunked(500)

                                } else {
                                    catsToUpdateMovies
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.movieCategoryDao()
                                        .updateSelectedData(chunk)
                                }
                                viewModelMovies.updatePasswordStatusRecords()
                            }
                            withContext(Dispatchers.Main) {
                                binding?.tvShowHideAll?.text = getString(R.string.hide_all)

                                // The movies adapter receives the movie list here.
                                dragAndDropCategoriesAdapterMovies?.setData(
                                    ArrayList(movieCategoryList),
                                    currentlyAppliedOrderId
                                )

                            }
                        } else {
                            // hide all
                            movieCategoryList.forEach { cat ->

                                if (!isMoviesLocked(
                                        cat,
                                        viewModelMovies,
                                        userHashPassword,
                                        isNeedToObserve = false
                                    )
                                ) {
                                    cat.videoRating = 1
                                    catsToUpdateMovies.add(cat)
                                }
                            }

                            if (catsToUpdateMovies.isNotEmpty()) {
                                areAllCategoriesHiddenInMovies = true
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateMovies
                                        .chunked(500)

                                } else {
                                    catsToUpdateMovies
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.movieCategoryDao()
                                        .updateSelectedData(chunk)
                                }

                                viewModelMovies.updatePasswordStatusRecords()
                                totalHiddenCategoriesMovies = hiddenEntriesFor(movieCategoryList)
                                totalHiddenCountInMovies = totalHiddenCategoriesMovies.size

                                withContext(Dispatchers.Main) {
                                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                                    dragAndDropCategoriesAdapterMovies?.setData(
                                        ArrayList(movieCategoryList),
                                        currentlyAppliedOrderId
                                    )

                                }

                            }

                        }

                    }

                    // Series branch: the same show and hide steps as live, applied to
                    // seriesCategoryList, the series DAO and the series hidden list.
                    if (isSeriesContentUpdatedByUser && showHideTabIndex == 2) {
                        val catsToUpdateSeries: ArrayList<LiveStreamCategoryIdDBModel> =
                            ArrayList()
                        if (binding?.tvShowHideAll?.text == getString(R.string.show_all)) {
                            //show all
                            areAllCategoriesHiddenInSeries = false
                            seriesCategoryList.forEach { cat ->
                                if (cat.videoRating == 1) {
                                    cat.videoRating = 0
                                    catsToUpdateSeries.add(cat)
                                }
                            }

                            totalHiddenCategoriesSeries = ArrayList()
                            totalHiddenCountInSeries = 0

                            if (catsToUpdateSeries.isNotEmpty()) {
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateSeries
                                        .chunked(500)

                                } else {
                                    catsToUpdateSeries
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.seriesCategoryDao()
                                        .updateSelectedData(chunk)
                                }

                                viewModelSeries.updatePasswordStatusRecords()
                            }
                            withContext(Dispatchers.Main) {
                                binding?.tvShowHideAll?.text = getString(R.string.hide_all)

                                dragAndDropCategoriesAdapterSeries?.setData(
                                    ArrayList(seriesCategoryList),
                                    currentlyAppliedOrderId
                                )

                            }
                        } else {
                            // hide all
                            seriesCategoryList.forEach { cat ->
                                if (!isSeriesLocked(
                                        cat,
                                        viewModelSeries,
                                        userHashPassword,
                                        isNeedToObserve = false
                                    )
                                ) {
                                    cat.videoRating = 1
                                    catsToUpdateSeries.add(cat)
                                }
                            }

                            if (catsToUpdateSeries.isNotEmpty()) {
                                areAllCategoriesHiddenInSeries = true
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateSeries
                                        .chunked(500)

                                } else {
                                    catsToUpdateSeries
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunkS ->
                                    appDatabase.seriesCategoryDao().updateSelectedData(
                                        chunkS
                                    )
                                }

                                viewModelSeries.updatePasswordStatusRecords()
                                totalHiddenCategoriesSeries = hiddenEntriesFor(seriesCategoryList)
                                totalHiddenCountInSeries = totalHiddenCategoriesSeries.size

                                withContext(Dispatchers.Main) {
                                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                                    dragAndDropCategoriesAdapterSeries?.setData(
                                        ArrayList(seriesCategoryList),
                                        currentlyAppliedOrderId
                                    )

                                }

                            }
                        }
                    }
                    // Runs only after the focused tab has finished. If a step above throws, this
                    // line is not reached and the button stays unclickable.
                    withContext(Dispatchers.Main)
                    {
                        // Re-enabled on the main thread once the focused tab's work completes,
                        // including the case where nothing needed changing.
                        binding?.btnShowHideAll?.isClickable = true
                    }

                }

            } catch (e: Exception) {

            }

        }

        // Save asks for confirmation first; the dialog's confirm button calls saveIntoDB.
        binding?.btnSave?.setOnClickListener {
            showConfirmationDialog("save")
        }

        // The direct setShowHideButtonText call runs before the launched tab block updates the
        // index; the block then labels the button again for the new tab.
        binding?.tabbLive?.setOnClickListener {
            currentFocusLiveTab()
            setShowHideButtonText()
        }

        binding?.tabbMovies?.setOnClickListener {
            currentFocusMoviesTab()
            setShowHideButtonText()
        }

        binding?.tabbSeries?.setOnClickListener {
            currentFocusSeriesTab()
            setShowHideButtonText()

        }

    }

    /**
     * Creates the live drag helper with callbacks that track isDragging and style the dragged row,
     * then attaches it to the live list. Both the live adapter and the live list are dereferenced
     * with !!, so both must exist.
     */
    private fun setupLiveDragHelper() {
        val dragCallback = object : DpadDragHelper.DragCallback {
            override fun onDragStarted(viewHolder: RecyclerView.ViewHolder) {
                // Set before the try, so back handling sees the drag even if the styling throws.
                isDragging = true
                try {
                    if (viewHolder is DragAndDropCategoriesAdapter.DragAndDropViewHolder) {
                        selectedViewHolder = viewHolder
                        selectedViewHolder?.dragArrow?.visibility = View.VISIBLE

                        // Live rows scale their outer container, while movies and series rows
                        // scale containerCategory.
                        performScaleXAnimation(1.03f, selectedViewHolder?.container)
                        performScaleYAnimation(1.07f, selectedViewHolder?.container)
                        makeCurrentViewSelectedFully(true)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onDragStopped(fromUser: Boolean) {
                isDragging = false
                try {


                    selectedViewHolder?.dragArrow?.visibility = View.GONE

                    performScaleXAnimation(1f, selectedViewHolder?.container)
                    performScaleYAnimation(1f, selectedViewHolder?.container)
                    // Focus returns to the row before the styling reset, which requests the same
                    // focus again.
                    selectedViewHolder?.containerCategory?.requestFocus()
                    makeCurrentViewSelectedFully(false)

                } catch (e: Exception) {
                }
            }
        }

        // Create the drag helper with our adapter
        val helper = DpadDragHelper(dragAndDropCategoriesAdapterLive!!, dragCallback)

        dragHelperLive = helper

        // Attaching links the helper to the list that shows its adapter.
        helper.attachToRecyclerView(binding?.rvCategoriesLive!!)
    }

    /**
     * Configures the live list once from onCreate, before any adapter exists: item spacing, extra
     * layout space, alignment, smooth scrolling and focus exits. Item decorations add up on
     * RecyclerView, so running this a second time would stack the spacing.
     */
    private fun setupLiveRecyclerviewForOneTime() {
        binding?.rvCategoriesLive?.run {
            // Both dimensions are read as pixel offsets and unwrapped with !! when the decoration
            // is created.
            val spacing =
                resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)
            val edgeSpacing =
                binding?.rvCategoriesLive?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
            addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    spacing!!,
                    edgeSpacing!!
                )
            )
        }

        // Lays out extra space at the start equal to half the list's current width, and none at
        // the end. Example: a list 1200 px wide gets 600 px of extra start space.
        binding?.rvCategoriesLive?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvCategoriesLive!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        val focusSearch = (com.rubensousa.dpadrecyclerview.ParentAlignment(
            com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN,
            0,
            0.5f,
            false,
            false
        ))
        val focusSearchDown = (com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f, false, false, false))

        binding?.rvCategoriesLive?.setParentAlignment(
            focusSearch,
            true
        )
        binding?.rvCategoriesLive?.setChildAlignment(
            focusSearchDown,
            true
        )

        val interpolator = LinearInterpolator()
        // UNDEFINED_DURATION lets RecyclerView work out the duration from the distance, and the
        // linear interpolator keeps the speed constant.
        binding?.rvCategoriesLive?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return RecyclerView.UNDEFINED_DURATION
            }

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return interpolator
            }
        })
        // Adapter changes are treated as not changing the list's own size.
        binding?.rvCategoriesLive?.setHasFixedSize(true)
        // Focus cannot leave through either end of the list.
        binding?.rvCategoriesLive?.setFocusOutAllowed(
            false,
            false
        )
        // Sideways exit is allowed through one argument in left-to-right locales and through the
        // other in right-to-left ones.
        if (!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesLive?.setFocusOutSideAllowed(
                true,
                false
            )
        } else {
            binding?.rvCategoriesLive?.setFocusOutSideAllowed(
                false,
                true
            )
        }


        binding?.rvCategoriesLive?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        })
    }

    /**
     * Movies drag helper with the same callbacks as live, except that it scales containerCategory
     * and leaves refocusing to makeCurrentViewSelectedFully. The adapter and list are dereferenced
     * with !!.
     */
    private fun setupMoviesDragHelper() {
        dragHelperMovies = DpadDragHelper(dragAndDropCategoriesAdapterMovies!!, object : DpadDragHelper.DragCallback {
            override fun onDragStarted(viewHolder: RecyclerView.ViewHolder) {
                isDragging = true
                try {
                    if(viewHolder is DragAndDropCategoriesAdapter.DragAndDropViewHolder)
                    {
                        selectedViewHolder = viewHolder
                        selectedViewHolder?.dragArrow?.setVisibility(View.VISIBLE)

                        performScaleXAnimation(1.03f, selectedViewHolder?.containerCategory)

                        performScaleYAnimation(1.07f, selectedViewHolder?.containerCategory)

                        makeCurrentViewSelectedFully(true)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onDragStopped(fromUser: Boolean) {
                isDragging = false
                try {
                    selectedViewHolder?.dragArrow?.setVisibility(View.GONE)
                    performScaleXAnimation(1.0f, selectedViewHolder?.containerCategory)
                    performScaleYAnimation(1.0f, selectedViewHolder?.containerCategory)
                    makeCurrentViewSelectedFully(false)
                } catch (e: Exception) {
                }
            }
        })

        dragHelperMovies!!.attachToRecyclerView(binding?.rvCategoriesMovies!!)
    }

    /**
     * Movies counterpart of setupLiveRecyclerviewForOneTime with the same spacing, alignment and
     * focus rules; smooth scrolling and layout completion go through MoviesScrollConfig and
     * MoviesLayoutListener.
     */
    private fun setupMoviesRecyclerviewForOneTime() {
        // ── Item decoration (spacing between items) ───────────────────────────────
        binding?.rvCategoriesMovies?.addItemDecoration(com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(binding?.rvCategoriesMovies?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_item_spacing)!!, binding?.rvCategoriesMovies
            ?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_edge_spacing_player_channel_list)!!))
        // Extra layout space at the start: half the list width
        binding?.rvCategoriesMovies?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            // Half the list width as extra start space; the !! throws if the binding or list is
            // null.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                binding?.rvCategoriesMovies?.width!! / 2

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        val alignment = com.rubensousa.dpadrecyclerview.ParentAlignment(com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, 0, 0.5f, false, false)

        val scrollParams = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f, false, false, false)
        binding?.rvCategoriesMovies?.setParentAlignment(alignment, true)
        binding?.rvCategoriesMovies?.setChildAlignment(scrollParams, true)
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesMovies?.setSmoothScrollBehavior(MoviesScrollConfig(interpolator))
        binding?.rvCategoriesMovies?.setHasFixedSize(true)
        binding?.rvCategoriesMovies?.setFocusOutAllowed(false,false)
        if(!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesMovies?.setFocusOutSideAllowed(true, false)
        }
        else{
            binding?.rvCategoriesMovies?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvCategoriesMovies?.addOnLayoutCompletedListener(MoviesLayoutListener())
    }

    /**
     * Series drag helper with the same callbacks as the movies one; the adapter and list are
     * dereferenced with !!.
     */
    private fun setupSeriesDragHelper() {
        dragHelperSeries = DpadDragHelper(dragAndDropCategoriesAdapterSeries!!, object : DpadDragHelper.DragCallback {
            override fun onDragStarted(viewHolder: RecyclerView.ViewHolder) {
                isDragging = true
                try {
                    if(viewHolder is DragAndDropCategoriesAdapter.DragAndDropViewHolder)
                    {
                        selectedViewHolder = viewHolder
                        selectedViewHolder?.dragArrow?.setVisibility(View.VISIBLE)

                        performScaleXAnimation(1.03f, selectedViewHolder?.containerCategory)

                        performScaleYAnimation(1.07f, selectedViewHolder?.containerCategory)

                        makeCurrentViewSelectedFully(true)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onDragStopped(fromUser: Boolean) {
                isDragging = false
                try {
                    selectedViewHolder?.dragArrow?.setVisibility(View.GONE)
                    performScaleXAnimation(1.0f, selectedViewHolder?.containerCategory)
                    performScaleYAnimation(1.0f, selectedViewHolder?.containerCategory)
                    makeCurrentViewSelectedFully(false)
                } catch (e: Exception) {
                }
            }
        })
        dragHelperSeries!!.attachToRecyclerView(binding?.rvCategoriesSeries!!)
    }

    /**
     * Series counterpart of setupLiveRecyclerviewForOneTime; smooth scrolling and layout
     * completion go through SeriesScrollConfig and SeriesLayoutListener.
     */
    private fun setupSeriesRecyclerviewForOneTime() {
        // ── Item decoration (spacing between items) ───────────────────────────────
        binding?.rvCategoriesSeries?.addItemDecoration(com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(binding?.rvCategoriesSeries?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_item_spacing)!!, binding?.rvCategoriesSeries
            ?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_edge_spacing_player_channel_list)!!))
        // Extra layout space at the start: half the list width
        binding?.rvCategoriesSeries?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            // Half the series list width as extra start space, none at the end.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                binding?.rvCategoriesSeries?.width!! / 2

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        val alignment = com.rubensousa.dpadrecyclerview.ParentAlignment(com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, 0, 0.5f, false, false)

        val scrollParams = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f, false, false, false)
        binding?.rvCategoriesSeries?.setParentAlignment(alignment, true)
        binding?.rvCategoriesSeries?.setChildAlignment(scrollParams, true)
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesSeries?.setSmoothScrollBehavior(SeriesScrollConfig(interpolator))
        binding?.rvCategoriesSeries?.setHasFixedSize(true)
        binding?.rvCategoriesSeries?.setFocusOutAllowed(false,false)
        if(!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesSeries?.setFocusOutSideAllowed(true, false)
        }
        else{
            binding?.rvCategoriesSeries?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvCategoriesSeries?.addOnLayoutCompletedListener(SeriesLayoutListener())
    }

    /**
     * Creates a new dialog on each call and replaces the stored reference, shows it with the
     * dimming shadow, and hides the shadow whenever the dialog is dismissed, by whatever path.
     */
    private fun showConfirmationDialog(action:String)
    {
        dialogConfirmation = CustomDialogConfirmation(contextt = this, action = action)
        dialogConfirmation?.show()
        showDialogShadow()
        dialogConfirmation?.setOnKeyListener(ConfirmationDialogKeyListener())
        dialogConfirmation?.setOnDismissListener { dialog ->
            hideDialogShadow()
        }
    }

    private fun showHint()
    {
         binding?.tvHint?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Confirmation dialog for resetting or saving the categories
     *
     * @param contextt activity the dialog is shown in
     * @param action "reset" to reset the categories, anything else to save them
     */
    inner class CustomDialogConfirmation(
        private val contextt: Activity,
        private val action: String
    ) : Dialog(contextt) {
        /**
         * View references filled in onCreate; each stays null when the layout has no view with
         * that ID.
         */
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvMessage: TextView? = null
        var tvTitle: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        /**
         * Uses the exit-app layout, relabels the title, message and confirm text for reset or
         * save, gives initial focus to the confirm button and wires it to resetData or saveIntoDB.
         * Confirm leaves the dialog open; cancel dismisses it.
         */
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            // The focus listener tells the two buttons apart by the tags "btn_exit" and
            // "btn_cancel".
            if (btnExit != null) {
                btnExit!!.onFocusChangeListener = OnFocusChangeAccountListener()
            }
            if (btnCancel != null) {
                btnCancel!!.onFocusChangeListener = OnFocusChangeAccountListener()
            }
            if (action == "reset") {
                if (tvPositiveButton != null) {
                    tvPositiveButton!!.text = getString(R.string.reset)
                }
                tvTitle?.setText(getString(R.string.reset_categories))
                tvMessage?.setText(getString(R.string.are_you_sure_you_want_to_reset_categories_to_default))
            } else {
                if (tvPositiveButton != null) {
                    tvPositiveButton!!.text = getString(R.string.save)
                }
                tvTitle?.setText(getString(R.string.save))
                tvMessage?.setText(getString(R.string.are_you_sure_you_want_to_save_changes))
            }
            if (btnExit != null) {
                btnExit!!.requestFocus()
            }
            if (btnExit != null) {
                // Each press starts a new save or reset coroutine; reloadAdapters closes the
                // dialog when it finishes.
                btnExit!!.setOnClickListener {
                    try {
                        if (action == "reset") {
                            resetData()
                        } else {
                            saveIntoDB()
                        }
                    } catch (_: Exception) {
                    }
                }
            }
            if (btnCancel != null) {
                btnCancel!!.setOnClickListener { this.dismiss() }
            }
        }

        /**
         * Custom Dialog onFocus Change Listener
         */
        inner class OnFocusChangeAccountListener :
            View.OnFocusChangeListener {
            /**
             * Turns the focused button's label white and restores the theme text colour on focus
             * loss, choosing the label by the view's tag; views with other tags are left
             * unchanged.
             */
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    contextt.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    contextt.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    try {
                        // Recomputed from R.attr.text_color on every focus loss rather than read from
                        // the activity's cached colorAccordingToTheme.
                        val colorAccordingToTheme = Common.getColorAccordingToTheme(
                            contextt, R.attr.text_color
                        )
                        if (v != null && v.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorAccordingToTheme)
                        } else if (v != null && v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorAccordingToTheme)
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    // Tab index: 0 = live, 1 = movies, anything else = series
    suspend fun traverseAndAddOrRemoveItemFromList() {
        // For the focused tab, builds a hidden entry per category and removes it everywhere when
        // the tab counts as all hidden, or adds it otherwise, so the lists flip between all and
        // none. Example: live has 4 categories and areAllCategoriesHiddenInLive is false, so 4
        // entries are added to both the temp and the live list. The flag itself is not recomputed
        // here.
        try {
            when (currentlyFocusedTabIndex) {
                0 -> {
                    for (i: LiveStreamCategoryIdDBModel in liveCategoryList) {
                        val passwordStatusDBModel = PasswordStatusDBModel()
                        passwordStatusDBModel.passwordStatusCategoryId = i.liveStreamCategoryID
                        passwordStatusDBModel.passwordStatusUserDetail = ""
                        passwordStatusDBModel.passwordStatus = "1"
                        passwordStatusDBModel.userID = Common.getUserID(this)

                        if (areAllCategoriesHiddenInLive) {
                            addRemoveItemIntoList(passwordStatusDBModel, "remove")
                        } else {
                            addRemoveItemIntoList(passwordStatusDBModel, "add")
                        }
                    }
                }
                1 -> {
                    for (i: LiveStreamCategoryIdDBModel in movieCategoryList) {
                        val passwordStatusDBModel = PasswordStatusDBModel()
                        passwordStatusDBModel.passwordStatusCategoryId = i.liveStreamCategoryID
                        passwordStatusDBModel.passwordStatusUserDetail = ""
                        passwordStatusDBModel.passwordStatus = "1"
                        passwordStatusDBModel.userID = Common.getUserID(this)

                        if (areAllCategoriesHiddenInMovies) {
                            addRemoveItemIntoList(passwordStatusDBModel, "remove")
                        } else {
                            addRemoveItemIntoList(passwordStatusDBModel, "add")
                        }
                    }
                }
                else -> {
                    for (i: LiveStreamCategoryIdDBModel in seriesCategoryList) {
                        val passwordStatusDBModel = PasswordStatusDBModel()
                        passwordStatusDBModel.passwordStatusCategoryId = i.liveStreamCategoryID
                        passwordStatusDBModel.passwordStatusUserDetail = ""
                        passwordStatusDBModel.passwordStatus = "1"
                        passwordStatusDBModel.userID = Common.getUserID(this)

                        if (areAllCategoriesHiddenInSeries) {
                            addRemoveItemIntoList(passwordStatusDBModel, "remove")
                        } else {
                            addRemoveItemIntoList(passwordStatusDBModel, "add")
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Inflates the binding and resolves the theme colour, then configures the three lists before
     * loadCategoriesFromDB attaches adapters to them. Listeners are set before loading starts, and
     * back handling is registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDragAndDropBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding?.root)
        SmartersLog.e("crash", "inside onCreate() ")
        colorAccordingToTheme = Common.getColorAccordingToTheme(this, R.attr.text_color)
        hideHint()
        setupLiveRecyclerviewForOneTime()
        setupMoviesRecyclerviewForOneTime()
        setupSeriesRecyclerviewForOneTime()
        setFocusChangeListeners()
        setupCLickListeners()
        loadCategoriesFromDB()
        handleBackPress()
    }

    /**
     * Handles a single row toggle: the empty mode string takes the toggle branch, so a visible
     * category gains a hidden entry and a hidden one loses it, in both the temp list and the
     * focused tab's list. The label is recomputed and the tab marked as changed; the count text
     * and videoRating are not updated here.
     */
    fun onItemSelectedListener(item: PasswordStatusDBModel) {
        addRemoveItemIntoList(item, "")
        setShowHideButtonText()

        when (currentlyFocusedTabIndex) {
            0 -> {
                isLiveContentUpdatedByUser = true
            }
            1 -> {
                isMoviesContentUpdatedByUser = true
            }
            else -> {
                isSeriesContentUpdatedByUser = true
            }
        }
    }

    /**
     * Moves D-pad focus between tabs, buttons and the focused list by the focused view's tag. Left
     * and right are handled only for left-to-right locales, and up and down are throttled.
     * Returning true consumes the key, while false lets the default focus search run; keys other
     * than the four directions go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (Common.isSelectedLocaleRTL(this)) {
                    // RTL layouts keep the default key handling
                    return false
                }
                if (currentFocus == null) {
                    return false
                }
                if (currentFocus?.tag == null) return false
                // Left from a tab, save or show/hide all is consumed so focus stays put; from
                // reset it moves to show/hide all.
                if (currentFocus?.tag == "tabb_live") return true
                if (currentFocus?.tag == "tabb_movies") return true
                if (currentFocus?.tag == "tabb_series") return true
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") return true
                if (currentFocus?.tag != null && currentFocus?.tag == "btn_show_hide_all") return true
                if (currentFocus?.tag == "btn_reset_order") {
                    binding?.btnShowHideAll?.requestFocus()
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (Common.isSelectedLocaleRTL(this)) {
                    // RTL layouts keep the default key handling
                    return false
                }
                if (currentFocus == null) {
                    return false
                }
                if (currentFocus?.tag == null) return false
                // Right from a tab, save or reset enters the focused list; from show/hide all it
                // moves to reset.
                if (currentFocus?.tag == "tabb_live") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag == "tabb_movies") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag == "tabb_series") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "btn_reset_order") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag == "btn_show_hide_all") {
                    binding?.btnResetOrder?.requestFocus()
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Throttle: a press within 100 ms of the last accepted one is consumed without
                // moving focus and does not restart the timer. Example: accepted at 1000 ms,
                // ignored at 1050, accepted again at 1120.
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                DPADLastPressTime = System.currentTimeMillis()

                if (currentFocus == null) {
                    return false
                }
                // Down walks live → movies → series → show/hide all; show/hide all and reset both
                // drop to save, and save keeps focus.
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_live") {
                    binding?.tabbMovies?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_movies") {
                    binding?.tabbSeries?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_series") {
                    binding?.btnShowHideAll?.requestFocus()
                    return true
                }
                if ((currentFocus?.tag != null && currentFocus?.tag == "btn_show_hide_all") ||
                    (currentFocus?.tag != null && currentFocus?.tag == "btn_reset_order")) {
                    binding?.btnSave?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") {
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                DPADLastPressTime = System.currentTimeMillis()
                if (currentFocus == null) {
                    return false
                }

                // Up walks back save → show/hide all → series → movies → live, with live keeping
                // focus; reset has no case here, so default handling applies.
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_live") {
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_movies") {
                    binding?.tabbLive?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_series") {
                    binding?.tabbMovies?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "btn_show_hide_all") {
                    binding?.tabbSeries?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") {
                    binding?.btnShowHideAll?.requestFocus()
                    return true
                }
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Closes a progress loader still open when the screen goes to the background, such as one
     * opened by save or reset.
     */
    override fun onPause() {
        super.onPause()
        try {
            Common.dismissProgressLoader()
        } catch (_: Exception) {
        }
    }

    /**
     * Removes the dimming view that showDialogShadow put behind the dialog.
     */
    fun hideDialogShadow() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * Starts a D-pad drag at the given adapter position on the matching helper. Live marks
     * isLiveContentUpdatedByUser, while movies and series raise AppConst drag flags instead. An
     * unknown or null type does nothing, and so does a helper that was never built.
     */
    fun onItemPressedForDragging(position: Int, adapterType: String?) {
        when (adapterType) {
            "live" -> {
                isLiveContentUpdatedByUser = true
                dragHelperLive?.startDrag(position)
            }
            "movies" -> {
                AppConst.shouldNotifyMoviesIfDragged = true
                dragHelperMovies?.startDrag(position)
            }
            "series" -> {
                AppConst.shouldNotifySeriesIfDragged = true
                dragHelperSeries?.startDrag(position)
            }
        }
    }

    /**
     * Shared focus listener for the tabs and action buttons: on focus the matching label turns
     * white and selected, and on loss it returns to colorAccordingToTheme and unselected. Views
     * are told apart by tag. For save the button itself is styled, while show/hide all and reset
     * style their inner labels.
     */
    inner class OnFocusChangeListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (v != null && v.tag != null) {
                        if (v.tag == "tabb_live") {
                            binding?.tabbLive?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tabbLive?.setSelected(true)
                        } else if (v.tag == "tabb_movies") {
                            binding?.tabbMovies?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tabbMovies?.setSelected(true)
                        } else if (v.tag == "tabb_series") {
                            binding?.tabbSeries?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tabbSeries?.setSelected(true)
                        } else if (v.tag == "bt_proceed") {
                            binding?.btnSave?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.btnSave?.setSelected(true)
                        } else if (v.tag == "btn_show_hide_all") {
                            binding?.tvShowHideAll?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tvShowHideAll?.setSelected(true)
                        } else if (v.tag == "btn_reset_order") {
                            binding?.tvResetOrder?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                            binding?.tvResetOrder?.setSelected(true)
                        }
                    }
                } catch (_: Exception) {
                }
            } else {
                try {
                    if (v != null && v.tag != null) {
                        if (v.tag == "tabb_live") {
                            binding?.tabbLive?.setTextColor(colorAccordingToTheme)
                            binding?.tabbLive?.setSelected(false)
                        } else if (v.tag == "tabb_movies") {
                            binding?.tabbMovies?.setTextColor(colorAccordingToTheme)
                            binding?.tabbMovies?.setSelected(false)
                        } else if (v.tag == "tabb_series") {
                            binding?.tabbSeries?.setTextColor(colorAccordingToTheme)
                            binding?.tabbSeries?.setSelected(false)
                        } else if (v.tag == "bt_proceed") {
                            binding?.btnSave?.setTextColor(colorAccordingToTheme)
                            binding?.btnSave?.setSelected(false)
                        } else if (v.tag == "btn_show_hide_all") {
                            binding?.tvShowHideAll?.setTextColor(colorAccordingToTheme)
                            binding?.tvShowHideAll?.setSelected(false)
                        } else if (v.tag == "btn_reset_order") {
                            binding?.tvResetOrder?.setTextColor(colorAccordingToTheme)
                            binding?.tvResetOrder?.setSelected(false)
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Shows the dimming view behind a dialog; the dialog's dismiss listener hides it again.
     */
    fun showDialogShadow() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Asks all three helpers to stop, whichever tab is focused; safe calls skip helpers that were
     * never built.
     */
    fun stopDragging() {
        try {
            dragHelperLive?.stopDrag()
            dragHelperMovies?.stopDrag()
            dragHelperSeries?.stopDrag()
        } catch (_: Exception) {
        }
    }

    private fun restartApp() {}

}
