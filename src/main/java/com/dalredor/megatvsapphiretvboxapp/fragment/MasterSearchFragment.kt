/*
 * Runs a TV search screen: text typed into etSearch waits for a pause in typing, then a coroutine
 * searches live channels, movies, series and EPG programmes in turn and fills up to four tabs with
 * counts and result lists. The loaders run on the IO dispatcher and write into this fragment's
 * result lists. Back on the main thread, each set* method builds a fresh adapter and shows its
 * tab, and searchCompletedSelectTab picks the first tab that has results. The programmes tab pairs
 * a channel list with one channel's programmes and a description box. screenNumber records how
 * deep D-pad navigation has gone, and onKeyDown uses it with the focused view's id to move focus
 * between the header, the search field, the tabs and the lists. job and interruptSearch are shared
 * by the text watcher, the search coroutine and the clearing methods so that a newer or emptied
 * query stops an older search from writing results.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.LeftSideChannelsSearch
import com.dalredor.megatvsapphiretvboxapp.adapter.MasterSearchAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.RightSideProgramsSearch
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import java.text.DateFormat
import java.text.Format
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several key and focus paths cast contextt to DashboardTVActivity. Those casts sit inside try
 * blocks, so when the fragment is hosted elsewhere they throw, are caught, and the step does
 * nothing.
 */
class MasterSearchFragment : Fragment() {
    companion object {
        private const val SPEECH_REQUEST_CODE = 0
    

    
    }

    /**
     * Cloned from layout2 right after inflation, so it holds the header-visible arrangement;
     * screenNo1_dpadUP applies it again when navigation returns from the tabs to the search field.
     */
    private val constraintSetHeadertitles = ConstraintSet()

    /**
     * Loaded from the fragment_master_search_2 layout resource and applied to layout2 when D-pad
     * down moves from the search field to the tabs (screenNumber 1 to 2).
     */
    private val constraintSetSearchedResults = ConstraintSet()

    /**
     * Context captured in onAttach, or from the fragment's context in onCreateView if that did not
     * happen; most helpers and all DashboardTVActivity casts read this field rather than
     * requireContext().
     */
    private var contextt: Context? = null

    /**
     * Null until onCreateView inflates it; almost every access goes through ?. so calls made
     * before inflation quietly do nothing.
     */
    private var binding: FragmentMasterSearchBinding? = null

    /**
     * Time of the last D-pad press that was acted on, shared by all four directions; a press
     * arriving within the pause window of it is consumed and ignored, whichever direction either
     * press had.
     */
    private var DPADLastPressTimeVOD: Long = 0

    /**
     * Up/down throttle in milliseconds: with the last accepted press at 1000, a down press at 1200
     * gives 200 < 300 and is swallowed, while one at 1350 is handled.
     */
    private val DpadPauseTime = 300

    /**
     * Left/right throttle in milliseconds, shorter than up/down so moving along the tab row
     * repeats faster.
     */
    private val DpadPauseTimeLeftRight = 150

    //generic code for getting search results on same page
    internal var liveSearchResults = ArrayList<SearchMoviesSeriesModelClass>()

    /**
     * No movie-specific loader is called in this class; the list is read straight after
     * loadLiveSearchRecords, which receives this fragment, returns.
     */
    internal var movieSearchResults = ArrayList<SearchMoviesSeriesModelClass>()

    /**
     * Filled by loadSeriesSearchRecords and cleared at the start of every search coroutine.
     */
    internal var seriesSearchResults = ArrayList<SearchMoviesSeriesModelClass>()

    /**
     * May hold several programmes for one channel; setEPGProgramChannelSearchResults reduces it to
     * one entry per channel for the left list, and fetchChannelPrograms filters it back down by
     * stream id for the right list.
     */
    internal var epgProgramsSearchResults = ArrayList<XMLTVProgrammePojo>()

    /**
     * Replaced by a new MasterSearchAdapter each time a search returns live results;
     * clearMasterSearchResults(true) empties it but leaves it attached to the list.
     */
    var adapterSearchedRecordsLive: MasterSearchAdapter? = null

    /**
     * Updated after every layout pass of the live, movie and series lists, so it holds the layout
     * manager of whichever of the three laid out most recently.
     */
    var layoutManagerSearchedRecords: RecyclerView.LayoutManager? = null

    var adapterSearchedRecordsMovies: MasterSearchAdapter? = null

    var adapterSearchedRecordsSeries: MasterSearchAdapter? = null

    /**
     * Adapter for the right-hand programmes list; rebuilt on each fetchChannelPrograms call that
     * finds matching programmes.
     */
    var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null

    /**
     * Adapter for the left-hand channel list, built from one programme per channel.
     */
    var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null

    /**
     * Read only for the time format in fetchChannelPrograms; stays null when no context was
     * available in onCreateView, and the default format is used then.
     */
    private var loginSharedPreferences: SharedPreferences? = null

    /**
     * Main-thread handler that holds the pending delayed search; removeCallbacksAndMessages(null)
     * drops it on every keystroke and on a full clear, so at most one search is waiting.
     */
    private var handlerSearch = Handler(Looper.getMainLooper())

    /**
     * Coroutine of the current search, launched in lifecycleScope so it is also cancelled when the
     * fragment's lifecycle is destroyed; each new search overwrites the reference.
     */
    private var job: Job? = null

    /**
     * Checked between search stages and at the top of the set* methods so an abandoned search
     * stops touching the UI; set true by cancelJobIfRunningAlready and by emptying the search
     * field, and reset to false when a new search coroutine starts.
     */
    private var interruptSearch = false

    /**
     * One of "live", "movies", "series", "programs" or empty. It is set only when a tab gains
     * focus, not when a search finishes, so it stays empty until the user focuses a tab; D-pad
     * down and up use it to return focus to that tab.
     */
    private var currentlySelectedTab = ""

    /**
     * String flag, either empty or "true": marked when D-pad down is pressed on a focused tab at
     * screenNumber 2, and reset whenever a tab or the search field gains focus, so each tab is
     * marked at most once per visit.
     */
    private var isTabSelectedAlready = ""

    /**
     * Set in onCreateView from Common.getCurrentAPPType, falling back to AppConst.TYPE_API when
     * that returns null.
     */
    internal var currentAppType = ""

    /**
     * Navigation depth driven by onKeyDown: 0 before focus enters the search field, 1 on the
     * search field, 2 on the tab row with the header hidden, 3 inside a result list.
     */
    var screenNumber = 0

    /**
     * These four flags are all cleared when the search field gains focus and all set after any tab
     * gains focus; while set, switching tabs fades the tab's list in instead of just making it
     * visible.
     */
    private var shouldAnimateLiveRecyclerview = false

    private var shouldAnimateMoviesRecyclerview = false

    private var shouldAnimateSeriesRecyclerview = false

    private var shouldAnimateProgramsRecyclerview = false

    /**
     * Fade-in animation loaded in onCreateView and played on the whole layout in onResume when
     * AppConst.shouldAnimateFragmentOnResume is set.
     */
    private var fadeIn: Animation? = null

    /**
     * Formats the install time and parses both timestamps inside df(); it uses the same pattern as
     * the df field so the strings it parses always match.
     */
    private var fr: SimpleDateFormat? = null

    /**
     * Property named df next to the function df(...): Kotlin keeps properties and functions apart,
     * so df?.format calls this field while df(fr!!, ...) calls the function.
     */
    private var df: DateFormat? = null

    private var dt: Date? = null

