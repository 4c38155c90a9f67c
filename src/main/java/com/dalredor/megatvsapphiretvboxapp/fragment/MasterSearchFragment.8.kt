package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class MasterSearchFragment : Fragment() {
    private var shouldAnimateLiveRecyclerview = false
    private var shouldAnimateMoviesRecyclerview = false
    private var shouldAnimateSeriesRecyclerview = false
    private var shouldAnimateProgramsRecyclerview = false
    private lateinit var currentlySelectedTab: String
    private var screenNumber = 0
    private var binding: FragmentMasterSearchBinding? = null
    private var contextt: Context? = null
    private var fadeIn: Animation? = null
    private val constraintSetHeadertitles = ConstraintSet()

    /**
     * Any exception here is swallowed, so super.onResume() still runs even if the fade or the
     * focus change fails.
     */
    override fun onResume() {
        try {
            if (AppConst.shouldAnimateFragmentOnResume) {
                binding?.layout?.startAnimation(fadeIn)
            }
            // The flag decides whether the search layout starts with focus blocked or unblocked on
            // each resume.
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
     * All four flags always end up equal to !shouldPause.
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
     * Stepping up from screen 0 hands focus back to the activity's search tab.
     */
    fun screenNo0_dpadUP() {
        try {
            // screenNumber is decremented before anything that can throw, so it changes even when
            // the later steps fail and the catch skips them.
            screenNumber -= 1
            (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabSearch?.requestFocus()
        } catch (e: Exception) {
        }
    }

    fun screenNo1_dpadUP() {
        try {
            // If currentlySelectedTab was never set, reading it throws and the catch skips
            // everything after this decrement.
            screenNumber -= 1
            Common.animationCompleteCallback(binding?.layout)
            // Restore the saved header constraints on the search layout
            constraintSetHeadertitles.applyTo(binding?.layout)
            // Exactly one of the four result panels is left visible. A value other than these four
            // leaves every panel's visibility as it was.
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
            // The tab strip is only ever shown here, never hidden, and only when at least one tab
            // is visible.
            if (binding?.tabbLive?.isVisible == true || binding?.tabbMovies?.isVisible == true ||
                binding?.tabbSeries?.isVisible == true || binding?.tabbPrograms?.isVisible == true) {
                binding?.containerTabs?.visibility = View.VISIBLE
            }
            (contextt as DashboardTVActivity).showHeaderSection()
            // The header views fade from alpha 0 to 1 together over 1000 ms after
            // showHeaderSection().
            val set = AnimatorSet()
            set.playTogether(
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.containerHeader, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.ivLogo, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvProfile, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvAnnouncement, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.announcementDot, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvVpn, "alpha", 0f, 1f))
            set.setDuration(1000).start()
            // Focus moves to the search field last, after the animation has started.
            binding?.etSearch?.requestFocus()
        } catch (e: Exception) {
        }
    }
}
