package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.p_2
import androidx.lifecycle.u_2
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MasterSearchAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2
import java.util.ArrayList
import o4.e_2
import x4.b_2

/**
 * Search results screen with separate live, movies and series lists, each revealed with its own
 * tab label, plus the programs and program channel lists.
 */
class MasterSearchFragment() : p_2() {

    private var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    private var adapterSearchedRecordsMovies: MasterSearchAdapter? = null

    private var binding: FragmentMasterSearchBinding? = null

    private var liveSearchResults = ArrayList<SearchMoviesSeriesModelClass>()
    private var movieSearchResults = ArrayList<SearchMoviesSeriesModelClass>()

    private var contextt: Context? = null

    /**
     * When true, the live and movies result setters return without touching the views, adapters or
     * tab labels.
     */
    private var interruptSearch: Boolean = false

    /**
     * Passed by value to each adapter when it is built, so later changes only reach adapters
     * created afterwards.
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
        binding?.rvSearchedRecordsLive?.setHasFixedSize(true)
        binding?.rvSearchedRecordsLive?.b0(false, false)
        binding?.rvSearchedRecordsLive?.c0(false, false)

        // No item animations run when the adapter is replaced.
        binding?.rvSearchedRecordsLive?.setItemAnimator(null)

        binding?.rvSearchedRecordsLive?.S(object :
            DpadRecyclerView.d_2 {
            // Runs after every layout pass, not only the first, so the layout manager is handed
            // over again each time.
            override fun onLayoutCompleted(state: RecyclerView.C_2) {
                setLayoutManagerSearchedRecords(getBinding()?.rvSearchedRecordsLive?.layoutManager)
            }
        })
    }

    private fun setLiveSearchResults() {
        if(!interruptSearch) {
            // Hide every list first so only the list shown next is visible.
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)

            // A new adapter is built on every call instead of refreshing the previous one.
            val adapterrSuggestedSeries =
                MasterSearchAdapter(
                    requireContext(),
                    liveSearchResults,
                    u_2.a(this),
                    Common.repo,
                    "live",
                    rqEnabled
                )
            adapterSearchedRecordsLive = adapterrSuggestedSeries
            binding?.rvSearchedRecordsLive?.setAdapter(adapterSearchedRecordsLive)

            // Count taken at render time, e.g. 12 results gives the label text followed by "
            // (12)"; an empty list still shows the tab with "(0)".
            val totalSearchedLiveChannelResult = liveSearchResults.size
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
        binding?.rvSearchedRecordsMovies?.b0(false, false)
        binding?.rvSearchedRecordsMovies?.c0(false, false)

        binding?.rvSearchedRecordsMovies?.setItemAnimator(null)

        binding?.rvSearchedRecordsMovies?.S(object :
            DpadRecyclerView.d_2 {
            override fun onLayoutCompleted(state: RecyclerView.C_2) {
                setLayoutManagerSearchedRecords(getBinding()?.rvSearchedRecordsMovies?.layoutManager)
            }
        })
    }

    private fun setMoviesSearchResults() {
        if(!interruptSearch) {
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsMovies)

            val adapterrSuggestedSeries =
                MasterSearchAdapter(
                    requireContext(),
                    movieSearchResults,
                    u_2.a(this),
                    Common.repo,
                    "movies",
                    rqEnabled
                )
            adapterSearchedRecordsMovies = adapterrSuggestedSeries
            binding?.rvSearchedRecordsMovies?.setAdapter(adapterSearchedRecordsMovies)

            // Count of movie results, not live channels.
            val totalSearchedLiveChannelResult = movieSearchResults.size
            binding?.tabbMovies?.text =
                getString(R.string.movies) + " (" + totalSearchedLiveChannelResult + ")"
            binding?.tabbMovies?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }
    }

    /* MOVIES SEARCH RESULTS SECTION END */



