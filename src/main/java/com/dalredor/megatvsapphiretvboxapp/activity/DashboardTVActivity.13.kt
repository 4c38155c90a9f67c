package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.VPNConnectivityHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dashboard screen whose pager tabs hold the home, live, movies and series fragments. onResume
 * reads one-shot flags in AppConst and forwards each pending change to the matching fragment.
 */
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {

    private var binding: ActivityDashboardTvBinding? = null
    var context: Context? = null
    internal var myAdapter: DashboardTVAdapter? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null

    /**
     * Pager positions passed to myAdapter.getItem. They must match the order the adapter builds
     * its pages in, or the `is` checks below fail and updates are skipped without error.
     */
    private var moviesTabIndex = 3
    private var seriesTabIndex = 4

    private var vpnConnectivityHelper: VPNConnectivityHelper? = null
    private var isLoadingMoviesContent = true
    private var isLoadingSeriesContent = true


    /**
     * Positions 1 and 2 here, with movies at 3 and series at 4 above.
     */
    private var homeTabIndex = 1
    private var liveTabIndex = 2

    /**
     * Cleared when movie or series sorting changes.
     */
    private var loadedFragments = arrayListOf<String>()

    /**
     * Refreshes slider content whenever the slider-update broadcast arrives while registered.
     */
    private val localBroadcastReceiverSliderContentDownloadStatus: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                updateSliderContentInHomeMoviesSeries()
            }
        }

    /**
     * Every AppConst flag is reset before its work runs, so each pending change is applied once
     * even if the fragment call throws.
     */
    override fun onResume() {
        super.onResume()

        vpnConnectivityHelper?.checkVPNConnectivityStatus()

        if (AppConst.shouldNotifyAboutPlaylistPictureChange){
            AppConst.shouldNotifyAboutPlaylistPictureChange = false
            setupPlaylistIcon()
        }

        if (AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistory) {
            AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistory = false
            val fragment : Fragment? = (myAdapter?.getItem(liveTabIndex))
            if (fragment is LiveFragment){
                fragment.notifyLeftSideCategoriesAdapter(2) //channel history
            }
        }

        if (AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistoryLimitChanged) {
            AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistoryLimitChanged = false
            val fragment : Fragment? = (myAdapter?.getItem(liveTabIndex))
            if (fragment is LiveFragment){
                fragment.channelsHistoryLimitChangedLive()

            }
        }

        if (AppConst.shouldCheckFavoriteStatusInMovies){
            AppConst.shouldCheckFavoriteStatusInMovies = false

            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                if (AppConst.isMoviesFragmentResumedFrom == "slider"){
                    val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
                    if (fragment is MoviesFragment){
                        fragment.updateMovieAdapterFromMasterSearch()
                    }
                }else {
                    val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
                    if (fragment is MoviesFragment){
                        val moviesFrag: MoviesFragment = fragment
                        val moviesIDs = ArrayList<String>()
                        // The IDs are copied into a new list because
                        // AppConst.moviesStreamIDsToNotify is cleared further down. The fragment
                        // keeps its own list after that clear.
                        moviesIDs.addAll(AppConst.moviesStreamIDsToNotify)
                        moviesFrag.updateMoviesAdapterAfterResume(AppConst.moviesCategoryIDToNotify,moviesIDs)
                    }
                }


            }

            // Any exception here is swallowed, including the one `!!` throws when binding or the
            // pager is null. This lets the remaining resume steps still run.
            try {
                if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsMovies?.notifyDataSetChanged()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsMovies?.updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).updateFavoriteStatusInPopUpWindow()
                }
            }catch (e: Exception){

            }

            // Cleared in every storage mode, not only the local one that reads it.
            AppConst.moviesStreamIDsToNotify.clear()

        }


        if (AppConst.shouldCheckFavoriteStatusInSeries){
            AppConst.shouldCheckFavoriteStatusInSeries = false


            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                if (AppConst.isSeriesFragmentResumedFrom == "slider"){
                    val fragment : Fragment? = (myAdapter?.getItem(seriesTabIndex))
                    if (fragment is SeriesFragment){
                        fragment.updateSeriesAdapterFromMasterSearch()
                    }
                }else {
                    val fragment : Fragment? = (myAdapter?.getItem(seriesTabIndex))
                    if (fragment is SeriesFragment){
                        val seriesFrag: SeriesFragment = fragment
                        val seriesIDs = ArrayList<String>()
                        // Copied for the same reason as the movie IDs: seriesStreamIDsToNotify is
                        // cleared after this block.
                        seriesIDs.addAll(AppConst.seriesStreamIDsToNotify)
                        seriesFrag.updateSeriesAdapterAfterResume(AppConst.seriesCategoryIDToNotify,seriesIDs)
                    }
                }


            }

            try {
                if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsSeries?.notifyDataSetChanged()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsSeries?.updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).updateFavoriteStatusInPopUpWindow()
                }
            }catch (e: Exception){ }


            AppConst.seriesStreamIDsToNotify.clear()

        }

        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){

            if (AppConst.shouldNotifyContinueWatchingMoviesAdapter){
                AppConst.shouldNotifyContinueWatchingMoviesAdapter = false

                // Only cleared here. A continue-watching refresh consumes the player back-press
                // marker.
                if (AppConst.isBackPressedFromPlayerScreen) {
                    AppConst.isBackPressedFromPlayerScreen = false
                }

                val fragment : Fragment? = (myAdapter?.getItem(homeTabIndex))
                if (fragment is HomeFragment){
                    val homeFrag: HomeFragment = fragment
                    homeFrag.updateContinueWatchingMoviesAdapter("resume")
                }
            }

            if (AppConst.shouldNotifyContinueWatchingSeriesAdapter){
                AppConst.shouldNotifyContinueWatchingSeriesAdapter = false

                if (AppConst.isBackPressedFromPlayerScreen) {
                    AppConst.isBackPressedFromPlayerScreen = false
                }

                val fragment : Fragment? = (myAdapter?.getItem(homeTabIndex))
                if (fragment is HomeFragment){
                    val homeFrag: HomeFragment = fragment
                    homeFrag.updateContinueWatchingSeriesAdapter("resume")
                }
            }

        }

        // Called when user changed the Movies or Series sorting
        if (AppConst.shouldNotifyMoviesSectionForSorting || AppConst.shouldNotifySeriesSectionForSorting){
            // The sorting flags are read here but not reset. The movie and series blocks below
            // must still see them, and they reset them afterwards.
            fetchLastAddedMoviesSeriesFromDB(false)
            loadedFragments.clear()
        }

        //Called when User updated LiveTV Sorting
        if (AppConst.shouldNotifyLiveSectionForSorting){
            AppConst.shouldNotifyLiveSectionForSorting = false
            val fragment : Fragment? = (myAdapter?.getItem(liveTabIndex))
            if (fragment is LiveFragment){
                val liveFrag: LiveFragment = fragment
                liveFrag.fetchLiveTVCategoriesFromDB()
            }
        }

        // Called when the Movies were sorted or reordered by dragging
        if (AppConst.shouldNotifyMoviesSectionForSorting || AppConst.shouldNotifyMoviesIfDragged) {
            // Applies to both a sort change and a drag reorder. The profile view is hidden and
            // focus returns to the current tab before the movies page reloads.
            hideProfileFragment()
            // Move the focus back to the tab of the current page
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                binding?.tabSeries?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                binding?.tabMovies?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment){
                binding?.tabLive?.requestFocus()
            }

            AppConst.shouldNotifyMoviesSectionForSorting = false
            AppConst.shouldNotifyMoviesIfDragged = false
            val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
            if (fragment is MoviesFragment){
                val moviesFrag: MoviesFragment = fragment
                // Marked as loading before performSorting so the tab treats the content as not
                // ready until the fragment finishes.
                isLoadingMoviesContent = true
                moviesFrag.performSorting()
            }
        }

        // Called when the Series were sorted or reordered by dragging
        if (AppConst.shouldNotifySeriesSectionForSorting || AppConst.shouldNotifySeriesIfDragged) {
            hideProfileFragment()
            // Move the focus back to the tab of the current page
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                binding?.tabSeries?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                binding?.tabMovies?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment){
                binding?.tabLive?.requestFocus()
            }

            AppConst.shouldNotifySeriesSectionForSorting = false
            AppConst.shouldNotifySeriesIfDragged = false
            val fragment : Fragment? = (myAdapter?.getItem(seriesTabIndex))
            if (fragment is SeriesFragment){
                val seriesFrag: SeriesFragment = fragment
                // Same loading marker for series before the re-sort.
                isLoadingSeriesContent = true
                seriesFrag.performSorting()
            }
        }

        //its called when the User changed the collapsible SideBar Menu status
        if (AppConst.shouldCheckCollapsibleSidebarMenuStatus){
            AppConst.shouldCheckCollapsibleSidebarMenuStatus = false
            // Both the movies and series fragments are told, whichever tab is showing.
            val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
            if (fragment is MoviesFragment){
                val moviesFrag: MoviesFragment = fragment
                moviesFrag.collapsibleSidebarMenuStatusUpdatedByUser()
            }

            val fragment1 : Fragment? = (myAdapter?.getItem(seriesTabIndex))
            if (fragment1 is SeriesFragment){
                val seriesFrag: SeriesFragment = fragment1
                seriesFrag.collapsibleSidebarMenuStatusUpdatedByUser()
            }
        }

        //it is to check adult category status on main dashboard screen
        lifecycleScope.launch(Dispatchers.Main) {

            // A missing preference gives an empty username, and the lookup then runs with "".
            val username = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
            var adultBlockCode = ""
            var isAdultContentBlocked = "false"


            withContext(Dispatchers.IO) {

                // Database access runs on the IO dispatcher. The result handling that follows runs
                // back on Main.
                val results = AppDatabase.getDatabase(context).loginDao().getAll(username)

                try {

                    // An empty result makes results[0] throw, which is caught. The defaults, an
                    // empty code and "false", then leave blocking untouched.
                    adultBlockCode = results[0].adultBlockCode.toString()
                    isAdultContentBlocked = results[0].isAdultBlockingEnabled.toString()

                }catch (e: Exception){

                }
            }

                // Nothing changes until a parental code exists, whatever
                // needToCheckAdultBlockStatus says.
                if (adultBlockCode != "" && adultBlockCode.isNotEmpty()) {
                    if (AppConst.needToCheckAdultBlockStatus) {
                        // Reset before acting, so the blocking pass runs once per request.
                        AppConst.needToCheckAdultBlockStatus = false

                        // The cached adult-content map is emptied before re-blocking or notifying,
                        // so no stale entries survive a status change.
                        AppConst.adultContentMap.clear()
                        // Both values are compared as strings, so isAdultBlockingEnabled must
                        // render exactly as "true" to block.
                        if (isAdultContentBlocked == "true") {
                            blockCategoriesAndNotifyAdapters(false)
                        } else {
                            notifyAllAdaptersForParentalStatusChanged()
                        }
                    }
                }
        }

       //Its called when slider content is downloaded from worker class
        if (AppConst.isSliderContentDownloadedInWorkerSuccessfully  == "true"){

            // This flag is a string and is not reset here, so the slider refresh repeats on every
            // resume while it stays "true".
            updateSliderContentInHomeMoviesSeries()
        }

        //it listens for slider content updates on home / movies / series
        try {
            // The receiver is registered on each resume. The try keeps a registration failure from
            // interrupting the rest of onResume.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                localBroadcastReceiverSliderContentDownloadStatus,
                IntentFilter(AppConst.ACTION_UPDATE_SLIDER_CONTENT_ON_HOME_MOVIES_SERIES)
            )
        }catch (e: Exception){

        }

    }

}
