package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout3Binding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3

class MultiScreenIJKActivity : BaseActivity() {

    /**
     * If this is still null when initializeScreen3Params runs, every field below stays null and
     * each safe call is skipped, so nothing is wired and nothing throws. The binding must be
     * assigned first.
     */
    private var bindingScreen3: MultiscreenLayout3Binding? = null

    /**
     * The suffix 1, 2 or 3 on every field in this class matches the screen1, screen2 or screen3
     * include it is read from. Each screen has its own player class.
     */
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null

    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null

    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null

    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatus3: LinearLayout? = null

    private var appVideoStatusText1: TextView? = null
    private var appVideoStatusText2: TextView? = null
    private var appVideoStatusText3: TextView? = null

    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var llAddChannel3: LinearLayout? = null

    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null
    private var llPlayerHeaderFooter3: LinearLayout? = null

    private var rlSettingsBox1: RelativeLayout? = null
    private var rlSettingsBox2: RelativeLayout? = null
    private var rlSettingsBox3: RelativeLayout? = null

    private var ivBack1: ImageView? = null
    private var ivBack2: ImageView? = null
    private var ivBack3: ImageView? = null
    private var ivAudioSubtitleTrack1: ImageView? = null
    private var ivAudioSubtitleTrack2: ImageView? = null
    private var ivAudioSubtitleTrack3: ImageView? = null
    private var ivBackSettings1: ImageView? = null
    private var ivBackSettings2: ImageView? = null
    private var ivBackSettings3: ImageView? = null
    private var ivPlay1: ImageView? = null
    private var ivPlay2: ImageView? = null
    private var ivPlay3: ImageView? = null
    private var ivPause1: ImageView? = null
    private var ivPause2: ImageView? = null
    private var ivPause3: ImageView? = null
    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null
    private var llCrop3: LinearLayout? = null

    private  var llScreen1 : LinearLayout?=null
    private  var llScreen2 : LinearLayout?=null
    private  var llScreen3 : LinearLayout?=null

    private var viewDialogShadow: View? = null

