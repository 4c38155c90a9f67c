package com.dalredor.megatvsapphiretvboxapp.fragment

import J2.a_2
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

class MoviesFragment : Fragment() {

    private var screenNumber: Int = 0
    private var binding: FragmentMoviesBinding? = null

    private var setSliderImages: ArrayList<RecentMoviesInfoModel> = ArrayList()

    private var fetchFavoritesFromLocalDB: Job? = null
    private var fetchCategoriesFromDBJob: Job? = null
    private var movieFavoriteListenerJob: Job? = null
    private var firebaseDBReference: DatabaseReference? = null
    private var movieFavoriteValueEventListener: ValueEventListener? = null
    private var fetchMoreMoviesFromDBJob: Job? = null

    var contextt: Context? = null
    private var pauseAndActivateListenersFromResumePause = false

    private val DpadPauseTime = 500
    private val DpadPauseTimeLeftRight = 150

    private val constraintSetMainContent = ConstraintSet()
    private val constraintSetMainContent2 = ConstraintSet()
    private val constraintSetQuickActionSidebar = ConstraintSet()

    var rowIndex = -1
    private var DPADLastPressTimeVOD = 0L
    private var currentlyZoomRecyclerViewIndex = -1

    var movieCategoriesAdapter: MovieCategoriesAdapter? = null
    var movieCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()

    var totalCount: Int = 0
    private var isSidebarOpened: Boolean = false
    private var shouldWorkZoomInAnimationOnVODTopTiles: Boolean = true

    private var rootNode: String = ""

    private val constraintSetHeadertitles: ConstraintSet = ConstraintSet()

    private var zoom_in_categories_title: Animation? = null
    private var zoom_out_categories_title: Animation? = null
    private var zoom_in_vod_title: Animation? = null
    private var zoom_in_vod_title_first_row_only: Animation? = null
    private var zoom_out_vod_title: Animation? = null

    private val DpadPauseTimeDialog = 150
    private var DPADLastPressTimeDialog = 0L

    private var moviesSliderAdapter: MoviesSliderAdapter? = null
    private var currentlySelectedFocusedItemIndexSliderAdapter = 0

    private var tempRange: Int = 0
    private var offset: Int = 0
    private var chunkSize: Int = 10

    private var layoutManagerMainContent: RecyclerView.LayoutManager? = null

    private var movieFavouritesListFromLocalDB: ArrayList<LiveStreamsDBModel> = ArrayList()

    private var fadeIn: Animation? = null
    private var isFavoritesRowRemoved = false
    private var slideDown: Animation? = null
    private var fromOnCreate = true
    private var isReLoadingContent = false

    private var customDialogMovieCategories: CustomDialogMovieCategories? = null
    private var areMoreMoviesAvailableInDB = false

    private var scale: Float = 0f
    private var blockDPAD = false

