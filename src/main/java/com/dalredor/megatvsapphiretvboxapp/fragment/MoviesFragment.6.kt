package com.dalredor.megatvsapphiretvboxapp.fragment

import J2.a_2
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.constraintlayout.widget.c_2
import androidx.fragment.app.p_2
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class MoviesFragment : p_2() {

    //region ===================== FIELDS =====================
    private var binding: FragmentMoviesBinding? = null

    private var moviesSliderAdapter: MoviesSliderAdapter? = null
    private var screenNumber = 0

    /**
     * This is the last focused slider index reported by the slider adapter.
     */
    private var currentlySelectedFocusedItemIndexSliderAdapter = 0
    /**
     * This is the content row whose title is currently enlarged, or -1 when none is.
     */
    private var currentlyZoomRecyclerViewIndex = 0
    var rowIndex = 0
    private var fadeIn: Animation? = null
    var contextt: Context? = null

    private val constraintSetHeadertitles = c_2()

    private var shouldWorkZoomInAnimationOnVODTopTiles = false
    private var isReLoadingContent = false
    private var fromOnCreate = false
    private var isSidebarOpened = false

    // Movie Favorites
    private lateinit var rootNode: String
    private var movieFavoriteValueEventListener: ValueEventListener? = null
    private var firebaseDBReference: DatabaseReference? = null
    /**
     * When set, onPause detaches the favorites listener and onResume re-attaches it while the
     * categories dialog is showing.
     */
    private var pauseAndActivateListenersFromResumePause = false

    private var customDialogMovieCategories: CustomDialogMovieCategories? = null

    private var layoutManagerMainContent: RecyclerView.q_2? = null

    //endregion

    //region ===================== LIFECYCLE =====================
    override fun onPause() {
        super.onPause()

        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            // While paused, the favorites listener is detached only if the flag is set. onStop
            // detaches it whatever the flag.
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

    fun onReceiveFocusedItemIndexFromSliderAdapter(index: Int) {
        currentlySelectedFocusedItemIndexSliderAdapter = index
    }

    fun onReceiveRowIndex(index: Int) {
        SmartersLog.e("rowIndex", "onReceiveRowIndex index: $index")

        shouldWorkZoomInAnimationOnVODTopTiles = false
        rowIndex = index


        // Titles are re-animated only when the selected row differs from the zoomed row, and -1
        // means no row is zoomed.
        if (index != currentlyZoomRecyclerViewIndex) {
            var finalIndex = index

            if (contextt != null) {
                if (contextt is DashboardTVActivity) {
                    if (!AppConst.isMovieFavoritesRowShowing) {
                        // When the favorites row is hidden on DashboardTVActivity, the title
                        // animations get an index one lower than the row index, so index 3 becomes
                        // 2; the unshifted index is still passed as the second argument.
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

    override fun onResume() {
        super.onResume()

        // The first resume after fromOnCreate is set only clears the flag and skips the fade-in,
        // the sidebar check and the listener refresh.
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
                        if (pauseAndActivateListenersFromResumePause) {
                            // The flag is cleared so this remove-and-add runs once per pause. The
                            // listener is removed before being added again so it is never attached
                            // twice.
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


                    // This is a one-shot string flag that is reset to empty once handled. Only the
                    // local storage mode reloads favorites here.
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
    }

    override fun onStop() {
        super.onStop()
        // In Firebase mode the listener is detached on every stop, so favorites updates stop
        // arriving until it is added again.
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
        isReLoadingContent = true
        // Sorting first returns focus to the movies tab, then marks loading and rebuilds the main
        // content list.
        screenNo0_dpadUP()

        if (contextt != null && contextt is DashboardTVActivity) {
            (contextt as DashboardTVActivity).setLoadingMoviesContent(true)
        }
        mainContentRecyclerView(false)
    }

    fun resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser() {
        try {
            // -1 means no row is zoomed, so there is no highlighted title to restore.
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
                                taLive?.setTextColor(Common.getColorAccordingToTheme(it, a_2.i))
                                taLive?.setPadding(0, 0, 0, 0)
                                taLive?.clearAnimation()
                                // The unselected title is drawn at half opacity with no padding or
                                // animation.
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
        // From row 1 or below, the focused inner list moves to position 1. From the slider or
        // above, focus goes back up to the slider.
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
        // Only with at least one slider item. Then -1 marks the slider as current rather than a
        // content row.
        if (moviesSliderAdapter != null && moviesSliderAdapter?.itemCount ?: 0 > 0) {
            rowIndex = -1
            resetSliderAdapterPosition()
        }
    }

    fun screenNo0_dpadUP() {
        try {
            // This asks the movie adapters to refresh. A failed cast or a null binding in this
            // block is swallowed by the catch.
            AppConst.shouldRefreshMovieFragmentAdapters = true
            shouldWorkZoomInAnimationOnVODTopTiles = true

            (contextt as DashboardTVActivity).binding?.tabMovies?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabMovies?.requestFocus()

            Common.setDefaultThemeBackgroundColor(binding!!.posterBGColorPalleteView)

            checkQuickActionsSidebarVisibilityStatus()

            screenNumber = 0
            // With the collapsible sidebar visible and open, the slider position is reset 400 ms
            // later on the main looper.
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
            // With no slider items there is no screen 1 to return to, so focus falls back to the
            // header tab.
            if (!(moviesSliderAdapter != null && moviesSliderAdapter?.itemCount ?: 0 > 0)) {
                currentlyZoomRecyclerViewIndex = -1
                screenNo0_dpadUP()
                return
            }

            Common.animationCompleteCallback(binding?.layout2)
            constraintSetHeadertitles.c(binding?.layout2)

            Common.unBlockFocus(binding?.rvSliderMovies)

            checkQuickActionsSidebarVisibilityStatus()

            ((contextt) as DashboardTVActivity).showHeaderSection()
            // The header views fade from 0 to 1 over 1000 ms while the content shadows fade from 1
            // to 0 over 500 ms.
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

            // Marks that no content row is zoomed any more.
            currentlyZoomRecyclerViewIndex = -1


            binding?.rvSliderMovies?.requestFocus()
            // This steps back one screen. screenNo0_dpadUP sets screenNumber to 0 directly.
            screenNumber--
        } catch (e: Exception) {
        }
    }


//endregion
}
