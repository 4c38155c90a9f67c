package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4

/**
 * Each action checks which of the four multiscreen player types videoViewFinal holds and calls
 * that type's method; any other view is left alone.
 */
class MultiScreenIJKActivity : BaseActivity() {

    /**
     * Cleared by the categories dialog's dismiss listener.
     */
    private var isCategoryPopupShowing = false

    private var videoViewFinal: FrameLayout? = null
    private var ivBackFinal: ImageView? = null
    private var ivPauseFinal: ImageView? = null
    private var ivPlayFinal: ImageView? = null
    private var ivSettingsFinal: ImageView? = null
    private var ivCloseSettingsBoxFinal: ImageView? = null
    private var llAspectRatioFinal: LinearLayout? = null
    private var headerFooterFinal: LinearLayout? = null

    // Minimum time in ms between two DPAD up/down presses in the categories popup
    private val DpadPauseTime: Int
    /**
     * Starts at 0, so the first DPAD press is measured against the epoch and goes through.
     */
    private var DPADLastPressTime = 0L

    private var customDialogLiveCategories: CustomDialogLiveCategories? = null

    private fun setupPlayerComponentsClickListener() {
        ivBackFinal?.setOnClickListener(View.OnClickListener { v ->
            onBackKeyPressed()
            onBackKeyPressed()
                })

        // Stops the auto-hide timer so the header and footer stay up while paused. Any exception
        // ends the click silently.
        ivPauseFinal?.setOnClickListener(View.OnClickListener { v ->
            try {
                stopHeaderFooterRunnable()
                showHeaderFooter(headerFooterFinal)
                when (val vw = videoViewFinal) {
                    is SmartersPlayerIJKMultiscreen1 -> vw.pause()
                    is SmartersPlayerIJKMultiscreen2 -> vw.pause()
                    is SmartersPlayerIJKMultiscreen3 -> vw.pause()
                    is SmartersPlayerIJKMultiscreen4 -> vw.pause()
                }
                // The buttons swap even if no player type matched. Focus moves to play so the DPAD
                // stays on a visible control.
                ivPauseFinal?.visibility = View.GONE
                ivPlayFinal?.visibility = View.VISIBLE
                ivPlayFinal?.requestFocus()
            } catch (e: Exception) {
            }
                })

        ivPlayFinal?.setOnClickListener(View.OnClickListener { v ->
            try {
                    when (val vw = videoViewFinal) {
                        is SmartersPlayerIJKMultiscreen1 -> {
                            // Only a prepared player is started, and its controls hide after 1000
                            // ms.
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                // Not prepared: the player is not started, play stays focused and
                                // the controls stay for 3000 ms.
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                        is SmartersPlayerIJKMultiscreen2 -> {
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                        is SmartersPlayerIJKMultiscreen3 -> {
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                        is SmartersPlayerIJKMultiscreen4 -> {
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                    }
            } catch (e: Exception) {
            }
        })

        // Stops the timer before hiding so the auto-hide cannot run over the settings box.
        ivSettingsFinal?.setOnClickListener(View.OnClickListener { v ->
                stopHeaderFooterRunnable()
                hideHeaderFooter(headerFooterFinal)
                showSettingsBox()
                    })

        llAspectRatioFinal?.setOnClickListener(View.OnClickListener { v ->
                stopHeaderFooterRunnable()
                // Restarts the 3000 ms hide delay on each toggle so repeated presses keep the
                // controls visible.
                autoHideAfterFewSeconds(3000)
                when (val vw = videoViewFinal) {
                    is SmartersPlayerIJKMultiscreen1 -> vw.toggleAspectRatio()
                    is SmartersPlayerIJKMultiscreen2 -> vw.toggleAspectRatio()
                    is SmartersPlayerIJKMultiscreen3 -> vw.toggleAspectRatio()
                    is SmartersPlayerIJKMultiscreen4 -> vw.toggleAspectRatio()
                }
                    })

        // Closing the settings box goes through the same path as the back key.
        ivCloseSettingsBoxFinal?.setOnClickListener(View.OnClickListener { v ->
                onBackKeyPressed()
                    })
    }

    private fun setupPlayerComponentsFocusChangeListener() {
        // The right side of a safe-call assignment is only evaluated when the receiver is
        // non-null, so these !! never see null.
        ivBackFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivBackFinal!!)
        ivPauseFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivPauseFinal!!)
        ivPlayFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivPlayFinal!!)
        ivSettingsFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivSettingsFinal!!)
        ivCloseSettingsBoxFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivCloseSettingsBoxFinal!!)
        llAspectRatioFinal?.onFocusChangeListener = OnFocusChangeListenerMain(llAspectRatioFinal!!)
    }

    private fun showCategoriesPopup(context: Context) {
        // A new dialog is built on each call, replacing the previous reference.
        customDialogLiveCategories = CustomDialogLiveCategories(this)
        customDialogLiveCategories?.show()
        // Add dismiss listener to reset categories popup state
        customDialogLiveCategories?.setOnDismissListener { isCategoryPopupShowing = false }
        // Throttle DPAD up/down presses in the categories popup
        customDialogLiveCategories?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            // With a null event the action checks fail, so the key passes through unthrottled.
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Ignore DPAD up/down presses that come too soon after the last one
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event?.action == KeyEvent.ACTION_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP && event?.action == KeyEvent.ACTION_DOWN) {
                    // Wall-clock time, so moving the clock backwards makes the difference negative
                    // and presses are consumed until it catches up.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true // Consume the press
                    }
                    // Only accepted presses update the timestamp, so a held key lets through at
                    // most one move per DpadPauseTime ms.
                    DPADLastPressTime = System.currentTimeMillis()
                }
                // Key-up events, other keys and accepted presses go on to the dialog's own
                // handling.
                return false
            }
        })
    }
}
