package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout5Binding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2

/**
 * Hosts two IJK players side by side. Every field ending in 1 belongs to screen1 of the layout and
 * every field ending in 2 belongs to screen2, so a change to one pane usually needs the same
 * change in the other.
 */
class MultiScreenIJKActivity : BaseActivity() {

    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatusText1: TextView? = null
    private var appVideoStatusText2: TextView? = null
    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null
    private var rlSettingsBox1: RelativeLayout? = null
    private var rlSettingsBox2: RelativeLayout? = null
    private var ivBack1: ImageView? = null
    private var ivBack2: ImageView? = null
    private var ivAudioSubtitleTrack1: ImageView? = null
    private var ivAudioSubtitleTrack2: ImageView? = null
    private var ivBackSettings1: ImageView? = null
    private var ivBackSettings2: ImageView? = null
    private var ivPlay1: ImageView? = null
    private var ivPlay2: ImageView? = null
    private var ivPause1: ImageView? = null
    private var ivPause2: ImageView? = null
    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null
    /**
     * Shared overlay taken from the layout root rather than from either pane.
     */
    private var viewDialogShadow: View? = null

    /**
     * While this is null, initializeScreen5Params leaves every view field null and wires neither
     * player.
     */
    private var bindingScreen5: MultiscreenLayout5Binding? = null

    /**
     * Caches the views of both panes from bindingScreen5 and hands each pane's controls to its own
     * player. Call it only after bindingScreen5 is set.
     */
    private fun initializeScreen5Params() {
        viewDialogShadow = bindingScreen5?.tempOverlay
        appVideoBox1 = bindingScreen5?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen5?.screen2?.appVideoBox2
        videoView1 = bindingScreen5?.screen1?.videoView1
        videoView2 = bindingScreen5?.screen2?.videoView2
        appVideoStatus1 = bindingScreen5?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen5?.screen2?.appVideoStatus2
        appVideoStatusText1 = bindingScreen5?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen5?.screen2?.appVideoStatusText2
        llAddChannel1 = bindingScreen5?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen5?.screen2?.llAddChannel2
        appVideoLoading1 = bindingScreen5?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen5?.screen2?.appVideoLoading2
        llPlayerHeaderFooter1 = bindingScreen5?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen5?.screen2?.llPlayerHeaderFooter2
        rlSettingsBox1 = bindingScreen5?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen5?.screen2?.rlSettingsBox2
        ivBack1 = bindingScreen5?.screen1?.ivBack1
        ivBack2 = bindingScreen5?.screen2?.ivBack2
        ivAudioSubtitleTrack1 = bindingScreen5?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen5?.screen2?.ivAudioSubtitleTrack2
        ivBackSettings1 = bindingScreen5?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen5?.screen2?.ivBackSettings2
        ivPlay1 = bindingScreen5?.screen1?.ivPlay1
        ivPlay2 = bindingScreen5?.screen2?.ivPlay2
        ivPause1 = bindingScreen5?.screen1?.ivPause1
        ivPause2 = bindingScreen5?.screen2?.ivPause2
        llCrop1 = bindingScreen5?.screen1?.llCrop1
        llCrop2 = bindingScreen5?.screen2?.llCrop2

        llScreen1 = bindingScreen5?.llScreen1
        llScreen2 = bindingScreen5?.llScreen2

        // The !! cannot throw here. With a safe-call assignment, Kotlin evaluates the right side
        // only when the receiver is non-null.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)

        // Header and footer start hidden in both panes.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE

        // The focus listeners are attached above first, so this initial focus on screen 1 already
        // goes through OnFocusChangeListenerMain.
        appVideoBox1?.requestFocus()

        // Screen 1's views go only to videoView1. Passing the other pane's views would make this
        // player drive screen 2's controls and status.
        if (videoView1 != null) {
            videoView1!!.setActivity(
                this@MultiScreenIJKActivity, videoView1!!, appVideoStatus1,
                ivPlay1, ivPause1, appVideoStatusText1, appVideoLoading1,
                llAddChannel1, appVideoBox1, llPlayerHeaderFooter1,
                bindingScreen5?.screen1?.llAspectRatio1,
                bindingScreen5?.screen1?.appAspectRatioText1,
                bindingScreen5?.screen1?.layoutSubtitle1?.videoRadioGroup,
                bindingScreen5?.screen1?.layoutSubtitle1?.audioRadioGroup,
                bindingScreen5?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvSubFontSize,
                bindingScreen5?.screen1?.layoutSubtitle1?.flSubFontSize,
                bindingScreen5?.screen1?.viewDialogShadow1,
                bindingScreen5?.screen1?.tempView1
            )
        }
        // Same wiring for screen 2, using layoutSubtitle2 and the views ending in 2.
        if (videoView2 != null) {
            videoView2!!.setActivity(
                this@MultiScreenIJKActivity, videoView2!!, appVideoStatus2,
                ivPlay2, ivPause2, appVideoStatusText2, appVideoLoading2,
                llAddChannel2, appVideoBox2, llPlayerHeaderFooter2,
                bindingScreen5?.screen2?.llAspectRatio2,
                bindingScreen5?.screen2?.appAspectRatioText2,
                bindingScreen5?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen5?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen5?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen5?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen5?.screen2?.viewDialogShadow2,
                bindingScreen5?.screen2?.tempView2
            )
        }
    }

}
