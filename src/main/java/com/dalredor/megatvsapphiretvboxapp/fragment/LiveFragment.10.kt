package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.p_2
import androidx.lifecycle.u_2
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.MyCustomEditText
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2
import java.util.ArrayList

class LiveFragment : p_2(), ITrafficSpeedListener {


    var contextt: Context? = null
    var binding: FragmentLiveBinding? = null
    private lateinit var rootNode: String
    private var firebaseDBReference: DatabaseReference? = null
    private var isChannelsRecyclerviewLoadedSuccessfully = "false"
    var liveChannelsAdapter: LiveTVChannelsAdapter? = null
    var leftSideCategoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter? = null
    private var playedFirstTime = false
    /**
     * The back handler needs two presses: the first arms it, and the second clears the search and
     * returns focus to the live tab.
     */
    private fun searchChannelTextChangeListner() {
        binding?.etSearchChannels?.setListener(object : MyCustomEditText.MyEditTextListener {
            var backPress = 0
            var shouldCloseDialog = false

            override fun backPressed() {
                if (backPress > 0 || shouldCloseDialog) {
                    backPress = 0
                    shouldCloseDialog = false
                    binding?.etSearchChannels?.setText("")
                    focusLiveTab()
                } else {
                    backPress++
                    shouldCloseDialog = true
                    if (binding?.etSearchChannels?.getText().toString().isEmpty()) {
                        binding?.etSearchChannels?.requestFocus()
                    }
                }
            }

            // Resets the two-press state so a later single back press cannot close the search.
            override fun callback() {
                backPress = 0
                shouldCloseDialog = false
            }
        })
        binding?.etSearchChannels?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // Whitespace-only input counts as empty and restores the full list instead of
                    // filtering.
                    if (s.trim().length > 0) {
                        if (liveChannelsAdapter != null) {
                            binding?.etSearchChannels?.setNextFocusDownId(R.id.rv_channels)
                            liveChannelsAdapter!!.filter?.filter(s.toString())
                        }
                    } else {
                        if (liveChannelsAdapter != null) {
                            binding?.etSearchChannels?.setNextFocusDownId(R.id.rv_channels)
                            binding?.rvChannels?.visibility = View.VISIBLE
                            // The full list is reloaded before scrolling so the selected position
                            // is valid again.
                            liveChannelsAdapter!!.loadAllChannels()
                            scrollChannelRecyclerviewToSelectedPosition()
                        }
                        // This runs even with no adapter, so the no-channels message always clears
                        // when the query is empty.
                        hideNoChannelFound()
                    }
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }


    private fun setChannelListLeftSideAdapter(allStreams: ArrayList<LiveStreamsDBModel>?) {
        // Clearing the search first means new streams are not shown under an old filter. The empty
        // text also reaches the text watcher above.
        binding?.etSearchChannels?.setText("")
        binding?.containerLoadingChannels?.visibility = View.GONE

        try {
            if (allStreams != null && allStreams.size > 0) {
                hideNoChannelFound()
                // The adapter is built once and reused; later loads swap its data and scroll back
                // to the top.
                if (liveChannelsAdapter == null) {
                    liveChannelsAdapter = LiveTVChannelsAdapter(
                        contextt,
                        allStreams,
                        "",
                        u_2.a(this),
                        firebaseDBReference,
                        rootNode,
                        Common.repo
                    )
                    binding?.rvChannels?.adapter = liveChannelsAdapter
                } else {
                    liveChannelsAdapter!!.updateDataSet(allStreams)
                    binding?.rvChannels?.layoutManager?.scrollToPosition(0)
                }
                setLiveChannelsRecyclerview()
            } else {
                noChannelFound()
            }
            // This is also set on the empty-list path, so "true" means a load finished, not that
            // channels exist.
            isChannelsRecyclerviewLoadedSuccessfully = "true"
        } catch (ignored: Exception) {
        }
    }

    private fun setLiveCategoriesRecyclerview() {
        binding?.rvCategories?.adapter = leftSideCategoriesAdapter
    }

