package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LeftSideChannelsSearch
import com.dalredor.megatvsapphiretvboxapp.adapter.MasterSearchAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.RightSideProgramsSearch
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MasterSearchFragment : Fragment() {

    companion object {
        private const val SPEECH_REQUEST_CODE = 0
    }

    private val constraintSetHeadertitles = ConstraintSet()
    private val constraintSetSearchedResults = ConstraintSet()

    private var contextt: Context? = null

    private var binding: FragmentMasterSearchBinding? = null

    private var DPADLastPressTimeVOD: Long = 0
    private val DpadPauseTime = 300
    private val DpadPauseTimeLeftRight = 150

    //generic code for getting search results on same page
    internal var liveSearchResults = ArrayList<SearchMoviesSeriesModelClass>()
    internal var movieSearchResults = ArrayList<SearchMoviesSeriesModelClass>()
    internal var seriesSearchResults = ArrayList<SearchMoviesSeriesModelClass>()
    internal var epgProgramsSearchResults = ArrayList<XMLTVProgrammePojo>()

    private var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    private var layoutManagerSearchedRecords: RecyclerView.LayoutManager? = null

    private var adapterSearchedRecordsMovies: MasterSearchAdapter? = null

    private var adapterSearchedRecordsSeries: MasterSearchAdapter? = null

    private var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null
    private var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null

    private var loginSharedPreferences: SharedPreferences? = null

    private var handlerSearch = Handler(Looper.getMainLooper())

    private var job: Job? = null
    private var interruptSearch = false

    private var currentlySelectedTab = ""
    private var isTabSelectedAlready = ""
    internal var currentAppType = ""

    private var screenNumber = 0
    private var shouldAnimateLiveRecyclerview = false
    private var shouldAnimateMoviesRecyclerview = false
    private var shouldAnimateSeriesRecyclerview = false
    private var shouldAnimateProgramsRecyclerview = false

    private var fadeIn: Animation? = null

    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var dt: Date? = null

    private var uk: String? = null
    private var ukd: String? = null
    private var una: String? = null
    private var unad: String? = null
    private var elv: String? = null
    private var fmw: String? = null
    private var rq = true

    /**
     * Setting interruptSearch before cancelling makes the running search skip its remaining stages
     * at the next flag check. Any exception from cancelling is swallowed.
     */
    private fun cancelJobIfRunningAlready() {

        try {
            if (job?.isActive == true) {
                interruptSearch = true
                job?.cancel()
                job?.cancelChildren()
                SmartersLog.e("loggg", "search cancelled")
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Resets all four tabs to the unfocused background, so no earlier highlight remains.
     */
    private fun clearAllTabsFocus() {
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
    }

    /**
     * The progress bar is reset to 0 and hidden, so a previous item's progress is not shown for
     * the next one.
     */
    private fun clearDescriptionBoxValues() {
        binding?.tvProgramNameRightSide?.text = ""
        binding?.tvProgramStartDateRight?.text = ""
        binding?.tvProgramStopDateRight?.text = ""
        binding?.tvDescription?.text = ""
        binding?.pbRecentWatch?.progress = 0
        binding?.pbRecentWatch?.visibility = View.GONE
    }

    // Searches live, movies, series and EPG programs in turn, each on the IO dispatcher,
    // then selects the first tab that has results.
    private fun getSearchRecordsFromDB(keyWord: String) {

        // Passes false, so only the visible state is reset here. The result lists are emptied
        // inside the coroutine below.
        clearMasterSearchResults(clearListsAndAdaptersAlso = false)

        var keySearch = keyWord

        // Runs on Main so every view update happens on the UI thread, and only the loaders move to
        // IO. The Job is kept so cancelJobIfRunningAlready can stop this search when a new one
        // starts.
        job = lifecycleScope.launch(Dispatchers.Main) {


            // The flag is reset first so that cancelling an earlier search does not block this
            // one.
            interruptSearch = false
            // All four lists are emptied on the main thread before any loader runs. Results from
            // an earlier keyword therefore never mix with this one.
            liveSearchResults.clear()
            movieSearchResults.clear()
            seriesSearchResults.clear()
            epgProgramsSearchResults.clear()

            // The flag is checked between stages, so an interrupt after one loader skips the later
            // loaders and their view updates.
            if (!interruptSearch) {

                withContext(Dispatchers.IO) {
                    loadLiveSearchRecords(keySearch, this@MasterSearchFragment)
                }

                // An empty category hides its tab. The final tab choice below relies on that tab
                // visibility.
                if (liveSearchResults.isNotEmpty()) {
                    hideShimmer()
                    setLiveSearchResults()
                } else {
                    SmartersLog.e("loggg", "Empty search live")
                    getBinding()?.tabbLive?.visibility = View.GONE
                    getBinding()?.rvSearchedRecordsLive?.visibility = View.GONE
                }

                if (movieSearchResults.isNotEmpty()) {
                    hideShimmer()
                    setMoviesSearchResults()
                } else {
                    SmartersLog.e("loggg", "Empty search movies")
                    getBinding()?.tabbMovies?.visibility = View.GONE
                    getBinding()?.rvSearchedRecordsMovies?.visibility = View.GONE
                }
            } else {

                cancelJobIfRunningAlready()
                clearMasterSearchResults(clearListsAndAdaptersAlso = false)
            }

            // Series and EPG programs load only after live and movie results have been shown, so
            // earlier categories appear first.
            if (!interruptSearch) {

                withContext(Dispatchers.IO) {
                    loadSeriesSearchRecords(keySearch, this@MasterSearchFragment)
                }

                if (seriesSearchResults.isNotEmpty()) {
                    hideShimmer()
                    setSeriesSearchResults()
                } else {
                    getBinding()?.tabbSeries?.visibility = View.GONE
                    getBinding()?.rvSearchedRecordsSeries?.visibility = View.GONE
                }

                if (!interruptSearch) {

                    withContext(Dispatchers.IO) {
                        loadProgramSearchRecords(this@MasterSearchFragment, keySearch)
                    }

                    if (epgProgramsSearchResults.isNotEmpty()) {
                        hideShimmer()
                        setEPGProgramChannelSearchResults(epgProgramsSearchResults, 0)
                    } else {
                        getBinding()?.tabbPrograms?.visibility = View.GONE
                    }
                }
            }
            // Tabs are tried in the order live, movies, series, programs, and the first visible
            // one is selected. With no results at all, the tab row is hidden and the no-content
            // view is shown instead.
            if(!interruptSearch) {
                when {
                    getBinding()?.tabbLive?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("live")
                    }

                    getBinding()?.tabbMovies?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("movies")
                    }

                    getBinding()?.tabbSeries?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("series")
                    }

                    getBinding()?.tabbPrograms?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("programs")
                    }

                    else -> {
                        getBinding()?.containerTabs?.visibility = View.GONE
                        hideShimmer()
                        getBinding()?.containerNoContent?.visibility =
                                View.VISIBLE
                    }
                }
            }
        }
    }

    private fun hideAllRecycleviews() {
        binding?.rvPrograms?.visibility = View.GONE
        binding?.rvProgramChannel?.visibility = View.GONE
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
    }

    /**
     * Stops the shimmer animation as well as hiding it. It is called when any stage has results
     * and in the no-content case.
     */
    private fun hideShimmer() {

        binding?.shimmerLayout?.stopShimmer()
        binding?.shimmerLayout?.visibility = View.GONE
    }

}
