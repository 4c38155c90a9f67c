package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout2Binding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4

/**
 * Activity that shows four player screens at once. Each numbered field group below belongs to the
 * screen with the same number, and a field stays null until initializeScreen2Params fills it from
 * the binding.
 */
class MultiScreenIJKActivity : BaseActivity() {

    /**
     * Suffix n always pairs with the screenN sub-binding. Screen 1's views must never be wired to
     * another screen's player, or its controls would drive the wrong stream.
     */
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null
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
    private var ivPlay1: ImageView? = null
    private var ivPlay2: ImageView? = null
    private var ivPlay3: ImageView? = null
    private var ivPlay4: ImageView? = null
    private var ivPause1: ImageView? = null
    private var ivPause2: ImageView? = null
    private var ivPause3: ImageView? = null
    private var ivPause4: ImageView? = null
    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var llAddChannel3: LinearLayout? = null
    private var llAddChannel4: LinearLayout? = null
    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null
    private var appVideoLoading4: ProgressBar? = null

    /**
     * When this is null, every safe call below yields null. The fields stay null and no player is
     * handed any views.
     */
    private var bindingScreen2: MultiscreenLayout2Binding? = null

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

    private var rlSettingsBox1: RelativeLayout? = null
    private var rlSettingsBox2: RelativeLayout? = null
    private var rlSettingsBox3: RelativeLayout? = null
    private var rlSettingsBox4: RelativeLayout? = null

    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null
    private var llCrop3: LinearLayout? = null
    private var llCrop4: LinearLayout? = null

    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null
    private var llPlayerHeaderFooter3: LinearLayout? = null
    private var llPlayerHeaderFooter4: LinearLayout? = null

    /**
     * Overlay of the whole layout (tempOverlay). It is separate from the per-screen
     * viewDialogShadow1..4 that each player receives.
     */
    private var viewDialogShadow: View? = null

    // Fills the view fields of the four screens from the layout binding, hides their
    // header/footer bars and hands each player its views.
    private fun initializeScreen2Params() {

        // Read from the root binding, not from a screen sub-binding, so all four screens share
        // this view.
        viewDialogShadow = bindingScreen2?.tempOverlay

        appVideoBox1 = bindingScreen2?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen2?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen2?.screen3?.appVideoBox3
        appVideoBox4 = bindingScreen2?.screen4?.appVideoBox4

        videoView1 = bindingScreen2?.screen1?.videoView1
        videoView2 = bindingScreen2?.screen2?.videoView2
        videoView3 = bindingScreen2?.screen3?.videoView3
        videoView4 = bindingScreen2?.screen4?.videoView4

        appVideoStatus1 = bindingScreen2?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen2?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen2?.screen3?.appVideoStatus3
        appVideoStatus4 = bindingScreen2?.screen4?.appVideoStatus4

        appVideoStatusText1 = bindingScreen2?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen2?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen2?.screen3?.appVideoStatusText3
        appVideoStatusText4 = bindingScreen2?.screen4?.appVideoStatusText4

        llAddChannel1 = bindingScreen2?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen2?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen2?.screen3?.llAddChannel3
        llAddChannel4 = bindingScreen2?.screen4?.llAddChannel4

        appVideoLoading1 = bindingScreen2?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen2?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen2?.screen3?.appVideoLoading3
        appVideoLoading4 = bindingScreen2?.screen4?.appVideoLoading4

        llPlayerHeaderFooter1 = bindingScreen2?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen2?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen2?.screen3?.llPlayerHeaderFooter3
        llPlayerHeaderFooter4 = bindingScreen2?.screen4?.llPlayerHeaderFooter4

        rlSettingsBox1 = bindingScreen2?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen2?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen2?.screen3?.rlSettingsBox3
        rlSettingsBox4 = bindingScreen2?.screen4?.rlSettingsBox4

        ivBack1 = bindingScreen2?.screen1?.ivBack1
        ivBack2 = bindingScreen2?.screen2?.ivBack2
        ivBack3 = bindingScreen2?.screen3?.ivBack3
        ivBack4 = bindingScreen2?.screen4?.ivBack4

        ivAudioSubtitleTrack1 = bindingScreen2?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen2?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen2?.screen3?.ivAudioSubtitleTrack3
        ivAudioSubtitleTrack4 = bindingScreen2?.screen4?.ivAudioSubtitleTrack4

        ivBackSettings1 = bindingScreen2?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen2?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen2?.screen3?.ivBackSettings3
        ivBackSettings4 = bindingScreen2?.screen4?.ivBackSettings4

        ivPlay1 = bindingScreen2?.screen1?.ivPlay1
        ivPlay2 = bindingScreen2?.screen2?.ivPlay2
        ivPlay3 = bindingScreen2?.screen3?.ivPlay3
        ivPlay4 = bindingScreen2?.screen4?.ivPlay4

        ivPause1 = bindingScreen2?.screen1?.ivPause1
        ivPause2 = bindingScreen2?.screen2?.ivPause2
        ivPause3 = bindingScreen2?.screen3?.ivPause3
        ivPause4 = bindingScreen2?.screen4?.ivPause4

        llCrop1 = bindingScreen2?.screen1?.llCrop1
        llCrop2 = bindingScreen2?.screen2?.llCrop2
        llCrop3 = bindingScreen2?.screen3?.llCrop3
        llCrop4 = bindingScreen2?.screen4?.llCrop4

        // These containers come from the root binding, unlike the per-screen views above, which
        // come from screen1..4.
        llScreen1 = bindingScreen2?.llScreen1
        llScreen2 = bindingScreen2?.llScreen2
        llScreen3 = bindingScreen2?.llScreen3
        llScreen4 = bindingScreen2?.llScreen4

        // With a safe-call assignment, Kotlin evaluates the right side only when the receiver is
        // non-null. So appVideoBox1!! is reached only after the null check and cannot throw here.
        // The same holds for the three lines below.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        appVideoBox3?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox3!!)
        appVideoBox4?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox4!!)
        // All four header/footer bars start hidden. Each player also receives its own bar in
        // setActivity.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE
        llPlayerHeaderFooter4?.visibility = View.GONE

