package com.dalredor.megatvsapphiretvboxapp.activity

import android.widget.FrameLayout
import android.widget.ImageView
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
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Shows several player boxes in one of six layouts. screenChoice picks the layout, and
 * fullScreenPlayerView enlarges one box and points the shared player controls at that box's views.
 */
class MultiScreenIJKActivity : BaseActivity() {

    /**
     * Only the binding matching screenChoice is read. "screen1" (or "") uses bindingScreen1, and
     * "screen2" to "screen6" use bindingScreen2 to bindingScreen6. The others may stay null, and a
     * null root is passed on unchecked.
     */
    private var bindingScreen1: MultiscreenLayoutDefaultBinding? = null
    private var bindingScreen3: MultiscreenLayout3Binding? = null
    private var bindingScreen4: MultiscreenLayout4Binding? = null
    private var bindingScreen5: MultiscreenLayout5Binding? = null
    private var bindingScreen6: MultiscreenLayout6Binding? = null
    private var bindingScreen2: MultiscreenLayout2Binding? = null

    /**
     * Per-box fields numbered by box. Layouts "screen3" and "screen4" only touch boxes 1 to 3, and
     * "screen5" and "screen6" only boxes 1 and 2, so the higher-numbered fields are not read for
     * those layouts.
     */
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null

    /**
     * When box N is enlarged, its header/footer and settings box are copied into headerFooterFinal
     * and settingsBoxFinal.
     */
    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null
    private var llPlayerHeaderFooter3: LinearLayout? = null
    private var llPlayerHeaderFooter4: LinearLayout? = null
    private var rlSettingsBox1: RelativeLayout? = null
    private var rlSettingsBox2: RelativeLayout? = null
    private var rlSettingsBox3: RelativeLayout? = null
    private var rlSettingsBox4: RelativeLayout? = null
    private var ivBack1: ImageView? = null
    private var ivBack2: ImageView? = null
    private var ivBack3: ImageView? = null
    private var ivBack4: ImageView? = null
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null
    /**
     * When box N is enlarged, its llCropN is copied into llAspectRatioFinal.
     */
    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null
    private var llCrop3: LinearLayout? = null
    private var llCrop4: LinearLayout? = null

    /**
     * When box N is enlarged, its settings icon becomes ivSettingsFinal.
     */
    private var ivAudioSubtitleTrack1: ImageView? = null
    private var ivAudioSubtitleTrack2: ImageView? = null
    private var ivAudioSubtitleTrack3: ImageView? = null
    private var ivAudioSubtitleTrack4: ImageView? = null

    /**
     * When box N is enlarged, its settings close icon becomes ivCloseSettingsBoxFinal.
     */
    private var ivBackSettings1: ImageView? = null
    private var ivBackSettings2: ImageView? = null
    private var ivBackSettings3: ImageView? = null
    private var ivBackSettings4: ImageView? = null

    /**
     * When box N is enlarged, its play and pause icons become ivPlayFinal and ivPauseFinal, and
     * one of the two receives focus depending on whether that box's player is playing.
     */
    private var ivPlay1: ImageView? = null
    private var ivPlay2: ImageView? = null
    private var ivPlay3: ImageView? = null
    private var ivPlay4: ImageView? = null
    private var ivPause1: ImageView? = null
    private var ivPause2: ImageView? = null
    private var ivPause3: ImageView? = null
    private var ivPause4: ImageView? = null

    /**
     * These hold one box's views and are reassigned whenever a box is enlarged. They only refer to
     * a real box after fullScreenPlayerView has completed a branch, and until then they are null.
     */
    private var ivBackFinal: ImageView? = null
    private var ivPlayFinal: ImageView? = null
    private var ivPauseFinal: ImageView? = null
    private var ivSettingsFinal: ImageView? = null
    private var ivCloseSettingsBoxFinal: ImageView? = null
    private var headerFooterFinal: LinearLayout? = null
    /**
     * Typed as FrameLayout so it can hold any of the four player classes. Callers check the
     * concrete type with is before using player members such as isPlaying.
     */
    private var videoViewFinal: FrameLayout? = null
    private var settingsBoxFinal: RelativeLayout? = null

    private var llAspectRatioFinal: LinearLayout? = null

    /**
     * This is lateinit, so reading it before the first box is enlarged throws
     * UninitializedPropertyAccessException. fullScreenPlayerView sets it to the text "1" to "4",
     * not to a number.
     */
    private lateinit var selectedBoxID: String
    /**
     * Starts as "screen1". fullScreenPlayerView treats "" the same way and ignores any value it
     * has no branch for.
     */
    private var screenChoice = "screen1"

    /**
     * Outer containers whose margins are zeroed when their box is enlarged. Their layout params
     * must be ConstraintLayout.LayoutParams, or the cast in fullScreenPlayerView throws and the branch
     * stops.
     */
    private var llScreen1: LinearLayout? = null
    private var llScreen2: LinearLayout? = null
    private var llScreen3: LinearLayout? = null
    private var llScreen4: LinearLayout? = null