    // Reads the three player screens' views from the screen 3 binding, attaches focus
    // listeners, hides the header/footers and hands each player its views.
    private fun initializeScreen3Params() {
        // This is the activity-wide overlay. It is a different view from the per-screen
        // viewDialogShadow1..3 handed to each player.
        viewDialogShadow = bindingScreen3?.tempOverlay

        // Each view must come from the include with the same number as its field. Crossing them
        // would hand one screen's views to another screen's player.
        appVideoBox1 = bindingScreen3?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen3?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen3?.screen3?.appVideoBox3

        videoView1 = bindingScreen3?.screen1?.videoView1
        videoView2 = bindingScreen3?.screen2?.videoView2
        videoView3 = bindingScreen3?.screen3?.videoView3

        appVideoStatus1 = bindingScreen3?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen3?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen3?.screen3?.appVideoStatus3

        appVideoStatusText1 = bindingScreen3?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen3?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen3?.screen3?.appVideoStatusText3

        llAddChannel1 = bindingScreen3?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen3?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen3?.screen3?.llAddChannel3

        appVideoLoading1 = bindingScreen3?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen3?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen3?.screen3?.appVideoLoading3

        llPlayerHeaderFooter1 = bindingScreen3?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen3?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen3?.screen3?.llPlayerHeaderFooter3

        rlSettingsBox1 = bindingScreen3?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen3?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen3?.screen3?.rlSettingsBox3

        ivBack1 = bindingScreen3?.screen1?.ivBack1
        ivBack2 = bindingScreen3?.screen2?.ivBack2
        ivBack3 = bindingScreen3?.screen3?.ivBack3

        ivAudioSubtitleTrack1 = bindingScreen3?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen3?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen3?.screen3?.ivAudioSubtitleTrack3

        ivBackSettings1 = bindingScreen3?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen3?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen3?.screen3?.ivBackSettings3

        ivPlay1 = bindingScreen3?.screen1?.ivPlay1
        ivPlay2 = bindingScreen3?.screen2?.ivPlay2
        ivPlay3 = bindingScreen3?.screen3?.ivPlay3
        ivPause1 = bindingScreen3?.screen1?.ivPause1
        ivPause2 = bindingScreen3?.screen2?.ivPause2
        ivPause3 = bindingScreen3?.screen3?.ivPause3

        llCrop1 = bindingScreen3?.screen1?.llCrop1
        llCrop2 = bindingScreen3?.screen2?.llCrop2
        llCrop3 = bindingScreen3?.screen3?.llCrop3

        // Unlike the views above, these containers live in the root layout rather than inside a
        // screen include.
        llScreen1= bindingScreen3?.llScreen1
        llScreen2= bindingScreen3?.llScreen2
        llScreen3= bindingScreen3?.llScreen3

        // The safe-call assignment evaluates its right side only when appVideoBox1 is non-null, so
        // the !! here can never throw. A missing box just gets no listener.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        appVideoBox3?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox3!!)

        // The same header/footer views are handed to the players below, so the players start with
        // these views hidden.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE

        // This runs after the three focus listeners are attached, so the initial focus landing on
        // screen 1 passes through OnFocusChangeListenerMain like any later focus move.
        appVideoBox1?.requestFocus()

        // The arguments are positional and must stay in the order setActivity declares. The player
        // is passed itself as the second argument. If layoutSubtitle1 is null, all six track and
        // font arguments arrive as null together.
        videoView1?.setActivity(
            this,
            videoView1,
            appVideoStatus1,
            ivPlay1,
            ivPause1,
            appVideoStatusText1,
            appVideoLoading1,
            llAddChannel1,
            appVideoBox1,
            llPlayerHeaderFooter1, // Can be null
            bindingScreen3?.screen1?.llAspectRatio1,
            bindingScreen3?.screen1?.appAspectRatioText1,
            bindingScreen3?.screen1?.layoutSubtitle1?.videoRadioGroup,
            bindingScreen3?.screen1?.layoutSubtitle1?.audioRadioGroup,
            bindingScreen3?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
            bindingScreen3?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
            bindingScreen3?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
            bindingScreen3?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                 bindingScreen3?.screen1?.layoutSubtitle1?.tvSubFontSize,
            bindingScreen3?.screen1?.layoutSubtitle1?.flSubFontSize,
            bindingScreen3?.screen1?.viewDialogShadow1,
            bindingScreen3?.screen1?.tempView1
        )
        // Same wiring as screen 1, using only screen2 views and layoutSubtitle2.
        videoView2?.setActivity(
            this,
            videoView2,
            appVideoStatus2,
            ivPlay2,
            ivPause2,
            appVideoStatusText2,
            appVideoLoading2,
            llAddChannel2,
            appVideoBox2,
            llPlayerHeaderFooter2, // Can be null
            bindingScreen3?.screen2?.llAspectRatio2,
            bindingScreen3?.screen2?.appAspectRatioText2,
            bindingScreen3?.screen2?.layoutSubtitle2?.videoRadioGroup,
            bindingScreen3?.screen2?.layoutSubtitle2?.audioRadioGroup,
            bindingScreen3?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvSubFontSize,
            bindingScreen3?.screen2?.layoutSubtitle2?.flSubFontSize,
            bindingScreen3?.screen2?.viewDialogShadow2,
            bindingScreen3?.screen2?.tempView2
        )
        // Same wiring as screen 1, using only screen3 views and layoutSubtitle3.
        videoView3?.setActivity(
            this,
            videoView3,
            appVideoStatus3,
            ivPlay3,
            ivPause3,
            appVideoStatusText3,
            appVideoLoading3,
            llAddChannel3,
            appVideoBox3,
            llPlayerHeaderFooter3, // Can be null
            bindingScreen3?.screen3?.llAspectRatio3,
            bindingScreen3?.screen3?.appAspectRatioText3,
            bindingScreen3?.screen3?.layoutSubtitle3?.videoRadioGroup,
            bindingScreen3?.screen3?.layoutSubtitle3?.audioRadioGroup,
            bindingScreen3?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvSubFontSize,
            bindingScreen3?.screen3?.layoutSubtitle3?.flSubFontSize,
            bindingScreen3?.screen3?.viewDialogShadow3,
            bindingScreen3?.screen3?.tempView3
        )

    }
}
