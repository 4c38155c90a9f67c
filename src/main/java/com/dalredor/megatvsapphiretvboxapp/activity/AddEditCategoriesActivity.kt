/*
 * Runs a TV screen for managing custom categories in three tabs: index 0 is live, 1 is movies and
 * 2 is series. Each tab has its own D-pad list, adapter and backing list. onCreate configures the
 * three lists once and wires the focus and click listeners. loadCategoriesFromDB then fills the
 * lists off the main thread and opens the live tab. CustomDialogBox adds, renames or (through
 * DeleteCategoryJob) deletes a category and refreshes the affected tab through the notify methods,
 * while CustomDialogCategories is a full-screen popup whose adapter onResume refreshes and whose
 * dismissal recounts the lists. currentlyFocusedTabIndex decides which list, count text and
 * adapter type most steps use, and DPADLastPressTime throttles up/down keys for both the activity
 * and the popup.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.AddEditCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityAddEditCategoriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The binding is created in onCreate and every view access goes through binding?., so a call made
 * before inflation does nothing instead of throwing.
 */
class AddEditCategoriesActivity : BaseActivity() {

    private var binding: ActivityAddEditCategoriesBinding? = null
    /**
     * One adapter per tab. Each stays null until its tab's list is first non-empty, which is why
     * the refresh paths check for null before notifying.
     */
    private var addEditCategoriesAdapterLive: AddEditCategoriesAdapter? = null
    private var addEditCategoriesAdapterMovies: AddEditCategoriesAdapter? = null
    private var addEditCategoriesAdapterSeries: AddEditCategoriesAdapter? = null
    /**
     * Kept so onResume can tell whether the popup is showing, and so refreshCategoriesInAdapter
     * can attach an adapter to the popup's list.
     */
    private var customDialogCategories: CustomDialogCategories? = null
    /**
     * Time in ms of the last accepted up/down press. It is shared by onKeyDown and the popup's key
     * listener, so a press accepted in either one restarts the window for both.
     */
    private var DPADLastPressTime: Long = 0
    /**
     * Minimum gap in milliseconds between accepted up/down presses. Any press that comes sooner is
     * swallowed.
     */
    private val DpadPauseTime = 50

    @JvmField
    var currentlyFocusedTabIndex = 0

    /**
     * Adapter of the popup list. It is shared by refreshCategoriesInAdapter,
     * notifyCategoriesAdapter and setupCategoriesRecyclerView.
     */
    var movieSeriesCategoryAdapter: MovieSeriesCategoryAdapter? = null

    /**
     * Row last opened through handleCategoryClick. refreshCategoriesInAdapter moves the current
     * tab's list back to this row.
     */
    var selectedCategoryPosition = 0
    /**
     * Category ID the popup was opened for. It is passed on whenever refreshCategoriesInAdapter
     * builds a new popup adapter.
     */
    private var selectedLiveStreamCategoryID: String? = null

    /**
     * Text colour resolved from the theme in onCreate. Losing focus restores tabs and buttons to
     * this colour, so it has to be set before any focus change happens.
     */
    var colorAccordingToTheme: Int = 0

    /**
     * Backing lists for the three tabs. The notify methods clear and refill these objects rather
     * than replace them, and their sizes drive the item count text and the empty-state view.
     */
    var liveCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()
    var movieCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()
    var seriesCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()

    /**
     * Switches to the live tab. It updates the index, count text and tab backgrounds, then focuses
     * the tab, which fires its focus listener. Finally it shows either the live list or the
     * empty-state view, and the loading view is hidden in both branches.
     */
    private fun currentFocusLiveTab() {
        currentlyFocusedTabIndex = 0

        // Example: with 7 live categories, the count string is formatted with "7".
        binding?.tvHiddenItensCount?.text = getString(R.string.total_item_count_in_category,
            liveCategoryList.size.toString())
        binding?.tabbLive?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
        binding?.tabbLive?.requestFocus()

        // When the list is empty, every list is hidden, so the no-content view is the only content
        // left on screen.
        if (liveCategoryList.isNotEmpty()) {
            binding?.containerNoContent?.visibility = View.GONE
            binding?.containerLoading?.visibility = View.GONE
            binding?.rvCategoriesLive?.visibility = View.VISIBLE
            binding?.rvCategoriesMovies?.visibility = View.GONE
            binding?.rvCategoriesSeries?.visibility = View.GONE
        } else {
            binding?.containerNoContent?.visibility = View.VISIBLE
            binding?.containerLoading?.visibility = View.GONE
            binding?.rvCategoriesLive?.visibility = View.GONE
            binding?.rvCategoriesMovies?.visibility = View.GONE
            binding?.rvCategoriesSeries?.visibility = View.GONE
        }
    }

    /**
     * Same steps as the live tab, for index 1. The highlight background goes to the movies tab and
     * the other two tabs get the plain selector.
     */
    private fun currentFocusMoviesTab() {
        currentlyFocusedTabIndex = 1

        binding?.tvHiddenItensCount?.text = getString(R.string.total_item_count_in_category,
            movieCategoryList.size.toString())
        binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
        binding?.tabbLive?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
        binding?.tabbMovies?.requestFocus()

        if (movieCategoryList.isNotEmpty()) {
            binding?.containerNoContent?.visibility = View.GONE
            binding?.containerLoading?.visibility = View.GONE
            binding?.rvCategoriesLive?.visibility = View.GONE
            binding?.rvCategoriesMovies?.visibility = View.VISIBLE
            binding?.rvCategoriesSeries?.visibility = View.GONE
        } else {
            binding?.containerNoContent?.visibility = View.VISIBLE
            binding?.containerLoading?.visibility = View.GONE
            binding?.rvCategoriesLive?.visibility = View.GONE
            binding?.rvCategoriesMovies?.visibility = View.GONE
            binding?.rvCategoriesSeries?.visibility = View.GONE
        }
    }

