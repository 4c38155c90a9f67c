package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout4Binding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3

/**
 * Hosts three player screens from one MultiscreenLayout4Binding and keeps each screen's views in
 * fields with suffix 1, 2 or 3, matching screen1, screen2 and screen3 in the binding.
 */
class MultiScreenIJKActivity : BaseActivity() {

    private var llScreen1: LinearLayout? = null
    private var llScreen2: LinearLayout? = null
    private var llScreen3: LinearLayout? = null
    /**
     * Must be assigned before initializeScreen4Params runs. If it is null, every field below stays
     * null and every step that uses them is skipped without an error, so no player is set up.
     */
    private var bindingScreen4: MultiscreenLayout4Binding? = null
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null
    /**
     * Each screen has its own player class, so these three fields cannot be swapped or collected
     * into one typed list.
     */
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatus3: LinearLayout? = null
    private var appVideoStatusText1: TextView? = null
    private var appVideoStatusText2: TextView? = null
    private var appVideoStatusText3: TextView? = null
    private var ivPlay1: ImageView? = null
    private var ivPlay2: ImageView? = null
    private var ivPlay3: ImageView? = null
    private var ivPause1: ImageView? = null
    private var ivPause2: ImageView? = null
    private var ivPause3: ImageView? = null
    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var llAddChannel3: LinearLayout? = null
    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null
    private var llPlayerHeaderFooter3: LinearLayout? = null
    private var ivBack1: ImageView? = null
    private var ivBack2: ImageView? = null
    private var ivBack3: ImageView? = null
    private var ivAudioSubtitleTrack1: ImageView? = null
    private var ivAudioSubtitleTrack2: ImageView? = null
    private var ivAudioSubtitleTrack3: ImageView? = null
    private var ivBackSettings1: ImageView? = null
    private var ivBackSettings2: ImageView? = null
    private var ivBackSettings3: ImageView? = null
    private var rlSettingsBox1: RelativeLayout? = null
    private var rlSettingsBox2: RelativeLayout? = null
    private var rlSettingsBox3: RelativeLayout? = null
    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null
    private var llCrop3: LinearLayout? = null
    private var viewDialogShadow: View? = null