    /**
     * Stays 0 until a box is enlarged. After that it holds the value last passed to muteUnmute.
     */
    private var boxIDToMuteUnmute = 0
    /**
     * Set to true at the start of every branch in fullScreenPlayerView, before anything that can
     * throw, so it stays true even when the rest of the branch fails. Nothing here sets it back to
     * false.
     */
    private var isFullScreenShowing = false
    /**
     * There is one set per box number, shared by all six layouts. The same set's c is called with
     * the root of whichever layout screenChoice selects.
     */
    private val constraintSetLargeScreenBox1 = ConstraintSet()
    private val constraintSetLargeScreenBox2 = ConstraintSet()
    private val constraintSetLargeScreenBox3 = ConstraintSet()
    private val constraintSetLargeScreenBox4 = ConstraintSet()

    // Enlarges the chosen video box in the active layout and points the shared player controls at it.
    private fun fullScreenPlayerView(boxID: Int) {
        // Reused by every branch for the layout params of the enlarged box's outer container.
        var paramsOfMainLayout1: ConstraintLayout.LayoutParams?

        if (screenChoice.equals("screen1") || screenChoice.equals("")) {
            when (boxID) {
                1 -> {
                    // Each branch runs in a try with an empty catch. If a step fails, fields
                    // assigned before it keep their new values, every later step is skipped, and
                    // nothing is logged or shown.
                    try {
                        // The flag and box number are set first, so they record the request even
                        // when a later step in this branch throws.
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        // The callback is registered on the root before c is called on that same
                        // root. Both receive null when this layout's binding is unset.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen1?.rootLayout)

                        // Only the enlarged box stays focusable, so D-pad focus cannot land on
                        // another box while this one fills the layout.
                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        // Padding is cleared and the unfocused outline is set on the enlarged box.
                        // The lines that follow zero the outer margins of llScreen1 the same way.
                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        // The cast is nullable. A null llScreen1 gives null and the margin call is
                        // skipped. Layout params of any other class throw ClassCastException,
                        // which the catch swallows, so none of the shared controls below get
                        // wired.
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        // Assigning layoutParams back, instead of only changing the object, makes
                        // the view request a new layout, so the zero margins take effect.
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        // The box 1 views become the shared controls. They are assigned before the
                        // helper calls below, which take no box argument. If those calls read
                        // these fields, moving them above this block would run them against the
                        // previously enlarged box's views.
                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        // The order is stop, show, schedule. The earlier header/footer runnable is
                        // stopped before the new header is shown and autoHideAfterFewSeconds is
                        // called with 2000, so the auto-hide scheduled here is the latest one.
                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        // The is check guards both the cast and the isPlaying read. If videoView1
                        // is null or of another type, neither play nor pause receives focus.
                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            // Focus goes to pause while the player is playing and to play
                            // otherwise, so the focused control is the one that changes the
                            // current state.
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                // Same steps as box 1, using the box 2 views, constraintSetLargeScreenBox2 and box
                // number 2.
                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen1?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        // The type check matches the class assigned for box 2,
                        // SmartersPlayerIJKMultiscreen2, so a box always checks only its own
                        // player class.
                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                // Same steps as box 1, using the box 3 views, constraintSetLargeScreenBox3 and box
                // number 3.
                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen1?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                // Same steps as box 1, using the box 4 views, constraintSetLargeScreenBox4 and box
                // number 4.
                4 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "4"
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox4.applyTo(bindingScreen1?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(true)

                        appVideoBox4?.setPadding(0, 0, 0, 0)
                        appVideoBox4?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen4?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen4?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter4
                        settingsBoxFinal = rlSettingsBox4
                        ivBackFinal = ivBack4
                        ivSettingsFinal = ivAudioSubtitleTrack4
                        ivCloseSettingsBoxFinal = ivBackSettings4
                        this@MultiScreenIJKActivity.videoViewFinal = videoView4
                        ivPlayFinal = ivPlay4
                        ivPauseFinal = ivPause4
                        llAspectRatioFinal = llCrop4

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 4
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen4) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen4).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen2")) {
            // "screen2" repeats the four "screen1" branches, using bindingScreen2's root layout
            // instead.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                4 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "4"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox4.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(true)

                        appVideoBox4?.setPadding(0, 0, 0, 0)
                        appVideoBox4?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen4?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen4?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter4
                        settingsBoxFinal = rlSettingsBox4
                        ivBackFinal = ivBack4
                        ivSettingsFinal = ivAudioSubtitleTrack4
                        ivCloseSettingsBoxFinal = ivBackSettings4
                        this@MultiScreenIJKActivity.videoViewFinal = videoView4
                        ivPlayFinal = ivPlay4
                        ivPauseFinal = ivPause4
                        llAspectRatioFinal = llCrop4

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 4
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen4) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen4).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen3")) {
            // "screen3" has no box 4 branch, so boxID 4 does nothing here. Only boxes 1 to 3 have
            // their focusability changed, and appVideoBox4 keeps whatever it had.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen3?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen3?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen3?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen4")) {
            // "screen4" likewise handles only boxes 1 to 3, on bindingScreen4's root. boxID 4
            // matches no branch and has no effect.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen4?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 4
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen4?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen4?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen5")) {
            // "screen5" handles only boxes 1 and 2. boxIDs 3 and 4 do nothing, and appVideoBox3
            // and appVideoBox4 keep their focusability.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen5?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen5?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen6")) {
            // "screen6" follows the same pattern as "screen5" on bindingScreen6's root: boxes 1
            // and 2 only.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen6?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen6?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
