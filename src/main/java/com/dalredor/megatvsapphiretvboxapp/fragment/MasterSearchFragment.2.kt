package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MasterSearchFragment : Fragment() {

    private var contextt: Context? = null
    private var shouldAnimateLiveRecyclerview = false
    private var shouldAnimateMoviesRecyclerview = false
    private var binding: FragmentMasterSearchBinding? = null
    private lateinit var currentlySelectedTab: String

    private var df: DateFormat? = null
    private var fmw: String? = null
    private var fr: SimpleDateFormat? = null
    private var unad: String? = null
    private var rq: Boolean = false
    private var ukd: String? = null
    private var una: String? = null
    private var uk: String? = null
    private var elv: String? = null
    private var dt: Date? = null

    private var shouldAnimateProgramsRecyclerview = false
    private lateinit var isTabSelectedAlready: String

    // Once the date difference reaches ux(), clears rq if the app name or package name
    // doesn't match the expected values.
    private fun initVerificationParams() {
        try {
            fr = SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss",
                Locale.US
            )
            // fr and df use the same pattern, so both strings passed to df(...) below share one
            // format.
            df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

            unad = Common.ukde(MeasureHelper.pnm())
            dt = Date()

            val secret = SurfaceRenderView.bCBhdXR()
            val unc = IjkListPreference.mw()
            fmw = Common.ukde(secret + unc)

            ukd = Common.ukde(FileMediaDataSource.apn())
            uk = Common.getApplicationName(context)
            una = context?.packageName

            elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())

            // cit's value goes to Date(Long), so it is read as epoch milliseconds; a null contextt
            // throws here and the catch leaves rq unchanged.
            val fbt = fr?.format(Date(cit(contextt!!)))
            val currentTime = df?.format(dt!!)

            // Before the difference reaches ux(), neither name check runs and rq keeps its current
            // value.
            if (df(fr!!, fbt, currentTime) >= ux()) {
                // The app-name check is skipped when either decoded expected value is null or
                // empty.
                if (ukd?.isNotEmpty() == true &&
                    unad?.isNotEmpty() == true &&
                    uk != ukd
                ) {
                    rq = false
                }
                // The package check has no emptiness guard, so a null una differs from any
                // non-null unad and also clears rq.
                if (una != unad) {
                    rq = false
                }
            }
        } catch (e: Exception) {
        }

    }

    private fun liveTabSelected() {
        // Every tab handler clears isTabSelectedAlready before switching tabs.
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = true
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = false
        binding?.tabbPrograms?.isSelected = false
        // The tab handlers use the keys "live", "movies" and "programs", so code comparing
        // currentlySelectedTab must use the same strings.
        currentlySelectedTab = "live"
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE
        // The count falls back to 0 when binding, the list or its adapter is null, which leads to
        // the empty-title branch.
        val itemCount = binding?.run { this.rvSearchedRecordsLive?.adapter?.itemCount } ?: 0
        if (itemCount > 0) {
            // Each tab has its own animation flag, which picks between an animated reveal and a
            // plain VISIBLE.
            if (shouldAnimateLiveRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)
            } else {
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_channel_available)
        }
        pauseRecyclerviewAnimation(false)
    }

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
        // Only the programs tab has a container, and it is made visible before any item count is
        // checked.
        binding?.containerPrograms?.visibility = View.VISIBLE
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        // Only the channel list decides between results and the empty title; rvPrograms is not
        // counted here.
        val itemCount = binding?.run { this.rvProgramChannel?.adapter?.itemCount } ?: 0
        if (itemCount > 0) {
            if (shouldAnimateProgramsRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvProgramChannel)
                // In the animated path rvPrograms is shown only if it has items, while the plain
                // path makes it visible regardless.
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

}
