/*
 * Runs a TV movies screen with a top slider of recent movies and a vertical list of category rows,
 * paged ten at a time from the repository returned by Common.getRepo(), and an optional favorites
 * row at the top. D-pad keys reach onKeyDown, which moves a screenNumber state from the header tab
 * (0) through the slider (1) to the main rows (2 and 3). Along the way it applies different
 * ConstraintSets to layout2 to show or hide the header, the slider and the quick-actions sidebar.
 * Favorites come either from a Firebase value listener, which the lifecycle callbacks attach and
 * detach, or from the local database through coroutine jobs that are cancelled before each
 * relaunch. onCreateView must prepare the constraint sets and animations before initFirstTimeCode
 * runs, because later key handling applies them. Two inner dialogs pick a category or a sort
 * order, and a changed sort reloads every row.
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
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MoviesModelClass
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import java.util.ArrayList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviePosterAdapter
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import android.app.Dialog
import android.animation.ValueAnimator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.rubensousa.dpadrecyclerview.ChildAlignment
import com.rubensousa.dpadrecyclerview.OnViewHolderSelectedListener
import com.rubensousa.dpadrecyclerview.DpadRecyclerView.SmoothScrollByBehavior
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import android.content.res.ColorStateList
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.utils.Constants

/**
 * Most paths cast contextt to DashboardTVActivity and call back into it to show or hide the header
 * and the dialog shadow and to refresh related dashboard lists. The fragment therefore expects to
 * be hosted by that activity.
 */
class MoviesFragment : Fragment() {

    // FocusManager
    var screenNumber: Int = 0

    //region ===================== FIELDS =====================
    private var binding: FragmentMoviesBinding? = null

    /**
     * Starting list given to MoviesSliderAdapter. Later slider content arrives through
     * updateDataSet from the view model observer, not through this field.
     */
    private var setSliderImages: ArrayList<RecentMoviesInfoModel> = ArrayList()

    /**
     * Shared by the three local favorites refreshers. Each one cancels this job before launching
     * its own, so a newer refresh cancels an older one before it clears and refills
     * movieFavouritesListFromLocalDB.
     */
    private var fetchFavoritesFromLocalDB: Job? = null

    /**
     * Job of mainContentRecyclerView. It is cancelled with its children before every reload, so
     * two overlapping loads do not both build an adapter.
     */
    private var fetchCategoriesFromDBJob: Job? = null

    /**
     * One job per Firebase snapshot. onDataChange cancels the previous one first, so a late
     * snapshot supersedes an earlier one that is still being processed.
     */
    private var movieFavoriteListenerJob: Job? = null

    /**
     * Set only in Firebase storage mode by initFirstTimeCode. In other modes it stays null, and
     * the listener add and remove paths check it or call through it with ?. before touching the
     * query.
     */
    private var firebaseDBReference: DatabaseReference? = null

    /**
     * A single instance, created once. Every add and remove uses this same object on the
     * rootNode/PARENT_PATH_FAV/CHILD_PATH_MOVIES query, which is what lets removeEventListener
     * match an earlier addValueEventListener.
     */
    var movieFavoriteValueEventListener: ValueEventListener? = null

    /**
     * Paging job for fetchMoreMoviesFromDB. It is cancelled before each new page is requested, so
     * only the latest request appends rows.
     */
    private var fetchMoreMoviesFromDBJob: Job? = null

    /**
     * Host context captured in onAttach, with onCreateView as a fallback when it is still null.
     * Theme colors, preferences and the dashboard callbacks all read it.
     */
    var contextt: Context? = null

    /**
     * Set when a category opens ViewAllVODActivity. onPause then detaches the Firebase favorites
     * listener. onResume reattaches it and clears the flag, but only while the categories dialog
     * is still showing.
     */
    private var pauseAndActivateListenersFromResumePause = false

    /**
     * Minimum gap in milliseconds between accepted up and down presses outside the quick-action
     * buttons. For example, a press 300 ms after the last accepted one is consumed and ignored; a
     * press at 600 ms is handled and restarts the timer.
     */
    private val DpadPauseTime = 500

    /**
     * Gap for left and right presses while focus is on rl_outer. It shares DPADLastPressTimeVOD
     * with up and down, so a left press arriving 100 ms after an accepted down press is also
     * dropped.
     */
    private val DpadPauseTimeLeftRight = 150

    // Save main content states
    private val constraintSetMainContent = ConstraintSet()

    /**
     * Cloned from fragment_movies_3 and applied when DOWN moves from screen 2 to screen 3. Moving
     * back up applies constraintSetMainContent instead.
     */
    private val constraintSetMainContent2 = ConstraintSet()

    // Save quick access panel states
    private val constraintSetQuickActionSidebar = ConstraintSet()

    /**
     * Last row position reported by onReceiveRowIndex. -1 means no row has been reported yet.
     * mainContentRecyclerView and resetRowIndex reset it, and the favorites add and remove calls
     * pass it to the adapter.
     */
    var rowIndex = -1

    /**
     * Time of the last accepted throttled key press in onKeyDown, in System.currentTimeMillis
     * units. Up, down, left and right all read and write it.
     */
    private var DPADLastPressTimeVOD = 0L

    /**
     * Raw index of the row whose title is currently zoomed, or -1 when none is. While it is -1,
     * the selected title uses the first-row animation and animateNextRowIndexTitle does nothing.
     */
    private var currentlyZoomRecyclerViewIndex = -1

    // Adapters
    var movieCategoriesAdapter: MovieCategoriesAdapter? = null

    /**
     * All categories that traverseDataAndReturnList pages through. Its order sets the order of the
     * main rows after any favorites row.
     */
    var movieCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()

    /**
     * Number of categories available for paging. traverseDataAndReturnList stops producing rows
     * once offset reaches it.
     */
    var totalCount: Int = 0

    /**
     * Becomes true when either quick-action button gains focus. It is cleared when left or right
     * closes the sidebar, and screenNo0_dpadUP reads it to decide whether to reset the slider
     * position.
     */
    private var isSidebarOpened: Boolean = false

    /**
     * Gate for zoomInCategoriesTitle. onReceiveRowIndex clears it once a main row is selected, and
     * screenNo0_dpadUP sets it again on returning to the tab.
     */
    private var shouldWorkZoomInAnimationOnVODTopTiles: Boolean = true

    // Movie Favorites
    private var rootNode: String = ""

    /** Constraint sets for the header titles, quick actions sidebar and main content */
    private val constraintSetHeadertitles: ConstraintSet = ConstraintSet()

    /**
     * Title animations loaded by initAnimations, which picks the RTL or LTR resource by the
     * selected locale. They are only assigned when onCreateView runs with a non-null activity.
     */
    private var zoom_in_categories_title: Animation? = null

    private var zoom_out_categories_title: Animation? = null

    private var zoom_in_vod_title: Animation? = null

    private var zoom_in_vod_title_first_row_only: Animation? = null

    private var zoom_out_vod_title: Animation? = null

    /**
     * Gap in milliseconds between accepted up or down presses inside the categories dialog,
     * measured with DPADLastPressTimeDialog.
     */
    private val DpadPauseTimeDialog = 150

    private var DPADLastPressTimeDialog = 0L

    private var moviesSliderAdapter: MoviesSliderAdapter? = null

    /**
     * Slider position reported by the slider adapter. Left and right compare it with itemCount - 1
     * to find out whether focus sits on the last slider item before opening the quick-actions
     * sidebar.
     */
    private var currentlySelectedFocusedItemIndexSliderAdapter = 0

    /**
     * Exclusive end of the page being built by traverseDataAndReturnList, capped at totalCount.
     */
    private var tempRange: Int = 0

    /**
     * Index of the next category to turn into a row. It advances by one for each row built and
     * returns to 0 on every full reload.
     */
    private var offset: Int = 0

    /**
     * Rows per page. mainContentRecyclerView resets it to 10, and the last page shrinks it to the
     * number of rows left.
     */
    private var chunkSize: Int = 10

    /**
     * Captured after each layout pass of rvMainContent. Until the first layout it is null, and the
     * title animation helpers quietly do nothing.
     */
    private var layoutManagerMainContent: RecyclerView.LayoutManager? = null

    /**
     * Favorites rows read from the local database. The favorites MoviesModelClass uses it as its
     * movie list and count, and the refreshers clear it and then refill it.
     */
    private var movieFavouritesListFromLocalDB: ArrayList<LiveStreamsDBModel> = ArrayList()

    var fadeIn: Animation? = null

    /**
     * Set by favoriteRowRemoved. The next screenNo2_dpadUP treats it as a reason to bring the
     * slider back, and then clears it.
     */
    private var isFavoritesRowRemoved = false

    private var slideDown: Animation? = null

    /**
     * Makes the first onResume after onCreateView return at once, so the fade-in and the dialog
     * refresh run only on later resumes.
     */
    private var fromOnCreate = true

    /**
     * True while a sort-triggered reload is running. Left and right presses are consumed until
     * mainContentRecyclerView finishes and clears it.
     */
    private var isReLoadingContent = false

    /**
     * Kept so onResume can refresh the dialog's adapter and favorites while it is still showing.
     */
    private var customDialogMovieCategories: CustomDialogMovieCategories? = null

    /**
     * Set by traverseDataAndReturnList. When it is true and the last loaded row becomes selected,
     * the next page is fetched.
     */
    private var areMoreMoviesAvailableInDB = false

    /**
     * Display density read in onCreateView.
     */
    var scale: Float = 0f

    /**
     * Set when loading found no rows. DOWN is then consumed so focus cannot move into the hidden
     * lists. Other classes can read it but only this fragment changes it.
     */
    var blockDPAD = false
        private set

