package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.ChildAlignment
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesFragment : Fragment() {
    private var layoutManagerMainContent: RecyclerView.LayoutManager? =null
    private var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null
    var contextt: Context? = null
    private var rowIndex: Int = 0
    private val seriesFavouritesListFromLocalDB = ArrayList<SeriesDBModel>()
    private var fetchFavoritesFromLocalDB: Job? = null
    private var shouldWorkZoomInAnimationOnVODTopTiles = false
    private var zoom_in_categories_title: Animation? = null
    private var zoom_out_categories_title: Animation? = null
    /**
     * Full-screen dialog for picking the series sort order, which is stored as "0" to "3".
     */
    inner class CustomDialogSorting(private val c: Activity) : Dialog(c){
        private var containerDefault: LinearLayout?= null
        private var containerRecentlyAdded: LinearLayout?  = null
        private var containerAscending: LinearLayout?  = null
        private var containerDescending: LinearLayout?  = null
        private var tvDefault: TextView? = null
        private var tvRecentlyAdded: TextView? = null
        private var tvAscending: TextView? = null
        private var tvDescending: TextView? = null
        private var rbDefault: RadioButton? = null
        private var rbRecentlyAdded: RadioButton? = null
        private var rbAscending: RadioButton? = null
        private var rbDescending: RadioButton? = null
        private var containerTitle: TextView? = null
        private var btnCancel: LinearLayout? = null
        private var btnSubmit: LinearLayout? = null
        /**
         * Only the row click handlers set this value, so it stays empty until a row is chosen.
         */
        private var sorting: String = ""
        private var finalSortingSubtitleTextToUpdate = ""

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.series_sorting_dialog)
            // Full-screen with no window background, so the layout draws its own backdrop.
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window!!.setBackgroundDrawable(null)
            containerDefault = findViewById(R.id.container_default)
            containerRecentlyAdded = findViewById(R.id.container_recently_added)
            containerAscending = findViewById(R.id.container_ascending)
            containerDescending = findViewById(R.id.container_descending)
            tvDefault = findViewById(R.id.tv_default)
            tvRecentlyAdded = findViewById(R.id.tv_recently_added)
            tvAscending = findViewById(R.id.tv_ascending)
            tvDescending = findViewById(R.id.tv_descending)
            rbDefault = findViewById(R.id.rb_default)
            rbRecentlyAdded = findViewById(R.id.rb_recently_added)
            rbAscending = findViewById(R.id.rb_ascending)
            rbDescending = findViewById(R.id.rb_descending)
            containerTitle = findViewById(R.id.container_title)
            btnCancel = findViewById(R.id.btn_cancel)
            btnSubmit = findViewById(R.id.btn_submit)

            // The stored codes "0" to "3" select a row. Any other value leaves no radio checked
            // and the subtitle empty.
            var sortingType = Common.getSeriesSubCatSort(contextt)
            when(sortingType){
                "0" -> {
                    setSortingAsDefault()
                    finalSortingSubtitleTextToUpdate = getString(R.string.defaultt)
                }
                "1" -> {
                    setSortingAsRecentlyAdded()
                    finalSortingSubtitleTextToUpdate = getString(R.string.recently_added)
                }
                "2" -> {
                    setSortingAsAscendingOrder()
                    finalSortingSubtitleTextToUpdate = "A - Z"
                }
                "3" -> {
                    setSortingAsDescendingOrder()
                    finalSortingSubtitleTextToUpdate = "Z - A"
                }
            }

            containerDefault?.setOnClickListener {
                sorting = "0"
                setSortingAsDefault()
                finalSortingSubtitleTextToUpdate = getString(R.string.defaultt)
            }

            containerRecentlyAdded?.setOnClickListener {
                sorting = "1"
                setSortingAsRecentlyAdded()
                finalSortingSubtitleTextToUpdate = getString(R.string.recently_added)
            }
            containerAscending?.setOnClickListener {
                sorting = "2"
                setSortingAsAscendingOrder()
                finalSortingSubtitleTextToUpdate = "A - Z"
            }
            containerDescending?.setOnClickListener {
                sorting = "3"
                setSortingAsDescendingOrder()
                finalSortingSubtitleTextToUpdate = "Z - A"
            }
            btnSubmit?.setOnClickListener {
                try{
                    var oldSorting = Common.getSeriesSubCatSort(contextt)
                    // Save and re-sort only when the choice differs from the stored one. An
                    // unchanged choice just closes the dialog.
                    if (oldSorting != sorting){
                        contextt?.let { activity ->
                            val editor = activity.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                            if (editor != null) {
                                // Saved under the "SeriesSort" key in the settings preferences.
                                // apply() updates the in-memory value at once, so performSorting
                                // below sees the new choice.
                                val isKidsModeAdded = editor.edit()?.putString("SeriesSort", sorting)
                                isKidsModeAdded?.apply()
                            }
                        }
                        performSorting()
                    }
                    // If saving or sorting throws, the exception is swallowed before this line and
                    // the dialog stays open.
                    dismiss()
                }catch (_:Exception){
                }
            }

            btnCancel?.setOnClickListener {
                try{
                    dismiss()
                }catch (_:Exception){
                }
            }
        }

        /**
         * Each of these setters checks its own radio and unchecks the other three, so exactly one
         * stays checked.
         */
        private fun setSortingAsDefault(){
            rbDefault?.isChecked = true
            rbRecentlyAdded?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }

        private fun setSortingAsRecentlyAdded(){
            rbRecentlyAdded?.isChecked = true
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }

        private fun setSortingAsAscendingOrder(){
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = false
            rbAscending?.isChecked = true
            rbDescending?.isChecked = false
        }

        private fun setSortingAsDescendingOrder(){
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = true
        }
    }

    fun updateSeriesFavoritesInAdapterFromLocalDB(calledFrom: String?, categoryID: String?, streamID: String?, position: Int) {
        try {
            // Cancel any earlier fetch first, so only the latest request clears and refills the
            // shared favourites list.
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (e: Exception) {
        }

        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            // The list is cleared on Main before the IO fetch fills it, so the checks below only
            // see this run's results.
            seriesFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
                fetchFavoriteSeriesFromLocalDB(this@SeriesFragment)
            }
            if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                val smc = createAndReturnFavoriteModel()
                seriesCategoriesAdapter?.addFavoritesInAdapter(smc, rowIndex, calledFrom, categoryID, streamID)
            } else {
                // With no favourites left, the flag is cleared and the favourites row is removed
                // instead of updated.
                AppConst.seriesFavoritesRowShowing = false
                seriesCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, position)

                // Refresh the other dashboard rows depending on the source: "top_picks" refreshes
                // continue watching, "continue_watching" refreshes top picks, and "popup"
                // refreshes both.
                if (calledFrom == "top_picks") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                    }
                } else if (calledFrom == "continue_watching") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                    }
                } else if (calledFrom == "popup") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                        (contextt as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                    }
                }
            }
        }
    }

    fun zoomInCategoriesTitle(index: Int) {
        try {
            var view : View?
            var tv: TextView?
            if (shouldWorkZoomInAnimationOnVODTopTiles){
                view = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)
                if(view != null){
                    tv = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)
                    if (tv != null) {
                        // A bottom padding of 0 marks the title as not zoomed, so repeated focus
                        // events do not restart the zoom.
                        if(tv.paddingBottom == 0){
                            contextt?.let {
                                tv.setTextColor(Common.getColorAccordingToTheme(it,R.attr.popup_heading))
                                tv.alpha = 1.0f
                                tv.startAnimation(zoom_in_categories_title)
                            }

                            // Animates over 300 ms from 0 up to 12. Each frame's value goes to
                            // zoomInCategoriesTitleLambda5.
                            val va = ValueAnimator.ofInt(0, 12)
                            va.duration = 300

                            va.addUpdateListener { valueAnimator ->

                                zoomInCategoriesTitleLambda5(tv, valueAnimator)
                            }
                            va.start()
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Runs even when the zoom was skipped or threw.
        collapseQuickActionsSidebar()
    }

    fun zoomOutCategoriesTitle(index: Int) {
        try {
            var view : View?
            var tv: TextView?
            view = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)
            if(view != null){
                tv = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)


                val bottomPadding: Int = tv?.paddingBottom ?: 0
                // Only a title with padding left, i.e. a zoomed one, gets the zoom-out animation.
                if (bottomPadding > 0) {
                    contextt?.let {
                        tv?.setTextColor(Common.getColorAccordingToTheme(it,R.attr.popup_heading))
                        tv?.startAnimation(zoom_out_categories_title)
                    }

                    // Animates from the current padding back to 0, for example 12 to 0 over 300
                    // ms.
                    var va = ValueAnimator.ofInt(tv!!.paddingBottom, 0)
                    va.duration = 300
                    va.addUpdateListener { valueAnimator ->

                        zoomOutCategoriesTitleLambda6(tv, valueAnimator)
                    }
                    va.start()
                }
                // The title is dimmed whenever the view is found, even if it was already zoomed
                // out.
                tv?.alpha = 0.5f
            }
        } catch (e: Exception) {
        }
        // Runs even when the zoom-out was skipped or threw.
        collapseQuickActionsSidebar()
    }

    /**
     * Dialog that lists the series categories and loads them on creation.
     */
    inner class CustomDialogSeriesCategories(context: Activity) : Dialog(context) {
        var tvNoLiveCategoryAvailable: TextView? = null
        var rvCategories: DpadRecyclerView? = null
        var containerLoadingCategories: LinearLayout?= null
        var movieSeriesCategoryAdapter: MovieSeriesCategoryAdapter? = null
        private var tvTitle: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.categories_popup_tv_guide)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(null)
            containerLoadingCategories = findViewById(R.id.container_loading_categories)
            rvCategories = findViewById(R.id.rv_categories)
            tvNoLiveCategoryAvailable = findViewById(R.id.tv_no_record_found)
            tvTitle = findViewById(R.id.tv_title)
            tvTitle?.text = getString(R.string.series_categories)
            loadCategoriesFromDB()
        }
        private fun loadCategoriesFromDB() {
            // Runs in the fragment's lifecycleScope, so loading continues after this dialog closes
            // and stops only with the fragment.
            lifecycleScope.launch(Dispatchers.Main) {
                loadSeriesCategoriesFromDB(this@CustomDialogSeriesCategories, this@SeriesFragment)
            }
        }

        /**
         * Binds whatever adapter movieSeriesCategoryAdapter holds when this runs, so it must be
         * assigned first.
         */
        internal fun setupCategoriesRecyclerView(){
            rvCategories?.addItemDecoration(
                DpadLinearSpacingDecoration.create(
                    rvCategories!!.resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                    rvCategories!!.resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list),
                    rvCategories!!.resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)))

            rvCategories?.setExtraLayoutSpaceStrategy(extraLayoutSpaceStrategy(this))
            // Parent and child alignment at 0.5 keep the selected category centred in the list.
            rvCategories?.setParentAlignment(ParentAlignment(ParentAlignment.Edge.MIN, fraction = 0.5f), true)
            rvCategories?.setChildAlignment(ChildAlignment(fraction = 0.5f), true)
            rvCategories?.setSmoothScrollBehavior(smoothScrollBehavior(LinearInterpolator()))
            rvCategories?.setHasFixedSize(true)
            // Focus may leave the list at both ends and to either side, so D-pad navigation can
            // reach the rest of the dialog.
            rvCategories?.setFocusOutAllowed(true, true)
            rvCategories?.setFocusOutSideAllowed(true, true)
            rvCategories?.adapter = movieSeriesCategoryAdapter
            rvCategories?.addOnViewHolderSelectedListener(categoriesScrollListener())
        }

        fun notifyCategoriesAdapter(){
            try {
                // Only the first category item is refreshed.
                movieSeriesCategoryAdapter?.notifyItemChanged(0)
            }catch (_:Exception){
            }
        }
    }
}