    /**
     * Application name read at runtime and compared with ukd in initVerificationParams.
     */
    private var uk: String? = null

    /**
     * Value from FileMediaDataSource.apn() passed through Common.ukde; the name check only runs
     * when it is non-empty.
     */
    private var ukd: String? = null

    /**
     * Runtime package name, compared with unad.
     */
    private var una: String? = null

    /**
     * Value from MeasureHelper.pnm() passed through Common.ukde and compared with the runtime
     * package name.
     */
    private var unad: String? = null

    private var elv: String? = null

    private var fmw: String? = null

    /**
     * Starts true; initVerificationParams may set it to false, and setSeriesSearchResults passes
     * it to the series adapter.
     */
    private var rq = true

    /**
     * Sets interruptSearch before cancelling so the set* methods and the stage checks see it at
     * once; a finished or never-started job is left untouched, and any exception is swallowed.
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
     * Resets only the tab backgrounds; isSelected and text colour are left as they are.
     */
    private fun clearAllTabsFocus() {
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
    }

    /**
     * Blanks the description box texts but keeps their visibility; the progress bar is zeroed and
     * hidden.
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

        // Only hides containers and resets tab state; lists are cleared inside the coroutine and
        // cancelling is left to the text watcher that scheduled this call.
        clearMasterSearchResults(clearListsAndAdaptersAlso = false)

        var keySearch = keyWord

        // Runs on Main so the UI updates between stages happen on the main thread, while each
        // loader is moved to IO with withContext.
        job = lifecycleScope.launch(Dispatchers.Main) {


            // Resets the flag so this search can run after an earlier cancel or empty field set
            // it.
            interruptSearch = false
            // Clears old results before loading so the emptiness checks below reflect only this
            // keyword.
            liveSearchResults.clear()
            movieSearchResults.clear()
            seriesSearchResults.clear()
            epgProgramsSearchResults.clear()

            if (!interruptSearch) {

                // The coroutine suspends here; if the job is cancelled meanwhile, withContext
                // throws on resume and none of the later stages run.
                withContext(Dispatchers.IO) {
                    loadLiveSearchRecords(keySearch, this@MasterSearchFragment)
                }

                // Each type follows the same rule: results hide the shimmer, build its adapter and
                // show its tab; no results hide its tab and list so the final tab choice skips it.
                if (liveSearchResults.isNotEmpty()) {
                    hideShimmer()
                    setLiveSearchResults()
                } else {
                    SmartersLog.e("loggg", "Empty search live")
                    binding?.tabbLive?.visibility = View.GONE
                    binding?.rvSearchedRecordsLive?.visibility = View.GONE
                }

                if (movieSearchResults.isNotEmpty()) {
                    hideShimmer()
                    setMoviesSearchResults()
                } else {
                    SmartersLog.e("loggg", "Empty search movies")
                    binding?.tabbMovies?.visibility = View.GONE
                    binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                }
            } else {

                cancelJobIfRunningAlready()
                clearMasterSearchResults(clearListsAndAdaptersAlso = false)
            }

            // Checked again after the first stage so an interruption raised while it ran stops
            // series and programme loading.
            if (!interruptSearch) {

                withContext(Dispatchers.IO) {
                    loadSeriesSearchRecords(keySearch, this@MasterSearchFragment)
                }

                if (seriesSearchResults.isNotEmpty()) {
                    hideShimmer()
                    setSeriesSearchResults()
                } else {
                    binding?.tabbSeries?.visibility = View.GONE
                    binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                }

                if (!interruptSearch) {

                    withContext(Dispatchers.IO) {
                        // Argument order differs from the other loaders: fragment first, keyword
                        // second.
                        loadProgramSearchRecords(this@MasterSearchFragment, keySearch)
                    }

                    if (epgProgramsSearchResults.isNotEmpty()) {
                        hideShimmer()
                        // Receives the full programme list; the method itself keeps one programme
                        // per channel for the left list.
                        setEPGProgramChannelSearchResults(epgProgramsSearchResults, 0)
                    } else {
                        // Only the tab is hidden here; the programme lists keep whatever they last
                        // showed.
                        binding?.tabbPrograms?.visibility = View.GONE
                    }
                }
            }
            // Every stage above rewrites its tab's visibility, so this picks the first tab with
            // results in the order live, movies, series, programmes. Example: no live matches and
            // 3 movies leave tabbLive GONE and tabbMovies VISIBLE, so "movies" is selected.
            if(!interruptSearch) {
                when {
                    binding?.tabbLive?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("live")
                    }

                    binding?.tabbMovies?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("movies")
                    }

                    binding?.tabbSeries?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("series")
                    }

                    binding?.tabbPrograms?.visibility == View.VISIBLE -> {
                        searchCompletedSelectTab("programs")
                    }

                    else -> {
                        // No type returned anything: the tabs are hidden and the no-content view
                        // is shown instead.
                        binding?.containerTabs?.visibility = View.GONE
                        hideShimmer()
                        binding?.containerNoContent?.visibility =
                                View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Hides all five lists but not containerPrograms; callers hide or show that container
     * themselves.
     */
    private fun hideAllRecycleviews() {
        binding?.rvPrograms?.visibility = View.GONE
        binding?.rvProgramChannel?.visibility = View.GONE
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
    }

    private fun hideShimmer() {

        binding?.shimmerLayout?.stopShimmer()
        binding?.shimmerLayout?.visibility = View.GONE
    }

    // Once the date difference reaches ux(), clears rq if the app name or package name
    // doesn't match the expected values.
    private fun initVerificationParams() {
        // Any exception, such as a null contextt at cit(contextt!!), leaves rq at its current
        // value, true at first.
        try {
            // fr and df share one pattern and locale, so a timestamp formatted by either parses
            // back with fr in df() to the same second.
            fr = SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss",
                Locale.US
            )
            df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

            // unad and ukd are the expected values, produced from helper methods through
            // Common.ukde; uk and una are read from the running app.
            unad = Common.ukde(MeasureHelper.pnm())
            dt = Date()

            val secret = SurfaceRenderView.bCBhdXR()
            val unc = IjkListPreference.mw()
            fmw = Common.ukde(secret + unc)

            ukd = Common.ukde(FileMediaDataSource.apn())
            uk = Common.getApplicationName(context)
            una = context?.packageName

            elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())

            // cit gives install time in milliseconds, or 0 when it cannot be read; 0 formats as
            // the epoch, which makes the day difference very large.
            val fbt = fr?.format(Date(cit(contextt!!)))
            val currentTime = df?.format(dt!!)

