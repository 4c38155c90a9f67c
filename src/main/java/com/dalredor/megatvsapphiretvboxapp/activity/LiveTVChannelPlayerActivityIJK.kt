/*
 * Runs full-screen playback of one live TV channel and lets the viewer switch among the channels
 * of the category it was opened from. onCreate inflates the layout, picks the login type and calls
 * initializeVariables, which reads the intent extras and stored settings, builds the stream base
 * URL and then loads the category's channels off the main thread. The adapter is built from that
 * list, and the channel whose stream ID came in the intent is played. Each channel switch builds a
 * URL for the login type, restarts the video view, loads EPG text into the header on a coroutine
 * and saves the channel to login preferences, which the next list load reads back to mark the
 * playing row. Remote keys show, hide and move focus within a header/footer overlay whose
 * auto-hide timer lives on the video view's handler, while lifecycle callbacks start and stop an
 * optional network speed readout and release the player when the screen stops.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.databinding.SmartersPlayerIjkLiveTvBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDateTime
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {
    /**
     * Index of the stored playing channel within the freshly loaded category list;
     * allChannelsWithCatLeftSideAsync resets it to 0 before each search, so 0 stays when no row
     * matches.
     */
    private var selectedPositionOfLeftSideChannel = 0

    /**
     * Channel number of the playing channel, parsed from its num field with Common.parseIntZero;
     * the multi-screen button passes it on as the CHANNEL_NUM extra.
     */
    private var firstplayedChannelNumber = 0

    /**
     * Category of the playing channel: first the categoryID intent extra, then replaced by the
     * channel's own categoryId on each switch.
     */
    private var firstplayedCatNumber = "0"

    /**
     * Category whose channels fill the list. It comes from the categoryID extra, is the key
     * checked against AppConst.adultContentMap and is the ID handed to the repository when
     * channels are loaded; catID is reset to it on each switch.
     */
    private var choosedCatFromLeftList = "0"

    /**
     * Stream ID of the channel now playing. The channel popup searches for it to find the row to
     * scroll to, and the API login type builds the stream URL from it in handleChannelClick.
     */
    private var currentlyPlayingChannelStreamID: String? = null

    private var mHandler: Handler? = null

    private var context: Context? = null

    private var fr: SimpleDateFormat? = null

    private var df: DateFormat? = null

    private var handler: Handler? = null

    /**
     * Index of the playing channel in liveListDetailAvailableChannels, updated on each switch and
     * by the list load when it finds the stored channel.
     */
    private var opened_vlc_id = 0

    /**
     * Stream ID passed in the streamID extra; setLiveChannelsRecyclerview looks for it in the
     * loaded list to choose the first channel to play. It stays "0" when the extra is missing or
     * null.
     */
    private var opened_stream_id = "0"

    /**
     * Transport-stream link from the ts_link extra; for the OneStream login type,
     * initializeVariables copies it or m3u8Link into linkToPlay, which the multi-screen button
     * sends on.
     */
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

    /**
     * Base URL for API-type streams, ending in a slash so that a stream ID and allowedFormat can
     * be appended, for example base + "501" + ".ts".
     */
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

    /**
     * Null until onCreate inflates the layout; every view access uses safe calls, so anything run
     * before that, or on a missing view, does nothing instead of throwing.
     */
    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null

    /**
     * Time this activity object was created; initializeVariables formats it as the later end of
     * the day count in the install check.
     */
    private var dt = Date()

    private var handlerHeaderFooter: android.os.Handler? = null

    /**
     * Starts true; when initializeVariables sets it false, the play paths (first play, channel
     * click, next channel, multi-screen) skip starting any stream while titles, EPG and
     * preferences still update.
     */
    private var rq = true

    /**
     * Passed to every setVideoURI call and required by the back and key handlers before they act
     * on the overlay; no code in this class assigns it after this initial true.
     */
    private var fullScreen = true

    /**
     * Time of the last accepted up, down, left or right press. With DpadPauseTime of 150 ms, a
     * press at 1000 ms followed by one at 1100 ms has the second consumed with no effect, and
     * since the stamp is not updated, a press at 1160 ms is accepted.
     */
    private var DPADLastPressTimeVOD: Long = 0

    private val DpadPauseTime = 150

    private var handlerAspectRatio: Handler? = null

    /**
     * Position in s_allAspectRatio; the default 3 selects AR_MATCH_PARENT, and initializeVariables
     * replaces it with the stored ASPECT_RATIO preference, so the array order below must stay
     * fixed for stored indexes to keep their meaning.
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

    /**
     * Holds login data, the server URL parts, the chosen time format and aspect ratio, plus the
     * currently playing stream ID, URL and position written on each channel switch.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var settingsPreferences: SharedPreferences? = null

    /**
     * One of AppConst.TYPE_M3U, TYPE_ONESTREAM_API or TYPE_API, set in onCreate before
     * initializeVariables runs, because initializeVariables and every play path branch on it to
     * build the stream link.
     */
    private var currentAPPType: String? = null

    /**
     * Built from the LOGIN_PREF_TIME_FORMAT preference and used to print the start and stop times
     * of the now and next programmes.
     */
    private var programTimeFormat: SimpleDateFormat? = null

    private var app_video_loading: ProgressBar? = null

    /**
     * Coroutine that loads and shows EPG text for the current channel; fetchEPGFromDB cancels a
     * still-running one first, so a slow load for the previous channel cannot write its labels
     * after a switch.
     */
    private var fetchEPGFromDBJOB: Job? = null

    private var currentEpgChannelID: String? = null

    private var liveChannelsAdapter: LiveTVChannelsAdapter? = null

    /**
     * Created in onCreate only when the network speed preference is "true"; all other uses are
     * null-safe or guarded by the same check.
     */
    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null

    /**
     * Set after the multi-screen activity is launched; onResume then plays the channel at the
     * video view's current window index again, since the button released this player before
     * leaving.
     */
    private var replayChannelAfterMultiscreenClosed = false

    /**
     * Set from outside through shouldBlockLeftRightDPADEvent; while true, onKeyDown consumes left
     * and right presses before the debounce check, so blocked presses do not move the debounce
     * timestamp.
     */
    private var blockLeftRightDPADEvent = false

    /**
     * Becomes true when the loaded category is a key in AppConst.adultContentMap; onKeyDown then
     * consumes channel up and down keys without switching.
     */
    private var shouldBlockSelectedCategoryChannels = false

    private var handlerJumpChannel: Handler? = null

    /**
     * Row to play first; stays 0 when opened_stream_id is not found, so the first channel of the
     * category plays.
     */
    private var currentlyFocusedChannelIndex: Int = 0

    /**
     * Database reference and root node passed to the channel adapter; both stay at their defaults
     * if the Firebase set-up in onCreate throws.
     */
    private var firebaseDBReference: DatabaseReference? = null

    private var listViewType = "player"

    /**
     * Channels of the selected category. allChannelsWithCatLeftSideAsync replaces and refills it
     * on an IO thread, after which the main thread builds the adapter from it and indexes it by
     * position on every switch.
     */
    private var liveListDetailAvailableChannels = arrayListOf<LiveStreamsDBModel>()

    private var episodesBoxSlideDown: Animation? = null

    private var episodesBoxSlideUp: Animation? = null

    /**
     * Stream ID of the channel last started; playChannelFirstTime and handleChannelClick compare
     * against it and do nothing when the same channel is chosen again.
     */
    private var currentProgramStreamID = ""

    /**
     * String preference compared with "true" before any speed measuring, listener or display step.
     */
    private var showNetworkConnectionSpeedInPlayerScreen =
        AppConst.defaultNetworkSpeed

    private var rootNode = ""

    /**
     * Format suffix built in initializeVariables: ".ts", ".m3u8" or an empty string, and for the
     * OneStream type the same without the dot, so "ts" there picks the ts link.
     */
    private var allowedFormat: String? = null

    /**
     * Last stream link built by the switch methods, or the OneStream link from the intent; the
     * multi-screen button sends it for the OneStream type.
     */
    private var linkToPlay = ""

    /**
     * Loaded from R.anim.fade_in, separate from fade_in, which holds the player fade animation;
     * showHeaderFooterMobile uses this one.
     */
    private var fadeIn: Animation? = null

    private var fadeOut: Animation? = null

    /**
     * Removes the stored subtitle, audio and video track choices, each in its own edit; called
     * once during set-up and before each playNextChannel switch. Safe calls make this a no-op
     * while the preferences object is null.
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
     * Registers hideHeaderFooter as the video view's hide runnable and posts it on the video
     * view's handler to run after sec milliseconds, so 5000 hides the overlay five seconds later.
     * Callers clear earlier posts with stopHeaderFooterRunnable first; if the video view is
     * missing, the forced unwrap throws and the catch drops the request.
     */
    private fun autoHideAfterFewSeconds(sec: Long) {
        try {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setHideShowHeaderFooterRunnable { this.hideHeaderFooter() }
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler
                ?.postDelayed(
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterRunnable!!,
                    sec
                )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Routes system back to onBackPress: on Android 13 and later through an OnBackInvokedCallback
     * at default priority, on older versions through an always-enabled OnBackPressedCallback tied
     * to this activity's lifecycle.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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

    // Fades out the player's header, footer and side controls, then hides them.
    private fun hideHeaderFooter() {
        // Nothing happens unless the header/footer block is visible. Each fade-out starts before
        // its view is set to GONE so the animation plays over the hiding view; brightness,
        // pause/play and volume panels are checked first so only panels already shown get
        // animated.
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.let {
                it.startAnimation(fade_out)
            }
            binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.startAnimation(fade_out)
            binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.startAnimation(fade_out)
            binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.startAnimation(fade_out)
            if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.startAnimation(
                    fade_out
                )
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.startAnimation(fade_out)
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.startAnimation(fade_out)
            }
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.GONE
            if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility = View.GONE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility = View.GONE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility = View.GONE
            }
            binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility = View.GONE
            binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.visibility = View.GONE
            binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.visibility = View.GONE
        }
    }

    /**
     * Needs binding, context and currentAPPType set first. It reads intent extras, loads
     * animations and preferences, derives allowedFormat and the base URL, runs the install check,
     * loads the player library, wires the video view and finally starts loading the category's
     * channels, which plays the first one.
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
            // A null streamID extra makes the unwrap throw; the catch leaves opened_stream_id at
            // "0" and currentlyPlayingChannelStreamID unset.
            if (intent.hasExtra("streamID")) {
                try {
                    opened_stream_id = intent.getStringExtra("streamID")!!
                    currentlyPlayingChannelStreamID = opened_stream_id
                } catch (e: Exception) {

                }
            }
            // The one categoryID value seeds the list category, the opened category and the played
            // category.
            if (intent.hasExtra("categoryID")) {
                choosedCatFromLeftList = intent.getStringExtra("categoryID")!!
                opened_cat_id = intent.getStringExtra("categoryID")!!
                firstplayedCatNumber = intent.getStringExtra("categoryID")!!
            }
        }

        // Only the related channels button is offered; next and previous are hidden, though
        // onKeyDown can still call performClick on them.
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
        // The forced unwrap means a failed preferences lookup above ends set-up here with an
        // exception.
        mCurrentAspectRatioIndex =
            loginPreferencesSharedPref!!.getInt(AppConst.ASPECT_RATIO, mCurrentAspectRatioIndex)
        handlerAspectRatio = Handler(Looper.getMainLooper())
        mHandler = Handler(Looper.getMainLooper())
        clearAudioVideoSubtitleSharedPrefs()
        val sharedPrefUserName1 =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        val sharedPrefPassword1 = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
        allowedFormat = settingsPreferences?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
        // Maps the stored format setting: "ts" gives ".ts", "m3u8" gives ".m3u8", and "default",
        // an empty value or anything else gives an empty suffix.
        allowedFormat = when (allowedFormat) {
            "ts" -> ".ts"
            "m3u8" -> ".m3u8"
            "default" -> ""
            else -> {
                ""
            }
        }
        // For OneStream the dot is dropped and the value only chooses between the two intent
        // links: ".ts" becomes "ts" and picks tsLink, while ".m3u8" or the empty suffix picks
        // m3u8Link.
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

        // Server URL, protocol and the three ports are read together so the protocol can decide
        // which port joins the URL.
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
                tempUrlString = if (sharedPrefUrl != null && !sharedPrefUrl.startsWith("rtmp://")) {
                    "rtmp://" + sharedPrefUrl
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
            // With no stored protocol the port is emptied, so the base URL below gets nothing
            // after its colon.
            sharedPrefUrlPort = ""
        }

        mFilePath1 = if (allowedFormat == "") {
            "$sharedPrefUrl:$sharedPrefUrlPort/$sharedPrefUserName1/$sharedPrefPassword1/"
        } else {
            "$sharedPrefUrl:$sharedPrefUrlPort/live/$sharedPrefUserName1/$sharedPrefPassword1/"
        }
        mFilePath = Common.getFormattedUrl(mFilePath1)

        // Main-looper handlers; handler runs the delayed next-channel playback, while the header
        // auto-hide uses the video view's own handler instead.
        handler = Handler(Looper.getMainLooper())
        handlerHeaderFooter = Handler(Looper.getMainLooper())
        handlerJumpChannel = Handler(Looper.getMainLooper())

        // These values come from Common.ukde; elv and fmw go into the status text, while ukd and
        // unad are compared below with uk, the result of Common.getApplicationName, and una, the
        // package name.
        elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        unad = Common.ukde(MeasureHelper.pnm())
        // fr and df share one pattern, so a time formatted by either parses back with fr inside
        // the day count.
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
        // df parses both strings with fr and returns whole days from install time to dt, and ux
        // returns 0, so the check runs whenever dt is not earlier than the install time: installed
        // 3 days ago gives 3, which is at least 0. A mismatch hides the video view, shows the
        // status text and sets rq false.
        if (df(fr!!, currentTime, df!!.format(dt)) >= ux()) {
            if (ukd != null && unad != null) {
                if (uk != ukd || una != unad) {
                    rq = false
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility = View.GONE

                    binding?.layoutSmartersPlayerLiveIjk?.appVideoStatus?.visibility =
                        View.VISIBLE
                    binding?.layoutSmartersPlayerLiveIjk?.appVideoStatusText?.text =
                        "$statusMessage + $elv + $fmw"
                }
            }
        }

        // Loads the native player libraries before any player object is made; native_profileBegin
        // here is matched by native_profileEnd in release. Failures are ignored and set-up
        // continues.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (_: Exception) {
        }

        // Uses the stored time format or AppConst.defaultTimeFormat with a US locale; a null
        // preferences object throws here.
        programTimeFormat =
            SimpleDateFormat(loginPreferencesSharedPref!!.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)!!, Locale.US)
        binding?.layoutSmartersPlayerLiveIjk?.llChannelsList?.visibility = View.GONE
        // Focus and click listeners are attached before the video view is wired, so they are in
        // place before the first channel starts.
        setupFocusListeners();
        setupClickListeners();
        try {
            // Hands the video view the track radio groups, seek bars, panels and animations it
            // drives itself; nulls fill slots this screen does not use. If sbBrightness is
            // missing, its unwrap throws and the catch skips this wiring entirely.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setActivity(
                this,
                (binding?.layoutSmartersPlayerLiveIjk?.videoView),
                null,
                null,
                null,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.videoRadioGroup,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.audioRadioGroup,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.subtitleRadioGroup,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvNoVideoTrack,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvNoAudioTrack,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvNoSubtitleTrack,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.tvSubFontSize,
                binding?.layoutSmartersPlayerLiveIjk?.sbBrightness!!,
                binding?.layoutSmartersPlayerLiveIjk?.sbVolume,
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter,
                fade_in,
                fade_out,
                null,
                null,
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness,
                binding?.layoutSmartersPlayerLiveIjk?.llVolume,
                binding?.layoutSmartersPlayerLiveIjk?.tvBrightness,
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay,
                null,
                null,
                null,
                null,
                trans_bottom_in,
                trans_zoom_in,
                null,
                null,
                binding?.layoutSmartersPlayerLiveIjk?.tvVolume,
                binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox,
                trans_right_out,
                null,
                trans_top_in,
                trans_top_out,
                null,
                null,
                null,
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox,
                null,
                null,
                null,
                binding?.layoutSmartersPlayerLiveIjk?.layoutSubtitle?.flSubFontSize,
                lifecycleScope,
                binding?.layoutSmartersPlayerLiveIjk?.hudView,
                0,
                binding?.layoutSmartersPlayerLiveIjk?.viewDialogShadow
            )
        } catch (_: Exception) {
        }
        // Runs last because the first playback it triggers reads mFilePath, allowedFormat, rq and
        // the preferences set above.
        loadSelectedCategoryChannels()
    }

    private fun isLeftRightDPADEventBlocked(): Boolean {
        return blockLeftRightDPADEvent
    }

    // Shows the speed views if hidden and puts the measured speed into the text view
    private fun updateNetworkSpeed(speed: Double) {
        // Called on the main thread from onTrafficSpeedMeasure; parseSpeed also tints the speed
        // icon for the range the value falls in.
        try {
            val speedText = parseSpeed(speed, false)
            if (binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility != View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility != View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility = View.VISIBLE
            }
            binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = speedText
        } catch (e: Exception) {}
    }

    /**
     * Scales a bytes-per-second value in steps of 1024 and picks the icon colour: below 1024 red,
     * below 1024 squared yellow, otherwise green. With inBits false, 512 gives "512.0 B/s" in red,
     * 1536 gives "1.5 KB/s" in yellow and 3145728 gives "3.0 MB/s" in green; inBits true
     * multiplies by 8 first and prints b instead of B.
     */
    private fun parseSpeed(bytes: Double, inBits: Boolean): String {
        val kb: Long = 1024
        val mb = kb * 1024
        val gb = mb * 1024
        var newBytes = bytes
        if (inBits)
            newBytes *= 8
        if (newBytes < kb) {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources, R.color.signal_red, null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            return String.format(
                Locale.getDefault(),
                "%.1f " + (if (inBits) "b" else "B") + "/s",
                newBytes
            )
        } else if (newBytes < mb) {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.signal_yellow,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            return String.format(
                Locale.getDefault(),
                "%.1f K" + (if (inBits) "b" else "B") + "/s",
                newBytes / kb
            )
        } else if (newBytes < gb) {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.signal_green,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            return String.format(
                Locale.getDefault(),
                "%.1f M" + (if (inBits) "b" else "B") + "/s",
                newBytes / mb
            )
        } else {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.signal_green,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            // Gigabyte values print with two decimals, the lower ranges with one; the default
            // locale decides the decimal separator, so a value may print as "1,50 GB/s" on some
            // devices.
            return String.format(
                Locale.getDefault(),
                "%.2f G" + (if (inBits) "b" else "B") + "/s",
                newBytes / gb
            )
        }
    }

    /**
     * Starts the channel at position in the given list unless its stream ID equals
     * currentProgramStreamID. It updates title, category, logo and EPG, builds the link for the
     * login type, restarts the video view with zero retries and saves stream ID, URL and position.
     * An out-of-range position or a null channel name throws, and the catch only logs it.
     */
    @SuppressLint("ClickableViewAccessibility", "DefaultLocale")
    private fun playChannelFirstTime(
        position: Int,
        liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>?
    ) {
        try {
            var newURL = ""
            if (currentProgramStreamID != liveListDetailAvailableChannels?.get(position)?.streamId) {

                catID = choosedCatFromLeftList
                // The window index stored here is what onResume replays after the multi-screen
                // activity closes.
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(position)

                firstplayedChannelNumber =
                    Common.parseIntZero(liveListDetailAvailableChannels?.get(position)?.num ?: "")
                firstplayedCatNumber = liveListDetailAvailableChannels?.get(position)?.categoryId ?: ""

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(liveListDetailAvailableChannels?.get(position)?.num.toString() + " - " + liveListDetailAvailableChannels?.get(position)?.name.toString())

                currentProgramStreamID =
                    liveListDetailAvailableChannels?.get(position)?.streamId ?: ""
                VideoInfo.myObj.liveRecentlyWatchedStreamID_URL = currentProgramStreamID

                // Category IDs "-1", "0" and "-6" are kept as chosen; any other is replaced by the
                // channel's own category, so choosing from category "12" copies the channel's
                // categoryId and name, while "0" stays "0" and catName keeps its old value.
                if (catID != "-1" && catID != "0" && catID != "-6") {
                    catID = liveListDetailAvailableChannels?.get(position)?.categoryId ?: ""
                    catName = liveListDetailAvailableChannels?.get(position)?.categoryName ?: ""
                }


                currentChannelLogo =
                    liveListDetailAvailableChannels?.get(position)?.streamIcon ?: ""
                currentEpgChannelID =
                    liveListDetailAvailableChannels?.get(position)?.epgChannelId ?: ""

                currentlyPlayingChannelStreamID =
                    liveListDetailAvailableChannels?.get(position)?.streamId

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(
                    currentEpgChannelID
                )
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(
                    currentChannelLogo
                )

                updateChannelLogo(
                    currentChannelLogo
                )

                fetchEPGFromDB(
                    currentEpgChannelID
                )

                opened_vlc_id = position

                // Clears the video view's pending handler work for the old channel before the new
                // URI is set.
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()
                if (rq) {
                    when (currentAPPType) {
                        // API links are mFilePath plus the stream ID run through
                        // Common.parseIntZero plus the suffix: a base ending in live/u/p/, ID
                        // "501" and ".ts" give a link ending in live/u/p/501.ts.
                        AppConst.TYPE_API -> newURL =
                            mFilePath + "" + Common.parseIntZero(
                                liveListDetailAvailableChannels?.get(position)?.streamId ?: ""
                            ) + allowedFormat

                        AppConst.TYPE_ONESTREAM_API -> {
                            newURL =
                                if (allowedFormat!!.contains("ts")) {
                                    liveListDetailAvailableChannels?.get(position)?.tsLink ?: ""
                                } else {
                                    liveListDetailAvailableChannels?.get(position)?.m3u8Link ?: ""
                                }
                        }

                        else -> {}
                    }
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                        Uri.parse(newURL),
                        fullScreen,
                        liveListDetailAvailableChannels?.get(position)?.name!!
                    )
                    // Retry count and retrying flag are reset so the new channel starts with fresh
                    // retry handling in the video view.
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
                }
                // Three separate edits store the stream ID, the URL under a literal key and the
                // position; allChannelsWithCatLeftSideAsync reads the stream ID or URL back to
                // mark the playing row.
                loginPreferencesSharedPref?.edit()
                    ?.putString(
                        AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                        liveListDetailAvailableChannels?.get(position)?.streamId
                    )
                    ?.apply()
                loginPreferencesSharedPref?.edit()
                    ?.putString(
                        "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
                        liveListDetailAvailableChannels?.get(position)?.url
                    )
                    ?.apply()
                loginPreferencesSharedPref?.edit()
                    ?.putInt(
                        AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION,
                        position
                    )
                    ?.apply()

            }
        } catch (e: Exception) {
            Log.e("loggg", "exception")

        }

    }

    /**
     * Switches to the channel at position in the loaded list, updating title, index and saved
     * preferences right away and starting playback 200 ms later through handler. It has no try
     * block, so a position outside the list or a null num throws to the caller; an empty list
     * makes it do nothing.
     */
    @SuppressLint("ClickableViewAccessibility", "DefaultLocale")
    private fun playNextChannel(position: Int) {
        if (!liveListDetailAvailableChannels.isNullOrEmpty()) {

            val name = liveListDetailAvailableChannels[position]!!.name
            val num = liveListDetailAvailableChannels[position]!!.num

            firstplayedChannelNumber =
                Common.parseIntZero(liveListDetailAvailableChannels[position]!!.num!!)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(num + " - " + name)
            opened_vlc_id = position
            currentlyPlayingChannelStreamID =
                liveListDetailAvailableChannels[position].streamId
            clearAudioVideoSubtitleSharedPrefs()

            if (rq) {

                // The stream starts only after the 200 ms delay; the channel name is captured now
                // and passed to playNextChannelAction, which reads the list entry again by index.
                handler?.postDelayed(
                    { playNextChannelAction(position, name) },
                    200
                )
            }

            currentProgramStreamID = liveListDetailAvailableChannels[position].streamId ?: ""
            // M3U logins do not update the recently watched ID here.
            if (currentAPPType != AppConst.TYPE_M3U)
                VideoInfo.myObj.liveRecentlyWatchedStreamID_URL = currentProgramStreamID


            loginPreferencesSharedPref?.edit()
                ?.putString(
                    AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                    liveListDetailAvailableChannels[position].streamId
                )
                ?.apply()
            loginPreferencesSharedPref?.edit()
                ?.putString(
                    "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
                    liveListDetailAvailableChannels[position].url
                )
                ?.apply()
            loginPreferencesSharedPref?.edit()
                ?.putInt(
                    AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION,
                    position
                )
                ?.apply()


        }
    }

    private fun rotatePlayerIconsForRTL() {
        if (Common.isSelectedLocaleRTL(context)) {
            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.rotation = 180f
        }
    }

    /**
     * Builds the adapter only for a non-empty list; with no channels no adapter is set and nothing
     * is played.
     */
    private fun setChannelListLeftSideAdapter(allStreams: ArrayList<LiveStreamsDBModel>?) {
        if (!allStreams.isNullOrEmpty()) {
            binding?.layoutSmartersPlayerLiveIjk?.tvRelatedChannels?.setText(getString(R.string.related_channels))

            liveChannelsAdapter =
                LiveTVChannelsAdapter(
                    context,
                    allStreams,
                    listViewType,
                    lifecycleScope,
                    firebaseDBReference,
                    rootNode,
                    Common.repo
                )
            setLiveChannelsRecyclerview()
        }
    }

    /**
     * Sets the adapter, finds the row whose stream ID equals opened_stream_id and plays it. A
     * channel with a null stream ID before the match throws in the comparison, and the catch then
     * skips playback.
     */
    private fun setLiveChannelsRecyclerview() {
        try {
            if (binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null) {
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setAdapter(liveChannelsAdapter)

                if (liveListDetailAvailableChannels.isNotEmpty()) {
                    for (i in 0 until liveListDetailAvailableChannels.size) {
                        if (liveListDetailAvailableChannels[i].streamId!! == opened_stream_id) {
                            currentlyFocusedChannelIndex = i
                            break
                        }
                    }
                }
                // Start playing
                playChannelFirstTime(currentlyFocusedChannelIndex, liveListDetailAvailableChannels)
            }

        } catch (_: Exception) {
        }

    }

    /**
     * Related channels first stops the auto-hide and hides the overlay, then opens the channel
     * popup after 200 ms on a new main-looper handler.
     */
    private fun setupClickListeners() {
        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnClickListener {
            stopHeaderFooterRunnable()
            hideHeaderFooter()
            Handler(Looper.getMainLooper()).postDelayed(
                { showCurrentCategoryChannelsPopup() },
                200L
            )
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnClickListener { setupClickListeners_playPause() }
        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnClickListener { setupClickListeners_stop() }
        binding?.layoutSmartersPlayerLiveIjk?.llBackClick?.setOnClickListener { setupClickListeners_backClick(it) }
        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnClickListener { setupClickListeners_back() }
        binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.setOnClickListener {
            setupClickListeners_audioSubtitleSettings(it)
        }
        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack
            ?.setOnClickListener { setupClickListeners_settings() }
        binding?.layoutSmartersPlayerLiveIjk?.llChannelsList?.setOnClickListener { setupClickListeners_channelsList(it) }
        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnClickListener { setupClickListeners_aspect() }

        // Releases this player first, then, for API or OneStream logins with a known channel and
        // rq true, opens the multi-screen activity with the channel number and a stream URL. API
        // logins build the URL with Common.getUrlLive; OneStream logins send linkToPlay. In any
        // other case only the release happens.
        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnClickListener {
            release()

            if (currentProgramStreamID != "" && rq) {
                if (currentAPPType == AppConst.TYPE_API) {
                    val urlLive: String = Common.getUrlLive(
                        context, Common.parseIntZero(currentProgramStreamID),
                        allowedFormat, "live"
                    )!!

                    VideoInfo.myObj.liveRecentlyWatchedStreamID_URL = currentProgramStreamID

                    startActivity(
                        Intent(
                            this@LiveTVChannelPlayerActivityIJK,
                            MultiScreenIJKActivity::class.java
                        )
                            .putExtra("CHANNEL_NUM", firstplayedChannelNumber)
                            .putExtra(AppConst.URL, urlLive)
                    )
                } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                    VideoInfo.myObj.liveRecentlyWatchedStreamID_URL = currentProgramStreamID

                    startActivity(
                        Intent(
                            this@LiveTVChannelPlayerActivityIJK,
                            MultiScreenIJKActivity::class.java
                        )
                            .putExtra("CHANNEL_NUM", firstplayedChannelNumber)
                            .putExtra(AppConst.URL, linkToPlay)
                    )
                }

                // Makes onResume replay the current channel once the user returns from the
                // multi-screen activity.
                replayChannelAfterMultiscreenClosed = true
            }
        }

        // The settings box back icon goes through onBackPress, which closes the settings box when
        // it is the open panel.
        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnClickListener { onBackPress() }
    }

    /**
     * Builds the link for channel i by login type, restarts the video view with the name s and
     * refreshes logo and EPG. OneStream compares allowedFormat with "ts" exactly, the dot-stripped
     * form; a null s or missing entry throws and is ignored.
     */
    private fun playNextChannelAction(i: Int, s: String?) {
        try {
            if (currentAPPType == AppConst.TYPE_API) {
                linkToPlay = mFilePath +
                        Common.parseIntZero(liveListDetailAvailableChannels[i].streamId ?: "") +
                        allowedFormat
            } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                linkToPlay =
                    if (allowedFormat == "ts") {
                        liveListDetailAvailableChannels[i].tsLink ?: ""
                    } else {
                        liveListDetailAvailableChannels[i].m3u8Link ?: ""
                    }
            }

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                Uri.parse(linkToPlay),
                fullScreen,
                s!!
            )
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()

            currentEpgChannelID = liveListDetailAvailableChannels[i].epgChannelId
            currentChannelLogo = liveListDetailAvailableChannels[i].streamIcon

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)

            updateChannelLogo(currentChannelLogo)

            // fetchEPGFromDB makes the same empty check, so labels keep the old channel's text
            // when the new one has no EPG ID.
            if (!currentEpgChannelID.isNullOrEmpty())
                fetchEPGFromDB(currentEpgChannelID!!)

        } catch (_: Exception) {
        }
    }

    /**
     * Play button: once the player is prepared it resumes playback, swaps to the pause button,
     * focuses it and hides the overlay after 1 second; before preparation it only shows the
     * overlay with the play button for 5 seconds. A missing video view throws at the unwrap and
     * the press is ignored.
     */
    private fun setupClickListeners_playPause() {
        try {
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.getPlayerIsPrepared()!!) {
                stopHeaderFooterRunnable()
                showHeaderFooter()
                autoHideAfterFewSeconds(1000)
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.GONE
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
            } else {
                stopHeaderFooterRunnable()
                showHeaderFooter()
                autoHideAfterFewSeconds(5000)
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Pause button: pauses, swaps to the play button and shows the overlay after clearing the
     * pending hide; no new hide is scheduled here, so the overlay stays until a later action posts
     * one.
     */
    private fun setupClickListeners_stop() {
        try {
            stopHeaderFooterRunnable()
            showHeaderFooter()
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.pause()
            binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.GONE
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
        } catch (e: Exception) {

        }
    }

    /**
     * Calls onBackPress twice. With only the overlay visible, the first call hides it and the
     * second, finding it gone, finishes the activity.
     */
    private fun setupClickListeners_back() {
        onBackPress()
        onBackPress()
    }

    /**
     * The overlay is hidden before the settings box slides in; showHeaderFooter will not bring it
     * back while the box is visible.
     */
    private fun setupClickListeners_settings() {
        stopHeaderFooterRunnable()
        hideHeaderFooter()
        showSettingsBox()
    }

    /**
     * Cycles the video view's aspect ratio and restarts the 5-second hide timer.
     */
    private fun setupClickListeners_aspect() {
        stopHeaderFooterRunnable()
        autoHideAfterFewSeconds(5000)
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.toggleAspectRatio()
    }

    /**
     * Each listener styles its view by the view's layout tag, so a control's tag decides how it
     * reacts to focus.
     */
    private fun setupFocusListeners() {
        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivPlay)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivPause)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivBack)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llNextChannel)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llCrop)
        )
        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen)
        )
        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings)
        )
    }

    /**
     * Configures the channel strip once, from onCreate; addItemDecoration adds another decoration
     * on every call, so calling this again would apply the spacing twice.
     */
    private fun setupRelatedChannelsRecyclerviewPlayerForOneTime() {
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.addItemDecoration(DpadLinearSpacingDecoration.create(
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)!!,
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)!!,
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list)!!
        ))
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setExtraLayoutSpaceStrategy(object :
            ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // Asks for extra layout space at the start of the strip equal to half its width,
                // for example 960 px on a 1920 px strip; no extra space is asked for at the end.
                return binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        // Focus alignment on the minimum edge, using Common.convertPixeltoDp(35, this) as the
        // offset and 0.45 as the fraction.
        val focusAlignConfiguration = ParentAlignment(
            ParentAlignment.Edge.MIN,
            Common.convertPixeltoDp(35, this@LiveTVChannelPlayerActivityIJK),
            0.45f,
            true,
            false
        )
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setParentAlignment(
            focusAlignConfiguration,
            true
        )
        val interpolator = LinearInterpolator()
        // Smooth scrolls use a linear interpolator and RecyclerView.UNDEFINED_DURATION, leaving
        // the duration to RecyclerView.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setSmoothScrollBehavior(
            object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            })
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setHasFixedSize(true)
        // Focus is not allowed to leave the strip through either end, so D-pad moves in the popup
        // stay on channel rows until back closes it.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setFocusOutAllowed(false, false)
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        })
    }

    //endregion

    //region Methods
    private fun showCurrentCategoryChannelsPopup() {
        // Hides the overlay and slides up the channel box; a linear search for
        // currentlyPlayingChannelStreamID picks the row, and with no match or no adapter the box
        // opens without scrolling.
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_out)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.GONE
        }
        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(episodesBoxSlideUp)
        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.VISIBLE
        if (liveListDetailAvailableChannels.size > 0) {
            try {
                if (binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null && liveChannelsAdapter != null) {
                    var indexToScroll = -1
                    val channelCount = liveListDetailAvailableChannels.size
                    for (i in 0..<channelCount) {
                        val streamId = liveListDetailAvailableChannels[i].streamId
                        if (streamId == currentlyPlayingChannelStreamID) {
                            indexToScroll = i
                            break
                        }
                    }
                    if (indexToScroll != -1) {
                        // Scroll to and focus the playing channel once the list has been laid out
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.postDelayed({
                            try {
                                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.layoutManager
                                    ?.scrollToPosition(indexToScroll)
                                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
                            } catch (_: Exception) {
                            }
                        }, 100)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Builds now/next EPG text for one channel from the repository, stopping at the first entry
     * Common.isEventVisible accepts. List "0" then holds now title, time range and description at
     * 0 to 2 and the next programme's at 3 to 5, list "3" the progress percentage, and "1" and "2"
     * stay empty; fetchEPGFromDB reads indexes 0, 1, 3 and 4 and key "3" in this layout.
     */
    fun showEPGAsync(epgChannelID: String?): HashMap<String, ArrayList<String>> {
        val epgTitles = ArrayList<String>()
        val epgNowPlayingPosterImages = ArrayList<String>()
        val epgListIDs = ArrayList<String>()
        val epgListUpNowTime = ArrayList<String>()

        val hashMap = HashMap<String, ArrayList<String>>()
        if (!epgChannelID.isNullOrEmpty()) {
            var epgPos = 0
            val epgArrayList = Common.getRepo()?.getEPG(epgChannelID)
            if (!epgArrayList.isNullOrEmpty()) {
                val epgCount = epgArrayList.size
                for (i in 0..<epgCount) {
                    val epgStartTime = epgArrayList[i].start
                    val epgStopTime = epgArrayList[i].stop
                    val epgTitle = epgArrayList[i].title
                    val epgDescription = epgArrayList[i].desc
                    val categoryCleanStart = Common.epgTimeConverter(epgStartTime, context)
                    val categoryCleanStop = Common.epgTimeConverter(epgStopTime, context)
                    if (Common.isEventVisible(categoryCleanStart, categoryCleanStop, context)) {
                        // Turns the percentage left into percentage elapsed unless it is 0: 30
                        // left becomes 70. A result of 0, from 0 or 100 left, adds no now or next
                        // entries at all.
                        var recallHealthRateEventPercentage = Common.getPercentageLeft(categoryCleanStart, categoryCleanStop, context)
                        if (recallHealthRateEventPercentage != 0) recallHealthRateEventPercentage =
                                100 - recallHealthRateEventPercentage

                        if (recallHealthRateEventPercentage != 0 && !epgTitle.isNullOrEmpty()) {
                            epgListUpNowTime.add(epgPos, recallHealthRateEventPercentage.toString())
                            epgTitles.add(epgPos, this.resources?.getString(R.string.now) + " " + epgTitle)

                            epgTitles.add(
                                epgPos + 1,
                                programTimeFormat?.format(categoryCleanStart)
                                    .toString() + " - " + programTimeFormat?.format(categoryCleanStop)
                            )
                            epgTitles.add(epgPos + 2, epgDescription)
                            // The next programme's entries start at index 3 once the now entries
                            // are in; without them the next block is skipped too, since it needs
                            // the same nonzero percentage and now title.
                            epgPos = 3
                        }

                        val i1 = i + 1
                        if (i1 < epgArrayList.size) {
                            val nextStartTime = epgArrayList[i1].start
                            val nextStopTime = epgArrayList[i1].stop
                            val nextTitle = epgArrayList[i1].title
                            val nextDescription = epgArrayList[i1].desc

                            val nextCleanStart = Common.epgTimeConverter(nextStartTime, context)
                            val nextCleanStop = Common.epgTimeConverter(nextStopTime, context)

                            if (recallHealthRateEventPercentage != 0 && 100 - recallHealthRateEventPercentage != 0 && !epgTitle.isNullOrEmpty()) {
                                epgTitles.add(
                                    epgPos,
                                    this.resources?.getString(R.string.next) + " " + nextTitle
                                )
                                epgTitles.add(
                                    epgPos + 1,
                                    programTimeFormat?.format(nextCleanStart)
                                        .toString() + " - " + programTimeFormat?.format(nextCleanStop)
                                )
                                epgTitles.add(epgPos + 2, nextDescription)
                            }
                        }
                        // Only the first visible programme and the one after it are used.
                        break
                    }
                }
            }
        }
        hashMap["0"] = epgTitles
        hashMap["1"] = epgNowPlayingPosterImages
        hashMap["2"] = epgListIDs
        hashMap["3"] = epgListUpNowTime
        return hashMap
    }

    /**
     * Opens only when the box is hidden, and focuses its back icon so D-pad input lands inside the
     * box.
     */
    private fun showSettingsBox() {
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox != null && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE) {
            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.startAnimation(trans_right_in)
            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.requestFocus()
        }
    }

    /**
     * Clears the pending hide, then hides the overlay if shown, or shows it and schedules a hide
     * after 5 seconds.
     */
    private fun toggleHeaderAndFooter() {
        stopHeaderFooterRunnable()

        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null &&
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            hideHeaderFooter()
        } else {
            showHeaderFooter()
            autoHideAfterFewSeconds(5000)
        }
    }

    /**
     * Reloads the category's channels, marks the saved playing channel and, when EPG in the list
     * is enabled, adds each channel's current programme name and progress, then swaps the copies
     * into the list. An exception at any step is ignored, leaving the list as far as it got; the
     * returned tag is the same on every path.
     */
    fun allChannelsWithCatLeftSideAsync(): String {
        try {
            val prepareList = ArrayList<LiveStreamsDBModel>()
            selectedPositionOfLeftSideChannel = 0
            liveListDetailAvailableChannels.clear()
            // A null repository or result throws at the unwrap; the list was already cleared, so
            // it stays empty.
            liveListDetailAvailableChannels = Common.getRepo()?.getAllLiveStreasWithCategoryId(
                    choosedCatFromLeftList,
                "live", false
            )!!
            val timeFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            timeFormat.timeZone = TimeZone.getTimeZone(Common.getTimeZoneName(context!!))
            // Current time for the EPG lookup: now plus Common.getTimeShiftMilliSeconds, printed
            // as yyyyMMddHHmmss in the time zone from Common.getTimeZoneName, so a one-hour shift
            // turns 20:00 into 21:00.
            val currentTime = timeFormat.format(LocalDateTime.now().toDateTime().millis + Common.getTimeShiftMilliSeconds(context))
            val showEPGInChannelsList = Common.getShowEPGInChannelsList(context!!)
            val epgListAllChannels: ArrayList<XMLTVProgrammePojo>? = if (showEPGInChannelsList) {
                Common.getRepo()?.getEPGTesting(null, currentTime)
            } else {
                null
            }
            // M3U logins remember the playing channel by URL, other logins by stream ID. Both are
            // matched below exactly.
            val currentPlayPlaying = if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_M3U)) {
                loginPreferencesSharedPref?.getString("LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U", "")!!
            } else {
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "")!!
            }
            // No break follows a match, so if two rows share the saved ID or URL the later row is
            // marked.
            if (liveListDetailAvailableChannels.size > 0) {
                for (i in liveListDetailAvailableChannels.indices) {
                    if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_M3U)) {
                        if (liveListDetailAvailableChannels[i].url!! == currentPlayPlaying) {
                            selectedPositionOfLeftSideChannel = i
                            opened_vlc_id = i
                        }
                    } else {
                        if (liveListDetailAvailableChannels[i].streamId!! == currentPlayPlaying) {
                            selectedPositionOfLeftSideChannel = i
                            opened_vlc_id = i
                        }
                    }
                    // Each row is copied into a new model so the EPG fields are set on the copy,
                    // not on the objects returned by the repository.
                    val liveStreamDBModel = LiveStreamsDBModel()

// Sets the values of the live stream detail model
                    liveStreamDBModel.num = liveListDetailAvailableChannels[i].num
                    liveStreamDBModel.name = liveListDetailAvailableChannels[i].name
                    liveStreamDBModel.streamType = liveListDetailAvailableChannels[i].streamType
                    liveStreamDBModel.streamId = liveListDetailAvailableChannels[i].streamId
                    liveStreamDBModel.streamIcon = liveListDetailAvailableChannels[i].streamIcon
                    liveStreamDBModel.epgChannelId = liveListDetailAvailableChannels[i].epgChannelId
                    liveStreamDBModel.added = liveListDetailAvailableChannels[i].added
                    liveStreamDBModel.categoryId = liveListDetailAvailableChannels[i].categoryId
                    liveStreamDBModel.customSid = liveListDetailAvailableChannels[i].customSid
                    liveStreamDBModel.tvArchive = liveListDetailAvailableChannels[i].tvArchive
                    liveStreamDBModel.directSource = liveListDetailAvailableChannels[i].directSource
                    liveStreamDBModel.tvArchiveDuration = liveListDetailAvailableChannels[i].tvArchiveDuration
                    liveStreamDBModel.typeName = liveListDetailAvailableChannels[i].typeName
                    liveStreamDBModel.categoryName = liveListDetailAvailableChannels[i].categoryName
                    liveStreamDBModel.seriesNo = liveListDetailAvailableChannels[i].seriesNo
                    liveStreamDBModel.live = liveListDetailAvailableChannels[i].live
                    liveStreamDBModel.contaiinerExtension = liveListDetailAvailableChannels[i].contaiinerExtension
                    liveStreamDBModel.url = liveListDetailAvailableChannels[i].url
                    liveStreamDBModel.tsLink = liveListDetailAvailableChannels[i].tsLink
                    liveStreamDBModel.m3u8Link = liveListDetailAvailableChannels[i].m3u8Link
                    liveStreamDBModel.links = liveListDetailAvailableChannels[i].links
                    liveStreamDBModel.isAdult = liveListDetailAvailableChannels[i].isAdult
                    if (showEPGInChannelsList) {
                        if (epgListAllChannels != null && epgListAllChannels.size > 0) {
                            for (j in epgListAllChannels.indices) {
                                // Matches by substring: the channel's EPG ID only has to contain
                                // the programme's channel value, and the first programme that
                                // matches wins. A null EPG ID throws and ends the whole load.
                                if (liveListDetailAvailableChannels[i].epgChannelId!!.contains(epgListAllChannels[j].channel)) {
                                    val categoryCleanStart1 =
                                        Common.epgTimeConverter(epgListAllChannels[j].start, context)
                                    val categoryCleanStop1 = Common.epgTimeConverter(epgListAllChannels[j].stop, context)
                                    var recallHealthRateEventPercentage =
                                        Common.getPercentageLeft(categoryCleanStart1, categoryCleanStop1, context)
                                    // Same elapsed rule as showEPGAsync: 40 left gives 60, and 0
                                    // stays 0.
                                    if (recallHealthRateEventPercentage != 0) recallHealthRateEventPercentage =
                                            100 - recallHealthRateEventPercentage
                                    liveStreamDBModel.epgPercentage = recallHealthRateEventPercentage
                                    liveStreamDBModel.programName = epgListAllChannels[j].title
                                    break
                                }
                            }
                        }
                    }
                    prepareList.add(liveStreamDBModel)
                }
            }
            // The list object itself is emptied and refilled, so anything holding it sees the new
            // rows.
            liveListDetailAvailableChannels.clear()
            liveListDetailAvailableChannels.addAll(prepareList)
        } catch (_: Exception) {
        }

        return "all_channels_with_cat"
    }

    fun checkLoaderisVisible(): Boolean {
        return app_video_loading != null && app_video_loading?.visibility == View.VISIBLE
    }

    /**
     * Returns the install time in milliseconds from package info, or 0 when the package lookup
     * fails.
     */
    fun cit(context: Context): Long {
        try {
            val info = packageManager.getPackageInfoCompat(context.packageName, 0)
            return info.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Parses both strings with format and returns the gap in whole days, truncated toward zero by
     * TimeUnit.convert: 2 days 23 hours gives 2, and a newDate before oldDate gives a negative
     * count. A null or unparsable string returns 0.
     */
    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        var difference: Long = 0
        try {
            difference = TimeUnit.DAYS.convert(
                format.parse(newDate!!)!!.time - format.parse(
                    oldDate!!
                )!!.time, TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
        }
        return difference
    }

    /**
     * Does nothing for a null or empty ID, leaving the labels as they were. Otherwise it cancels
     * the running EPG job, loads the data into a map on an IO thread and fills the progress bar
     * and four programme labels on the main thread; a list "0" that is absent or empty leaves the
     * labels unchanged.
     */
    fun fetchEPGFromDB(epgChannelId : String?) {
        if (!epgChannelId.isNullOrEmpty()) {
            try {
                if (fetchEPGFromDBJOB != null) {
                    if (fetchEPGFromDBJOB!!.isActive) {
                        fetchEPGFromDBJOB?.cancel()
                        // cancelChildren after cancel also stops any child coroutines still
                        // running under the old job.
                        fetchEPGFromDBJOB?.cancelChildren()
                    }
                }
            } catch (e: Exception) {
            }

            fetchEPGFromDBJOB = lifecycleScope.launch(Dispatchers.Main) {
                var channelInfo: HashMap<String?, ArrayList<String?>?>? = null

                // Load the EPG data off the main thread, then fill the labels here
                withContext(Dispatchers.IO) {
                    @Suppress("UNCHECKED_CAST")
                    channelInfo = kotlin.jvm.internal.Ref.ObjectRef<Any?>().also { fetchEpgIntoMap(
                        it,
                        epgChannelId
                    ) }.element as HashMap<String?, ArrayList<String?>?>?


                }
                try {

                    // Each label has its own try, so a short list only falls back for the missing
                    // entries: with three entries, index 3 throws and the next-programme label
                    // shows the not-found text while its time is emptied.
                    if (channelInfo?.get("0") != null) {
                        if (channelInfo?.get("0")?.size!! > 0) {
                            if (channelInfo?.get("3") != null) {
                                if (channelInfo?.get("3")?.get(0) != null) {

                                    // Progress uses the percentage string; a value that is not a
                                    // whole number throws here and the outer catch skips all the
                                    // labels below.
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress =
                                        channelInfo?.get("3")?.get(0)!!.toInt()
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress = 0
                                }
                            }



                            try {
                                if (channelInfo?.get("0")?.get(0) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                        channelInfo?.get("0")?.get(0)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                        resources?.getString(R.string.now_program_found)
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                    resources?.getString(R.string.now_program_found)
                            }

                            try {
                                if (channelInfo?.get("0")?.get(1) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                        channelInfo?.get("0")?.get(1)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text = ""
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text = ""
                            }
                            try {
                                if (channelInfo?.get("0")?.get(3) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                        channelInfo?.get("0")?.get(3)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                        resources?.getString(R.string.next_program_found)
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                    resources?.getString(R.string.next_program_found)
                            }

                            try {
                                if (channelInfo?.get("0")?.get(4) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                        channelInfo?.get("0")?.get(4)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                        ""
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text = ""
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Uses the PackageInfoFlags overload on Android 13 and later and the int overload below it; as
     * a member extension it is only callable inside this activity.
     */
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION") getPackageInfo(packageName, flags)
        }
    }

    /**
     * Returns the category the channel list was loaded for.
     */
    fun getSelectedCategoryID(): String {
        return choosedCatFromLeftList
    }

    fun getSelectedChannelStreamID(): String? {
        return currentlyPlayingChannelStreamID;
    }

    /**
     * Called with a tapped channel. onBackPress runs first so the channel box closes even when the
     * tapped channel is already playing, in which case nothing else happens; otherwise it follows
     * the same steps as playChannelFirstTime using the model passed in.
     */
    fun handleChannelClick(position: Int, liveChannel: LiveStreamsDBModel?) {
        try {
            onBackPress()

            if (currentProgramStreamID == liveChannel?.streamId)
                return

            catID = choosedCatFromLeftList

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(position)
            firstplayedChannelNumber = Common.parseIntZero(liveChannel?.num ?: "")
            firstplayedCatNumber = liveChannel?.categoryId ?: ""
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle("${liveChannel?.num} - ${liveChannel?.name}")
            currentProgramStreamID = liveChannel?.streamId ?: ""
            VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID)

            if (catID != "-1" && catID != "0" && catID != "-6") {
                catID = liveChannel?.categoryId ?: ""
                catName = liveChannel?.categoryName ?: ""
            }

            currentEpgChannelID = liveChannel?.epgChannelId ?: ""
            currentChannelLogo = liveChannel?.streamIcon ?: ""

            currentlyPlayingChannelStreamID = liveChannel?.streamId

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)

            updateChannelLogo(currentChannelLogo ?: "")
            fetchEPGFromDB(currentEpgChannelID ?: "")

            opened_vlc_id = position

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()

            if (rq) {
                if (currentAPPType == AppConst.TYPE_API) {
                    // The API link uses the new channel's stream ID, set just above, through
                    // Common.parseIntZero.
                    linkToPlay = mFilePath + Common.parseIntZero(currentlyPlayingChannelStreamID ?: "") + allowedFormat
                } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                    // Case-sensitive exact match on the dot-stripped format: "ts" picks the ts
                    // link, any other value the m3u8 link.
                    linkToPlay = if (allowedFormat.equals("ts", ignoreCase = false)) {
                        liveChannel?.tsLink ?: ""
                    } else {
                        liveChannel?.m3u8Link ?: ""
                    }
                }
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                    Uri.parse(linkToPlay),
                    fullScreen,
                    liveChannel?.name ?: ""
                )
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
            }

            // Same three preference writes as the other switch paths, so the next list load marks
            // this channel.
            loginPreferencesSharedPref?.edit()
                ?.putString(
                    AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                    liveChannel?.streamId
                )
                ?.apply() //streamid

            loginPreferencesSharedPref?.edit()
                ?.putString(
                    "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
                    liveChannel?.url
                )
                ?.apply()

            loginPreferencesSharedPref?.edit()
                ?.putInt(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION, position)
                ?.apply()

        } catch (e: Exception) {
            Log.e("loggg", "exception")
        }
    }

    /**
     * Shows or hides the shadow view behind dialogs; the same view is handed to the video view
     * during set-up.
     */
    fun hideShadowBehindDialog() {
        binding?.layoutSmartersPlayerLiveIjk?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * Loads the category on an IO thread, then back on the main thread sets the adult block flag
     * before building the adapter, which plays the first channel. The flag is only set to true
     * here.
     */
    fun loadSelectedCategoryChannels() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                loadAllChannelsWithCatLeftSide() //loading channels of selected category in background
            }
            if (AppConst.adultContentMap.isNotEmpty()) { //blocking the selected category if it is marked as adult content
                if (AppConst.adultContentMap.containsKey(choosedCatFromLeftList)) {
                    shouldBlockSelectedCategoryChannels = true
                }
            }
            setChannelListLeftSideAdapter(liveListDetailAvailableChannels) //setting channel in channel list section
        }
    }

    /**
     * Closes one layer per call, in order: the channel box, then the settings box, then, in full
     * screen, the visible overlay. Hiding the overlay finishes the activity only if the
     * click-to-play view is visible; with nothing open the activity finishes. The pending
     * auto-hide is cleared first in every case.
     */
    fun onBackPress() {
        try {
            stopHeaderFooterRunnable()
            if (binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(
                    episodesBoxSlideDown
                )
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.GONE
            } else if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.startAnimation(
                    trans_right_out
                )
                binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility = View.GONE
            } else if (fullScreen) {
                if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                    binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(
                        fade_out
                    )
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.startAnimation(
                        fade_out
                    )
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.startAnimation(
                        fade_out
                    )
                    if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llVolume?.startAnimation(
                        fade_out
                    )
                    binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility =
                        View.GONE
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility =
                        View.GONE
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility =
                        View.GONE
                    if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility =
                        View.GONE
                    if (binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility == View.VISIBLE) {
                        finish()
                    }
                } else {
                    finish()
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Order matters here: context must be set before the calls below load animations and
     * resources, currentAPPType before initializeVariables builds links, and the channel strip is
     * configured before the list load gives it an adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveTvchannelPlayerIjkBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        context = this


        try {
            // Firebase failures leave the reference null and rootNode empty; the adapter still
            // receives both.
            firebaseDBReference = FirebaseDatabase.getInstance().reference
            rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: java.lang.Exception) {
        }

        // Checks the type string for TYPE_M3U first, then TYPE_ONESTREAM_API, and falls back to
        // TYPE_API, so a string containing both tokens counts as M3U.
        currentAPPType = if (Common.getCurrentAPPType(this)
                .contains(AppConst.TYPE_M3U)
        ) AppConst.TYPE_M3U else if (Common.getCurrentAPPType(this)
                .contains(AppConst.TYPE_ONESTREAM_API)
        ) AppConst.TYPE_ONESTREAM_API else AppConst.TYPE_API


        setupRelatedChannelsRecyclerviewPlayerForOneTime()



        initializeVariables()
        handleBackPress()
        rotatePlayerIconsForRTL()


        // The speed views start hidden and empty; updateNetworkSpeed shows them on the first
        // reading.
        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = ""
        binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility = View.GONE
        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility = View.GONE

        showNetworkConnectionSpeedInPlayerScreen =
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_NETWORK_SPEED,
                AppConst.defaultNetworkSpeed
            )!!

        // Measuring starts here, but readings only reach the screen after onResume registers this
        // activity as the listener.
        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            trafficSpeedMeasure = TrafficSpeedMeasure(TrafficSpeedMeasure.TrafficType.ALL)
            trafficSpeedMeasure!!.startMeasuring()
        }

    }

    /**
     * Stops measuring and releases the player again; release catches its own exceptions and this
     * call is wrapped as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") trafficSpeedMeasure?.stopMeasuring()
        } catch (e: java.lang.Exception) {
        }
        try {
            release()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Gates the channel and media keys; only this initial false is assigned in this class, so
     * channel up and down fall through to default handling and media keys are consumed without
     * action.
     */
    private var channelNavigationEnabled: Boolean = false

    // D-pad keys move focus between the player controls, channel keys switch channels
    // and media keys toggle play/pause.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Up, left, right and down share a 150 ms debounce. With the overlay hidden, a press shows
        // it and schedules a hide; with it shown, the keys move focus among play/pause, back,
        // audio/subtitle, next channel and crop, with left and right swapped between back and
        // audio/subtitle under right-to-left locales.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()

                if (fullScreen) {
                    // Up shows the overlay only when the footer icons, settings box, channel box
                    // and header are all hidden; the inner check repeats two of these conditions.
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                            binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                        ) {
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(sec = 5000)
                            return true
                        }
                    } else if (this.currentFocus?.id == R.id.iv_play || (this.currentFocus?.id == R.id.iv_pause && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE)) {
                        // With the overlay or a box shown, up from the play button, or from pause
                        // while the header is visible, moves focus to the back icon.
                        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                        return true
                    }

                }
                return super.onKeyDown(keyCode, event)

            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // The block check comes before the debounce, so blocked presses neither act nor
                // reset the timestamp.
                if (isLeftRightDPADEventBlocked()) {
                    return true
                }
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                if (fullScreen) {
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        stopHeaderFooterRunnable()
                        toggleHeaderAndFooter()
                        autoHideAfterFewSeconds(sec = 5000)
                        return true
                    } else if (this.currentFocus?.id == R.id.ll_previous_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        // Left from the previous channel button goes to whichever of play or pause
                        // is visible, trying play first.
                        if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                            return true
                        }
                        if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                        }
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        // Between back and audio/subtitle, left moves toward audio/subtitle only
                        // in right-to-left locales and toward back only in left-to-right ones; the
                        // other case is consumed with no move.
                        if (Common.isSelectedLocaleRTL(this)) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                        }
                        return true

                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        if (Common.isSelectedLocaleRTL(this)) {
                            return true
                        }
                        if (binding?.layoutSmartersPlayerLiveIjk?.ivBack != null && binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                        }
                        return true
                    }
                }

                return super.onKeyDown(keyCode, event)
            }

            // Right mirrors left: from back it goes to audio/subtitle in left-to-right locales,
            // from audio/subtitle to back in right-to-left ones. Presses matching no case leave
            // this branch and reach the default handling at the end.
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isLeftRightDPADEventBlocked()) {
                    return true
                }
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()


                if (fullScreen) {
                    if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        stopHeaderFooterRunnable()
                        toggleHeaderAndFooter()
                        autoHideAfterFewSeconds(sec = 5000)
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        if (Common.isSelectedLocaleRTL(this)) {
                            if (binding?.layoutSmartersPlayerLiveIjk?.ivBack != null && binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                            }
                        }
                        return true
                    } else if (this.currentFocus?.id == R.id.ll_next_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        if (Common.isSelectedLocaleRTL(this)) {
                            return true
                        }
                        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                        return true
                    }
                }
            }
            // Down from back goes to play if visible, else pause; from audio/subtitle it goes to
            // next channel when that is visible, else to crop.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                if (fullScreen) {
                    if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                    ) {
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                            binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                        ) {
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(sec = 5000)
                            return true
                        }
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE && binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE && binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE && binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                        return true
                    } else if (this.currentFocus?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                        return true
                    }
                }
                return super.onKeyDown(keyCode, event)
            }

            // Channel keys click the hidden previous and next views, unless the category is
            // blocked.
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (channelNavigationEnabled) {
                    if (shouldBlockSelectedCategoryChannels) {
                        return true
                    }
                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                    return true
                }
            }
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                if (channelNavigationEnabled) {
                    if (shouldBlockSelectedCategoryChannels) {
                        return true
                    }
                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                    return true
                }
            }

            // A first press while prepared and not playing clicks play; any other press while
            // prepared, key repeats included, clicks pause. Before preparation the key is still
            // consumed.
            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_STOP -> {
                if (channelNavigationEnabled) {
                    if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.getPlayerIsPrepared()!!) {
                        if ((event != null && event.repeatCount == 0) && !binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying!!) {
                            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.performClick()
                            return true
                        }
                        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.performClick()
                        return true
                    }
                    return true
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Releasing up or down restarts the 5-second hide timer, replacing the one posted on key down;
     * both releases are consumed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(5000)
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(5000)
                return true
            }
            // In full screen, the center/enter key toggles the header and footer.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (fullScreen) {
                    val isPlayerPrepared =
                        binding?.layoutSmartersPlayerLiveIjk?.videoView?.getPlayerIsPrepared()!!
                    if (isPlayerPrepared){
                        // Only toggle when the settings and episodes boxes are both hidden.
                        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility==View.GONE
                            && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility==View.GONE
                        ) {
                            toggleHeaderAndFooter()
                            // Focus the pause button while playing, otherwise the play button.
                            val isPlayerPlaying =
                                binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying!!
                            if (isPlayerPlaying) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                            }
                        }
                    } else{
                        // Before preparation the center key toggles the overlay even when a box is
                        // open.
                        toggleHeaderAndFooter()
                    }
                    return true
                }
            }
            else -> {}
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Only detaches the speed listener; measuring continues until onStop.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.removeListener()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.registerListener(this)
            }
        } catch (e: Exception) {
        }
        // Replays the video view's current window index, which each switch sets through
        // setCurrentWindowIndex.
        if (replayChannelAfterMultiscreenClosed) {
            playNextChannel(binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex!!)
        }
    }

    /**
     * Restarts measuring stopped in onStop; onResume then registers the listener again.
     */
    override fun onRestart() {
        super.onRestart()
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.startMeasuring()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Stops measuring and releases the player before calling super.onStop.
     */
    override fun onStop() {
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.stopMeasuring()
            }
        } catch (e: Exception) {
        }

        try {
            release()
        } catch (e: Exception) {
        }
        super.onStop()
    }

    /**
     * Only the downstream figure is shown; runOnUiThread moves the view update to the main thread.
     */
    override fun onTrafficSpeedMeasure(upstream: Double, downstream: Double) {
        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            runOnUiThread {
                // Show the measured download speed on the player screen
                updateNetworkSpeed(downstream)
            }
        }
    }

    /**
     * With background play disabled the stream is stopped and released and background play ended;
     * with it enabled the video view only enters background mode. native_profileEnd closes the
     * profiling begun in initializeVariables; UnsatisfiedLinkError is an Error, not an Exception,
     * so it needs its own catch.
     */
    fun release() {
        try {
            val _isBackgroundPlayEnabled =
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.isBackgroundPlayEnabled()!!;
            if (!_isBackgroundPlayEnabled) {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopPlayback();
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.release(true);
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopBackgroundPlay();
            } else {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.enterBackground();
            }
        } catch (e: Exception) {
        }
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (e: UnsatisfiedLinkError) {
        } catch (e: Exception) {
        };
    }

    fun shouldBlockLeftRightDPADEvent(shouldBlock: Boolean) {
        this.blockLeftRightDPADEvent = shouldBlock;
    }

    /**
     * Shows the overlay only when the settings box and header are both hidden, refreshing the
     * channel logo first; fade-ins start before the views are made visible.
     */
    fun showHeaderFooter() {
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE) {

            updateChannelLogo(currentChannelLogo)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.VISIBLE
            // Focus whichever of the pause/play buttons is shown
            try {
                if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                else if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Variant using fadeIn: shows the header and the brightness, pause/play and volume panels,
     * each only if it was hidden.
     */
    fun showHeaderFooterMobile() {
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fadeIn)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.VISIBLE
            if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.startAnimation(fadeIn)
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.startAnimation(fadeIn)
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.startAnimation(fadeIn)
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Threshold in days for the install check in initializeVariables; 0 lets any non-negative day
     * count pass.
     */
    fun ux(): Int {
        return 0
    }

    fun showShadowBehindDialog() {
        binding?.layoutSmartersPlayerLiveIjk?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending post on the video view's handler, not
     * only the hide runnable.
     */
    fun stopHeaderFooterRunnable() {
        val myHandler = binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler
        if (myHandler != null)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler?.removeCallbacksAndMessages(
                null
            )
    }

    /**
     * Loads the logo URL with Glide into the header logo view, sized 80 by 55 and falling back to
     * the announcement drawable on error; a null or empty URL shows that drawable directly. Night
     * mode picks logo_announcements, otherwise the dark variant.
     */
    fun updateChannelLogo(currentChannelLogo: String?) {
        // Falls back to no drawable (0) when the night mode lookup fails
        val currentDrawable = try {
            if (Common.getNightMode(context)) R.drawable.logo_announcements else R.drawable.logo_announcements_dark
        } catch (e: Exception) {
            0
        }

        try {
            if (currentChannelLogo != null && currentChannelLogo != "") {

                val requestOptions = Glide.with(context!!)
                    .load(currentChannelLogo)
                    .override(80, 55)
                    .error(currentDrawable)

                requestOptions.into(binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo!!)
            } else {
                binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context?.resources!!,
                        currentDrawable,
                        null
                    )
                )
            }
        } catch (_: Exception) {
            binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context?.resources!!,
                    currentDrawable,
                    null
                )
            )
        }
    }

    private fun setupClickListeners_backClick(view: View) {
    }

    private fun setupClickListeners_audioSubtitleSettings(view: View) {
    }

    private fun setupClickListeners_channelsList(view: View) {
    }

    // Animates and restyles a view according to its tag when focus changes.
    inner class OnFocusChangeAccountListener(private val view: View?) :
        View.OnFocusChangeListener {
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val targetAlpha: Float = if (hasFocus) 0.6f else 0.5f
                val anim = ObjectAnimator.ofFloat(
                    view, "alpha",
                    targetAlpha
                )
                anim.setDuration(150).start()
            }
        }

        /**
         * Scales the view given to this listener, not the event view, to amount over 150 ms: 1.08
         * on focus, 1 when focus leaves.
         */
        private fun performScaleXAnimation(amount: Float) {
            ObjectAnimator.ofFloat(view, "scaleX", amount).setDuration(150).start()
        }

        private fun performScaleYAnimation(amount: Float) {
            ObjectAnimator.ofFloat(view, "scaleY", amount).setDuration(150).start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // The view's tag chooses the style. Tags "1", "2", "3" and "9" get the focused shadow
            // and grow to 1.08, with "1" also showing the llBack view and "2" the audio/subtitle
            // settings view; "4" to "7", "13", "14" and "44" get the light shadow. Any other tag,
            // or none, changes nothing.
            if (hasFocus) {
                if (view != null && view.tag != null && view?.tag == "1") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk != null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llBack != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility =
                                View.VISIBLE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "2") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk!= null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility =
                                View.VISIBLE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "3") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                } else if (view != null && view.tag != null && view?.tag == "4") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "5") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "6") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "7") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "9") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                } else if (view != null && view.tag != null && view?.tag == "13") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "14") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow_light, null
                    )
                } else if (view != null && view.tag != null && view?.tag == "44") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow_light, null
                    )
                }
            } else {
                // Losing focus reverses this: tags "1", "2", "3" and "9" return to the plain
                // shadow at scale 1 and "1" and "2" hide their extra views again, while the
                // light-shadow tags lose their background.
                if (view != null && view.tag != null && view?.tag == "1") {
                    v.background = ResourcesCompat.getDrawable(
                        resources, R.drawable.icon_shadow,
                        null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk!= null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llBack != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility = View.GONE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "2") {
                    v.background = ResourcesCompat.getDrawable(
                        resources, R.drawable.icon_shadow,
                        null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                    if (binding != null) {
                        if (binding?.layoutSmartersPlayerLiveIjk!= null &&
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings != null
                        ) {
                            binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility =
                                View.GONE
                        }
                    }
                } else if (view != null && view.tag != null && view?.tag == "3") {
                    v.background = ResourcesCompat.getDrawable(
                        resources, R.drawable.icon_shadow,
                        null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                } else if (view != null && view.tag != null && view?.tag == "4") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "5") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "6") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "7") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "9") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1f)
                    performScaleYAnimation(1f)
                    performAlphaAnimation(hasFocus)
                } else if (view != null && view.tag != null && view?.tag == "13") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "14") {
                    v.background = null
                } else if (view != null && view.tag != null && view?.tag == "44") {
                    v.background = null
                }
            }
        }
    }

}
