/*
 * Runs the series screen of a TV dashboard. It has a top slider row and a paged vertical list of
 * category rows, each holding series posters read from the local repository, with a favourites row
 * that can sit at position 0. mainContentRecyclerView resets the paging state, builds the first
 * rows on the IO dispatcher and installs a new SeriesCategoriesAdapter; further pages come through
 * fetchMoreSeriesFromDB when the last loaded row gets selected. onKeyDown tracks how deep focus is
 * in screenNumber (header tab, slider, first row, deeper rows), swaps ConstraintSet layouts on
 * layout2 and blocks focus on whichever list is inactive. Favourites come either from the local
 * database or from a Firebase ValueEventListener that the lifecycle callbacks detach and attach
 * again, and two inner dialogs choose the sort order and browse categories.
 */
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
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity
import com.rubensousa.dpadrecyclerview.ParentAlignment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesPosterAdapter
import android.app.Dialog
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.rubensousa.dpadrecyclerview.ChildAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import androidx.core.content.res.ResourcesCompat
import android.content.res.ColorStateList

// This excerpt of SeriesFragment covers the D-pad key handling: it moves focus between the
// header, the slider and the main content, and opens or closes the quick actions sidebar.
//
// Members used here but declared in other parts of the class:
//   private fun checkQuickActionsSidebarVisibilityStatus()
//   private fun showQuickActionsSidebarText()
//   fun screenNo0_dpadUP()
//   fun screenNo1_dpadUP(isBackPressed: Boolean)
//   fun screenNo2_dpadUP(fromBackpress: Boolean)
class SeriesFragment : Fragment() {

    // region Variables
    private var binding: FragmentSeriesBinding? = null

    private var layoutManagerMoviesSlider:RecyclerView.LayoutManager? = null

    /**
     * Refreshed after every layout pass of rvMainContent by the listener added in
     * setupRecyclerviewOneTime. The row-title helpers look up row views through it, so until the
     * first layout has completed they find nothing and change nothing.
     */
    private var layoutManagerMainContent:RecyclerView.LayoutManager? = null

    /**
     * Kept so onResume can refresh the categories dialog when the fragment comes back while that
     * dialog is still showing; showCategoriesPopup replaces it with a new dialog each time.
     */
    private var customDialogSeriesCategories: CustomDialogSeriesCategories? = null

    /**
     * Exclusive end index into seriesCategoryList for the page that traverseDataAndReturnList is
     * building; mainContentRecyclerView puts it back to 0 before a full reload.
     */
    private var tempRange = 0

    /**
     * Index of the next category in seriesCategoryList to turn into a row.
     * traverseDataAndReturnList advances it by one per row it builds, and mainContentRecyclerView
     * resets it to 0 so a reload starts from the first category again.
     */
    private var offset = 0

    /**
     * Set when a load finds no series, so DPAD_DOWN is consumed instead of moving into hidden,
     * empty lists; cleared again as soon as a load produces rows.
     */
    private var blockDPAD: Boolean = false

    /**
     * Set by favoriteRowRemoved and consumed once by screenNo2_dpadUP, which then brings the
     * slider back even when rowIndex no longer matches the favourites row number after the
     * removal.
     */
    private var isFavoritesRowRemoved: Boolean = false

    /**
     * True while traverseDataAndReturnList has categories left unread.
     * animateCurrentlySelectedRowIndexTitle starts another page load only when this is set, so it
     * doubles as the end-of-data marker for paging.
     */
    private var areMoreMoviesAvailableInDB: Boolean = false

    /**
     * Minimum gap in milliseconds between two accepted UP or DOWN presses in onKeyDown; a press
     * that arrives sooner is consumed and changes nothing.
     */
    private val DpadPauseTime = 500

    /**
     * Gap in milliseconds applied to LEFT and RIGHT presses while a poster (rl_outer) has focus.
     */
    private val DpadPauseTimeLeftRight = 150

    /**
     * Gap in milliseconds between accepted UP or DOWN presses inside the categories dialog.
     */
    private val DpadPauseTimeDialog = 150

    /**
     * Adapter position of the row whose title was last zoomed in, or -1 when none. The value -1
     * selects the first-row-only zoom animation and makes animateNextRowIndexTitle and
     * resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser do nothing.
     */
    private var currentlyZoomRecyclerViewIndex = -1

    /**
     * The title animations below stay null until initAnimations loads the right-to-left or
     * left-to-right variant of each, which onCreateView does only when an activity is attached.
     */
    private var zoom_in_vod_title_first_row_only: Animation? = null

    private var zoom_in_vod_title: Animation? = null

    private var zoom_out_vod_title: Animation? = null

    private var zoom_out_categories_title: Animation? = null

    private var zoom_in_categories_title: Animation? = null

    private var finalSeriesList = ArrayList<SeriesModelClass>()

    // Sub‑components
    private var seriesSliderAdapter: MoviesSliderAdapter? = null

    /**
     * Time of the last accepted D-pad press in onKeyDown. UP, DOWN, LEFT and RIGHT all read and
     * write this one value, so an accepted press in one direction also delays the next press in
     * another.
     */
    private var DPADLastPressTimeVOD: Long = 0

    /**
     * Time of the last UP or DOWN press that the categories dialog let through.
     */
    private var DPADLastPressTimeDialog: Long = 0

    /**
     * Set when a category opens the view-all screen. onPause then detaches the Firebase favourites
     * listener, and onResume attaches it again once and clears the flag, but only when the
     * categories dialog is still showing.
     */
    private var pauseAndActivateListenersFromResumePause: Boolean = false

    /**
     * Per-user Firebase child under which favourites are stored. It is filled in initFirstTimeCode
     * only in Firebase storage mode, and it is passed to every SeriesCategoriesAdapter that gets
     * built.
     */
    private var rootNode = ""

    private var slideDown: Animation? = null

    /**
     * Played on layout2 by onResume after the first resume, when
     * AppConst.shouldAnimateFragmentOnResume is set.
     */
    var fadeIn: Animation? = null

    /////////////////MAIN CONTENT ADAPTER SETUP- START/////////////////////////////
    private var totalLoadedItemsInRecyclerview = 0

    // Navigation state
    var rowIndex = -1

    /**
     * Cleared whenever a row reports selection through onReceiveRowIndex and set again by
     * screenNo0_dpadUP; while it is false, zoomInCategoriesTitle leaves the first row title alone.
     */
    private var shouldWorkZoomInAnimationOnVODTopTiles: Boolean = true

    /**
     * Initial, empty data for the slider adapter; the lists that follow arrive through the
     * activity's seriesSliderList observer.
     */
    private var setSliderImages = ArrayList<RecentMoviesInfoModel>()

    /**
     * Layout with the quick actions sidebar opened; LEFT or RIGHT on the last slider item applies
     * it when the sidebar is enabled.
     */
    private val constraintSetQuickActionSidebar: ConstraintSet = ConstraintSet()

    /**
     * Layout used once focus moves from the slider into the rows; screenNo2_dpadUP applies it
     * again when focus climbs back to the first row.
     */
    private val constraintSetMainContent: ConstraintSet = ConstraintSet()

    /**
     * Layout applied when DOWN moves focus past the first row, which also moves screenNumber from
     * 2 to 3.
     */
    private val constraintSetMainContent2: ConstraintSet = ConstraintSet()

    /**
     * Snapshot of layout2 as inflated, cloned in onCreateView before any other set is applied, so
     * applying it again restores the header-and-slider arrangement from any other layout.
     */
    private val constraintSetHeadertitles: ConstraintSet = ConstraintSet()

    /**
     * Set when a sidebar button gains focus and cleared when LEFT or RIGHT leaves the sidebar;
     * screenNo0_dpadUP reads it to move focus off the sidebar after a delay.
     */
    private var isSidebarOpened: Boolean = false

    /**
     * True from performSorting until the reload coroutine finishes, and LEFT and RIGHT presses are
     * swallowed meanwhile.
     */
    private var isReLoadingContent: Boolean = false

    /**
     * Slider position reported by the slider adapter; LEFT and RIGHT compare it with the slider's
     * last index to decide when to open the sidebar.
     */
    private var currentlySelectedFocusedItemIndexSliderAdapter: Int = 0

    /**
     * Category source for paging: traverseDataAndReturnList reads it from offset onward, and
     * isUncatCategoryAlreadyExists searches it.
     */
    var seriesCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()

    // region Favorite Node
    private val seriesFavouritesListFromLocalDB = ArrayList<SeriesDBModel>()

    // endregion

    var seriesFavoriteValueEventListener: ValueEventListener? = null

    /**
     * Database root reference, non-null only in Firebase storage mode. Every add or remove of the
     * favourites listener uses the path rootNode / PARENT_PATH_FAV / CHILD_PATH_SERIES below it.
     */
    private var firebaseDBReference: DatabaseReference? = null

    //variables for paging concept
    private var chunkSize = 10

    /**
     * Screen density from the display metrics, set in onCreateView.
     */
    var scale: Float = 0f

    /**
     * Lets onResume skip its refresh work on the first resume that follows onCreateView.
     */
    private var fromOnCreate = true

    /**
     * Number of categories that paging may read. It is reset to 0 before each load, and while it
     * is 0 traverseDataAndReturnList returns no rows.
     */
    var totalCount: Int = 0

    /**
     * Before each load starts, the method that owns the job cancels it, so only the latest load of
     * that kind delivers rows.
     */
    private var fetchCategoriesFromDBJob: Job? = null

    /**
     * Shared by updateSeriesAdapterAfterResume, updateSeriesAdapterFromMasterSearch and
     * updateSeriesFavoritesInAdapterFromLocalDB. Starting any of them cancels a favourites reload
     * still running from another, because all three clear and refill the same list.
     */
    private var fetchFavoritesFromLocalDB: Job? = null

    private var fetchMoreSeriesFromDBJob: Job? = null

    /**
     * Restarted on every Firebase favourites change, so only the newest snapshot gets processed.
     */
    private var seriesFavoriteListenerJob: Job? = null

    /**
     * Set in onAttach, or taken from context in onCreateView if it is still null. Most calls into
     * the host cast it to DashboardTVActivity.
     */
    var contextt: Context? = null

    /**
     * Replaced by a new adapter on every load that finds rows; null until the first such load,
     * which is why the row-related calls go through ?.
     */
    var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null

