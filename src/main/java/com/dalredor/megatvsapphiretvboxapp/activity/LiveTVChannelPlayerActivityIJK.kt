package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.view.animation.Animation
import android.widget.ProgressBar
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import o7.t0_2

class LiveTVChannelPlayerActivityIJK :
    BaseActivity(),
    ITrafficSpeedListener {

    private var selectedPositionOfLeftSideChannel = 0
    private var firstplayedChannelNumber = 0
    private var firstplayedCatNumber = "0"
    private var choosedCatFromLeftList = "0"
    private var currentlyPlayingChannelStreamID: String? = null
    private var mHandler: Handler? = null
    private var context: Context? = null
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var handler: Handler? = null
    private var opened_vlc_id = 0
    private var opened_stream_id = "0"
    private var tsLink = ""
    private var m3u8Link = ""
    private var opened_cat_id = ""
    private var catID = ""
    private var catName = ""
    private var currentChannelName: String? = null
    private var currentChannelLogo: String? = null
    private var uk: String? = null
    private var ukd: String? = null
    private var una: String? = null
    private var unad: String? = null
    private var fmw: String? = null
    private var elv: String? = null
    private var mFilePath: String? = null
    private var mFilePath1 = ""
    private var trans_top_in: Animation? = null
    private var trans_top_out: Animation? = null
    private var trans_bottom_in: Animation? = null
    private var trans_right_in: Animation? = null
    private var trans_right_out: Animation? = null
    private var trans_zoom_in: Animation? = null
    private var trans_zoom_out: Animation? = null
    private var fade_in: Animation? = null
    private var fade_out: Animation? = null
    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null

    private var dt = Date()

    private var handlerHeaderFooter: android.os.Handler? = null

    private var rq = true

    private var fullScreen = true

    private var DPADLastPressTimeVOD: Long = 0

    private val DpadPauseTime = 150

    private var handlerAspectRatio: Handler? = null

    /**
     * This is an index into s_allAspectRatio, so it must stay within 0 to 5. The default of 3
     * selects AR_MATCH_PARENT.
     */
    private var mCurrentAspectRatioIndex: Int = 3
    private var s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT,
        IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT,
        IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )

    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var settingsPreferences: SharedPreferences? = null


    private var currentAPPType: String? = null
    private var programTimeFormat: SimpleDateFormat? = null

    private var app_video_loading: ProgressBar? = null
    private var fetchEPGFromDBJOB: t0_2? = null
    private var currentEpgChannelID: String? = null


    private var liveChannelsAdapter: LiveTVChannelsAdapter? = null
    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null

    private var replayChannelAfterMultiscreenClosed = false

    private var blockLeftRightDPADEvent = false

    private var shouldBlockSelectedCategoryChannels = false

    private var handlerJumpChannel: Handler? = null

    private var currentlyFocusedChannelIndex: Int = 0

    private var firebaseDBReference: DatabaseReference? = null

    private var listViewType = "player"

    private var liveListDetailAvailableChannels = arrayListOf<LiveStreamsDBModel>()

    private var episodesBoxSlideDown: Animation? = null
    private var episodesBoxSlideUp: Animation? = null

    private var currentProgramStreamID = ""

    private var showNetworkConnectionSpeedInPlayerScreen =
        AppConst.defaultNetworkSpeed

    private var rootNode = ""
    private var allowedFormat: String? = null
    private var linkToPlay = ""
    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null


    /**
     * Each key is removed in its own edit and applied asynchronously. If the preferences are null,
     * this does nothing, and any exception is ignored, so a failed removal leaves that track key
     * in place.
     */
    private fun clearAudioVideoSubtitleSharedPrefs() {
        try {
            loginPreferencesSharedPref?.edit()
                ?.remove(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK)?.apply()
            loginPreferencesSharedPref?.edit()
                ?.remove(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK)?.apply()
            loginPreferencesSharedPref?.edit()
                ?.remove(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK)?.apply()
        } catch (ignored: Exception) {
        }
    }


    /**
     * The value in sec goes straight to postDelayed, which counts milliseconds. For example, 5000
     * hides the header and footer after five seconds.
     */
    private fun autoHideAfterFewSeconds(sec: Long) {
        try {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setHideShowHeaderFooterRunnable { this.hideHeaderFooter() }
            // The runnable is set before this line because postDelayed reads it back through the
            // non-null assertion. If it is still null, the assertion throws, the catch swallows
            // it, and nothing is posted.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler
                ?.postDelayed(
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterRunnable!!,
                    sec
                )
        } catch (ignored: Exception) {
        }
    }


    /**
     * Each call adds another callback, so this should run only once per activity instance. Both
     * branches route to onBackPress.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the platform dispatcher takes back events, and the AndroidX callback
            // below is only used on older versions.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { this.onBackPress() }
        } else {
            //for older versions
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPress()
                }
            })
        }
    }

}
