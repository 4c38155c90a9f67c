package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MasterSearchAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.util.ArrayList
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
/**
 * Search results screen with separate live, movies and series lists, each revealed with its own
 * tab label, plus the programs and program channel lists.
 */
class MasterSearchFragment() : Fragment() {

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
        binding?.rvSearchedRecordsLive?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsLive?.setFocusOutSideAllowed(false, false)

        // No item animations run when the adapter is replaced.
        binding?.rvSearchedRecordsLive?.setItemAnimator(null)

        binding?.rvSearchedRecordsLive?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            // Runs after every layout pass, not only the first, so the layout manager is handed
            // over again each time.
            override fun onLayoutCompleted(state: RecyclerView.State) {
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
                    this.lifecycleScope,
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
        binding?.rvSearchedRecordsMovies?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsMovies?.setFocusOutSideAllowed(false, false)

        binding?.rvSearchedRecordsMovies?.setItemAnimator(null)

        binding?.rvSearchedRecordsMovies?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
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
                    this.lifecycleScope,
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
            val itemDecoration = DpadLinearSpacingDecoration.create(
                spaceBetweenItemsPrograms!!, 0, 0
            )
            it.addItemDecoration(itemDecoration)
        }

        binding?.rvPrograms?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {

            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {

                // Half the current width is laid out ahead of the start edge, none past the end; a
                // width of 1920 px gives 960 px. Throws if the binding or list is null when layout
                // asks.
                val allVisibleChannelItemsOfRecyclerview = getBinding()?.rvPrograms?.width!! / 2
                return allVisibleChannelItemsOfRecyclerview
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        // Kept identical to the rvProgramChannel configuration so both lists behave alike.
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
        // The boolean pair is swapped for right-to-left locales, and this list takes the mirror of
        // the pair used by rvProgramChannel in the same locale; change both together.
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvPrograms?.setFocusOutSideAllowed(false, true)
        } else {
            binding?.rvPrograms?.setFocusOutSideAllowed(true, false)
        }
        binding?.rvPrograms?.setFocusOutAllowed(true, false)
    }

    private fun setProgramChannelsRecyclerviewInitialProperties() {
        binding?.rvProgramChannel?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {

            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {

                val allVisibleChannelItemsOfRecyclerview = getBinding()?.rvProgramChannel?.width!! / 2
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
                setLayoutManagerSearchedRecords(getBinding()?.rvSearchedRecordsSeries?.layoutManager)
            }
        })
    }

    /* SERIES SEARCH RESULTS SECTION END */



}