        // This runs after the focus listeners are attached, so moving focus to box 1 already goes
        // through OnFocusChangeListenerMain. Swapping the order would skip the listener for this
        // first focus.
        appVideoBox1?.requestFocus()

        // This is not wrapped in an explicit null check, but the safe call still skips the whole
        // call when videoView1 is null. Kotlin then evaluates none of the arguments, so
        // videoView1!! cannot throw. The argument order must match setActivity's parameter list.
        // Most arguments are nullable and may arrive as null when a sub-binding lacks a view.
        videoView1?.setActivity(
            this,
            videoView1!!,
            appVideoStatus1, ivPlay1, ivPause1, appVideoStatusText1, appVideoLoading1,
            llAddChannel1, appVideoBox1, llPlayerHeaderFooter1,
            bindingScreen2?.screen1?.llAspectRatio1, bindingScreen2?.screen1?.appAspectRatioText1,
            bindingScreen2?.screen1?.layoutSubtitle1?.videoRadioGroup,
            bindingScreen2?.screen1?.layoutSubtitle1?.audioRadioGroup,
            bindingScreen2?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvSubFontSize,
            bindingScreen2?.screen1?.layoutSubtitle1?.flSubFontSize,
            bindingScreen2?.screen1?.viewDialogShadow1, bindingScreen2?.screen1?.tempView1
        )

        // If the binding has no player view for screen 2, this skips wiring screen 2 only. The
        // other screens are still set up.
        if (videoView2 != null) {
            // Same parameter order as screen 1, with screen 2's views and layoutSubtitle2's track
            // groups.
            videoView2?.setActivity(
                this,
                videoView2!!,
                appVideoStatus2,
                ivPlay2,
                ivPause2,
                appVideoStatusText2,
                appVideoLoading2,
                llAddChannel2,
                appVideoBox2,
                llPlayerHeaderFooter2,
                bindingScreen2?.screen2?.llAspectRatio2,
                bindingScreen2?.screen2?.appAspectRatioText2,
                bindingScreen2?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen2?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen2?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen2?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen2?.screen2?.viewDialogShadow2, bindingScreen2?.screen2?.tempView2
            )
        }

        // If there is no player view for screen 3, only its wiring is skipped.
        if (videoView3 != null) {
            // Same parameter order as screen 1, with screen 3's views and layoutSubtitle3's track
            // groups.
            videoView3?.setActivity(
                this,
                videoView3!!,
                appVideoStatus3,
                ivPlay3,
                ivPause3,
                appVideoStatusText3,
                appVideoLoading3,
                llAddChannel3,
                appVideoBox3,
                llPlayerHeaderFooter3,
                bindingScreen2?.screen3?.llAspectRatio3,
                bindingScreen2?.screen3?.appAspectRatioText3,
                bindingScreen2?.screen3?.layoutSubtitle3?.videoRadioGroup,
                bindingScreen2?.screen3?.layoutSubtitle3?.audioRadioGroup,
                bindingScreen2?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvSubFontSize,
                bindingScreen2?.screen3?.layoutSubtitle3?.flSubFontSize,
                bindingScreen2?.screen3?.viewDialogShadow3, bindingScreen2?.screen3?.tempView3
            )
        }

        // If there is no player view for screen 4, only its wiring is skipped.
        if (videoView4 != null) {
            // Same parameter order as screen 1, with screen 4's views and layoutSubtitle4's track
            // groups.
            videoView4?.setActivity(
                this,
                videoView4!!,
                appVideoStatus4,
                ivPlay4,
                ivPause4,
                appVideoStatusText4,
                appVideoLoading4,
                llAddChannel4,
                appVideoBox4,
                llPlayerHeaderFooter4,
                bindingScreen2?.screen4?.llAspectRatio4,
                bindingScreen2?.screen4?.appAspectRatioText4,
                bindingScreen2?.screen4?.layoutSubtitle4?.videoRadioGroup,
                bindingScreen2?.screen4?.layoutSubtitle4?.audioRadioGroup,
                bindingScreen2?.screen4?.layoutSubtitle4?.subtitleRadioGroup,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvNoAudioTrack,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvNoVideoTrack,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvNoSubtitleTrack,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvSubFontSize,
                bindingScreen2?.screen4?.layoutSubtitle4?.flSubFontSize,
                bindingScreen2?.screen4?.viewDialogShadow4, bindingScreen2?.screen4?.tempView4
            )
        }
    }

}