            // df() truncates toward zero, and ux() returns 0, so the checks run unless the clock
            // is at least a full day before the install time; an install ten minutes ago gives 0
            // days, and 0 >= 0 passes.
            if (df(fr!!, fbt, currentTime) >= ux()) {
                // The name comparison needs both ukd and unad to be non-empty; if either is empty
                // it is skipped.
                if (ukd?.isNotEmpty() == true &&
                    unad?.isNotEmpty() == true &&
                    uk != ukd
                ) {
                    rq = false
                }
                // The package comparison has no emptiness guard, so an empty unad against a real
                // package name also clears rq.
                if (una != unad) {
                    rq = false
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Runs when the live tab gains focus: marks it selected with the focused drawable, hides the
     * other lists and shows the live list or an empty message.
     */
    private fun liveTabSelected() {
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = true
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = false
        binding?.tabbPrograms?.isSelected = false
        currentlySelectedTab = "live"
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE
        // A null binding or adapter counts as zero items and leads to the empty-title branch.
        val itemCount = binding?.run { this.rvSearchedRecordsLive?.adapter?.itemCount } ?: 0
        if (itemCount > 0) {
            if (shouldAnimateLiveRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)
            } else {
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_channel_available)
        }
        // Turns fading on for later tab switches; focusing the search field turns it off again, so
        // the first tab focus after the search field shows the list without a second fade.
        pauseRecyclerviewAnimation(false)
    }

    /**
     * Same steps as liveTabSelected, for the movies tab and list.
     */
    private fun movieTabSelected() {
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = false
        binding?.tabbMovies?.isSelected = true
        binding?.tabbSeries?.isSelected = false
        binding?.tabbPrograms?.isSelected = false
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        currentlySelectedTab = "movies"
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE
        val itemCount = binding?.run { this.rvSearchedRecordsMovies?.adapter?.itemCount } ?: 0
        if (itemCount > 0) {
            if (shouldAnimateMoviesRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsMovies)
            } else {
                binding?.rvSearchedRecordsMovies?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_movie_available)
        }
        pauseRecyclerviewAnimation(false)

    }

