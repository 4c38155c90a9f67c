package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import kotlin.jvm.internal.Ref

/**
 * Live TV screen; also receives traffic speed callbacks through ITrafficSpeedListener.
 */
class LiveFragment : Fragment(), ITrafficSpeedListener {

    var binding: FragmentLiveBinding? = null

    /**
     * Matched against each channel's streamId to find the playing channel in the popup list.
     */
    private var currentlyPlayingChannelStreamID: String? = null

    var liveListDetailAvailableChannelsPlayer: ArrayList<LiveStreamsDBModel> = ArrayList()

    private var episodesBoxSlideUp: Animation? = null
    private var fade_out: Animation? = null
    private var liveChannelsAdapterPlayer: LiveTVChannelsAdapter? = null


    /**
     * Each focusable control gets its own listener bound to that same view; controls absent from
     * the binding are skipped.
     */
    private fun setupFocusListeners() {

        binding?.etSearchCategories?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.etSearchCategories
            )
        )

        binding?.etSearchChannels?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.etSearchChannels)
        )

        binding?.clPlayer?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.clPlayer
            )
        )


        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivPlay)
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.ivPause
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivBack)
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llNextChannel
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llCrop
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings
            )
        )
    }


    private fun setupRelatedChannelsRecyclerviewPlayerForOneTime() {

        // Each spacing falls back to 0 if the list or its resources are absent.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.addItemDecoration(
            DpadLinearSpacingDecoration.create(
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(
                    R.dimen.horizontal_item_spacing
                ) ?: 0,
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(
                    R.dimen.horizontal_edge_spacing_player_channel_list
                ) ?: 0,
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(
                    R.dimen.perpendicular_item_spacing_player_channel_list
                ) ?: 0
            )
        )

        // Lay out half the list width of extra items before the start
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setExtraLayoutSpaceStrategy(object :
            ExtraLayoutSpaceStrategy {
            // Width 1000 px lays out 500 px of items before the start; an unbound list gives 0.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return (binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.width ?: 0) / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val heightPx: Int = Common.convertPixeltoDp(35, requireContext())

        // Aligns the focused item to the MIN edge with the converted 35 offset and a 0.45
        // fraction.
        val layoutConfig =
            ParentAlignment(
                ParentAlignment.Edge.MIN, heightPx, 0.45f,
                true,
                false
            )

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setParentAlignment(layoutConfig, true)

        val interpolator = LinearInterpolator()

        // One shared linear interpolator for every smooth scroll, whatever dx and dy are.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setSmoothScrollBehavior(
            object : DpadRecyclerView.SmoothScrollBehavior {
                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            }
        )

        // Assumes adapter updates never change the list's own size.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setHasFixedSize(true)

        // Focus cannot leave the list through either end.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setFocusOutAllowed(
            false, false
        )

        // Focus cannot leave the list sideways either.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setFocusOutSideAllowed(false, false)

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Once scrolling stops, the whole LiveTVChannelsAdapter is rebound; other adapter
                // types are left alone.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val myAdapter = recyclerView.adapter
                    if (myAdapter is LiveTVChannelsAdapter) {
                        myAdapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })
    }

    private fun showCurrentCategoryChannelsPopup() {

        // Fades the header and footer only when shown, so no fade-out plays on an already hidden
        // bar.
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_out)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.GONE
        }

        // The slide-up animation starts before the box is made visible.
        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(episodesBoxSlideUp)
        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.VISIBLE

        // Any exception here is swallowed; the popup stays visible because its visibility was set
        // before this block.
        try {
            if (binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null) {
                // With no adapter or an empty channel list, nothing is scheduled.
                if (liveChannelsAdapterPlayer != null && liveListDetailAvailableChannelsPlayer.isNotEmpty()) {
                    // IntRef holds the match position so the posted lambda can read it; -1 means
                    // no channel matched currentlyPlayingChannelStreamID.
                    val selectedIndex = Ref.IntRef()
                    selectedIndex.element = -1

                    // The search runs over a new list holding the same elements, so later changes
                    // to liveListDetailAvailableChannelsPlayer do not alter this loop.
                    val liveStreamsDBModels = ArrayList<LiveStreamsDBModel>()
                    liveStreamsDBModels.addAll(liveListDetailAvailableChannelsPlayer)
                    // If the search throws, the index keeps whatever it had reached, -1 when
                    // nothing matched, and the else branch below runs.
                    try {
                        for (i in 0 until liveStreamsDBModels.size) {
                            if (liveStreamsDBModels[i].streamId == currentlyPlayingChannelStreamID) {
                                selectedIndex.element = i
                                break
                            }
                        }
                    } catch (ignored: Exception) {
                    }

                    // Both branches run 100 ms later on the list's handler, after the popup was
                    // made visible above.
                    if (selectedIndex.element != -1) {
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.postDelayed(
                            { showCurrentCategoryChannelsPopupLambda19(this@LiveFragment, selectedIndex) },
                            100.toLong()
                        )
                    } else {
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.postDelayed(
                            { showCurrentCategoryChannelsPopupLambda20(this@LiveFragment) },
                            100.toLong()
                        )
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

}
