package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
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
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.text.DateFormat
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class MasterSearchFragment : Fragment() {

    var binding: FragmentMasterSearchBinding? = null

    private var loginSharedPreferences: SharedPreferences? = null

    var df: DateFormat? = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
    var dt: Date? = Date()
    var fr: SimpleDateFormat? = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a")
    var elv: String? = ""
    var fmw: String? = ""

    private var rq = false

    private var interruptSearch = false

    var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    var adapterSearchedRecordsMovies: MasterSearchAdapter? = null
    var adapterSearchedRecordsSeries: MasterSearchAdapter? = null
    var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null
    var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null

    var layoutManagerSearchedRecords: RecyclerView.LayoutManager? = null

    private var contextt: Context? = null

    var liveSearchResults = ArrayList<SearchMoviesSeriesModelClass>()
    var movieSearchResults = ArrayList<SearchMoviesSeriesModelClass>()
    var seriesSearchResults = ArrayList<SearchMoviesSeriesModelClass>()
    var epgProgramsSearchResults = ArrayList<XMLTVProgrammePojo>()

    private var isTabSelectedAlready: String = ""
    private var currentlySelectedTab: String = ""
    private var handlerSearch: Handler = Handler(Looper.getMainLooper())

    var fadeIn: Animation? = null

    /**
     * With false, the typed text, result lists and adapters are kept; only the tab state is reset
     * and every result container is hidden.
     */
    fun clearMasterSearchResults(clearListsAndAdaptersAlso: Boolean) {
        try {
            isTabSelectedAlready = ""
            currentlySelectedTab = ""
            if (clearListsAndAdaptersAlso) {
                try {
                    // Pending search callbacks are dropped before the lists are cleared, so a
                    // queued post cannot refill them afterwards.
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
        // Once a search is interrupted, no series tab or list is shown.
        if (interruptSearch)
            return

        hideAllRecycleviews()
        showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)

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
        // The tab label carries the result count, e.g. 12 results gives "Series (12)".
        binding?.tabbSeries?.text = getString(R.string.series) + " (" + size + ")"
        binding?.tabbSeries?.visibility = View.VISIBLE
        binding?.containerTabs?.visibility = View.VISIBLE

    }

    private fun setupClickListeners() {
        binding?.searchOrb?.setOnClickListener {
            // Voice search is refused on devices whose model name contains "AFT"
            if (Build.MODEL.contains("AFT", ignoreCase = true)) {
                Common.showToast(contextt, getString(R.string.action_not_supported))
            } else {
                try {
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

    private fun showRecyclerviewWithAnimation(rv: DpadRecyclerView?) {
        rv?.visibility = View.VISIBLE
        // Alpha restarts at 0 on every call, so an already visible list fades in again over 400
        // ms.
        val fadeIn = ObjectAnimator.ofFloat(rv, "alpha", 0f, 1f)
        fadeIn.duration = 400
        fadeIn.start()
    }

    private fun showShimmer() {
        binding?.shimmerLayout?.visibility = View.VISIBLE
        binding?.shimmerLayout?.startShimmer()
    }

    fun cit(context: Context): Long {
        return try {
            // Returns 0 when contextt is null or the package is not found.
            contextt?.packageManager?.getPackageInfoCompat(context.packageName, 0)?.firstInstallTime ?: 0L
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
            0L
        }
    }

    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        return try {
            // Whole days, truncated: 36 hours apart gives 1. A null or unparsable date gives 0.
            TimeUnit.DAYS.convert(
                format.parse(newDate!!)?.time!! - format.parse(oldDate!!)?.time!!,
                TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            0L
        }
    }

    fun fetchChannelPrograms(streamID: String?, isCategoryAdult: String) {
        if (interruptSearch)
            return

        val tenXChoices = ArrayList<XMLTVProgrammePojo>()
        // With no programme results there is nothing to match against a channel.
        if (epgProgramsSearchResults.isEmpty())
            return

        // For M3U the list stays empty, so the method returns below and no programmes are shown.
        if (Common.getCurrentAPPType(contextt!!) != AppConst.TYPE_M3U) {
            for (xProgram: XMLTVProgrammePojo in epgProgramsSearchResults)
                // Case-sensitive exact match; a null streamID matches only an empty liveStreamID.
                if (xProgram.liveStreamID.equals(streamID ?: "", ignoreCase = false))
                    tenXChoices.add(xProgram)
        }

        if (tenXChoices.isEmpty())
            return

        binding?.rvPrograms?.visibility = View.VISIBLE

        val timeFormatt = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
        // Falls back to the default format when preferences are unset or return null.
        val timeFormat = timeFormatt ?: AppConst.defaultTimeFormat

        val sdf = SimpleDateFormat(timeFormat, Locale.US)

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

        // The first matching entry in list order is treated as the current programme for the side
        // box.
        val currentProgram = tenXChoices[0]
        val title = currentProgram.title ?: ""
        val desc = currentProgram.desc ?: ""
        val startMillis = Common.epgTimeConverter(currentProgram.start ?: "", context)
        val stopMillis = Common.epgTimeConverter(currentProgram.stop ?: "", context)

        var startTime: String
        var endTime: String
        var percentage: Int

        if (Common.isEventVisible(startMillis, stopMillis, context)) {
            // The side box shows the elapsed share of a running programme
            percentage = Common.getPercentageLeft(startMillis, stopMillis, context)
            if (percentage != 0) {
                // getPercentageLeft gives the remaining share, so 30 left becomes 70 elapsed. When
                // the left share is 0 or 100, the times are blank and 0 is passed on.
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
            // Only the day of month is compared, so a start on the same day number in another
            // month counts as today.
            val programDay = SimpleDateFormat("dd", Locale.US).format(startMillis)
            val dayFormat: Format = SimpleDateFormat("EEE MMM dd", Locale.US)
            if (today == programDay) {
                startTime = sdf.format(startMillis) ?: ""
                endTime = " - " + sdf.format(stopMillis)
            } else {
                // For example, "Tue Mar 12, " followed by the start time in the user's format.
                startTime = dayFormat.format(startMillis) + ", " + sdf.format(startMillis)
                endTime = " - " + sdf.format(stopMillis)
            }
            // Programmes outside the visible window always show no progress.
            percentage = 0
        }

        // Trims leading control characters and spaces, and turns apostrophes in the title into
        // spaces.
        loadDescriptionInSideBox(
            title.trim { it <= ' ' }.replace("'", " "),
            desc,
            startTime,
            endTime,
            percentage
        )

    }
}
