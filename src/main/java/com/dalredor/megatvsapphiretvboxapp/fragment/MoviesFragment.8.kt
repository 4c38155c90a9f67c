package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.ChildAlignment
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.OnViewHolderSelectedListener
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.SmoothScrollByBehavior
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesFragment : Fragment() {
    private var contextt: Context? = null
    private var movieCategoriesAdapter: MovieCategoriesAdapter? = null
    private var rowIndex = 0
    /**
     * Rebuilt on each resume pass. Whether it is empty decides if the favorites row is updated or
     * removed.
     */
    private var movieFavouritesListFromLocalDB = ArrayList<LiveStreamsDBModel>()
    private var fetchFavoritesFromLocalDB: Job? = null
    private var zoom_in_categories_title: Animation? = null
    private var zoom_out_categories_title: Animation? = null
    private var layoutManagerMainContent: RecyclerView.LayoutManager? = null
    /**
     * Gates zoomInCategoriesTitle. While false, selection changes only collapse the sidebar.
     */
    private var shouldWorkZoomInAnimationOnVODTopTiles = false

    fun updateMoviesAdapterAfterResume(categoryID: String?, streamIDList: ArrayList<String>) {
        try {
            // Cancels any earlier resume pass still running, so only the latest call updates the
            // rows. Cancelling a finished or null job is a no-op, and any exception is swallowed.
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (ignored: Exception) {

        }
        // Runs on the main thread because every branch touches adapters or the activity's rows.
        // The job is stored so the next call can cancel it.
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            // Cleared at the start of each pass, so the emptiness check below only sees favorites
            // gathered in this pass.
            movieFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
            }
            // With favorites present, the row at rowIndex is updated in place rather than removed.
            if (movieFavouritesListFromLocalDB.isNotEmpty()) {
                val favoriteModel = createAndReturnFavoriteModel()
                movieCategoriesAdapter?.updateAdapterAfterResume(
                    favoriteModel,
                    rowIndex,
                    categoryID,
                    streamIDList
                )
            } else {
                AppConst.isMovieFavoritesRowShowing = false
                // When resumed from "search" or "Top_Picks_Adapter", the favorites row is not
                // removed by index. Top picks and continue watching are refreshed instead.
                if (AppConst.isMoviesFragmentResumedFrom != "search"
                    && AppConst.isMoviesFragmentResumedFrom != "Top_Picks_Adapter"
                ) {
                    // In the rowIndex 0 path, categoryID is force-unwrapped, so callers must pass
                    // a non-null ID whenever the favorites row can be at index 0.
                    if (rowIndex == 0) {
                        removeFavoriteRowAndNotifyAdapter()
                        (contextt as DashboardTVActivity).notifyMoviesRowWithCategoryID(categoryID!!)
                    } else if (rowIndex == 1) {
                        if (contextt is DashboardTVActivity) {
                            removeFavoriteRowAndNotifyAdapter()
                            (contextt as DashboardTVActivity)
                                .notifySubAdapterWithStreamIDAfterResumeMovies(streamIDList)
                        }
                    } else if (AppConst.isMoviesFragmentResumedFrom == ""
                        && contextt is DashboardTVActivity
                    ) {
                        // For any other rowIndex, the row is only removed when no resume origin
                        // was recorded ("").
                        movieCategoriesAdapter?.removeFavoriteRow()
                        (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                        (contextt as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                        (contextt as DashboardTVActivity)
                            .notifySubAdapterWithStreamIDAfterResumeMovies(streamIDList)
                    }
                } else if (contextt is DashboardTVActivity) {
                    (contextt as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIDList)
                    (contextt as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    movieCategoriesAdapter?.removeFavoritesRowFromTopPicks()
                }
            }
            // The origin is reset after every pass, so a later resume that sets no origin takes
            // the default path.
            AppConst.isMoviesFragmentResumedFrom = ""
        }
    }

    fun zoomInCategoriesTitle(index: Int) {
        try {
            if (shouldWorkZoomInAnimationOnVODTopTiles) {
                val lastVisibleItem =
                    layoutManagerMainContent?.getChildAt(0)
                val lastVisibleItemFirstTextView =
                    lastVisibleItem?.findViewById<TextView?>(R.id.category_name)
                if (lastVisibleItemFirstTextView != null) {
                    // getChildAt(0) is the first attached layout child, not adapter position 0.
                    // Only that visible row's title is animated.
                    layoutManagerMainContent?.getChildAt(0)
                        ?.findViewById<TextView?>(R.id.category_name)?.let {
                            val textView = it
                            // A bottom padding of 0 marks the title as not zoomed. This stops
                            // repeated calls from restarting the animation on an already enlarged
                            // title.
                            if (textView.paddingBottom == 0) {
                                contextt?.let { it1 ->
                                    textView.setTextColor(
                                        Common.getColorAccordingToTheme(
                                            it1, ThemeColors.i
                                        )
                                    )
                                    textView.alpha = 1f
                                }
                                textView.startAnimation(zoom_in_categories_title)
                                // Grows the bottom padding from 0 to 12 px over 300 ms, alongside
                                // the zoom animation.
                                val valueAnimator =
                                    ValueAnimator.ofInt(0, 12)
                                valueAnimator.duration = 300L
                                // setPadding also forces left, top and right padding to 0 on every
                                // frame.
                                valueAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
                                    textView.setPadding(0, 0, 0, valueAnimator.animatedValue as Int)
                                }
                                valueAnimator.start()
                            }
                        }
                }
            }
        } catch (ignored: Exception) {

        }
        // Runs even when the zoom is skipped or throws, so the sidebar collapses on every
        // selection change.
        collapseQuickActionsSidebar()
    }

    fun zoomOutCategoriesTitle(index: Int) {
        try {
            val lastVisibleItem =
                layoutManagerMainContent?.getChildAt(0)
            val lastVisibleItemFirstTextView =
                lastVisibleItem?.findViewById<TextView?>(R.id.category_name)
            if (lastVisibleItemFirstTextView != null) {
                // Same lookup as above. The null check just before makes the force-unwrap hold
                // unless the child changes between the two calls.
                val textView = layoutManagerMainContent?.getChildAt(0)
                    ?.findViewById<TextView?>(R.id.category_name)!!
                if (textView.paddingBottom > 0) {
                    contextt?.let { it1 ->
                        textView.setTextColor(
                            Common.getColorAccordingToTheme(
                                it1, ThemeColors.i
                            )
                        )
                        textView.startAnimation(
                            zoom_out_categories_title
                        )
                    }
                    // Animates down from the current padding rather than from 12. A zoom-in
                    // interrupted at, say, 7 px shrinks from 7 to 0 with no jump.
                    val valueAnimator = ValueAnimator.ofInt(
                        textView.paddingBottom,
                        0
                    )
                    valueAnimator.duration = 300L
                    valueAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
                        textView.setPadding(0, 0, 0, valueAnimator.animatedValue as Int)
                    }
                    valueAnimator.start()
                }
                // The title is dimmed even when padding was already 0, so unselected rows always
                // end at half opacity.
                textView.alpha = 0.5f
            }
        } catch (ignored: Exception) {

        }
        collapseQuickActionsSidebar()
    }

    /**
     * Full-screen category picker. The null background lets the layout draw its own backdrop.
     */
    inner class CustomDialogMovieCategories(context: Activity) :
        Dialog(context) {
        private var tvTitle: TextView? = null
        private var rvCategories: DpadRecyclerView? = null
        private var movieSeriesCategoryAdapter: MovieSeriesCategoryAdapter? = null
        private var tvNoLiveCategoryAvailable: TextView? = null
        private var containerLoadingCategories: LinearLayout? = null
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.categories_popup_tv_guide)
            window?.setLayout(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            window?.setBackgroundDrawable(null)
            containerLoadingCategories =
                findViewById(R.id.container_loading_categories)
            rvCategories = findViewById(R.id.rv_categories)
            tvNoLiveCategoryAvailable = findViewById(R.id.tv_no_record_found)
            tvTitle = findViewById(R.id.tv_title)
            tvTitle?.text = getString(R.string.movie_categories)
            loadCategoriesFromDB()
        }

        private fun loadCategoriesFromDB() {
            // This is the fragment's lifecycleScope, since the class is inner. The coroutine is
            // tied to the fragment's lifecycle, not the dialog's.
            lifecycleScope.launch(Dispatchers.Main) {
                // Setup runs synchronously on the main thread, so the loading container is shown
                // and hidden within the same pass.
                containerLoadingCategories?.visibility = View.VISIBLE
                setupCategoriesRecyclerView()
                containerLoadingCategories?.visibility = View.GONE
            }
        }

        fun notifyCategoriesAdapter() {
            try {
                // Only position 0 is refreshed.
                movieSeriesCategoryAdapter?.notifyItemChanged(0)
            } catch (ignored: Exception) {

            }
        }

        fun setupCategoriesRecyclerView() {
            rvCategories?.addItemDecoration(
                DpadLinearSpacingDecoration.create(
                    rvCategories?.resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)!!,
                    rvCategories?.resources?.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list)!!,
                    rvCategories?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)!!
                )
            )
            rvCategories?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Lays out one extra viewport height past the end, so rows are ready before
                    // D-pad scrolling reaches them. Returns 0 when the view is gone.
                    return rvCategories?.height ?: 0
                }
            })
            // Keeps the selected item at the vertical centre (0.5f) of the list, measured from the
            // min edge with no offset.
            val parentAlignment = ParentAlignment(
                ParentAlignment.Edge.MIN,
                0,
                0.5f
            )
            // Aligns the child's own centre (0.5f) to that keyline.
            val childAlignment = ChildAlignment(
                0,
                0.5f
            )
            rvCategories?.setParentAlignment(parentAlignment, true)
            rvCategories?.setChildAlignment(childAlignment, true)
            val linearInterpolator = LinearInterpolator()
            rvCategories?.setSmoothScrollBehavior(
                object : SmoothScrollByBehavior {
                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        // UNDEFINED_DURATION leaves RecyclerView to derive the duration from the
                        // scroll distance. The linear interpolator keeps the speed constant.
                        return RecyclerView.UNDEFINED_DURATION
                    }

                    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                        return linearInterpolator
                    }
                }
            )
            rvCategories?.setHasFixedSize(true)
            // Lets D-pad focus leave the list at both ends and both sides, so the dialog's other
            // views stay reachable.
            rvCategories?.setFocusOutAllowed(true, true)
            rvCategories?.setFocusOutSideAllowed(true, true)
            rvCategories?.adapter = movieSeriesCategoryAdapter
            rvCategories?.addOnViewHolderSelectedListener(object : OnViewHolderSelectedListener {
                override fun onViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subPosition: Int
                ) {
                }
            })
        }
    }

    /**
     * Sort picker. The codes "0", "1", "2" and "3" mean default, recently added, A–Z and Z–A, and
     * the chosen code is written under "VODSort".
     */
    inner class CustomDialogSorting(private val c: Activity) :
        Dialog(c) {
        private var btnSubmit: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var rbDefault: RadioButton? = null
        private var rbRecentlyAdded: RadioButton? = null
        private var rbAscending: RadioButton? = null
        private var rbDescending: RadioButton? = null
        private var containerTitle: TextView? = null
        private var containerDefault: LinearLayout? = null
        private var containerRecentlyAdded: LinearLayout? = null
        private var containerAscending: LinearLayout? = null
        private var containerDescending: LinearLayout? = null
        private var tvDefault: TextView? = null
        private var tvRecentlyAdded: TextView? = null
        private var tvAscending: TextView? = null
        private var tvDescending: TextView? = null
        private var sorting: String
        private var finalSortingSubtitleTextToUpdate: String

        /**
         * Both start empty. onCreate then sets sorting from the saved preference, while the
         * subtitle text stays empty until an option is clicked.
         */
        init {
            sorting = ""
            finalSortingSubtitleTextToUpdate = ""
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.search_tv_custom_dialog)
            window?.setLayout(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            window?.setBackgroundDrawable(null)
            tvDefault = findViewById(R.id.tv_default_sort)
            tvRecentlyAdded = findViewById(R.id.tv_recently_added)
            tvAscending = findViewById(R.id.tv_ascending)
            tvDescending = findViewById(R.id.tv_descending)
            btnSubmit = findViewById(R.id.submit_btn)
            btnCancel = findViewById(R.id.cancel_tv_search_btn)
            containerDefault = findViewById(R.id.container_default_sort_search)
            containerRecentlyAdded =
                findViewById(R.id.container_recently_added_search)
            containerAscending = findViewById(R.id.container_ascending)
            containerDescending = findViewById(R.id.container_descending)
            rbDefault = findViewById(R.id.rb_default_sort_search)
            rbRecentlyAdded = findViewById(R.id.rb_recently_added_search)
            rbAscending = findViewById(R.id.rb_ascending_tv_search)
            rbDescending = findViewById(R.id.rb_descending_tv_search)
            containerTitle = findViewById(R.id.container_title)
            containerTitle?.text = "Sort"
            // Needs contextt to be set before the dialog is shown. Any saved value other than the
            // three known orders falls back to default ("0").
            when (Common.getVODSubCatSort(contextt!!)) {
                AppConst.SORT_ORDER_RECENT -> {
                    sorting = "1"
                    rbRecentlyAdded?.isChecked = true
                    tvRecentlyAdded?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            ThemeColors.c_(contextt!!)
                        )
                    )
                }

                AppConst.SORT_ORDER_ASC -> {
                    sorting = "2"
                    rbAscending?.isChecked = true
                    tvAscending?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            ThemeColors.c_(contextt!!)
                        )
                    )
                }

                AppConst.SORT_ORDER_DESC -> {
                    sorting = "3"
                    rbDescending?.isChecked = true
                    tvDescending?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            ThemeColors.c_(contextt!!)
                        )
                    )
                }

                else -> {
                    sorting = "0"
                    rbDefault?.isChecked = true
                    tvDefault?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            ThemeColors.c_(contextt!!)
                        )
                    )
                }
            }

            containerDefault?.setOnClickListener { view: View? ->
                sorting = "0"
                setSortingAsDefault()
                finalSortingSubtitleTextToUpdate = getString(R.string.defaultt)
            }
            containerRecentlyAdded?.setOnClickListener { view: View? ->
                sorting = "1"
                setSortingAsRecentlyAdded()
                finalSortingSubtitleTextToUpdate = getString(R.string.recently_added)
            }
            containerAscending?.setOnClickListener { view: View? ->
                sorting = "2"
                setSortingAsAscendingOrder()
                finalSortingSubtitleTextToUpdate = "A - Z"
            }
            containerDescending?.setOnClickListener { view: View? ->
                sorting = "3"
                setSortingAsDescendingOrder()
                finalSortingSubtitleTextToUpdate = "Z - A"
            }
            // The focus flag is ignored, so styling is reapplied on both gaining and losing focus.
            containerDefault?.onFocusChangeListener =
                View.OnFocusChangeListener setOnClickListener@{ _: View?, _: Boolean ->
                    setFocusAccordingToTheme(
                        containerTitle,
                        containerDefault,
                        tvDefault,
                        rbDefault
                    )
                }
            containerRecentlyAdded?.onFocusChangeListener =
                View.OnFocusChangeListener setOnClickListener@{ _: View?, _: Boolean ->
                    setFocusAccordingToTheme(
                        containerTitle,
                        containerRecentlyAdded,
                        tvRecentlyAdded,
                        rbRecentlyAdded
                    )
                }
            containerAscending?.onFocusChangeListener =
                View.OnFocusChangeListener setOnClickListener@{ _: View?, _: Boolean ->
                    setFocusAccordingToTheme(
                        containerTitle,
                        containerAscending,
                        tvAscending,
                        rbAscending
                    )
                }
            containerDescending?.onFocusChangeListener =
                View.OnFocusChangeListener setOnClickListener@{ _: View?, _: Boolean ->
                    setFocusAccordingToTheme(
                        containerTitle,
                        containerDescending,
                        tvDescending,
                        rbDescending
                    )
                }
            btnSubmit?.setOnClickListener { view: View? ->
                try {
                    // The preference is written and the list re-sorted only when the choice
                    // differs from the saved one. Resubmitting the same order just closes the
                    // dialog.
                    val previousSort = Common.getVODSubCatSort(contextt)!!
                    if (previousSort != sorting) {
                        if (contextt != null) {
                            val sharedPref =
                                contextt!!.getSharedPreferences(
                                    AppConst.SETTINGS_SHARED_PREFERENCE,
                                    Context.MODE_PRIVATE
                                )
                            if (sharedPref != null) {
                                val editor = sharedPref.edit()
                                if (editor != null) {
                                    editor.putString(
                                        "VODSort",
                                        sorting
                                    )?.apply()
                                }
                            }
                        }
                        // Sorting runs after the new order is applied to the editor, so it reads
                        // the updated value.
                        performSorting()
                    }
                    // If reading or writing the preference throws, dismiss is skipped and the
                    // dialog stays open.
                    dismiss()
                } catch (ignored: Exception) {

                }
            }
            btnCancel?.setOnClickListener { view: View? -> dismiss() }
        }
    }
}
