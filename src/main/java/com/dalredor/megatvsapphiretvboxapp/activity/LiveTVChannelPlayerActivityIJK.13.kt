package com.dalredor.megatvsapphiretvboxapp.activity

import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null

    var fullScreen = false
    private var blockLeftRightDPADEvent = false
    private var currentChannelLogo: String? = null

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Up and down cancel any pending hide and restart a 5000 ms auto-hide, keeping the
            // overlay up while navigating.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(5000)
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(5000)
                return true
            }
            // In full screen, the center/enter key toggles the header and footer.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Outside full screen this key is not consumed and falls through to super.onKeyUp.
                if (fullScreen) {
                    // The !! throws if the binding or video view is null.
                    val isPlayerPrepared =
                        binding?.layoutSmartersPlayerLiveIjk?.videoView?.playerIsPrepared!!
                    if (isPlayerPrepared){
                        // Only toggle when the settings and episodes boxes are both hidden.
                        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility==View.GONE
                            && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility==View.GONE
                        ) {
                            toggleHeaderAndFooter()
                            // Focus the pause button while playing, otherwise the play button.
                            val isPlayerPlaying =
                                binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying!!
                            if (isPlayerPlaying) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                            }
                        }
                    } else{
                        toggleHeaderAndFooter()
                    }
                    // In full screen the key is consumed even when an open box stops the toggle.
                    return true
                }
            }
            else -> {}
        }
        return super.onKeyUp(keyCode, event)
    }


    override fun onPause() {
        super.onPause()
        try {
            // Only the exact string "true" enables speed display, so the empty default leaves it
            // off.
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.removeListener()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.registerListener(this)
            }
        } catch (e: Exception) {
        }
        // The channel at currentWindowIndex is played again; this !! sits outside any try.
        if (replayChannelAfterMultiscreenClosed) {
            playNextChannel(binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex!!)
        }
    }

    override fun onStop() {
        // Measuring stops and the player is released before super.onStop, and each step swallows
        // its own errors so super.onStop always runs.
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.stopMeasuring()
            }
        } catch (e: Exception) {
        }

        try {
            release()
        } catch (e: Exception) {
        }
        super.onStop()
    }

    override fun onTrafficSpeedMeasure(upstream: Double, downstream: Double) {
        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            // The view is updated on the UI thread whatever thread the listener calls from;
            // upstream is ignored.
            runOnUiThread {
                // Show the measured download speed on the player screen
                binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = downstream.toString()
            }
        }
    }

    var currentlyPlayingChannelStreamID: String? = null;

    fun release() {
        try {
            val _isBackgroundPlayEnabled =
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.isBackgroundPlayEnabled!!;
            // With background play enabled, playback continues via enterBackground instead of
            // being stopped and released.
            if (!_isBackgroundPlayEnabled) {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopPlayback();
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.release(true);
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopBackgroundPlay();
            } else {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.enterBackground();
            }
        } catch (e: Exception) {
        }
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (e: UnsatisfiedLinkError) {
        } catch (e: Exception) {
        };
    }

    fun shouldBlockLeftRightDPADEvent(shouldBlock: Boolean) {
        this.blockLeftRightDPADEvent = shouldBlock;
    }

    private var fade_in: Animation? = null

    var fadeIn: Animation? = null

    var fadeOut: Animation? = null

    var firebaseDBReference: DatabaseReference? = null

    // When set, the current channel is played again on resume
    private var replayChannelAfterMultiscreenClosed = false;
    /**
     * Compared as a string and enabled only by "true".
     */
    private var showNetworkConnectionSpeedInPlayerScreen: String = ""
    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null

    var mHandler: Handler? = null

    fun showHeaderFooter() {
        // Runs only while the settings box and the overlay are both hidden, so repeat calls never
        // restart the fade-in.
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE) {

            updateChannelLogo(currentChannelLogo)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.VISIBLE
            // Focus whichever of the pause/play buttons is shown
            try {
                if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                else if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            } catch (e: Exception) {
            }
        }
    }
}