    /**
     * Highlights the title of row finalIndex with theme text color, full alpha, a bottom padding
     * (15 converted units in RTL, 10 otherwise) and a zoom animation. It acts only when that row
     * is currently laid out. Afterwards it may start paging when the selected row is the last one
     * loaded.
     */
    private fun animateCurrentlySelectedRowIndexTitle(finalIndex: Int, index: Int) {
        try {
            if (layoutManagerMainContent?.findViewByPosition(finalIndex) != null) {
                if (layoutManagerMainContent?.findViewByPosition(
                        finalIndex
                    )?.findViewById<View>(R.id.category_name) != null
                ) {
                    val tv_category_name =
                        layoutManagerMainContent?.findViewByPosition(finalIndex)
                            ?.findViewById<TextView>(
                                R.id.category_name
                            )

                    if (contextt != null) {
                        tv_category_name?.setTextColor(
                            Common.getColorAccordingToTheme(
                                contextt!!,
                                R.attr.text_color
                            )
                        )
                        tv_category_name?.alpha = 1f
                        tv_category_name?.setPadding(
                            0,
                            0,
                            0,
                            if (Common.isSelectedLocaleRTL(contextt)) Common.convertPixeltoDp(
                                15,
                                requireContext()
                            ) else Common.convertPixeltoDp(
                                10,
                                requireContext()
                            )
                        )
                        // -1 means no title has been zoomed since the last reset, so the first-row
                        // variant of the animation is used.
                        if (currentlyZoomRecyclerViewIndex == -1) {
                            tv_category_name?.startAnimation(zoom_in_vod_title_first_row_only)
                        } else {
                            tv_category_name?.startAnimation(zoom_in_vod_title)
                        }
                    }
                }
                // Stores the raw index rather than finalIndex, because onReceiveRowIndex compares
                // incoming raw indices against this value. It only changes when the row view was
                // found.
                currentlyZoomRecyclerViewIndex = index
            }
        } catch (e: Exception) {
        }

        // Retrieve more content if possible
        try {
            // For example, with 10 rows loaded, selecting finalIndex 9 matches itemCount - 1. If
            // more categories remain, the progress bar appears and the next chunk is requested. A
            // null adapter makes the !! throw, and the catch ignores it.
            if (finalIndex == (movieCategoriesAdapter?.itemCount!! - 1) && areMoreMoviesAvailableInDB) {
                binding?.progressBar?.visibility = View.VISIBLE
                fetchMoreMoviesFromDB()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Returns the row below the selected one to its unselected look: half alpha, no padding and no
     * animation. It runs after animateCurrentlySelectedRowIndexTitle, so the guard below only
     * skips it when the selected row was never found since the last reset.
     */
    private fun animateNextRowIndexTitle(finalIndex: Int) {
        try {
            if (currentlyZoomRecyclerViewIndex >= 0) {
                if (layoutManagerMainContent?.findViewByPosition(finalIndex + 1) != null) {
                    if (layoutManagerMainContent?.findViewByPosition(
                            finalIndex + 1
                        )?.findViewById<View>(R.id.category_name) != null
                    ) {
                        val tv_category_name =
                            layoutManagerMainContent?.findViewByPosition(finalIndex + 1)
                                ?.findViewById<TextView>(
                                    R.id.category_name
                                )

                        if (contextt != null) {
                            tv_category_name?.setTextColor(
                                Common.getColorAccordingToTheme(
                                    contextt!!,
                                    R.attr.text_color
                                )
                            )
                            tv_category_name?.setPadding(0, 0, 0, 0)
                            tv_category_name?.clearAnimation()
                            tv_category_name?.alpha = 0.5f
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the row above the selected one to its unselected look, so that moving up or down
     * leaves exactly one highlighted title among the three neighbouring rows.
     */
    private fun animatePreviousRowIndexTitle(finalIndex: Int) {
        try {
            if (layoutManagerMainContent?.findViewByPosition(finalIndex - 1) != null) {
                if (layoutManagerMainContent?.findViewByPosition(
                        finalIndex - 1
                    )?.findViewById<View>(R.id.category_name) != null
                ) {
                    val tv_category_name =
                        layoutManagerMainContent?.findViewByPosition(finalIndex - 1)
                            ?.findViewById<TextView>(
                                R.id.category_name
                            )

                    if (contextt != null) {
                        tv_category_name?.setTextColor(
                            Common.getColorAccordingToTheme(
                                contextt!!,
                                R.attr.text_color
                            )
                        )
                        tv_category_name?.setPadding(0, 0, 0, 0)
                        tv_category_name?.clearAnimation()
                        tv_category_name?.alpha = 0.5f
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The second flag is true only when the collapsible-sidebar setting is enabled and its status
     * reads "visible". checkQuickActionsSidebarVisibilityStatus uses the same check, so the
     * slider's focus exit and the sidebar's visibility follow one rule.
     */
    private fun checkSliderRecyclerviewFocusOutAllowedStatus() {
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS && Common.getCollapsibleSidebarMenuVisibilityStatus(
                contextt
            ) == "visible"
        ) {
            binding?.rvSliderMovies?.setFocusOutAllowed(
                false,
                true
            )
        } else {
            binding?.rvSliderMovies?.setFocusOutAllowed(
                false,
                false
            )
        }
    }

    /**
     * Removes the focused background from both quick-action containers. The category title zoom
     * helpers call it after every zoom in or out.
     */
    private fun collapseQuickActionsSidebar() {
        try {
            binding?.containerSort?.background = null
            binding?.containerViewAllCategories?.background = null
        } catch (e: Exception) {

        }
    }

    /**
     * Builds the favorites pseudo-row with category id "-1" and position 0, ahead of the category
     * rows, which start at 1. It also sets movieFavoritesRowShowing to true, so callers only use
     * it when the favorites list is non-empty.
     */
    private fun createAndReturnFavoriteModel(): MoviesModelClass {
        AppConst.movieFavoritesRowShowing = true
        val mmc = MoviesModelClass()
        mmc.currentIndexPosition = 0
        mmc.liveStreamCategoryID = "-1"
        mmc.liveStreamCategoryName = getString(R.string.favorites_camel_case)
        mmc.moviesList = movieFavouritesListFromLocalDB
        mmc.liveStreamCounter = movieFavouritesListFromLocalDB.size
        return mmc
    }

    /**
     * Gives the sort container the focused shape and clears the other container, so only one quick
     * action looks focused.
     */
    private fun currentFocusOnQuickActionsSort() {
        binding?.containerSort?.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_quick_settings_item_focused
            )
        binding?.containerViewAllCategories?.background = null
    }

    /**
     * Mirror of currentFocusOnQuickActionsSort for the view-all-categories container.
     */
    private fun currentFocusOnQuickActionsViewAllCategories() {
        binding?.containerViewAllCategories?.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_quick_settings_item_focused
            )
        binding?.containerSort?.background = null
    }

    /**
     * Selects position 0 of the main list of the given fragment.
     */
    private fun selectFirstMainRow(fragment: MoviesFragment) {
        fragment.binding?.rvMainContent?.setSelectedPosition(0)
    }

    /**
     * Selects the first main row, then after 150 ms selects item i inside the focused row's inner
     * mainRecyclerView and runs the screen-3 up handling. The delay gives the selection time to
     * move focus before focusedChild is read.
     */
    private fun removeFavoriteRowAndSelect(fragment: MoviesFragment, i: Int) {
        fragment.binding?.rvMainContent?.setSelectedPosition(0)
        fragment.binding?.rvMainContent?.postDelayed({
            fragment.binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(
                R.id.mainRecyclerView
            )?.setSelectedPosition(i)
            fragment.screenNo2_dpadUP(false)
        }, 150)
    }

    /**
     * Cancels any earlier page request and then fills a fresh list on the IO dispatcher through
     * the FetchMoreMoviesFromDbInner call. Back on the main thread it appends that list to the
     * category adapter.
     */
    private fun fetchMoreMoviesFromDB() {
        try {
            fetchMoreMoviesFromDBJob?.cancelChildren()
            fetchMoreMoviesFromDBJob?.cancel()
        } catch (e: Exception) {
        }

        fetchMoreMoviesFromDBJob =
            lifecycleScope.launch(Dispatchers.Main) {
                val incomingData: ArrayList<MoviesModelClass> = ArrayList()
                withContext(Dispatchers.IO) {
                    FetchMoreMoviesFromDbInner(incomingData, this@MoviesFragment)()
                }

                if (movieCategoriesAdapter != null) {
                    movieCategoriesAdapter?.addMoreData(incomingData)
                }
            }

    }

    /**
     * Restores the first visible row's title to full alpha and plays the zoom-out animation. The
     * bottom padding becomes 0 after a back press and 12 otherwise. 12 is also where
     * zoomInCategoriesTitle ends its padding animation, and zoomOutCategoriesTitle later animates
     * down from any non-zero padding.
     */
    private fun hideOverlayMainContentFirstRow(isBackPressed: Boolean) {
        try {
            if (layoutManagerMainContent?.getChildAt(0) != null) {
                if (layoutManagerMainContent?.getChildAt(
                        0
                    )?.findViewById<View>(R.id.category_name) != null
                ) {
                    val tv_category_name =
                        layoutManagerMainContent?.getChildAt(0)
                            ?.findViewById<TextView>(
                                R.id.category_name
                            )

                    if (contextt != null) {
                        tv_category_name?.setTextColor(
                            Common.getColorAccordingToTheme(
                                contextt!!,
                                R.attr.text_color
                            )
                        )
                        tv_category_name?.alpha = 1.0f
                        tv_category_name?.setPadding(
                            0,
                            0,
                            0,
                            if (isBackPressed) 0 else 12
                        )
                        tv_category_name?.startAnimation(zoom_out_vod_title)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun hideQuickActionsSidebar() {
        binding?.containerQuickActions?.visibility = View.GONE
    }

    /**
     * Loads the fade and slide animations and the five title animations. The RTL resources are
     * chosen when Common.isSelectedLocaleRTL reports the locale as right-to-left, and the LTR ones
     * otherwise.
     */
    private fun initAnimations() {
        slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        if (Common.isSelectedLocaleRTL(contextt)) {
            zoom_in_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_categories_title_rtl
            )
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_rtl)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_vod_title_rtl_first_row_only
            )
            zoom_out_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_categories_title_rtl
            )
            zoom_out_vod_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_vod_title_rtl
            )
        } else {
            zoom_in_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_categories_title
            )
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_vod_title_first_row_only
            )
            zoom_out_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_categories_title
            )
            zoom_out_vod_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_vod_title
            )
        }
    }

    private fun initializeMovieFavoriteValueEventListener() {
        // Later calls keep the first instance, so the listener that onPause or onStop removes is
        // the same object that was added.
        if (movieFavoriteValueEventListener == null) {
            movieFavoriteValueEventListener = object : ValueEventListener {
                // Cancels the job of the previous snapshot first. An existing node is processed on
                // Dispatchers.Default through updateMovieFavorites. A missing node means no movie
                // favorites are stored, so the favorites row is removed.
                override fun onDataChange(snapShot: DataSnapshot) {
                    try {
                        movieFavoriteListenerJob?.cancel()
                        movieFavoriteListenerJob?.cancelChildren()
                    } catch (_: Exception) {
                    }

                    try {
                        if (snapShot.exists()) {
                            movieFavoriteListenerJob = lifecycleScope.launch(Dispatchers.Default) {
                                updateMovieFavorites(snapShot)
                            }
                        } else {
                            removeFavoriteRowAndNotifyAdapter()
                        }

                    } catch (_: Exception) {
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                }
            }
        }

    }

    /**
     * Matches by substring, so any category id containing "-3", for example "-31", counts as
     * uncategorized. An empty list returns false.
     */
    internal fun isUncatCategoryAlreadyExists(): Boolean {
        // "-3" marks the uncategorized category
        for (movieCategoryItem in movieCategoryList) {
            if (movieCategoryItem.liveStreamCategoryID?.contains("-3") == true
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Observed with viewLifecycleOwner, so slider updates are delivered only while the fragment's
     * view lifecycle is active. Each delivered list replaces the slider adapter's data.
     */
    private fun observeSliderRecyclerview() {
        (contextt as DashboardTVActivity).getViewModelClass().movieSliderList.observe(
            viewLifecycleOwner
        ) { sliderItemsList ->
            observeSliderRecyclerviewHelper(sliderItemsList as ArrayList<RecentMoviesInfoModel>)
        }

    }

    private fun observeSliderRecyclerviewHelper(sliderItemsList: ArrayList<RecentMoviesInfoModel>) {
        moviesSliderAdapter?.updateDataSet(sliderItemsList)
    }

    /**
     * Fades in the quick-action labels, moves focus to the view-all button and resets both labels
     * to their default strings.
     */
    private fun onKeyDownHelper() {
        try {
            showQuickActionsSidebarText()
            binding?.ivViewAllCategories?.requestFocus()
            binding?.tvViewAllCategories?.text = getString(R.string.view_all_categories)
            binding?.tvSort?.text = getString(R.string.sort)
        } catch (_: Exception) {
        }
    }

    /**
     * Clears both the global and the local favorites lists, marks the row hidden and removes the
     * row at rowIndex. It then pushes any pending stream ids to the focused row and refreshes the
     * dashboard's top-picks and continue-watching lists with empty id lists.
     */
    internal fun removeFavoriteRowAndNotifyAdapter() {
        AppConst.movieFavouritesList.clear()
        movieFavouritesListFromLocalDB.clear()
        AppConst.movieFavoritesRowShowing = false

        try {
            movieCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, 0)
        } catch (_: Exception) {
        }

        try {
            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                val streamIDList = ArrayList<String>()
                // The ids are copied before the shared list is cleared, so the clear on the next
                // lines cannot empty the list that was just passed on.
                streamIDList.addAll(AppConst.moviesStreamIDsToNotify)
                notifySubAdapterWithStreamIDAfterResume(streamIDList)
                AppConst.moviesStreamIDsToNotify.clear()
            }
        } catch (_: Exception) {
        }

        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).notifyTopPicksAdapterAfterResume(arrayListOf())
            }
        } catch (_: Exception) {
        }

        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).notifyContinueWatchingMoviesAdapterAfterResume(
                    arrayListOf()
                )
            }
        } catch (_: Exception) {
        }

    }

    /**
     * Moves the slider selection back to its first item. Any exception, for example with no view,
     * is ignored.
     */
    private fun resetSliderAdapterPosition() {
        try {
            binding?.rvSliderMovies?.setSelectedPosition(0)
        } catch (_: Exception) {
        }
    }

    /**
     * Finishes pending layout animations through Common.animationCompleteCallback and then
     * restores the header layout.
     */
    private fun screenNo0DpadUpHelper() {
        try {
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetHeadertitles
                .applyTo(binding?.layout2)
        } catch (_: Exception) {
        }
    }

    /**
     * Creates the slider adapter for the "movies" type and configures rvSliderMovies. Start extra
     * layout space, parent alignment and a linear interpolator are set before the adapter is
     * attached.
     */
    private fun setSliderAdapter() {
        moviesSliderAdapter = MoviesSliderAdapter(
            requireContext(),
            setSliderImages,
            binding?.posterBGColorPalleteView!!,
            "movies",
            lifecycleScope
        )

        if (binding?.rvSliderMovies != null) {

            binding!!.rvSliderMovies.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {

                    return (0)
                }

                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {

                    // Lays out extra items before the focused one, for example 960 px of extra
                    // start space on a slider 1920 px wide, so the items to its left are already
                    // laid out when focus moves back.
                    return (binding!!.rvSliderMovies.width / 2)
                }

            })

            val itemSpacing: Int =
                Common.convertPixeltoDp(35, requireContext())
            // The focused item is aligned at a 0.45 fraction of the slider with a 35
            // converted-unit offset. MIN_MAX applies the edge rule at both ends of the list.
            val space = ParentAlignment(
                ParentAlignment.Edge.MIN_MAX,
                itemSpacing, 0.45f, true, false
            )
            binding?.rvSliderMovies?.setParentAlignment(space, true)
            val constantVelocityInterpolator = LinearInterpolator()
            // The linear interpolator keeps the smooth scroll at a constant speed rather than
            // easing in and out.
            binding?.rvSliderMovies?.setSmoothScrollBehavior(
                SliderSmoothScrollConfig(
                    constantVelocityInterpolator
                )
            )
            binding?.rvSliderMovies?.setHasFixedSize(true)
            checkSliderRecyclerviewFocusOutAllowedStatus()
            binding?.rvSliderMovies?.adapter = moviesSliderAdapter
            binding?.rvSliderMovies?.addOnLayoutCompletedListener(SliderLayoutCompletedListener())

        }

    }

    /**
     * Clicking the categories button opens the category dialog, but only when contextt is a
     * DashboardTVActivity. Clicking the sort button opens the sort dialog.
     */
    private fun setupClickListeners() {
        // Categories button
        binding?.ivViewAllCategories?.setOnClickListener {
            contextt?.let {
                if (it is DashboardTVActivity) {
                    showCategoriesPopup(it)
                }
            }
        }

        // Sort button
        binding?.ivSort?.setOnClickListener {
            showSortingDialog()
        }
    }

    private fun setupFocusChangeListeners() {

        // Resolves to the fragment's own OnFocusChangeAccountListener, not the sort dialog's inner
        // class of the same name.
        binding?.ivViewAllCategories?.setOnFocusChangeListener(
            OnFocusChangeAccountListener()
        )

        binding?.ivSort?.setOnFocusChangeListener(OnFocusChangeAccountListener())
    }

    /**
     * Configures the main vertical list once: alignment at a 0.4 fraction with a MIN edge, one
     * pending alignment at most so fast presses do not pile up scrolls, a five-view cache and
     * 50-unit spacing between rows.
     */
    private fun setupRecyclerviewFirstTime() {

        if (binding?.rvMainContent != null) {

            val itemSpacing: Int =
                Common.convertPixeltoDp(1, requireContext())
            val space = ParentAlignment(
                ParentAlignment.Edge.MIN,
                itemSpacing, 0.4f, true, false
            )
            binding?.rvMainContent?.setParentAlignment(space, true)

            binding?.rvMainContent?.setHasFixedSize(true)
            binding?.rvMainContent?.setSmoothScrollMaxPendingAlignments(1)
            binding?.rvMainContent?.setSmoothFocusChangesEnabled(true)

            val constantVelocityInterpolator = FirstTimeSmoothScrollConfig()
            binding?.rvMainContent?.setSmoothScrollBehavior(
                constantVelocityInterpolator
            )
            binding?.rvMainContent?.setItemViewCacheSize(5)

            binding?.rvMainContent?.setFocusOutAllowed(
                true,
                false
            )
            binding?.rvMainContent?.setFocusOutSideAllowed(
                false,
                false
            )

            binding?.rvMainContent?.addItemDecoration(com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(50, 0, 0))

            // The layout manager is captured after every layout. The title helpers read it, and
            // they do nothing before the first layout.
            binding?.rvMainContent?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    layoutManagerMainContent = binding?.rvMainContent?.layoutManager

                }
            })

        }
    }

    /**
     * Shows the category dialog together with the dashboard's dialog shadow. The shadow is hidden
     * again on dismiss, and a key listener throttles up and down presses inside the dialog.
     */
    private fun showCategoriesPopup(context: Activity) {
        customDialogMovieCategories = CustomDialogMovieCategories(context)
        customDialogMovieCategories?.show()
        if (context is DashboardTVActivity) {
            context.showDialogShadow()
        }
        customDialogMovieCategories?.setOnDismissListener {
            if (context is DashboardTVActivity) {
                context.hideDialogShadow()
            }
        }

        // Throttle repeated DPAD up/down presses inside the dialog
        customDialogMovieCategories?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Up and down share one timer. For example, a DOWN press 100 ms after the last
                // accepted one is consumed, while one 200 ms later is passed on and restarts the
                // timer. Only ACTION_DOWN events are checked.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event?.action == KeyEvent.ACTION_DOWN) {
                    val actionTime = System.currentTimeMillis() - DPADLastPressTimeDialog
                    if (actionTime < DpadPauseTimeDialog) {
                        return true
                    }
                    DPADLastPressTimeDialog = System.currentTimeMillis()
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event?.action == KeyEvent.ACTION_DOWN) {
                    val actionTime = System.currentTimeMillis() - DPADLastPressTimeDialog
                    if (actionTime < DpadPauseTimeDialog) {
                        return true
                    }
                    DPADLastPressTimeDialog = System.currentTimeMillis()
                }
                // Returning false leaves the key to the dialog's normal handling, so accepted
                // presses still move the focus.
                return false
            }
        })
    }

    private fun showQuickActionsSidebar() {
        binding?.containerQuickActions?.visibility = View.VISIBLE
    }

    /**
     * Fades both quick-action labels from invisible to opaque together over 100 ms.
     */
    private fun showQuickActionsSidebarText() {
        val set = AnimatorSet()
        val animdrawerTextLeft = ObjectAnimator.ofFloat(binding?.tvViewAllCategories, "alpha", 0f, 1f)
        val animdrawerTextLeft2 = ObjectAnimator.ofFloat(binding?.tvSort, "alpha", 0f, 1f)
        set.playTogether(animdrawerTextLeft, animdrawerTextLeft2)
        set.duration = 100
        set.start()
    }

    /**
     * Removes any registration on the favorites query before adding it again after 400 ms, so
     * repeated loads do not stack two registrations of the same listener.
     */
    private fun startMovieFavoriteFirebaseListener() {
        try {
            if (movieFavoriteValueEventListener != null && firebaseDBReference != null) {
                val query = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)
                query?.removeEventListener(movieFavoriteValueEventListener!!)
            }
        } catch (e: Exception) {
        }

        try {
            Handler(Looper.getMainLooper()).postDelayed({
                val query = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)
                query?.addValueEventListener(movieFavoriteValueEventListener!!)
            }, 400)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the next page of category rows. For example, with totalCount 23 and chunkSize 10,
     * successive calls return rows 0–9, then 10–19, then 20–22 with chunkSize set to 3 and no more
     * to load, and finally an empty list. An empty movieCategoryList returns an empty list and
     * leaves the flags untouched.
     */
    internal fun traverseDataAndReturnList(): ArrayList<MoviesModelClass> {
        val tempList = ArrayList<MoviesModelClass>()
        if (movieCategoryList.isNotEmpty()) {
            // Once offset reaches totalCount, for example after exactly 20 of 20 rows, this call
            // returns nothing and turns paging off.
            if (offset < totalCount) {
                tempRange = offset + chunkSize
                if (tempRange > totalCount) {
                    tempRange = totalCount
                    chunkSize = totalCount - offset
                    areMoreMoviesAvailableInDB = false
                } else {
                    areMoreMoviesAvailableInDB = true
                }
                for (i in offset until tempRange) {
                    val moviesModelClass = MoviesModelClass()
                    // Category rows use i + 1, leaving position 0 for the favorites model.
                    moviesModelClass.currentIndexPosition = i + 1
                    moviesModelClass.liveStreamCategoryID = movieCategoryList[i].liveStreamCategoryID
                    moviesModelClass.liveStreamCounter = movieCategoryList[i].liveStreamCounter
                    moviesModelClass.liveStreamCategoryName = movieCategoryList[i].liveStreamCategoryName
                    // The stream query is run for each row inside the loop, on whatever thread
                    // calls this method.
                    val allStreams = Common.getRepo()?.getAllLiveStreasWithCategoryId(movieCategoryList[i].liveStreamCategoryID, "movie", true)!!

                    //VIEW ALL BUTTON LOGIC
                    try {
                        // When fewer streams came back than the category's counter, or than
                        // Common.getMoviesLimit() if the counter is null, a marker item of type
                        // POSTER_TYPE_VIEW_ALL is appended. For example, 50 streams fetched with a
                        // counter of 120 gets the extra tile.
                        if (allStreams.size < (movieCategoryList[i].liveStreamCounter ?: Common.getMoviesLimit())) {
                            allStreams.add(
                                LiveStreamsDBModel(
                                    0, "", "", AppConst.POSTER_TYPE_VIEW_ALL, "",
                                    "", "", "", "", "",
                                    "", "", "", 0, 0,
                                    0, "", "", "",
                                    "", "", "", "", "", 0,
                                    0, 0, "", "", "",
                                    "", "", "", "", "", "", "", ""
                                )
                            )
                        }
                    } catch (e : java.lang.Exception) {}
                    //VIEW ALL BUTTON LOGIC

                    moviesModelClass.moviesList = allStreams
                    tempList.add(moviesModelClass)
                    // offset advances per built row, so the next call resumes with the category
                    // after the last one added.
                    offset++
                }
            } else {
                areMoreMoviesAvailableInDB = false
            }
        }
        return tempList
    }

    /**
     * Shows the quick-actions container only when the setting is enabled and the stored status is
     * "visible", and hides it otherwise.
     */
    fun checkQuickActionsSidebarVisibilityStatus() {
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS && Common.getCollapsibleSidebarMenuVisibilityStatus(
                contextt
            ) == "visible"
        ) {
            showQuickActionsSidebar()
        } else {
            hideQuickActionsSidebar()
        }
    }

    /**
     * Re-applies both the slider focus rule and the sidebar visibility after the user changes the
     * collapsible sidebar setting.
     */
    fun collapsibleSidebarMenuStatusUpdatedByUser() {
        checkSliderRecyclerviewFocusOutAllowedStatus()
        checkQuickActionsSidebarVisibilityStatus()
    }

    /**
     * An empty calledFrom reloads every row after 100 ms and smooth-scrolls to position 1. Any
     * other value, including null, only refreshes the existing adapter.
     */
    fun favoriteRowInsertedFirstTime(calledFrom: String?) {
        if (calledFrom == "") {
            try {
                binding?.rvMainContent?.postDelayed({
                    try {
                        mainContentRecyclerView(false)
                        binding?.rvMainContent?.smoothScrollToPosition(1)
                    } catch (ignored: java.lang.Exception) {
                    }
                }, 100)
            } catch (ignored: java.lang.Exception) {
            }
        } else {
            movieCategoriesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The flag is set at once and the removal is notified 150 ms later. The flag makes the next
     * screenNo2_dpadUP restore the slider.
     */
    fun favoriteRowRemoved(itemPosition: Int) {
        try {
            isFavoritesRowRemoved = true
            binding?.rvMainContent?.postDelayed({
                try {
                    movieCategoriesAdapter?.notifyItemRemoved(itemPosition)
                } catch (ignored: java.lang.Exception) {
                }
            }, 150)
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Fetches the "vod" favourites of the current user and looks up each stream row. Rows that are
     * missing or have empty names are dropped, and the result is then reversed from the
     * repository's order.
     */
    fun getFavouritesFromDB() {
        try {
            // Rebuilt from scratch each call. If any lookup throws, the list stays partial and
            // is not reversed.
            movieFavouritesListFromLocalDB.clear()
            var favouriteListFromDB: ArrayList<FavouriteDBModel> =
                Common.getRepo()?.getAllFavourites("vod", Common.getUserID(requireContext()))
                    ?: ArrayList()
            favouriteListFromDB.forEach {
                val singleStreamData =
                    Common.getRepo()?.getLiveStreamFavouriteRow(it.categoryID, it.streamID.toString())
                if (singleStreamData != null && singleStreamData.name?.isNotEmpty() == true) {
                    movieFavouritesListFromLocalDB.add(singleStreamData)
                }
            }
            movieFavouritesListFromLocalDB.reverse()

        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * A null or empty category id does nothing. Otherwise it opens ViewAllVODActivity with
     * category_id, is_adult, category_name and type "movie", and sets the flag that makes onPause
     * detach the favorites listener.
     */
    fun handleCategoryClick(liveStreamCategoryID: String?, liveStreamCategoryName: String?, shouldLockCategory: String) {
        if (!liveStreamCategoryID.isNullOrEmpty()) {
            pauseAndActivateListenersFromResumePause = true
            if (contextt != null) {
                contextt?.startActivity(
                    Intent(
                        contextt,
                        ViewAllVODActivity::class.java
                    ).putExtra("category_id", liveStreamCategoryID).putExtra("is_adult", shouldLockCategory)
                        .putExtra("category_name", liveStreamCategoryName)
                        .putExtra("type", "movie")
                )
            }
        }
    }

    /**
     * Hides the progress bar only if it is currently visible.
     */
    fun hideLoader() {
        binding?.progressBar?.let {
            if (it.visibility == View.VISIBLE) {
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * Stops the shimmer only when shouldNotifyDashboard is false, matching
     * showMoviesLoadingShimmer, which starts it only in that case. The layout is hidden either
     * way.
     */
    fun hideMoviesLoadingShimmer(shouldNotifyDashboard: Boolean) {
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.stopShimmer()
        }
        binding?.shimmerLayout?.visibility = View.GONE
    }

    /**
     * Firebase setup runs first because mainContentRecyclerView passes firebaseDBReference and
     * rootNode to MovieCategoriesAdapter and starts the listener. The list configuration also runs
     * before mainContentRecyclerView, so the adapter is attached to a configured list.
     */
    fun initFirstTimeCode(){
        checkQuickActionsSidebarVisibilityStatus()
        //FIREBASE CODE
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
                initializeMovieFavoriteValueEventListener()
            } catch (ignored: java.lang.Exception) {
            }
        }
        //FIREBASE CODE

        setupRecyclerviewFirstTime()
        setSliderAdapter()
        mainContentRecyclerView(true)
        setupClickListeners()
        setupFocusChangeListeners()
        observeSliderRecyclerview()
    }

    private var artColor = 0

    /**
     * Resets all paging and selection state, cancels the previous load and reloads the rows.
     * shouldNotifyDashboard is true for the first load from initFirstTimeCode and false for
     * reloads after sorting or favorites changes.
     */
    fun mainContentRecyclerView(shouldNotifyDashboard: Boolean) {
        val tempMoviesList = ArrayList<MoviesModelClass>()
        chunkSize = 10
        rowIndex = -1
        currentlyZoomRecyclerViewIndex = -1
        offset = 0
        totalCount = 0
        tempRange = 0

        areMoreMoviesAvailableInDB = false
        try {
            if (fetchCategoriesFromDBJob != null) fetchCategoriesFromDBJob!!.cancelChildren()
            if (fetchCategoriesFromDBJob != null) fetchCategoriesFromDBJob!!.cancel()
        }catch (_:Exception){}

        // The shimmer shows on the main thread, loadMainContent fills tempMoviesList on the IO
        // dispatcher, and everything after it runs back on the main thread.
        fetchCategoriesFromDBJob = lifecycleScope.launch(Dispatchers.Main) {

            showMoviesLoadingShimmer(shouldNotifyDashboard)
            withContext(Dispatchers.IO) {
                loadMainContent(tempMoviesList)
            }

            if (tempMoviesList.isNotEmpty()) {
                // In Firebase mode the favorites row is not added here; it arrives through the
                // listener started below. In local mode it is prepended from the already loaded
                // favorites list when that list is non-empty.
                if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    startMovieFavoriteFirebaseListener()
                } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    if (movieFavouritesListFromLocalDB.isNotEmpty()) {
                        val mmc = createAndReturnFavoriteModel()
                        // Inserted at position 0, ahead of the category rows, whose
                        // currentIndexPosition starts at 1.
                        tempMoviesList.add(0, mmc)
                    } else {
                        AppConst.movieFavoritesRowShowing = false
                    }
                }

                binding?.rvMainContent?.visibility = View.VISIBLE
                binding?.rvSliderMovies?.visibility = View.VISIBLE
                binding?.containerNoContent?.visibility = View.GONE
                binding?.tvEmptyTitle?.text = ""
                blockDPAD = false

                try {
                    movieCategoriesAdapter = MovieCategoriesAdapter(
                        requireContext(),
                        tempMoviesList,
                        binding?.posterBGColorPalleteView!!,
                        lifecycleScope,
                        firebaseDBReference,
                        rootNode,
                        Common.getRepo()
                    )
                    if (binding?.rvMainContent != null) binding?.rvMainContent!!.adapter =
                        movieCategoriesAdapter
                } catch (_: Exception) {
                }
            } else {
                // No rows: the empty message is shown, both lists are hidden and DOWN is blocked
                // through blockDPAD.
                binding?.containerNoContent?.visibility = View.VISIBLE
                binding?.rvMainContent?.visibility = View.GONE
                binding?.rvSliderMovies?.visibility = View.GONE
                blockDPAD = true
                hideMoviesLoadingShimmer(shouldNotifyDashboard)
                try {
                    binding?.tvEmptyTitle?.text = getString(R.string.no_movie_available)
                } catch (_: Exception) {
                }
            }

            // Both outcomes clear the reload flags, so left and right keys and the dashboard's
            // loading state are released.
            isReLoadingContent = false
            (contextt as DashboardTVActivity).isLoadingMoviesContent = false
            hideMoviesLoadingShimmer(shouldNotifyDashboard)
            // The first load tells the dashboard that "movies_frag" finished. A reload instead
            // returns the slider to its first item.
            if (shouldNotifyDashboard) (contextt as DashboardTVActivity).isFragmentLoadedCompletely("movies_frag")
            else {
                binding?.rvSliderMovies?.setSelectedPosition(0)
            }
        }

    }

    /**
     * Sets the focused row's title to the favorites_camel_case string followed by the count in
     * parentheses, for example "(4)" for size 4. It assumes the focused row is the favorites row
     * and does nothing if there is no focused child.
     */
    fun notifyFavoriteRowTitle(size: Int) {
        try {
            val focusedChild: View = binding!!.rvMainContent.focusedChild
            val tvTitle = focusedChild.findViewById<TextView>(R.id.category_name)
            tvTitle!!.text = "${getString(R.string.favorites_camel_case)}(${size})"
        } catch (_: Exception) {
        }
    }

    /**
     * Rebinds every row, including the favorites row and the view-all tiles.
     */
    fun notifyFullAdapter() {
        try {
            movieCategoriesAdapter?.notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * Delegates to the adapter, which refreshes the row matching categoryID.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        movieCategoriesAdapter?.notifyRowWithCategoryID(categoryID)
    }

    fun notifySliderAdapter() {
        moviesSliderAdapter?.notifyDataSetChanged()
    }

    /**
     * Finds the inner poster list of the focused row and hands it the stream ids to refresh. With
     * no focused row the exception is swallowed and nothing changes.
     */
    fun notifySubAdapterWithStreamIDAfterResume(streamIDList: ArrayList<String>) {
        try {
            val focusedChild: View = binding!!.rvMainContent.focusedChild
            val subRecyclerView: DpadRecyclerView =
                focusedChild.findViewById(R.id.mainRecyclerView)
            val subAdapter: MoviePosterAdapter = subRecyclerView.adapter as MoviePosterAdapter
            subAdapter.notifyStreamIDs(streamIDList)
        } catch (_: Exception) {
        }
    }

    /**
     * Captures the host context before the view exists, so helpers called from onCreateView can
     * read contextt.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (_: Exception) {
        }
    }

    /**
     * Order matters: inflate, capture the context, clone the header layout from the live layout2,
     * clone the other sets from layout resources, load the animations, and only then run
     * initFirstTimeCode, which may apply those sets.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        binding = FragmentMoviesBinding.inflate(inflater, container, false)
        try {
            if (contextt == null && context != null) contextt = context
        } catch (_: Exception) {
        }

        fromOnCreate = true

        // Cloned from the inflated layout2, so applying constraintSetHeadertitles later restores
        // the initial arrangement.
        constraintSetHeadertitles.clone(binding?.layout2)

        if (activity != null) {
            // Save quick access panel states
            constraintSetQuickActionSidebar.clone(activity, R.layout.fragment_movies_1)

            // Save main content states
            constraintSetMainContent.clone(activity, R.layout.fragment_movies_2)
            constraintSetMainContent2.clone(activity, R.layout.fragment_movies_3)
            initAnimations()
        }

        scale = resources.displayMetrics.density
        initFirstTimeCode()

        return binding?.root
    }

    /**
     * Returns true when the key was consumed and false to let default focus navigation handle it.
     * An exception inside a branch ends at the final return false.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var currentFocus: View? = null
        try {
            currentFocus = activity?.currentFocus
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).checkProfileFragmentIsOpen()
            }
        } catch (e: Exception) {
        }
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> try {
                // Throttle repeated D-pad presses
                if (currentFocus?.id != R.id.iv_view_all_categories && currentFocus?.id != R.id.iv_sort) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                }

                if (screenNumber == 0) {
                    // On the tab itself, UP is consumed without doing anything. From anywhere else
                    // on screen 0 it returns focus to the tab.
                    if (currentFocus?.id != R.id.tab_movies) {
                        screenNo0_dpadUP()
                    }
                    return true
                } else if (screenNumber == 1) {
                    // On screen 1, UP from the sort button goes to the view-all button above it.
                    // Any other focus returns to the tab.
                    if (currentFocus?.id == R.id.iv_sort) {
                        binding?.ivViewAllCategories?.requestFocus()
                    } else {
                        screenNo0_dpadUP()
                    }
                    return true
                } else if (screenNumber == 2) {
                    screenNo1_dpadUP(false)
                    return true
                } else if (screenNumber == 3) {
                    // Screen 3 does not return here, so after the handler it falls to the final
                    // return false and default navigation also moves focus up.
                    screenNo2_dpadUP(false)
                }
            } catch (e: Exception) {
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> try {
                // Consumed while a sort reload is running.
                if ( isReLoadingContent) {
                    return true
                }
                // Left inside a poster row is throttled at 150 ms. It returns false so the row
                // itself moves its selection.
                if (currentFocus?.id == R.id.rl_outer) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                    return false
                }
                if (currentFocus?.id == R.id.rl_outer_top_slider) {
                    // Only on the last slider item with the sidebar visible does LEFT open the
                    // sidebar, and only in RTL. LTR returns false so the slider handles it. RIGHT
                    // mirrors this for LTR.
                    if (currentlySelectedFocusedItemIndexSliderAdapter == (moviesSliderAdapter?.itemCount ?: 0) - 1) {
                        if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                Common.animationCompleteCallback(binding?.layout2)
                                constraintSetQuickActionSidebar.applyTo(binding?.layout2)
                                try {
                                    // Focus moves to the view-all button 50 ms after the
                                    // constraint change is applied.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        binding?.ivViewAllCategories?.requestFocus()
                                        showQuickActionsSidebarText()
                                    }, 50)
                                } catch (e: Exception) {
                                }
                                return true
                            }
                            return false
                        }
                    }
                }
                // From a quick-action button, LEFT in LTR closes the sidebar and returns to the
                // slider. In RTL it is consumed without moving.
                if (currentFocus?.id == R.id.iv_view_all_categories || currentFocus?.id == R.id.iv_sort) {
                    if (!Common.isSelectedLocaleRTL(contextt)) {
                        Common.animationCompleteCallback(binding?.layout2)
                        constraintSetHeadertitles.applyTo(binding?.layout2)
                        binding?.rvSliderMovies?.requestFocus()
                        isSidebarOpened = false
                    }
                    return true
                }
            } catch (e: Exception) {
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> try {
                if (contextt is DashboardTVActivity) {
                    // Consumed while the dashboard is still loading movies or when no rows exist.
                    // A host that is not a DashboardTVActivity gets false.
                    if ((contextt as DashboardTVActivity).isLoadingMoviesContent || blockDPAD) {
                        return true
                    }
                } else {
                    return false
                }
                // Throttle repeated D-pad presses
                if (currentFocus?.id != R.id.iv_view_all_categories && currentFocus?.id != R.id.iv_sort) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                }

                if (screenNumber == 0) {
                    try {
                        // From the tab, focus goes to the slider (screen 1) if it has items.
                        // Otherwise it goes to the first main row (screen 2), skipping the slider
                        // level.
                        if (moviesSliderAdapter != null && moviesSliderAdapter?.itemCount!! > 0) {
                            Common.animationCompleteCallback(binding?.layout2)
                            Common.blockFocus(binding?.rvMainContent)
                            Common.unBlockFocus(binding?.rvSliderMovies)
                            (contextt as DashboardTVActivity).binding?.tabMovies?.setBackgroundResource(
                                R.drawable.shape_header_titles_active
                            )
                            binding?.rvSliderMovies?.requestFocus()
                            screenNumber++
                        } else if (movieCategoriesAdapter != null && movieCategoriesAdapter?.itemCount!! > 0) {
                            Common.blockFocus(binding?.rvSliderMovies)
                            Common.unBlockFocus(binding?.rvMainContent)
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
                } else if (screenNumber == 1 && currentFocus?.id != R.id.iv_view_all_categories) {
                    try {
                        Common.animationCompleteCallback(binding?.layout2)
                        constraintSetMainContent.applyTo(binding?.layout2)
                        (contextt as DashboardTVActivity).hideHeaderSection()
                        Common.blockFocus(binding?.rvSliderMovies)
                        Common.unBlockFocus(binding?.rvMainContent)
                        checkQuickActionsSidebarVisibilityStatus()
                        binding?.rvMainContent?.requestFocus()
                        val animatorSet = AnimatorSet()
                        animatorSet.playTogether(
                            ObjectAnimator.ofFloat(binding?.viewParentTopShadow, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(binding?.viewParentBottomShadow, "alpha", 0f, 1f)
                        )
                        animatorSet.setDuration(500L)
                        animatorSet.start()
                        screenNumber++
                    } catch (e: Exception) {
                    }
                    return true
                }
                if (screenNumber == 2) {
                    try {
                        // With a single row there is nothing below, so DOWN is consumed.
                        if (screenNumber == 2 && movieCategoriesAdapter != null && movieCategoriesAdapter?.itemCount!! == 1) {
                            return true
                        }
                        if (moviesSliderAdapter == null || moviesSliderAdapter?.itemCount == 0) {
                            (contextt as DashboardTVActivity).hideHeaderSection()
                            Common.blockFocus(
                                binding?.rvSliderMovies
                            )
                        }
                        // Moves to screen 3 and applies the deeper layout. It returns false so the
                        // list still moves its selection down.
                        screenNumber++
                        constraintSetMainContent2.applyTo(binding?.layout2)
                        checkQuickActionsSidebarVisibilityStatus()
                    } catch (e: Exception) {
                    }
                    return false
                }
            } catch (e: Exception) {
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> try {
                if (isReLoadingContent) {
                    return true
                }
                // From the movies tab, both lists are blocked through Common.blockFocus before the
                // default RIGHT navigation runs.
                if (currentFocus?.id == R.id.tab_movies) {
                    Common.blockFocus(binding?.rvSliderMovies)
                    Common.blockFocus(binding?.rvMainContent)
                } else if (currentFocus?.id == R.id.rl_outer) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                } else {
                    if (currentFocus?.id == R.id.rl_outer_top_slider) {
                        if (currentlySelectedFocusedItemIndexSliderAdapter == (moviesSliderAdapter?.itemCount ?: 0) - 1) {
                            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                                if (!Common.isSelectedLocaleRTL(contextt)) {
                                    Common.animationCompleteCallback(binding?.layout2)
                                    constraintSetQuickActionSidebar.applyTo(binding?.layout2)
                                    binding?.ivViewAllCategories?.requestFocus()
                                    showQuickActionsSidebarText()
                                    return true
                                }
                                return false
                            }
                        }
                    }
                    if (currentFocus?.id == R.id.iv_view_all_categories || currentFocus?.id == R.id.iv_sort) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            Common.animationCompleteCallback(binding?.layout2)
                            constraintSetHeadertitles.applyTo(binding?.layout2)
                            binding?.rvSliderMovies?.requestFocus()
                            isSidebarOpened = false
                        }
                        return true
                    }
                    return false
                }
                return false
            } catch (e: Exception) {
            }

            // BACK is always reported as consumed, and the dashboard's backPressed decides what
            // happens.
            KeyEvent.KEYCODE_BACK -> try {
                if (contextt is DashboardTVActivity) {
                    (contextt as DashboardTVActivity).backPressed()
                }
                return true
            } catch (e: Exception) {
            }
        }
        return false
    }

    //endregion

    //region ===================== LIFECYCLE =====================
    override fun onPause() {
        super.onPause()

        // Only the pause caused by opening a category from the dialog detaches the listener here.
        // onStop covers other pauses that go on to stop.
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            if (pauseAndActivateListenersFromResumePause) {
                // Remove Listeners
                try {
                    if (movieFavoriteValueEventListener != null && firebaseDBReference != null) {
                        firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                            ?.child(AppConst.CHILD_PATH_MOVIES)
                            ?.removeEventListener(movieFavoriteValueEventListener!!)
                    }
                } catch (e: Exception) {
                }
            }
        }

    }

    /**
     * Stored so left and right can tell whether focus sits on the last slider item.
     */
    fun onReceiveFocusedItemIndexFromSliderAdapter(index: Int) {
        currentlySelectedFocusedItemIndexSliderAdapter = index
    }

    /**
     * Repeated reports of the same index do nothing. Without the favorites row the title index is
     * one less than the reported index, for example index 3 maps to title position 2. The
     * previous, current and next titles are then updated in that order.
     */
    fun onReceiveRowIndex(index: Int) {
        SmartersLog.e("rowIndex", "onReceiveRowIndex index: $index")

        shouldWorkZoomInAnimationOnVODTopTiles = false
        rowIndex = index

        if (index != currentlyZoomRecyclerViewIndex) {
            var finalIndex = index

            if (contextt != null) {
                if (contextt is DashboardTVActivity) {
                    if (!AppConst.isMovieFavoritesRowShowing) {
                        finalIndex = index - 1
                    }
                }
            }

            SmartersLog.e("rowIndex", "onReceiveRowIndex finalIndex: $$finalIndex")
            animatePreviousRowIndexTitle(finalIndex)
            animateCurrentlySelectedRowIndexTitle(finalIndex, index)
            animateNextRowIndexTitle(finalIndex)
        }
    }

    /**
     * Skips the first resume after creation. Later resumes may fade the content in and re-check
     * the sidebar. If the categories dialog is still open, they also refresh it and reattach the
     * favorites listener or reload local favorites.
     */
    override fun onResume() {
        super.onResume()

        if (fromOnCreate) {
            fromOnCreate = false
            return
        }

        try {
            if (AppConst.shouldAnimateFragmentOnResume) {
                binding?.layout2?.startAnimation(fadeIn)
            }
        } catch (e: Exception) {
        }

        checkQuickActionsSidebarVisibilityStatus()

        try {
            if (customDialogMovieCategories != null) {
                if (customDialogMovieCategories?.isShowing == true) {
                    customDialogMovieCategories?.notifyCategoriesAdapter()

                    if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        // Removing before adding keeps the listener registered only once after
                        // returning from ViewAllVODActivity.
                        if (pauseAndActivateListenersFromResumePause) {
                            pauseAndActivateListenersFromResumePause = false
                            // Remove Listeners
                            try {
                                if (movieFavoriteValueEventListener != null && firebaseDBReference != null) {
                                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                                        ?.child(AppConst.CHILD_PATH_MOVIES)
                                        ?.removeEventListener(movieFavoriteValueEventListener!!)
                                }
                            } catch (e: Exception) {
                            }

                            // add Listeners
                            try {
                                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                                    ?.child(AppConst.CHILD_PATH_MOVIES)
                                    ?.addValueEventListener(movieFavoriteValueEventListener!!)
                            } catch (e: Exception) {
                            }
                        }
                    }

                    // The flag is the string "true" set elsewhere. It is cleared before reloading,
                    // so one change triggers one refresh, reported as coming from "popup".
                    if (AppConst.favoriteStatusUpdatedInAllMoviesAdapter == "true") {
                        AppConst.favoriteStatusUpdatedInAllMoviesAdapter = ""

                        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            rowIndex = -1
                            updateMovieFavoritesInAdapterFromLocalDB("popup", "", "", 0)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Attaches the favorites listener again after onStop detached it. Before the content has
        // loaded there is no adapter yet, and startMovieFavoriteFirebaseListener attaches it.
        if (movieCategoriesAdapter != null && Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_MOVIES)
                    ?.addValueEventListener(movieFavoriteValueEventListener!!)
            } catch (e: Exception) {
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // In Firebase mode the listener is detached on every stop, so favorites updates stop
        // arriving until onStart adds it again.
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (movieFavoriteValueEventListener != null && firebaseDBReference != null) {
                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_MOVIES)
                        ?.removeEventListener(movieFavoriteValueEventListener!!)
                }
            } catch (e: Exception) {
            }
        }
    }

    //endregion

    //region ===================== FUNCTIONS =====================
    fun performSorting() {
        // Both loading flags are set before moving focus to the tab and reloading, so left, right
        // and down keys are consumed until mainContentRecyclerView clears them.
        isReLoadingContent = true
        screenNo0_dpadUP()

        if (contextt != null && contextt is DashboardTVActivity) {
            (contextt as DashboardTVActivity).isLoadingMoviesContent = true
        }
        mainContentRecyclerView(false)
    }

    fun resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser() {
        // Returns the title of rowIndex to its unselected look after a back press. Nothing happens
        // while no title is zoomed or the row is not laid out.
        try {
            if (currentlyZoomRecyclerViewIndex >= 0) {
                if (layoutManagerMainContent != null &&
                    layoutManagerMainContent?.findViewByPosition(rowIndex) != null
                ) {
                    val view = layoutManagerMainContent?.findViewByPosition(rowIndex)?.findViewById<View>(R.id.category_name)
                    if (view != null) {
                        layoutManagerMainContent?.findViewByPosition(rowIndex)?.apply {
                            val taLive = findViewById<TextView>(R.id.category_name)
                            // Restore the title to its unselected look
                            contextt?.let {
                                taLive?.setTextColor(Common.getColorAccordingToTheme(it, R.attr.text_color))
                                taLive?.setPadding(0, 0, 0, 0)
                                taLive?.clearAnimation()
                                taLive?.alpha = 0.5f
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun resetFocus() {
        // From a row deeper than the first, the focused row's inner selection moves to item 1.
        // Otherwise focus returns to the slider level.
        if (rowIndex >= 1) {
            try {
                binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)?.apply {
                    setSelectedPosition(1)
                }
            } catch (e: Exception) {
            }
        } else {
            screenNo1_dpadUP(false)
        }
    }

    fun resetRowIndex() {
        // Only with slider items present are rowIndex reset and the slider returned to its first
        // item.
        if (moviesSliderAdapter != null && moviesSliderAdapter?.itemCount ?: 0 > 0) {
            rowIndex = -1
            resetSliderAdapterPosition()
        }
    }

    /**
     * Returns to the header tab. It marks the adapters for refresh, re-enables the top zoom,
     * restores the tab background and focus, resets the poster backdrop color and sets screen 0.
     */
    fun screenNo0_dpadUP() {
        try {
            AppConst.shouldRefreshMovieFragmentAdapters = true
            shouldWorkZoomInAnimationOnVODTopTiles = true

            (contextt as DashboardTVActivity).binding?.tabMovies?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabMovies?.requestFocus()

            Common.setDefaultThemeBackgroundColor(binding!!.posterBGColorPalleteView)

            checkQuickActionsSidebarVisibilityStatus()

            screenNumber = 0
            // After leaving an opened sidebar, the slider goes back to its first item 400 ms
            // later.
            if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" &&
                    isSidebarOpened
                ) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ resetSliderAdapterPosition() }, 400)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun screenNo1_dpadUP(isBackPressed: Boolean) {
        try {
            // Without slider items there is no slider level, so UP goes straight to the tab.
            if (!(moviesSliderAdapter != null && moviesSliderAdapter?.itemCount ?: 0 > 0)) {
                currentlyZoomRecyclerViewIndex = -1
                screenNo0_dpadUP()
                return
            }

            // Restores the header layout, fades in the dashboard header views over 1000 ms, fades
            // out the row shadows over 500 ms, resets the first row title and focuses the slider.
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetHeadertitles.applyTo(binding?.layout2)

            Common.unBlockFocus(binding?.rvSliderMovies)

            checkQuickActionsSidebarVisibilityStatus()

            ((contextt) as DashboardTVActivity).showHeaderSection()
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.containerHeader, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.ivLogo, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvProfile, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvAnnouncement, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.announcementDot, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvVpn, "alpha", 0f, 1f)
            )
            animatorSet.duration = 1000
            animatorSet.start()

            val animatorSet2 = AnimatorSet()
            animatorSet2.playTogether(
                ObjectAnimator.ofFloat(binding?.viewParentTopShadow, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(binding?.viewParentBottomShadow, "alpha", 1f, 0f)
            )
            animatorSet2.duration = 500
            animatorSet2.start()

            hideOverlayMainContentFirstRow(isBackPressed)

            // Reset to -1 so the next row selection uses the first-row title animation.
            currentlyZoomRecyclerViewIndex = -1

            binding?.rvSliderMovies?.requestFocus()
            // Decrements rather than assigning, which assumes the caller is at screen 2. Moving
            // from 2 to 1 matches the DOWN path that raised it.
            screenNumber--
        } catch (e: Exception) {
        }
    }

    //Manging Dpad key events

    fun screenNo2_dpadUP(fromBackpress: Boolean) {
        // Brings the slider back when leaving the rows upward. With favorites shown this happens
        // at rowIndex 1, otherwise at rowIndex 2. A back press or a just-removed favorites row
        // also triggers it. Without slider items it only restores the header and sets screen 2.
        try {
            if (moviesSliderAdapter != null && moviesSliderAdapter!!.getItemCount() != 0) {
                if (fromBackpress) {
                    // A back press first forces screen 3 and the first row, so the decrement below
                    // leaves screen 2.
                    screenNumber = 3
                    binding?.rvMainContent?.setSelectedPosition(0)
                }

                val favoritesRowIndex = if (AppConst.isMovieFavoritesRowShowing) 1 else 2
                if (rowIndex == favoritesRowIndex || fromBackpress || isFavoritesRowRemoved) {
                    if (isFavoritesRowRemoved) {
                        isFavoritesRowRemoved = false
                    }
                    binding?.rvSliderMovies?.setVisibility(View.VISIBLE)
                    // The slider slides down from 40 px above its place over 200 ms while the main
                    // content layout is applied.
                    val animator = ObjectAnimator.ofFloat(binding?.rvSliderMovies, "translationY", -40f, 0f)
                    animator.setDuration(200L) // Set animation duration (in milliseconds)
                    animator.start()
                    constraintSetMainContent.applyTo(binding?.layout2)
                    checkQuickActionsSidebarVisibilityStatus()
                    --screenNumber
                }
            } else {
                (contextt as DashboardTVActivity).showHeaderSection()
                constraintSetHeadertitles.applyTo(binding?.layout2)
                screenNumber = 2
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hides both lists and shows the shimmer layout. Shimmer animation runs only when
     * shouldNotifyDashboard is false.
     */
    fun showMoviesLoadingShimmer(shouldNotifyDashboard: Boolean) {
        binding?.rvSliderMovies?.setVisibility(View.GONE)
        binding?.rvMainContent?.setVisibility(View.GONE)
        binding?.shimmerLayout?.setVisibility(View.VISIBLE)
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.startShimmer()
        }
    }

    //Showing Sorting Dialog
    fun showSortingDialog() {
        // Cancelable sort dialog. The dashboard's shadow is shown now and hidden by
        // showSortingDialogOnDismiss.
        val dialog: Dialog = CustomDialogSorting((requireActivity()))
        dialog.setCancelable(true)
        dialog.show()
        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).showDialogShadow()
            }
        } catch (e: Exception) {
        }
        dialog.setOnDismissListener { di: DialogInterface ->
            showSortingDialogOnDismiss(
                this, di
            )
        }
    }

    /** The sorting dialog closed: the dashboard drops the shadow it showed for it. */
    private fun showSortingDialogOnDismiss(fragment: MoviesFragment, dialog: DialogInterface) {
        try {
            if (fragment.contextt is DashboardTVActivity) {
                (fragment.contextt as DashboardTVActivity).hideDialogShadow()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Asks the focused row's poster adapter to update its popup's favorite state. Any missing view
     * or a null or differently typed adapter ends in the ignored exception.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            val mainRvItem = binding!!.rvMainContent.focusedChild
            val rvInsideMainRV =
                mainRvItem!!.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)
            val currenySposter =
                rvInsideMainRV.adapter as MoviePosterAdapter?
            currenySposter!!.updateFavoriteStatusInPopUpWindow()
        } catch (e: Exception) {
        }
    }

    /**
     * Cancels any running favorites refresh, reloads favorites on IO through
     * refreshFavoritesAfterMasterSearch, then updates or removes the favorites row. Finally it
     * clears the resumed-from marker and refreshes the dashboard's top-picks and continue-watching
     * lists.
     */
    fun updateMovieAdapterFromMasterSearch() {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (e: Exception) {
        }
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            movieFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) { refreshFavoritesAfterMasterSearch() }
            if (movieFavouritesListFromLocalDB.isNotEmpty()) {
                val mmc = createAndReturnFavoriteModel()
                movieCategoriesAdapter?.updateAdapterFromTopPicks(mmc)
            } else {
                AppConst.isMovieFavoritesRowShowing = false
                movieCategoriesAdapter?.removeFavoritesRowFromTopPicks()
            }
            AppConst.moviesFragmentResumedFrom = ""
            (getContext() as DashboardTVActivity).notifyTopPicksAdapter()
            (getContext() as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
        }
    }

    /**
     * Reloads local favorites and either adds the row at rowIndex or removes it. On removal, only
     * the other dashboard lists are refreshed: "top_picks" refreshes continue watching,
     * "continue_watching" refreshes top picks, and "popup" refreshes both.
     */
    fun updateMovieFavoritesInAdapterFromLocalDB(
        calledFrom: String?, categoryID: String?, streamID: String?, position: Int
    ) {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (e: Exception) {
        }
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            movieFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) { refreshFavoritesFromLocalDb() }
            if (movieFavouritesListFromLocalDB.isNotEmpty()) {
                val mmc = createAndReturnFavoriteModel()
                movieCategoriesAdapter?.addFavoritesInAdapter(
                    mmc, rowIndex, calledFrom, categoryID, streamID
                )
            } else {
                AppConst.isMovieFavoritesRowShowing = false
                movieCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, position)
                if (calledFrom == "top_picks") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    }
                } else if (calledFrom == "continue_watching") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                    }
                } else if (calledFrom == "popup") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                        (contextt as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    }
                }
            }
        }
    }

    /**
     * Reloads favorites after returning to the screen and updates the adapter. If none remain, how
     * the row is removed depends on where the user came from and on rowIndex.
     */
    fun updateMoviesAdapterAfterResume(categoryID: String?, streamIDList: ArrayList<String>) {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (ignored: Exception) {

        }
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            movieFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
                refreshFavoritesAfterResume()
            }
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
                // Outside search and top picks: rowIndex 0 removes the row and refreshes the row
                // of categoryID, and rowIndex 1 removes it and refreshes the focused row's
                // streams. Other rows, with an empty marker, drop the row through
                // removeFavoriteRow and refresh every dashboard list.
                if (AppConst.isMoviesFragmentResumedFrom != "search"
                    && AppConst.isMoviesFragmentResumedFrom != "Top_Picks_Adapter"
                ) {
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
            // The marker is cleared after every outcome, so the next resume starts with no source.
            AppConst.isMoviesFragmentResumedFrom = ""
        }
    }

    /**
     * Zooms the first visible row's title while on the top tiles. Padding 0 means it is not zoomed
     * yet, so it gets full alpha, the zoom animation and padding animated from 0 to 12 over 300
     * ms. Sidebar highlights are cleared afterwards either way.
     */
    fun zoomInCategoriesTitle(index: Int) {
        try {
            if (shouldWorkZoomInAnimationOnVODTopTiles) {
                val lastVisibleItem =
                    layoutManagerMainContent?.getChildAt(0)
                val lastVisibleItemFirstTextView =
                    lastVisibleItem?.findViewById<TextView?>(R.id.category_name)
                if (lastVisibleItemFirstTextView != null) {
                    layoutManagerMainContent?.getChildAt(0)
                        ?.findViewById<TextView?>(R.id.category_name)?.let {
                            val textView = it
                            if (textView.paddingBottom == 0) {
                                contextt?.let { it1 ->
                                    textView.setTextColor(
                                        Common.getColorAccordingToTheme(
                                            it1, R.attr.text_color
                                        )
                                    )
                                    textView.alpha = 1f
                                }
                                textView.startAnimation(zoom_in_categories_title)
                                val valueAnimator =
                                    ValueAnimator.ofInt(0, 12)
                                valueAnimator.duration = 300L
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
        collapseQuickActionsSidebar()
    }

    /**
     * Reverses the zoom. A title with padding, for example 12, animates back to 0 over 300 ms. The
     * title is dimmed to half alpha even when its padding was already 0.
     */
    fun zoomOutCategoriesTitle(index: Int) {
        try {
            val lastVisibleItem =
                layoutManagerMainContent?.getChildAt(0)
            val lastVisibleItemFirstTextView =
                lastVisibleItem?.findViewById<TextView?>(R.id.category_name)
            if (lastVisibleItemFirstTextView != null) {
                val textView = layoutManagerMainContent?.getChildAt(0)
                    ?.findViewById<TextView?>(R.id.category_name)!!
                if (textView.paddingBottom > 0) {
                    contextt?.let { it1 ->
                        textView.setTextColor(
                            Common.getColorAccordingToTheme(
                                it1, R.attr.text_color
                            )
                        )
                        textView.startAnimation(
                            zoom_out_categories_title
                        )
                    }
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
                textView.alpha = 0.5f
            }
        } catch (ignored: Exception) {

        }
        collapseQuickActionsSidebar()
    }

    /**
     * Full-screen category picker. onCreate binds the views and starts loading categories through
     * LoadCategoriesFromDbOuter in the fragment's lifecycleScope, so that load follows the
     * fragment's lifecycle rather than the dialog's.
     */
    inner class CustomDialogMovieCategories(context: Activity) :
        Dialog(context) {
        private var tvTitle: TextView? = null
        internal var rvCategories: DpadRecyclerView? = null
        internal var movieSeriesCategoryAdapter: MovieSeriesCategoryAdapter? = null
        internal var tvNoLiveCategoryAvailable: TextView? = null
        internal var containerLoadingCategories: LinearLayout? = null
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
            lifecycleScope.launch(Dispatchers.Main) {
                LoadCategoriesFromDbOuter(this@CustomDialogMovieCategories, this@MoviesFragment).run()
            }
        }

        /**
         * Refreshes only position 0 of the category list.
         */
        fun notifyCategoriesAdapter() {
            try {
                movieSeriesCategoryAdapter?.notifyItemChanged(0)
            } catch (ignored: Exception) {

            }
        }

        /**
         * Must run after movieSeriesCategoryAdapter is set, since that adapter is attached here.
         * The end extra space equals the list height, and parent and child alignment at 0.5 keep
         * the selected category centered.
         */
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
                    return rvCategories?.height ?: 0
                }
            })
            val parentAlignment = ParentAlignment(
                ParentAlignment.Edge.MIN,
                0,
                0.5f
            )
            val childAlignment = ChildAlignment(
                0,
                0.5f
            )
            rvCategories?.setParentAlignment(parentAlignment, true)
            rvCategories?.setChildAlignment(childAlignment, true)
            val linearInterpolator = LinearInterpolator()
            rvCategories?.setSmoothScrollBehavior(
                object : SmoothScrollByBehavior {
                    // UNDEFINED_DURATION leaves the scroll duration to RecyclerView, while the
                    // interpolator keeps the speed linear.
                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return RecyclerView.UNDEFINED_DURATION
                    }

                    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                        return linearInterpolator
                    }
                }
            )
            rvCategories?.setHasFixedSize(true)
            // Focus may leave the list at both ends and both sides.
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
     * Sort picker with codes "0" default, "1" recently added, "2" ascending and "3" descending.
     * Choices only change the pending code. Submit stores it under "VODSort" and reloads the rows
     * only when it differs from the stored sort.
     */
    inner class CustomDialogSorting(private val c: Activity) :
        Dialog(c) {

        var btnSubmit: LinearLayout? = null

        var btnCancel: LinearLayout? = null

        var rbDefault: RadioButton? = null

        var rbRecentlyAdded: RadioButton? = null

        var rbAscending: RadioButton? = null

        var rbDescending: RadioButton? = null

        var containerTitle: TextView? = null

        var containerDefault: LinearLayout? = null

        var containerRecentlyAdded: LinearLayout? = null

        var containerAscending: LinearLayout? = null

        var containerDescending: LinearLayout? = null

        var tvDefault: TextView? = null

        var tvRecentlyAdded: TextView? = null

        var tvAscending: TextView? = null

        var tvDescending: TextView? = null

        private var sorting: String

        private var finalSortingSubtitleTextToUpdate: String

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
            // Pre-checks the option matching the stored sort. Any value other than the three named
            // orders falls back to default.
            when (Common.getVODSubCatSort(contextt!!)) {
                AppConst.SORT_ORDER_RECENT -> {
                    sorting = "1"
                    rbRecentlyAdded?.isChecked = true
                    tvRecentlyAdded?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            R.attr.text_color
                        )
                    )
                }

                AppConst.SORT_ORDER_ASC -> {
                    sorting = "2"
                    rbAscending?.isChecked = true
                    tvAscending?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            R.attr.text_color
                        )
                    )
                }

                AppConst.SORT_ORDER_DESC -> {
                    sorting = "3"
                    rbDescending?.isChecked = true
                    tvDescending?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            R.attr.text_color
                        )
                    )
                }

                else -> {
                    sorting = "0"
                    rbDefault?.isChecked = true
                    tvDefault?.setTextColor(
                        Common.getColorAccordingToTheme(
                            contextt!!,
                            R.attr.text_color
                        )
                    )
                }
            }

            // Clicks update the radio buttons and the pending code only; nothing is saved until
            // submit.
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
            // Each container restyles itself through setFocusAccordingToTheme whenever its focus
            // changes.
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
                    // An unchanged sort just closes the dialog. A changed one is written to the
                    // settings preferences before performSorting reloads the rows.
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
                        performSorting()
                    }
                    dismiss()
                } catch (ignored: Exception) {

                }
            }
            // Cancel closes without saving, so the pending code is discarded.
            btnCancel?.setOnClickListener { view: View? -> dismiss() }
        }

        /** Restyles the option row as it gains or loses focus (the title keeps its own style). */
        private fun setFocusAccordingToTheme(title: TextView?, container: View?, tv: TextView?, rb: RadioButton?) {
            // Creates the dialog's own OnFocusChangeAccountListener, which shadows the fragment's
            // class of the same name, and passes the container's current focus state.
            OnFocusChangeAccountListener().onFocusChange(container, container?.hasFocus() == true)
        }

        /**
         * Each of these four helpers checks exactly one radio button and unchecks the other three.
         */
        private fun setSortingAsDefault() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = true
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }

        private fun setSortingAsRecentlyAdded() {
            rbRecentlyAdded?.isChecked = true
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }

        private fun setSortingAsDescendingOrder() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = true
        }

        private fun setSortingAsAscendingOrder() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = false
            rbAscending?.isChecked = true
            rbDescending?.isChecked = false
        }

        /**
         * Matches views by tag strings from the dialog layout. The focused option's radio tint and
         * text become white, and an option losing focus gets the theme color for
         * Constants.FOLDER_AREA.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v != null && v.tag == "container_default") {

                           rbDefault?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvDefault?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                        } else if (v != null && v.tag == "container_recently_added") {

                            rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvRecentlyAdded?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                        } else if (v != null && v.tag == "container_ascending") {

                            rbAscending?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvAscending?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                        } else if (v != null && v.tag == "container_descending") {

                            rbDescending?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvDescending?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                        }

                    } catch (ex: Exception) {
                        //if any exception occur
                    }
                } else {
                    //on focuschange false
                    try {

                        // The unfocused color is resolved once per call and shared by the tint and
                        // the text.
                        var Colorss =
                            Common.getColorAccordingToTheme(contextt, Constants.FOLDER_AREA)

                        if (v != null && v.tag == "container_default") {
                            rbDefault?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvDefault?.setTextColor(Colorss)
                        } else if (v != null && v.tag == "container_recently_added") {
                            rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvRecentlyAdded?.setTextColor(Colorss)
                        } else if (v != null && v.tag == "container_ascending") {
                            rbAscending?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvAscending?.setTextColor(Colorss)
                        } else if (v != null && v.tag == "container_descending") {
                            rbDescending?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvDescending?.setTextColor(Colorss)
                        }

                    } catch (ex: Exception) {
                        //if any exception occur
                    }

                }
            }

        }
    }

    /**
     * When either quick-action button gains focus, it shows both labels, marks the sidebar open
     * and highlights the focused button. Losing focus does nothing here; the highlights are
     * cleared by the other button's focus or by collapseQuickActionsSidebar.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (v != null && v.id == R.id.iv_view_all_categories) {
                        // for showing the textview on side top
                        binding?.tvViewAllCategories?.visibility = View.VISIBLE
                        binding?.tvSort?.visibility = View.VISIBLE
                        isSidebarOpened = true
                        currentFocusOnQuickActionsViewAllCategories()
                    } else if (v != null && v.id == R.id.iv_sort) {
                        // for showing the textview on side top
                        isSidebarOpened = true
                        binding?.tvViewAllCategories?.visibility = View.VISIBLE
                        binding?.tvSort?.visibility = View.VISIBLE
                        currentFocusOnQuickActionsSort()
                    }

                } catch (ex: Exception) {
                    //if any exception occur
                }
            }

        }
    }
}
