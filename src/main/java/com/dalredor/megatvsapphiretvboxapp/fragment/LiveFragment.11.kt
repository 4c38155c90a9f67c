package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class LiveFragment : Fragment(), ITrafficSpeedListener{
    private var channelZapped:Boolean = false
    var liveListDetailAvailableChannelsPlayer:ArrayList<LiveStreamsDBModel> = ArrayList()
    private var handler: Handler? = null
    var binding: FragmentLiveBinding? = null
    private var liveChannelsAdapterPlayer: LiveTVChannelsAdapter? = null
    private var rootNode: String = ""
    var contextt: Context? = null
    private var firebaseDBReference: DatabaseReference? = null

    /**
     * Wires the player overlay controls. Every handler reaches views through the nullable binding,
     * so a tap after the binding is cleared does nothing.
     */
    private fun setupClickListeners() {

        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnClickListener {
            // The pending auto-hide is cancelled first so it cannot act after the controls are
            // hidden here.
            stopHeaderFooterRunnable()
            hideHeaderFooter()
            if (liveListDetailAvailableChannelsPlayer.isNotEmpty()) {
                // The adapter gets its own shallow copy, so later adds or removes on
                // liveListDetailAvailableChannelsPlayer do not change the list the popup is
                // showing.
                val liveListDetailAvailableChannelsPlayer2 = ArrayList<LiveStreamsDBModel>()
                liveListDetailAvailableChannelsPlayer2.addAll(liveListDetailAvailableChannelsPlayer)
                liveChannelsAdapterPlayer = LiveTVChannelsAdapter(
                    contextt,
                    liveListDetailAvailableChannelsPlayer2,
                    "player",
                    lifecycleScope,
                    firebaseDBReference,
                    rootNode,
                    Common.repo
                )
                try {
                    if (binding != null && binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null) {
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.adapter =
                            liveChannelsAdapterPlayer
                    }
                } catch (_: Exception) {
                }
                showCurrentCategoryChannelsPopup()
            } else {
                // With an empty channel list, a toast is shown and no popup opens.
                Common.showToast(
                    contextt,
                    getString(R.string.no_channel_available)
                )
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnClickListener {
            try {
                // A null binding or view counts as not prepared, because the check is `== true`.
                if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.playerIsPrepared == true) {
                    stopHeaderFooterRunnable()
                    showHeaderFooter()
                    // Once playback starts, the controls hide after 1 second, while the
                    // not-prepared branch keeps them for 5 seconds with Play focused.
                    autoHideAfterFewSeconds(1000L)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.GONE
                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.VISIBLE
                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                } else {
                    stopHeaderFooterRunnable()
                    showHeaderFooter()
                    autoHideAfterFewSeconds(5000L)
                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                }
            } catch (_: Exception) {
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnClickListener {
            try {
                stopHeaderFooterRunnable()
                showHeaderFooter()
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.pause()
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.GONE
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            } catch (_: Exception) {
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnClickListener {
            onBackPress()
            onBackPress()
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.setOnClickListener {
            stopHeaderFooterRunnable()
            hideHeaderFooter()
            showSettingsBox()
        }

        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.setOnClickListener {
            try {
                stopHeaderFooterRunnable()
                showHeaderFooterMobile()
                autoHideAfterFewSeconds(5000L)
                // Drops every pending callback and message on the handler before switching
                // channel, so earlier scheduled work does not run against the new channel.
                handler?.removeCallbacksAndMessages(null)
                // Marks that the user changed channel with the previous or next buttons.
                channelZapped = true
                previous()
                val currentWindowIndex: Int = binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex ?: -1
                // The index comes from the player after previous() runs and is -1 when the binding
                // or video view is absent. It is used only if it lies in 0..size-1 and the list
                // has at least two channels. For example, with 3 channels, only 0, 1 and 2 pass.
                if (liveListDetailAvailableChannelsPlayer.size > 1 && currentWindowIndex <= liveListDetailAvailableChannelsPlayer.size - 1 && currentWindowIndex > -1) {
                    checkAdultStatus("prev",
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].categoryId,
                        currentWindowIndex,
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].customSid)
                }
            } catch (_: Exception) {
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.setOnClickListener {
            try {
                stopHeaderFooterRunnable()
                showHeaderFooterMobile()
                autoHideAfterFewSeconds(5000L)
                handler?.removeCallbacksAndMessages(null)
                channelZapped = true
                next()
                val currentWindowIndex: Int = binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex ?: -1
                // Same bounds rule as the previous-channel handler: the index is read after next()
                // and used only when it is in range and the list holds two or more channels.
                if (liveListDetailAvailableChannelsPlayer.size > 1 && currentWindowIndex <= liveListDetailAvailableChannelsPlayer.size - 1 && currentWindowIndex > -1) {
                    checkAdultStatus("next",
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].categoryId,
                        currentWindowIndex,
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].customSid)
                }
            } catch (_: Exception) {
            }
        }

        // The controls stay up for 5 seconds after each aspect-ratio toggle.
        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnClickListener {
            stopHeaderFooterRunnable()
            autoHideAfterFewSeconds(5000L)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.toggleAspectRatio()
        }

        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnClickListener {
            launchMultiScreen()
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnClickListener {
            onBackPress()
        }

        binding?.clPlayer?.setOnClickListener {
            // Taps are ignored while the click-to-play overlay is shown
            if (binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility == View.VISIBLE){
                return@setOnClickListener
            }
            largeScreen()
        }
    }
}
