package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure
import androidx.fragment.app.p_2

/**
 * Live player screen driven by remote keys. Speed updates arrive through ITrafficSpeedListener
 * only while the setting is on, from onResume until onPause.
 */
class LiveFragment : p_2(), ITrafficSpeedListener {

    private var rootNode: String = ""
    private var liveFavoriteValueEventListener: ValueEventListener? = null
    private var liveRecentValueEventListener: ValueEventListener? = null
    private var firebaseDBReference: DatabaseReference? = null
    var binding: FragmentLiveBinding? = null
    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null
    var contextt: Context? = null
    private var currentEpgChannelID: String? = null
    private var showNetworkConnectionSpeedInPlayerScreen: String = ""
    private var replayChannelAfterMultiscreenClosed = false;


    /**
     * Handler() with no arguments binds to the looper of the creating thread. Only the
     * channel-jump timer uses it, so clearing all its messages touches nothing else.
     */
    private var handlerJumpChannel: Handler? = Handler()
    /**
     * Digits pile up here across key presses, so the jump target can have more than one digit.
     */
    private var jumpToChannel = StringBuilder("")
    private var fullScreen = false

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val count = event?.repeatCount
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                try {
                    if (fullScreen) {
                        fetchEPGFromDB(currentEpgChannelID)
                        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.playerIsPrepared == true) {
                            // With the player ready, the header and footer only toggle while no side box is open
                            if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                            ) {
                                toggleHeaderAndFooter()

                                // Focus lands on whichever of pause or play fits the current
                                // state, so a second press acts on that control.
                                if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying == true)
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                else
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                            }
                        } else {
                            // While the player is not prepared, the bars toggle whatever the side
                            // boxes show.
                            toggleHeaderAndFooter()
                        }
                        return true
                    }
                } catch (e: Exception) {
                }
                // Reached outside fullscreen or after an exception. Returning false lets the key
                // go on to other handlers.
                return false
            }

            // Number keys build up a channel number to jump to; it is shown and applied after a short delay
            KeyEvent.KEYCODE_0 -> {
                try {
                    if (fullScreen) {
                        // Cancelling the pending jump makes each digit restart the 3-second
                        // window. For example, 1 then 2 within 3 s shows "12" and jumps once, 3 s
                        // after the 2.
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(0)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility =
                            View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(this) }, 3000)
                    }
                } catch (e: Exception) {
                }
                // Digit keys are always consumed, even outside fullscreen or when an exception was
                // swallowed.
                return true
            }

            KeyEvent.KEYCODE_1 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(1)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        // 0 is the value of View.VISIBLE.
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(this) }, 3000)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_2 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(2)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000)
                    }

                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_3 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(3)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_4 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(4)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_5 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(5)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_6 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(6)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_7 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(7)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000L)
                    }

                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_8 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(8)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_9 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(9)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = 0
                        val fragment: LiveFragment = this
                        handlerJumpChannel?.postDelayed({ onKeyUpLambda14(fragment) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    stopHeaderFooterRunnable()
                    // Stopping the old countdown first means any arrow press restarts the full
                    // 5000 ms before the bars hide.
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    stopHeaderFooterRunnable()
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    stopHeaderFooterRunnable()
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    stopHeaderFooterRunnable()
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            else -> return false
        }
    }

    override fun onPause() {
        super.onPause()

        try {
            // The setting is held as a string, so only the exact text "true" turns the speed
            // display on.
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.removeListener()
            }
        } catch (e: Exception) {
        }
        // Listeners are removed here and added again in onResume. This pairing keeps a second
        // resume from adding a duplicate on the same path.
        val storagePreferenceMode: String? = Common.getAppStoragePreferenceMode(contextt)
        if (storagePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (liveFavoriteValueEventListener != null) {
                    // This path must match the one used in onResume. A listener removed from
                    // another location stays attached.
                    val dbRefFavLive: Query = firebaseDBReference!!.child(rootNode)
                        .child(AppConst.PARENT_PATH_FAV).child(
                            AppConst.CHILD_PATH_LIVE
                        )
                    dbRefFavLive.removeEventListener(liveFavoriteValueEventListener!!)
                }
            } catch (e: Exception) {
            }
            try {
                if (liveRecentValueEventListener != null) {
                    val dbRefRecentLive: Query = firebaseDBReference!!.child(rootNode).child(
                        AppConst.PARENT_PATH_RECENT
                    ).child(AppConst.CHILD_PATH_LIVE)
                    dbRefRecentLive.removeEventListener(liveRecentValueEventListener!!)
                }
            } catch (e: Exception) {
            }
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

        // Coming back from multiscreen restarts playback at the player's current window index, or
        // at 0 when the player or binding is missing.
        if (replayChannelAfterMultiscreenClosed)
        {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility=View.VISIBLE
            val position=binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex ?: 0
            playNextChannel(position)
        }

        val storagePreferenceMode: String? = Common.getAppStoragePreferenceMode(contextt)
        if (storagePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                val dbRefPinnedSecond: Query = firebaseDBReference!!.child(rootNode).child(
                    AppConst.PARENT_PATH_FAV
                ).child(AppConst.CHILD_PATH_LIVE)
                // If the database reference or listener is still null, !! throws and the catch
                // skips registration for this path only. The recent path below is still tried.
                dbRefPinnedSecond.addValueEventListener(liveFavoriteValueEventListener!!)
            } catch (e: Exception) {
            }
            try {
                val dbRefRecentLive: Query = firebaseDBReference!!.child(rootNode).child(
                    AppConst.PARENT_PATH_RECENT
                ).child(AppConst.CHILD_PATH_LIVE)
                dbRefRecentLive.addValueEventListener(liveRecentValueEventListener!!)
            } catch (e: Exception) {
            }
        }
    }

    override fun onStart() {
        super.onStart()
        prepareAllowedFormat()
    }

    override fun onStop() {
        super.onStop()
        // The player is released whenever the fragment stops, and onStart prepares formats again
        // before the next use.
        releasePlayer();
    }

    override fun onTrafficSpeedMeasure(upstream: Double, downstream: Double) {
        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            // Reading activity once keeps the null check and the call on the same object. A
            // detached fragment drops the update.
            val hostActivity = activity

            if (hostActivity != null) {
                // The measurement may come from a worker thread, so the view update goes through
                // the UI thread. Only the downstream figure is passed on.
                hostActivity.runOnUiThread { onTrafficSpeedMeasureLambda21(this,  downstream) }
            }
        }
    }

}