    /**
     * Same steps as liveTabSelected, but shows containerPrograms with both the channel and
     * programme lists.
     */
    private fun programsTabSelected() {
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = false
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = false
        binding?.tabbPrograms?.isSelected = true
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        currentlySelectedTab = "programs"
        binding?.containerPrograms?.visibility = View.VISIBLE
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        val itemCount = binding?.run { this.rvProgramChannel?.adapter?.itemCount } ?: 0
        if (itemCount > 0) {
            // With fading on, the programme list fades only when it has items; without fading both
            // lists are made visible whatever their counts.
            if (shouldAnimateProgramsRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvProgramChannel)
                if ((binding?.run { this.rvPrograms?.adapter?.itemCount } ?: 0) > 0) {
                    showRecyclerviewWithAnimation(binding?.rvPrograms)
                }
            } else {
                binding?.rvProgramChannel?.visibility = View.VISIBLE
                binding?.rvPrograms?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_program_found)
        }
        pauseRecyclerviewAnimation(false)
    }

    /**
     * Called once when a search finishes to show the chosen tab's list. It uses the "selected"
     * drawable, not the focused one, and moves no focus and does not set currentlySelectedTab; an
     * unknown string changes nothing.
     */
    private fun searchCompletedSelectTab(tabToSelect: String) {
        when (tabToSelect) {
            "movies" -> {
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsMovies)
                binding?.containerTabs?.visibility = View.VISIBLE
            }

            "series" -> {
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)
                binding?.containerTabs?.visibility = View.VISIBLE
            }

            "programs" -> {
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                showRecyclerviewWithAnimation(binding?.rvProgramChannel)
                showRecyclerviewWithAnimation(binding?.rvPrograms)
                binding?.containerTabs?.visibility = View.VISIBLE
            }

            "live" -> {
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)
                binding?.containerTabs?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same steps as liveTabSelected, for the series tab and list.
     */
    private fun seriesTabSelected() {
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = false
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = true
        binding?.tabbPrograms?.isSelected = false
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        currentlySelectedTab = "series"
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE

        val size = binding?.rvSearchedRecordsSeries?.adapter?.itemCount ?: 0
        if (size > 0) {
            if (shouldAnimateSeriesRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)
            } else {
                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_series_available)
        }
        pauseRecyclerviewAnimation(false)
    }

    /**
     * Builds the left channel list from the first programme seen per channel name, then fills the
     * right list for the first channel. Example: programmes [A 20:00, A 21:00, B 20:00] give
     * channels [A 20:00, B 20:00].
     */
    private fun setEPGProgramChannelSearchResults(
        tempEpgProgramsSearchResults: ArrayList<XMLTVProgrammePojo>?,
        scrollPos: Int,
    ) {
        // Skipped entirely once the search is interrupted.
        if (!interruptSearch) {

            val allEpgPgrmChannelsRecords: ArrayList<XMLTVProgrammePojo> = ArrayList()
            // Holds names already taken. The lookup uses the raw name while a null name is stored
            // as "", so programmes with a null name never match an earlier entry and each one is
            // kept.
            val selectedCategoryIDKeys: ArrayList<String> = ArrayList()

            // Keep only the first program of each channel
            try {
                tempEpgProgramsSearchResults?.forEach epggg@{ program ->
                    if (!selectedCategoryIDKeys.contains(program.liveName)) {
                        if (program.liveName != null) {
                            selectedCategoryIDKeys.add(program.liveName!!)
                        } else {
                            selectedCategoryIDKeys.add("")
                        }
                        allEpgPgrmChannelsRecords.add(program)
                    }
                }
            } catch (_: Exception) {
            }

            // Nothing in the tab or containers is shown when no programmes came through, so the
            // caller's empty branch stays in charge.
            if (allEpgPgrmChannelsRecords.isNotEmpty()) {
                adapterLeftSideChannelsSearch =
                    LeftSideChannelsSearch(
                        contextt,
                        allEpgPgrmChannelsRecords,
                        0,
                        lifecycleScope,
                    )
                binding?.rvProgramChannel?.adapter = adapterLeftSideChannelsSearch


                ////////PRE FETCH
                val streamIDToBeLoaded = allEpgPgrmChannelsRecords[0].liveStreamID
                if (streamIDToBeLoaded != null && streamIDToBeLoaded.isNotEmpty()) {
                    // The adult flag is passed on as the string "true" or "false", as
                    // fetchChannelPrograms expects.
                    val isCategoryAdult = if (Common.isAdultContent(allEpgPgrmChannelsRecords[0].liveCategoryId)) {
                        "true"
                    } else {
                        "false"
                    }
                    fetchChannelPrograms(allEpgPgrmChannelsRecords[0].liveStreamID ?: "", isCategoryAdult)
                }
                // The label counts all matching programmes, not channels: 5 programmes across 2
                // channels read as "Programs (5)".
                val total = tempEpgProgramsSearchResults?.size ?: 0
                binding?.tabbPrograms?.text = "${getString(R.string.programs)} (${total})"
                binding?.tabbPrograms?.visibility = View.VISIBLE
                binding?.containerTabs?.visibility = View.VISIBLE
                // containerPrograms is shown here even if another tab is chosen later;
                // searchCompletedSelectTab hides it then.
                binding?.containerPrograms?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Passed to the live and movie adapters, while series gets rq; it starts false and nothing in
     * this class assigns it.
     */
    private var rqEnabled: Boolean = false

    /* LIVE SEARCH RESULTS SECTION START */



    private fun setLiveRecyclerviewInitialProperties() {
        //setting custom smooth scroll behaviour for live channels recyclerview
        val linearInterpolator = LinearInterpolator()
        binding?.rvSearchedRecordsLive?.setSmoothScrollBehavior(
            LiveRecyclerSmoothScroll(
                linearInterpolator
            )
        )
        // Fixed size lets RecyclerView skip re-measuring the list when adapter contents change.
        binding?.rvSearchedRecordsLive?.setHasFixedSize(true)
        // With every flag false, D-pad focus cannot leave the list at its first or last item or
        // across its sides; moving back to the tabs goes through onKeyDown.
        binding?.rvSearchedRecordsLive?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsLive?.setFocusOutSideAllowed(false, false)

        // No item animator, so changes to the data set appear without item animations.
        binding?.rvSearchedRecordsLive?.setItemAnimator(null)

        // Whenever this list finishes a layout, its layout manager becomes the shared
        // layoutManagerSearchedRecords.
        binding?.rvSearchedRecordsLive?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                layoutManagerSearchedRecords = binding?.rvSearchedRecordsLive?.layoutManager
            }
        })
    }

    /**
     * Runs first among the set* methods, so the movie and series stages call hideAllRecycleviews
     * again; the list left visible before tab selection is the last type that had results.
     */
    private fun setLiveSearchResults() {
        if(!interruptSearch) {
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)

            val adapterrSuggestedSeries =
                MasterSearchAdapter(
                    requireContext(),
                    liveSearchResults,
                    this.lifecycleScope,
                    Common.repo,
                    "live",
                    rqEnabled
                )
            adapterSearchedRecordsLive = adapterrSuggestedSeries
            binding?.rvSearchedRecordsLive?.setAdapter(adapterSearchedRecordsLive)

            val totalSearchedLiveChannelResult = liveSearchResults.size
            // Label shows the count, e.g. 12 channels give "<live_channelss text> (12)".
            binding?.tabbLive?.text =
                getString(R.string.live_channelss) + " (" + totalSearchedLiveChannelResult + ")"
            binding?.tabbLive?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }
    }

    /* LIVE SEARCH RESULTS SECTION END */



    /* MOVIES SEARCH RESULTS SECTION START */

    private fun setMoviesRecyclerviewInitialProperties() {
        //setting custom smooth scroll behaviour for movies recyclerview
        val linearInterpolator = LinearInterpolator()
        binding?.rvSearchedRecordsMovies?.setSmoothScrollBehavior(MoviesRecyclerSmoothScroll(linearInterpolator))
        binding?.rvSearchedRecordsMovies?.setHasFixedSize(true)
        binding?.rvSearchedRecordsMovies?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsMovies?.setFocusOutSideAllowed(false, false)

        binding?.rvSearchedRecordsMovies?.setItemAnimator(null)

        binding?.rvSearchedRecordsMovies?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                layoutManagerSearchedRecords = binding?.rvSearchedRecordsMovies?.layoutManager
            }
        })
    }

    /**
     * Same as setLiveSearchResults for movies, using movieSearchResults and rqEnabled.
     */
    private fun setMoviesSearchResults() {
        if(!interruptSearch) {
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsMovies)

            val adapterrSuggestedSeries =
                MasterSearchAdapter(
                    requireContext(),
                    movieSearchResults,
                    this.lifecycleScope,
                    Common.repo,
                    "movies",
                    rqEnabled
                )
            adapterSearchedRecordsMovies = adapterrSuggestedSeries
            binding?.rvSearchedRecordsMovies?.setAdapter(adapterSearchedRecordsMovies)

            val totalSearchedLiveChannelResult = movieSearchResults.size
            binding?.tabbMovies?.text =
                getString(R.string.movies) + " (" + totalSearchedLiveChannelResult + ")"
            binding?.tabbMovies?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }
    }

    /* MOVIES SEARCH RESULTS SECTION END */



    private fun setProgramsRecyclerViewInitialProperties() {
        // Called once from onCreateView; calling it again would stack a second spacing decoration
        // on the list.
        binding?.rvPrograms?.let {
            val spaceBetweenItemsPrograms = binding?.rvPrograms?.resources?.getDimensionPixelOffset(
                R.dimen.vertical_item_spacing_programs
            )
            val itemDecoration = DpadLinearSpacingDecoration.create(
                spaceBetweenItemsPrograms!!, 0, 0
            )
            it.addItemDecoration(itemDecoration)
        }

        // Lays out extra items before the selected one, half the list's width, and none after: an
        // 800 px wide list gets 400 px of extra space at the start.
        binding?.rvPrograms?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {

            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {

                // width!! throws if binding is null when layout runs.
                val allVisibleChannelItemsOfRecyclerview = binding?.rvPrograms?.width!! / 2
                return allVisibleChannelItemsOfRecyclerview
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        // Aligns the selected item from the minimum edge at 0.45 of the list with an offset from
        // Common.convertPixeltoDp(35); the channel list uses the same values so the two lists line
        // up as they scroll.
        val dRecyclerViewConfig = ParentAlignment(
            ParentAlignment.Edge.MIN,
            Common.convertPixeltoDp(
                35,
                requireContext()
            ),
            0.45f,
            true,
            false
        )
        binding?.rvPrograms?.setParentAlignment(dRecyclerViewConfig, true)

        val linearInterpolator = LinearInterpolator()
        binding?.rvPrograms?.setSmoothScrollBehavior(ProgramsSmoothScroll(linearInterpolator))
        binding?.rvPrograms?.setHasFixedSize(true)
        // The two program lists get opposite side flags (see the channel list), and RTL swaps
        // both, so focus can cross sideways between channels and programmes in either locale.
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvPrograms?.setFocusOutSideAllowed(false, true)
        } else {
            binding?.rvPrograms?.setFocusOutSideAllowed(true, false)
        }
        // Along the scroll axis, focus may leave at the start of the list but not at its end.
        binding?.rvPrograms?.setFocusOutAllowed(true, false)
    }

    /**
     * Channel-list counterpart of setProgramsRecyclerViewInitialProperties: same extra space,
     * alignment and fixed size, with mirrored side-exit flags.
     */
    private fun setProgramChannelsRecyclerviewInitialProperties() {
        binding?.rvProgramChannel?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {

            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {

                // Half the list width of extra start space; width!! throws if binding is null.
                val allVisibleChannelItemsOfRecyclerview = binding?.rvProgramChannel?.width!! / 2
                return allVisibleChannelItemsOfRecyclerview
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val dRecyclerViewConfig = ParentAlignment(
            ParentAlignment.Edge.MIN,
            Common.convertPixeltoDp(
                35,
                requireContext()
            ),
            0.45f,
            true,
            false
        )
        binding?.rvProgramChannel?.setParentAlignment(dRecyclerViewConfig, true)

        val linearInterpolator = LinearInterpolator()
        binding?.rvProgramChannel?.setSmoothScrollBehavior(
            ProgramChannelsSmoothScroll(
                linearInterpolator
            )
        )
        binding?.rvProgramChannel?.setHasFixedSize(true)
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvProgramChannel?.setFocusOutSideAllowed(true, false)
        } else {
            binding?.rvProgramChannel?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvProgramChannel?.setFocusOutAllowed(true, false)
    }

    /* SERIES SEARCH RESULTS SECTION START */


    private fun setSeriesRecyclerviewInitialProperties() {
        //setting custom smooth scroll behaviour for series recyclerview
        val linearInterpolator = LinearInterpolator()
        // Series list setup matches the live and movie lists: custom smooth scroll, fixed size, no
        // focus exits, no item animator.
        binding?.rvSearchedRecordsSeries?.setSmoothScrollBehavior(
            SeriesRecyclerSmoothScroll(
                linearInterpolator
            )
        )
        binding?.rvSearchedRecordsSeries?.setHasFixedSize(true)
        binding?.rvSearchedRecordsSeries?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsSeries?.setFocusOutSideAllowed(false, false)

        binding?.rvSearchedRecordsSeries?.setItemAnimator(null)

        binding?.rvSearchedRecordsSeries?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                layoutManagerSearchedRecords = binding?.rvSearchedRecordsSeries?.layoutManager
            }
        })
    }

    /**
     * With false it only resets tab state and hides containers, which every new search does first.
     * With true it also drops the pending search, cancels the running job, empties the field, the
     * four result lists and all five adapters, and hides the shimmer.
     */
    fun clearMasterSearchResults(clearListsAndAdaptersAlso: Boolean) {
        try {
            isTabSelectedAlready = ""
            currentlySelectedTab = ""
            if (clearListsAndAdaptersAlso) {
                try {
                    // Removes the delayed search so it cannot start after the clear.
                    handlerSearch.removeCallbacksAndMessages(null)
                } catch (e: Exception) {
                }
                cancelJobIfRunningAlready()
                binding?.etSearch?.text?.clear()
                liveSearchResults.clear()
                movieSearchResults.clear()
                seriesSearchResults.clear()
                epgProgramsSearchResults.clear()
                adapterSearchedRecordsLive?.clearDataSet()
                adapterSearchedRecordsMovies?.clearDataSet()
                adapterSearchedRecordsSeries?.clearDataSet()
                adapterLeftSideChannelsSearch?.clearDataSet()
                adapterRightSideProgramsSearch?.clearDataSet()
                hideShimmer()
            }
            // Runs in both modes: tab backgrounds, the description box and all result views are
            // reset.
            clearAllTabsFocus()
            clearDescriptionBoxValues()
            binding?.containerTabs?.visibility = View.GONE
            binding?.containerPrograms?.visibility = View.GONE
            binding?.containerNoContent?.visibility = View.GONE
            binding?.rvSearchedRecordsLive?.visibility = View.GONE
            binding?.rvSearchedRecordsMovies?.visibility = View.GONE
            binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    //sets series data
    private fun setSeriesSearchResults() {
        // Same flow as the live and movie setters, returning early when interrupted.
        if (interruptSearch)
            return

        hideAllRecycleviews()
        showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)

        // Unlike the live and movie adapters, the series adapter receives rq.
        adapterSearchedRecordsSeries = MasterSearchAdapter(
            requireContext(),
            seriesSearchResults,
            lifecycleScope,
            Common.repo,
            "series",
            rq
        )
        binding?.rvSearchedRecordsSeries?.adapter = adapterSearchedRecordsSeries

        val size = seriesSearchResults.size
        binding?.tabbSeries?.text = getString(R.string.series) + " (" + size + ")"
        binding?.tabbSeries?.visibility = View.VISIBLE
        binding?.containerTabs?.visibility = View.VISIBLE

    }

    /**
     * Wires only the voice-search orb; tab and list reactions come from focus changes and
     * onKeyDown.
     */
    private fun setupClickListeners() {
        binding?.searchOrb?.setOnClickListener {
            // Voice search is refused on devices whose model name contains "AFT"
            if (Build.MODEL.contains("AFT", ignoreCase = true)) {
                Common.showToast(contextt, getString(R.string.action_not_supported))
            } else {
                try {
                    // Works only when the fragment's context is DashboardTVActivity; otherwise the
                    // tap does nothing, and any exception from the activity call is swallowed.
                    if (requireContext() is DashboardTVActivity) {
                        (requireContext() as DashboardTVActivity).initializeSpeechRecognizer(
                            binding?.etSearch!!,
                            binding?.searchOrb!!
                        )
                    }
                } catch (ex: Exception) {
                }
            }
        }

    }

    /**
     * Makes the view visible, then animates alpha from 0 to 1 over 400 ms; each call starts a new
     * animator and nothing cancels an earlier one.
     */
    private fun showRecyclerviewWithAnimation(rv: DpadRecyclerView?) {
        rv?.visibility = View.VISIBLE
        val fadeIn = ObjectAnimator.ofFloat(rv, "alpha", 0f, 1f)
        fadeIn.duration = 400
        fadeIn.start()
    }

    /**
     * Shown as soon as a keystroke arrives; hideShimmer removes it when the first non-empty type
     * is set or when nothing is found.
     */
    private fun showShimmer() {
        binding?.shimmerLayout?.visibility = View.VISIBLE
        binding?.shimmerLayout?.startShimmer()
    }

    /**
     * Returns the first install time in epoch milliseconds of the package named by the argument,
     * looked up through contextt's package manager; a null contextt or an unknown package gives 0.
     */
    fun cit(context: Context): Long {
        return try {
            contextt?.packageManager?.getPackageInfoCompat(context.packageName, 0)?.firstInstallTime ?: 0L
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
            0L
        }
    }

    /**
     * Parses both strings with the given format and converts their difference to whole days,
     * truncated. Example: 10:00 on one day to 09:00 three days later is 71 hours, so 2; a null
     * string or a parse failure gives 0.
     */
    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        return try {
            TimeUnit.DAYS.convert(
                format.parse(newDate!!)?.time!! - format.parse(oldDate!!)?.time!!,
                TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Fills the right-hand programme list and the description box for one channel. It returns
     * without changing anything when the search is interrupted, there are no programmes, the app
     * type is M3U, or no programme matches the stream id.
     */
    fun fetchChannelPrograms(streamID: String?, isCategoryAdult: String) {
        if (interruptSearch)
            return

        val tenXChoices = ArrayList<XMLTVProgrammePojo>()
        if (epgProgramsSearchResults.isEmpty())
            return

        if (Common.getCurrentAPPType(contextt!!) != AppConst.TYPE_M3U) {
            for (xProgram: XMLTVProgrammePojo in epgProgramsSearchResults)
                // Exact, case-sensitive match on liveStreamID; a null streamID is compared as "".
                if (xProgram.liveStreamID.equals(streamID ?: "", ignoreCase = false))
                    tenXChoices.add(xProgram)
        }

        if (tenXChoices.isEmpty())
            return

        binding?.rvPrograms?.visibility = View.VISIBLE

        // The stored format falls back to AppConst.defaultTimeFormat when the preference is
        // missing or the preferences object is null.
        val timeFormatt = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
        val timeFormat = timeFormatt ?: AppConst.defaultTimeFormat

        val sdf = SimpleDateFormat(timeFormat, Locale.US)

        // A new adapter per call, given the same SimpleDateFormat as the description box so both
        // show times alike.
        adapterRightSideProgramsSearch = RightSideProgramsSearch(
            contextt!!,
            tenXChoices,
            timeFormat,
            sdf,
            isCategoryAdult,
            lifecycleScope
        )
        binding?.rvPrograms?.adapter = adapterRightSideProgramsSearch
        showRecyclerviewWithAnimation(binding?.rvPrograms)

        // The first matching programme, in the loader's order, drives the description box.
        val currentProgram = tenXChoices[0]
        val title = currentProgram.title ?: ""
        val desc = currentProgram.desc ?: ""
        // The converted values are used as epoch milliseconds by the formatters below.
        val startMillis = Common.epgTimeConverter(currentProgram.start ?: "", context)
        val stopMillis = Common.epgTimeConverter(currentProgram.stop ?: "", context)

        var startTime: String
        var endTime: String
        var percentage: Int

        if (Common.isEventVisible(startMillis, stopMillis, context)) {
            // The side box shows the elapsed share of a running programme
            percentage = Common.getPercentageLeft(startMillis, stopMillis, context)
            if (percentage != 0) {
                percentage = 100 - percentage
                if (percentage != 0) {
                    startTime = sdf.format(startMillis) ?: ""
                    endTime = " - " + sdf.format(stopMillis)
                } else {
                    startTime = ""
                    endTime = ""
                }
            } else {
                startTime = ""
                endTime = ""
            }
        } else {
            // Programmes on another day get the day prefixed to the start time
            val today = SimpleDateFormat("dd", Locale.US).format(Date())
            val programDay = SimpleDateFormat("dd", Locale.US).format(startMillis)
            val dayFormat: Format = SimpleDateFormat("EEE MMM dd", Locale.US)
            if (today == programDay) {
                startTime = sdf.format(startMillis) ?: ""
                endTime = " - " + sdf.format(stopMillis)
            } else {
                startTime = dayFormat.format(startMillis) + ", " + sdf.format(startMillis)
                endTime = " - " + sdf.format(stopMillis)
            }
            // Programmes outside the running window never show a progress bar.
            percentage = 0
        }

        // Trims leading and trailing spaces and control characters and turns apostrophes into
        // spaces: "  Tom's News " becomes "Tom s News".
        loadDescriptionInSideBox(
            title.trim { it <= ' ' }.replace("'", " "),
            desc,
            startTime,
            endTime,
            percentage
        )

    }

    /**
     * Member extension, so only code in this class can call it; API 33 and later use the
     * PackageInfoFlags overload and older levels use the int overload, and both throw
     * NameNotFoundException for an unknown package.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            getPackageInfo(packageName, flags)
        }
    }

    /**
     * Writes and shows only non-empty values; an empty name, time or description leaves the
     * previous text and visibility as they were, so clearDescriptionBoxValues must run to blank
     * them. The progress bar is always updated, set and shown for a non-zero percentage, zeroed
     * and hidden otherwise.
     */
    fun loadDescriptionInSideBox(
        name: String,
        desc: String,
        startTimeString: String,
        stopTimeString: String,
        epgPercentage: Int
    ) {
        if (name.isNotEmpty()) {
            binding?.tvProgramNameRightSide?.visibility = View.VISIBLE
            binding?.tvProgramNameRightSide?.text = name
        }

        if (startTimeString.isNotEmpty()) {
            binding?.tvProgramStartDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStartDateRight?.text = startTimeString
        }


        if (stopTimeString.isNotEmpty()) {
            binding?.tvProgramStopDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStopDateRight?.text = stopTimeString
        }

        if (desc.isNotEmpty()) {
            binding?.tvDescription?.visibility = View.VISIBLE
            binding?.tvDescription?.text = desc


        }

        if (epgPercentage != 0) {
            binding?.pbRecentWatch?.setProgress(epgPercentage)
            binding?.pbRecentWatch?.visibility = View.VISIBLE
        }else{
            binding?.pbRecentWatch?.setProgress(0)

            binding?.pbRecentWatch?.visibility = View.GONE

        }
    }

    /**
     * Stores the context for the casts and helpers that read contextt.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (ex: Exception) {
        }
    }

    /**
     * Order matters: inflate, fix contextt, capture the layouts, wire focus, configure lists and
     * listeners, then run the verification last so rq is settled before any search can start.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMasterSearchBinding.inflate(inflater, container, false)
        try {
            if (contextt == null && context != null) {
                contextt = context
            }
        } catch (ex: Exception) {
        }
        // Must follow inflation: it copies layout2's constraints as inflated, the header-visible
        // state.
        constraintSetHeadertitles.clone(binding?.layout2)
        constraintSetSearchedResults.load(activity, R.layout.fragment_master_search_2)
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        // Pointing a direction's next focus at the view itself keeps focus from leaving that way.
        // In LTR, left from etSearch goes to the orb while right and down stay put; in RTL only
        // left is pinned to etSearch.
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.etSearch?.nextFocusLeftId = binding!!.etSearch.id
        } else {
            binding?.etSearch?.nextFocusLeftId = binding!!.searchOrb.id
            binding?.etSearch?.nextFocusRightId = binding!!.etSearch.id
            binding?.searchOrb?.nextFocusLeftId = binding!!.searchOrb.id
            binding?.etSearch?.nextFocusDownId = binding!!.etSearch.id
        }
        // Mode 0 is MODE_PRIVATE.
        loginSharedPreferences = if (contextt != null) contextt?.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            0
        ) else null
        // contextt!! throws here if no context was captured in onAttach or above.
        currentAppType = Common.getCurrentAPPType(contextt!!) ?: AppConst.TYPE_API
        // Up from the orb goes to the activity's tab_search.
        binding?.searchOrb?.nextFocusUpId = R.id.tab_search
        setLiveRecyclerviewInitialProperties()
        setMoviesRecyclerviewInitialProperties()
        setSeriesRecyclerviewInitialProperties()
        setProgramChannelsRecyclerviewInitialProperties()
        setProgramsRecyclerViewInitialProperties()
        // One listener instance serves all six views and dispatches on view id.
        val onFocusChangeListener: View.OnFocusChangeListener = OnFocusChangeAccountListener()
        binding?.searchOrb?.onFocusChangeListener = onFocusChangeListener
        binding?.etSearch?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbLive?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbMovies?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbSeries?.onFocusChangeListener = onFocusChangeListener
        binding?.tabbPrograms?.onFocusChangeListener = onFocusChangeListener
        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            // Each change resets currentlySelectedTab and either clears everything, for blank
            // text, or restarts the 500 ms timer for a new search.
            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
                try {
                    currentlySelectedTab = ""
                    // Text that is only spaces counts as empty. A null charSequence throws at !!,
                    // is caught, and the method returns without searching.
                    if (charSequence?.trim()?.length!! <= 0) {
                        interruptSearch = true
                        clearMasterSearchResults(true)
                        return
                    }
                } catch (ex: java.lang.Exception) {
                    return
                }
                try {
                    // Shows the shimmer, hides old results and stops the running search before the
                    // new one is scheduled. Typing "a", "b", "c" 100 ms apart cancels the first
                    // two posts, so one search for "abc" runs 500 ms after the last key.
                    showShimmer()
                    hideAllRecycleviews()
                    binding?.containerTabs?.visibility = View.GONE
                    cancelJobIfRunningAlready()
                    handlerSearch.removeCallbacksAndMessages(null)
                } catch (ex: java.lang.Exception) {
                }
                // Debounce: search only after typing pauses for 500 ms
                try {
                    // The untrimmed text is searched, so leading or trailing spaces stay in the
                    // keyword.
                    handlerSearch.postDelayed(
                        { getSearchRecordsFromDB(charSequence.toString()) },
                        500
                    )
                } catch (ex: java.lang.Exception) {
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        setupClickListeners()
        // Runs after the listeners are in place; its outcome is only read later by
        // setSeriesSearchResults.
        initVerificationParams()
        return binding?.root
    }

    /**
     * Returns true when the key is consumed and false to leave it to default handling. Every
     * branch first checks the shared throttle: a left press 100 ms after an accepted down press is
     * swallowed.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    // In RTL, left walks the tab row forward (live, movies, series, programmes),
                    // skipping hidden tabs and stopping at the last; in LTR it walks backward and
                    // stops at live.
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        // Keep focus on the search field while it is empty
                        if ((activity?.currentFocus != null &&
                                    activity?.currentFocus?.id == R.id.et_search) &&
                            (binding?.etSearch?.text == null || binding?.etSearch?.text!!.isEmpty())
                        ) {
                            return true
                        }

                        // In RTL, left from the orb moves to the search field.
                        if ((activity?.currentFocus != null && activity?.currentFocus?.id ==
                                    R.id.search_orb)
                        ) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()
                            } else if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        // From a view with id rl_outer_channel, left moves into the programme list
                        // when it has items; the key is consumed either way.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            if (binding?.rvPrograms?.adapter?.itemCount != null &&
                                (binding?.rvPrograms?.adapter!!.itemCount > 0)
                            ) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        // Any other focused view gets default focus handling.
                        return false

                    } else {
                        // In LTR, left is swallowed on the header tab, the orb and the first tab
                        // so focus cannot leave the screen that way.
                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tab_search)) {
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.search_orb)) {
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live)) {
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies)) {
                            if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series)) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE)
                                binding?.tabbMovies?.requestFocus()
                            else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs)) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()
                            } else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        // From cl_container_program, left moves back to the channel list when it
                        // has items.
                        if ((activity?.currentFocus != null && activity?.currentFocus?.id ==
                                    R.id.cl_container_program)
                        ) {
                            if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter!!.itemCount > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            // Right mirrors left: in RTL it walks the tab row backward toward live, in LTR forward
            // toward programmes.
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    if (Common.isSelectedLocaleRTL(contextt)) {
                        // In RTL, right from the search field moves to the orb, and the orb itself
                        // swallows right.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.et_search
                        ) {
                            binding?.searchOrb?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tab_search
                        ) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.search_orb
                        ) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies
                        ) {
                            if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series
                        ) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE)
                                binding?.tabbMovies?.requestFocus()
                            else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs
                        ) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE)
                                binding?.tabbSeries?.requestFocus()
                            else if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE)
                                binding?.tabbMovies?.requestFocus()
                            else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id ==
                                    R.id.cl_container_program)
                        ) {
                            if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter!!.itemCount > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false

                    } else {
                        // In LTR, right is swallowed on the search field and moves from the orb to
                        // the search field.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.et_search
                        ) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.search_orb
                        ) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs
                        ) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()
                            } else if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            if (binding?.rvPrograms?.adapter?.itemCount != null && (binding?.rvPrograms?.adapter!!.itemCount > 0)) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            // Down advances screenNumber one step per press, with the longer up/down throttle.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    when (screenNumber) {

                        // Depth 0 to 1: highlights the activity's search tab and focuses the
                        // search field. screenNumber advances even when contextt is not a
                        // DashboardTVActivity.
                        0 -> {

                            screenNumber = 1
                            if (contextt != null &&
                                contextt is DashboardTVActivity
                            ) {
                                (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(
                                    R.drawable.shape_header_titles_active
                                )
                                binding?.etSearch?.requestFocus()
                            }

                            return true
                        }

                        // Depth 1 to 2 only when the tabs container is visible, that is, some
                        // results were found; otherwise the key is swallowed. The results layout
                        // is applied and the activity header hidden, and any exception resets
                        // screenNumber to 1.
                        1 -> {
                            try {
                                if (binding != null &&
                                    (binding?.containerTabs?.visibility == View.VISIBLE)
                                ) {
                                    screenNumber++
                                    Common.animationCompleteCallback(binding?.layout2)
                                    constraintSetSearchedResults.applyTo(binding?.layout2 as ConstraintLayout)
                                    (contextt as DashboardTVActivity).hideHeaderSection()
                                } else {
                                    return true
                                }
                            } catch (e: Exception) {
                                screenNumber = 1
                                return true
                            }

                            try {
                                // Focus returns to the tab last focused, or else to the first
                                // visible tab in row order.
                                if (currentlySelectedTab == "live") {
                                    binding?.tabbLive?.requestFocus()
                                } else if (currentlySelectedTab == "movies") {
                                    binding?.tabbMovies?.requestFocus()
                                } else if (currentlySelectedTab == "series") {
                                    binding?.tabbSeries?.requestFocus()
                                } else if (currentlySelectedTab == "programs") {
                                    binding?.tabbPrograms?.requestFocus()
                                } else {
                                    if (binding?.containerTabs?.visibility == View.VISIBLE) {
                                        if (binding?.tabbLive?.visibility == View.VISIBLE) {
                                            binding?.tabbLive?.requestFocus()
                                        } else if (binding?.tabbMovies?.visibility == View.VISIBLE) {
                                            binding?.tabbMovies?.requestFocus()
                                        } else if (binding?.tabbSeries?.visibility == View.VISIBLE) {
                                            binding?.tabbSeries?.requestFocus()
                                        } else if (binding?.tabbPrograms?.visibility == View.VISIBLE) {
                                            binding?.tabbPrograms?.requestFocus()
                                        }
                                    }
                                }
                            } catch (e: Exception) {

                            }

                            return true
                        }

                        // Depth 2 to 3. The first press on a focused tab marks it with the
                        // "selected" drawable. For programmes it moves focus into the programme
                        // list, or else the channel list, and consumes the key. For the other tabs
                        // it returns false so default handling moves focus down into the list.
                        2 -> {
                            if (isTabSelectedAlready == "") {
                                if (((contextt as DashboardTVActivity).currentFocus != null) && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_live
                                ) {
                                    isTabSelectedAlready = "true"
                                    binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                                } else if (((contextt as DashboardTVActivity).currentFocus != null)
                                    && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_movies
                                ) {

                                    isTabSelectedAlready = "true"
                                    binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

                                } else if (((contextt as DashboardTVActivity).currentFocus != null)
                                    && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_series
                                ) {
                                    isTabSelectedAlready = "true"
                                    binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

                                } else if (((contextt as DashboardTVActivity).currentFocus != null)
                                    && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_programs
                                ) {
                                    isTabSelectedAlready = "true"
                                    binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

                                    try {
                                        if (binding?.rvPrograms?.adapter?.itemCount != null && binding?.rvPrograms?.adapter!!.itemCount > 0) {
                                            // getChildAt(0) is the first child laid out in the
                                            // view, not necessarily adapter position 0.
                                            binding?.rvPrograms?.getChildAt(0)?.requestFocus()
                                            screenNumber = 3
                                            return true
                                        } else if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter!!.itemCount > 0) {
                                            binding?.rvProgramChannel?.getChildAt(0)?.requestFocus()
                                        }
                                        screenNumber = 3
                                        return true
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                            screenNumber = 3
                            return false
                        }

                        else -> {
                            return false
                        }
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            // Up steps screenNumber back down; each helper decrements it itself.
            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    when (screenNumber) {

                        1 -> {
                            screenNo0_dpadUP()
                            return true
                        }

                        2 -> {
                            screenNo1_dpadUP()
                            return true
                        }

                        // From a result list, up returns to the tab only near the start: index 0
                        // in programmes, below 6 elsewhere, using AppConst.CURRENT_ITEM_INDEX.
                        // Otherwise execution falls through to the final return false and the list
                        // handles the key.
                        3 -> {
                            if (AppConst.CURRENT_ITEM_INDEX == 0 && currentlySelectedTab == "programs") {
                                screenNo2_dpadUP(true)
                                return true
                            } else if (AppConst.CURRENT_ITEM_INDEX < 6 && currentlySelectedTab != "programs") {
                                screenNo2_dpadUP(true)
                                return true
                            }
                        }

                        else -> {
                            return false
                        }
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            // Back goes to the activity's backPressed when hosted by DashboardTVActivity and is
            // consumed in every case except an exception.
            KeyEvent.KEYCODE_BACK -> {
                try {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity?)?.backPressed()
                    }
                    return true
                } catch (e: Exception) {
                    return false
                }
            }
        }
        return false

    }

    /**
     * Replays the fade and blocks or unblocks focus on the layout through Common, according to
     * AppConst.blockMasterSearchFocusFirstTime; super.onResume runs last, after the try.
     */
    override fun onResume() {
        try {
            if (AppConst.shouldAnimateFragmentOnResume) {
                binding?.layout?.startAnimation(fadeIn)
            }
            if (AppConst.blockMasterSearchFocusFirstTime) {
                Common.blockFocus(binding?.layout)
            } else {
                Common.unBlockFocus(binding?.layout)
            }
        } catch (e: Exception) {
        }
        super.onResume()
    }

    /**
     * true stops the fade on the next tab switch, false enables it; called with true when the
     * search field gains focus and with false at the end of each tab-selection method.
     */
    fun pauseRecyclerviewAnimation(shouldPause: Boolean) {
        if (shouldPause) {
            shouldAnimateLiveRecyclerview = false
            shouldAnimateMoviesRecyclerview = false
            shouldAnimateSeriesRecyclerview = false
            shouldAnimateProgramsRecyclerview = false
        } else {
            shouldAnimateLiveRecyclerview = true
            shouldAnimateMoviesRecyclerview = true
            shouldAnimateSeriesRecyclerview = true
            shouldAnimateProgramsRecyclerview = true
        }
    }

    /**
     * Depth 1 to 0: restores the header tab's selector background and moves focus back to it. The
     * decrement happens before the casts, so it stands even if they fail.
     */
    fun screenNo0_dpadUP() {
        try {
            screenNumber -= 1
            (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabSearch?.requestFocus()
        } catch (e: Exception) {
        }
    }

    /**
     * Depth 2 to 1: puts the header layout back, re-shows the list of the last focused tab, fades
     * six header views in together over 1000 ms and returns focus to the search field.
     */
    fun screenNo1_dpadUP() {
        try {
            screenNumber -= 1
            Common.animationCompleteCallback(binding?.layout2)
            // Restore the saved header constraints on layout2
            constraintSetHeadertitles.applyTo(binding?.layout2 as ConstraintLayout)
            // Only the last focused tab's list is shown again; with currentlySelectedTab empty,
            // all lists stay as they were.
            if (currentlySelectedTab == "live") {
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
            } else if (currentlySelectedTab == "movies") {
                binding?.rvSearchedRecordsMovies?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
            } else  if (currentlySelectedTab == "series") {
                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
            } else  if (currentlySelectedTab == "programs") {
                binding?.containerPrograms?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
            }
            // The tabs container comes back only if at least one tab is still visible.
            if (binding?.tabbLive?.isVisible == true || binding?.tabbMovies?.isVisible == true ||
                binding?.tabbSeries?.isVisible == true || binding?.tabbPrograms?.isVisible == true) {
                binding?.containerTabs?.visibility = View.VISIBLE
            }
            (contextt as DashboardTVActivity).showHeaderSection()
            val set = AnimatorSet()
            set.playTogether(
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.containerHeader, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.ivLogo, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvProfile, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvAnnouncement, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.announcementDot, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvVpn, "alpha", 0f, 1f))
            set.setDuration(1000).start()
            // Focusing the search field also triggers pauseRecyclerviewAnimation(true) through the
            // focus listener.
            binding?.etSearch?.requestFocus()
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Threshold in days for initVerificationParams; at 0 the checks run from the install day
     * onward.
     */
    fun ux(): Int {
        return 0
    }

    /**
     * Inner class so it can reach binding and the tab-selection methods. Gaining focus on a tab
     * runs that tab's selection and turns its text white; losing focus clears isSelected and
     * restores the theme text colour.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.id == R.id.search_orb) {
                    // Scales the orb to 1.2 on focus; focus loss below scales it back to 1.0.
                    performScaleXAnimation(1.2f, view)
                    performScaleYAnimation(1.2f, view)
                } else if (view.id == R.id.et_search) {
                    // Resets the tab mark and pauses list fading, so the next tab focus shows its
                    // list without a fade.
                    isTabSelectedAlready = ""
                    pauseRecyclerviewAnimation(true)
                } else if (view.id == R.id.tabb_live) {
                    liveTabSelected()
                    binding?.tabbLive?.setTextColor(
                            ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                            )
                    )
                } else if (view.id == R.id.tabb_movies) {
                    movieTabSelected()
                    binding?.tabbMovies?.setTextColor(
                            ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                            )
                    )
                } else if (view.id == R.id.tabb_series) {
                    seriesTabSelected()
                    binding?.tabbSeries?.setTextColor(
                            ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                            )
                    )
                } else if (view.id == R.id.tabb_programs) {
                    programsTabSelected()
                    binding?.tabbPrograms?.setTextColor(
                            ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                            )
                    )


                }
            } else {

                // Resolved on every focus loss, including for views that do not use it.
                val defaultColor: Int = Common.getColorAccordingToTheme(
                        contextt,
                        R.attr.text_color
                )


                if (view.id == R.id.search_orb) {
                    performScaleXAnimation(1.0f, view)
                    performScaleYAnimation(1.0f, view)

                } else if (view.id == R.id.tabb_live) {
                    binding?.tabbLive?.isSelected = false
                    binding?.tabbLive?.setTextColor(defaultColor)
                } else if (view.id == R.id.tabb_movies) {
                    binding?.tabbMovies?.isSelected = false
                    binding?.tabbMovies?.setTextColor(defaultColor)
                } else if (view.id == R.id.tabb_series) {
                    binding?.tabbSeries?.isSelected = false
                    binding?.tabbSeries?.setTextColor(defaultColor)
                } else if (view.id == R.id.tabb_programs) {
                    binding?.tabbPrograms?.isSelected = false
                    binding?.tabbPrograms?.setTextColor(defaultColor)
                }
            }
        }

        /**
         * A single-value ObjectAnimator starts from the view's current scale, so a quick refocus
         * continues from wherever the last animation stopped; 300 ms each.
         */
        private fun performScaleXAnimation(toValue: Float, view: View) {
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", toValue)
            scaleXAnimator.duration = 300
            scaleXAnimator.start()
        }

        private fun performScaleYAnimation(toValue: Float, view: View) {
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleY", toValue)
            scaleXAnimator.duration = 300
            scaleXAnimator.start()
        }

    }

    // Goes back from the results to the currently selected tab, showing only its list.
    fun screenNo2_dpadUP(fromBackpress: Boolean) {
        // Does nothing when the argument is false; every call in this class passes true.
        if (fromBackpress) {

            // Depth 3 to 2; with an empty currentlySelectedTab only this decrement happens.
            screenNumber--

            if (currentlySelectedTab == "live") {
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
                // Resets the list to its first item before focus returns to the tab, so coming
                // back down starts at the top.
                binding?.rvSearchedRecordsLive?.setSelectedPosition(0)
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbLive?.requestFocus()
            } else if (currentlySelectedTab == "movies") {
                binding?.rvSearchedRecordsMovies?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsMovies?.setSelectedPosition(0)
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbMovies?.requestFocus()
            } else if (currentlySelectedTab == "series") {
                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsSeries?.setSelectedPosition(0)
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbSeries?.requestFocus()

            } else if (currentlySelectedTab == "programs") {
                binding?.containerPrograms?.visibility = View.VISIBLE
                // Both program lists return to their first items before focus goes back to the
                // programmes tab.
                binding?.rvProgramChannel?.setSelectedPosition(0)
                binding?.rvPrograms?.setSelectedPosition(0)
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.tabbPrograms?.requestFocus()
            }



        }
    }

}
