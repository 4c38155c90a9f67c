package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout2Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout3Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout4Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout5Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout6Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayoutDefaultBinding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

// This file holds one part of the MultiScreenIJKActivity class: the code that lays out
// the chosen multi-screen layout, inflates its binding, and starts playback on it.
// Members declared in other parts and used here:
//   private fun initializeScreen1Params()
//   private fun initializeScreen2Params()
//   private fun initializeScreen3Params()
//   private fun initializeScreen4Params()
//   private fun initializeScreen5Params()
//   private fun initializeScreen6Params()
//   private fun requestfocus(i: Int, visibility: Boolean, showVideoView: Boolean)
//   private fun setupClickListener()
//   private fun setupLongClickListener()
//   fun release(i: Int)
// playFirstTime is also called here and is declared elsewhere in the class.
class MultiScreenIJKActivity : BaseActivity() {

    /**
     * Expected values are "screen1" through "screen6". Any other string falls to the default
     * layout in setLayout.
     */
    private var screenChoice = "screen1"

    private var channelNum1: String? = null

    private var llAddChannel1: LinearLayout? = null

    /**
     * Reset before the listeners are attached, so the new layout starts with D-pad input accepted.
     */
    private var blockAllDPADEvents = false
    private var bindingScreen1: MultiscreenLayoutDefaultBinding? = null
    private var bindingScreen2: MultiscreenLayout2Binding? = null
    private var bindingScreen3: MultiscreenLayout3Binding? = null
    private var bindingScreen4: MultiscreenLayout4Binding? = null
    private var bindingScreen5: MultiscreenLayout5Binding? = null
    private var bindingScreen6: MultiscreenLayout6Binding? = null

    private var appVideoStatus1: LinearLayout? = null

    private var appVideoStatusText1: TextView? = null

    private var appVideoLoading1: ProgressBar? = null

    private lateinit var mFilePath1: String

    /**
     * These sets are shared by every layout and are overwritten each time setLayout runs. The
     * small set holds the layout as inflated, and each large set holds one box's enlarged
     * arrangement.
     */
    private val constraintSetSmallScreen1 = ConstraintSet()
    private val constraintSetLargeScreenBox1 = ConstraintSet()
    private val constraintSetLargeScreenBox2 = ConstraintSet()
    private val constraintSetLargeScreenBox3 = ConstraintSet()
    private val constraintSetLargeScreenBox4 = ConstraintSet()

    var context: Context? = null

    private var videoView1: SmartersPlayerIJKMultiscreen1? = null

