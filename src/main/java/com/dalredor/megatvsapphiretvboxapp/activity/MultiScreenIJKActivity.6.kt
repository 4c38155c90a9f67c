package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayoutDefaultBinding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4

/**
 * Four-pane player screen. Each pane N has its own player and controls, cached in fields ending in
 * N and taken from the screenN include of one shared binding.
 */
class MultiScreenIJKActivity : BaseActivity() {

    /**
     * Every view field below is read from this binding. It must be inflated before
     * initializeScreen1Params runs; if it is null, every field stays null and the safe calls make
     * the whole setup do nothing.
     */
    private var bindingScreen1: MultiscreenLayoutDefaultBinding? = null

    /**
     * This is the binding's top-level tempOverlay, not the per-pane viewDialogShadowN views that
     * are passed to each player.
     */
    private var viewDialogShadow: View? = null

    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null

    /**
     * Each pane has its own player class, so the four fields are not interchangeable.
     */
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null
    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatus3: LinearLayout? = null
    private var appVideoStatus4: LinearLayout? = null

    private var appVideoStatusText1: TextView? = null
    private var appVideoStatusText2: TextView? = null
    private var appVideoStatusText3: TextView? = null
    private var appVideoStatusText4: TextView? = null

    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var llAddChannel3: LinearLayout? = null
    private var llAddChannel4: LinearLayout? = null

    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null
    private var appVideoLoading4: ProgressBar? = null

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
    private var ivAudioSubtitleTrack1: ImageView? = null
    private var ivAudioSubtitleTrack2: ImageView? = null
    private var ivAudioSubtitleTrack3: ImageView? = null
    private var ivAudioSubtitleTrack4: ImageView? = null
    private var ivBackSettings1: ImageView? = null
    private var ivBackSettings2: ImageView? = null
    private var ivBackSettings3: ImageView? = null
    private var ivBackSettings4: ImageView? = null
    private var ivPlay1: ImageView? = null
    private var ivPlay2: ImageView? = null
    private var ivPlay3: ImageView? = null
    private var ivPlay4: ImageView? = null
    private var ivPause1: ImageView? = null
    private var ivPause2: ImageView? = null
    private var ivPause3: ImageView? = null
    private var ivPause4: ImageView? = null

    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null
    private var llCrop3: LinearLayout? = null
    private var llCrop4: LinearLayout? = null

    private var llScreen1: LinearLayout? = null
    private var llScreen2: LinearLayout? = null
    private var llScreen3: LinearLayout? = null
    private var llScreen4: LinearLayout? = null



    /**
     * Caches every pane's views, then wires focus, hides the overlays and passes each player its
     * views. The fields must be filled before the setActivity calls, because those calls read them
     * at call time.
     */
    private fun initializeScreen1Params() {
        viewDialogShadow = bindingScreen1?.tempOverlay

        appVideoBox1 = bindingScreen1?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen1?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen1?.screen3?.appVideoBox3
        appVideoBox4 = bindingScreen1?.screen4?.appVideoBox4

        videoView1 = bindingScreen1?.screen1?.videoView1
        videoView2 = bindingScreen1?.screen2?.videoView2
        videoView3 = bindingScreen1?.screen3?.videoView3
        videoView4 = bindingScreen1?.screen4?.videoView4

        appVideoStatus1 = bindingScreen1?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen1?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen1?.screen3?.appVideoStatus3
        appVideoStatus4 = bindingScreen1?.screen4?.appVideoStatus4

        appVideoStatusText1 = bindingScreen1?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen1?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen1?.screen3?.appVideoStatusText3
        appVideoStatusText4 = bindingScreen1?.screen4?.appVideoStatusText4

        llAddChannel1 = bindingScreen1?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen1?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen1?.screen3?.llAddChannel3
        llAddChannel4 = bindingScreen1?.screen4?.llAddChannel4

        appVideoLoading1 = bindingScreen1?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen1?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen1?.screen3?.appVideoLoading3
        appVideoLoading4 = bindingScreen1?.screen4?.appVideoLoading4

        llPlayerHeaderFooter1 = bindingScreen1?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen1?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen1?.screen3?.llPlayerHeaderFooter3
        llPlayerHeaderFooter4 = bindingScreen1?.screen4?.llPlayerHeaderFooter4


        rlSettingsBox1 = bindingScreen1?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen1?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen1?.screen3?.rlSettingsBox3
        rlSettingsBox4 = bindingScreen1?.screen4?.rlSettingsBox4

        ivBack1 = bindingScreen1?.screen1?.ivBack1
        ivBack2 = bindingScreen1?.screen2?.ivBack2
        ivBack3 = bindingScreen1?.screen3?.ivBack3
        ivBack4 = bindingScreen1?.screen4?.ivBack4

        ivAudioSubtitleTrack1 = bindingScreen1?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen1?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen1?.screen3?.ivAudioSubtitleTrack3
        ivAudioSubtitleTrack4 = bindingScreen1?.screen4?.ivAudioSubtitleTrack4

        ivBackSettings1 = bindingScreen1?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen1?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen1?.screen3?.ivBackSettings3
        ivBackSettings4 = bindingScreen1?.screen4?.ivBackSettings4

        ivPlay1 = bindingScreen1?.screen1?.ivPlay1
        ivPlay2 = bindingScreen1?.screen2?.ivPlay2
        ivPlay3 = bindingScreen1?.screen3?.ivPlay3
        ivPlay4 = bindingScreen1?.screen4?.ivPlay4

        ivPause1 = bindingScreen1?.screen1?.ivPause1
        ivPause2 = bindingScreen1?.screen2?.ivPause2
        ivPause3 = bindingScreen1?.screen3?.ivPause3
        ivPause4 = bindingScreen1?.screen4?.ivPause4

        llCrop1 = bindingScreen1?.screen1?.llCrop1
        llCrop2 = bindingScreen1?.screen2?.llCrop2
        llCrop3 = bindingScreen1?.screen3?.llCrop3
        llCrop4 = bindingScreen1?.screen4?.llCrop4

        // These come from the root binding, not from the screenN includes like the other views.
        llScreen1 = bindingScreen1?.llScreen1
        llScreen2 = bindingScreen1?.llScreen2
        llScreen3 = bindingScreen1?.llScreen3
        llScreen4 = bindingScreen1?.llScreen4

        // A safe-call assignment only evaluates its right side when the receiver is non-null. So
        // each !! here runs only for a box that exists and cannot throw. Each listener is built
        // with the same box it is attached to.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        appVideoBox3?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox3!!)
        appVideoBox4?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox4!!)