    private fun setProgramsRecyclerViewInitialProperties() {
        binding?.rvPrograms?.let {
            val spaceBetweenItemsPrograms = binding?.rvPrograms?.resources?.getDimensionPixelOffset(
                R.dimen.vertical_item_spacing_programs
            )
            val itemDecoration = b_2.d.a(
                spaceBetweenItemsPrograms!!, 0, 0
            )
            it.addItemDecoration(itemDecoration)
        }

        binding?.rvPrograms?.setExtraLayoutSpaceStrategy(object : e_2 {

            override fun calculateStartExtraLayoutSpace(state: RecyclerView.C_2): Int {

                // Half the current width is laid out ahead of the start edge, none past the end; a
                // width of 1920 px gives 960 px. Throws if the binding or list is null when layout
                // asks.
                val allVisibleChannelItemsOfRecyclerview = getBinding()?.rvPrograms?.width!! / 2
                return allVisibleChannelItemsOfRecyclerview
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.C_2): Int {
                return 0
            }
        })

        // Kept identical to the rvProgramChannel configuration so both lists behave alike.
        val dRecyclerViewConfig = a_2(
            a_2.b_2.MIN,
            Common.convertPixeltoDp(
                35,
                requireContext()
            ),
            0.45f,
            true,
            false
        )
        binding?.rvPrograms?.d0(dRecyclerViewConfig, true)

        val linearInterpolator = LinearInterpolator()
        binding?.rvPrograms?.setSmoothScrollBehavior(ProgramsSmoothScroll(linearInterpolator))
        binding?.rvPrograms?.setHasFixedSize(true)
        // The boolean pair is swapped for right-to-left locales, and this list takes the mirror of
        // the pair used by rvProgramChannel in the same locale; change both together.
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvPrograms?.c0(false, true)
        } else {
            binding?.rvPrograms?.c0(true, false)
        }
        binding?.rvPrograms?.b0(true, false)
    }

    private fun setProgramChannelsRecyclerviewInitialProperties() {
        binding?.rvProgramChannel?.setExtraLayoutSpaceStrategy(object : e_2 {

            override fun calculateStartExtraLayoutSpace(state: RecyclerView.C_2): Int {

                val allVisibleChannelItemsOfRecyclerview = getBinding()?.rvProgramChannel?.width!! / 2
                return allVisibleChannelItemsOfRecyclerview
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.C_2): Int {
                return 0
            }
        })

        val dRecyclerViewConfig = a_2(
            a_2.b_2.MIN,
            Common.convertPixeltoDp(
                35,
                requireContext()
            ),
            0.45f,
            true,
            false
        )
        binding?.rvProgramChannel?.d0(dRecyclerViewConfig, true)

        val linearInterpolator = LinearInterpolator()
        binding?.rvProgramChannel?.setSmoothScrollBehavior(
            ProgramChannelsSmoothScroll(
                linearInterpolator
            )
        )
        binding?.rvProgramChannel?.setHasFixedSize(true)
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvProgramChannel?.c0(true, false)
        } else {
            binding?.rvProgramChannel?.c0(false, true)
        }
        binding?.rvProgramChannel?.b0(true, false)
    }


    /* SERIES SEARCH RESULTS SECTION START */


    private fun setSeriesRecyclerviewInitialProperties() {
        //setting custom smooth scroll behaviour for series recyclerview
        val linearInterpolator = LinearInterpolator()
        binding?.rvSearchedRecordsSeries?.setSmoothScrollBehavior(
            SeriesRecyclerSmoothScroll(
                linearInterpolator
            )
        )
        binding?.rvSearchedRecordsSeries?.setHasFixedSize(true)
        binding?.rvSearchedRecordsSeries?.b0(false, false)
        binding?.rvSearchedRecordsSeries?.c0(false, false)

        binding?.rvSearchedRecordsSeries?.setItemAnimator(null)

        binding?.rvSearchedRecordsSeries?.S(object :
            DpadRecyclerView.d_2 {
            override fun onLayoutCompleted(state: RecyclerView.C_2) {
                setLayoutManagerSearchedRecords(getBinding()?.rvSearchedRecordsSeries?.layoutManager)
            }
        })
    }

    /* SERIES SEARCH RESULTS SECTION END */



}