    private fun setLayout() {

        // release(0) runs before any new binding is inflated, so it still acts on whatever layout
        // was shown before this call.
        release(0)

        when (screenChoice) {
            "screen1" -> {
                // Only this branch is wrapped. Any failure while inflating or loading constraints
                // is swallowed, and initializeScreen1Params still runs, possibly with
                // bindingScreen1 null or left from an earlier call.
                try {
                    bindingScreen1 = MultiscreenLayoutDefaultBinding.inflate(layoutInflater).apply {
                        root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                    }
                    setContentView(bindingScreen1?.root)
                    if (AppConst.useCustomAppBackgrounds) {
                        bindingScreen1?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                    }
                    // clone reads the constraints of the inflated rootLayout. It runs after
                    // setContentView, so it captures the layout as first shown and gives the
                    // small-screen state to return to.
                    constraintSetSmallScreen1.clone(bindingScreen1?.rootLayout)

                    constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_default_screen1)
                    constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_default_screen2)
                    constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_default_screen3)
                    constraintSetLargeScreenBox4.load(context, R.layout.multiscreen_layout_default_screen4)

                } catch (e: Exception) {
                }
                initializeScreen1Params()

            }
            "screen2" -> {
                bindingScreen2 = MultiscreenLayout2Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen2?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen2?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen2?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_2_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_2_screen2)
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_2_screen3)
                constraintSetLargeScreenBox4.load(context, R.layout.multiscreen_layout_2_screen4)

                initializeScreen2Params()
            }
            "screen3" -> {
                bindingScreen3 = MultiscreenLayout3Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen3?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen3?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen3?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_3_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_3_screen2)
                // This layout loads only three large-box sets. constraintSetLargeScreenBox4 is not
                // reloaded and keeps what an earlier layout put in it.
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_3_screen3)

                initializeScreen3Params()
            }
            "screen4" -> {
                bindingScreen4 = MultiscreenLayout4Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen4?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen4?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen4?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_4_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_4_screen2)
                // As with "screen3", only three boxes are loaded here and
                // constraintSetLargeScreenBox4 is left untouched.
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_4_screen3)

                initializeScreen4Params()
            }
            "screen5" -> {
                bindingScreen5 = MultiscreenLayout5Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen5?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen5?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen5?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_5_screen1)
                // Only two boxes are loaded for this layout. constraintSetLargeScreenBox3 and
                // constraintSetLargeScreenBox4 keep their earlier contents.
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_5_screen2)

                initializeScreen5Params()
            }
            "screen6" -> {
                bindingScreen6 = MultiscreenLayout6Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen6?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen6?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen6?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_6_screen1)
                // Same as "screen5": only the first two large-box sets are replaced.
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_6_screen2)
                initializeScreen6Params()
            }
            else -> {
                // An unknown choice builds the same layout as "screen1" but without the try, so a
                // failure here propagates.
                bindingScreen1 = MultiscreenLayoutDefaultBinding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen1?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen1?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen1?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_default_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_default_screen2)
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_default_screen3)
                constraintSetLargeScreenBox4.load(context, R.layout.multiscreen_layout_default_screen4)

                initializeScreen1Params()
            }
        }


        /*set click listener of multiscreen*/
        blockAllDPADEvents = false
        // Listeners are set up after the params initialiser for the chosen layout has run, so they
        // attach to the views of the binding just inflated.
        setupClickListener()
        setupLongClickListener()

        // Playback starts only when channelNum1 is not "0" and mFilePath1 is not empty. A null
        // channelNum1 passes the first check. mFilePath1 is lateinit, so it must be assigned
        // before setLayout runs or this read throws.
        if (channelNum1 != "0" && mFilePath1 != "") {
            // Only the six known choices start playback. An unknown screenChoice gets the default
            // layout above, but none of these branches matches it and the else below is not
            // reached either, so neither playFirstTime nor requestfocus runs.
            if (screenChoice == "screen1") {
                // Each branch passes only slot 1's views, taken from the screen1 include of the
                // active binding. The player, loading, status and add-channel views come from
                // fields, not from the binding.
                playFirstTime(
                    bindingScreen1?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen1?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen1?.screen1?.progressBar1,
                    bindingScreen1?.screen1?.tvCurrentProgram1,
                    bindingScreen1?.screen1?.tvCurrentTime1,
                    bindingScreen1?.screen1?.tvNextProgram1,
                    bindingScreen1?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen2") {
                playFirstTime(
                    bindingScreen2?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen2?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen2?.screen1?.progressBar1,
                    bindingScreen2?.screen1?.tvCurrentProgram1,
                    bindingScreen2?.screen1?.tvCurrentTime1,
                    bindingScreen2?.screen1?.tvNextProgram1,
                    bindingScreen2?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen3") {
                playFirstTime(
                    bindingScreen3?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen3?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen3?.screen1?.progressBar1,
                    bindingScreen3?.screen1?.tvCurrentProgram1,
                    bindingScreen3?.screen1?.tvCurrentTime1,
                    bindingScreen3?.screen1?.tvNextProgram1,
                    bindingScreen3?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen4") {
                playFirstTime(
                    bindingScreen4?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen4?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen4?.screen1?.progressBar1,
                    bindingScreen4?.screen1?.tvCurrentProgram1,
                    bindingScreen4?.screen1?.tvCurrentTime1,
                    bindingScreen4?.screen1?.tvNextProgram1,
                    bindingScreen4?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen5") {
                playFirstTime(
                    bindingScreen5?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen5?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen5?.screen1?.progressBar1,
                    bindingScreen5?.screen1?.tvCurrentProgram1,
                    bindingScreen5?.screen1?.tvCurrentTime1,
                    bindingScreen5?.screen1?.tvNextProgram1,
                    bindingScreen5?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen6") {
                playFirstTime(
                    bindingScreen6?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen6?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen6?.screen1?.progressBar1,
                    bindingScreen6?.screen1?.tvCurrentProgram1,
                    bindingScreen6?.screen1?.tvCurrentTime1,
                    bindingScreen6?.screen1?.tvNextProgram1,
                    bindingScreen6?.screen1?.tvNextProgramTime1,
                )
            }
        } else {
            // With no channel or no path, slot 1 takes focus with its status view and video view
            // hidden.
            requestfocus(1, visibility = false, showVideoView = false)
        }


    }
}
