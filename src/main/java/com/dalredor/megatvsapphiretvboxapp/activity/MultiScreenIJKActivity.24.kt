package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Moves focus among up to four video boxes, or among the fullscreen controls, using the D-pad.
 * Play/pause is driven by media keys.
 */
class MultiScreenIJKActivity : BaseActivity() {
    /**
     * Gates playPause. While false, media keys are still consumed but do nothing.
     */
    private var rq: Boolean = false
    /**
     * While true, all four D-pad keys are consumed without any focus change or header reveal.
     */
    private var blockAllDPADEvents: Boolean = false
    private var blockLeftRightDPADEvent: Boolean = false

    /**
     * Passed to Common.isSelectedLocaleRTL on every horizontal move that depends on direction.
     */
    var context: Context? = null

    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null

    private var headerFooterFinal: LinearLayout? = null
    private var llAspectRatioFinal: LinearLayout? = null
    private var ivBackFinal: ImageView? = null
    private var ivSettingsFinal: ImageView? = null
    private var ivPlayFinal: ImageView? = null
    private var ivPauseFinal: ImageView? = null

    private var settingsBoxFinal: RelativeLayout? = null
    /**
     * Chooses between fullscreen control navigation and navigation among the video boxes.
     */
    private var isFullScreenShowing: Boolean = false

    /**
     * Only "screen1" to "screen6" are matched. Any other value leaves grid navigation to the
     * framework.
     */
    private var screenChoice: String = "screen1"

    // D-pad keys move focus between the video boxes or the fullscreen controls; media keys toggle playback.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // The all-keys block is tested before the fullscreen branch, so it stops D-pad
                // movement in both modes.
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    // While neither the header/footer nor the settings box is visible, the first
                    // D-pad press in fullscreen does not move focus. It falls through to show the
                    // header and focus play or pause.
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        // Pause moves up to back whether or not the header is visible. Play moves
                        // only while the header is visible.
                        if (currentFocus == ivPauseFinal || (currentFocus == ivPlayFinal && headerFooterFinal?.visibility == View.VISIBLE)) {
                            ivBackFinal?.requestFocus()
                            return true
                        }
                        // Settings is on the top edge, so up is consumed to keep focus there.
                        if (currentFocus == ivSettingsFinal) {
                            return true
                        }
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) return true
                        }
                        if (currentFocus == llAspectRatioFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (ivPlayFinal?.visibility == View.VISIBLE) {
                                    ivPlayFinal?.requestFocus()
                                    return true
                                } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                                    ivPauseFinal?.requestFocus()
                                    return true
                                }
                            }
                        }
                        // Returning false hands the key to the framework's default focus search.
                        return false
                    }
                    // Whichever of play and pause is visible gets focus. If neither is, the key is
                    // returned unhandled even though the header has just been shown.
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    // Each screenChoice gives its own box arrangement. True with no focus change
                    // marks an edge, so focus never leaves the video boxes. A focus outside the
                    // listed boxes, or an unmatched screenChoice, reaches the final return false.
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                // screen1 treats the boxes as a 2x2 grid, with 1 and 2 on top and
                                // 3 and 4 below. Up from 3 goes to 1 and up from 4 goes to 2.
                                appVideoBox3 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                // screen2 puts box 1 alone on top. Every box in the lower row goes
                                // up to 1, and down from 1 lands on 3.
                                appVideoBox2, appVideoBox3, appVideoBox4 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                // screen3 has box 1 on top, with 2 and 3 below. Up from either
                                // lower box returns to 1.
                                appVideoBox2, appVideoBox3 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> return true
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                // screen4 has 1 and 2 on top with 3 below. Only 3 can move up, and
                                // it always goes to 1.
                                appVideoBox3 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                // screen5 has 1 and 2 side by side, so vertical keys are consumed
                                // without moving.
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                // screen6 stacks 1 above 2, so only vertical moves change focus
                                // and horizontal keys are consumed.
                                appVideoBox2 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        // Down from back goes to play or pause, whichever is visible. It is
                        // returned unhandled if neither is.
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (ivPlayFinal?.visibility == View.VISIBLE) {
                                    ivPlayFinal?.requestFocus()
                                    return true
                                } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                                    ivPauseFinal?.requestFocus()
                                    return true
                                }
                                return false
                            }

                        }
                        // Settings moves down to aspect ratio only while the header is visible.
                        // With only the settings box shown, the key falls through to false.
                        if (currentFocus == ivSettingsFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                llAspectRatioFinal?.requestFocus()
                                return true
                            }
                        }
                        // Pause and play both sit directly above the aspect-ratio control.
                        if (currentFocus == ivPauseFinal) {
                            llAspectRatioFinal?.requestFocus()
                            return true
                        }
                        if (currentFocus == ivPlayFinal && headerFooterFinal?.visibility == View.VISIBLE) {
                            llAspectRatioFinal?.requestFocus()
                            return true
                        }
                        return false
                    }
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    appVideoBox4?.requestFocus()
                                    return true
                                }

                                appVideoBox3, appVideoBox4 -> return true
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                appVideoBox2, appVideoBox3, appVideoBox4 -> return true
                                appVideoBox1 -> {
                                    appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                appVideoBox2, appVideoBox3 -> return true
                                appVideoBox1 -> {
                                    appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> {
                                    appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    // This check applies only in fullscreen, and there it wins over all left/right
                    // focus moves and over revealing the header. Grid navigation never reads it.
                    if (blockLeftRightDPADEvent) return true
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        if (currentFocus == ivPauseFinal) {
                            return true
                        }
                        if (currentFocus == ivPlayFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) return true
                        }
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                // Back and settings share a row whose order flips with the locale.
                                // In RTL, left from back reaches settings. In LTR back is the left
                                // end, so the key is only consumed.
                                if (Common.isSelectedLocaleRTL(context)) {
                                    ivSettingsFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (currentFocus == ivSettingsFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (!Common.isSelectedLocaleRTL(context)) {
                                    ivBackFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        return false
                    }
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                appVideoBox2 -> {
                                    // In RTL locales left and right swap. In LTR box 2 is right of
                                    // box 1, so left moves to 1. In RTL box 1 is the leftmost, so
                                    // its left key moves to 2 instead. A key that would cross an
                                    // edge is consumed without moving focus.
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox4?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    // In screen2, box 3 sits between 2 and 4 in the lower row. It
                                    // is the only box that moves in both locale directions.
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox4?.requestFocus() else appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    return true
                                }
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    if (blockLeftRightDPADEvent) return true
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        // Right from play or pause goes to the aspect-ratio control. Play counts
                        // only while the header is visible.
                        if (currentFocus == ivPauseFinal || (currentFocus == ivPlayFinal && headerFooterFinal?.visibility == View.VISIBLE)) {
                            llAspectRatioFinal?.requestFocus()
                            return true
                        }
                        if (currentFocus == ivSettingsFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                // This mirrors the left-key rule. Right from settings reaches back
                                // only in RTL, and right from back reaches settings only in LTR.
                                if (Common.isSelectedLocaleRTL(context)) {
                                    ivBackFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (!Common.isSelectedLocaleRTL(context)) {
                                    ivSettingsFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        return false;
                    }
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox4?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus() else appVideoBox4?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    return true
                                }
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
                -> {
                try {
                    // These keys are always consumed, so they never reach super even while rq is
                    // false. Any exception from playPause, including the failed assertion on a
                    // null event, is dropped without effect.
                    if (rq) playPause(event!!)
                } catch (_: Exception) {
                }
                return true
            }

            else -> return super.onKeyDown(keyCode, event)
        }
    }
}