    private fun setLiveChannelsRecyclerview() {
        try {
            if (binding?.rvChannels != null) {
                binding?.containerLoadingChannels?.visibility = View.GONE

                // The click-to-play prompt appears only on the first successful channel load for
                // this fragment.
                if (!playedFirstTime) {
                    playedFirstTime = true
                    binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility = View.VISIBLE
                }
            }
        } catch (ignored: Exception) {
            binding?.containerLoadingChannels?.visibility = View.GONE
        }
    }


    private fun setupCategoryRecyclerviewForOneTime() {
        binding?.rvCategories?.setExtraLayoutSpaceStrategy(object : o4.e_2 {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.C_2): Int {
                // Extra start space is half the list width, e.g. 400 px wide gives 200 px. It is 0
                // before the binding exists.
                return if (binding?.rvCategories == null) {
                    0
                } else binding?.rvCategories?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.C_2): Int {
                return 0
            }
        })
        /** Scrolling Behavior Config */
        val marginStart: Int = Common.convertPixeltoDp(35, requireContext())
        val smoothScroller = a_2(
            a_2.b_2.MIN,
            marginStart,
            0.45f,
            true,
            false
        )
        binding?.rvCategories?.d0(smoothScroller, true)

        val linearInterpolator = LinearInterpolator()
        binding?.rvCategories?.setSmoothScrollBehavior(CategorySmoothScrollBehavior(linearInterpolator))
        binding?.rvCategories?.setHasFixedSize(true)

        try {
            binding?.rvCategories?.itemAnimator?.v(0L)
            (binding?.rvCategories?.itemAnimator as androidx.recyclerview.widget.m_2).R(
                false
            )
            // If the cast above throws, the catch also skips clearing the animator here.
            binding?.rvCategories!!.itemAnimator = null
        } catch (e: Exception) {
        }

        binding?.rvCategories?.adapter?.setHasStableIds(true)
        // In right-to-left locales the two flags are swapped so the categories lay out from the
        // other edge.
        if (Common.isSelectedLocaleRTL(contextt)) {

            binding?.rvCategories?.c0(true, false)
        } else {
            binding?.rvCategories?.c0(false, true)
        }

        binding?.rvCategories?.b0(true, false)
        binding?.rvCategories?.S(CategoryRecyclerviewSelectionListener())
    }

    private fun setupChannelsRecyclerviewForOneTime() {

        if (Common.isSelectedLocaleRTL(contextt)) {
            // The right-to-left direction is applied before any decoration or scroll setup that
            // depends on it.
            binding?.rvChannels?.onRtlPropertiesChanged(1)
        }
        /** Initial Setup  */


        val gridItemDecoration: x4.a_2? = x4.a_2.b(
            binding?.rvChannels?.resources
                ?.getDimensionPixelOffset(b4.a_2.g)
                ?: 0
        )

        binding?.rvChannels?.addItemDecoration(gridItemDecoration!!)

        val smoothScroller = a_2(
            a_2.b_2.MIN,
            0,
            0.3f
        )
        val scrollBehavior = o4.a_2(
            0,
            0.30f
        )
        binding?.rvChannels?.d0(smoothScroller, true)
        binding?.rvChannels?.a0(scrollBehavior, true)
        binding?.rvChannels?.setSmoothScrollBehavior(ChannelsSmoothScrollBehavior());
        binding?.rvChannels?.setHasFixedSize(true)
        binding?.rvChannels?.itemAnimator = null
        binding?.rvChannels?.setItemPrefetchEnabled(true)

        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvChannels?.b0(false, false)
        } else {
            binding?.rvChannels?.b0(true, false)
            binding?.rvChannels?.c0(true, false)
        }

        binding?.rvChannels?.S(object : DpadRecyclerView.d_2 {
            override fun onLayoutCompleted(state: RecyclerView.C_2) {
                // This fires after every completed layout pass, not only the first, so the flag is
                // set again each time.
                setChannelsRecyclerviewLoadedSuccessfully("true")
            }
        })
    }


}