    /**
     * Highlights the row title at finalIndex and records index as the zoomed row. When finalIndex
     * is the last adapter row and the DB still has more, it also starts the next load.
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
                                a_2.i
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
                        // -1 means no row has been zoomed since the fragment started, so the first
                        // selection gets its own first-row animation.
                        if (currentlyZoomRecyclerViewIndex == -1) {
                            tv_category_name?.startAnimation(zoom_in_vod_title_first_row_only)
                        } else {
                            tv_category_name?.startAnimation(zoom_in_vod_title)
                        }
                    }
                }
                // This is updated only when the row's view is attached. If it is off-screen, the
                // previous zoomed index is kept.
                currentlyZoomRecyclerViewIndex = index
            }
        } catch (e: Exception) {
        }

        // Retrieve more content if possible
        try {
            // If the adapter is null, the !! throws and the catch swallows it, so no load starts.
            if (finalIndex == (movieCategoriesAdapter?.itemCount!! - 1) && areMoreMoviesAvailableInDB) {
                binding?.progressBar?.visibility = View.VISIBLE
                fetchMoreMoviesFromDB()
            }
        } catch (e: Exception) {

        }
    }

    private fun animateNextRowIndexTitle(finalIndex: Int) {
        try {
            // Neighbours are dimmed only after some row has been zoomed. Before that, the titles
            // keep their initial look.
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
                                    a_2.i
                                )
                            )
                            // Dimmed titles lose the bottom padding and the running zoom that the
                            // selected title gets, so only one row looks active.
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
                                a_2.i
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

    private fun checkSliderRecyclerviewFocusOutAllowedStatus() {
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS && Common.getCollapsibleSidebarMenuVisibilityStatus(
                contextt
            ) == "visible"
        ) {
            // The second argument is true only when the collapsible sidebar setting is enabled and
            // its stored status is "visible".
            binding?.rvSliderMovies?.b0(
                false,
                true
            )
        } else {
            binding?.rvSliderMovies?.b0(
                false,
                false
            )
        }
    }

    private fun collapseQuickActionsSidebar() {
        try {
            // Only the focus highlights are cleared here. The container's visibility is left
            // alone.
            binding?.containerSort?.background = null
            binding?.containerViewAllCategories?.background = null
        } catch (e: Exception) {

        }
    }

    private fun createAndReturnFavoriteModel(): MoviesModelClass {
        // This global flag is set as a side effect of building the row, before the caller adds it
        // anywhere.
        AppConst.movieFavoritesRowShowing = true
        val mmc = MoviesModelClass()
        mmc.currentIndexPosition = 0
        // "-1" is the category ID used for the favorites row. Real category IDs from the DB should
        // not collide with it.
        mmc.liveStreamCategoryID = "-1"
        mmc.liveStreamCategoryName = getString(R.string.favorites_camel_case)
        mmc.moviesList = movieFavouritesListFromLocalDB
        // The count is the list size at the moment of creation. It is not refreshed if the list
        // changes later.
        mmc.liveStreamCounter = movieFavouritesListFromLocalDB.size
        return mmc
    }

    private fun currentFocusOnQuickActionsSort() {
        // Only one quick action is highlighted at a time, so setting one clears the other.
        binding?.containerSort?.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_quick_settings_item_focused
            )
        binding?.containerViewAllCategories?.background = null
    }

    private fun currentFocusOnQuickActionsViewAllCategories() {
        binding?.containerViewAllCategories?.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_quick_settings_item_focused
            )
        binding?.containerSort?.background = null
    }

    private fun selectFirstMainRow(fragment: MoviesFragment) {
        fragment.binding?.rvMainContent?.setSelectedPosition(0)
    }

    private fun removeFavoriteRowAndSelect(fragment: MoviesFragment, i: Int) {
        // Row 0 must be selected first. The delayed block then looks up the inner list through the
        // focused child, which exists only once row 0 has focus.
        fragment.binding?.rvMainContent?.setSelectedPosition(0)
        // The 150 ms delay gives the outer list time to lay out and focus row 0. If no child is
        // focused by then, the inner selection is skipped.
        fragment.binding?.rvMainContent?.postDelayed({
            fragment.binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(
                R.id.mainRecyclerView
            )?.setSelectedPosition(i)
            fragment.screenNo2_dpadUP(false)
        }, 150)
    }

    private fun fetchMoreMoviesFromDB() {
        try {
            // Any earlier load still running is cancelled, so two overlapping loads cannot both
            // append their pages. A load that has already finished is not affected.
            fetchMoreMoviesFromDBJob?.cancelChildren()
            fetchMoreMoviesFromDBJob?.cancel()
        } catch (e: Exception) {
        }

        fetchMoreMoviesFromDBJob =
            lifecycleScope.launch(Dispatchers.Main) {
                val incomingData: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
                // The DB read runs on IO into a local list. Only the append to the adapter happens
                // back on Main.
                withContext(Dispatchers.IO) {
                    loadMoreMoviesFromDB(incomingData, this@MoviesFragment)
                }

                // If the adapter is gone by the time the data arrives, the loaded page is dropped.
                if (movieCategoriesAdapter != null) {
                    movieCategoriesAdapter?.addMoreData(incomingData)
                }
            }

    }

    private fun hideOverlayMainContentFirstRow(isBackPressed: Boolean) {
        try {
            // getChildAt(0) is the first attached child view. After scrolling, that is not
            // necessarily adapter position 0.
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
                                a_2.i
                            )
                        )
                        tv_category_name?.alpha = 1.0f
                        tv_category_name?.setPadding(
                            0,
                            0,
                            0,
                            if (isBackPressed) 0 else 12
                        )
                        // Full alpha plus the zoom-out animation restores the first row's title
                        // from its highlighted state.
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

}
