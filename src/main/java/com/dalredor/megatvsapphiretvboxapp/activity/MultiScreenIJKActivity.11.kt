package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout6Binding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2

class MultiScreenIJKActivity : BaseActivity() {

    private var bindingScreen6: MultiscreenLayout6Binding? = null

    /**
     * The two screens use different player classes, so they cannot be swapped between slots.
     */
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null

    // Video & grid layout
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var llScreen1: LinearLayout? = null
    private var llScreen2: LinearLayout? = null

    // Status / channel UI
    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatusText1: TextView? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatusText2: TextView? = null
    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null

    private var ivPause1: ImageView? = null
    private var ivPlay1: ImageView? = null

    private var ivPause2: ImageView? = null
    private var ivPlay2: ImageView? = null

    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null

    // Crop
    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null

    // Dialog shadow view
    private var viewDialogShadow: View? = null

    private var ivBack1: ImageView? = null
    private var ivBack2: ImageView? = null
    private var rlSettingsBox1: RelativeLayout? = null
    private var rlSettingsBox2: RelativeLayout? = null

    private var ivAudioSubtitleTrack1: ImageView? = null

    private var ivAudioSubtitleTrack2: ImageView? = null

    private var ivBackSettings1: ImageView? = null
    private var ivBackSettings2: ImageView? = null

    /**
     * Copies views out of bindingScreen6, so it must run after the binding is set. If the binding
     * is null, every field stays null and each guarded step below is skipped without error.
     */
    private fun initializeScreen6Params() {
        // This overlay comes from the root binding and is shared. Each player instead gets its own
        // viewDialogShadow1 or viewDialogShadow2 from its screen binding.
        viewDialogShadow = bindingScreen6?.tempOverlay
        appVideoBox1 = bindingScreen6?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen6?.screen2?.appVideoBox2


        videoView1 = bindingScreen6?.screen1?.videoView1
        videoView2 = bindingScreen6?.screen2?.videoView2


        appVideoStatus1 = bindingScreen6?.screen1?.appVideoStatus1

        appVideoStatus2 = bindingScreen6?.screen2?.appVideoStatus2

        appVideoStatusText1 = bindingScreen6?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen6?.screen2?.appVideoStatusText2

        llAddChannel1 = bindingScreen6?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen6?.screen2?.llAddChannel2


        appVideoLoading1 = bindingScreen6?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen6?.screen2?.appVideoLoading2

        llPlayerHeaderFooter1 = bindingScreen6?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen6?.screen2?.llPlayerHeaderFooter2

        rlSettingsBox1 = bindingScreen6?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen6?.screen2?.rlSettingsBox2

        // Back button references for each multiscreen
        ivBack1 = bindingScreen6?.screen1?.ivBack1
        ivBack2 = bindingScreen6?.screen2?.ivBack2

        ivAudioSubtitleTrack1 = bindingScreen6?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen6?.screen2?.ivAudioSubtitleTrack2

        ivBackSettings1 = bindingScreen6?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen6?.screen2?.ivBackSettings2

        // Play/Pause buttons for player control
        ivPlay1 = bindingScreen6?.screen1?.ivPlay1
        ivPlay2 = bindingScreen6?.screen2?.ivPlay2
        ivPause1 = bindingScreen6?.screen1?.ivPause1
        ivPause2 = bindingScreen6?.screen2?.ivPause2

        llCrop1 = bindingScreen6?.screen1?.llCrop1
        llCrop2 = bindingScreen6?.screen2?.llCrop2

        // These containers belong to the root layout, not to the per-screen bindings, so they
        // resolve even if a screen sub-binding is null.
        llScreen1 = bindingScreen6?.llScreen1
        llScreen2 = bindingScreen6?.llScreen2

        // Add focus listeners
        if (appVideoBox1 != null) {
            // Each box gets its own listener instance built with that same box.
            appVideoBox1!!.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        }
        if (appVideoBox2 != null) {
            appVideoBox2!!.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        }

        // Initially hide headers
        if (llPlayerHeaderFooter1 != null) {
            llPlayerHeaderFooter1!!.visibility = View.GONE
        }
        if (llPlayerHeaderFooter2 != null) {
            llPlayerHeaderFooter2!!.visibility = View.GONE
        }

        // Runs after the focus listeners are attached, so OnFocusChangeListenerMain sees this
        // first focus change. Screen 1 always starts focused; screen 2 gets focus only through
        // navigation.
        if (appVideoBox1 != null) {
            appVideoBox1!!.requestFocus()
        }

        // Every view passed here must come from screen1, and the call for videoView2 must take
        // only screen2 views. Mixing them would tie one player's controls and status views to the
        // other screen. A view missing from the layout is passed as null rather than skipping the
        // call.
        if (videoView1 != null) {
            // videoView1 is passed both as the receiver and as an argument, so any swap must
            // change both places together.
            videoView1!!.setActivity(
                this@MultiScreenIJKActivity,
                videoView1,
                appVideoStatus1,
                ivPlay1,
                ivPause1,
                appVideoStatusText1,
                appVideoLoading1,
                llAddChannel1,
                appVideoBox1,
                llPlayerHeaderFooter1,
                bindingScreen6?.screen1?.llAspectRatio1,
                bindingScreen6?.screen1?.appAspectRatioText1,
                bindingScreen6?.screen1?.layoutSubtitle1?.videoRadioGroup,
                bindingScreen6?.screen1?.layoutSubtitle1?.audioRadioGroup,
                bindingScreen6?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvSubFontSize,
                bindingScreen6?.screen1?.layoutSubtitle1?.flSubFontSize,
                bindingScreen6?.screen1?.viewDialogShadow1,
                bindingScreen6?.screen1?.tempView1
            )
        }
        if (videoView2 != null) {
            videoView2!!.setActivity(
                this@MultiScreenIJKActivity,
                videoView2,
                appVideoStatus2,
                ivPlay2,
                ivPause2,
                appVideoStatusText2,
                appVideoLoading2,
                llAddChannel2,
                appVideoBox2,
                llPlayerHeaderFooter2,
                bindingScreen6?.screen2?.llAspectRatio2,
                bindingScreen6?.screen2?.appAspectRatioText2,
                bindingScreen6?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen6?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen6?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen6?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen6?.screen2?.viewDialogShadow2,
                bindingScreen6?.screen2?.tempView2
            )
        }


    }
}
