package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import tv.danmaku.ijk.media.player.IjkMediaPlayer

// Live TV player activity backed by the IJK player.
class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null
    private var context: Context? = null
    private var currentAPPType: String? = ""

    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var settingsPreferences: SharedPreferences? = null
    private var m3u8Link : String = ""
    private var tsLink : String = ""
    private var currentlyPlayingChannelStreamID: String? = null
    private var allowedFormat: String? = ""
    private var currentChannelName: String? = ""
    private var currentChannelLogo: String? = ""
    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null
    private var fade_in: Animation? = null
    private var fade_out: Animation? = null

    private var trans_bottom_in: Animation? = null
    private var trans_zoom_in: Animation? = null
    private var trans_zoom_out: Animation? = null
    private var trans_top_in: Animation? = null
    private var trans_top_out: Animation? = null

    private var trans_right_in: Animation? = null
    private var trans_right_out: Animation? = null

    private var episodesBoxSlideUp: Animation? = null
    private var episodesBoxSlideDown: Animation? = null
    private var mFilePath: String? = null

    private var handler: Handler? = null
    private var programTimeFormat: SimpleDateFormat? = null
    private var handlerHeaderFooter: Handler? = null

    private var mCurrentAspectRatioIndex = 0
    private var handlerAspectRatio: Handler? = null

    private var handlerJumpChannel: Handler? = null

    private var fmw: String? = null
    private var una: String? = null
    private var mFilePath1: String = ""

    private var mHandler: Handler? = null
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var dt: Date = Date()
    private var ukd: String? = null

    private var uk : String?= null
    private var elv: String? = null
    private var unad: String? = null
    private var rq: Boolean = true

    private var linkToPlay: String = ""
    private var opened_stream_id: String = ""
    private var opened_cat_id: String = ""

    private var firstplayedCatNumber: String = ""
    private var choosedCatFromLeftList: String = ""

    /**
     * Reads the launch extras and saved preferences, builds the stream base path, runs the app
     * name and package check, then sets up the player view and loads the channel list. binding and
     * context must already be set, because context!! further down throws if it is null.
     */
    private fun initializeVariables() {
        if (intent != null) {
            if (intent.hasExtra("channel_icon")) {
                currentChannelLogo = intent.getStringExtra("channel_icon")
            }
            if (intent.hasExtra("channel_name")) {
                currentChannelName = intent.getStringExtra("channel_name")
            }
            if (intent.hasExtra("m3u8_link")) {
                m3u8Link = intent.getStringExtra("m3u8_link") ?: ""
            }
            if (intent.hasExtra("ts_link")) {
                tsLink = intent.getStringExtra("ts_link") ?: ""
            }
            // If the extra exists but holds null, the catch absorbs the NullPointerException.
            // opened_stream_id then stays "" and currentlyPlayingChannelStreamID stays null.
            if (intent.hasExtra("streamID")) {
                try {
                    opened_stream_id = intent.getStringExtra("streamID")!!
                    currentlyPlayingChannelStreamID = opened_stream_id
                } catch (e: Exception) {

                }
            }
            // All three category fields start as the same ID. Unlike streamID there is no catch
            // here, so a present but null value throws out of this method.
            if (intent.hasExtra("categoryID")) {
                choosedCatFromLeftList = intent.getStringExtra("categoryID")!!
                opened_cat_id = intent.getStringExtra("categoryID")!!
                firstplayedCatNumber = intent.getStringExtra("categoryID")!!
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility = View.VISIBLE
        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility = View.GONE
        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility = View.GONE

        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)

        trans_top_in = AnimationUtils.loadAnimation(context, R.anim.trans_top_in)
        trans_top_out = AnimationUtils.loadAnimation(context, R.anim.trans_top_out)

        fade_in = AnimationUtils.loadAnimation(context, R.anim.player_fade_in_animation)
        fade_out = AnimationUtils.loadAnimation(context, R.anim.player_fade_out_animation)
        trans_zoom_in = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
        trans_zoom_out = AnimationUtils.loadAnimation(context, R.anim.zoom_out)

        trans_bottom_in = AnimationUtils.loadAnimation(context, R.anim.trans_bottom_in)
        trans_right_in = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_in_right)
        trans_right_out = AnimationUtils.loadAnimation(context,R.anim.subtitle_slide_out_right)

        episodesBoxSlideUp = AnimationUtils.loadAnimation(context, R.anim.episodes_box_slide_up);
        episodesBoxSlideDown = AnimationUtils.loadAnimation(context, R.anim.episode_box_slide_down);

        try {
            loginPreferencesSharedPref = getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            settingsPreferences = getSharedPreferences(
                AppConst.SETTINGS_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
        } catch (_: Exception) {
        }
        // A stored index takes priority; otherwise the current value (0 on first use) is kept.
        mCurrentAspectRatioIndex =
            loginPreferencesSharedPref!!.getInt(AppConst.ASPECT_RATIO, mCurrentAspectRatioIndex)
        handlerAspectRatio = Handler(Looper.getMainLooper())
        mHandler = Handler(Looper.getMainLooper())
        clearAudioVideoSubtitleSharedPrefs()
        val sharedPrefUserName1 =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        val sharedPrefPassword1 = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
        allowedFormat = settingsPreferences?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
        // Only "ts" and "m3u8" produce a suffix. "default", an empty value, a missing value or any
        // unknown value all become "", which later selects the path without the "/live/" segment.
        allowedFormat = when (allowedFormat) {
            "ts" -> ".ts"
            "m3u8" -> ".m3u8"
            "default" -> ""
            else -> {
                ""
            }
        }
        // For this app type the dot is removed again so the value can be compared with "ts".
        // linkToPlay is only assigned inside this branch and stays "" for other app types. After
        // stripping, the value is still non-empty, so the "/live/" path is still used.
        if (currentAPPType == AppConst.TYPE_ONESTREAM_API){
            if (allowedFormat != null && allowedFormat!!.contains(".")) {
                allowedFormat = allowedFormat?.replace(".", "")
            }
            if (allowedFormat == "ts") {
                linkToPlay = tsLink
            } else {
                linkToPlay = m3u8Link
            }
        }

        var sharedPrefUrl =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
        val sharedPrefUrlProtocol =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
        var sharedPrefUrlPort =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        val sharedPrefUrlPort1 =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")
        val sharedPrefUrlPort2 =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")
        if (sharedPrefUrlProtocol != null) {
            val tempUrlString: String?
            if (sharedPrefUrlProtocol.equals(AppConst.HTTP)) {
                tempUrlString = if (sharedPrefUrl != null && !sharedPrefUrl.startsWith("http://")) {
                    "http://" + sharedPrefUrl
                } else {
                    sharedPrefUrl
                }
                sharedPrefUrl = tempUrlString
                sharedPrefUrlPort = sharedPrefUrlPort1
            } else if (sharedPrefUrlProtocol.equals(AppConst.HTTPS)) {
                tempUrlString = if (sharedPrefUrl != null && !sharedPrefUrl.startsWith("https://")) {
                    "https://" + sharedPrefUrl
                } else {
                    sharedPrefUrl
                }
                sharedPrefUrl = tempUrlString
            } else if (sharedPrefUrlProtocol.equals(AppConst.RMTP)) {
                tempUrlString = if (sharedPrefUrl != null && !sharedPrefUrl.startsWith("rmtp://")) {
                    "rmtp://" + sharedPrefUrl
                } else {
                    sharedPrefUrl
                }
                sharedPrefUrl = tempUrlString
                sharedPrefUrlPort = sharedPrefUrlPort2
            } else {
                tempUrlString = if (sharedPrefUrl != null && !sharedPrefUrl.startsWith("http://") && !sharedPrefUrl.startsWith(
                        "https://"
                    )
                ) {
                    "http://" + sharedPrefUrl
                } else {
                    sharedPrefUrl
                }
                sharedPrefUrl = tempUrlString
                sharedPrefUrlPort = sharedPrefUrlPort1
            }
        } else {
            // With no stored protocol, the URL is used as stored and the port is empty, so the
            // path reads "url:/...".
            sharedPrefUrlPort = ""
        }

        mFilePath1 = if (allowedFormat == "") {
            "$sharedPrefUrl:$sharedPrefUrlPort/$sharedPrefUserName1/$sharedPrefPassword1/"
        } else {
            "$sharedPrefUrl:$sharedPrefUrlPort/live/$sharedPrefUserName1/$sharedPrefPassword1/"
        }
        mFilePath = Common.getFormattedUrl(mFilePath1)

        handler = Handler(Looper.getMainLooper())
        handlerHeaderFooter = Handler(Looper.getMainLooper())
        handlerJumpChannel = Handler(Looper.getMainLooper())

        elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        unad = Common.ukde(MeasureHelper.pnm())
        // Both formatters share one pattern and Locale.US, so a string made by one can be read by
        // the other whatever the device locale is.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        ukd = Common.ukde(FileMediaDataSource.apn())
        uk = Common.getApplicationName(context)
        una = context?.packageName
        fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        val statusMessage = Common.ukde(TableLayoutBinder.aW5nIGl() + TableLayoutBinder.mu())

        // Once the date check passes, playback is blocked when the app name or package
        // differs from the expected values.
        val currentTime = fr!!.format(Date(this.cit(context!!)))
        // dt is captured when the activity object is created, so this compares that moment and the
        // current time against ux().
        if (df(fr!!, currentTime, df!!.format(dt)) >= ux()) {
            if (ukd != null && unad != null) {
                if (uk != ukd || una != unad) {
                    // Apart from its initial value, rq is only changed here, and it is never set
                    // back to true in this method.
                    rq = false
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility = View.GONE

                    binding?.layoutSmartersPlayerLiveIjk?.appVideoStatus?.visibility =
                        View.VISIBLE
                    binding?.layoutSmartersPlayerLiveIjk?.appVideoStatusText?.text =
                        "$statusMessage + $elv + $fmw"
                }
            }
        }

        // Loading the native player library can fail on some devices. The failure is swallowed so
        // that setup continues and the channel list still loads.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (_: Exception) {
        }

        // getString falls back to AppConst.defaultTimeFormat when no format is stored. Locale.US
        // keeps digits and AM/PM markers the same whatever the device language.
        programTimeFormat =
            SimpleDateFormat(loginPreferencesSharedPref!!.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)!!, Locale.US)
        // The channel list starts hidden even though the related-channels strip above is shown.
        binding?.layoutSmartersPlayerLiveIjk?.llChannelsList?.visibility = View.GONE
        // Listeners are attached before the player view is configured, so they exist even if
        // setActivity throws below.
        setupFocusListeners();
        setupClickListeners();
        try {
            // Any exception from configuring the player view is discarded, so
            // loadSelectedCategoryChannels still runs afterwards.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setActivity(
                this,
                fade_in,
                fade_out,
                trans_bottom_in,
                trans_zoom_in,
                trans_right_out,
                trans_top_in,
                trans_top_out,
                trans_right_out,
                lifecycleScope,
                binding?.layoutSmartersPlayerLiveIjk?.hudView,

                binding?.layoutSmartersPlayerLiveIjk?.sbBrightness,
                binding?.layoutSmartersPlayerLiveIjk?.sbVolume,
                binding?.layoutSmartersPlayerLiveIjk?.tvBrightness,
                binding?.layoutSmartersPlayerLiveIjk?.tvVolume,
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay,
                binding?.layoutSmartersPlayerLiveIjk?.ivPause,
                (binding?.layoutSmartersPlayerLiveIjk?.videoView),
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay,
                binding?.layoutSmartersPlayerLiveIjk?.appVideoLoading,
                binding?.layoutSmartersPlayerLiveIjk?.appVideoStatus,
                binding?.layoutSmartersPlayerLiveIjk?.appVideoStatusText,
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.videoRadioGroup,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.audioRadioGroup,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.subtitleRadioGroup,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvNoVideoTrack,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvNoAudioTrack,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvNoSubtitleTrack,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvSubFontSize,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.flSubFontSize,
                binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox,
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox,
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness,
                binding?.layoutSmartersPlayerLiveIjk?.llVolume,
                binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons,
                binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting,
                binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack,
                binding?.layoutSmartersPlayerLiveIjk?.tempView,
                binding?.layoutSmartersPlayerLiveIjk?.tvEpisodeName,
                binding?.layoutSmartersPlayerLiveIjk?.viewDialogShadow

            )
        } catch (_: Exception) {
        }
        // This runs last, after the category fields, base path and player view have all been
        // prepared.
        loadSelectedCategoryChannels()
    }
}
