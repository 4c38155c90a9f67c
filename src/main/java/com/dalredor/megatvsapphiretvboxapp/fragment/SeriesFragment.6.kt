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
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SeriesFragment : p_2() {

    // Navigation state
    var rowIndex = 0
    /**
     * -1 means no row title is zoomed.
     * resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser acts only when this is
     * 0 or more.
     */
    private var currentlyZoomRecyclerViewIndex = -1
    private var screenNumber = -1

    // Sub‑components
    private var seriesSliderAdapter: MoviesSliderAdapter? = null
    private var binding: FragmentSeriesBinding? = null
    private var layoutManagerMainContent: RecyclerView.q_2? = null
    private var isSidebarOpened: Boolean = false
    private val constraintSetHeadertitles = c_2()
    private var isReLoadingContent: Boolean = false

    private var fadeIn: Animation? = null

    private var rootNode: String = ""

    private var firebaseDBReference: DatabaseReference? = null
    private var seriesFavoriteValueEventListener: ValueEventListener? = null
    private var pauseAndActivateListenersFromResumePause = false

    private var shouldWorkZoomInAnimationOnVODTopTiles = false
    private var currentlySelectedFocusedItemIndexSliderAdapter = -1
    private var customDialogSeriesCategories: CustomDialogSeriesCategories? = null
    var contextt: Context? = null
    private var fromOnCreate = false

    /**
     * Detaches the favourites listener only while the resume/pause flag is set. onStop detaches it
     * in Firebase mode whatever the flag.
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

    fun onReceiveFocusedItemIndexFromSliderAdapter(index: Int) {
        currentlySelectedFocusedItemIndexSliderAdapter = index
    }

    fun onReceiveRowIndex(index: Int){
        shouldWorkZoomInAnimationOnVODTopTiles = false
        rowIndex = index
        if (rowIndex!=currentlyZoomRecyclerViewIndex) {
            var finalIndex = rowIndex
            // Without the favourites row, every row after the slider moves up one slot in the
            // title list. So row 3 animates titles around index 2, and the raw index is still
            // passed for the selected row.
            if (contextt != null && contextt is DashboardTVActivity && !AppConst.isSeriesFavoritesRowShowing)
                finalIndex -= 1
            animatePreviousRowIndexTitle(finalIndex)
            animateCurrentlySelectedRowIndexTitle(finalIndex, index)
            animateNextRowIndexTitle(finalIndex)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume after creation is skipped and only clears the flag. Later resumes
        // replay the fade, refresh the sidebar and resync the categories dialog.
        if (fromOnCreate!!) {
            fromOnCreate = false
        } else {
            try {
                if (AppConst.shouldAnimateFragmentOnResume)
                    binding?.layout_2?.startAnimation(fadeIn)
            } catch (_: Exception){}
            checkQuickActionsSidebarVisibilityStatus()
            try {
                if (customDialogSeriesCategories!=null && customDialogSeriesCategories?.isShowing!!) {
                    customDialogSeriesCategories?.notifyCategoriesAdapter()
                    // Clearing the flag first means this reattach runs once per pause, not on
                    // every resume.
                    if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE && pauseAndActivateListenersFromResumePause) {
                        pauseAndActivateListenersFromResumePause = false
                        // The listener is removed before it is added so it stays registered once
                        // and does not fire twice per change.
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
                    // The flag is a string that is only acted on when it equals "true". It is
                    // cleared before the refresh so the same change is not applied again. rowIndex
                    // -1 places the selection back on the slider.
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

    override fun onStart() { super.onStart() }

    override fun onStop() {
        super.onStop()
        // Unlike onPause, this ignores pauseAndActivateListenersFromResumePause, so no favourites
        // updates arrive while the fragment is stopped.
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

    fun performSorting() {
        // Focus goes back to the header tab before the list is rebuilt, and the activity is marked
        // as loading series content.
        isReLoadingContent = true
        screenNo0_dpadUP()

        if (contextt != null && contextt is DashboardTVActivity)
            (contextt as DashboardTVActivity).loadingSeriesContent = true

        mainContentRecyclerView(false)
    }

    fun resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser() {
        try {
            if (currentlyZoomRecyclerViewIndex >= 0) {
                if (layoutManagerMainContent != null && layoutManagerMainContent?.findViewByPosition(
                        rowIndex
                    ) != null
                ) {
                    var tvCurrentlySelectedRowIndexTitle: TextView? = null


                    // The title is changed only when the row view and its category_name child both
                    // exist. A recycled or off-screen row is left as it is.
                    if (layoutManagerMainContent != null && layoutManagerMainContent?.findViewByPosition(
                            rowIndex
                        )?.findViewById<View>(R_2.id.category_name) != null
                    ) {
                        val viewCurrentlySelectedRowIndexTitle =
                            layoutManagerMainContent!!.findViewByPosition(rowIndex)
                        if (layoutManagerMainContent != null && layoutManagerMainContent?.findViewByPosition(rowIndex) != null)
                            tvCurrentlySelectedRowIndexTitle =
                                viewCurrentlySelectedRowIndexTitle?.findViewById(
                                    R_2.id.category_name
                                )
                        if (contextt != null) {
                            tvCurrentlySelectedRowIndexTitle?.setTextColor(
                                Common.getColorAccordingToTheme(contextt!!, a_2.i)
                            )
                            tvCurrentlySelectedRowIndexTitle?.setPadding(0, 0, 0, 0)
                            tvCurrentlySelectedRowIndexTitle?.clearAnimation()
                            // Returns the title to the unselected look: theme colour, no padding,
                            // half opacity.
                            tvCurrentlySelectedRowIndexTitle?.alpha = .5f
                        }
                    }
                }
            }
        } catch (_: Exception) {}
    }

    fun resetFocus() {

        try {
            // Inside a content row, selection moves to item 1 of that row's inner list and the
            // header is not touched. A missing focused child throws on the !! and is swallowed.
            if (rowIndex >= 1) {
                (binding?.rvMainContent?.focusedChild?.findViewById(R_2.id.mainRecyclerView) as DpadRecyclerView?)!!.setSelectedPosition(
                    1
                )
                return
            } else
                screenNo1_dpadUP(false)
        } catch (_: Exception) {
        }
    }

    fun resetRowIndex() {
        // An empty slider leaves rowIndex unchanged.
        if (seriesSliderAdapter != null && seriesSliderAdapter?.itemCount!! > 0) {
            rowIndex = -1
            resetSliderAdapterPosition()
        }
    }

    fun screenNo0_dpadUP() {
        try {
            // The casts throw if contextt is not a DashboardTVActivity. The catch then skips the
            // rest, including setting screenNumber to 0.
            AppConst.shouldRefreshSeriesFragmentAdapters = true
            shouldWorkZoomInAnimationOnVODTopTiles = true
            (contextt as DashboardTVActivity).binding?.tabSeries?.setBackgroundResource(R_2.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabSeries?.requestFocus()
            Common.setDefaultThemeBackgroundColor(binding?.posterBGColorPalleteView!!)
            checkQuickActionsSidebarVisibilityStatus()
            screenNumber = 0
            if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS && Common.getCollapsibleSidebarMenuVisibilityStatus(contextt)=="visible") {
                if (isSidebarOpened) {
                    // The 400 ms delay lets the sidebar settle first. Focus then moves to the root
                    // layout, and ivImage can no longer take focus.
                    Handler(Looper.getMainLooper()).postDelayed({
                        binding?.layout_2?.requestFocus()
                        binding?.ivImage?.isFocusable = false
                    }, 400)
                }
            }
        } catch (_: Exception){}
    }

    fun screenNo1_dpadUP(isBackPressed: Boolean) {
        try {
            Common.animationCompleteCallback(binding?.layout_2)


            constraintSetHeadertitles.c(binding?.layout_2)
            Common.unBlockFocus(binding?.rvSliderMovies)
            checkQuickActionsSidebarVisibilityStatus()


            (contextt as DashboardTVActivity).showHeaderSection()

            // The header fades in over 1000 ms while the content shadows fade out over 500 ms. So
            // the shadows are gone halfway through the header fade.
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

            // No row stays zoomed once focus is back on the slider.
            currentlyZoomRecyclerViewIndex = -1
            binding?.rvSliderMovies?.requestFocus()
            // This steps back one screen and does not reset to a fixed value.
            screenNumber--


        } catch (_: Exception) {
        }
    }
}