        // The header and footer of every pane start hidden. This happens before the players
        // receive these views in setActivity.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE
        llPlayerHeaderFooter4?.visibility = View.GONE

        // Only pane 1 asks for focus, so key navigation starts there. If box 1 is missing, no pane
        // asks for focus.
        appVideoBox1?.requestFocus()


        // Hand each player its own pane's controls and track-selection views
        videoView1?.setActivity(
            this, videoView1!!,
            appVideoStatus1,
            ivPlay1,
            ivPause1,
            appVideoStatusText1, appVideoLoading1,
            llAddChannel1,
            appVideoBox1,
            llPlayerHeaderFooter1,
            bindingScreen1?.screen1?.llAspectRatio1,
            bindingScreen1?.screen1?.appAspectRatioText1,
            bindingScreen1?.screen1?.layoutSubtitle1?.videoRadioGroup,
            bindingScreen1?.screen1?.layoutSubtitle1?.audioRadioGroup,
            bindingScreen1?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvSubFontSize,
            bindingScreen1?.screen1?.layoutSubtitle1?.flSubFontSize,
            bindingScreen1?.screen1?.viewDialogShadow1,
            bindingScreen1?.screen1?.tempView1


        )


        // Same argument order as pane 1, all taken from screen2. The argument list is positional,
        // so swapping two views of the same type would still compile but would wire the wrong
        // control. As with the focus listeners, videoView2!! is evaluated only when videoView2 is
        // non-null.
        videoView2?.setActivity(
            this, videoView2!!,
            appVideoStatus2,
            ivPlay2,
            ivPause2,
            appVideoStatusText2, appVideoLoading2,
            llAddChannel2,
            appVideoBox2,
            llPlayerHeaderFooter2,
            bindingScreen1?.screen2?.llAspectRatio2,
            bindingScreen1?.screen2?.appAspectRatioText2,
            bindingScreen1?.screen2?.layoutSubtitle2?.videoRadioGroup,
            bindingScreen1?.screen2?.layoutSubtitle2?.audioRadioGroup,
            bindingScreen1?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvSubFontSize,
            bindingScreen1?.screen2?.layoutSubtitle2?.flSubFontSize,
            bindingScreen1?.screen2?.viewDialogShadow2,
            bindingScreen1?.screen2?.tempView2



        )


        // Pane 3 uses the same positional order, with every view taken from screen3 and
        // layoutSubtitle3.
        videoView3?.setActivity(
            this, videoView3!!,
            appVideoStatus3,
            ivPlay3,
            ivPause3,
            appVideoStatusText3, appVideoLoading3,
            llAddChannel3,
            appVideoBox3,
            llPlayerHeaderFooter3,
            bindingScreen1?.screen3?.llAspectRatio3,
            bindingScreen1?.screen3?.appAspectRatioText3,
            bindingScreen1?.screen3?.layoutSubtitle3?.videoRadioGroup,
            bindingScreen1?.screen3?.layoutSubtitle3?.audioRadioGroup,
            bindingScreen1?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvSubFontSize,
            bindingScreen1?.screen3?.layoutSubtitle3?.flSubFontSize,
            bindingScreen1?.screen3?.viewDialogShadow3,
            bindingScreen1?.screen3?.tempView3


        )


        // Pane 4 uses the same positional order from screen4. Views that are missing from the
        // layout are passed as null rather than skipped, so the positions stay aligned.
        videoView4?.setActivity(
            this, videoView4!!,
            appVideoStatus4,
            ivPlay4,
            ivPause4,
            appVideoStatusText4, appVideoLoading4,
            llAddChannel4,
            appVideoBox4,
            llPlayerHeaderFooter4,
            bindingScreen1?.screen4?.llAspectRatio4,
            bindingScreen1?.screen4?.appAspectRatioText4,
            bindingScreen1?.screen4?.layoutSubtitle4?.videoRadioGroup,
            bindingScreen1?.screen4?.layoutSubtitle4?.audioRadioGroup,
            bindingScreen1?.screen4?.layoutSubtitle4?.subtitleRadioGroup,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvNoAudioTrack,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvNoVideoTrack,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvNoSubtitleTrack,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvSubFontSize,
            bindingScreen1?.screen4?.layoutSubtitle4?.flSubFontSize,
            bindingScreen1?.screen4?.viewDialogShadow4,
            bindingScreen1?.screen4?.tempView4

        )


    }

}