    /**
     * Focus depth used by onKeyDown: 0 header tab, 1 slider, 2 first row, 3 past the first row.
     * The DOWN branch raises it and the screenNo*_dpadUP methods lower it.
     */
    var screenNumber = 0

    /**
     * Highlights the title of the row at finalIndex, a position already shifted when there is no
     * favourites row, and records index as the zoomed row. The first zoom after a reset uses the
     * first-row-only animation. When finalIndex is the adapter's last item and more categories
     * remain, it shows the progress bar and loads the next page, so paging follows selection
     * rather than scrolling.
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
                                R.attr.text_color
                            )
                        )
                        category_name?.alpha = 1f
                        // Bottom padding comes from Common.convertPixeltoDp with 15 for
                        // right-to-left locales and 10 otherwise.
                        val padding =
                            if (Common.isSelectedLocaleRTL(contextt)) Common.convertPixeltoDp(
                                15,
                                requireContext()
                            ) else Common.convertPixeltoDp(10, requireContext())
                        category_name?.setPadding(0, 0, 0, padding)
                        // -1 means no title is zoomed yet, which is the case right after
                        // mainContentRecyclerView or screenNo1_dpadUP reset it.
                        if (currentlyZoomRecyclerViewIndex == -1) {
                            category_name?.startAnimation(zoom_in_vod_title_first_row_only)
                        } else {
                            category_name?.startAnimation(zoom_in_vod_title)
                        }
                    }
                }
                // Stored only when the row view was found, so the next onReceiveRowIndex call for
                // the same row tries the highlight again.
                currentlyZoomRecyclerViewIndex = index
            }
        } catch (e: Exception) {
        }

        try {
            seriesCategoriesAdapter?.let {
                // Example: with 10 rows loaded, selecting position 9 starts the next page while
                // areMoreMoviesAvailableInDB is still true.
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
     * Dims the title of the row below finalIndex back to half alpha and removes its padding and
     * animation, which undoes the highlight left on that row when focus moves up. It does nothing
     * while no title is zoomed.
     */
    private fun animateNextRowIndexTitle(finalIndex: Int) {
        try {
            if (currentlyZoomRecyclerViewIndex >= 0) {
                if(layoutManagerMainContent!=null) {
                    if (layoutManagerMainContent?.findViewByPosition(finalIndex + 1) != null) {
                        // The elvis return leaves the method when the row has no title view; the
                        // try around it only covers exceptions.
                        val category_name = layoutManagerMainContent?.findViewByPosition(finalIndex + 1)
                            ?.findViewById<TextView?>(R.id.category_name) ?: return
                        contextt?.let { ctx ->
                            category_name.setTextColor(
                                Common.getColorAccordingToTheme(
                                    ctx,
                                    R.attr.text_color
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
     * Same reset as animateNextRowIndexTitle, for the row above finalIndex; with finalIndex 0 the
     * position -1 finds no view and nothing changes.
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
                                R.attr.text_color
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
     * Shows the sidebar container only when the settings allow the sidebar to be toggled and the
     * stored status is "visible"; any other stored value hides it. Callers run it again after each
     * ConstraintSet swap, because the sets loaded from layouts carry their own visibility for the
     * views they contain.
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
     * Same rule for the slider's focus-out flags: the second flag is true only when the sidebar is
     * visible, so a press past the slider's end can reach the sidebar only then.
     */
    private fun checkSliderRecyclerviewFocusOutAllowedStatus(){
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS){
            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt)=="visible"){
                binding?.rvSliderMovies?.setFocusOutAllowed(false, true)
            } else{
                binding?.rvSliderMovies?.setFocusOutAllowed(false, false)
            }
        } else{
            binding?.rvSliderMovies?.setFocusOutAllowed(false, false)
        }
    }

    /**
     * Clears the focused background on both sidebar containers. zoomInCategoriesTitle and
     * zoomOutCategoriesTitle call it at their end, whatever happened before.
     */
    private fun collapseQuickActionsSidebar(){
        try{
            binding?.containerSort?.background=null
            binding?.containerViewAllCategories?.background=null
        } catch (e:Exception){}
    }

    /**
     * Builds the favourites row with category ID "-1" and the local favourites list as its
     * posters, and sets the shared flag saying the row is showing. Callers place the model at
     * position 0 or hand it to the adapter.
     */
    private fun createAndReturnFavoriteModel(): SeriesModelClass {
        AppConst.seriesFavoritesRowShowing = true
        val smc = SeriesModelClass()
        smc.currentIndexPosition = 0
        smc.liveStreamCategoryID = "-1"
        smc.liveStreamCategoryName = getString(R.string.favorites_camel_case)
        smc.seriesList = seriesFavouritesListFromLocalDB
        smc.liveStreamCounter = seriesFavouritesListFromLocalDB.size
        return smc
    }

    /**
     * Only one of the two sidebar containers carries the focused drawable at a time; each of these
     * two methods sets its own and clears the other.
     */
    private fun currentFocusOnQuickActionsSort(){
        binding?.containerSort?.background=ContextCompat.getDrawable(requireContext(), R.drawable.shape_quick_settings_item_focused)
        binding?.containerViewAllCategories?.background=null
    }

    private fun currentFocusOnQuickActionsViewAllCategories(){
        binding?.containerViewAllCategories?.background=ContextCompat.getDrawable(requireContext(), R.drawable.shape_quick_settings_item_focused)
        binding?.containerSort?.background=null
    }

    /**
     * Loads the next page of rows. A page load still running is cancelled first, the list is
     * filled by appendTraversedSeries on the IO dispatcher, and the rows are appended through
     * addMoreData back on the main thread.
     */
    private fun fetchMoreSeriesFromDB(){
        try {
            fetchMoreSeriesFromDBJob?.cancelChildren()
            fetchMoreSeriesFromDBJob?.cancel()
        } catch (_: Exception){}
        fetchMoreSeriesFromDBJob = lifecycleScope.launch(Dispatchers.Main){
            val newMoviesList = ArrayList<SeriesModelClass>()
            withContext(Dispatchers.IO){
                appendTraversedSeries(newMoviesList)
            }
            seriesCategoriesAdapter?.addMoreData(newMoviesList)
        }
    }

    /**
     * Restores the first row's title to full alpha and plays the zoom-out animation when focus
     * leaves the rows for the slider. Bottom padding is 0 after a back press and 12 otherwise.
     */
    private fun hideOverlayMainContentFirstRow(isBackPressed: Boolean) {
        try {
            layoutManagerMainContent?.let {
                if (it.findViewByPosition(0) != null) {
                    (layoutManagerMainContent?.findViewByPosition(0)?.findViewById(R.id.category_name) as View?)?.let {
                        val holder = layoutManagerMainContent?.findViewByPosition(0)?.findViewById(R.id.category_name) as TextView?
                        contextt?.let { context ->
                            holder?.setTextColor(Common.getColorAccordingToTheme(context, R.attr.text_color))
                            holder?.alpha = 1f
                            if (isBackPressed) {
                                holder?.setPadding(0, 0, 0, 0)
                            } else {
                                holder?.setPadding(0, 0, 0, 12)
                            }
                            holder?.startAnimation(zoom_out_vod_title)
                        }
                    }
                }
            }

        } catch (_: Exception) {

        }
    }

    private fun hideQuickActionsSidebar() {
        binding?.containerQuickActions?.visibility = View.GONE
    }

    /**
     * The shimmer is always hidden, but it is stopped only on the path where
     * showSeriesLoadingShimmer started it, which is when shouldNotifyDashboard is false.
     */
    private fun hideSeriesLoadingShimmer(shouldNotifyDashboard: Boolean) {
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.stopShimmer()
        }
        binding?.shimmerLayout?.visibility = View.GONE

    }

    /**
     * Loads every title animation in its right-to-left or left-to-right form; contextt has to be
     * set for the locale check, which onCreateView makes sure of before calling this.
     */
    private fun initAnimations() {
        slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)

        if (Common.isSelectedLocaleRTL(contextt)) {
            zoom_in_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_categories_title_rtl)
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_rtl)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_rtl_first_row_only)
            zoom_out_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_categories_title_rtl)
            zoom_out_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_vod_title_rtl)
        } else {
            zoom_in_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_categories_title)
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_first_row_only)
            zoom_out_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_categories_title)
            zoom_out_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_vod_title)
        }
    }

    /**
     * Creates the favourites listener once and keeps it for every later attach and detach. Each
     * data change cancels the previous processing job; an existing snapshot is processed on the
     * Default dispatcher, while a missing node removes the favourites row at once. Errors from
     * onCancelled are ignored.
     */
    private fun initializeSeriesFavoriteValueEventListener() {
        if (seriesFavoriteValueEventListener == null) {
            seriesFavoriteValueEventListener = object : ValueEventListener {
                override fun onDataChange(rootSnapshot: DataSnapshot) {
                    try {
                        seriesFavoriteListenerJob?.cancel()
                        seriesFavoriteListenerJob?.cancelChildren()
                    } catch (_: Exception) {
                    }
                    try {

                        if (rootSnapshot.exists()) {
                            // The Default dispatcher keeps snapshot processing off the main
                            // thread; the job is stored so the next change can cancel it.
                            seriesFavoriteListenerJob = lifecycleScope.launch(Dispatchers.Default) {
                                InitializeSeriesFavoriteDataChange(this@SeriesFragment, rootSnapshot)()
                            }
                        } else {
                            removeFavoriteRowAndNotifyAdapter()
                        }
                    } catch (_: Exception) {
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }
            }
        }
    }

    /**
     * True when any category ID contains "-5" as a substring, so "-50" matches too; a null ID
     * never matches.
     */
    internal fun isUncatCategoryAlreadyExists(): Boolean {
        return seriesCategoryList.any { item -> item.liveStreamCategoryID?.contains("-5") == true }
    }

    /**
     * Pushes every new slider list from the activity's view model into the slider adapter. The
     * observer is tied to viewLifecycleOwner, so it stops with the view; contextt has to be a
     * DashboardTVActivity or the cast throws.
     */
    private fun observeSliderRecyclerview() {
        val dashboardTVActivity = contextt as DashboardTVActivity
        dashboardTVActivity.getViewModelClass().seriesSliderList.observe(viewLifecycleOwner) {
            seriesSliderAdapter?.updateDataSet(it!!)
        }
    }

    /**
     * Clears both favourites lists and the showing flag and removes the row from the adapter. It
     * then refreshes posters for the stream IDs queued in AppConst.seriesStreamIDsToNotify,
     * working on a copy of that list, and the host's top picks and continue-watching lists with
     * empty ID lists. Each step has its own try, so one failure does not skip the rest.
     */
    internal fun removeFavoriteRowAndNotifyAdapter() {
        AppConst.seriesFavouritesList.clear()
        seriesFavouritesListFromLocalDB.clear()
        AppConst.seriesFavoritesRowShowing = false
        try {
            seriesCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, 0)
        } catch (_: Exception) {

        }
        try {
            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                val list = ArrayList<String>()
                list.addAll(AppConst.seriesStreamIDsToNotify)
                notifySubAdapterWithStreamIDAfterResume(list)
            }
        } catch (_: Exception) { }

        try { (contextt as DashboardTVActivity).notifyTopPicksAdapterAfterResume(arrayListOf()) } catch (_: Exception) { }

        try { (contextt as DashboardTVActivity).notifyContinueWatchingSeriesAdapterAfterResume(arrayListOf()) } catch (_: Exception) { }

    }

    private fun resetSliderAdapterPosition() {
        try {
            binding?.rvSliderMovies?.setSelectedPosition(0)
        } catch (e: java.lang.Exception) {

        }
    }

     /**
      * Restores the header layout after calling Common.animationCompleteCallback on layout2, the
      * same pair of steps every layout swap in this class uses.
      */
     private fun screenNo0DpadUpCallback() {
        try {
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetHeadertitles.applyTo(binding?.layout2)
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Builds the slider adapter and sets up the slider list: extra layout space of half its width
     * before the start, parent alignment with a 35-based offset at 0.45 of the parent, linear
     * smooth scrolling, and the focus-out rule from the sidebar setting. contextt and
     * posterBGColorPalleteView are unwrapped with !!, so both have to exist.
     */
    private fun setSliderAdapter() {
        seriesSliderAdapter =
            MoviesSliderAdapter(contextt!!, setSliderImages, binding?.posterBGColorPalleteView!!, "series", lifecycleScope)
        binding?.rvSliderMovies?.let {
            binding?.rvSliderMovies?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Half the current width is laid out ahead of the start, so items before the
                    // selection are already bound when scrolling back; before the first measure
                    // the width is 0 and no extra space is added.
                    val startSpace = binding?.rvSliderMovies?.width!!/2

                    return startSpace
                }
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })
            val pixelOffset = Common.convertPixeltoDp(35, requireContext())
            val alignment = com.rubensousa.dpadrecyclerview.ParentAlignment(
                com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN_MAX, pixelOffset, 0.45f, true,
                false
            )
            binding?.rvSliderMovies?.setParentAlignment(alignment, true)

            val decelerateInterpolator = LinearInterpolator()
            binding?.rvSliderMovies?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    // UNDEFINED_DURATION lets RecyclerView work out the duration from the scroll
                    // distance, while only the interpolator is replaced.
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                    return decelerateInterpolator
                }
            })
            binding?.rvSliderMovies?.setHasFixedSize(true)

            // Must run after setFocusOutAllowed defaults are in place and before the adapter is
            // attached, so the first focus move already follows the sidebar setting.
            checkSliderRecyclerviewFocusOutAllowedStatus()

            binding?.rvSliderMovies?.adapter = seriesSliderAdapter
        }

    }

    /**
     * The categories button opens the categories dialog only when the host is a
     * DashboardTVActivity; the sort button always opens the sorting dialog.
     */
    private fun setupClickListeners() {
        binding?.let { binding ->
            binding.ivViewAllCategories?.setOnClickListener {
                if (contextt is DashboardTVActivity) {
                    showCategoriesPopup(contextt as DashboardTVActivity)
                }
            }

            binding.ivSort?.setOnClickListener {
                showSortingDialog()
            }
        }
    }

    private fun setupFocusChangeListeners() {
        binding?.let { binding ->
            binding.ivViewAllCategories?.onFocusChangeListener = OnFocusChangeAccountListener()
            binding.ivSort?.onFocusChangeListener = OnFocusChangeAccountListener()
        }
    }

    /**
     * Fades in the sidebar labels, moves focus to the categories button and sets both label texts
     * again from resources.
     */
    private fun onKeyDownUpdateLabels() {
        try {
            showQuickActionsSidebarText()
            binding?.let {
                it.ivViewAllCategories?.requestFocus()
                it.tvViewAllCategories?.text = getString(R.string.view_all_categories)
                it.tvSort?.text = getString(R.string.sort)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Configures rvMainContent once per view: the selected row sits near the top at 0.4 of the
     * parent, at most one smooth-scroll alignment may be pending so fast presses don't queue
     * jumps, and focus may leave through the front only. The adapter set here may still be null;
     * mainContentRecyclerView installs the real one later.
     */
    private fun setupRecyclerviewOneTime() {
        binding?.rvMainContent?.let {
            val mSpacing = Common.convertPixeltoDp(1, requireContext())
            
            val focusSearch =
                ParentAlignment(
                    ParentAlignment.Edge.MIN,
                    mSpacing,
                    0.4f, true, false
                )

            binding?.rvMainContent?.setParentAlignment(focusSearch, true)
            binding?.rvMainContent?.run {
                setHasFixedSize(true)
                setSmoothScrollMaxPendingAlignments(1)
                setSmoothScrollBehavior(OneTimeScrollConfig())
                setFocusOutAllowed(true, false)
                addItemDecoration(com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(50, 0, 0))
                adapter = seriesCategoriesAdapter

                // Keep the layout manager reference updated after each layout pass.
                addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                    override fun onLayoutCompleted(state: RecyclerView.State) {
                        // The row-title helpers read layoutManagerMainContent, so it is captured
                        // again here after every layout pass.
                        layoutManagerMainContent = binding?.rvMainContent?.layoutManager
                    }
                })
            }
        }
    }

    /**
     * Opens a new categories dialog each time, dims the dashboard behind it and removes the dim on
     * dismiss. Its key listener consumes UP and DOWN presses that come within DpadPauseTimeDialog
     * milliseconds of the last accepted one, which keeps the dialog's list from moving on those
     * presses.
     */
    private fun showCategoriesPopup(context : Activity){
        customDialogSeriesCategories =
            CustomDialogSeriesCategories(context)
        customDialogSeriesCategories?.show()
        if (context is DashboardTVActivity ) {
            context.showDialogShadow()
        }
        customDialogSeriesCategories?.setOnDismissListener {
            if (context is DashboardTVActivity ) {
                context.hideDialogShadow()
            }
        }

        // Throttle repeated DPAD up/down presses while the dialog is open
        customDialogSeriesCategories?.setOnKeyListener { dialog, keyCode, event ->
            if ((KeyEvent.KEYCODE_DPAD_DOWN == keyCode && event?.action == KeyEvent.ACTION_DOWN)
                || (KeyEvent.KEYCODE_DPAD_UP == keyCode && event?.action == KeyEvent.ACTION_DOWN)
            ) {
                val DPADCurrentPressTime: Long = System.currentTimeMillis()
                // Example: presses at 1000 ms and 1100 ms are 100 ms apart, below 150, so the
                // second is consumed and the stored time stays 1000.
                if (DPADCurrentPressTime - DPADLastPressTimeDialog < DpadPauseTimeDialog) {
                    true
                } else {
                    DPADLastPressTimeDialog = DPADCurrentPressTime
                    false
                }
            } else {
                false
            }
        }
    }

    private fun showQuickActionsSidebar() {
        binding?.containerQuickActions?.visibility = View.VISIBLE
    }

    /**
     * Fades both sidebar labels from transparent to opaque together over 300 ms.
     */
    private fun showQuickActionsSidebarText() {
        val animators = AnimatorSet()
        animators.playTogether(
            ObjectAnimator.ofFloat(binding?.tvViewAllCategories, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(binding?.tvSort, "alpha", 0f, 1f),
        )
        animators.duration = 300
        animators.start()
    }

    /**
     * Uses the animator's current integer as the title's bottom padding; animatedValue is typed
     * Any, so it goes through toString and toInt. The zoom-out helper below does the same.
     */
    private fun zoomInCategoriesTitleUpdate(it: TextView,valueAnimator : ValueAnimator) {
        it.setPadding(0, 0, 0, valueAnimator.animatedValue.toString().toInt())
    }

    private fun zoomOutCategoriesTitleUpdate(it: TextView,valueAnimator : ValueAnimator) {
        it.setPadding(0, 0, 0, valueAnimator.animatedValue.toString().toInt())
    }

    /**
     * Hides both lists while loading. The shimmer animation runs only for reloads that are not
     * reported to the dashboard, and hideSeriesLoadingShimmer follows the same condition.
     */
    private fun showSeriesLoadingShimmer(shouldNotifyDashboard: Boolean){
        // show shimmer during loading state
        binding?.rvSliderMovies?.visibility = View.GONE
        binding?.rvMainContent?.visibility = View.GONE
        binding?.shimmerLayout?.visibility = View.VISIBLE
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.startShimmer()
        }
    }

    private fun onSortingDialogDismissed(dialog: DialogInterface) {
        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).hideDialogShadow()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Removes the listener from the favourites path before adding it again, so a repeated call
     * does not leave an extra registration. The add is posted 400 ms later on the main looper, so
     * it runs outside the try blocks here.
     */
    private fun startSeriesFavoriteFirebaseListener() {
        // First remove previous Firebase Listeners
        try {
            if (seriesFavoriteValueEventListener != null) {
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.removeEventListener(seriesFavoriteValueEventListener!!)
            }
        } catch (e: Exception) {

        }

        try {
            Handler(Looper.getMainLooper()).postDelayed({
                // Series Favourite Indexing Listener
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.addValueEventListener(seriesFavoriteValueEventListener!!)

            }, 400)
        } catch (e: Exception) {

        }

    }

    /**
     * Builds the next page of at most chunkSize rows from seriesCategoryList, starting at offset.
     * Example with totalCount 25 and chunkSize 10: the first two calls cover 0-9 and 10-19 with
     * more data flagged, the third covers 20-24 with chunkSize cut to 5 and the flag cleared, and
     * a fourth sees offset 25 and returns an empty list.
     */
    internal fun traverseDataAndReturnList(): ArrayList<SeriesModelClass> {
        val list = ArrayList<SeriesModelClass>()
        if (seriesCategoryList.isEmpty()) {
            return list
        }
        // no more categories left to load
        if (offset >= totalCount) {
            // Clearing the flag here also stops animateCurrentlySelectedRowIndexTitle from asking
            // for more pages.
            areMoreMoviesAvailableInDB = false
            return list
        }

        // calculate ending tempRange value for paging
        tempRange = chunkSize + offset

        // checking if paging value exceeded than the total data
        if (tempRange > totalCount) {
            // we have reached the end so no more data available
            // to be fetched from database
            tempRange = totalCount
            // only show the balance remaining elements
            chunkSize = totalCount.minus(offset)
            // setting it to false as no more movies remaining to be fetched from DB
            areMoreMoviesAvailableInDB = false
        } else {
            // Also true when a page ends exactly at totalCount, for example offset 10, chunkSize
            // 10, totalCount 20; the next call then finds offset equal to totalCount and clears
            // the flag.
            areMoreMoviesAvailableInDB = true
        }

        // Reads seriesCategoryList by index, so totalCount must not be larger than the list's
        // size.
        for (eachCategoryIndex in offset until tempRange) {

            // creating a new row model & setting category id, counter, category name
            // and the 1-based position of the row
            val slider = SeriesModelClass()
            slider.currentIndexPosition = eachCategoryIndex + 1
            slider.liveStreamCategoryID =
                seriesCategoryList[eachCategoryIndex].liveStreamCategoryID
            slider.liveStreamCounter = seriesCategoryList[eachCategoryIndex].liveStreamCounter
            slider.liveStreamCategoryName =
                seriesCategoryList[eachCategoryIndex].liveStreamCategoryName
            // A missing repository or a null result gives the row an empty poster list instead of
            // failing.
            val seriesList: ArrayList<SeriesDBModel> = Common.repo?.getAllSeriesStreamsWithCategoryId(seriesCategoryList[eachCategoryIndex].liveStreamCategoryID,true) as ArrayList<SeriesDBModel>? ?: arrayListOf()
            try {
                // add view all layer card, if list size is exact equal to max paging size of view-holder
                // At that time only show view all card only
                if (seriesList.size == Common.moviesLimit) {
                    // The extra entry is blank apart from its poster type, which is the only field
                    // that marks it as the view-all card.
                    seriesList.add(
                        SeriesDBModel(
                            0, "", "", AppConst.POSTER_TYPE_VIEW_ALL,
                            "0", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "",
                            0L, 0L, "", "", "", "", "", ""
                        )
                    )
                }
            } catch (_: Exception) {

            }
            // adding list in the paging slider video object
            slider.seriesList = seriesList
            // now add the row in the list of slider i.e. movies list
            list.add(slider)
            // increment the offset by 1 to track the last added category count
            offset++
        }

        // returning list which contains 'n' number of rows in it
        return list
    }

    /**
     * Reads the sidebar setting again for both the slider's focus rule and the container's
     * visibility after the user changes it.
     */
    fun collapsibleSidebarMenuStatusUpdatedByUser() {
        checkSliderRecyclerviewFocusOutAllowedStatus()
        checkQuickActionsSidebarVisibilityStatus()
    }

    /**
     * When calledFrom equals "", all rows are rebuilt after 100 ms and the list scrolls to row 1;
     * any other value only refreshes the current adapter.
     */
    fun favoriteRowInsertedFirstTime(calledFrom: String?) {
        if (calledFrom == "") {
            try {
                binding?.rvMainContent?.postDelayed(
                    { onFavoriteRowInsertedFirstTimeDelayed(this) },
                    100
                )

            } catch (e: Exception) {

            }
        } else {
            seriesCategoriesAdapter?.notifyDataSetChanged()
        }
    }

    /** Rebuilds the rows once the first favourite has made its row, then scrolls to row 1. */
    private fun onFavoriteRowInsertedFirstTimeDelayed(fragment: SeriesFragment) {
        try {
            fragment.mainContentRecyclerView(false)
            fragment.binding?.rvMainContent?.smoothScrollToPosition(1)
        } catch (ignored: java.lang.Exception) {
        }
    }

    /** Tells the rows adapter that the favourites row at [itemPosition] went away. */
    private fun onFavoriteRowRemovedDelayed(fragment: SeriesFragment, itemPosition: Int) {
        try {
            fragment.seriesCategoriesAdapter?.notifyItemRemoved(itemPosition)
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Flags the removal for screenNo2_dpadUP and posts the adapter notification 150 ms later on
     * rvMainContent's queue; without a view nothing is posted.
     */
    fun favoriteRowRemoved(itemPosition: Int) {
        try {
            isFavoritesRowRemoved = true
            binding?.rvMainContent?.postDelayed(
                { onFavoriteRowRemovedDelayed(this@SeriesFragment, itemPosition) }, 150)

        } catch (e: Exception) {

        }
    }

    /**
     * Rebuilds the local favourites list: every stored "series" favourite of the current user is
     * looked up by stream ID, entries with no series or an empty name are dropped, and the result
     * is reversed from the order the repository returned.
     */
    fun getFavouritesFromDB() {
        try {
            seriesFavouritesListFromLocalDB.clear()
            val allFavourites =
                Common.repo?.getAllFavourites(
                    "series",
                    Common.getUserID(requireContext())
                ) ?: ArrayList()
            for (favourite in allFavourites) {
                val seriesInfo =
                    Common.repo?.getSeriesStreamsWithSeriesId(favourite.streamID.toString())
                if (seriesInfo?.name?.isNotEmpty() == true) {
                    seriesFavouritesListFromLocalDB.add(seriesInfo)
                }
            }
             seriesFavouritesListFromLocalDB.reverse()
        } catch (e: Exception) {

        }
    }

    /**
     * Opens ViewAllVODActivity for a non-empty category ID, passing the ID, the adult lock flag,
     * the name and the type "series" as extras, and sets the flag that makes onPause and onResume
     * re-register the favourites listener. A null or empty ID does nothing.
     */
    fun handleCategoryClick(
        liveStreamCategoryID: String?,
        liveStreamCategoryName: String?,
        shouldLockCategory: String
    ) {
        if (liveStreamCategoryID?.isNotEmpty() == true) {
            pauseAndActivateListenersFromResumePause = true
            contextt?.startActivity(
                Intent(contextt, ViewAllVODActivity::class.java)
                    .putExtra("category_id",liveStreamCategoryID)
                    .putExtra("is_adult",shouldLockCategory)
                    .putExtra("category_name",liveStreamCategoryName)
                    .putExtra("type","series"))

        }
    }

    fun hideLoader() {
        if (binding?.progressBar?.visibility == View.VISIBLE) {
            binding?.progressBar?.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (exception: Exception) {

        }
    }

    /**
     * Clones the inflated layout2 before loading the other constraint sets, so the header layout
     * can be restored later; the animations load only when an activity is attached.
     * initFirstTimeCode runs last because it needs both binding and contextt.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Init binding layout
        binding = FragmentSeriesBinding.inflate(inflater, container, false)

        ///////////////// INITIAL FRAGMENT SETUP START ///////////////////////////////////
        try {
            //CHECK FRAGMENT ATTACHMENT ISSUE
            if (contextt == null) {
                if (context != null) {
                    contextt = context

                }
            }
        } catch (exception: Exception) {

        }

        fromOnCreate = true

        constraintSetHeadertitles.clone(binding?.layout2)

        if (activity != null) {
            constraintSetMainContent.load(
                activity, R.layout.fragment_series_2
            )

            constraintSetMainContent2.load(
                activity, R.layout.fragment_series_3
            )

            constraintSetQuickActionSidebar.load(
                activity, R.layout.fragment_series_1
            )
            initAnimations()

        }

        scale = resources.displayMetrics.density

        initFirstTimeCode()

        //returning our layout file
        return binding?.root
    }

    /**
     * Order matters: Firebase setup comes first because each SeriesCategoriesAdapter receives
     * firebaseDBReference and rootNode when it is built, the rows list is configured before
     * mainContentRecyclerView attaches an adapter, and the slider observer starts after the slider
     * adapter exists.
     */
    fun initFirstTimeCode() {
        checkQuickActionsSidebarVisibilityStatus()

        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
                initializeSeriesFavoriteValueEventListener()

            } catch (exc: Exception) {
            }

        }

        setupRecyclerviewOneTime()
        setSliderAdapter()
        mainContentRecyclerView(true)

        setupClickListeners()

        setupFocusChangeListeners()
        observeSliderRecyclerview()

    }

    /**
     * Full reload of the rows. It resets paging and zoom state, cancels an earlier load, shows the
     * shimmer, fills the row list on the IO dispatcher, and then on the main thread either
     * installs a new adapter or shows the empty message and blocks DOWN. With
     * shouldNotifyDashboard true the dashboard is told the fragment finished; otherwise the slider
     * goes back to item 0.
     */
    fun mainContentRecyclerView(shouldNotifyDashboard: Boolean) {
        chunkSize = 10
        rowIndex = -1
        currentlyZoomRecyclerViewIndex = -1
        offset = 0
        totalCount = 0
        tempRange = 0
        // Paging state has to be reset before the loader runs, or traverseDataAndReturnList would
        // continue from the previous load's offset.
        areMoreMoviesAvailableInDB = false

        val seriesFavoritesGenreList: ArrayList<SeriesModelClass> = ArrayList()

        try {
            fetchCategoriesFromDBJob?.cancelChildren()
            fetchCategoriesFromDBJob?.cancel()
        } catch (exc: Exception) {

        }

        fetchCategoriesFromDBJob = lifecycleScope.launch(Dispatchers.Main) {
            showSeriesLoadingShimmer(shouldNotifyDashboard)
            withContext(Dispatchers.IO) {
                MainContentRecyclerViewLoader(this@SeriesFragment, seriesFavoritesGenreList).load()
            }

            // In local mode the favourites row is put in front only when the local favourites list
            // has entries; in Firebase mode nothing is inserted here, and the favourites listener
            // is started instead.
            if (seriesFavoritesGenreList.isNotEmpty()) {
                if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    startSeriesFavoriteFirebaseListener()
                } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                        val smc: SeriesModelClass = createAndReturnFavoriteModel()
                        seriesFavoritesGenreList.add(0, smc)
                    } else {
                        AppConst.seriesFavoritesRowShowing = false
                    }
                }

                binding?.rvMainContent?.visibility = View.VISIBLE
                binding?.rvSliderMovies?.visibility = View.VISIBLE
                binding?.containerNoContent?.visibility = View.GONE
                binding?.tvEmptyTitle?.text = ""
                blockDPAD = false

                // A new adapter on every load, so row positions and favourites state from the
                // previous adapter are dropped.
                seriesCategoriesAdapter = SeriesCategoriesAdapter(requireContext(), seriesFavoritesGenreList, binding?.posterBGColorPalleteView!!,
                    lifecycleScope, firebaseDBReference,
                    rootNode, Common.repo)

                if (binding?.rvMainContent != null) {
                    binding?.rvMainContent?.adapter = seriesCategoriesAdapter
                    totalLoadedItemsInRecyclerview = seriesFavoritesGenreList.size
                }
            } else {
                binding?.containerNoContent?.visibility = View.VISIBLE
                binding?.rvMainContent?.visibility = View.GONE
                binding?.rvSliderMovies?.visibility = View.GONE
                blockDPAD = true
                try {
                    val msg = getString(R.string.no_series_available)
                    binding?.tvEmptyTitle?.text = msg
                } catch (exc: Exception) {
                }
            }

            hideSeriesLoadingShimmer(shouldNotifyDashboard)

            isReLoadingContent = false
            (contextt as DashboardTVActivity).isLoadingSeriesContent = false
            // The dashboard is cast unconditionally here, so this path needs a DashboardTVActivity
            // host.
            if (shouldNotifyDashboard) {
                (contextt as DashboardTVActivity).isFragmentLoadedCompletely("series_frag")
            } else {
                binding?.rvSliderMovies?.setSelectedPosition(0)
            }

        }

    }

    /**
     * Assumes the favourites row is at adapter position 0.
     */
    fun notifyFavoriteRowOnly() {
        seriesCategoriesAdapter?.notifyItemChanged(0)
    }

    /**
     * Writes the favourites title with the count into the focused row, for example size 3 appends
     * "(3)"; it assumes the focused row is the favourites row.
     */
    fun notifyFavoriteRowTitle(size: Int) {
        try {
            val tv: TextView? =
                binding?.rvMainContent?.focusedChild?.findViewById(R.id.category_name)
            tv!!.text = getString(R.string.favorites_camel_case) + "(" + size + ")"
        } catch (exc: Exception) {
        }
    }

    fun notifyFullAdapter() {
        seriesCategoriesAdapter?.notifyDataSetChanged()
    }

    fun notifyRowWithCategoryID(categoryID: String) {

        seriesCategoriesAdapter?.notifyRowWithCategoryID(categoryID)

    }

    fun notifySliderAdapter() {
        seriesSliderAdapter?.notifyDataSetChanged()
    }

    /**
     * Reaches the poster adapter of the row that holds focus; if no row has focus or its adapter
     * is not a SeriesPosterAdapter, the cast throws and the call is skipped.
     */
    fun notifySubAdapterWithStreamID(seriesIndexPositionToNotify: String) {

        try {
            val dpadRV = binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)

            (dpadRV?.adapter as SeriesPosterAdapter).notifyItemPosition(seriesIndexPositionToNotify)
        } catch (exc: Exception) {
        }

    }

    /**
     * Same lookup as notifySubAdapterWithStreamID, passing a whole list of stream IDs to refresh.
     */
    fun notifySubAdapterWithStreamIDAfterResume(streamIDList: ArrayList<String>) {

        try {
            val dpadRV = binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)

            (dpadRV?.adapter as SeriesPosterAdapter).notifyStreamIDs(streamIDList)
        } catch (exc: Exception) {
        }

    }

    /**
     * Returns true when this fragment consumes the press and false to let normal focus search move
     * focus. UP and DOWN share one throttle except on the two sidebar buttons, LEFT and RIGHT are
     * throttled only on posters, and BACK always goes to the activity.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var currentFocus: View? = null
        try {
            currentFocus = activity?.currentFocus
            if (contextt != null && contextt is DashboardTVActivity) {
                val mainActivity = contextt as DashboardTVActivity
                mainActivity.checkProfileFragmentIsOpen()
            }
        } catch (e: Exception) {
        }

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    // Presses while a sidebar button has focus are never throttled, so moving
                    // between the two buttons is not delayed.
                    if (currentFocus == null || currentFocus.id != R.id.iv_view_all_categories) {
                        if (currentFocus == null || currentFocus.id != R.id.iv_sort) {
                            val currentTime = System.currentTimeMillis()
                            // Example: with DpadPauseTime 500, a second UP 300 ms after the first
                            // is consumed and not recorded, so a held key is accepted at most
                            // about twice per second.
                            if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                                return true
                            }
                            DPADLastPressTimeVOD = currentTime
                        }
                    }

                    // Screen 0: UP runs screenNo0_dpadUP unless the series tab already has focus,
                    // and is consumed either way.
                    if (screenNumber == 0) {
                        if (currentFocus == null || currentFocus.id != R.id.tab_series) {
                            screenNo0_dpadUP()
                        }
                        return true
                    } else if (screenNumber == 1) {
                        // Screen 1: UP from Sort moves to the categories button above it; from
                        // anywhere else it returns focus to the header.
                        if (currentFocus != null && currentFocus.id == R.id.iv_sort) {
                            binding?.ivViewAllCategories?.requestFocus()
                        } else {
                            screenNo0_dpadUP()
                        }
                        return true
                    } else if (screenNumber == 2) {
                        // Screen 2 is consumed after screenNo1_dpadUP moves focus back to the
                        // slider.
                        screenNo1_dpadUP(false)
                        return true
                    } else if (screenNumber == 3) {
                        // Screen 3 is not consumed: after screenNo2_dpadUP the method falls
                        // through to false, so the rows list still moves focus up by itself.
                        screenNo2_dpadUP(false)
                    }
                } catch (e: Exception) {
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    // Without a DashboardTVActivity host DOWN is not handled here; while series
                    // content is loading or empty, DOWN is consumed and ignored.
                    val mainActivity = contextt as? DashboardTVActivity
                        ?: return false
                    if (mainActivity.isLoadingSeriesContent || blockDPAD) {
                        return true
                    }

                    if (currentFocus == null || currentFocus.id != R.id.iv_view_all_categories) {
                        if (currentFocus == null || currentFocus.id != R.id.iv_sort) {
                            val currentTime = System.currentTimeMillis()
                            if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                                return true
                            }
                            DPADLastPressTimeVOD = currentTime
                        }
                    }

                    if (screenNumber == 0) {
                        try {
                            // Screen 0: DOWN goes to the slider when it has items (screen 1),
                            // otherwise straight to the rows (screen 2); with neither, it is
                            // consumed with no change.
                            if (seriesSliderAdapter != null && seriesSliderAdapter?.itemCount ?: 0 > 0) {
                                Common.animationCompleteCallback(binding?.layout2)
                                Common.blockFocus(binding?.rvMainContent)
                                Common.unBlockFocus(binding?.rvSliderMovies)
                                (contextt as DashboardTVActivity).binding?.tabSeries?.setBackgroundResource(R.drawable.shape_header_titles_active)
                                binding?.rvSliderMovies?.requestFocus()
                                screenNumber++
                                return true
                            }
                            if (seriesCategoriesAdapter != null && seriesCategoriesAdapter?.itemCount ?: 0 > 0) {
                                Common.blockFocus(binding?.rvSliderMovies)
                                Common.unBlockFocus(binding?.rvMainContent)
                                // If the first row's view is not attached yet, focus goes to the
                                // list itself, which picks a child.
                                if (binding?.rvMainContent?.getChildAt(0) != null) {
                                    binding?.rvMainContent?.setSelectedPosition(0)
                                    binding?.rvMainContent?.getChildAt(0)?.requestFocus()
                                } else {
                                    binding?.rvMainContent?.requestFocus()
                                }
                                screenNumber += 2
                            }
                        } catch (e: Exception) {
                        }
                        return true
                    } else if (screenNumber == 1) {
                        // Screen 1: DOWN from the slider swaps to the content layout, hides the
                        // header, fades in the shadows and moves focus into the rows. On the
                        // categories button it returns false so normal focus search can reach Sort
                        // below.
                        if (currentFocus == null || currentFocus.id != R.id.iv_view_all_categories) {
                            try {
                                Common.animationCompleteCallback(binding?.layout2)
                                constraintSetMainContent.applyTo(binding?.layout2)
                                (contextt as DashboardTVActivity).hideHeaderSection()
                                Common.blockFocus(binding?.rvSliderMovies)
                                Common.unBlockFocus(binding?.rvMainContent)
                                checkQuickActionsSidebarVisibilityStatus()
                                // Fade in the top and bottom shadows over the main content
                                val animatorSet = AnimatorSet()
                                animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(binding?.viewParentTopShadow, "alpha", 0.0f, 1.0f),
                                    ObjectAnimator.ofFloat(binding?.viewParentBottomShadow, "alpha", 0.0f, 1.0f)
                                )
                                animatorSet.duration = 500L
                                animatorSet.start()
                                binding?.rvMainContent?.requestFocus()
                                screenNumber++
                            } catch (e: Exception) {
                            }
                            return true
                        } else {
                            return false
                        }
                    } else if (screenNumber != 2) {
                        // Any screen other than 0, 1 and 2 leaves DOWN to the focused list.
                        return false
                    }

                    try {
                        // With a single row there is nowhere to go, so DOWN is consumed. Otherwise
                        // the second content layout is applied, screen becomes 3, and false lets
                        // the list move focus to the next row.
                        if (seriesCategoriesAdapter != null && seriesCategoriesAdapter?.itemCount == 1) {
                            return true
                        }
                        constraintSetMainContent2.applyTo(binding?.layout2)
                        checkQuickActionsSidebarVisibilityStatus()
                        screenNumber += 1
                    } catch (e: Exception) {
                    }
                    return false
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    if (isReLoadingContent) {
                        return true
                    }

                    // On a poster, LEFT is only rate limited; when it is let through, false leaves
                    // the move to the poster list.
                    if (currentFocus != null && currentFocus.id == R.id.rl_outer) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                            return true
                        }
                        DPADLastPressTimeVOD = currentTime
                        return false
                    }

                    // On the last slider item with the sidebar enabled, LEFT opens the sidebar in
                    // right-to-left layouts and focuses its first button 50 ms later; in
                    // left-to-right layouts LEFT is left to the slider.
                    if (currentFocus != null && currentFocus.id == R.id.rl_outer_top_slider) {
                        if (currentlySelectedFocusedItemIndexSliderAdapter == (seriesSliderAdapter?.itemCount ?: 0) - 1) {
                            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                                if (Common.isSelectedLocaleRTL(contextt)) {
                                    Common.animationCompleteCallback(binding?.layout2)
                                    constraintSetQuickActionSidebar.applyTo(binding?.layout2)
                                    try {
                                        // Focus the sidebar once its layout change has been applied
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            binding?.ivViewAllCategories?.requestFocus()
                                            showQuickActionsSidebarText()
                                        }, 50L)
                                    } catch (e: Exception) {
                                    }
                                    return true
                                } else {
                                    return false
                                }
                            }
                        }
                    }

                    // LEFT on a sidebar button closes it in left-to-right layouts by restoring the
                    // header layout and focusing the slider; in right-to-left layouts it is
                    // consumed, so focus stays in the sidebar.
                    if ((currentFocus != null && currentFocus.id == R.id.iv_view_all_categories) || (currentFocus != null && currentFocus.id == R.id.iv_sort)) {
                        return if (!Common.isSelectedLocaleRTL(contextt)) {
                            Common.animationCompleteCallback(binding?.layout2)
                            constraintSetHeadertitles.applyTo(binding?.layout2)
                            binding?.rvSliderMovies?.requestFocus()
                            isSidebarOpened = false
                            true
                        } else {
                            true
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.cv_announcement) {
                        // From announcement, LEFT goes to profile in right-to-left layouts,
                        // otherwise to VPN when enabled or to the series tab.
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            (activity as DashboardTVActivity?)?.hideProfileFragment()
                            (contextt as DashboardTVActivity).binding?.cvProfile?.requestFocus()
                            return true
                        } else if (AppConst.ENABLE_VPN) {
                            (contextt as DashboardTVActivity).binding?.cvVpn?.requestFocus()
                            return true
                        } else {
                            (contextt as DashboardTVActivity).binding?.tabSeries?.apply {
                                setBackgroundResource(R.drawable.selector_header_titles)
                            }?.requestFocus()
                            return true
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.cv_vpn) {
                        // From VPN, LEFT goes to refresh in left-to-right layouts; in
                        // right-to-left layouts it goes to announcement, or to profile when
                        // AppConst.HARDCODED is set.
                        return if (!Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.cvRefresh?.requestFocus()
                            true
                        } else {
                            if (!AppConst.HARDCODED) {
                                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.requestFocus()
                                return true
                            } else {
                                (activity as DashboardTVActivity?)?.hideProfileFragment()
                                (contextt as DashboardTVActivity).binding?.cvProfile?.requestFocus()
                                return true
                            }
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.cv_refresh) {
                        // From refresh, LEFT goes to the series tab in left-to-right layouts; in
                        // right-to-left layouts it goes to VPN when enabled, else announcement
                        // unless HARDCODED, else profile.
                        return if (!Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabSeries?.apply {
                                setBackgroundResource(R.drawable.selector_header_titles)
                            }?.requestFocus()
                            true
                        } else {
                            if (AppConst.ENABLE_VPN) {
                                (contextt as DashboardTVActivity).binding?.cvVpn?.requestFocus()
                                return true
                            } else if (!AppConst.HARDCODED) {
                                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.requestFocus()
                                return true
                            } else {
                                (activity as DashboardTVActivity?)?.hideProfileFragment()
                                (contextt as DashboardTVActivity).binding?.cvProfile?.requestFocus()
                                true
                            }
                        }
                    } else {
                        // Any other focus: normal focus search handles LEFT.
                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    if (isReLoadingContent) {
                        return true
                    }

                    // Same poster throttle as LEFT, sharing DPADLastPressTimeVOD.
                    if (currentFocus != null && currentFocus.id == R.id.rl_outer) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                            return true
                        }
                        DPADLastPressTimeVOD = currentTime
                        return false
                    }

                    // Mirror of the LEFT case: in left-to-right layouts RIGHT on the last slider
                    // item opens the sidebar and focuses its first button at once, without the 50
                    // ms delay the LEFT path uses.
                    if (currentFocus != null && currentFocus.id == R.id.rl_outer_top_slider) {
                        if (currentlySelectedFocusedItemIndexSliderAdapter == (seriesSliderAdapter?.itemCount ?: 0) - 1) {
                            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                                if (!Common.isSelectedLocaleRTL(contextt)) {
                                    Common.animationCompleteCallback(binding?.layout2)
                                    constraintSetQuickActionSidebar.applyTo(binding?.layout2)
                                    binding?.ivViewAllCategories?.requestFocus()
                                    showQuickActionsSidebarText()
                                    return true
                                } else {
                                    return false
                                }
                            }
                        }
                    }

                    // Mirror of LEFT: RIGHT closes the sidebar in right-to-left layouts and is
                    // consumed without change in left-to-right ones.
                    if ((currentFocus != null && currentFocus.id == R.id.iv_view_all_categories) || (currentFocus != null && currentFocus.id == R.id.iv_sort)) {
                        return if (Common.isSelectedLocaleRTL(contextt)) {
                            Common.animationCompleteCallback(binding?.layout2)
                            constraintSetHeadertitles.applyTo(binding?.layout2)
                            binding?.rvSliderMovies?.requestFocus()
                            isSidebarOpened = false
                            true
                        } else {
                            true
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.tab_movies) {
                        // RIGHT from the movies tab blocks focus on both lists so focus search
                        // cannot land in this fragment's content, then falls through to false for
                        // the normal move.
                        Common.blockFocus(binding?.rvSliderMovies)
                        Common.blockFocus(binding?.rvMainContent)
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                // BACK is always consumed here; what it does is up to the activity.
                val mainActivity = contextt as? DashboardTVActivity
                mainActivity?.backPressed()
                return true
            }
        }
        return false
    }

    /**
     * Detaches the listener only when a category screen was opened from here; onStop detaches it
     * in every case.
     */
    override fun onPause() {
        super.onPause()
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE && pauseAndActivateListenersFromResumePause) {

            try {
                if (seriesFavoriteValueEventListener != null) {
                    firebaseDBReference
                        ?.child(rootNode)
                        ?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_SERIES)
                        ?.removeEventListener(seriesFavoriteValueEventListener!!)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Called by the slider adapter with the position it reports as focused.
     */
    fun onReceiveFocusedItemIndexFromSliderAdapter(index: Int) {
        currentlySelectedFocusedItemIndexSliderAdapter = index
    }

    /**
     * Called with the selected row's adapter position. Without a favourites row, the position is
     * shifted down by one before the titles of that row and its two neighbours are updated, so
     * index 3 becomes 2 and rows 1, 2 and 3 are touched. A repeated report for the zoomed row does
     * nothing.
     */
    fun onReceiveRowIndex(index: Int){
        shouldWorkZoomInAnimationOnVODTopTiles = false
        rowIndex = index
        if (rowIndex!=currentlyZoomRecyclerViewIndex) {
            var finalIndex = rowIndex
            if (contextt != null && contextt is DashboardTVActivity && !AppConst.isSeriesFavoritesRowShowing)
                finalIndex -= 1
            animatePreviousRowIndexTitle(finalIndex)
            animateCurrentlySelectedRowIndexTitle(finalIndex, index)
            animateNextRowIndexTitle(finalIndex)
        }
    }

    /**
     * The first resume after onCreateView is skipped. Later resumes replay the fade and check the
     * sidebar again, and, only while the categories dialog is open, refresh its first item,
     * re-register the Firebase listener once after a category screen, and reload favourites when
     * another screen flagged a change.
     */
    override fun onResume() {
        super.onResume()
        if (fromOnCreate!!) {
            fromOnCreate = false
        } else {
            try {
                if (AppConst.shouldAnimateFragmentOnResume)
                    binding?.layout2?.startAnimation(fadeIn)
            } catch (_: Exception){}
            checkQuickActionsSidebarVisibilityStatus()
            try {
                if (customDialogSeriesCategories!=null && customDialogSeriesCategories?.isShowing!!) {
                    customDialogSeriesCategories?.notifyCategoriesAdapter()
                    if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE && pauseAndActivateListenersFromResumePause) {
                        pauseAndActivateListenersFromResumePause = false
                        try {
                            if (seriesFavoriteValueEventListener != null) {
                                firebaseDBReference
                                    ?.child(rootNode)
                                    ?.child(AppConst.PARENT_PATH_FAV)
                                    ?.child(AppConst.CHILD_PATH_SERIES)
                                    ?.removeEventListener(seriesFavoriteValueEventListener!!)
                            }
                        } catch (_: Exception) {
                        }
                        try {
                            firebaseDBReference
                                ?.child(rootNode)
                                ?.child(AppConst.PARENT_PATH_FAV)
                                ?.child(AppConst.CHILD_PATH_SERIES)
                                ?.addValueEventListener(seriesFavoriteValueEventListener!!)
                        } catch (e: Exception) {
                        }
                    }
                    // The flag is the string "true" and is cleared before reloading, so the reload
                    // runs once per change; rowIndex is set back to -1 before it is passed along.
                    if (AppConst.favoriteStatusUpdatedInAllSeriesAdapter.equals("true")) {
                        AppConst.favoriteStatusUpdatedInAllSeriesAdapter = ""
                        rowIndex = -1
                        updateSeriesFavoritesInAdapterFromLocalDB("popup", "", "", 0)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Attaches the favourites listener again after onStop detached it. Before the content has
        // loaded there is no adapter yet, and startSeriesFavoriteFirebaseListener attaches it.
        if (seriesCategoriesAdapter != null && Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference
                    ?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.addValueEventListener(seriesFavoriteValueEventListener!!)
            } catch (_: Exception) {
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Unlike onPause, this ignores pauseAndActivateListenersFromResumePause, so no favourites
        // updates arrive while the fragment is stopped; onStart attaches the listener again.
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (seriesFavoriteValueEventListener != null) {
                    firebaseDBReference
                        ?.child(rootNode)
                        ?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_SERIES)
                        ?.removeEventListener(seriesFavoriteValueEventListener!!)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Order: mark reloading so LEFT and RIGHT are swallowed, return focus to the header, flag the
     * dashboard as loading so DOWN is swallowed, then reload without notifying the dashboard; the
     * reload clears both flags.
     */
    fun performSorting() {
        isReLoadingContent = true
        screenNo0_dpadUP()

        if (contextt != null && contextt is DashboardTVActivity)
            (contextt as DashboardTVActivity).isLoadingSeriesContent = true

        mainContentRecyclerView(false)
    }

    /**
     * Undoes the highlight on the selected row's title after BACK; does nothing when no title is
     * zoomed or that row is not laid out.
     */
    fun resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser() {
        try {
            if (currentlyZoomRecyclerViewIndex >= 0) {
                if (layoutManagerMainContent != null && layoutManagerMainContent?.findViewByPosition(
                        rowIndex
                    ) != null
                ) {
                    var tvCurrentlySelectedRowIndexTitle: TextView? = null

                    if (layoutManagerMainContent != null && layoutManagerMainContent?.findViewByPosition(
                            rowIndex
                        )?.findViewById<View>(R.id.category_name) != null
                    ) {
                        val viewCurrentlySelectedRowIndexTitle =
                            layoutManagerMainContent!!.findViewByPosition(rowIndex)
                        if (layoutManagerMainContent != null && layoutManagerMainContent?.findViewByPosition(rowIndex) != null)
                            tvCurrentlySelectedRowIndexTitle =
                                viewCurrentlySelectedRowIndexTitle?.findViewById(
                                    R.id.category_name
                                )
                        if (contextt != null) {
                            tvCurrentlySelectedRowIndexTitle?.setTextColor(
                                Common.getColorAccordingToTheme(contextt!!, R.attr.text_color)
                            )
                            tvCurrentlySelectedRowIndexTitle?.setPadding(0, 0, 0, 0)
                            tvCurrentlySelectedRowIndexTitle?.clearAnimation()
                            tvCurrentlySelectedRowIndexTitle?.alpha = .5f
                        }
                    }
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * With rowIndex 1 or more, selects poster 1 in the focused row's list; otherwise goes back to
     * the slider through screenNo1_dpadUP.
     */
    fun resetFocus() {

        try {
            if (rowIndex >= 1) {
                (binding?.rvMainContent?.focusedChild?.findViewById(R.id.mainRecyclerView) as DpadRecyclerView?)!!.setSelectedPosition(
                    1
                )
                return
            } else
                screenNo1_dpadUP(false)
        } catch (_: Exception) {
        }
    }

    /**
     * Resets only when the slider has items, since the slider is then where focus returns.
     */
    fun resetRowIndex() {
        if (seriesSliderAdapter != null && seriesSliderAdapter?.itemCount!! > 0) {
            rowIndex = -1
            resetSliderAdapterPosition()
        }
    }

    /**
     * Returns focus to the series header tab and sets screen 0: flags the adapters for refresh,
     * allows the first-row zoom again and resets the palette background. If the sidebar was open,
     * layout2 takes focus 400 ms later and the image view stops being focusable.
     */
    fun screenNo0_dpadUP() {
        try {
            AppConst.shouldRefreshSeriesFragmentAdapters = true
            shouldWorkZoomInAnimationOnVODTopTiles = true
            (contextt as DashboardTVActivity).binding?.tabSeries?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabSeries?.requestFocus()
            Common.setDefaultThemeBackgroundColor(binding?.posterBGColorPalleteView!!)
            checkQuickActionsSidebarVisibilityStatus()
            screenNumber = 0
            // The delayed focus change is needed only when the sidebar can be shown at all.
            if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS && Common.getCollapsibleSidebarMenuVisibilityStatus(contextt)=="visible") {
                if (isSidebarOpened) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        binding?.layout2?.requestFocus()
                        binding?.ivImage?.isFocusable = false
                    }, 400)
                }
            }
        } catch (_: Exception){}
    }

    /**
     * Moves from the rows back up to the slider: restores the header layout, shows the dashboard
     * header and fades it in over 1000 ms, fades out the content shadows over 500 ms, zooms out
     * the first row title and lowers screenNumber by one.
     */
    fun screenNo1_dpadUP(isBackPressed: Boolean) {
        try {
            Common.animationCompleteCallback(binding?.layout2)

            constraintSetHeadertitles.applyTo(binding?.layout2)
            Common.unBlockFocus(binding?.rvSliderMovies)
            checkQuickActionsSidebarVisibilityStatus()

            (contextt as DashboardTVActivity).showHeaderSection()

            val headerAnimator = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(
                        (contextt as DashboardTVActivity).binding?.containerHeader,
                        "alpha",
                        0f,
                        1f
                    ),
                    ObjectAnimator.ofFloat(
                        (contextt as DashboardTVActivity).binding?.ivLogo,
                        "alpha",
                        0f,
                        1f
                    ),
                    ObjectAnimator.ofFloat(
                        (contextt as DashboardTVActivity).binding?.cvProfile,
                        "alpha",
                        0f,
                        1f
                    ),
                    ObjectAnimator.ofFloat(
                        (contextt as DashboardTVActivity).binding?.cvAnnouncement,
                        "alpha",
                        0f,
                        1f
                    ),
                    ObjectAnimator.ofFloat(
                        (contextt as DashboardTVActivity).binding?.announcementDot,
                        "alpha",
                        0f,
                        1f
                    ),
                    ObjectAnimator.ofFloat(
                        (contextt as DashboardTVActivity).binding?.cvVpn,
                        "alpha",
                        0f,
                        1f
                    )
                )
                duration = 1000
            }
            headerAnimator.start()

            val contentAnimator = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(binding?.viewParentTopShadow, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(binding?.viewParentBottomShadow, "alpha", 1f, 0f)
                )
                duration = 500
            }
            contentAnimator.start()

            hideOverlayMainContentFirstRow(isBackPressed)

            // Cleared so the next entry into the rows uses the first-row-only zoom again.
            currentlyZoomRecyclerViewIndex = -1
            binding?.rvSliderMovies?.requestFocus()
            screenNumber--

        } catch (_: Exception) {
        }
    }

    /**
     * Handles UP in screen 3. It brings the slider back with a 40-unit slide over 200 ms and
     * returns to screen 2 only on BACK, after a favourites row removal, or when rowIndex matches
     * the row number computed below.
     */
    fun screenNo2_dpadUP(fromBackpress: Boolean) {
        try {
            if (fromBackpress) {
                // On BACK, screen 3 is forced and row 0 selected, so the decrement below always
                // ends on screen 2.
                screenNumber = 3
                binding?.rvMainContent?.setSelectedPosition(0)
            }
            // The row number is 1 with a favourites row showing and 2 without; for example,
            // without favourites rowIndex 2 restores the slider.
            val favRowNumber: Int = if (AppConst.isSeriesFavoritesRowShowing) {
                1
            } else {
                2
            }
            if (rowIndex == favRowNumber || fromBackpress || isFavoritesRowRemoved
            ) {
                if (isFavoritesRowRemoved) {
                    isFavoritesRowRemoved = false
                }
                binding?.rvSliderMovies?.visibility =View.VISIBLE

                val smoothTransition: ObjectAnimator = ObjectAnimator.ofFloat(
                    binding?.rvSliderMovies,
                    "translationY",
                    -40f,  // Start position
                    0f
                )
                smoothTransition.setDuration(200)
                smoothTransition.start()
                constraintSetMainContent.applyTo(binding?.layout2)

                checkQuickActionsSidebarVisibilityStatus()

                --screenNumber
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens the sorting dialog, dims the dashboard behind it, and removes the dim when the dialog
     * is dismissed.
     */
    fun showSortingDialog() {
        val dialog: Dialog = CustomDialogSorting(requireActivity())
        dialog.setCancelable(true)
        dialog.show()
        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).showDialogShadow()
            }
        } catch (e: Exception) {
        }

        dialog.setOnDismissListener { dialogInterface ->
            onSortingDialogDismissed(dialogInterface)
        }
    }

    /**
     * Works on the poster adapter of the focused row and does nothing when no row has focus.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            val adapter = binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)?.adapter as SeriesPosterAdapter
            adapter.updateFavoriteStatusInPopUpWindow()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Reloads favourites on the IO dispatcher after returning from another screen. If any remain,
     * the adapter updates the favourites row with the category and stream IDs; if none remain,
     * what gets refreshed depends on where the user came from. The resume source is cleared at the
     * end either way.
     */
    fun updateSeriesAdapterAfterResume(categoryID: String?, streamIDList: ArrayList<String>) {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()

            fetchFavoritesFromLocalDB?.cancel()

        } catch (e: Exception) {
        }

        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            seriesFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
                UpdateAfterResumeTask(this@SeriesFragment)()
            }
            if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                val seriesModelClass: SeriesModelClass = createAndReturnFavoriteModel()
                seriesCategoriesAdapter?.updateAdapterAfterResume(
                    seriesModelClass,
                    rowIndex,
                    categoryID,
                    streamIDList
                )
            } else {
                AppConst.isSeriesFavoritesRowShowing = false
                if(AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter"){
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                            streamIDList
                        )
                        (contextt as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                        seriesCategoriesAdapter?.removeFavoritesRowFromTopPicks()
                    }
                }else{
                    // rowIndex 0 removes the row here and needs a non-null categoryID for the row
                    // refresh; rowIndex 1 removes it and refreshes posters by stream ID.
                    if (rowIndex == 0) {
                        removeFavoriteRowAndNotifyAdapter()
                        (contextt as DashboardTVActivity).notifySeriesRowWithCategoryID(
                            categoryID!!
                        )
                    } else if (rowIndex == 1) {
                        if (contextt is DashboardTVActivity) {
                            removeFavoriteRowAndNotifyAdapter()
                            (contextt as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                streamIDList
                            )
                        }
                    } else if (AppConst.isSeriesFragmentResumedFrom == "") {
                        if (contextt is DashboardTVActivity) {
                            seriesCategoriesAdapter?.removeFavoriteRow()
                            (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                            (contextt as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                            (contextt as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                streamIDList
                            )
                        }
                    }
                }

            }
            AppConst.isSeriesFragmentResumedFrom = ""
        }
    }

    /**
     * Same reload as updateSeriesAdapterAfterResume, used after the master search: the favourites
     * row is updated or removed through the top-picks methods, then the host's top picks and
     * continue-watching lists are refreshed.
     */
    fun updateSeriesAdapterFromMasterSearch() {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (ignored: Exception) {
        }
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            seriesFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
                UpdateFromMasterSearchTask(this@SeriesFragment)()
            }
            if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                val seriesModelClass: SeriesModelClass = createAndReturnFavoriteModel()
                seriesCategoriesAdapter?.updateAdapterFromTopPicks(seriesModelClass)

            } else {
                AppConst.isSeriesFavoritesRowShowing = false
                seriesCategoriesAdapter?.removeFavoritesRowFromTopPicks()
            }
            AppConst.isSeriesFragmentResumedFrom = ""
            (this@SeriesFragment.context as DashboardTVActivity).notifyTopPicksAdapter()
            (this@SeriesFragment.context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
        }
    }

    /**
     * Full-screen dialog with four sort options kept as codes "0" to "3" under the SeriesSort
     * preference. Submit writes the preference and reloads only when the code changed; cancel just
     * dismisses.
     */
    inner class CustomDialogSorting(private val c: Activity) : Dialog(c){

        var containerDefault: LinearLayout?= null

        var containerRecentlyAdded: LinearLayout?  = null

        var containerAscending: LinearLayout?  = null

        var containerDescending: LinearLayout?  = null

        var tvDefault: TextView? = null

        var tvRecentlyAdded: TextView? = null

        var tvAscending: TextView? = null

        var tvDescending: TextView? = null

        var rbDefault: RadioButton? = null

        var rbRecentlyAdded: RadioButton? = null

        var rbAscending: RadioButton? = null

        var rbDescending: RadioButton? = null

        var containerTitle: TextView? = null

        var btnCancel: LinearLayout? = null

        var btnSubmit: LinearLayout? = null

        /**
         * onCreate starts this at the stored code and the row click handlers change it, so submit
         * with no row chosen keeps the stored order.
         */
        private var sorting: String = ""

        /**
         * Label for the chosen option, updated whenever sorting is.
         */
        private var finalSortingSubtitleTextToUpdate = ""

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.series_sorting_dialog)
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

            var sortingType = Common.getSeriesSubCatSort(contextt)
            sorting = sortingType ?: ""
            // An unknown or null stored code checks no radio button, and sorting keeps that stored
            // value.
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
                    // Choosing the same code as the one stored closes the dialog without a reload.
                    if (oldSorting != sorting){
                        contextt?.let { activity ->
                            val editor = activity.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                            if (editor != null) {
                                // apply updates the in-memory preferences at once, so
                                // performSorting, which runs right after, already sees the new
                                // code.
                                val isKidsModeAdded = editor.edit()?.putString("SeriesSort", sorting)
                                isKidsModeAdded?.apply()
                            }
                        }
                        performSorting()
                    }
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
         * Each of these setters checks one radio button and unchecks the other three, so exactly
         * one option shows as chosen.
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

        /**
         * Casts the context, so it throws ClassCastException when given anything that is not an
         * Activity.
         */
        constructor(context: Context) : this(context as Activity)

        // Highlights the focused sorting option in white and dims it with the theme color when it loses focus
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            // Matches views by tag; a view whose tag matches none of the four keeps its colours.
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view != null && (view.getTag() == "container_default")) {
                            rbDefault?.buttonTintList =
                                ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                            tvDefault?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                        } else if (view != null && (view.getTag() == "container_recently_added")) {
                            rbRecentlyAdded?.buttonTintList =
                                ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                            tvRecentlyAdded?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                        } else if (view != null && (view.getTag() == "container_ascending")) {
                            rbAscending?.buttonTintList =
                                ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                            tvAscending?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                        } else if (view != null && (view.getTag() == "container_descending")) {
                            rbDescending?.buttonTintList =
                                ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                            tvDescending?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    try {
                        val colorCodeDull = Common.getColorAccordingToTheme(
                            contextt,
                            R.attr.text_color
                        )
                        if (view != null && (view.getTag() == "container_default")) {
                            rbDefault?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvDefault?.setTextColor(colorCodeDull)
                        } else if (view != null && (view.getTag() == "container_recently_added")) {
                            rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvRecentlyAdded?.setTextColor(colorCodeDull)
                        } else if (view != null && (view.getTag() == "container_ascending")) {
                            rbAscending?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvAscending?.setTextColor(colorCodeDull)
                        } else if (view != null && (view.getTag() == "container_descending")) {
                            rbDescending?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvDescending?.setTextColor(colorCodeDull)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    fun updateSeriesFavoritesInAdapterFromLocalDB(calledFrom: String?, categoryID: String?, streamID: String?, position: Int) {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (e: Exception) {
        }

        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            seriesFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
                UpdateFromLocalDbTask(this@SeriesFragment)()
            }
            if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                val smc = createAndReturnFavoriteModel()
                seriesCategoriesAdapter?.addFavoritesInAdapter(smc, rowIndex, calledFrom, categoryID, streamID)
            } else {
                AppConst.seriesFavoritesRowShowing = false
                seriesCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, position)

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

    /**
     * Zooms the title of the first child row when focus comes back to the header area: heading
     * colour, full alpha, zoom animation, and bottom padding growing from 0 to 12 over 300 ms. It
     * is skipped once a row was selected and when the padding is already non-zero, so repeated
     * calls don't restart it.
     */
    fun zoomInCategoriesTitle(index: Int) {
        try {
            var view : View?
            var tv: TextView?
            if (shouldWorkZoomInAnimationOnVODTopTiles){
                view = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)
                if(view != null){
                    tv = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)
                    if (tv != null) {
                        // Zero padding marks a title that is not zoomed yet; the animation below
                        // makes it non-zero.
                        if(tv.paddingBottom == 0){
                            contextt?.let {
                                tv.setTextColor(Common.getColorAccordingToTheme(it,R.attr.popup_heading))
                                tv.alpha = 1.0f
                                tv.startAnimation(zoom_in_categories_title)
                            }

                            // Animates over 300 ms from 0 up to 12. Each frame's value goes to
                            // zoomInCategoriesTitleUpdate.
                            val va = ValueAnimator.ofInt(0, 12)
                            va.duration = 300

                            va.addUpdateListener { valueAnimator ->

                                zoomInCategoriesTitleUpdate(tv, valueAnimator)
                            }
                            va.start()
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        collapseQuickActionsSidebar()
    }

    /**
     * Reverse of zoomInCategoriesTitle for the first child row: only a title with bottom padding
     * animates that padding back to 0 over 300 ms, and the title is dimmed to half alpha either
     * way.
     */
    fun zoomOutCategoriesTitle(index: Int) {
        try {
            var view : View?
            var tv: TextView?
            view = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)
            if(view != null){
                tv = layoutManagerMainContent?.getChildAt(0)?.findViewById(R.id.category_name)

                val bottomPadding: Int = tv?.paddingBottom ?: 0
                // Example: padding 12 animates 12 down to 0, while padding 0 skips the animation
                // and only the alpha changes.
                if (bottomPadding > 0) {
                    contextt?.let {
                        tv?.setTextColor(Common.getColorAccordingToTheme(it,R.attr.popup_heading))
                        tv?.startAnimation(zoom_out_categories_title)
                    }

                    var va = ValueAnimator.ofInt(tv!!.paddingBottom, 0)
                    va.duration = 300
                    va.addUpdateListener { valueAnimator ->

                        zoomOutCategoriesTitleUpdate(tv, valueAnimator)
                    }
                    va.start()
                }
                tv?.alpha = 0.5f
            }
        } catch (e: Exception) {
        }
        collapseQuickActionsSidebar()
    }

    /**
     * Full-screen dialog listing series categories. Its load runs in the fragment's
     * lifecycleScope, so the coroutine can outlive a dismissed dialog but not the fragment.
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
            lifecycleScope.launch(Dispatchers.Main) {
                // Calls the loadCategoriesFromDB that takes the fragment, not this no-argument
                // one, so there is no recursion.
                this@CustomDialogSeriesCategories.loadCategoriesFromDB(this@SeriesFragment)
            }
        }

        /**
         * Centres the selected category (parent and child alignment at 0.5) and lets focus leave
         * at both ends and both sides. movieSeriesCategoryAdapter has to be set before this runs,
         * because it is attached here.
         */
        internal fun setupCategoriesRecyclerView(){
            rvCategories?.addItemDecoration(
                DpadLinearSpacingDecoration.create(
                    rvCategories!!.resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                    rvCategories!!.resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list),
                    rvCategories!!.resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)))

            rvCategories?.setExtraLayoutSpaceStrategy(CategoriesExtraLayoutSpace(this))
            rvCategories?.setParentAlignment(ParentAlignment(ParentAlignment.Edge.MIN, fraction = 0.5f), true)
            rvCategories?.setChildAlignment(ChildAlignment(fraction = 0.5f), true)
            rvCategories?.setSmoothScrollBehavior(CategoriesSmoothScrollConfig(LinearInterpolator()))
            rvCategories?.setHasFixedSize(true)
            rvCategories?.setFocusOutAllowed(true, true)
            rvCategories?.setFocusOutSideAllowed(true, true)
            rvCategories?.adapter = movieSeriesCategoryAdapter
            rvCategories?.addOnViewHolderSelectedListener(categoriesScrollListener())
        }

        /** Selection in the categories list needs no extra work here. */
        private fun categoriesScrollListener() = object : com.rubensousa.dpadrecyclerview.OnViewHolderSelectedListener {
            override fun onViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subPosition: Int
            ) {
            }
        }

        /**
         * Refreshes only the first category item.
         */
        fun notifyCategoriesAdapter(){
            try {
                movieSeriesCategoryAdapter?.notifyItemChanged(0)
            }catch (_:Exception){
            }
        }
    }

     /**
      * Focus on either sidebar button shows both labels, marks the sidebar open and highlights
      * that button; losing focus changes nothing here, and collapseQuickActionsSidebar clears the
      * highlights instead.
      */
     inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    when {
                        view != null && view.id == R.id.iv_view_all_categories -> {
                            binding?.tvViewAllCategories?.visibility = View.VISIBLE
                            binding?.tvSort?.visibility = View.VISIBLE
                            isSidebarOpened = true
                            currentFocusOnQuickActionsViewAllCategories()
                        }
                        view != null && view.id == R.id.iv_sort -> {
                            isSidebarOpened = true
                            binding?.tvViewAllCategories?.visibility = View.VISIBLE
                            binding?.tvSort?.visibility = View.VISIBLE
                            currentFocusOnQuickActionsSort()
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
