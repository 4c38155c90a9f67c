package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import J2.a_2 as ColorRes
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesFragment : Fragment() {

    private var binding: FragmentSeriesBinding? = null
    private var layoutManagerMoviesSlider:RecyclerView.LayoutManager? = null
    private var layoutManagerMainContent:RecyclerView.LayoutManager? = null
    private var customDialogSeriesCategories: CustomDialogSeriesCategories? = null
    private var tempRange = 0
    private var offset = 0
    private var blockDPAD: Boolean = false
    private var isFavoritesRowRemoved: Boolean = false
    private var areMoreMoviesAvailableInDB: Boolean = false
    private val DpadPauseTime = 500
    private val DpadPauseTimeLeftRight = 150
    private val DpadPauseTimeDialog = 150
    private var currentlyZoomRecyclerViewIndex = -1
    private var zoom_in_vod_title_first_row_only: Animation? = null
    private var zoom_in_vod_title: Animation? = null
    private var zoom_out_vod_title: Animation? = null
    private var zoom_out_categories_title: Animation? = null
    private var zoom_in_categories_title: Animation? = null
    private var finalSeriesList = ArrayList<SeriesModelClass>()
    private var seriesSliderAdapter: MoviesSliderAdapter? = null
    private var DPADLastPressTimeVOD: Long = 0
    private var DPADLastPressTimeDialog: Long = 0
    private var pauseAndActivateListenersFromResumePause: Boolean = false
    private var rootNode = ""
    private var slideDown: Animation? = null
    private var fadeIn: Animation? = null
    private var totalLoadedItemsInRecyclerview = 0
    internal var rowIndex = -1
    private var shouldWorkZoomInAnimationOnVODTopTiles: Boolean = true
    private var setSliderImages = ArrayList<RecentMoviesInfoModel>()
    private val constraintSetQuickActionSidebar: ConstraintSet = ConstraintSet()
    private val constraintSetMainContent: ConstraintSet = ConstraintSet()
    private val constraintSetMainContent2: ConstraintSet = ConstraintSet()
    private val constraintSetHeadertitles: ConstraintSet = ConstraintSet()
    private var isSidebarOpened: Boolean = false
    private var isReLoadingContent: Boolean = false
    private var currentlySelectedFocusedItemIndexSliderAdapter: Int = 0
    internal var seriesCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()
    private val seriesFavouritesListFromLocalDB = ArrayList<SeriesDBModel>()
    private var seriesFavoriteValueEventListener: ValueEventListener? = null
    private var firebaseDBReference: DatabaseReference? = null

    //variables for paging concept
    private var chunkSize = 10
    private var scale: Float = 0f
    private var fromOnCreate = true
    internal var totalCount: Int = 0

    private var fetchCategoriesFromDBJob: Job? = null
    private var fetchFavoritesFromLocalDB: Job? = null
    private var fetchMoreSeriesFromDBJob: Job? = null
    private var seriesFavoriteListenerJob: Job? = null

    internal var contextt: Context? = null
    internal var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null

    private var screenNumber = 0



    /**
     * Highlights the title of the row at finalIndex and records index as the zoomed row. If that
     * row is the adapter's last one and the database has more rows, it starts the next page load.
     * Each half has its own try block, so a failure in the styling half does not stop the paging
     * check.
     */
    private fun animateCurrentlySelectedRowIndexTitle(finalIndex: Int, index: Int) {
        try {
            if (layoutManagerMainContent?.findViewByPosition(finalIndex) != null) {
                if (layoutManagerMainContent?.findViewByPosition(finalIndex)
                        ?.findViewById<View?>(R.id.category_name) != null
                ) {
                    val category_name =
                        layoutManagerMainContent?.findViewByPosition(finalIndex)?.findViewById<TextView?>(R.id.category_name)
                    contextt?.let { ctx ->
                        category_name?.setTextColor(
                            Common.getColorAccordingToTheme(
                                ctx,
                                ColorRes.i
                            )
                        )
                        category_name?.alpha = 1f
                        // RTL layouts get 15 as the bottom padding and other layouts get 10, both
                        // passed through Common.convertPixeltoDp.
                        val padding =
                            if (Common.isSelectedLocaleRTL(contextt)) Common.convertPixeltoDp(
                                15,
                                requireContext()
                            ) else Common.convertPixeltoDp(10, requireContext())
                        category_name?.setPadding(0, 0, 0, padding)
                        // A value of -1 means no row has been zoomed yet, so the first highlight
                        // uses its own first-row animation.
                        if (currentlyZoomRecyclerViewIndex == -1) {
                            category_name?.startAnimation(zoom_in_vod_title_first_row_only)
                        } else {
                            category_name?.startAnimation(zoom_in_vod_title)
                        }
                    }
                }
                // Updated only when the row's view is laid out, so a row that is off screen leaves
                // the previous zoomed index in place.
                currentlyZoomRecyclerViewIndex = index
            }
        } catch (e: Exception) {
        }

        try {
            seriesCategoriesAdapter?.let {
                // Reaching the last loaded row is the trigger for paging. With no more data in the
                // database, the progress bar stays hidden.
                if (finalIndex == (it.itemCount - 1)) {
                    if (areMoreMoviesAvailableInDB) {
                        binding?.progressBar?.visibility = View.VISIBLE
                        fetchMoreSeriesFromDB()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Resets the row below finalIndex to the unfocused look: no padding, no animation, half alpha.
     */
    private fun animateNextRowIndexTitle(finalIndex: Int) {
        try {
            // Skipped until some row has been zoomed, so nothing is dimmed before the first
            // highlight.
            if (currentlyZoomRecyclerViewIndex >= 0) {
                if(layoutManagerMainContent!=null) {
                    if (layoutManagerMainContent?.findViewByPosition(finalIndex + 1) != null) {
                        val category_name = layoutManagerMainContent?.findViewByPosition(finalIndex + 1)
                            ?.findViewById<TextView?>(R.id.category_name) ?: return
                        contextt?.let { ctx ->
                            category_name.setTextColor(
                                Common.getColorAccordingToTheme(
                                    ctx,
                                    ColorRes.i
                                )
                            )
                            category_name.apply {
                                setPadding(0, 0, 0, 0)
                                clearAnimation()
                                alpha = 0.5f
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * Same reset as animateNextRowIndexTitle but for the row above. It runs even before any row
     * has been zoomed.
     */
    private fun animatePreviousRowIndexTitle(finalIndex: Int) {
        try {
            if(layoutManagerMainContent!=null) {
                if (layoutManagerMainContent?.findViewByPosition(finalIndex - 1) != null) {
                    val category_name = layoutManagerMainContent?.findViewByPosition(finalIndex - 1)
                        ?.findViewById<TextView?>(R.id.category_name) ?: return
                    contextt?.let { ctx ->
                        category_name.setTextColor(
                            Common.getColorAccordingToTheme(
                                ctx,
                                ColorRes.i
                            )
                        )
                        category_name.apply {
                            setPadding(0, 0, 0, 0)
                            clearAnimation()
                            alpha = 0.5f
                        }
                    }
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * The sidebar is shown only when the settings toggle exists and the stored status is
     * "visible". In every other case it is hidden.
     */
    private fun checkQuickActionsSidebarVisibilityStatus(){
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS){
            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt)=="visible"){
                this.showQuickActionsSidebar()
            } else{
                this.hideQuickActionsSidebar()
            }
        } else{
            this.hideQuickActionsSidebar()
        }
    }

    /**
     * Follows the same two conditions as checkQuickActionsSidebarVisibilityStatus. Only the second
     * argument changes, and it is true only when the sidebar is visible.
     */
    private fun checkSliderRecyclerviewFocusOutAllowedStatus(){
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS){
            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt)=="visible"){
                binding?.rvSliderMovies?.b0(false, true)
            } else{
                binding?.rvSliderMovies?.b0(false, false)
            }
        } else{
            binding?.rvSliderMovies?.b0(false, false)
        }
    }

    /**
     * Removes the focus highlight from both quick actions.
     */
    private fun collapseQuickActionsSidebar(){
        try{
            binding?.containerSort?.background=null
            binding?.containerViewAllCategories?.background=null
        } catch (e:Exception){}
    }


    /**
     * Builds the synthetic favorites row. Calling it also sets the global
     * AppConst.seriesFavoritesRowShowing flag as a side effect.
     */
    private fun createAndReturnFavoriteModel(): SeriesModelClass {
        AppConst.seriesFavoritesRowShowing = true
        val smc = SeriesModelClass()
        smc.currentIndexPosition = 0
        // "-1" is the category ID used for the favorites row.
        smc.liveStreamCategoryID = "-1"
        smc.liveStreamCategoryName = getString(R.string.favorites_camel_case)
        smc.seriesList = seriesFavouritesListFromLocalDB
        // The counter is the list size at the moment this is called. It is not updated if the
        // favorites list changes later.
        smc.liveStreamCounter = seriesFavouritesListFromLocalDB.size
        return smc
    }

    /**
     * Exactly one quick action is highlighted at a time, so the other one is cleared here.
     */
    private fun currentFocusOnQuickActionsSort(){
        binding?.containerSort?.background=ContextCompat.getDrawable(requireContext(), R.drawable.shape_quick_settings_item_focused)
        binding?.containerViewAllCategories?.background=null
    }

    /**
     * Mirrors currentFocusOnQuickActionsSort. The sort highlight is cleared so only this item
     * shows focus.
     */
    private fun currentFocusOnQuickActionsViewAllCategories(){
        binding?.containerViewAllCategories?.background=ContextCompat.getDrawable(requireContext(), R.drawable.shape_quick_settings_item_focused)
        binding?.containerSort?.background=null
    }


    private fun fetchMoreSeriesFromDB(){
        try {
            // Any earlier paging load is cancelled first, so only one runs at a time and pages are
            // not appended twice.
            fetchMoreSeriesFromDBJob?.cancelChildren()
            fetchMoreSeriesFromDBJob?.cancel()
        } catch (_: Exception){}
        // The database read runs on IO. The adapter is then updated back on Main, after the IO
        // block has finished filling newMoviesList.
        fetchMoreSeriesFromDBJob = lifecycleScope.launch(Dispatchers.Main){
            val newMoviesList = ArrayList<LiveStreamCategoryIdDBModel>()
            withContext(Dispatchers.IO){
                fetchMoreSeriesFromDBWorker(newMoviesList,this@SeriesFragment)
            }
            // If the job is cancelled during the IO read, this line is not reached and no partial
            // page is added.
            seriesCategoriesAdapter?.addMoreData(newMoviesList)
        }
    }



}
