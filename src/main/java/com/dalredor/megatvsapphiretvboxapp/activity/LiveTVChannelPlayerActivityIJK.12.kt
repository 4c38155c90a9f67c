package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.KeyEvent
import android.view.View
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class LiveTVChannelPlayerActivityIJK : BaseActivity(),
    ITrafficSpeedListener {

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null
    private var fullScreen: Boolean = false
    private val DpadPauseTime: Int = 0
    /**
     * Time of the last accepted D-pad press in epoch ms, set from System.currentTimeMillis.
     */
    private var DPADLastPressTimeVOD: Long = 0
    private var channelNavigationEnabled: Boolean = false
    /**
     * When true, channel up/down keys are consumed without switching channel.
     */
    private var shouldBlockSelectedCategoryChannels: Boolean = false

    // D-pad keys move focus between the player controls, channel keys switch channels
    // and media keys toggle play/pause.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // A press within DpadPauseTime ms of the last accepted D-pad press is consumed and
                // ignored. The timestamp is shared by all four directions.
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()

                if (fullScreen) {
                    // The outer check looks at the bottom footer icons and the inner one at the
                    // header/footer. If the icons are hidden but the header/footer is visible,
                    // neither inner branch nor the else-if runs, and the key goes to super.
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                            binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                        ) {
                            // The pending header/footer runnable is stopped before toggling, and
                            // the auto-hide is scheduled again afterwards.
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(sec = 5000)
                            return true
                        }
                    } else if (this.currentFocus?.id == R.id.iv_play || (this.currentFocus?.id == R.id.iv_pause && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE)) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                        return true
                    }

                }
                return super.onKeyDown(keyCode, event)

            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left and right are consumed outright while isLeftRightDPADEventBlocked() is
                // true, before the throttle timestamp is updated.
                if (isLeftRightDPADEventBlocked()) {
                    return true
                }
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                if (fullScreen) {
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        stopHeaderFooterRunnable()
                        toggleHeaderAndFooter()
                        autoHideAfterFewSeconds(sec = 5000)
                        return true
                    } else if (this.currentFocus?.id == R.id.ll_previous_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        // Focus moves to whichever of play or pause is visible. The key is
                        // consumed even if neither is.
                        if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                            return true
                        }
                        if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                        }
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        // In an RTL locale, left moves from back to the audio/subtitle button. In
                        // LTR, left on back is consumed and does nothing.
                        if (Common.isSelectedLocaleRTL(this)) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                        }
                        return true

                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        // Mirrors the back case: in RTL, left on the audio/subtitle button is a
                        // no-op, and in LTR it moves to back when back is visible.
                        if (Common.isSelectedLocaleRTL(this)) {
                            return true
                        }
                        if (binding?.layoutSmartersPlayerLiveIjk?.ivBack != null && binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                        }
                        return true
                    }
                }

                return super.onKeyDown(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isLeftRightDPADEventBlocked()) {
                    return true
                }
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()


                if (fullScreen) {
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        stopHeaderFooterRunnable()
                        toggleHeaderAndFooter()
                        autoHideAfterFewSeconds(sec = 5000)
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        // Right from the audio/subtitle button reaches back only in RTL. In LTR
                        // the key is consumed with no focus change.
                        if (Common.isSelectedLocaleRTL(this)) {
                            if (binding?.layoutSmartersPlayerLiveIjk?.ivBack != null && binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                            }
                        }
                        return true
                    } else if (this.currentFocus?.id == R.id.ll_next_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        // In LTR, right moves from back to the audio/subtitle button. In RTL it is
                        // consumed with no focus change.
                        if (Common.isSelectedLocaleRTL(this)) {
                            return true
                        }
                        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                        return true
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                if (fullScreen) {
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                            binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                        ) {
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(sec = 5000)
                            return true
                        }
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE && binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE && binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE && binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                        return true
                    }
                }
                return super.onKeyDown(keyCode, event)
            }

            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                // With channel navigation off, channel keys fall through to super.onKeyDown.
                if (channelNavigationEnabled) {
                    if (shouldBlockSelectedCategoryChannels) {
                        return true
                    }
                    // Channel down maps to the previous-channel button and channel up to the
                    // next-channel button, by simulating a click.
                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                    return true
                }
            }
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                if (channelNavigationEnabled) {
                    if (shouldBlockSelectedCategoryChannels) {
                        return true
                    }
                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                    return true
                }
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_STOP -> {
                if (channelNavigationEnabled) {
                    // Holding the key sends repeats with repeatCount > 0. These never start
                    // playback: a repeat while paused goes to the pause button, so holding the key
                    // cannot toggle play and pause back and forth.
                    if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.playerIsPrepared!!) {
                        if ((event != null && event.repeatCount == 0) && !binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying!!) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.performClick()
                            return true
                        }
                        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.performClick()
                        return true
                    }
                    return true
                }
                // Media keys are always consumed, even when channel navigation is off or the
                // player is not prepared, so the system never gets them.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