    /**
     * Index 2 variant; the steps run in the same order as in currentFocusLiveTab.
     */
    private fun currentFocusSeriesTab() {
        currentlyFocusedTabIndex = 2

        binding?.tvHiddenItensCount?.text = getString(R.string.total_item_count_in_category,
            seriesCategoryList.size.toString())
        binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
        binding?.tabbLive?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
        binding?.tabbSeries?.requestFocus()

        if (seriesCategoryList.isNotEmpty()) {
            binding?.containerNoContent?.visibility = View.GONE
            binding?.containerLoading?.visibility = View.GONE
            binding?.rvCategoriesLive?.visibility = View.GONE
            binding?.rvCategoriesMovies?.visibility = View.GONE
            binding?.rvCategoriesSeries?.visibility = View.VISIBLE
        } else {
            binding?.containerNoContent?.visibility = View.VISIBLE
            binding?.containerLoading?.visibility = View.GONE
            binding?.rvCategoriesLive?.visibility = View.GONE
            binding?.rvCategoriesMovies?.visibility = View.GONE
            binding?.rvCategoriesSeries?.visibility = View.GONE
        }
    }

    /**
     * Both branches only finish the activity. On Android 13 and above the callback is registered
     * on onBackInvokedDispatcher with priority 0; older versions use an always-enabled
     * OnBackPressedCallback tied to this activity's lifecycle.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(0) { finish() }
        } else {
            onBackPressedDispatcher.addCallback(this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        finish()
                    }
                })
        }
    }

    /**
     * Shows the loading view and runs LoadCategoriesFromDbCoroutine on the IO dispatcher. Back on
     * Main, it builds an adapter for each tab whose list is non-empty and then opens the live tab.
     * A tab that is empty here keeps a null adapter until a notify method creates one. Exceptions
     * after loading are caught and ignored.
     */
    private fun loadCategoriesFromDB() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.containerLoading?.visibility = View.VISIBLE
            // withContext suspends until the loader returns, so the list checks below see whatever
            // state it left behind.
            withContext(Dispatchers.IO) {
                LoadCategoriesFromDbCoroutine(this@AddEditCategoriesActivity)()
            }
            try {
                // Each adapter gets the type string "live", "movies" or "series", together with
                // its tab's list and the activity's lifecycle scope.
                if (liveCategoryList.isNotEmpty()) {
                    addEditCategoriesAdapterLive = AddEditCategoriesAdapter(this@AddEditCategoriesActivity,
                        "live", liveCategoryList, lifecycleScope)
                    binding?.rvCategoriesLive?.adapter = addEditCategoriesAdapterLive
                }
                if (movieCategoryList.isNotEmpty()) {
                    addEditCategoriesAdapterMovies = AddEditCategoriesAdapter(this@AddEditCategoriesActivity,
                        "movies", movieCategoryList, lifecycleScope)
                    binding?.rvCategoriesMovies?.adapter = addEditCategoriesAdapterMovies
                }
                if (seriesCategoryList.isNotEmpty()) {
                    addEditCategoriesAdapterSeries = AddEditCategoriesAdapter(this@AddEditCategoriesActivity,
                        "series", seriesCategoryList, lifecycleScope)
                    binding?.rvCategoriesSeries?.adapter = addEditCategoriesAdapterSeries
                }
                // The back button stays hidden until loading has finished.
                binding?.btnBack?.visibility = View.VISIBLE
                currentFocusLiveTab()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Reloads the live categories from Common.repo into the same list object and refreshes the
     * live tab. The list is cleared before the fetch. If repo is null, the !! throws and the catch
     * swallows it, so the list stays empty and the views are not changed.
     */
    fun notifyLiveAdapter() {
        try {
            liveCategoryList.clear()
            liveCategoryList.addAll(
                Common.repo?.getCustomCategories("live")!!
            )
            if (liveCategoryList.isNotEmpty()) {
                binding?.rvCategoriesLive?.visibility = View.VISIBLE
                binding?.containerNoContent?.visibility = View.GONE
                // notifyDataSetChanged returns Unit, never null, so the run block only runs when
                // the adapter is still null. Example: the tab was empty at load time and its first
                // category was just added.
                addEditCategoriesAdapterLive?.notifyDataSetChanged() ?: run {
                    addEditCategoriesAdapterLive = AddEditCategoriesAdapter(this,
                        "live", liveCategoryList, lifecycleScope)
                    binding?.rvCategoriesLive?.adapter = addEditCategoriesAdapterLive
                }
            } else {
                // containerNoContent is shared by all tabs, so this branch assumes the live tab is
                // the one currently on screen.
                binding?.rvCategoriesLive?.visibility = View.GONE
                binding?.containerNoContent?.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Movies counterpart of notifyLiveAdapter, using the repository key "movies" with the movies
     * list and adapter.
     */
    fun notifyMoviesAdapter() {
        try {
            movieCategoryList.clear()
            movieCategoryList.addAll(
                Common.repo?.getCustomCategories("movies")!!
            )
            if (movieCategoryList.isNotEmpty()) {
                binding?.rvCategoriesMovies?.visibility = View.VISIBLE
                binding?.containerNoContent?.visibility = View.GONE
                addEditCategoriesAdapterMovies?.notifyDataSetChanged() ?: run {
                    addEditCategoriesAdapterMovies = AddEditCategoriesAdapter(this,
                        "movies", movieCategoryList, lifecycleScope)
                    binding?.rvCategoriesMovies?.adapter = addEditCategoriesAdapterMovies
                }
            } else {
                binding?.rvCategoriesMovies?.visibility = View.GONE
                binding?.containerNoContent?.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Series counterpart of notifyLiveAdapter, using the repository key "series".
     */
    fun notifySeriesAdapter() {
        try {
            seriesCategoryList.clear()
            seriesCategoryList.addAll(
                Common.repo?.getCustomCategories("series")!!
            )
            if (seriesCategoryList.isNotEmpty()) {
                binding?.containerNoContent?.visibility = View.GONE
                binding?.rvCategoriesSeries?.visibility = View.VISIBLE
                addEditCategoriesAdapterSeries?.notifyDataSetChanged() ?: run {
                    addEditCategoriesAdapterSeries = AddEditCategoriesAdapter(this,
                        "series", seriesCategoryList, lifecycleScope)
                    binding?.rvCategoriesSeries?.adapter = addEditCategoriesAdapterSeries
                }
            } else {
                binding?.rvCategoriesSeries?.visibility = View.GONE
                binding?.containerNoContent?.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Rebuilds the popup data for the tab in focus. RefreshCategoriesInAdapterCoroutine receives a
     * new empty list on the IO dispatcher, and the popup adapter is created or updated only if
     * that list is non-empty afterwards. The popup adapter type is "live", "vod" or "series" for
     * tabs 0, 1 and 2.
     */
    private fun refreshCategoriesInAdapter() {
        lifecycleScope.launch(Dispatchers.Main) {
            val categoryListDB = ArrayList<LiveStreamCategoryIdDBModel>()
            withContext(Dispatchers.IO) {
                RefreshCategoriesInAdapterCoroutine(this@AddEditCategoriesActivity, categoryListDB)()
            }
            if (categoryListDB.isNotEmpty()) {
                if (currentlyFocusedTabIndex == 0) {
                    // getItemCount() called through ?. is null when no adapter exists. So a new
                    // adapter is created if the adapter is missing or has zero items; otherwise
                    // updateDataSet swaps the data.
                    if (movieSeriesCategoryAdapter?.getItemCount() == null || movieSeriesCategoryAdapter?.getItemCount()!! <= 0) {
                        movieSeriesCategoryAdapter = MovieSeriesCategoryAdapter(this@AddEditCategoriesActivity,
                            "live", categoryListDB, selectedLiveStreamCategoryID, lifecycleScope, Common.repo)
                        // With no popup, customDialogCategories?. skips the attach, but the new
                        // adapter is still kept in movieSeriesCategoryAdapter.
                        customDialogCategories?.rvCategories?.adapter = movieSeriesCategoryAdapter
                    } else {
                        movieSeriesCategoryAdapter?.updateDataSet(categoryListDB)
                    }

                    // Runs 500 ms later on the main looper and moves the activity's live list, not
                    // the popup's list, back to selectedCategoryPosition. For example, it selects
                    // row 3 if row 3 was last opened. Any failure is ignored.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable {
                        try {
                            binding?.rvCategoriesLive?.setSelectedPosition(selectedCategoryPosition)
                        } catch (_: Exception) {
                        }
                    }, 500L)
                } else if (currentlyFocusedTabIndex == 1) {
                    // Same create-or-update rule as tab 0, with the adapter type "vod".
                    if (movieSeriesCategoryAdapter?.getItemCount() == null || movieSeriesCategoryAdapter?.getItemCount()!! <= 0) {
                        movieSeriesCategoryAdapter = MovieSeriesCategoryAdapter(this@AddEditCategoriesActivity,
                            "vod", categoryListDB, selectedLiveStreamCategoryID, lifecycleScope, Common.repo)
                        customDialogCategories?.rvCategories?.adapter = movieSeriesCategoryAdapter
                    } else {
                        movieSeriesCategoryAdapter?.updateDataSet(categoryListDB)
                    }

                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable {
                        try {
                            binding?.rvCategoriesMovies?.setSelectedPosition(selectedCategoryPosition)
                        } catch (_: Exception) {
                        }
                    }, 500L)
                } else {
                    // Any index other than 0 or 1 is treated as series here.
                    if (movieSeriesCategoryAdapter?.getItemCount() == null || movieSeriesCategoryAdapter?.getItemCount()!! <= 0) {
                        movieSeriesCategoryAdapter = MovieSeriesCategoryAdapter(this@AddEditCategoriesActivity,
                            "series", categoryListDB, selectedLiveStreamCategoryID, lifecycleScope, Common.repo)
                        customDialogCategories?.rvCategories?.adapter = movieSeriesCategoryAdapter
                    } else {
                        movieSeriesCategoryAdapter?.updateDataSet(categoryListDB)
                    }

                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable {
                        try {
                            binding?.rvCategoriesSeries?.setSelectedPosition(selectedCategoryPosition)
                        } catch (_: Exception) {
                        }
                    }, 500L)
                }
            }
        }
    }

    /**
     * Each listener is given its own view, and it reads that view's tag, not the v argument, to
     * decide which control to restyle.
     */
    private fun setFocusChangeListeners() {
        binding?.tabbLive?.let { it.onFocusChangeListener = OnFocusChangeListener(it) }
        binding?.tabbMovies?.let { it.onFocusChangeListener = OnFocusChangeListener(it) }
        binding?.tabbSeries?.let { it.onFocusChangeListener = OnFocusChangeListener(it) }
        binding?.btnBack?.let { it.onFocusChangeListener = OnFocusChangeListener(it) }
        binding?.btnAddCustomCategory?.let { it.onFocusChangeListener = OnFocusChangeListener(it) }
    }

    /**
     * Moves focus into the list of the tab in focus, but only when that list has items. On an
     * empty tab, focus stays where it was.
     */
    private fun setFocusOnRecyclerview() {
        try {
            if (currentlyFocusedTabIndex == 0) {
                if (liveCategoryList.isNotEmpty()) {
                    binding?.rvCategoriesLive?.requestFocus()
                }
            } else if (currentlyFocusedTabIndex == 1) {
                if (movieCategoryList.isNotEmpty()) {
                    binding?.rvCategoriesMovies?.requestFocus()
                }
            } else if (currentlyFocusedTabIndex == 2) {
                if (seriesCategoryList.isNotEmpty()) {
                    binding?.rvCategoriesSeries?.requestFocus()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The add button passes the tab index as selectedID, so CustomDialogBox opens in add mode for
     * that tab (0, 1 or 2) with an empty ID and name.
     */
    private fun setupCLickListeners() {
        binding?.btnBack?.setOnClickListener { finish() }
        binding?.tabbLive?.setOnClickListener { currentFocusLiveTab() }
        binding?.tabbMovies?.setOnClickListener { currentFocusMoviesTab() }
        binding?.tabbSeries?.setOnClickListener { currentFocusSeriesTab() }
        binding?.btnAddCustomCategory?.setOnClickListener {
            showDialogBox(currentlyFocusedTabIndex, "", "")
        }
    }

    /**
     * Called for a clicked category row. It records the row position for the later reselection and
     * opens AddIntoCustomCategoriesActivity with the category data as extras. shouldLockCategory
     * and adapterType are passed through unchanged, and liveStreamCounter may be null.
     */
    fun handleCategoryClick(
        liveStreamCategoryID: String?,
        liveStreamCategoryName: String?,
        shouldLockCategory: String,
        adapterType: String,
        liveStreamCustomCategoryID: String?,
        liveStreamCounter: Int?,
        position: Int
    ) {
        selectedCategoryPosition = position
        startActivity(
            Intent(this@AddEditCategoriesActivity, AddIntoCustomCategoriesActivity::class.java)
                .putExtra("cat_id", liveStreamCategoryID)
                .putExtra("opened_custom_cat_id", liveStreamCustomCategoryID)
                .putExtra("cat_name", liveStreamCategoryName)
                .putExtra("lock_cat", shouldLockCategory)
                .putExtra("adapter_type", adapterType)
                .putExtra("total_items", liveStreamCounter)
        )
    }

    /**
     * Configures the live list. It runs once, from onCreate, because each call would add another
     * spacing decoration and another layout listener.
     */
    private fun setupLiveRecyclerviewForOneTime() {
        binding?.rvCategoriesLive?.let {
            it.addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    it.resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)!!,
                    binding?.rvCategoriesLive?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)!!
                )
            )
        }

        // Lays out extra items before the start edge equal to half the list's width, for example
        // 640 px for a 1280 px list, and none past the end. The !! throws if the binding or the
        // list is missing when layout asks.
        binding?.rvCategoriesLive?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvCategoriesLive?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        // Both alignments use offset 0 and fraction 0.5f, which places the focused item's midpoint
        // at the list's midpoint.
        val pruneStrategy = ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.5f)
        val fadeEdgeStrategy = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f)

        binding?.rvCategoriesLive?.setParentAlignment(pruneStrategy, true)
        binding?.rvCategoriesLive?.setChildAlignment(fadeEdgeStrategy, true)
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesLive?.setSmoothScrollBehavior(LiveRecyclerviewScrollConfig(interpolator))

        // setHasFixedSize(true) tells RecyclerView that adapter changes do not change the list's
        // own size, so it does not re-measure on data updates.
        binding?.rvCategoriesLive?.setHasFixedSize(true)
        // Focus cannot leave through the start or end of the list. In left-to-right layouts it can
        // leave through the front side only, and in RTL layouts through the back side only.
        binding?.rvCategoriesLive?.setFocusOutAllowed(false, false)
        if (!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesLive?.setFocusOutSideAllowed(true, false)
        } else {
            binding?.rvCategoriesLive?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvCategoriesLive?.addOnLayoutCompletedListener(LiveRecyclerviewLayoutListener())
    }

    /**
     * Same setup as the live list, applied to the movies list with its own scroll config and
     * layout listener.
     */
    private fun setupMoviesRecyclerviewForOneTime() {
        binding?.rvCategoriesMovies?.let {
            it.addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    it.resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)!!,
                    binding?.rvCategoriesMovies?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)!!
                )
            )
        }

        binding?.rvCategoriesMovies?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvCategoriesMovies?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        val pruneStrategy = ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.5f)
        val fadeEdgeStrategy = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f)

