package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LeftSideChannelsSearch
import com.dalredor.megatvsapphiretvboxapp.adapter.MasterSearchAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.RightSideProgramsSearch
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Focus handling for the search screen: the search button, the search field and four result tabs
 * (live, movies, series, programs).
 */
class MasterSearchFragment : Fragment() {

    var df: DateFormat? = null
    var dt: Date? = null
    var fr: SimpleDateFormat? = null
    var ukd: String? = null
    var elv: String? = null
    var fmw: String? = null
    var unad: String? = null
    /**
     * Cleared to empty whenever the search field gains focus.
     */
    private var isTabSelectedAlready: String = ""
    /**
     * Checked against "live", "movies", "series" and "programs". Any other value, including the
     * initial empty string, makes the back handler below change no views.
     */
    private var currentlySelectedTab: String = ""

    var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    var adapterSearchedRecordsMovies: MasterSearchAdapter? = null
    var adapterSearchedRecordsSeries: MasterSearchAdapter? = null
    var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null
    var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null
    var layoutManagerSearchedRecords: RecyclerView.LayoutManager? = null
    /**
     * Starts at 1. The back handler below lowers it by one on each call with fromBackpress set,
     * even when no tab matches.
     */
    var screenNumber = 1
    var fadeIn: Animation? = null
    var contextt: Context? = null


    /**
     * Null until onCreateView runs, and every access uses safe calls, so view updates made before
     * then do nothing.
     */
    var binding: FragmentMasterSearchBinding? = null

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        binding = FragmentMasterSearchBinding.inflate(layoutInflater, container, false)
        return binding?.root

    }

    /**
     * Greys out all four tab labels when true. When false, nothing changes.
     */
    fun pauseRecyclerviewAnimation(shouldPause: Boolean) {

        if (shouldPause) {

            //Screentwo

            binding?.tabbLive?.setTextColor(
                    ResourcesCompat.getColor(
                            resources,
                            R.color.mb_dark_gray,
                            null
                    )
            )

            binding?.tabbMovies?.setTextColor(
                    ResourcesCompat.getColor(
                            resources,
                            R.color.mb_dark_gray,
                            null
                    )
            )

            binding?.tabbSeries?.setTextColor(
                    ResourcesCompat.getColor(
                            resources,
                            R.color.mb_dark_gray,
                            null
                    )
            )

            binding?.tabbPrograms?.setTextColor(
                    ResourcesCompat.getColor(
                            resources,
                            R.color.mb_dark_gray,
                            null
                    )
            )

        }
    }

    fun ux(): Int {
        return 0
    }



    /**
     * On focus, the search button grows to 1.2x and a tab label turns white. On blur they go back
     * to 1.0x and the theme colour.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.id == R.id.search_orb) {
                    performScaleXAnimation(1.2f, view)
                    performScaleYAnimation(1.2f, view)
                } else if (view.id == R.id.et_search) {
                    // Typing in the search field clears the selected-tab marker and greys out
                    // every tab label.
                    isTabSelectedAlready = ""
                    pauseRecyclerviewAnimation(true)
                } else if (view.id == R.id.tabb_live) {
                    liveTabSelected()
                    // The white colour is set after the tab's selection call, so it is the last
                    // colour this listener applies on focus.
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

                // Read again on every blur so the restored colour follows the current theme.
                val defaultColor: Int = Common.getColorAccordingToTheme(
                        contextt,
                        Element4.color4
                )


                if (view.id == R.id.search_orb) {
                    performScaleXAnimation(1.0f, view)
                    performScaleYAnimation(1.0f, view)

                } else if (view.id == R.id.tabb_live) {
                    // Deselecting here means only the tab that has focus keeps the selected state.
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
         * A single target value makes the animator start from the current scale. A quick focus
         * change therefore reverses smoothly from mid-animation instead of jumping.
         */
        private fun performScaleXAnimation(toValue: Float, view: View) {
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", toValue)
            // 300 ms, the same duration as the Y-axis animation, so both axes scale together.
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
        // Only back presses act here. Other calls leave both the counter and the views unchanged.
        if (fromBackpress) {

            screenNumber--

            if (currentlySelectedTab == "live") {
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
                // Resets the visible list to its first item before focus returns to its tab.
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
                // The programs view has two lists, so both are reset to their first item.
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
