package com.dalredor.megatvsapphiretvboxapp.activity

import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout2Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout3Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout4Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout5Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout6Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayoutDefaultBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class MultiScreenIJKActivity : BaseActivity() {
    /**
     * Played on the settings box each time smallScreenPlayerView hides it.
     */
    private var settingsBoxFadeOut: Animation? = null
    /**
     * Played on the header/footer each time smallScreenPlayerView hides it.
     */
    private var fade_out: Animation? = null
    private var headerFooterFinal: LinearLayout? = null
    private var settingsBoxFinal: RelativeLayout? = null
    /**
     * Cleared every time the settings box is hidden in smallScreenPlayerView. This method never
     * sets it to true.
     */
    private var blockLeftRightDPADEvent: Boolean = false
    private var bindingScreen2: MultiscreenLayout2Binding? = null
    private var bindingScreen3: MultiscreenLayout3Binding? = null
    private var bindingScreen4: MultiscreenLayout4Binding? = null
    private var bindingScreen5: MultiscreenLayout5Binding? = null
    private var bindingScreen6: MultiscreenLayout6Binding? = null
    /**
     * Picks the branch inside each screen's when. Only "1" to "4" are matched, and some screens
     * match fewer. The empty default or any other value matches nothing, so smallScreenPlayerView
     * then does nothing at all.
     */
    private var selectedBoxID: String = ""
    /**
     * One shared instance is used for all six layouts. Its c is called with the root of whichever
     * binding belongs to the current screenChoice.
     */
    private val constraintSetSmallScreen1 = ConstraintSet()
    /**
     * Set to false on every reset path in smallScreenPlayerView. It is never set to true there.
     */
    private var isFullScreenShowing: Boolean = false
    /**
     * Margins on these are rewritten in smallScreenPlayerView. Their layoutParams must be
     * ConstraintLayout.LayoutParams, or the cast there throws ClassCastException.
     */
    private var llScreen1: LinearLayout? = null
    private var llScreen2: LinearLayout? = null
    private var llScreen3: LinearLayout? = null
    private var llScreen4: LinearLayout? = null
    /**
     * Padding, background and focusability on these are reset in smallScreenPlayerView. The box
     * matching selectedBoxID also gets focus.
     */
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null
    private var bindingScreen1: MultiscreenLayoutDefaultBinding? = null
    /**
     * The empty string is handled the same as "screen1". Values other than "screen1" to "screen6"
     * match no branch, and smallScreenPlayerView then does nothing.
     */
    private var screenChoice: String = "screen1"

    // Hides the header/footer or the settings box if one is showing; otherwise resets the
    // margins, padding, background and focus of the video boxes for the selected screen and box.
    private fun smallScreenPlayerView() {
        // The dispatch is on screenChoice first, then on selectedBoxID. Every branch repeats the
        // same three-way check, so each call does only one of three things: hide the
        // header/footer, hide the settings box, or reset the selected box.
        if (screenChoice == "screen1" || screenChoice == "") {
            // The overlay checks sit inside each box branch. With a selectedBoxID outside "1" to
            // "4", even a visible header/footer or settings box is left showing.
            when (selectedBoxID) {
                "1" -> {
                    // The header/footer is checked before the settings box. If both are visible,
                    // the first call hides only the header/footer, the second hides the settings
                    // box, and only the third resets the box layout. A null header/footer compares
                    // unequal to VISIBLE, so it falls through to the next check.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE

                        }
                        // This returns early, so none of the margin, padding or focus changes
                        // below run on this call.
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            // RelativeLayout has no member of this name, so inside run this still
                            // writes the activity's field. It is cleared only when the settings
                            // box is the one being hidden.
                            blockLeftRightDPADEvent = false
                        }
                        // Like the header/footer case, this skips the box reset on this call.
                        return
                    } else {
                        // This runs on the screen1 root before constraintSetSmallScreen1.c and
                        // before the margin changes below. When bindingScreen1 is null, both calls
                        // receive null.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        // This is cleared before the layoutParams cast below. If that cast throws,
                        // the flag has already been set to false.
                        isFullScreenShowing = false
                        // The margin is 5 dp, converted with the display density. At density 2.0
                        // that gives 10f px. At density 1.5 it gives 7.5f, which toInt() below
                        // truncates to 7.
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // A null llScreen1 gives null params, so setMargins and the assignment are
                        // skipped. A non-null view whose layoutParams are not
                        // ConstraintLayout.LayoutParams throws here instead.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, smallMargin.toInt(), smallMargin.toInt())
                        // Assigning layoutParams back makes the view request a new layout.
                        // Changing the margins on the params object alone does not.
                        llScreen1?.layoutParams = params

                        // The padding is 3 dp. At density 2.0 that is 6 px. At density 1.5 it is
                        // 4.5, which toInt() truncates to 4, so it is never rounded up.
                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        // Restores the outline selector on the box being reset.
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable before requestFocus. requestFocus
                        // returns false on a view that is not focusable, and the other boxes need
                        // to be focusable to be reached by D-pad navigation.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        // Focus returns to the box that matches selectedBoxID.
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    // Same three-way check as box 1. Only one of the three actions happens per
                    // call.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // Same sequence as box 1, applied to llScreen2 and appVideoBox2 on the
                        // screen1 root.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 here, the left and bottom margins get the gap. Top and right
                        // are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(smallMargin.toInt(), 0, 0, smallMargin.toInt())
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 2
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    // Same three-way check as box 1. Only one of the three actions happens per
                    // call.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // Same sequence as box 1, applied to llScreen3 and appVideoBox3 on the
                        // screen1 root.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 here, the top and right margins get the gap. Left and bottom
                        // are set to 0.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            0,
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 3
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }

                "4" -> {
                    // Same three-way check as box 1. Only one of the three actions happens per
                    // call.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // Same sequence as box 1, applied to llScreen4 and appVideoBox4 on the
                        // screen1 root.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 4 here, the left and top margins get the gap. Right and bottom
                        // are set to 0.
                        val params =
                            (if (llScreen4 != null) llScreen4!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen4?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox4?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox4?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 4
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox4?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen2") {
            // The screen2 branches match the same four box IDs, but they set different margin
            // patterns on the same llScreen views.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // From here on, the screen2 root is passed to both calls. A null
                        // bindingScreen2 passes null.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen2, only the bottom margin is set. The other three
                        // sides are set to 0, unlike box 1 in screen1.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        // Focus goes to box 1 after all four boxes have been made focusable.
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen2 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen2, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen2 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 in screen2, the left, top and right margins all get the gap.
                        // Only the bottom is set to 0.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 3
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }

                "4" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen2 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 4 in screen2, the left and top margins get the gap. Right and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen4 != null) llScreen4!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen4?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox4?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox4?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox4?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen3") {
            // Only box IDs "1" to "3" have branches in screen3. With "4", nothing happens, not
            // even hiding a visible overlay.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen3 root is passed to both calls. A null bindingScreen3 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen3?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen3, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // In this layout only boxes 1 to 3 are made focusable. The focusability of
                        // appVideoBox4 is left as it was.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen3 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen3?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen3, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable here, the same as box 1 of this
                        // layout.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen3 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen3?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 in screen3, the left and top margins get the gap, unlike box 3
                        // in screen2, which also sets the right margin.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable before focus moves to box 3.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen4") {
            // As in screen3, only box IDs "1" to "3" have branches. Any other ID leaves every view
            // as it is.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen4 root is passed to both calls. A null bindingScreen4 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen4?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen4, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable in screen4. appVideoBox4 is not
                        // touched.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen4 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen4?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen4, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen4 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen4?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 in screen4, the left and top margins get the gap. Right and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable before focus moves to box 3.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }
            }
        } else if (screenChoice == "screen5") {
            // Only box IDs "1" and "2" have branches in screen5. "3", "4" or an empty ID does
            // nothing.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen5 root is passed to both calls. A null bindingScreen5 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen5?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen5, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable in this layout. Boxes 3 and 4 keep
                        // whatever focusability they had.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen5 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen5?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen5, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable before focus moves to box 2.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen6") {
            // As in screen5, only box IDs "1" and "2" have branches. Any other ID leaves overlays
            // and boxes unchanged.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen6 root is passed to both calls. A null bindingScreen6 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen6?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen6, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable in screen6, the same as in
                        // screen5.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen6 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen6?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen6, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable before focus moves to box 2.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

            }
        }
    }

}