    /**
     * Order matters here. Fields are copied first because the setActivity calls below receive
     * them. Listeners are attached before the first requestFocus. Headers are hidden before the
     * players get them.
     */
    private fun initializeScreen4Params() {
        // This is the overlay of the whole layout. It is separate from the per-screen
        // viewDialogShadow1..3 that each player receives.
        viewDialogShadow = bindingScreen4?.tempOverlay

        // Copy the views of the three player screens from the binding.
        appVideoBox1 = bindingScreen4?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen4?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen4?.screen3?.appVideoBox3
        videoView1 = bindingScreen4?.screen1?.videoView1
        videoView2 = bindingScreen4?.screen2?.videoView2
        videoView3 = bindingScreen4?.screen3?.videoView3
        appVideoStatus1 = bindingScreen4?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen4?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen4?.screen3?.appVideoStatus3
        appVideoStatusText1 = bindingScreen4?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen4?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen4?.screen3?.appVideoStatusText3
        llAddChannel1 = bindingScreen4?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen4?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen4?.screen3?.llAddChannel3
        appVideoLoading1 = bindingScreen4?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen4?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen4?.screen3?.appVideoLoading3
        llPlayerHeaderFooter1 = bindingScreen4?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen4?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen4?.screen3?.llPlayerHeaderFooter3
        rlSettingsBox1 = bindingScreen4?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen4?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen4?.screen3?.rlSettingsBox3
        ivBack1 = bindingScreen4?.screen1?.ivBack1
        ivBack2 = bindingScreen4?.screen2?.ivBack2
        ivBack3 = bindingScreen4?.screen3?.ivBack3
        ivAudioSubtitleTrack1 = bindingScreen4?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen4?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen4?.screen3?.ivAudioSubtitleTrack3
        ivBackSettings1 = bindingScreen4?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen4?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen4?.screen3?.ivBackSettings3
        ivPlay1 = bindingScreen4?.screen1?.ivPlay1
        ivPlay2 = bindingScreen4?.screen2?.ivPlay2
        ivPlay3 = bindingScreen4?.screen3?.ivPlay3
        ivPause1 = bindingScreen4?.screen1?.ivPause1
        ivPause2 = bindingScreen4?.screen2?.ivPause2
        ivPause3 = bindingScreen4?.screen3?.ivPause3

        llCrop1 = bindingScreen4?.screen1?.llCrop1
        llCrop2 = bindingScreen4?.screen2?.llCrop2
        llCrop3 = bindingScreen4?.screen3?.llCrop3

        // These containers come from the root binding, not from the screen sub-bindings like the
        // views above.
        llScreen1 = bindingScreen4?.llScreen1
        llScreen2 = bindingScreen4?.llScreen2
        llScreen3 = bindingScreen4?.llScreen3

        // Each box gets its own listener built with that box. It is attached before the
        // requestFocus call below, so the initial focus on box 1 already goes through it.
        appVideoBox1?.let { it.onFocusChangeListener = OnFocusChangeListenerMain(it) }
        appVideoBox2?.let { it.onFocusChangeListener = OnFocusChangeListenerMain(it) }
        appVideoBox3?.let { it.onFocusChangeListener = OnFocusChangeListenerMain(it) }

        // All three screens start with header and footer hidden, and each player is handed its bar
        // already hidden.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE

        // Only box 1 takes focus, so screen 1 is the starting screen.
        appVideoBox1?.requestFocus()

        // The arguments are positional and all belong to screen 1. Passing a view from another
        // screen would connect this player to that screen's controls. The player is also passed as
        // its own second argument. The aspect-ratio, subtitle, shadow and temp views are read
        // straight from the binding because they have no field. If layoutSubtitle1 is null, the
        // seven subtitle-panel arguments are null.
        videoView1?.let { videoView ->
            videoView.setActivity(
                this,
                videoView,
                appVideoStatus1,
                ivPlay1,
                ivPause1,
                appVideoStatusText1,
                appVideoLoading1,
                llAddChannel1,
                appVideoBox1,
                llPlayerHeaderFooter1,
                bindingScreen4?.screen1?.llAspectRatio1,
                bindingScreen4?.screen1?.appAspectRatioText1,
                bindingScreen4?.screen1?.layoutSubtitle1?.videoRadioGroup,
                bindingScreen4?.screen1?.layoutSubtitle1?.audioRadioGroup,
                bindingScreen4?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvSubFontSize,
                bindingScreen4?.screen1?.layoutSubtitle1?.flSubFontSize,
                bindingScreen4?.screen1?.viewDialogShadow1,
                bindingScreen4?.screen1?.tempView1
            )
        }

        // Same argument order as screen 1, with every view taken from screen2 and layoutSubtitle2.
        videoView2?.let { videoView ->
            videoView.setActivity(
                this,
                videoView,
                appVideoStatus2,
                ivPlay2,
                ivPause2,
                appVideoStatusText2,
                appVideoLoading2,
                llAddChannel2,
                appVideoBox2,
                llPlayerHeaderFooter2,
                bindingScreen4?.screen2?.llAspectRatio2,
                bindingScreen4?.screen2?.appAspectRatioText2,
                bindingScreen4?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen4?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen4?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen4?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen4?.screen2?.viewDialogShadow2,
                bindingScreen4?.screen2?.tempView2
            )
        }

        // Same argument order as screen 1, with every view taken from screen3 and layoutSubtitle3.
        videoView3?.let { videoView ->
            videoView.setActivity(
                this,
                videoView,
                appVideoStatus3,
                ivPlay3,
                ivPause3,
                appVideoStatusText3,
                appVideoLoading3,
                llAddChannel3,
                appVideoBox3,
                llPlayerHeaderFooter3,
                bindingScreen4?.screen3?.llAspectRatio3,
                bindingScreen4?.screen3?.appAspectRatioText3,
                bindingScreen4?.screen3?.layoutSubtitle3?.videoRadioGroup,
                bindingScreen4?.screen3?.layoutSubtitle3?.audioRadioGroup,
                bindingScreen4?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvSubFontSize,
                bindingScreen4?.screen3?.layoutSubtitle3?.flSubFontSize,
                bindingScreen4?.screen3?.viewDialogShadow3,
                bindingScreen4?.screen3?.tempView3
            )
        }
    }

}
