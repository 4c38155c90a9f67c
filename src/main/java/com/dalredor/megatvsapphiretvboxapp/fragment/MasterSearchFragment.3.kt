package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LeftSideChannelsSearch
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class MasterSearchFragment : Fragment() {

    /**
     * Null once the view is gone. Every access uses ?. so late callbacks skip the view updates.
     */
    private var binding: FragmentMasterSearchBinding? = null

    private var contextt: Context? = null

    private var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null

    private var interruptSearch = false

    private lateinit var isTabSelectedAlready: String

    /**
     * Must be assigned before any read, or Kotlin throws UninitializedPropertyAccessException.
     * seriesTabSelected sets it.
     */
    private lateinit var currentlySelectedTab: String

    private var shouldAnimateSeriesRecyclerview = true

    private fun searchCompletedSelectTab(tabToSelect: String) {
        // Any other tab name leaves the views unchanged. Each branch hides the other result lists
        // before showing its own, so only one tab's results are visible.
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

    private fun seriesTabSelected() {
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = false
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = true
        binding?.tabbPrograms?.isSelected = false
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        // Manual selection uses the focused shape, while a finished search uses the selected
        // shape.
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        currentlySelectedTab = "series"
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE

        // A missing adapter counts as zero results and shows the empty message.
        val size = binding?.rvSearchedRecordsSeries?.adapter?.itemCount ?: 0
        if (size > 0) {
            // When animation is turned off, the list just becomes visible without the transition.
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

    private fun setEPGProgramChannelSearchResults(
        tempEpgProgramsSearchResults: ArrayList<XMLTVProgrammePojo>?,
        scrollPos: Int,
    ) {
        // Once the search is interrupted, late results are dropped and nothing is rebound.
        if (!interruptSearch) {

            val allEpgPgrmChannelsRecords: ArrayList<XMLTVProgrammePojo> = ArrayList()
            val selectedCategoryIDKeys: ArrayList<String> = ArrayList()

            // Keep only the first program of each channel
            try {
                // Keeps only the first program per channel name, in input order, so the channel
                // list shows each channel once. A null name is recorded as "". An exception stops
                // the scan but keeps the channels gathered so far.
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

            // With no channels found, the previous adapter, tab label and visibility stay as they
            // were.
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
                // Loads the first channel's schedule ahead of a tap. Blank or null stream IDs are
                // skipped. The adult flag goes as the string "true" or "false".
                if (streamIDToBeLoaded != null && streamIDToBeLoaded.isNotEmpty()) {
                    val isCategoryAdult = if (Common.isAdultContent(allEpgPgrmChannelsRecords[0].liveCategoryId)) {
                        "true"
                    } else {
                        "false"
                    }
                    fetchChannelPrograms(allEpgPgrmChannelsRecords[0].liveStreamID ?: "", isCategoryAdult)
                }
                // The count covers every matching program, not distinct channels. For example, 5
                // programs on 2 channels show two rows labelled "(5)".
                val total = tempEpgProgramsSearchResults?.size ?: 0
                // getString needs the fragment attached to a context, or it throws, so this must
                // run while the fragment is added.
                binding?.tabbPrograms?.text = "${getString(R.string.programs)} (${total})"
                binding?.tabbPrograms?.visibility = View.VISIBLE
                binding?.containerTabs?.visibility = View.VISIBLE
                binding?.containerPrograms?.visibility = View.VISIBLE
            }
        }
    }

}
