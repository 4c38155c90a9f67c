package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2
import o4.e_2
import x4.b_2

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {
    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null

    private fun setupClickListeners_playPause() {
        try {
            // The `!!` throws when binding, the player layout or videoView is null, and the catch
            // below swallows it, so the press is then silently ignored.
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.playerIsPrepared!!) {
                // The pending auto-hide is stopped first so that only the delay set in this branch
                // applies.
                stopHeaderFooterRunnable()
                showHeaderFooter()
                // Once playing, the bar hides after the shorter delay; otherwise it stays longer
                // with play focused.
                autoHideAfterFewSeconds(1000)
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.GONE
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
            } else {
                stopHeaderFooterRunnable()
                showHeaderFooter()
                autoHideAfterFewSeconds(5000)
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            }
        } catch (e: Exception) {

        }
    }
    private fun setupClickListeners_stop() {
        try {
            // No auto-hide is rescheduled here, so the bar stays shown while paused.
            stopHeaderFooterRunnable()
            showHeaderFooter()
            // Pausing rather than stopping lets start() in the play/pause handler resume the
            // stream.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.pause()
            binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.GONE
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
        } catch (e: Exception) {

        }
    }
    private fun setupClickListeners_back() {
        onBackPress()
        onBackPress()
    }

    private fun setupClickListeners_settings() {
        stopHeaderFooterRunnable()
        // The auto-hide is stopped before hiding, so it cannot fire while the settings box is
        // open.
        hideHeaderFooter()
        showSettingsBox()
    }
    private fun setupClickListeners_aspect() {
        stopHeaderFooterRunnable()
        autoHideAfterFewSeconds(5000)
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.toggleAspectRatio()
    }

    private fun setupFocusListeners() {
        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivPlay)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivPause)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivBack)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llNextChannel)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llCrop)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings)
        )
    }

    /**
     * Each call adds another item decoration, so spacing would stack if this ran more than once.
     */
    private fun setupRelatedChannelsRecyclerviewPlayerForOneTime() {
        // These `!!` calls are not caught, so this must run only after binding and rvChannels
        // exist.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.addItemDecoration(b_2.d.a(
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)!!,
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)!!,
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list)!!
        ))
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setExtraLayoutSpaceStrategy(object :
            e_2() {
            // Start space is half the list width, e.g. a 1920 px list lays out 960 px beyond its
            // start; the end gets none.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // Width is 0 before the first layout, so no start space is added until the list is
                // measured.
                return binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        val focusAlignConfiguration = a_2(
            a_2.b_2.MIN,
            Common.convertPixeltoDp(35, this@LiveTVChannelPlayerActivityIJK),
            0.45f,
            true,
            false
        )
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.d0(
            focusAlignConfiguration,
            true
        )
        // One interpolator instance is shared by every smooth scroll instead of one per call.
        val interpolator = LinearInterpolator()
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setSmoothScrollBehavior(
            object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    // UNDEFINED_DURATION lets RecyclerView derive the duration from the scroll
                    // distance.
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            })
        // Valid only while the list's own size never depends on its adapter contents.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setHasFixedSize(true)
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.b0(false, false)
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.S(object : RecyclerView.OnScrollListener() {
        })
    }
}
