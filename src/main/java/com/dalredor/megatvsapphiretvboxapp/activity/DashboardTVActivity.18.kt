package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {

    private var binding: ActivityDashboardTvBinding? = null

    /**
     * Page positions in the ViewPager2. Each index must match the fragment the adapter holds at
     * that position, because the focus handler casts getItem(index) to a fixed fragment type. A
     * mismatch throws ClassCastException, which the outer catch swallows, so the rest of that
     * branch is skipped without any sign.
     */
    private var masterSearchTabIndex = 0

    var myAdapter: DashboardTVAdapter? = null

    private var homeTabIndex = 1

    private var liveTabIndex = 2

    private var moviesTabIndex = 3

    private var seriesTabIndex = 4

    /*
     * Switches the dashboard page and refreshes the fragments' adapters when a tab
     * or one of the top-right icons gains focus.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // This is set on every focus gain before the tag is checked, so even a tag
                    // that matches no branch raises it.
                    AppConst.shouldAnimateFragmentOnResume = true
                    if (v?.tag == "search") {
                        AppConst.blockMasterSearchFocusFirstTime = false
                        // Passing false jumps straight to the page instead of smooth-scrolling
                        // through the pages in between.
                        getBinding()?.viewPager2?.let { vp ->
                            vp.setCurrentItem(masterSearchTabIndex, false)
                        }
                        if (AppConst.shouldRefreshHomeSectionAdapters) {
                            // The flag is cleared before the refresh runs. If a refresh throws,
                            // the outer catch swallows it and the flag stays false, so it is not
                            // retried on the next focus. Home adapters are refreshed when focus
                            // lands on search or live, the tabs on either side of home.
                            AppConst.shouldRefreshHomeSectionAdapters = false
                            if (myAdapter != null && myAdapter?.getItem(homeTabIndex) != null) {
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyTopPicksAdapterFull()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterMovies()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterSeries()
                            }
                        }
                    } else if (v?.tag == "home") {
                        getBinding()?.viewPager2?.let { vp ->
                            vp.setCurrentItem(homeTabIndex, false)
                        }
                        // This step has its own try, so a failure while clearing search results
                        // does not skip releasing the player and stopping the EPG handler below.
                        try {
                            if (myAdapter != null && myAdapter?.getItem(masterSearchTabIndex) != null) {
                                (myAdapter?.getItem(masterSearchTabIndex) as MasterSearchFragment).clearMasterSearchResults(
                                    true
                                )
                                stopSearchOrb()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        // The flag is only read here, never cleared, so the player is released
                        // each time home or movies gains focus while the flag stays set.
                        if (AppConst.shouldReleaseLiveFragmentPlayer) {
                            try {
                                if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                    (myAdapter?.getItem(liveTabIndex) as LiveFragment).releasePlayer()
                                }
                            } catch (e: java.lang.Exception) {
                            }
                        }
                        // Unlike the steps above, this call has no try of its own, so an exception
                        // here goes to the outer catch.
                        if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                            (myAdapter?.getItem(liveTabIndex) as LiveFragment).stopEPGHandler()
                        }
                    } else if (v?.tag == "live") {
                        getBinding()?.viewPager2?.let { vp ->
                            vp.setCurrentItem(liveTabIndex, false)
                        }
                        // Live is the only tab that restarts the EPG handler. Home and movies stop
                        // it.
                        try {
                            if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).fetchLatestEPGAndRestartEPGHandler()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        try {
                            // Movie adapters are refreshed when focus reaches live or series, the
                            // tabs next to movies. Series adapters are refreshed the same way,
                            // from movies or profile.
                            if (AppConst.shouldRefreshMovieFragmentAdapters) {
                                AppConst.shouldRefreshMovieFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                                    (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        try {
                            // The movies row index is reset on every focus of live or series,
                            // whatever the refresh flag says.
                            if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                                (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).resetRowIndex()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (AppConst.shouldRefreshHomeSectionAdapters) {
                            AppConst.shouldRefreshHomeSectionAdapters = false
                            if (myAdapter != null && myAdapter?.getItem(homeTabIndex) != null)
                            {
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyTopPicksAdapterFull()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterMovies()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterSeries()
                            }
                        }
                    } else if (v?.tag == "movies") {
                        getBinding()?.viewPager2?.let { vp ->
                            vp.setCurrentItem(moviesTabIndex, false)
                        }
                        zoomOutCategoriesTitle(0)
                        try {
                            if (AppConst.shouldReleaseLiveFragmentPlayer) {
                                try {
                                    if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                        (myAdapter?.getItem(liveTabIndex) as LiveFragment).releasePlayer()
                                    }
                                } catch (e: java.lang.Exception) {
                                }
                            }
                            if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).stopEPGHandler()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        try {
                            if (AppConst.shouldRefreshSeriesFragmentAdapters) {
                                AppConst.shouldRefreshSeriesFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null)
                                {
                                    (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "series") {
                        getBinding()?.viewPager2?.let { vp ->
                            vp.setCurrentItem(seriesTabIndex, false)
                        }
                        zoomOutCategoriesTitle(0)
                        // Series turns back on the top-right icons that profile turns off, and
                        // clears any highlight left on them.
                        makeTopRightIconsFocusableOnProfileFragmentOpening(true)
                        focusOnAnnouncementIcon(false)
                        focusOnRefreshIcon(false)
                        focusOnVPNIcon(false)
                        try {
                            if (AppConst.shouldRefreshMovieFragmentAdapters) {
                                AppConst.shouldRefreshMovieFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                                    (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "profile") {
                        // Profile has no pager index. It is opened through showProfileFragment,
                        // and the pager keeps its current page.
                        makeTopRightIconsFocusableOnProfileFragmentOpening(false)
                        focusOnAnnouncementIcon(false)
                        focusOnRefreshIcon(false)
                        focusOnVPNIcon(false)
                        showProfileFragment()
                        try {
                            if (AppConst.shouldRefreshSeriesFragmentAdapters) {
                                AppConst.shouldRefreshSeriesFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                                    (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "cv_announcement") {
                        // Only one top-right icon is highlighted at a time, so the other two are
                        // turned off.
                        focusOnAnnouncementIcon(true)
                        focusOnVPNIcon(false)
                        focusOnRefreshIcon(false)
                        // The series row index is reset whenever focus moves to any of the
                        // top-right icons.
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "cv_vpn") {
                        focusOnAnnouncementIcon(false)
                        focusOnRefreshIcon(false)
                        focusOnVPNIcon(true)
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "cv_refresh") {
                        focusOnRefreshIcon(true)
                        focusOnAnnouncementIcon(false)
                        focusOnVPNIcon(false)
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    }
                } catch (e: java.lang.Exception) {
                }
            } else if (v?.tag == "cv_announcement") {
                // Focus loss is handled only for the announcement icon, and it clears the
                // highlight on all three icons, not just its own.
                focusOnAnnouncementIcon(false)
                focusOnRefreshIcon(false)
                focusOnVPNIcon(false)
            }
        }
    }
}