        binding?.rvCategoriesMovies?.setParentAlignment(pruneStrategy, true)
        binding?.rvCategoriesMovies?.setChildAlignment(fadeEdgeStrategy, true)
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesMovies?.setSmoothScrollBehavior(MoviesRecyclerviewScrollConfig(interpolator))

        binding?.rvCategoriesMovies?.setHasFixedSize(true)
        binding?.rvCategoriesMovies?.setFocusOutAllowed(false, false)
        if (!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesMovies?.setFocusOutSideAllowed(true, false)
        } else {
            binding?.rvCategoriesMovies?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvCategoriesMovies?.addOnLayoutCompletedListener(MoviesRecyclerviewLayoutListener())
    }

    /**
     * Same setup again, applied to the series list with its own scroll config and layout listener.
     */
    private fun setupSeriesRecyclerviewForOneTime() {
        binding?.rvCategoriesSeries?.let {
            it.addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    it.resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)!!,
                    binding?.rvCategoriesSeries?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)!!
                )
            )
        }

        binding?.rvCategoriesSeries?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvCategoriesSeries?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        val pruneStrategy = ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.5f)
        val fadeEdgeStrategy = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f)

        binding?.rvCategoriesSeries?.setParentAlignment(pruneStrategy, true)
        binding?.rvCategoriesSeries?.setChildAlignment(fadeEdgeStrategy, true)
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesSeries?.setSmoothScrollBehavior(SeriesSmoothScrollConfig(interpolator))

        binding?.rvCategoriesSeries?.setHasFixedSize(true)
        binding?.rvCategoriesSeries?.setFocusOutAllowed(false, false)
        if (!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesSeries?.setFocusOutSideAllowed(true, false)
        } else {
            binding?.rvCategoriesSeries?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvCategoriesSeries?.addOnLayoutCompletedListener(SeriesLayoutCompletedListener())
    }

    /**
     * Runs after the popup closes. UpdateItemsCountInEachCategoryCoroutine runs on IO; then each
     * non-empty tab list gets a new adapter if none exists or the existing one is empty, and
     * otherwise updateDataSet with the same list. Empty lists are not touched, so their views and
     * adapters stay as they were.
     */
    private fun updateItemsCountInEachCategory() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                UpdateItemsCountInEachCategoryCoroutine(this@AddEditCategoriesActivity)()
            }
            try {
                if (liveCategoryList.isNotEmpty()) {
                    if (addEditCategoriesAdapterLive?.getItemCount() == null || addEditCategoriesAdapterLive?.getItemCount()!! <= 0) {
                        addEditCategoriesAdapterLive = AddEditCategoriesAdapter(this@AddEditCategoriesActivity,
                            "live", liveCategoryList, lifecycleScope)
                        binding?.rvCategoriesLive?.adapter = addEditCategoriesAdapterLive
                    } else {
                        addEditCategoriesAdapterLive?.updateDataSet(liveCategoryList)
                    }
                }
                if (movieCategoryList.isNotEmpty()) {
                    if (addEditCategoriesAdapterMovies?.getItemCount() == null || addEditCategoriesAdapterMovies?.getItemCount()!! <= 0) {
                        addEditCategoriesAdapterMovies = AddEditCategoriesAdapter(this@AddEditCategoriesActivity,
                            "movies", movieCategoryList, lifecycleScope)
                        binding?.rvCategoriesMovies?.adapter = addEditCategoriesAdapterMovies
                    } else {
                        addEditCategoriesAdapterMovies?.updateDataSet(movieCategoryList)
                    }
                }
                if (seriesCategoryList.isNotEmpty()) {
                    if (addEditCategoriesAdapterSeries?.getItemCount() == null || addEditCategoriesAdapterSeries?.getItemCount()!! <= 0) {
                        addEditCategoriesAdapterSeries = AddEditCategoriesAdapter(this@AddEditCategoriesActivity,
                            "series", seriesCategoryList, lifecycleScope)
                        binding?.rvCategoriesSeries?.adapter = addEditCategoriesAdapterSeries
                    } else {
                        addEditCategoriesAdapterSeries?.updateDataSet(seriesCategoryList)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Refreshes the count text from the size of the list for the tab in focus; for example, 5
     * series categories on tab 2 formats the string with "5". An index outside 0 to 2 leaves the
     * text unchanged.
     */
    private fun updateItemsCountText() {
        if (currentlyFocusedTabIndex == 0) {
            binding?.tvHiddenItensCount?.text = getString(R.string.total_item_count_in_category,
                liveCategoryList.size.toString())
        } else if (currentlyFocusedTabIndex == 1) {
            binding?.tvHiddenItensCount?.text = getString(R.string.total_item_count_in_category,
                movieCategoryList.size.toString())
        } else if (currentlyFocusedTabIndex == 2) {
            binding?.tvHiddenItensCount?.text = getString(R.string.total_item_count_in_category,
                seriesCategoryList.size.toString())
        }
    }

    /**
     * Hides the dimming view behind dialogs. It is called both from dismiss listeners and from
     * buttons before dismiss; running it twice only sets GONE again.
     */
    fun hideDialogShadow() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * Opens the category popup for one category. The ID is stored for later adapter rebuilds and
     * the shadow is shown after the dialog. When the popup is dismissed, the tab lists are
     * recounted and the shadow is hidden.
     */
    fun showCategoriesPopup(context: Activity, liveStreamCategoryID: String?) {
        selectedLiveStreamCategoryID = liveStreamCategoryID
        customDialogCategories = CustomDialogCategories(context, liveStreamCategoryID)
        customDialogCategories?.show()
        showDialogShadow()
        // The dismiss listener is attached after show(); it only has to be in place before the
        // dialog closes.
        customDialogCategories?.setOnDismissListener {
            updateItemsCountInEachCategory()
            hideDialogShadow()
        }
        customDialogCategories?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Throttle D-pad up/down presses inside the popup
                return if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event != null && event.action == KeyEvent.ACTION_DOWN) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_UP && event != null && event.action == KeyEvent.ACTION_DOWN)
                ) {
                    // Only key-down events are throttled. Returning
                    // true drops the press. Returning false leaves the key to the dialog's normal
                    // handling, and every other key always takes that path.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime.toLong()) return true
                    // The timestamp moves only when a press is accepted, so a held key gets
                    // through at most once every 50 ms.
                    DPADLastPressTime = System.currentTimeMillis()
                    false
                } else {
                    false
                }
            }
        })
    }

    /**
     * Opens the add, rename or delete dialog chosen by selectedID for the given category. However
     * the dialog is dismissed, the shadow is hidden.
     */
    fun showDialogBox(
        selectedID: Int?,
        categoryID: String?,
        categoryName: String?
    ) {
        val customDialogBox: Dialog = CustomDialogBox(this, selectedID, categoryID, categoryName)
        customDialogBox.setOnDismissListener { hideDialogShadow() }
        customDialogBox.show()
        showDialogShadow()
    }

    fun showDialogShadow() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Order matters. The theme colour, the three lists and the listeners are all set up before
     * loadCategoriesFromDB, whose coroutine later focuses the live tab and attaches adapters to
     * the already configured lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddEditCategoriesBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        colorAccordingToTheme = Common.getColorAccordingToTheme(this,
            R.attr.text_color)

        setupLiveRecyclerviewForOneTime()
        setupMoviesRecyclerviewForOneTime()
        setupSeriesRecyclerviewForOneTime()
        setFocusChangeListeners()
        setupCLickListeners()
        loadCategoriesFromDB()
        handleBackPress()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Handles D-pad moves along a fixed chain matched by view tag: live tab, movies tab, series
     * tab, add button, back button. Up and down move one step and stop at both ends. In LTR, left
     * is swallowed on these controls and right jumps into the current tab's list. Returning false
     * leaves the key to the normal focus search.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                // Presses closer together than DpadPauseTime are swallowed without moving the
                // timestamp. With the last accepted press at 1000 ms, a press at 1030 is dropped
                // and one at 1055 is accepted.
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                DPADLastPressTime = System.currentTimeMillis()
                // Tags are compared with ==, which calls equals, so only a tag equal to the given
                // String matches. Unknown tags fall through to false.
                if (currentFocus != null) {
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
                    if (currentFocus?.tag != null && currentFocus?.tag == "btn_add_custom_category") {
                        binding?.tabbSeries?.requestFocus()
                        return true
                    }
                    if (currentFocus?.tag != null && currentFocus?.tag == "btn_back") {
                        binding?.btnAddCustomCategory?.requestFocus()
                        return true
                    }
                }
                return false
            }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                DPADLastPressTime = System.currentTimeMillis()
                if (currentFocus != null) {
                    if (currentFocus?.tag != null && currentFocus?.tag == "tabb_live") {
                        binding?.tabbMovies?.requestFocus()
                        return true
                    }
                    if (currentFocus?.tag != null && currentFocus?.tag == "tabb_movies") {
                        binding?.tabbSeries?.requestFocus()
                        return true
                    }
                    if (currentFocus?.tag != null && currentFocus?.tag == "tabb_series") {
                        binding?.btnAddCustomCategory?.requestFocus()
                        return true
                    }
                    if (currentFocus?.tag != null && currentFocus?.tag == "btn_add_custom_category") {
                        binding?.btnBack?.requestFocus()
                        return true
                    }
                    if (currentFocus?.tag != null && currentFocus?.tag == "btn_back") {
                        return true
                    }
                }
                return false
            }

                // In RTL this branch returns false at once, so left gets the default focus
                // handling there.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (!Common.isSelectedLocaleRTL(this)) {
                    if (currentFocus != null) {
                        if (currentFocus?.tag != null && currentFocus?.tag == "tabb_live") {
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "tabb_movies") {
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "tabb_series") {
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "btn_add_custom_category") {
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "btn_back") {
                            return true
                        }
                    }
                }
                return false
            }

                // Every control in the chain sends right into the list of the tab in focus. If
                // that list is empty, setFocusOnRecyclerview does nothing, but the key is still
                // consumed.
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!Common.isSelectedLocaleRTL(this)) {
                    if (currentFocus != null) {
                        if (currentFocus?.tag != null && currentFocus?.tag == "tabb_live") {
                            setFocusOnRecyclerview()
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "tabb_movies") {
                            setFocusOnRecyclerview()
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "tabb_series") {
                            setFocusOnRecyclerview()
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "btn_add_custom_category") {
                            setFocusOnRecyclerview()
                            return true
                        }
                        if (currentFocus?.tag != null && currentFocus?.tag == "btn_back") {
                            setFocusOnRecyclerview()
                            return true
                        }
                    }
                }
                return false
            }

            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * If the category popup is still open when this screen resumes, its data is reloaded;
     * otherwise nothing is refreshed.
     */
    override fun onResume() {
        super.onResume()
        if (customDialogCategories != null && customDialogCategories?.isShowing == true) {
        refreshCategoriesInAdapter()
        }
    }

    /**
     * Dialog whose layout and save action depend on selectedID. IDs 0, 1 and 2 add a category to
     * the live, movies or series tab. 321 renames catID to the entered text, and 123 asks to
     * delete catName. Any other ID keeps the default layout and a save that does nothing.
     */
    inner class CustomDialogBox(
        private val c: Activity,
        var selectedID: Int?,
        var catID: String?,
        private var catName: String?
    ) : Dialog(c) {
        /**
         * These view references are looked up in onCreate and are null until then.
         */
        var btnCancel: LinearLayout? = null
        var btnSave: LinearLayout? = null
        var tvTitle: TextView? = null
        var etCustomCategory: EditText? = null
        var tvMessage: TextView? = null
        var tvSave: TextView? = null
        var tvCancel: TextView? = null

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_add_rename_custom_category)

            btnSave = findViewById<LinearLayout>(R.id.btn_save)
            btnCancel = findViewById<LinearLayout>(R.id.btn_cancel)
            tvMessage = findViewById<TextView>(R.id.tv_message)
            tvSave = findViewById<TextView>(R.id.tv_save)
            tvCancel = findViewById<TextView>(R.id.tv_cancel)
            tvTitle = findViewById<TextView>(R.id.container_top)
            etCustomCategory = findViewById<EditText>(R.id.et_add_epg_source)

            // The message and the text field both start hidden, and each mode turns on the one it
            // needs.
            tvMessage?.visibility = View.GONE
            etCustomCategory?.visibility = View.GONE

            when (selectedID) {
                1 -> {
                    tvTitle?.text = getString(R.string.add_custom_category_movies)
                    tvSave?.text = getString(R.string.add)
                    etCustomCategory?.visibility = View.VISIBLE
                    tvMessage?.visibility = View.GONE
                }
                2 -> {
                    tvTitle?.text = getString(R.string.add_custom_category_series)
                    tvSave?.text = getString(R.string.add)
                    etCustomCategory?.visibility = View.VISIBLE
                    tvMessage?.visibility = View.GONE
                }
                0 -> {
                    tvTitle?.text = getString(R.string.add_custom_category_live)
                    tvSave?.text = getString(R.string.add)
                    etCustomCategory?.visibility = View.VISIBLE
                    tvMessage?.visibility = View.GONE
                }
                // Delete mode shows the confirmation text with catName filled in and relabels the
                // two buttons yes and no.
                123 -> {
                    tvTitle?.text = getString(R.string.delete_custom_category)
                    tvMessage?.text = getString(R.string.are_you_sure_delete_custom_category, catName)
                    tvMessage?.visibility = View.VISIBLE
                    etCustomCategory?.visibility = View.GONE
                    tvSave?.text = resources.getString(R.string.yes)
                    tvCancel?.text = resources.getString(R.string.no)
                }
                // Rename mode pre-fills the text field with the current name.
                321 -> {
                    tvTitle?.text = getString(R.string.rename_custom_category)
                    tvSave?.text = getString(R.string.rename)
                    etCustomCategory?.setText(catName)
                    etCustomCategory?.visibility = View.VISIBLE
                    tvMessage?.visibility = View.GONE
                }
            }

            // Cancel hides the shadow itself before dismissing, and the dismiss listener set by
            // showDialogBox hides it again.
            btnSave?.setOnClickListener { onSaveClick() }
            btnCancel?.setOnClickListener {
                hideDialogShadow()
                dismiss()
            }
        }

        /**
         * The add modes reject blank names with a toast and keep the dialog open. Valid names are
         * passed to addCustomCategory untrimmed, and it trims them itself.
         */
        private fun onSaveClick() {
            when (selectedID) {
                1 -> {
                    // This check is on the trimmed text, so an input of only spaces is rejected.
                    if (etCustomCategory?.getText() != null && etCustomCategory?.getText()!!.trim().length > 0) {
                        addCustomCategory(1, etCustomCategory?.getText()?.toString())
                    } else {
                        Common.showToast(context, getString(R.string.enter_category_name))
                    }
                }
                2 -> {
                    if (etCustomCategory?.getText() != null && etCustomCategory?.getText()!!.trim().length > 0) {
                        addCustomCategory(2, etCustomCategory?.getText()?.toString())
                    } else {
                        Common.showToast(context, getString(R.string.enter_category_name))
                    }
                }
                0 -> {
                    if (etCustomCategory?.getText() != null && etCustomCategory?.getText()!!.trim().length > 0) {
                        addCustomCategory(0, etCustomCategory?.getText()?.toString())
                    } else {
                        Common.showToast(context, getString(R.string.enter_category_name))
                    }
                }
                // Deletion is handed to DeleteCategoryJob along with both the activity and this
                // dialog.
                123 -> {
                    lifecycleScope.launch(Dispatchers.Main) {
                        DeleteCategoryJob(this@AddEditCategoriesActivity, this@CustomDialogBox).run()
                    }
                }
                321 -> {
                    try {
                        // A null or empty catID skips the rename and only shows the error toast.
                        if (catID != null && catID?.length != 0) {
                            val newCatName = etCustomCategory?.getText()?.trim()

                            // Because the name is trimmed first, input made only of spaces is
                            // rejected, and leading and trailing spaces are dropped before the
                            // rename.
                            if (newCatName == null || newCatName.length <= 0) {
                                Common.showToast(context, getString(R.string.enter_category_name))
                                return
                            }
                            // The dialog closes before the repository call, so a failed rename
                            // shows its toast after the dialog is gone. A null repo counts as a
                            // failure through ?: false.
                            hideDialogShadow()
                            dismiss()
                            if (!(Common.repo?.renameCustomCategory(newCatName.toString(), catID)
                                    ?: false)
                            ) {
                                Common.showToast(context, context.resources.getString(R.string.something_wrong))
                                return
                            }
                            try {
                                Common.showToast(context, context.resources.getString(R.string.custom_category_renamed))
                            } catch (_: Exception) {
                            }

                            // Which list is reloaded and which sorting flag is set follow the tab
                            // in focus, not selectedID.
                            if (currentlyFocusedTabIndex == 1) {
                                AppConst.shouldNotifyMoviesSectionForSorting = true
                                notifyMoviesAdapter()
                            } else if (currentlyFocusedTabIndex == 2) {
                                AppConst.shouldNotifySeriesSectionForSorting = true
                                notifySeriesAdapter()
                            } else if (currentlyFocusedTabIndex == 0) {
                                AppConst.shouldNotifyLiveSectionForSorting = true
                                notifyLiveAdapter()
                            }
                        } else {
                            Common.showToast(context, context.resources.getString(R.string.something_wrong))
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }

        /**
         * Adds a custom category unless the target tab already has one with the same name. The
         * match uses the trimmed input and is case-sensitive: with "News" present, " News " is
         * rejected but "news" is added.
         */
        private fun addCustomCategory(selectedID: Int?, categoryName: String?) {
            val adapterType: String

            var categoryExist = false

            if (selectedID == 1) {
                adapterType = "movies"

                for (m in movieCategoryList) {
                    if (m.liveStreamCategoryName.equals(categoryName?.trim()?.toString(), ignoreCase = false)) {
                        categoryExist = true
                    }

                }
            } else if (selectedID == 2) {
                adapterType = "series"

                for (cat in seriesCategoryList) {
                    if (cat.liveStreamCategoryName.equals(categoryName?.trim()?.toString(), ignoreCase = false)) {
                        categoryExist = true
                    }

                }

            } else if (selectedID == 0) {
                adapterType = "live"

                for (b in liveCategoryList) {
                    if (b.liveStreamCategoryName.equals(categoryName?.trim()?.toString(), ignoreCase = false)) {
                        categoryExist = true
                    }
                }
            } else {
                // Any other selectedID gives an empty adapterType and skips the duplicate check.
                // Afterwards no tab is reloaded or focused.
                adapterType = ""
            }
            if (!categoryExist) {
                // A new category goes after the last sorted position: last 4 gives sortingPos 5.
                // If repo is null or the lookup throws, last stays 0 and the position is 1.
                var last = 0
                try {
                    last = Common.repo?.getLastSortedCategoryPosition(adapterType) ?: 0
                } catch (_: Exception) {
                }

                try {
                    // Common.randomNumber is read for the "custom_" ID right after
                    // Common.GetRandomNumber() is called, so the ID uses the value as it stands
                    // after that call.
                    Common.GetRandomNumber()
                    val smc = SortingModelClass()
                    smc.sortingCategoryID = "custom_" + Common.randomNumber
                    smc.sortingCategoryName = categoryName?.trim()?.toString()
                    smc.sortingUserID = Common.getUserID(this@AddEditCategoriesActivity).toString()
                    smc.sortingStreamType = adapterType
                    smc.sortingType = "true"
                    smc.sortingPos = last + 1
                    // The tab is reloaded from the repository after the insert, and the new row
                    // only appears through that reload.
                    Common.repo?.addCustomSortingCategories(smc)

                    when (adapterType) {
                        "movies" -> notifyMoviesAdapter()
                        "series" -> notifySeriesAdapter()
                        "live" -> notifyLiveAdapter()
                    }
                    // The count text is updated after the reload so it reflects the new list size.
                    updateItemsCountText()

                    Common.showToast(this@AddEditCategoriesActivity, resources.getString(R.string.category_added_successfully))
                    hideDialogShadow()
                    when (adapterType) {
                        "movies" -> binding?.rvCategoriesMovies?.requestFocus()
                        "series" -> binding?.rvCategoriesSeries?.requestFocus()
                        "live" -> binding?.rvCategoriesLive?.requestFocus()
                    }

                    // If any step above throws, the exception is swallowed before dismiss, so the
                    // dialog stays open.
                    dismiss()
                } catch (_: Exception) {
                }
            } else {
                // A duplicate name leaves the dialog open so the name can be edited.
                try {
                    Common.showToast(this@AddEditCategoriesActivity, getString(R.string.category_already_exists))
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Full-screen category popup for the tab in focus. It sets its title from
     * currentlyFocusedTabIndex and starts LoadCategoriesTask on the activity's lifecycleScope, so
     * that work is cancelled with the activity, not with the dialog.
     */
    inner class CustomDialogCategories(private val context: Activity, val liveStreamCustomCategoryID: String?) : Dialog(context) {
        private var tvTitle: TextView? = null
        var containerLoadingCategories: LinearLayout? = null
        var tvNoLiveCategoryAvailable: TextView? = null
        var rvCategories: DpadRecyclerView? = null

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.categories_popup_tv_guide)
            // MATCH_PARENT on both axes plus a null background make the window cover the screen
            // without the default dialog frame.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(null)

            containerLoadingCategories = findViewById(R.id.container_loading_categories)
            rvCategories = findViewById(R.id.rv_categories)
            tvNoLiveCategoryAvailable = findViewById(R.id.tv_no_record_found)

            tvTitle = findViewById(R.id.tv_title)
            if (currentlyFocusedTabIndex == 0) {
                tvTitle?.text = getString(R.string.live_categories)
            } else if (currentlyFocusedTabIndex == 1) {
                tvTitle?.text = getString(R.string.movie_categories)
            } else {
                tvTitle?.text = getString(R.string.series_categories)
            }
            loadCategoriesFromDB()
        }

        fun loadCategoriesFromDB() {
            lifecycleScope.launch(Dispatchers.Main) {
                LoadCategoriesTask(this@CustomDialogCategories, this@AddEditCategoriesActivity).run()
            }
        }

        /**
         * Only the first row is rebound; every other row keeps its current binding.
         */
        fun notifyCategoriesAdapter() {
            try {
                movieSeriesCategoryAdapter?.notifyItemChanged(0)
            } catch (_: Exception) {
            }
        }

        /**
         * Sets spacing, alignment and scrolling for the popup list and attaches the shared
         * movieSeriesCategoryAdapter, which may still be null at this point. Unlike the tab lists,
         * focus may leave this list through any edge.
         */
        fun setupCategoriesRecyclerView() {
            rvCategories?.addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.create(
                    rvCategories?.resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)!!,
                    rvCategories?.resources?.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list)!!,
                    rvCategories?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)!!
                )
            )
            rvCategories?.setExtraLayoutSpaceStrategy(ExtraLayoutSpaceProvider(this))
            val pruneStrategy = ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.5f)
            val fadeEdgeStrategy = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f)
            rvCategories?.setParentAlignment(pruneStrategy, true)
            rvCategories?.setChildAlignment(fadeEdgeStrategy, true)
            val interpolator = LinearInterpolator()
            rvCategories?.setSmoothScrollBehavior(SmoothScrollConfig(interpolator))

            rvCategories?.setHasFixedSize(true)
            rvCategories?.setFocusOutAllowed(true, true)
            rvCategories?.setFocusOutSideAllowed(true, true)
            rvCategories?.adapter = movieSeriesCategoryAdapter
            rvCategories?.addOnLayoutCompletedListener(LayoutCompletedListener())
        }
    }

    /**
     * Restyles a tab or button by its tag. Gaining focus gives white text and the selected state;
     * losing focus restores the theme colour and clears selection. The add button only changes
     * colour when it gains focus. Views with other tags or no tag are ignored, and any exception
     * is swallowed.
     */
    inner class OnFocusChangeListener(private val view: View?) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                if (hasFocus) {
                    if (view != null && view.tag != null) {
                        if (view.tag == "tabb_live") {
                            binding?.tabbLive?.setTextColor(ResourcesCompat.getColor(
                                this@AddEditCategoriesActivity.getResources(),
                                R.color.white, null))
                            binding?.tabbLive?.setSelected(true)
                        } else if (view.tag == "tabb_movies") {
                            binding?.tabbMovies?.setTextColor(ResourcesCompat.getColor(
                                this@AddEditCategoriesActivity.getResources(),
                                R.color.white, null))
                            binding?.tabbMovies?.setSelected(true)
                        } else if (view.tag == "tabb_series") {
                            binding?.tabbSeries?.setTextColor(ResourcesCompat.getColor(
                                this@AddEditCategoriesActivity.getResources(),
                                R.color.white, null))
                            binding?.tabbSeries?.setSelected(true)
                        } else if (view.tag == "btn_back") {
                            binding?.btnBack?.setTextColor(ResourcesCompat.getColor(
                                this@AddEditCategoriesActivity.getResources(),
                                R.color.white, null))

                            binding?.btnBack?.setSelected(true)
                        } else if (view.tag == "btn_add_custom_category") {
                            binding?.btnAddCustomCategory?.setTextColor(ResourcesCompat.getColor(
                                this@AddEditCategoriesActivity.getResources(),
                                R.color.white, null))
                        }
                    }
                } else {
                    if (view != null && view.tag != null) {
                        if (view.tag == "tabb_live") {
                            binding?.tabbLive?.setTextColor(this@AddEditCategoriesActivity.colorAccordingToTheme)
                            binding?.tabbLive?.setSelected(false)
                        } else if (view.tag == "tabb_movies") {
                            binding?.tabbMovies?.setTextColor(this@AddEditCategoriesActivity.colorAccordingToTheme)
                            binding?.tabbMovies?.setSelected(false)
                        } else if (view.tag == "tabb_series") {
                            binding?.tabbSeries?.setTextColor(this@AddEditCategoriesActivity.colorAccordingToTheme)
                            binding?.tabbSeries?.setSelected(false)
                        } else if (view.tag == "btn_back") {
                            binding?.btnBack?.setTextColor(this@AddEditCategoriesActivity.colorAccordingToTheme)
                            binding?.btnBack?.setSelected(false)
                        } else if (view.tag == "btn_add_custom_category") {
                            binding?.btnAddCustomCategory?.setTextColor(this@AddEditCategoriesActivity.colorAccordingToTheme)
                            binding?.btnAddCustomCategory?.setSelected(false)
                        }
                    }
                }

            } catch (_: Exception) {
            }
        }
    }
}
