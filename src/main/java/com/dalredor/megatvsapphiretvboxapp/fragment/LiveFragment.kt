/*
 * Drives the live-TV screen of the dashboard: a category list, a four-column channel grid, a short
 * EPG sidebar and an embedded player that can expand to full screen. onCreateView wires the views,
 * then fetchLiveTVCategoriesFromDB loads categories off the main thread, showCurrentSeasonEpisodes
 * builds the category adapter, and loadSelectedCategoryChannels fills
 * liveListDetailAvailableChannels for the grid. A click goes through handleChannelClick, which
 * copies the grid list into liveListDetailAvailableChannelsPlayer and starts playback; zapping and
 * the related-channels popup walk that player list through opened_vlc_id and the video view's
 * window index. fetchEPGFromDB binds program data from showEPGAsync to the player footer and
 * sidebar, and epgRunnable on epgHandler refreshes the sidebar schedule on a timer. The host
 * activity forwards key events to onKeyDown and onKeyUp, which use fullScreen to choose between
 * moving focus in the grid and controlling the player overlay.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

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
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.BuildConfig
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
import com.dalredor.megatvsapphiretvboxapp.database.AppDatabase
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.MyCustomEditText
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure
import com.dalredor.megatvsapphiretvboxapp.utils.Variables
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class LiveFragment : Fragment(), ITrafficSpeedListener {
            /**
             * View binding of the fragment layout. It is null until onCreateView inflates it, so
             * nearly every access goes through a safe call, and code that can run before
             * inflation, such as timer callbacks, checks it first.
             */
            var binding: FragmentLiveBinding? = null

            /**
             * Constraints cloned from layout2 in onCreateView before anything changes them.
             * smallScreen applies them to put the player back into the grid layout after full
             * screen.
             */
            private val constraintSetMain = ConstraintSet()

            /**
             * Constraints cloned from the fragment_live_2 layout in onCreateView. largeScreen
             * applies them to layout2 to stretch the player over the whole screen. The two sets
             * are swapped, never merged.
             */
            private val constraintSetPlayer = ConstraintSet()

    /**
     * Gate for updateFavoriteStatusInTopRightCorner. It turns true the first time
     * setCurrentlyFocusedChannelIndex runs, which means a grid channel got focus, and a full
     * release sets it back to false.
     */
    private var showStatusInTopRightCorner = false

    /**
     * Only created and started when the network speed preference is the string "true". onResume
     * registers this fragment as its listener, onPause removes the listener, and onDestroy stops
     * the measuring.
     */
    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null

    /**
     * Main-thread handler for the 200 ms delayed stream start in playNextChannel and
     * playPreviousChannel. The zap buttons call removeCallbacksAndMessages(null) on it before
     * posting again, so only the last of several quick presses starts a stream.
     */
    private var handler: Handler? = null

    /**
     * Runs epgRunnable on the main looper. startEPGHandler posts it with a one-minute delay, the
     * runnable reposts itself while the sidebar info is showing, and stopEPGHandler clears the
     * handler.
     */
    private var epgHandler = Handler(Looper.getMainLooper())

    /**
     * Built in onCreateView. startEPGHandler and stopEPGHandler dereference it with !!, so it has
     * to be assigned before the first onStart, which the fragment lifecycle gives because
     * onCreateView runs earlier.
     */
    private var epgRunnable: Runnable? = null

    /**
     * Stream ID of the channel last shown in the sidebar by
     * updateCurrentChannelStatusInSmallEPGWindow. updateFavoriteStatusInTopRightCorner looks for
     * this ID in the favourites list to pick the heart icon. It is only replaced by a non-empty
     * ID.
     */
    private var currentlyFocusedLiveStreamID = ""

    /**
     * Stored through setCurrentlyFocusedCategoryIndex and returned by
     * getCurrentlyFocusedCategoryIndex for callers outside this class.
     */
    private var currentlyFocusedCategoryIndex: Int = 0

    // The category selected in the dashboard's live category list ("-1" favourites, "-6" recent).
    @get:JvmName("readSelectedCategoryID")
    val selectedCategoryID: String
        get() = (activity as? DashboardTVActivity)?.selectedCategoryID ?: ""

    /**
     * Adapter index of the focused grid channel, set from outside through
     * setCurrentlyFocusedChannelIndex. The DPAD handlers treat the grid as four columns: index < 4
     * is the first row, index % 4 == 0 the first column and (index + 1) % 4 == 0 the last. For
     * example, index 8 is the first cell of the third row.
     */
    private var currentlyFocusedChannelIndex: Int = 0

    /**
     * Stream ID of the channel playing now, as a string. The grid, the related-channels popup and
     * smallScreen search their lists for it to mark and scroll to the playing channel. A full
     * release empties it.
     */
    private var currentlyPlayingChannelStreamID: String? = null

    /**
     * Kept as the strings "true" and "false". loadLiveCategoryData and a full release reset it to
     * "false". setChannelListLeftSideAdapter, and the grid's layout-completed listener after every
     * layout, set it to "true". Callers read it through
     * isChannelsRecyclerviewLoadedSuccessfully().
     */
    private var isChannelsRecyclerviewLoadedSuccessfully = "false"

    /**
     * Grid adapter. It is created on the first non-empty channel list and afterwards receives new
     * lists through updateDataSet, so the same instance keeps its selection state across category
     * changes.
     */
    var liveChannelsAdapter: LiveTVChannelsAdapter? = null

    /**
     * Adapter of the related-channels popup in the player. It is rebuilt on every open from a copy
     * of the player list, with the "player" mode string.
     */
    private var liveChannelsAdapterPlayer: LiveTVChannelsAdapter? = null

    /**
     * Category list adapter. showCurrentSeasonEpisodes creates a new one around
     * firstplayedCatNumber each time it runs, and setLiveCategoriesRecyclerview attaches it.
     */
    var leftSideCategoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter? = null

    /**
     * Index, in liveListDetailAvailableChannels, of the channel saved in the preferences as
     * currently playing. The three list loaders set it, and it stays 0 when that channel is not in
     * the list.
     */
    var selectedPositionOfLeftSideChannel = 0

    /**
     * Adapter position of the chosen category. The scroll helpers, clickCurrentCategory,
     * loadLiveCategoryData and release move or use it, and fetchLiveTVCategoriesFromDB resets it
     * to 0.
     */
    var currentCategoryIndex = 0

    /**
     * Time of the last accepted up or down press on a grid channel. onKeyDown swallows grid
     * presses that come less than 350 ms after it, so holding the key does not race through rows.
     * It is also reachable through its getter and setter.
     */
    private var DPADLastPressTimeLiveChannels: Long = 0

    /**
     * Time of the last accepted DPAD press, shared by all four directions in onKeyDown. A press
     * under DpadPauseTime ms after it is consumed and ignored, and an accepted press replaces it.
     */
    private var DPADLastPressTimeVOD: Long = 0

    /**
     * Minimum gap in milliseconds between accepted DPAD presses. With 80, a press 50 ms after the
     * last accepted one is swallowed, and one 90 ms after goes through and becomes the new
     * reference time.
     */
    private val DpadPauseTime = 80

    /**
     * When true, onKeyDown consumes left and right presses before doing anything else. It is set
     * from outside through shouldBlockLeftRightDPADEvent and cleared by smallScreen.
     */
    private var blockLeftRightDPADEvent = false

    /**
     * True while the player fills the screen. largeScreen sets it and smallScreen clears it. Key
     * handling, channel-number entry, the play/pause keys, and whether handleChannelClick copies
     * the grid list all depend on it.
     */
    private var fullScreen = false

    /**
     * Number of the channel playing, parsed with parseIntZero, so a missing or non-numeric number
     * becomes 0. launchMultiScreen sends it as the CHANNEL_NUM extra.
     */
    private var firstplayedChannelNumber = 0

    /**
     * String flag. The value "true" makes allChannelsWithCatLeftSideAsync read "radio_streams"
     * instead of "live", and it is passed to the category adapter.
     */
    private var from_radio = "false"

    /**
     * Reset to empty by fetchLiveTVCategoriesFromDB and set to "0" when a typed channel number is
     * played.
     */
    var opened_cat_id = ""

    /**
     * Category of the playing channel. The selection paths first copy choosedCatFromLeftList into
     * it, then replace it with the channel's own category unless it is "-1", "0" or "-6". Those
     * three list IDs therefore survive a selection, and epgRunnable compares it with the recents
     * and catch-up IDs.
     */
    var catID = ""

    /**
     * Category name matching catID. A typed channel number sets it to the localized "all" string.
     */
    var catName = ""

    /**
     * Category the category adapter is built around in showCurrentSeasonEpisodes. The selection
     * paths set it to the played channel's category, and a typed channel number sets it to "0".
     */
    var firstplayedCatNumber = "0"

    /**
     * Category whose channels fill the grid. The loaders query it, getSelectedCategoryID returns
     * it, and the category scroll helpers look for it in the category list.
     */
    var choosedCatFromLeftList = "0"

    /**
     * Category set from outside through setSelectedCategoryID. showCurrentSeasonEpisodes copies it
     * into firstplayedCatNumber and choosedCatFromLeftList only when it is one of "-1", "0" or
     * "-6".
     */
    var selectedCatID = "0"

    /**
     * One of TYPE_M3U, TYPE_ONESTREAM_API or TYPE_API, chosen once in onCreateView. It decides how
     * a stream URL is built, which selection path handleChannelClick takes, and whether the zap
     * paths set a new URI at all.
     */
    var currentAPPType: String? = null

     /**
      * Path root of this user in the realtime database, read in onCreateView only in Firebase
      * storage mode. The favourite and recent listeners attach under it, and the channel adapters
      * receive it.
      */
     private var rootNode = ""

    /**
     * Base stream URL built by prepareAllowedFormat. The TYPE_API paths play mFilePath + numeric
     * stream ID + allowedFormat.
     */
    private var mFilePath: String? = null

    /**
     * Base URL before Common.getFormattedUrl post-processes it into mFilePath.
     */
    private var mFilePath1 = ""

    /**
     * Link played for TYPE_ONESTREAM_API: the channel's ts link when allowedFormat is "ts",
     * otherwise its m3u8 link. launchMultiScreen passes it on as the URL extra.
     */
    private var currentLinkToPlay: String? = null

    /**
     * Stream extension from the settings. It is "" for "default", unknown or missing values, ".ts"
     * or ".m3u8" otherwise, and for TYPE_ONESTREAM_API the dot is removed so the selection paths
     * can compare it with "ts".
     */
    private var allowedFormat: String? = null

    /**
     * Preference string. Only the exact value "true" enables speed measuring, the listener
     * registration and the speed views in the player.
     */
    private var showNetworkConnectionSpeedInPlayerScreen =
        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.defaultNetworkSpeed

    /**
     * Set right after the multi-screen activity is started. onResume then makes the video view
     * visible, replays the channel at the current window index and clears the flag. onStop saves
     * and restores it around its full release so the replay survives the stop.
     */
    private var replayChannelAfterMultiscreenClosed = false

    private var df: DateFormat? = null

    private var dt = Date()

    private var fr: SimpleDateFormat? = null

    /**
     * Time pattern from the login preferences, with AppConst.defaultTimeFormat as fallback.
     * showEPGAsync uses it to print "start - end" for every program line.
     */
    private var programTimeFormat: SimpleDateFormat? = null

    /**
     * When false, selecting the channel that is already playing only expands the player instead of
     * restarting the stream. A full release sets it true so the next click restarts that channel,
     * and every selection sets it back to false.
     */
    private var shouldPlaySameLiveChannel = false

    /**
     * Main-thread handler for the 3-second wait after each digit key. Every digit clears it before
     * posting again, so only the timer of the last digit fires and calls jumpToTypedChannel.
     */
    private var handlerJumpChannel: Handler? = null

    private var channelJumping = false

    /**
     * Digits typed, copied from jumpToChannel when the timer fires. jumpToTypedChannel uses it as
     * the lookup key, and playUserSearchedChannelInPlayer puts it in the player title and the
     * channel number.
     */
    private var channelNumJumping: String? = null

    /**
     * Digits typed so far in full screen. jumpToTypedChannel empties it after its lookup, so a
     * failed jump does not carry digits into the next number.
     */
    private var jumpToChannel: StringBuilder = StringBuilder()

    /**
     * Makes the click-to-play overlay appear only the first time the channel grid is filled. Later
     * fills leave the overlay as it is.
     */
    private var playedFirstTime = false

    private var rq = true

    /**
     * Coroutine of fetchLatestEPGFromDB. It is cancelled before a new one starts, so only the
     * latest run goes on.
     */
    private var epgJob: Job? = null

    /**
     * Coroutine of fetchLiveTVCategoriesFromDB. It is cancelled before a reload so an older
     * category read cannot rebuild the list after a newer one.
     */
    private var fetchLiveCategoriesJob: Job? = null

    /**
     * Coroutine loading the selected category's channels. It is cancelled before every new load,
     * so a slow earlier load cannot hand its list to the grid after a newer category was chosen.
     */
    private var loadChannelsJob: Job? = null

    /**
     * Coroutine of fetchEPGFromDB. An active one is cancelled before the next fetch, so the footer
     * and sidebar only show the EPG of the latest channel.
     */
    private var fetchEPGFromDBJOB: Job? = null

    /**
     * 1 in full screen and 0 in the grid layout, set by largeScreen and smallScreen. The JvmName
     * annotations rename its generated accessors so they do not clash on the JVM with the explicit
     * getScreenNumber and setScreenNumber functions below.
     */
    @get:JvmName("screenNumberValue") @set:JvmName("assignScreenNumber")
    var screenNumber = 0

    /**
     * Every live category. isUncatCategoryAlreadyExists scans it for the "-2" category, and
     * fetchLiveTVCategoriesFromDB clears it before each reload.
     */
    var allLiveCategories = ArrayList<LiveStreamCategoryIdDBModel>()

    /**
     * Categories shown in the list. The index lookups in loadLiveCategoryData and
     * scrollCategoryRecyclerviewToSelectedPosition, and the default choice in release, walk this
     * list.
     */
    var liveListDetailAvailableCategories = ArrayList<LiveStreamCategoryIdDBModel>()

    /**
     * Channels of the grid's category. The three loaders refill or replace it off the main thread,
     * and handleChannelClick copies it into the player list when a channel is clicked outside full
     * screen.
     */
    private var liveListDetailAvailableChannels = ArrayList<LiveStreamsDBModel>()

    /**
     * Channels the player zaps through. opened_vlc_id and the video view's window index point into
     * it. It changes on a click outside full screen and on a typed channel, and
     * removeRecentRowAndNotifyAdapter empties it.
     */
    var liveListDetailAvailableChannelsPlayer = ArrayList<LiveStreamsDBModel>()

    var countUncat = -1

    private var fmw: String? = null

    private var unad: String? = null

    private var elv: String? = null

    private var uk: String? = null

    private var una: String? = null

    private var ukd: String? = null

    private var channelZapped = false

    /**
     * EPG channel ID of the playing channel. It is handed to the video view, and fetchEPGFromDB
     * gets it on zaps and on key presses in full screen.
     */
    private var currentEpgChannelID: String? = null

    // The channel playing in the player and its EPG event, read by the sidebar refresh for
    // recents and catch-up.
    private val currentLiveStreamDBModel: LiveStreamsDBModel?
        get() = liveListDetailAvailableChannelsPlayer.getOrNull(opened_vlc_id)
    private var currentEPGEvent: Any? = null

    /**
     * Logo URL of the playing channel. showHeaderFooter reloads the player header logo from it
     * each time the overlay appears.
     */
    private var currentChannelLogo: String? = null

    /**
     * String stream ID of the playing channel for TYPE_ONESTREAM_API. A selection with the same ID
     * counts as the channel already playing, and launchMultiScreen launches nothing while it is
     * empty.
     */
    private var currentProgramStreamIDOneStream: String = ""

    // Animations
    private var trans_bottom_in:Animation? = null

    /**
     * Slide-in of the settings box. initializeVariables loads the left-side variant in
     * right-to-left locales, so the box enters from the mirrored edge.
     */
    private var trans_right_in: Animation? = null

    /**
     * Slide-out of the settings box, chosen by locale direction like trans_right_in. onBackPress
     * plays it when closing the box, and the player view receives it.
     */
    private var trans_right_out: Animation? = null

    /**
     * Zoom animation passed to the player view in initializeVariables.
     */
    private var trans_zoom_in: Animation? = null

    private var trans_zoom_out: Animation? = null

    /**
     * Fade used for the dashboard header items when leaving full screen; fadeOut hides them when
     * entering it. Both are loaded from the activity and also exposed through getters and setters.
     */
    private var fadeIn: Animation? = null

    private var fadeOut: Animation? = null

    // misc
    private var trans_top_in: Animation? = null

    private var trans_top_out: Animation? = null

    /**
     * Slide used when the related-channels box opens. episodesBoxSlideDown is played when the box
     * closes on a click or a back press.
     */
    private var episodesBoxSlideUp:Animation? = null

    private var episodesBoxSlideDown: Animation? = null

    /**
     * Player overlay fades, separate from fadeIn and fadeOut. They animate the header/footer, the
     * side panels and the corner groups inside the player.
     */
    private var fade_in: Animation? = null

    private var fade_out: Animation? = null

    // ANIMATION END

    var contextt: Context? = null

    /**
     * Index, in liveListDetailAvailableChannelsPlayer, of the channel playing. epgRunnable reads
     * that entry's EPG, and currentLiveStreamDBModel returns it or null when out of range.
     * fetchLiveTVCategoriesFromDB resets it to 0.
     */
    var opened_vlc_id = 0

    /**
     * Root reference of the realtime database, only set in Firebase storage mode. onResume and
     * onPause attach and remove listeners under it, and the channel adapters receive it.
     */
    private var firebaseDBReference: DatabaseReference? = null

   /**
    * Numeric stream ID of the playing channel for TYPE_API. parseIntZero turns a bad ID into 0,
    * and launchMultiScreen launches nothing while it is -1.
    */
   private var currentProgramStreamID = 0

    /**
     * Login preferences. Besides the server settings, they hold the currently playing stream ID,
     * its URL and its position, which the loaders read back to re-select the channel in a reloaded
     * list.
     */
    var loginPreferencesSharedPref: SharedPreferences? = null

     /**
      * Settings preferences. prepareAllowedFormat reads the allowed stream format from them.
      */
     private var settingsPreferences: SharedPreferences? = null

    /**
     * Job of the latest favourites snapshot. Each new snapshot cancels it before launching, so an
     * older snapshot cannot finish after a newer one.
     */
    private var liveFavoriteListenerJob: Job? = null

    /**
     * Job of the latest recently-watched snapshot, cancelled the same way before each new snapshot
     * is handled.
     */
    private var liveRecentlyWatchedListenerJob: Job? = null

    // Recent watched live
    private var liveRecentValueEventListener: ValueEventListener? = null

    /**
     * Built only in Firebase storage mode. onResume attaches it to
     * rootNode/PARENT_PATH_FAV/CHILD_PATH_LIVE and onPause removes it from the same path.
     */
    private var liveFavoriteValueEventListener: ValueEventListener? = null

    /**
     * Schedules hideHeaderFooter on the video view's own header/footer handler after sec, which is
     * in milliseconds: callers pass 5000 for five seconds or 1000 for one. Callers run
     * stopHeaderFooterRunnable first, so an older timer cannot hide the overlay early. A missing
     * view or runnable throws inside the try and nothing is scheduled.
     */
    private fun autoHideAfterFewSeconds(sec: Long) {
        try {
            // The runnable is stored on the video view, so stopHeaderFooterRunnable, which clears
            // that view's handler, also cancels it.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setHideShowHeaderFooterRunnable(
                Runnable { hideHeaderFooter() }
            )
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler?.postDelayed(
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterRunnable!!,
                sec
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Starts the channel at index for a zap, or skips it. For the special lists "-1", "-6" and
     * "0", the channel's categoryId is checked. For a category whose ID contains "custom", its
     * customSid is checked. Any other category plays without a check. Skipping clicks the same zap
     * button again, which moves the window index one more step before checking again.
     */
    private fun checkAdultStatus(
        calledFrom: String,
        categoryId: String?,
        index: Int,
        customSid: String?
    ) {
        // A channel flagged as adult is never played directly. The control of the same direction
        // is clicked instead.
        if (calledFrom == "prev") {
            // getSelectedCategoryID returns the grid's category, choosedCatFromLeftList, which is
            // not the activity's selectedCategoryID property.
            if (getSelectedCategoryID() != "-1"
                && getSelectedCategoryID() != "-6"
                && getSelectedCategoryID() != "0"
            ) {
                if (!getSelectedCategoryID().contains("custom")) {
                    playPreviousChannel(index)
                } else {
                    if (Common.isAdultContent(customSid)) {
                        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                    } else {
                        playPreviousChannel(index)
                    }
                }
            } else {
                if (Common.isAdultContent(categoryId)) {
                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                } else {
                    playPreviousChannel(index)
                }
            }
        } else {
            if (getSelectedCategoryID() != "-1"
                && getSelectedCategoryID() != "-6"
                && getSelectedCategoryID() != "0"
            ) {
                if (!getSelectedCategoryID().contains("custom")) {
                    playNextChannel(index)
                } else {
                    if (Common.isAdultContent(customSid)) {
                        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                    } else {
                        playNextChannel(index)
                    }
                }
            } else {
                if (Common.isAdultContent(categoryId)) {
                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                } else {
                    playNextChannel(index)
                }
            }
        }

    }

    /**
     * Removes the stored subtitle, audio and video track choices. Every channel change calls it
     * before starting the new stream, and initializeVariables calls it once at start. Each removal
     * is written asynchronously by its own apply.
     */
    private fun clearAudioVideoSubtitleSharedPrefs() {
        try {
            loginPreferencesSharedPref?.edit()?.remove(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK)?.apply()
            loginPreferencesSharedPref?.edit()?.remove(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK)?.apply()
            loginPreferencesSharedPref?.edit()?.remove(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK)?.apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Puts the sidebar back into its first-run state: name, logo and heart cleared, the four time
     * and description rows emptied, the first-time guide message shown, and the downloading,
     * spinner and not-available views hidden. onCreateView and a full release call it.
     */
    private fun clearEPGInfoFromSidebar() {
        try {
            // Resource ID 0 clears the image, here and for the logo below.
            binding?.ivFavUnfav?.setImageResource(0)
            binding?.tvChannelNameEpgSection?.text = ""
            binding?.ivChannelLogoEpgSection?.setImageResource(0)
            binding?.vHorizontalLine?.visibility = View.GONE

            binding?.tvTime1?.text = ""
            binding?.tvTime2?.text = ""
            binding?.tvTime3?.text = ""
            binding?.tvTime4?.text = ""

            binding?.tvDesc1?.text = ""
            binding?.tvDesc2?.text = ""
            binding?.tvDesc3?.text = ""
            binding?.tvDesc4?.text = ""

            binding?.tvGuideMessageFirsttime?.visibility = View.VISIBLE
            binding?.tvEpgDownloading?.visibility = View.GONE

            // progressBar showing when downloading
            binding?.progressEpgLoading?.visibility = View.GONE
            binding?.tvEpgNotAvailable?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    /**
     * Runs FetchLatestEpgFromDbTask with this fragment on the IO dispatcher inside a lifecycle
     * coroutine. The previous run is cancelled first so only one is active, and the coroutine ends
     * with the fragment's lifecycle.
     */
    fun fetchLatestEPGFromDB() {
        try {
            epgJob?.cancel()
        } catch (e: Exception) {
        }
        epgJob = lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                Log.e("EPGDownloading:", "5.0")

                FetchLatestEpgFromDbTask(this@LiveFragment).run()
            }
        }

    }

    /**
     * Moves focus up to the dashboard's live tab and gives it the header selector background.
     * contextt must be the DashboardTVActivity, otherwise the cast throws. This method has no try
     * of its own, so the caller's handling applies.
     */
    private fun focusLiveTab() {
        (contextt as DashboardTVActivity).binding
            ?.tabLive
            ?.setBackgroundResource(R.drawable.selector_header_titles)
        (contextt as DashboardTVActivity).binding
            ?.tabLive
            ?.requestFocus()
    }

    /**
     * Shows the "no program" state. The player footer gets the not-found strings, empty times and
     * a zero progress bar, and the sidebar shows the not-available message with the guide,
     * downloading text, spinner and downloading container hidden. fetchEPGFromDB calls it when the
     * upcoming-programs list is empty.
     */
    private fun hideEPGData() {
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.progressBar != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.progressBar.progress = 0
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvCurrentProgram != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvCurrentProgram.text =
                    contextt?.resources?.getString(R.string.now_program_found)
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvCurrentTime != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvCurrentTime.text = ""
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvNextProgram != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvNextProgram.text =
                    contextt?.resources?.getString(R.string.next_program_found)
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvNextProgramTime != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvNextProgramTime.text = ""
            }
        }
        if (binding != null) {
            if (binding!!.tvEpgNotAvailable != null) {
                binding!!.tvEpgNotAvailable?.visibility = View.VISIBLE
            }
        }
        if (binding != null) {
            if (binding!!.tvGuideMessageFirsttime != null) {
                binding!!.tvGuideMessageFirsttime?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvEpgDownloading != null) {
                binding!!.tvEpgDownloading?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.progressEpgLoading != null) {
                binding!!.progressEpgLoading?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.containerDownloadingSmartersEpg != null) {
                binding!!.containerDownloadingSmartersEpg?.visibility = View.GONE
            }
        }
    }

    /**
     * Fades out and hides the full-screen overlay, but only while the header/footer is visible, so
     * a second call does nothing. Brightness, pause/play and volume panels are animated and hidden
     * only if visible. The bottom icons and both corner groups are always hidden together with the
     * header/footer. Every view starts its fade before it is set to GONE.
     */
    private fun hideHeaderFooter() {
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null && binding!!.layoutSmartersPlayerLiveIjk!!.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llPlayerHeaderFooter.startAnimation(
                            fade_out
                        )
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llBottomFooterIcons.startAnimation(
                            fade_out
                        )
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopRightSetting != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopRightSetting.startAnimation(
                            fade_out
                        )
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopLeftBack != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopLeftBack.startAnimation(
                            fade_out
                        )
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.startAnimation(
                                    fade_out
                                )
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.startAnimation(
                                    fade_out
                                )
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.startAnimation(
                                    fade_out
                                )
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llPlayerHeaderFooter.visibility =
                            View.GONE
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llBottomFooterIcons.visibility =
                            View.GONE
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopRightSetting != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopRightSetting.visibility =
                            View.GONE
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopLeftBack != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopLeftBack.visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Hides the four sidebar time and description rows and every status message, and shows the EPG
     * spinner. fetchEPGFromDB calls it before reading the database, and
     * allChannelsRemovedFromAdapter calls it before hiding the spinner again.
     */
    private fun hideShortEPGTimeAndProgram() {
        if (binding != null) {
            if (binding!!.tvTime1 != null) {
                binding!!.tvTime1.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvTime2 != null) {
                binding!!.tvTime2.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvTime3 != null) {
                binding!!.tvTime3.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvTime4 != null) {
                binding!!.tvTime4.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc1 != null) {
                binding!!.tvDesc1.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc2 != null) {
                binding!!.tvDesc2.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc3 != null) {
                binding!!.tvDesc3.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc4 != null) {
                binding!!.tvDesc4.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvEpgNotAvailable != null) {
                binding!!.tvEpgNotAvailable?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvGuideMessageFirsttime != null) {
                binding!!.tvGuideMessageFirsttime?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvEpgDownloading != null) {
                binding!!.tvEpgDownloading?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.progressEpgLoading != null) {
                binding!!.progressEpgLoading?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Builds the realtime-database listener for the live favourites node. A snapshot with data is
     * passed to onFavoriteDataChange in a main-thread lifecycle coroutine. A missing node clears
     * the shared favourites list and the related rows. Failures in either step are swallowed. The
     * listener is only built here, and attached and detached by onResume and onPause.
     */
    private fun initializeLiveFavoriteValueEventListener() {


        liveFavoriteValueEventListener = object : ValueEventListener {
            override fun onDataChange(rootSnapshot: DataSnapshot) {
                // Stop the previous loading job before starting a new one
                try {
                    liveFavoriteListenerJob?.cancel()
                    liveFavoriteListenerJob?.cancelChildren()
                } catch (_: Exception) { }
                try {
                    // exists() is false when the node has no data, which is handled as "no
                    // favourites at all" rather than as an error.
                    if (rootSnapshot.exists()) {
                        liveFavoriteListenerJob = lifecycleScope.launch(Dispatchers.Main) {
                            onFavoriteDataChange(rootSnapshot)
                        }
                    } else {
                        removeFavoriteRowAndNotifyAdapter()
                    }
                } catch (_: Exception) { }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        }
    }

    /**
     * Builds the listener for the recently-watched live node in the same way. A snapshot with data
     * goes to onRecentDataChange on the main thread. A missing node calls
     * removeRecentRowAndNotifyAdapter, which also empties the player list.
     */
    private fun initializeLiveRecentValueEventListener() {
        liveRecentValueEventListener = object : ValueEventListener {
            override fun onDataChange(rootSnapshot: DataSnapshot) {
                // Stop the previous loading job before starting a new one
                try {
                    liveRecentlyWatchedListenerJob?.cancel()
                    liveRecentlyWatchedListenerJob?.cancelChildren()
                } catch (_: Exception) { }
                try {
                    if (rootSnapshot.exists()) {
                        liveRecentlyWatchedListenerJob = lifecycleScope.launch(Dispatchers.Main) {
                            onRecentDataChange(rootSnapshot)
                        }
                    } else {
                        // An empty recent node also clears liveListDetailAvailableChannelsPlayer,
                        // so the zap buttons have nothing to move through until a channel is
                        // clicked again.
                        removeRecentRowAndNotifyAdapter()
                    }
                } catch (_: Exception) { }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
            }
        }
    }

    private var formatAllowed = false

    /**
     * Decoded in initializeVariables and shown with versionCode in the status message when the app
     * check fails.
     */
    private var platformCode: String? = null

    /**
     * Decoded in initializeVariables and appended to the status message after platformCode.
     */
    private var versionCode: String? = null

    /**
     * Decoded in initializeVariables. The check there compares this app's package name with it.
     */
    private var userKey: String? = null

    /**
     * Decoded in initializeVariables. The check there compares the app label with it when both
     * decoded keys are non-empty.
     */
    private var appKey: String? = null

    /**
     * Label of the running app, from Common.getApplicationName.
     */
    private var applicationName: String? = null

    private var packageName: String? = null

    /**
     * Pattern used both to print and to re-parse the install date and the current date for df.
     * Both sides use the same US pattern, so the round trip keeps second precision and is not
     * affected by the device locale.
     */
    private var usDateFormat: SimpleDateFormat? = null

    private var dateFormat: DateFormat? = null

    /**
     * Taken when the fragment object is created, not when initializeVariables runs, so the day
     * count is measured up to construction time.
     */
    private var currentDate: Date = Date()

    // Initializes animations and player state required by the fragment UI.
    private fun initializeVariables() {

        // fadeIn and fadeOut are loaded from the activity and animate the dashboard header. The
        // other animations are loaded from contextt.
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        trans_top_in = AnimationUtils.loadAnimation(contextt, R.anim.trans_top_in)
        trans_top_out = AnimationUtils.loadAnimation(contextt, R.anim.trans_top_out)
        fade_in = AnimationUtils.loadAnimation(contextt, R.anim.player_fade_in_animation)
        fade_out = AnimationUtils.loadAnimation(contextt, R.anim.player_fade_out_animation)

        trans_zoom_in = AnimationUtils.loadAnimation(contextt, R.anim.zoom_in)
        trans_zoom_out = AnimationUtils.loadAnimation(contextt, R.anim.zoom_out)
        trans_bottom_in = AnimationUtils.loadAnimation(contextt, R.anim.trans_bottom_in)
        // Right-to-left locales get the left-side slide animations, so the settings box enters and
        // leaves from the mirrored edge.
        if (Common.isSelectedLocaleRTL(contextt)) {
            trans_right_in = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_in_left)
            trans_right_out = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_out_left)
        } else {
            trans_right_in = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_in_right)
            trans_right_out = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_out_right)
        }
        episodesBoxSlideUp = AnimationUtils.loadAnimation(contextt, R.anim.episodes_box_slide_up)
        episodesBoxSlideDown = AnimationUtils.loadAnimation(contextt, R.anim.episode_box_slide_down)

        // Both preference files are read before prepareAllowedFormat, which needs them. A failure
        // leaves them null, and every later read falls back through safe calls to its default.
        try {
            loginPreferencesSharedPref = requireActivity().getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                0
            )
            settingsPreferences = requireActivity().getSharedPreferences(
                AppConst.SETTINGS_SHARED_PREFERENCE,
                0
            )
        } catch (_: Exception) {
        }

        clearAudioVideoSubtitleSharedPrefs()

        // currentAPPType is already set by onCreateView at this point, so prepareAllowedFormat can
        // strip the dot for TYPE_ONESTREAM_API. onStart runs it again on every start.
        prepareAllowedFormat()
        // Both handlers run their posts on the main thread, so the delayed channel starts and the
        // jump timer can touch the views directly.
        handler = Handler(Looper.getMainLooper())
        handlerJumpChannel = Handler(Looper.getMainLooper())

        platformCode =
            Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        userKey = Common.ukde(MeasureHelper.pnm())
        usDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

        appKey = Common.ukde(FileMediaDataSource.apn())
        applicationName = Common.getApplicationName(contextt)
        packageName = contextt?.packageName
        versionCode = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        var displaytxt = Common.ukde(TableLayoutBinder.aW5nIGl() + TableLayoutBinder.mu())

        // The install time and the current date are printed in the same format, then df returns
        // the whole days between them. If the install time cannot be read, cit returns 0 and the
        // start of the epoch is used.
        var firstdate = usDateFormat?.format(Date(cit(contextt)))
        var seconddate = dateFormat?.format(currentDate)

        var dateai = df(usDateFormat, firstdate, seconddate)
        // ux() returns 0, so this holds whenever the day count is not negative, including on the
        // first day after install. A parse failure makes df return 0, which also passes.
        if (dateai >= ux()) {
            // Hide the player and show a status message when the app name or package doesn't match
            if ((!appKey.isNullOrEmpty() && !userKey.isNullOrEmpty() && applicationName != appKey)
                || packageName != userKey
            ) {
                formatAllowed = false

                // The video view is hidden and the status view shows displaytxt, platformCode and
                // versionCode separated by spaces.
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility = View.GONE
                binding?.layoutSmartersPlayerLiveIjk?.appVideoStatus?.visibility =
                    View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.appVideoStatusText?.text =
                    displaytxt + " " + platformCode + " " + versionCode
            }
        }
        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility = View.VISIBLE
        try {
            // Loads the native player libraries once for the process and opens a native profile.
            // release calls native_profileEnd to close it. Errors here are swallowed.
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (_: Exception) {
        }


        // The program time pattern comes from the login preferences and falls back to
        // AppConst.defaultTimeFormat when either the preferences or the key are missing.
        programTimeFormat = SimpleDateFormat(
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_TIME_FORMAT,
                AppConst.defaultTimeFormat
            ) ?: AppConst.defaultTimeFormat, Locale.US
        )
        fullScreen = false

        binding?.layoutSmartersPlayerLiveIjk?.llChannelsList?.visibility = View.GONE

        // Focus, click and search listeners need the binding, so initializeVariables has to run
        // after inflation, as onCreateView does.
        setupFocusListeners()

        setupClickListeners()

        // On search category text change listener
        searchCategoryTextChangeListner()

        // On search channel text change listener
        searchChannelTextChangeListner()

        // Hand the player its animations and views
        try {
            // Passes the player view the host activity, the track radio groups, the overlay
            // panels, the seek bars and the animations it works with, plus lifecycleScope. Each
            // null fills a parameter this screen does not provide. A failure is swallowed, leaving
            // the player without them.
            binding?.run {
                layoutSmartersPlayerLiveIjk.videoView?.setActivity(
                    requireActivity(),
                    layoutSmartersPlayerLiveIjk.videoView,
                    null,
                    null,
                    null,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.videoRadioGroup,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.audioRadioGroup,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.subtitleRadioGroup,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvNoVideoTrack,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvNoAudioTrack,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvNoSubtitleTrack,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvSubFontSize,
                    layoutSmartersPlayerLiveIjk.sbBrightness,
                    layoutSmartersPlayerLiveIjk.sbVolume,
                    layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter,
                    fade_in,
                    fade_out,
                    null,
                    null,
                    layoutSmartersPlayerLiveIjk.llBrightness,
                    layoutSmartersPlayerLiveIjk.llVolume,
                    layoutSmartersPlayerLiveIjk.tvBrightness,
                    layoutSmartersPlayerLiveIjk.llPausePlay,
                    null,
                    null,
                    null,
                    null,
                    trans_bottom_in,
                    trans_zoom_in,
                    null,
                    null,
                    layoutSmartersPlayerLiveIjk.tvVolume,
                    layoutSmartersPlayerLiveIjk.rlSettingsBox,
                    trans_right_out,
                    null,
                    trans_top_in,
                    trans_top_out,
                    null,
                    null,
                    null,
                    layoutSmartersPlayerLiveIjk.rlEpisodesBox,
                    null,
                    null,
                    null,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.flSubFontSize,
                    lifecycleScope,
                    layoutSmartersPlayerLiveIjk.hudView,
                    0,
                    layoutSmartersPlayerLiveIjk.viewDialogShadow
                )
            }
        } catch (_: Exception) {
        }
    }

    private val isLeftRightDPADEventBlocked: Boolean
        get() = blockLeftRightDPADEvent

    /**
     * Scans allLiveCategories for the category with ID "-2" and stops at the first match. An empty
     * list gives false.
     */
    internal fun isUncatCategoryAlreadyExists(): Boolean {
        var isUncatCategoryAlreadyExists = false
        for (categoryModel in allLiveCategories) {
            if (categoryModel.liveStreamCategoryID.equals("-2")) {
                isUncatCategoryAlreadyExists = true
                break
            }
        }
        return isUncatCategoryAlreadyExists
    }

    /**
     * Releases only the player, keeping lists and selections, then opens MultiScreenIJKActivity
     * with the playing channel's number and URL. For TYPE_ONESTREAM_API the URL is
     * currentLinkToPlay and needs a non-empty stream ID. For TYPE_API it is built by
     * Common.getUrlLive from the numeric stream ID and needs an ID other than -1. TYPE_M3U has no
     * branch and launches nothing.
     */
    private fun launchMultiScreen() {
        SmartersLog.e("live_frag", "called launchMultiScreen()")
        release(true)
        SmartersLog.e("live_frag", "after release()")
        if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
            if (currentProgramStreamIDOneStream.isNotEmpty()) {
                if (!rq) {
                    return
                }
                VideoInfo.getMyObj()
                    .setLiveRecentlyWatchedStreamID_URL(currentProgramStreamIDOneStream)
                startActivity(
                    Intent(activity, MultiScreenIJKActivity::class.java)
                        .putExtra("CHANNEL_NUM", firstplayedChannelNumber)
                        .putExtra(
                            AppConst.URL,
                            currentLinkToPlay
                        )
                )
                // onResume sees this flag when the user comes back and restarts the channel at the
                // current window index.
                replayChannelAfterMultiscreenClosed = true
            }
        } else if (currentAPPType == AppConst.TYPE_API) {
            SmartersLog.e("live_frag", "currentAPPType == TYPE_API")

            // The API branch hides the video view before launching, and onResume makes it visible
            // again on return.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility = View.GONE


            if (currentProgramStreamID == -1 || !rq) {
                return
            }


            val url =
                Common.getUrlLive(contextt, currentProgramStreamID, allowedFormat, "live")
            SmartersLog.e("live_frag", "url = $url")
            VideoInfo.getMyObj()
                .setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID.toString())
            SmartersLog.e("live_frag", "starting MultiScreenIJKActivity intent")

            startActivity(
                Intent(activity, MultiScreenIJKActivity::class.java).putExtra("CHANNEL_NUM", firstplayedChannelNumber)
                    .putExtra(
                        AppConst.URL,
                        url
                    )
            )
            replayChannelAfterMultiscreenClosed = true
        }
    }

    /**
     * Starts a clicked channel for TYPE_ONESTREAM_API. A click on the channel already playing,
     * while shouldPlaySameLiveChannel is false, only expands the player. Otherwise it records the
     * channel's number, category, EPG ID, logo and stream ID, points opened_vlc_id and the window
     * index at position, plays its ts or m3u8 link, and saves stream ID, URL and position in the
     * login preferences.
     */
    private fun liveChannelSelectedOneStream(position: Int, liveChannel: LiveStreamsDBModel?) {
        // A null channel compares as "", so it only matches when no channel has played yet. For
        // example, clicking the channel that is playing in the small player just calls largeScreen
        // and returns.
        if ((currentProgramStreamIDOneStream == liveChannel?.streamId.orEmpty()) and !shouldPlaySameLiveChannel) {
            if (!fullScreen) {
                largeScreen(
                )
            }
            return
        }

        // catID starts from the grid's category, so the favourites ("-1"), all ("0") and recent
        // ("-6") lists keep their own ID after the check below.
        catID = choosedCatFromLeftList
        shouldPlaySameLiveChannel = false

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(position)
        firstplayedChannelNumber = Common.parseIntZero(liveChannel?.num.orEmpty())
        firstplayedCatNumber = liveChannel?.categoryId.orEmpty()
        binding?.tvChannelNameEpgSection?.text = liveChannel?.name.orEmpty()
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(liveChannel?.num + " - " + liveChannel?.name)
        currentProgramStreamIDOneStream = liveChannel?.streamId.orEmpty()

        VideoInfo.getMyObj().setLiveRecentlyWatchedStreamID_URL(currentProgramStreamIDOneStream)

        if ((catID != "-1") and (catID != "0") and (catID != "-6")
        ) {
            catID = liveChannel?.categoryId.orEmpty()
            catName = liveChannel?.categoryName.orEmpty()
        }
        currentEpgChannelID = liveChannel?.epgChannelId.orEmpty()
        currentChannelLogo = liveChannel?.streamIcon.orEmpty()
        currentlyPlayingChannelStreamID = liveChannel?.streamId.orEmpty()
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)
        binding?.tvGuideMessageFirsttime?.visibility = View.GONE


        // position indexes the grid list, which handleChannelClick has just copied into the player
        // list when not in full screen, so opened_vlc_id then points at the same channel in both
        // lists.
        opened_vlc_id = position
        // Pending callbacks of the player view are dropped before the new URI is set.
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()
        if (rq) {
            // allowedFormat has no dot for this app type, so "ts" picks the ts link and every
            // other value, including "", picks the m3u8 link.
            currentLinkToPlay = if (allowedFormat.equals("ts")) {
                liveChannel?.tsLink
            } else {
                liveChannel?.m3u8Link
            }
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                Uri.parse(currentLinkToPlay),
                fullScreen,
                liveChannel?.name.orEmpty()
            )
            // The retry counter and flag are reset so the new stream starts with a fresh retry
            // state.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
        }
        // The three writes record what is playing. The loaders read the stream ID, or the URL
        // under the M3U key, to re-select this channel in a reloaded list. Each edit is applied
        // asynchronously.
        loginPreferencesSharedPref?.edit()
            ?.putString(
                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                liveChannel?.streamId
            )
            ?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putString(
                "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
                liveChannel?.url
            )
            ?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putInt(
                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION,
                position
            )
            ?.apply()
    }

    /**
     * Starts a clicked channel for TYPE_API. It follows the same steps as
     * liveChannelSelectedOneStream, but the playing channel is identified by the numeric
     * currentProgramStreamID and the URL is built as mFilePath + stream ID + allowedFormat. For
     * example, base B, stream ID "1234" and ".ts" give B followed by "1234.ts".
     */
    private fun liveChannelSelectedXtreamCodes(
        position: Int,
        selectedChannelSmarters: LiveStreamsDBModel?
    ) {
        // parseIntZero turns a missing or non-numeric ID into 0, so with no channel played yet and
        // such an ID, this test counts the click as the channel already playing.
        if (currentProgramStreamID == Common.parseIntZero(selectedChannelSmarters?.streamId ?: "") &&
            !shouldPlaySameLiveChannel
        ) {
            if (!fullScreen) {
                largeScreen()
            }
            return
        }
        catID = choosedCatFromLeftList
        shouldPlaySameLiveChannel = false

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(position)

        firstplayedChannelNumber = Common.parseIntZero(selectedChannelSmarters?.num ?: "")
        firstplayedCatNumber = selectedChannelSmarters?.categoryId ?: ""
        binding?.tvChannelNameEpgSection?.text = selectedChannelSmarters?.name ?: ""

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(
            selectedChannelSmarters?.num.toString() + " - " +
                    selectedChannelSmarters?.name.toString()
        )


        // The numeric ID is also what launchMultiScreen and the recently-watched record use for
        // this app type.
        currentProgramStreamID = Common.parseIntZero(selectedChannelSmarters?.streamId ?: "")

        VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID.toString())

        if (catID != "-1" && catID != "0" && catID != "-6") {
            catID = selectedChannelSmarters?.categoryId ?: ""
            catName = selectedChannelSmarters?.categoryName ?: ""
        }
        currentEpgChannelID = selectedChannelSmarters?.epgChannelId ?: ""
        currentChannelLogo = selectedChannelSmarters?.streamIcon ?: ""
        currentlyPlayingChannelStreamID = selectedChannelSmarters?.streamId ?: ""

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)

        binding?.tvGuideMessageFirsttime?.visibility = View.GONE

        opened_vlc_id = position

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()
        if (rq) {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                Uri.parse(
                    mFilePath + Common.parseIntZero(selectedChannelSmarters?.streamId ?: "") + allowedFormat
                ),
                fullScreen, selectedChannelSmarters?.name ?: ""
            )
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
        }
        loginPreferencesSharedPref?.edit()
            ?.putString(
                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                selectedChannelSmarters?.streamId
            )?.apply()

        loginPreferencesSharedPref?.edit()
            ?.putString(
                "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U", selectedChannelSmarters?.url
            )?.apply()

        loginPreferencesSharedPref?.edit()
            ?.putInt(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION, position)?.apply()
    }

    /**
     * Shows the loading view and hides the grid, runs loadSelectedCategoryChannelsResult on the IO
     * dispatcher, then back on the main thread shows the zap buttons and hands
     * liveListDetailAvailableChannels to the grid. The previous job is cancelled first, and
     * because withContext checks for cancellation, a cancelled load never reaches the adapter
     * step.
     */
    private fun loadSelectedCategoryChannels() {
        try {
            loadChannelsJob?.cancelChildren()
            loadChannelsJob?.cancel()
        }catch (e: Exception){

        }


        loadChannelsJob = lifecycleScope.launch(Dispatchers.Main) {

           binding?. containerLoadingChannels?.visibility = View.VISIBLE
            binding?. rvChannels?.visibility = View.GONE
            binding?. noChannelFound?.visibility = View.GONE

            // Channels of the selected category are loaded off the main thread
            withContext(Dispatchers.IO) {
                    loadSelectedCategoryChannelsResult()
            }
            // The zap buttons become visible once a category has finished loading.
            binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility = View.VISIBLE
            setChannelListLeftSideAdapter(liveListDetailAvailableChannels)

        }


    }

    /**
     * Puts the loading strings into the player footer and zeroes its progress bar while
     * fetchEPGFromDB reads the database.
     */
    private fun loadingEPGData() {
        binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress = 0

        val loading = contextt?.resources?.getString(R.string.now_loading)
        binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text = loading
        binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text = ""
        val next_loading = contextt?.resources?.getString(R.string.next_loading)
        binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text = next_loading
        binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text = ""
    }

    /**
     * Moves the video view's window index one step forward, wrapping from the last player-list
     * index to 0. With 5 channels, index 4 becomes 0 and 2 becomes 3. It only moves the index; the
     * next-button handler then starts or skips that entry.
     */
    private fun next() {
        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex == liveListDetailAvailableChannelsPlayer.size - 1) {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(0)
        } else {
            // Without a video view the safe calls make this a no-op.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex?.plus(1)
                ?.let { binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(it) }
        }

    }

    /**
     * Stays true in this class. playNextChannel starts the stream only through its 200 ms delayed
     * post while it is set.
     */
    private var delayedPlayEnabled: Boolean = true

    // Re-selects the current category by clicking its row
    private fun clickCurrentCategory() {
        try {
            binding?.rvCategories?.findViewHolderForAdapterPosition(currentCategoryIndex)
                ?.itemView?.performClick()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Reads the latest EPG into the sidebar, then schedules the next sidebar refresh on
     * epgHandler.
     */
    private fun refreshEPGAndStartHandler() {
        fetchLatestEPGFromDB()
        startEPGHandler()
    }

    // Plays the channel whose number was typed, or shows "no channel found" for a second
    private fun jumpToTypedChannel() {
        // The digits are copied before the buffer is emptied, because
        // playUserSearchedChannelInPlayer reads channelNumJumping for the title and the channel
        // number.
        channelNumJumping = jumpToChannel.toString()
        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text = ""
        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.GONE
        // Looks the typed number up among live channels. The buffer is emptied right after, so the
        // next digit starts a new number whatever the result.
        val channelDetails = Common.repo?.getChannelDetails(channelNumJumping, "live")
        jumpToChannel.setLength(0)
        if (channelDetails != null && channelDetails.size != 0) {
            // Only the first match is used. An adult-flagged match is reported as "no channel
            // found" for one second instead of being played.
            if (Common.isAdultContent(channelDetails[0]?.categoryId)) {
                binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text =
                    resources.getString(R.string.no_channel_found)
                binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                Handler(Looper.getMainLooper()).postDelayed({
                    binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text = ""
                    binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.GONE
                }, 1000)
            } else {
                playUserSearchedChannelInPlayer(channelDetails[0]!!)
            }
            // The result list is emptied after use.
            channelDetails.clear()
            return
        }
        // With no match, the same "no channel found" message shows for one second.
        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text =
            resources.getString(R.string.no_channel_found)
        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text = ""
            binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.GONE
        }, 1000)
    }

    /**
     * Shows the speed icon and text if they are hidden, then writes the formatted downstream rate.
     * onTrafficSpeedMeasure reaches it through the UI thread. Failures are ignored.
     */
    private fun updateNetworkSpeedViews(speed: Double) {
        try {
            val speedText = parseSpeed(speed, false)
            if (binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility != View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility != View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility = View.VISIBLE
            }
            binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = speedText
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Formats a bytes-per-second rate with binary units and tints the speed icon: red under 1
     * KB/s, yellow under 1 MB/s, green above. For example, 2,621,440 B/s is at least M (1,048,576)
     * and below G, so it prints "2.5 MB/s" in green. With inBits the rate is multiplied by 8 first
     * and the unit letter becomes b.
     */
    private fun parseSpeed(bytes: Double, inBits: Boolean): String {
        val K = 1024
        val M = K * K
        // G is 1,073,741,824, which still fits in an Int, so the comparisons with the Double speed
        // are exact.
        val G = M * K
        var speed = bytes
        if (inBits) speed *= 8

        return when {
            speed < K -> {
                try {
                    binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                        ResourcesCompat.getColor(resources, R.color.signal_red, null),
                        PorterDuff.Mode.SRC_IN
                    )
                } catch (e: Exception) {
                    // ignore
                }
                // One decimal place, formatted in the device locale, so the separator may be a
                // comma.
                String.format(
                    Locale.getDefault(),
                    "%.1f ${if (inBits) "b" else "B"}/s",
                    speed
                )
            }

            speed < M -> {
                try {
                    binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.signal_yellow,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                } catch (e: Exception) {
                    // ignore
                }
                String.format(
                    Locale.getDefault(),
                    "%.1f K${if (inBits) "b" else "B"}/s",
                    speed / K
                )
            }

            speed < G -> {
                try {
                    binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.signal_green,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                } catch (e: Exception) {
                    // ignore
                }
                String.format(
                    Locale.getDefault(),
                    "%.1f M${if (inBits) "b" else "B"}/s",
                    speed / M
                )
            }

            else -> {
                try {
                    binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.signal_green,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                } catch (e: Exception) {
                    // ignore
                }
                // Rates of 1 GB/s and above print with two decimals.
                String.format(
                    Locale.getDefault(),
                    "%.2f G${if (inBits) "b" else "B"}/s",
                    speed / G
                )
            }

        }
    }

    /**
     * Switches to the player-list entry at currentIndex. Title, sidebar name, opened_vlc_id and
     * the playing stream ID change at once, and the stream itself starts 200 ms later through
     * handler. The app-type stream IDs and the three preferences are also written at once, before
     * the delayed start. currentIndex must be valid, or the first list access throws before
     * anything changes.
     */
    private fun playNextChannel(currentIndex: Int) {
        val mainTitle = liveListDetailAvailableChannelsPlayer[currentIndex].name
        firstplayedChannelNumber =
            Common.parseIntZero(liveListDetailAvailableChannelsPlayer[currentIndex].num ?: "")

        binding?.tvChannelNameEpgSection?.text = mainTitle
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(
            "${liveListDetailAvailableChannelsPlayer[currentIndex].num} - $mainTitle"
        )
        opened_vlc_id = currentIndex
        currentlyPlayingChannelStreamID = liveListDetailAvailableChannelsPlayer[currentIndex].streamId

        clearAudioVideoSubtitleSharedPrefs()
        // The zap buttons clear handler before calling here, so pressing next five times quickly
        // starts only the fifth channel, 200 ms after the last press.
        if (delayedPlayEnabled) handler?.postDelayed({
            if (BuildConfig.DEBUG) Log.d(
                "TAG",
                "onCLick postDelayed:$mainTitle currentIndex = $currentIndex"
            )
            // A URL that getParsedAPIType classifies as "OTHER" starts nothing, and TYPE_M3U
            // starts nothing either; the title and the stored IDs have still changed.
            when (Common.getParsedAPIType(url = liveListDetailAvailableChannelsPlayer[currentIndex].url!!)) {

                "OTHER" -> {
                }

                else -> {
                    // TYPE_ONESTREAM_API and the other types both go through startNextChannel,
                    // which builds the URL form for the type itself.
                    when (currentAPPType) {
                        AppConst.TYPE_M3U -> {
                        }

                        AppConst.TYPE_ONESTREAM_API -> {
                            startNextChannel(
                                title = liveListDetailAvailableChannelsPlayer[currentIndex].name,
                                position = currentIndex
                            )
                        }

                        else -> {
                            startNextChannel(
                                title = liveListDetailAvailableChannelsPlayer[currentIndex].name,
                                position = currentIndex
                            )
                        }
                    }
                }
            }
        }, 200)
        // TYPE_M3U keeps both stored stream IDs. The other types update the ID that the
        // multi-screen launch and the recently-watched record use.
        when (currentAPPType) {
            AppConst.TYPE_M3U -> {
            }

            AppConst.TYPE_ONESTREAM_API -> {
                currentProgramStreamIDOneStream =
                    liveListDetailAvailableChannelsPlayer[currentIndex].streamId ?: ""
                VideoInfo.myObj.liveRecentlyWatchedStreamID_URL = currentProgramStreamIDOneStream
            }

            else -> {
                currentProgramStreamID =
                    Common.parseIntZero(
                        liveListDetailAvailableChannelsPlayer[currentIndex].streamId ?: ""
                    )
                VideoInfo.myObj.liveRecentlyWatchedStreamID_URL =
                    currentProgramStreamID.toString()
            }
        }

        loginPreferencesSharedPref?.edit()
            ?.putString(
                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                liveListDetailAvailableChannelsPlayer[currentIndex].streamId
            )
            ?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putString(
                "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
                liveListDetailAvailableChannelsPlayer[currentIndex].url
            )
            ?.apply()
        loginPreferencesSharedPref?.edit()
            ?.putInt(
                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION,
                currentIndex
            )
            ?.apply()
    }

    /**
     * Stays true in this class. It gates the delayed stream start of playPreviousChannel.
     */
    private var shouldRetry: Boolean = true

    // Delayed start of the next channel in the player, run after switching channels.
    private fun startNextChannel(position: Int, title: String?) {
        try {

            // TYPE_M3U sets no new URI, so start() acts on whatever source the video view already
            // holds.
            if (currentAPPType != AppConst.TYPE_M3U) {
                if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                    currentLinkToPlay =
                        if (allowedFormat.equals("ts")) liveListDetailAvailableChannelsPlayer[position].tsLink
                        else liveListDetailAvailableChannelsPlayer[position].m3u8Link

                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                        Uri.parse(currentLinkToPlay), fullScreen, title ?: ""
                    )
                } else {

                    // For the API type the URL is mFilePath + numeric stream ID + allowedFormat,
                    // the same form as a click.
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                        Uri.parse(
                            "$mFilePath${
                                Common.parseIntZero(
                                    liveListDetailAvailableChannelsPlayer[position].streamId ?: ""
                                )
                            }$allowedFormat"
                        ), fullScreen, title ?: ""
                    )
                }
            }

            // Retry state is reset and playback starts before the EPG and logo are switched to the
            // new channel.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
            currentEpgChannelID = liveListDetailAvailableChannelsPlayer[position].epgChannelId
            currentChannelLogo = liveListDetailAvailableChannelsPlayer[position].streamIcon

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)


            // The player logo is redrawn, and EPG is fetched only when the channel has an EPG ID.
            updateChannelLogo(currentChannelLogo)
            if (!currentEpgChannelID.isNullOrEmpty()) {
                fetchEPGFromDB(currentEpgChannelID)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Mirror of playNextChannel for the previous button. It makes the same immediate updates, but
     * its 200 ms delayed start is written inline here and gated by shouldRetry. The stream IDs and
     * the three preferences are written at once, before the delayed start.
     */
    private fun playPreviousChannel(position: Int) {
        val streamTitle: String? = liveListDetailAvailableChannelsPlayer[position].name

        val streamNumber: String? = liveListDetailAvailableChannelsPlayer[position].num
        firstplayedChannelNumber =
            Common.parseIntZero(liveListDetailAvailableChannelsPlayer[position].num ?: "")
        binding?.tvChannelNameEpgSection?.text = streamTitle
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle("$streamNumber - $streamTitle")
        opened_vlc_id = position
        currentlyPlayingChannelStreamID = liveListDetailAvailableChannelsPlayer[position].streamId
        clearAudioVideoSubtitleSharedPrefs()


        // The start is posted on the same handler the zap buttons clear, so fast presses only
        // start the last channel.
        if (shouldRetry) {
            handler?.postDelayed({

                try {

                    if (currentAPPType != AppConst.TYPE_M3U) {
                        if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                            currentLinkToPlay =
                                if (allowedFormat.equals("ts")) liveListDetailAvailableChannelsPlayer[position].tsLink
                                else liveListDetailAvailableChannelsPlayer[position].m3u8Link

                            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                                Uri.parse(currentLinkToPlay), fullScreen, streamTitle ?: ""
                            )
                        } else {

                            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                                Uri.parse(
                                    "$mFilePath${
                                        Common.parseIntZero(
                                            liveListDetailAvailableChannelsPlayer[position].streamId ?: ""
                                        )
                                    }$allowedFormat"
                                ), fullScreen, streamTitle ?: ""
                            )
                        }
                    }

                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
                    currentEpgChannelID = liveListDetailAvailableChannelsPlayer[position].epgChannelId
                    currentChannelLogo = liveListDetailAvailableChannelsPlayer[position].streamIcon

                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)


                    updateChannelLogo(currentChannelLogo)
                    if (!currentEpgChannelID.isNullOrEmpty()) {
                        fetchEPGFromDB(currentEpgChannelID)
                    }
                } catch (e: Exception) {

                }
            }, 200L)
        }


        // TYPE_M3U keeps the stored stream IDs, and the other types update the ID used for the
        // multi-screen launch and the recently-watched record.
        if (currentAPPType == AppConst.TYPE_M3U) {

        } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
            currentProgramStreamIDOneStream =
                liveListDetailAvailableChannelsPlayer[position].streamId ?: ""

            VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamIDOneStream)
        } else {
            currentProgramStreamID =
                Common.parseIntZero(liveListDetailAvailableChannelsPlayer[position].streamId ?: "")

            VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID.toString())
        }
        loginPreferencesSharedPref?.edit()
            ?.putString(
                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                liveListDetailAvailableChannelsPlayer[position].streamId
            )
            ?.apply()

        loginPreferencesSharedPref?.edit()?.putString(
            "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
            liveListDetailAvailableChannelsPlayer[position].url
        )?.apply()

        loginPreferencesSharedPref?.edit()?.putInt(
            AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION,
            position
        )?.apply()
    }

    /**
     * Builds allowedFormat and the base stream URL from the saved settings. The server URL gets
     * the scheme of its protocol if missing (http, https or rtmp; any other protocol adds http
     * unless the URL already starts with http or https) and the matching port. The base is
     * url:port/user/pass/ without a format and url:port/live/user/pass/ with one, then
     * Common.getFormattedUrl post-processes it. An exception keeps the earlier values.
     */
    private fun prepareAllowedFormat() {
        try {
            val username =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
            val password =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")

            allowedFormat =
                settingsPreferences?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
            // For example, "ts" becomes ".ts", "m3u8" becomes ".m3u8", and "default", "mp4" or a
            // missing value become "".
            allowedFormat = if (!allowedFormat.isNullOrEmpty())
                if (allowedFormat == "default") {
                    ""
                } else if (!allowedFormat.isNullOrEmpty() && allowedFormat == "ts") {
                    ".ts"
                } else if (!allowedFormat.isNullOrEmpty() && allowedFormat == "m3u8") {
                    ".m3u8"
                } else {
                    ""
                }
            else {
                ""
            }

            // TYPE_ONESTREAM_API compares with "ts" without a dot, so ".ts" becomes "ts" here.
            if (currentAPPType == AppConst.TYPE_ONESTREAM_API && allowedFormat?.contains(".") == true){
                allowedFormat = allowedFormat?.replace(".","")
            }
            var url =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
            val protocol =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
            var port: String? = ""
            // A null protocol skips every branch, leaving the port empty and the URL as stored, so
            // the base becomes the URL followed by ":/".
            if (protocol != null)
                if (protocol == AppConst.HTTP) {
                    port = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SERVER_PORT,
                        ""
                    )
                    url = if (url != null && !url.startsWith("http://")) {
                        "http://$url"
                    } else {
                        url
                    }
                } else if (protocol == AppConst.HTTPS) {
                    port = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SERVER_HTTPS_PORT,
                        ""
                    )
                    url = if (url != null && !url.startsWith("https://")) {
                        "https://$url"
                    } else {
                        url
                    }
                } else if (protocol == AppConst.RMTP) {
                    port =
                        loginPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_SERVER_RTMP_PORT,
                            ""
                        ) //Server port
                    url = if (url != null && !url.startsWith("rtmp://")) {
                        "rtmp://$url"
                    } else {
                        url
                    }
                } else {
                    port = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SERVER_PORT,
                        ""
                    )
                    url = if (url != null && !url.startsWith("http://") &&
                        !url.startsWith("https://")
                    ) {
                        "http://$url"
                    } else {
                        url
                    }
                }
            // For example, a URL U with port "80", user "u", password "p" and format ".ts" gives
            // U:80/live/u/p/ before formatting.
            mFilePath1 = if (allowedFormat == "")
                "$url:$port/$username/$password/"
            else
                "$url:$port/live/$username/$password/"
            mFilePath = Common.getFormattedUrl(mFilePath1)
        } catch (e: Exception) {
        }
    }

    /**
     * Moves the window index one step back, wrapping 0 to the last player-list index. With 5
     * channels, 0 becomes 4 and 3 becomes 2. Without a video view nothing is set.
     */
    private fun previous() {
        val currentIndex = if (binding?.layoutSmartersPlayerLiveIjk?.videoView != null) {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex
        } else
            0
        // With an empty player list, 0 wraps to -1, which the range check in the previous-button
        // handler rejects.
        if (currentIndex == 0) {
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView != null) {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex =
                    liveListDetailAvailableChannelsPlayer.size - 1
            }
        } else {
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView != null) {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex =
                    currentIndex!! - 1
            }
        }
    }

    /**
     * Runs when the favourites node is gone. It empties the shared favourites list, tells the
     * category adapter, and either clears the grid when the activity's selected category is
     * favourites ("-1") or just refreshes the grid. Finally it sets the sidebar heart from the now
     * empty list.
     */
    internal fun removeFavoriteRowAndNotifyAdapter() {
        try {
            AppConst.liveFavouritesList.clear()
            if (leftSideCategoriesAdapter != null && leftSideCategoriesAdapter?.itemCount != null && leftSideCategoriesAdapter!!.itemCount > 0) {
                leftSideCategoriesAdapter!!.allFavoritesRemoved()
            }
            if (selectedCategoryID == "-1")
                allChannelsRemovedFromAdapter()
            else {
                if (liveChannelsAdapter != null) {
                    liveChannelsAdapter!!.notifyDataSetChanged()
                }
            }
            updateFavoriteStatusInTopRightCorner(AppConst.liveFavouritesList)
        } catch (e: Exception) {
        }
    }

    /**
     * Runs when the recent node is gone. It empties the shared recent list, tells the category
     * adapter, clears the grid when recent ("-6") is selected or refreshes a non-empty grid
     * otherwise, and empties the player list.
     */
    internal fun removeRecentRowAndNotifyAdapter() {
        try {
            AppConst.liveRecentList.clear()
            if (leftSideCategoriesAdapter != null && leftSideCategoriesAdapter?.itemCount != null && leftSideCategoriesAdapter!!.itemCount > 0) {
                leftSideCategoriesAdapter!!.allRecentChannelsRemoved()
            }
            if (selectedCategoryID == "-6")
                allChannelsRemovedFromAdapter()
            else {
                if (liveChannelsAdapter != null && liveChannelsAdapter?.itemCount != null && liveChannelsAdapter!!.itemCount > 0) {
                    liveChannelsAdapter!!.notifyDataSetChanged()
                }
            }
            liveListDetailAvailableChannelsPlayer.clear()
        } catch (e: Exception) {
        }
    }

    /**
     * Rotates back, play and both channel arrows by 180 degrees in right-to-left locales.
     * largeScreen calls it every time, and setting the same rotation again changes nothing.
     */
    private fun rotatePlayerIconsForRTL() {
        if (Common.isSelectedLocaleRTL(context)) {
            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivPreviousChannel?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivNextChannel?.rotation = 180f

        }
    }

    /**
     * Finds choosedCatFromLeftList in the category list and scrolls there. Without a match,
     * currentCategoryIndex keeps its old value and the list scrolls to that.
     */
    private fun scrollCategoryRecyclerviewToSelectedPosition() {
        try {
            if (liveListDetailAvailableCategories.isNotEmpty()) {
                val listSize = liveListDetailAvailableCategories.size

                for (eachCategory in 0 until listSize) {
                    if (liveListDetailAvailableCategories[eachCategory].liveStreamCategoryID == choosedCatFromLeftList) {
                        currentCategoryIndex = eachCategory
                        break
                    }
                }
                binding?.rvCategories?.layoutManager?.scrollToPosition(currentCategoryIndex)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Finds the playing stream ID in the grid list and scrolls there. Without a match,
     * currentlyFocusedChannelIndex keeps its old value and the grid scrolls to that.
     */
    private fun scrollChannelRecyclerviewToSelectedPosition() {
        try {
            if (liveListDetailAvailableChannels.isNotEmpty()) {
                val listSize = liveListDetailAvailableChannels.size

                for (eachChannel in 0 until listSize) {
                    if (liveListDetailAvailableChannels[eachChannel].streamId == currentlyPlayingChannelStreamID) {
                        currentlyFocusedChannelIndex = eachChannel
                        break
                    }
                }
                binding?.rvChannels?.layoutManager?.scrollToPosition(currentlyFocusedChannelIndex)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Wires the category search field. The back listener needs two presses to leave: the first
     * sets backPress to 1 and keeps focus on an empty field, the second clears the text and moves
     * focus to the live tab. callback() from the field resets the count. Typing filters the
     * adapter; clearing the text reloads every category and scrolls back to the chosen one.
     */
    private fun searchCategoryTextChangeListner() {
        binding?.etSearchCategories?.setListener(object : MyCustomEditText.MyEditTextListener {
            override fun callback() {
                backPress = 0
                shouldCloseDialog = false
            }

            var backPress = 0
            var shouldCloseDialog = false
            override fun backPressed() {
                // shouldCloseDialog is set together with backPress, so either one being set means
                // the second press.
                if (backPress > 0 || shouldCloseDialog) {
                    backPress = 0
                    shouldCloseDialog = false
                    binding?.etSearchCategories?.setText("")
                    focusLiveTab()
                } else {
                    backPress += 1
                    shouldCloseDialog = true
                    if (binding?.etSearchCategories?.text.toString().isEmpty()) {
                        binding?.etSearchCategories?.requestFocus()
                    }
                }
            }
        })
        binding?.etSearchCategories?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    // Whitespace-only text counts as empty and restores the full list.
                    if (s.trim().isNotEmpty()) {
                        if (leftSideCategoriesAdapter != null) {
                            binding?.etSearchCategories?.nextFocusDownId = R.id.rv_categories
                            leftSideCategoriesAdapter?.filter?.filter(s.toString())
                        }
                    } else {
                        if (leftSideCategoriesAdapter != null) {
                            binding?.etSearchCategories?.nextFocusDownId = R.id.rv_categories
                            binding?.rvCategories?.visibility = View.VISIBLE
                            leftSideCategoriesAdapter?.loadAllCategories()
                            scrollCategoryRecyclerviewToSelectedPosition()
                        }
                        // The empty-result view is hidden whenever the text is cleared, even
                        // without an adapter.
                        hideNoCategoryFound()
                    }
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Wires the channel search field the same way as the category search: two back presses to
     * leave to the live tab, filtering while typing, and a full reload with a scroll to the
     * playing channel when the text is cleared.
     */
    private fun searchChannelTextChangeListner() {
        binding?.etSearchChannels?.setListener(object : MyCustomEditText.MyEditTextListener {
            var backPress = 0
            var shouldCloseDialog = false

            override fun backPressed() {
                if (backPress > 0 || shouldCloseDialog) {
                    backPress = 0
                    shouldCloseDialog = false
                    binding?.etSearchChannels?.setText("")
                    focusLiveTab()
                } else {
                    backPress++
                    shouldCloseDialog = true
                    if (binding?.etSearchChannels?.getText().toString().isEmpty()) {
                        binding?.etSearchChannels?.requestFocus()
                    }
                }
            }

            override fun callback() {
                backPress = 0
                shouldCloseDialog = false
            }
        })
        binding?.etSearchChannels?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // Whitespace-only text counts as empty and restores every channel.
                    if (s.trim().length > 0) {
                        if (liveChannelsAdapter != null) {
                            binding?.etSearchChannels?.setNextFocusDownId(R.id.rv_channels)
                            liveChannelsAdapter!!.filter?.filter(s.toString())
                        }
                    } else {
                        if (liveChannelsAdapter != null) {
                            binding?.etSearchChannels?.setNextFocusDownId(R.id.rv_channels)
                            binding?.rvChannels?.visibility = View.VISIBLE
                            liveChannelsAdapter!!.loadAllChannels()
                            scrollChannelRecyclerviewToSelectedPosition()
                        }
                        hideNoChannelFound()
                    }
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Clears the channel search, hides the loader, and shows allStreams in the grid. The adapter
     * is created on first use; later lists go through updateDataSet with a scroll back to the top.
     * A null or empty list shows the no-channel view instead. The loaded flag becomes "true" in
     * both cases unless an exception is thrown.
     */
    private fun setChannelListLeftSideAdapter(allStreams: ArrayList<LiveStreamsDBModel>?) {
        binding?.etSearchChannels?.setText("")
        binding?.containerLoadingChannels?.visibility = View.GONE

        try {
            if (allStreams != null && allStreams.size > 0) {
                hideNoChannelFound()
                if (liveChannelsAdapter == null) {
                    liveChannelsAdapter = LiveTVChannelsAdapter(
                        contextt,
                        allStreams,
                        "",
                        this.lifecycleScope,
                        firebaseDBReference,
                        rootNode,
                        Common.repo
                    )
                    binding?.rvChannels?.adapter = liveChannelsAdapter
                } else {
                    liveChannelsAdapter!!.updateDataSet(allStreams)
                    binding?.rvChannels?.layoutManager?.scrollToPosition(0)
                }
                setLiveChannelsRecyclerview()
            } else {
                noChannelFound()
            }
            isChannelsRecyclerviewLoadedSuccessfully = "true"
        } catch (ignored: Exception) {
        }
    }

    /**
     * Attaches the current category adapter. showCurrentSeasonEpisodes calls it after building a
     * new adapter.
     */
    private fun setLiveCategoriesRecyclerview() {
        binding?.rvCategories?.adapter = leftSideCategoriesAdapter
    }

    /**
     * Hides the loader and, on the first fill only, shows the click-to-play overlay. An exception
     * still hides the loader.
     */
    private fun setLiveChannelsRecyclerview() {
        try {
            if (binding?.rvChannels != null) {
                binding?.containerLoadingChannels?.visibility = View.GONE

                if (!playedFirstTime) {
                    playedFirstTime = true
                    binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility = View.VISIBLE
                }
            }
        } catch (ignored: Exception) {
            binding?.containerLoadingChannels?.visibility = View.GONE
        }
    }

    /**
     * Configures the category list once from onCreateView: half its width of extra layout before
     * the start, a focused row held 45% down from the top with a 35 inset, linear smooth scrolls,
     * no item animations, and a layout listener. The side-exit flags are swapped for right-to-left
     * locales.
     */
    private fun setupCategoryRecyclerviewForOneTime() {
        binding?.rvCategories?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return if (binding?.rvCategories == null) {
                    0
                } else binding?.rvCategories?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        /** Scrolling Behavior Config */
        val marginStart: Int = Common.convertPixeltoDp(35, requireContext())
        // The alignment keeps the focused row at 45% of the list height, offset from the start
        // edge by the converted 35.
        val smoothScroller = ParentAlignment(
            ParentAlignment.Edge.MIN,
            marginStart,
            0.45f,
            true,
            false
        )
        binding?.rvCategories?.setParentAlignment(smoothScroller, true)

        val linearInterpolator = LinearInterpolator()
        binding?.rvCategories?.setSmoothScrollBehavior(CategorySmoothScrollConfig(linearInterpolator))
        binding?.rvCategories?.setHasFixedSize(true)

        try {
            // Change animations are turned off and the animator is then removed entirely, so list
            // updates redraw without motion.
            binding?.rvCategories?.itemAnimator?.changeDuration = 0L
            (binding?.rvCategories?.itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator).setSupportsChangeAnimations(
                false
            )
            binding?.rvCategories!!.itemAnimator = null
        } catch (e: Exception) {
        }

        binding?.rvCategories?.adapter?.setHasStableIds(true)
        if (Common.isSelectedLocaleRTL(contextt)) {

            binding?.rvCategories?.setFocusOutSideAllowed(true, false)
        } else {
            binding?.rvCategories?.setFocusOutSideAllowed(false, true)
        }

        // Focus may leave the list through its front end but not its back end.
        binding?.rvCategories?.setFocusOutAllowed(true, false)
        binding?.rvCategories?.addOnLayoutCompletedListener(CategoryLayoutListener())
    }

    /**
     * Configures the channel grid once: grid spacing from live_channels_grid_spacing, the focused
     * row held 30% from the top, no item animator, prefetching on, and a layout-completed listener
     * that marks the grid loaded. Right-to-left layouts get the RTL properties and no focus exit;
     * left-to-right layouts allow exit through the front and the front side.
     */
    private fun setupChannelsRecyclerviewForOneTime() {

        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvChannels?.onRtlPropertiesChanged(1)
        }
        /** Initial Setup  */


        val gridItemDecoration: com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration? = com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.create(
            binding?.rvChannels?.resources
                ?.getDimensionPixelOffset(R.dimen.live_channels_grid_spacing)
                ?: 0
        )

        binding?.rvChannels?.addItemDecoration(gridItemDecoration!!)

        val smoothScroller = ParentAlignment(
            ParentAlignment.Edge.MIN,
            0,
            0.3f
        )
        val scrollBehavior = com.rubensousa.dpadrecyclerview.ChildAlignment(
            0,
            0.30f
        )
        binding?.rvChannels?.setParentAlignment(smoothScroller, true)
        binding?.rvChannels?.setChildAlignment(scrollBehavior, true)
        binding?.rvChannels?.setSmoothScrollBehavior(ChannelsSmoothScrollConfig());
        binding?.rvChannels?.setHasFixedSize(true)
        binding?.rvChannels?.itemAnimator = null
        binding?.rvChannels?.setItemPrefetchEnabled(true)

        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.rvChannels?.setFocusOutAllowed(false, false)
        } else {
            binding?.rvChannels?.setFocusOutAllowed(true, false)
            binding?.rvChannels?.setFocusOutSideAllowed(true, false)
        }

        binding?.rvChannels?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                // Every completed layout sets the flag to "true" again, including after
                // loadLiveCategoryData reset it.
                setChannelsRecyclerviewLoadedSuccessfully("true")
            }
        })
    }

    /**
     * Attaches the player overlay's click handlers: related-channels popup, play, pause, back,
     * track settings, previous and next, aspect ratio, multi-screen, the settings back button and
     * the player frame. The zap and overlay handlers cancel the pending auto-hide first and then
     * rearm it, so the overlay stays up for the set time after the last action.
     */
    private fun setupClickListeners() {

        // A new popup adapter is built on a copy of the player list, so later changes to the
        // player list do not reach the popup that is open.
        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnClickListener {
            stopHeaderFooterRunnable()
            hideHeaderFooter()
            if (liveListDetailAvailableChannelsPlayer.isNotEmpty()) {
                val liveListDetailAvailableChannelsPlayer2 = ArrayList<LiveStreamsDBModel>()
                liveListDetailAvailableChannelsPlayer2.addAll(liveListDetailAvailableChannelsPlayer)
                liveChannelsAdapterPlayer = LiveTVChannelsAdapter(
                    contextt,
                    liveListDetailAvailableChannelsPlayer2,
                    "player",
                    lifecycleScope,
                    firebaseDBReference,
                    rootNode,
                    Common.repo
                )
                try {
                    if (binding != null && binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null) {
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.adapter =
                            liveChannelsAdapterPlayer
                    }
                } catch (_: Exception) {
                }
                showCurrentCategoryChannelsPopup()
            } else {
                Common.showToast(
                    contextt,
                    getString(R.string.no_channel_available)
                )
            }
        }

        // A prepared player resumes, the overlay hides after one second, and pause takes focus. An
        // unprepared player keeps the play button focused and the overlay up for five seconds.
        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnClickListener {
            try {
                if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.getPlayerIsPrepared() == true) {
                    stopHeaderFooterRunnable()
                    showHeaderFooter()
                    autoHideAfterFewSeconds(1000L)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.GONE
                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.VISIBLE
                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                } else {
                    stopHeaderFooterRunnable()
                    showHeaderFooter()
                    autoHideAfterFewSeconds(5000L)
                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                }
            } catch (_: Exception) {
            }
        }

        // Pausing keeps the overlay up without arming an auto-hide, and play takes focus.
        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnClickListener {
            try {
                stopHeaderFooterRunnable()
                showHeaderFooter()
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.pause()
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility = View.GONE
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            } catch (_: Exception) {
            }
        }

        // Two back steps, each closing one layer in onBackPress order. For example, with only the
        // overlay showing, the first hides it and the second leaves full screen.
        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnClickListener {
            onBackPress()
            onBackPress()
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.setOnClickListener {
            stopHeaderFooterRunnable()
            hideHeaderFooter()
            showSettingsBox()
        }

        // Zaps back. It clears pending delayed starts, moves the window index, and, when the list
        // holds more than one channel and the index is in range, starts or skips that channel
        // through checkAdultStatus. A one-channel list moves the index but plays nothing.
        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.setOnClickListener {
            try {
                stopHeaderFooterRunnable()
                showHeaderFooterMobile()
                autoHideAfterFewSeconds(5000L)
                handler?.removeCallbacksAndMessages(null)
                channelZapped = true
                previous()
                // -1 stands for a missing video view and fails the range check below.
                val currentWindowIndex: Int = binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex ?: -1
                if (liveListDetailAvailableChannelsPlayer.size > 1 && currentWindowIndex <= liveListDetailAvailableChannelsPlayer.size - 1 && currentWindowIndex > -1) {
                    checkAdultStatus("prev",
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].categoryId,
                        currentWindowIndex,
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].customSid)
                }
            } catch (_: Exception) {
            }
        }

        // Zaps forward with the same steps as the previous button, using next() and the "next"
        // direction.
        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.setOnClickListener {
            try {
                stopHeaderFooterRunnable()
                showHeaderFooterMobile()
                autoHideAfterFewSeconds(5000L)
                handler?.removeCallbacksAndMessages(null)
                channelZapped = true
                next()
                val currentWindowIndex: Int = binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex ?: -1
                if (liveListDetailAvailableChannelsPlayer.size > 1 && currentWindowIndex <= liveListDetailAvailableChannelsPlayer.size - 1 && currentWindowIndex > -1) {
                    checkAdultStatus("next",
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].categoryId,
                        currentWindowIndex,
                        liveListDetailAvailableChannelsPlayer[currentWindowIndex].customSid)
                }
            } catch (_: Exception) {
            }
        }

        // Cycles the video's aspect ratio and rearms the five-second auto-hide.
        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnClickListener {
            stopHeaderFooterRunnable()
            autoHideAfterFewSeconds(5000L)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.toggleAspectRatio()
        }

        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnClickListener {
            launchMultiScreen()
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnClickListener {
            onBackPress()
        }

        // A tap on the small player expands it, unless the click-to-play overlay is showing.
        binding?.clPlayer?.setOnClickListener {
            // Taps are ignored while the click-to-play overlay is shown
            if (binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility == View.VISIBLE){
                return@setOnClickListener
            }
            largeScreen()
        }
    }

    /**
     * Gives the search fields, the small player and each overlay control an
     * OnFocusChangeAccountListener. What a view does on focus depends on the tag set on it in the
     * layout.
     */
    private fun setupFocusListeners() {

        binding?.etSearchCategories?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.etSearchCategories
            )
        )

        binding?.etSearchChannels?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.etSearchChannels)
        )

        binding?.clPlayer?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.clPlayer
            )
        )


        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivPlay)
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.ivPause
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(binding?.layoutSmartersPlayerLiveIjk?.ivBack)
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llNextChannel
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llCrop
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen
            )
        )

        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings
            )
        )
    }

    /**
     * Configures the related-channels list inside the player once: linear spacing from three
     * dimensions, half its width of extra layout before the start, the same 45% alignment as the
     * categories, 200 ms linear smooth scrolls, and no focus exit in any direction. When scrolling
     * stops, the whole adapter is rebound.
     */
    private fun setupRelatedChannelsRecyclerviewPlayerForOneTime() {

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.addItemDecoration(
            DpadLinearSpacingDecoration.create(
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(
                    R.dimen.horizontal_item_spacing
                ) ?: 0,
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(
                    R.dimen.horizontal_edge_spacing_player_channel_list
                ) ?: 0,
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.resources?.getDimensionPixelOffset(
                    R.dimen.perpendicular_item_spacing_player_channel_list
                ) ?: 0
            )
        )

        // Lay out half the list width of extra items before the start
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setExtraLayoutSpaceStrategy(object :
            ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return (binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.width ?: 0) / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val heightPx: Int = Common.convertPixeltoDp(35, requireContext())

        val layoutConfig =
            ParentAlignment(
                ParentAlignment.Edge.MIN, heightPx, 0.45f,
                true,
                false
            )

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setParentAlignment(layoutConfig, true)

        val interpolator = LinearInterpolator()

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setSmoothScrollBehavior(
            object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    // Every smooth scroll lasts 200 ms, whatever its distance.
                    return 200
                }
            }
        )

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setHasFixedSize(true)

        // With no exit at either end or side, DPAD focus stays inside the popup until a back press
        // closes it.
        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setFocusOutAllowed(
            false, false
        )

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setFocusOutSideAllowed(false, false)

        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // All rows are rebound once, only after scrolling has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val myAdapter = recyclerView.adapter
                    if (myAdapter is LiveTVChannelsAdapter) {
                        myAdapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })
    }

    /**
     * Opens the related-channels box over the player. It hides the header/footer, slides the box
     * up, and 100 ms later selects and focuses the playing channel, found by stream ID in a copy
     * of the player list, or the first channel when it is not found.
     */
    private fun showCurrentCategoryChannelsPopup() {

        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_out)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.GONE
        }

        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(episodesBoxSlideUp)
        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.VISIBLE

        try {
            if (binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null) {
                if (liveChannelsAdapterPlayer != null && liveListDetailAvailableChannelsPlayer.isNotEmpty()) {
                    // IntRef holds the index found in the loop for the posted lambda; -1 means not
                    // found.
                    val selectedIndex = Ref.IntRef()
                    selectedIndex.element = -1

                    val liveStreamsDBModels = ArrayList<LiveStreamsDBModel>()
                    liveStreamsDBModels.addAll(liveListDetailAvailableChannelsPlayer)
                    try {
                        for (i in 0 until liveStreamsDBModels.size) {
                            if (liveStreamsDBModels[i].streamId == currentlyPlayingChannelStreamID) {
                                selectedIndex.element = i
                                break
                            }
                        }
                    } catch (ignored: Exception) {
                    }

                    if (selectedIndex.element != -1) {
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.postDelayed(
                            { focusPlayingChannelInPopup(this@LiveFragment, selectedIndex) },
                            100L
                        )
                    } else {
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.postDelayed(
                            { focusFirstChannelInPopup(this@LiveFragment) },
                            100L
                        )
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    // Scrolls the channel list to the given position and focuses it; failures are ignored.
    private fun scrollChannelsToPositionAndFocus(position: Int) {
        try {
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.layoutManager?.scrollToPosition(position)
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
        } catch (e: Exception) {
        }
    }

    // Marks the playing channel as selected, scrolls the channel list to the top and focuses it; failures are ignored.
    private fun selectPlayingChannelAndFocus() {
        try {
            liveChannelsAdapterPlayer?.setSelectedChannelStreamID(currentlyPlayingChannelStreamID ?: "")
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.layoutManager?.scrollToPosition(0)
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
        } catch (e: Exception) {
        }
    }

    /**
     * Rebuilds the category list and loads its channels. With isEpisodeSelected true the
     * header/footer is hidden first. A special selectedCatID ("-1", "0", "-6") is carried into the
     * category fields; then a new category adapter is built around firstplayedCatNumber, attached,
     * and loadSelectedCategoryChannels starts for that category.
     */
    private fun showCurrentSeasonEpisodes(
        isEpisodeSelected: Boolean,
    ) {
        if (isEpisodeSelected) {
            if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(
                    fade_out
                )
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.GONE
            }
        }
        // Any other selectedCatID leaves the category of the last played channel in place.
        if (selectedCatID == "-1" || selectedCatID == "0" || selectedCatID == "-6") {
            firstplayedCatNumber = selectedCatID
            choosedCatFromLeftList = firstplayedCatNumber
        }
        leftSideCategoriesAdapter =
        PlayerLiveAllDataLeftSideCategoriesAdapter(
            contextt,
            firstplayedCatNumber,
            "",
            from_radio,
            Common.repo,
            lifecycleScope,
        ).also {
            it.setHasStableIds(true)
        }

        choosedCatFromLeftList = firstplayedCatNumber

        setLiveCategoriesRecyclerview()
        loadSelectedCategoryChannels()
    }

    /**
     * Builds the EPG map for one channel, meant for an IO thread. Key "2" holds "not_installed"
     * while the first active EPG source is processing, else "installed". At the first event
     * visible now, key "0" gets Now title, time, description and Next title, time, description,
     * key "3" the progress, and key "1" up to four events as triples. A null or empty ID or no
     * events leaves keys "0", "1" and "3" empty.
     */
    fun showEPGAsync(epgChannelID: String?): HashMap<String, ArrayList<String?>> {

        val epgHmap = HashMap<String, ArrayList<String?>>()
        val epgList1: ArrayList<String?> = ArrayList()
        val epgList2: ArrayList<String?> = ArrayList()
        val statusEPG: ArrayList<String?> = ArrayList()
        val epgListAll: ArrayList<String?> = ArrayList()

        val epg_source: java.util.ArrayList<EPGSourcesModel>? =
            Common.repo?.getActiveEPGSource()
        if (epg_source != null && epg_source.isNotEmpty()) {

            val dBStatus =
                Common.repo?.getDateDBStatus(
                    "epg",
                    epg_source[0].idAuto.toString()
                )

            // Only the first active source is checked; with no active source the EPG counts as
            // installed.
            if (dBStatus != null && dBStatus.status != "" && (dBStatus.status!!.contains(
                    AppConst.PROCESSING_STATUS
                ))) {
                statusEPG.add(0, "not_installed")
            } else {
                statusEPG.add(0, "installed")
            }

        } else {
            statusEPG.add(0, "installed")
        }

        if (epgChannelID != null && epgChannelID != "") {

            val epgList = Common.repo?.getEPG(epgChannelID)

            if (epgList!=null && epgList.isNotEmpty()) {

                // Earlier events are skipped, and the break below stops at the first visible one,
                // so later events come only from the offsets i + 1 to i + 3.
                for (i in epgList.indices) {
                    val start: String = epgList[i].start
                    val stop: String = epgList[i].stop
                    val epg_title: String? = epgList[i].title
                    val epg_desc: String? = epgList[i].desc

                    val epgTime: Long = Common.epgTimeConverter(start,contextt)
                    val epgEndTime: Long = Common.epgTimeConverter(stop,contextt)

                    if (Common.isEventVisible(epgTime,epgEndTime, contextt)) {
                        val progress = Common.getPercentageLeft(epgTime,epgEndTime, contextt)

                        // For example, if getPercentageLeft returns 30, "70" is stored as the
                        // progress value. Results that give 0 or 100 skip the Now and Next lines
                        // but still fill key "1".
                        val percentageLeft = 100 - progress

                        if (percentageLeft != 0 && percentageLeft != 100) {
                            if ((epg_title != null) && (epg_title != "")) {
                                epgList2.add(0, percentageLeft.toString())
                                epgList1.add(0,contextt?.resources?.getString(R.string.now) + " " +epg_title)
                                epgList1.add(1, "${(programTimeFormat?.format(epgTime))} - ${(programTimeFormat?.format(epgEndTime))}")
                                epgList1.add(2, epg_desc)
                            }

                        }

                        // Indices 0 to 2 describe the current event, 3 to 5 the next, 6 to 8 and 9
                        // to 11 the two after. fetchEPGFromDB reads 0/1, 3/4, 6/7 and 9/10.
                        epgListAll.add(0, "${(programTimeFormat?.format(epgTime))} - ${(programTimeFormat?.format(epgEndTime))}")
                        epgListAll.add(1, epg_title)
                        epgListAll.add(2, epg_desc)

                        if ((i + 1 < epgList.size)) {
                            val start_next: String = epgList[i + 1].start
                            val end_next: String = epgList[i + 1].stop
                            val epg_next_title: String? = epgList[i + 1].title
                            val epg_next_desc: String? = epgList[i + 1].desc

                            val epgTimeNext: Long = Common.epgTimeConverter(start_next,contextt)
                            val epgEndTimeNext: Long = Common.epgTimeConverter(end_next,contextt)

                            // The same test as above, written differently: percentageLeft is
                            // neither 0 nor 100.
                            if (percentageLeft != 0 &&
                                100 - percentageLeft != 0) {
                                if ((epg_title != null) && (epg_title != "")) {
                                    // Next lines are added under the same conditions as the Now
                                    // lines, so indices 0 to 2 already exist and add(3, …) cannot
                                    // throw.
                                    epgList1.add(3,contextt?.resources?.getString(R.string.next) + " " +epg_next_title)
                                    epgList1.add(4, "${(programTimeFormat?.format(epgTimeNext))} - ${(programTimeFormat?.format(epgEndTimeNext))}")
                                    epgList1.add(5, epg_next_desc)
                                }
                            }

                            // add(3, …) on epgListAll works because indices 0 to 2 were always
                            // added just above.
                            epgListAll.add(3, "${(programTimeFormat?.format(epgTimeNext))} - ${(programTimeFormat?.format(epgEndTimeNext))}")
                            epgListAll.add(4, epg_next_title)
                            epgListAll.add(5, epg_next_desc)
                        }

                        if ((i + 2 < epgList.size)) {
                            val start_next2: String =
                                epgList[i + 2].start
                            val end_next2: String = epgList[i + 2].stop
                            val epg_next_title2: String? = epgList[i + 2].title
                            val epg_next_desc2: String? = epgList[i + 2].desc

                            val epgTimeNext2: Long = Common.epgTimeConverter(start_next2,contextt)
                            val epgEndTimeNext2: Long = Common.epgTimeConverter(end_next2,contextt)

                            // Indices 6 to 8 can only follow 3 to 5, which i + 1 < size has
                            // already added whenever i + 2 < size.
                            epgListAll.add(6, "${(programTimeFormat?.format(epgTimeNext2))} - ${(programTimeFormat?.format(epgEndTimeNext2))}")
                            epgListAll.add(7, epg_next_title2)
                            epgListAll.add(8, epg_next_desc2)
                        }

                        if ((i + 3 < epgList.size)) {
                            val start_next3: String =
                                epgList[i + 3].start
                            val end_next3: String = epgList[i + 3].stop
                            val epg_next_title3: String? = epgList[i + 3].title
                            val epg_next_desc3: String? = epgList[i + 3].desc

                            val epgTimeNext3: Long = Common.epgTimeConverter(start_next3,contextt)
                            val epgEndTimeNext3: Long = Common.epgTimeConverter(end_next3,contextt)

                            epgListAll.add(9, "${(programTimeFormat?.format(epgTimeNext3))} - ${(programTimeFormat?.format(epgEndTimeNext3))}")
                            epgListAll.add(10, epg_next_title3)
                            epgListAll.add(11, epg_next_desc3)
                        }

                        break
                    }
                }

            }
        }

        epgHmap["0"] = epgList1
        epgHmap["1"] = epgListAll
        epgHmap["2"] = statusEPG
        epgHmap["3"] = epgList2
        return epgHmap

    }

    /**
     * Slides in the track settings box and focuses its back button, only when the box is hidden.
     */
    private fun showSettingsBox() {
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox != null && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE) {

            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.startAnimation(trans_right_in)
            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility = View.VISIBLE

            binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.requestFocus()

        }
    }

    /**
     * Schedules epgRunnable in 60 seconds. The runnable reposts itself while the sidebar info
     * shows, so calling this again without stopEPGHandler starts a second chain;
     * fetchLatestEPGAndRestartEPGHandler stops first.
     */
    private fun startEPGHandler() {
        epgHandler.postDelayed(epgRunnable!!, 60000)
    }

    /**
     * Flips the full-screen overlay. Any pending auto-hide is dropped first, and showing the
     * overlay arms a new five-second hide.
     */
    private fun toggleHeaderAndFooter() {
        stopHeaderFooterRunnable()
        //If header and footer are visible then we gonna hide it
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            hideHeaderFooter()
        }else { //or else we gonna show the header and footer
            showHeaderFooter()
            autoHideAfterFewSeconds(5000) // 5 seconds delay to hide Header and footer
        }
    }

    /**
     * Shows the filled heart for "available", otherwise the plain heart in its night-mode or black
     * variant depending on the theme.
     */
    fun updateFavoriteHeart(displayHeart: String?) {
        if (displayHeart == "available")
            binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.add_to_fav_heart, null))
        else {

            if (Common.getNightMode(contextt)) {
                binding?.ivFavUnfav?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_heart_livetv_favorite,
                        null
                    )
                )
            } else {
                binding?.ivFavUnfav?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_heart_livetv_favorite_black,
                        null
                    )
                )

            }
        }

    }

    /**
     * Sets the sidebar heart for currentlyFocusedLiveStreamID: filled when that ID is in the given
     * list, the theme's plain heart otherwise, including for a null or empty list. Nothing happens
     * until a grid channel has had focus.
     */
    internal fun updateFavoriteStatusInTopRightCorner(dbliveListDetail: ArrayList<LiveStreamsDBModel>?) {
        if (showStatusInTopRightCorner) {
            try {
                if (dbliveListDetail != null && !dbliveListDetail.isEmpty()) {
                    // String flag; the first matching stream ID stops the scan.
                    var isFav = "false"
                    for (vlcModel in dbliveListDetail) {
                        if (vlcModel.streamId == currentlyFocusedLiveStreamID) {
                            isFav = "true"
                            break
                        }
                    }
                    if (isFav == "true") {
                        binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.add_to_fav_heart, null))
                    } else {
                        if (Common.getNightMode(contextt)) {
                            // is on DARK THEME
                            binding?.ivFavUnfav?.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.icon_heart_livetv_favorite,
                                    null
                                )
                            )
                        } else {
                            binding?.ivFavUnfav?.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.icon_heart_livetv_favorite_black,
                                    null
                                )
                            )
                        }
                    }
                } else if (Common.getNightMode(contextt)) {
                    // is on DARK THEME
                    binding?.ivFavUnfav?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.icon_heart_livetv_favorite,
                            null
                        )
                    )
                } else {
                    binding?.ivFavUnfav?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.icon_heart_livetv_favorite_black,
                            null
                        )
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Empties the grid and sidebar when the selected special list has no channels left: rows
     * hidden, spinner hidden, name, logo and heart cleared, both searches cleared, the no-channel
     * view shown, and focus moved to the small player.
     */
    fun allChannelsRemovedFromAdapter() {
        try {
            hideShortEPGTimeAndProgram()

            binding?.progressEpgLoading?.visibility = View.GONE

            binding?.tvChannelNameEpgSection?.text = ""

            binding?.ivChannelLogoEpgSection?.setImageResource(0)

            binding?.ivFavUnfav?.setImageResource(0)

            binding?.vHorizontalLine?.visibility = View.GONE

            binding?.tvGuideMessageFirsttime?.visibility = View.VISIBLE

            binding?.etSearchCategories?.setText("")

            binding?.etSearchChannels?.setText("")

            noChannelFound()
            binding?.rvChannels?.visibility = View.GONE

            binding?.clPlayer?.requestFocus()
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on the IO dispatcher. It reloads liveListDetailAvailableChannels with the live or radio
     * streams of choosedCatFromLeftList, finds the saved playing channel by URL for M3U or by
     * stream ID otherwise, and replaces each entry with a field-by-field copy. Any exception keeps
     * what the list holds at that moment. The return value is always "all_channels_with_cat".
     */
    fun allChannelsWithCatLeftSideAsync(): String {
        try {
            val tempList = ArrayList<LiveStreamsDBModel>()
            selectedPositionOfLeftSideChannel = 0
            // The position starts at 0, so a saved channel that is not in the list selects the
            // first entry.
            liveListDetailAvailableChannels.clear()
            if (from_radio == "true") {
                liveListDetailAvailableChannels.addAll(
                    Common.getRepo()?.getAllLiveStreasWithCategoryId(
                        choosedCatFromLeftList,
                        "radio_streams", false
                    ) ?: arrayListOf()
                )
            } else {
                liveListDetailAvailableChannels.addAll(
                    Common.getRepo()?.getAllLiveStreasWithCategoryId(
                        choosedCatFromLeftList,
                        "live", false
                    ) ?: arrayListOf()
                )
            }

            var currentlyPlayingLiveChannelIDPref = ""
            // M3U sources match by the channel URL stored under the M3U key; other types match by
            // the stored stream ID.
            if (Common.getCurrentAPPType(requireContext()).contains(AppConst.TYPE_M3U)) {
                currentlyPlayingLiveChannelIDPref =
                    loginPreferencesSharedPref?.getString(
                        "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
                        ""
                    )
                        ?: ""
            } else {
                currentlyPlayingLiveChannelIDPref =
                    loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                        ""
                    ) ?: ""
            }
            if (liveListDetailAvailableChannels.size > 0) {
                for (j in 0 until liveListDetailAvailableChannels.size) {
                    if (Common.getCurrentAPPType(requireContext())
                            .contains(AppConst.TYPE_M3U)
                    ) {
                        // This is an exact match, and the loop does not break.
                        // The last matching index wins, and both position fields get that index.
                        if (liveListDetailAvailableChannels[j].url!!
                                == currentlyPlayingLiveChannelIDPref
                        ) {
                            selectedPositionOfLeftSideChannel = j
                            opened_vlc_id = j
                        }
                    } else {
                        if (liveListDetailAvailableChannels[j].streamId!! ==
                                currentlyPlayingLiveChannelIDPref
                        ) {
                            selectedPositionOfLeftSideChannel = j
                            opened_vlc_id = j
                        }
                    }
                    // Only the listed fields are copied into new LiveStreamsDBModel objects; other
                    // fields keep their defaults.
                    val databaseLiveTvModel = LiveStreamsDBModel()
                    databaseLiveTvModel.num =
                        liveListDetailAvailableChannels[j].num
                    databaseLiveTvModel.name =
                        liveListDetailAvailableChannels[j].name
                    databaseLiveTvModel.streamType =
                        liveListDetailAvailableChannels[j].streamType
                    databaseLiveTvModel.streamId =
                        liveListDetailAvailableChannels[j].streamId
                    databaseLiveTvModel.streamIcon =
                        liveListDetailAvailableChannels[j].streamIcon
                    databaseLiveTvModel.epgChannelId =
                        liveListDetailAvailableChannels[j].epgChannelId
                    databaseLiveTvModel.added =
                        liveListDetailAvailableChannels[j].added
                    databaseLiveTvModel.categoryId =
                        liveListDetailAvailableChannels[j].categoryId
                    databaseLiveTvModel.customSid =
                        liveListDetailAvailableChannels[j].customSid
                    databaseLiveTvModel.tvArchive =
                        liveListDetailAvailableChannels[j].tvArchive
                    databaseLiveTvModel.directSource =
                        liveListDetailAvailableChannels[j].directSource
                    databaseLiveTvModel.tvArchiveDuration =
                        liveListDetailAvailableChannels[j].tvArchiveDuration
                    databaseLiveTvModel.typeName =
                        liveListDetailAvailableChannels[j].typeName
                    databaseLiveTvModel.categoryName =
                        liveListDetailAvailableChannels[j].categoryName
                    databaseLiveTvModel.seriesNo =
                        liveListDetailAvailableChannels[j].seriesNo
                    databaseLiveTvModel.live =
                        liveListDetailAvailableChannels[j].live
                    databaseLiveTvModel.m3u8Link =
                        liveListDetailAvailableChannels[j].m3u8Link
                    databaseLiveTvModel.tsLink =
                        liveListDetailAvailableChannels[j].tsLink
                    databaseLiveTvModel.isAdult =
                        liveListDetailAvailableChannels[j].isAdult
                    databaseLiveTvModel.contaiinerExtension =
                        liveListDetailAvailableChannels[j].contaiinerExtension
                    databaseLiveTvModel.url =
                        liveListDetailAvailableChannels[j].url
                    tempList.add(databaseLiveTvModel)
                }
            }

            // The same list object is refilled, so references held by others see the copies.
            liveListDetailAvailableChannels.clear()
            liveListDetailAvailableChannels.addAll(tempList)
        } catch (e: java.lang.Exception) {
        }
        return "all_channels_with_cat"
    }

    /**
     * Loads recent channels from the shared Firebase list or the local recent table, depending on
     * the storage mode; any other mode gives an empty list. It matches the saved stream ID, never
     * the URL, for both opened_vlc_id and the selected position, and the last match wins. Each
     * entry is copied field by field. The return value is always "all_channels_with_cat".
     */
    fun allRecentlyWatchedAsync(): String {
        try {
            selectedPositionOfLeftSideChannel = 0

            val tempList = ArrayList<LiveStreamsDBModel>()

            liveListDetailAvailableChannels.clear()
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                liveListDetailAvailableChannels.addAll(AppConst.liveRecentList)
            } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                liveListDetailAvailableChannels.addAll(Common.getRepo()?.getAllRecentlyWatchedLiveStreams()?.filterNotNull() ?: arrayListOf())
            }
            val currentlyPlayingLiveChannelIDPref =
                loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, ""
                )
                    ?: ""
            if (liveListDetailAvailableChannels.size > 0) {
                for (j in 0 until liveListDetailAvailableChannels.size) {
                    if (liveListDetailAvailableChannels[j].streamId!! ==
                            currentlyPlayingLiveChannelIDPref
                    ) {
                        selectedPositionOfLeftSideChannel = j
                        opened_vlc_id = j
                    }
                    val databaseLiveTvModel = LiveStreamsDBModel()
                    databaseLiveTvModel.num =
                        liveListDetailAvailableChannels[j].num
                    databaseLiveTvModel.name =
                        liveListDetailAvailableChannels[j].name
                    databaseLiveTvModel.streamType =
                        liveListDetailAvailableChannels[j].streamType
                    databaseLiveTvModel.streamId =
                        liveListDetailAvailableChannels[j].streamId
                    databaseLiveTvModel.streamIcon =
                        liveListDetailAvailableChannels[j].streamIcon
                    databaseLiveTvModel.epgChannelId =
                        liveListDetailAvailableChannels[j].epgChannelId
                    databaseLiveTvModel.added =
                        liveListDetailAvailableChannels[j].added
                    databaseLiveTvModel.categoryId =
                        liveListDetailAvailableChannels[j].categoryId
                    databaseLiveTvModel.customSid =
                        liveListDetailAvailableChannels[j].customSid
                    databaseLiveTvModel.tvArchive =
                        liveListDetailAvailableChannels[j].tvArchive
                    databaseLiveTvModel.directSource =
                        liveListDetailAvailableChannels[j].directSource
                    databaseLiveTvModel.tvArchiveDuration =
                        liveListDetailAvailableChannels[j].tvArchiveDuration
                    databaseLiveTvModel.typeName =
                        liveListDetailAvailableChannels[j].typeName
                    databaseLiveTvModel.categoryName =
                        liveListDetailAvailableChannels[j].categoryName
                    databaseLiveTvModel.seriesNo =
                        liveListDetailAvailableChannels[j].seriesNo
                    databaseLiveTvModel.live =
                        liveListDetailAvailableChannels[j].live
                    databaseLiveTvModel.m3u8Link =
                        liveListDetailAvailableChannels[j].m3u8Link
                    databaseLiveTvModel.tsLink =
                        liveListDetailAvailableChannels[j].tsLink
                    databaseLiveTvModel.isAdult =
                        liveListDetailAvailableChannels[j].isAdult
                    databaseLiveTvModel.contaiinerExtension =
                        liveListDetailAvailableChannels[j].contaiinerExtension
                    databaseLiveTvModel.url =
                        liveListDetailAvailableChannels[j].url
                    tempList.add(databaseLiveTvModel)
                }
            }

            // A new list object replaces the field here, where the category loader refills the
            // same list instead.
            liveListDetailAvailableChannels = tempList
        } catch (e: Exception) {
        }
        return "all_channels_with_cat"
    }

    /**
     * Deletes recent entries beyond the history limit and redraws the category row at adapter
     * position 2.
     */
    fun channelsHistoryLimitChangedLive() {
        try {
            Common.getRepo()?.deleteExtraLiveRecentlyWatched()
            notifyLeftSideCategoriesAdapter(2)
        } catch (ignored: Exception) {

        }
    }

    /**
     * True only while the player's loading view exists and is visible.
     */
    fun checkLoaderisVisible(): Boolean {
        return if (binding?.layoutSmartersPlayerLiveIjk?.appVideoLoading != null) {
            binding?.layoutSmartersPlayerLiveIjk?.appVideoLoading?.getVisibility() == View.VISIBLE
        } else {
            false
        }
    }

    // First install time of this app in milliseconds, or 0 when it can't be read.
    fun cit(context: Context?): Long {
        try {
            val packageManager: PackageManager? = context?.getPackageManager()
            if (context != null && packageManager != null) {
                // getPackageInfoCompat picks the flags form for the SDK level; a missing package
                // throws NameNotFoundException, which is caught below and gives 0.
                val packageInfo: PackageInfo =
                    packageManager.getPackageInfoCompat(context.getPackageName(), 0)
                        ?: return 0

                return packageInfo.firstInstallTime
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    // Whole days from oldDate to newDate; 0 when a date can't be parsed.
    fun df(
        format: SimpleDateFormat?,
        oldDate: String?,
        newDate: String?
    ): Long {
        try {
            // For example, 47 hours between the dates truncates to 1 day, and a newDate earlier
            // than oldDate gives a negative count. A date that cannot be parsed throws and gives
            // 0.
            val different: Long = TimeUnit.DAYS.convert(
                (format?.parse(newDate ?: "")?.time ?: 0L) -
                    (format?.parse(oldDate ?: "")?.time ?: 0L),
                TimeUnit.MILLISECONDS
            )
            return different
        } catch (e: java.lang.Exception) {
        }
        return 0L
    }

    /**
     * Refreshes the player footer's Now/Next lines and the sidebar's four rows for one EPG
     * channel. On the main thread it shows loading text, reads showEPGAsync on IO, then binds the
     * results. A processing EPG source shows the downloading message, key "3" feeds the progress
     * bar, and key "1" fills the sidebar rows. An empty key "1" falls back to hideEPGData. An
     * active earlier fetch is cancelled first.
     */
    fun fetchEPGFromDB(epgChannelId: String?) {
        try {
            // Only an active job is cancelled; the new job replaces the reference in every case.
            if (fetchEPGFromDBJOB?.isActive == true) {
                fetchEPGFromDBJOB?.cancel()
                fetchEPGFromDBJOB?.cancelChildren()
            }
        } catch (e: Exception) {

        }
        fetchEPGFromDBJOB = lifecycleScope.launch(Dispatchers.Main) {
            // The map is cast to lists of Any? so the binding code below can cast entries to
            // CharSequence or String.
            var epgMAP: HashMap<String, ArrayList<Any?>>? = null
            loadingEPGData()
            hideShortEPGTimeAndProgram()

            // Database read runs off the main thread
            withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                epgMAP = showEPGAsync(epgChannelId) as HashMap<String, ArrayList<Any?>>
            }

            try {
                if (epgMAP?.get("2") == null) {
                    binding?.tvEpgDownloading?.visibility = View.VISIBLE
                    binding?.progressEpgLoading?.visibility = View.GONE
                    binding?.tvGuideMessageFirsttime?.visibility = View.GONE
                    binding?.tvEpgNotAvailable?.visibility = View.GONE
                } else if (epgMAP?.get("2") == null || epgMAP?.get("2")?.get(0) == null || epgMAP?.get("2")?.get(
                        0
                    ) != "installed"
                ) {
                    // A processing EPG source shows the downloading message instead of the footer
                    // lines; the sidebar rows below are still bound from key "1".
                    binding?.tvEpgDownloading?.visibility = View.VISIBLE
                    binding?.progressEpgLoading?.visibility = View.GONE
                    binding?.tvGuideMessageFirsttime?.visibility = View.GONE
                    binding?.tvEpgNotAvailable?.visibility = View.GONE
                } else if (epgMAP?.get("0") == null) {
                    binding?.progressEpgLoading?.visibility = View.GONE
                } else {
                    val todayPrograms = epgMAP?.get("0")
                    if (todayPrograms == null || todayPrograms.size <= 0) {
                        binding?.progressEpgLoading?.visibility = View.GONE
                    } else {
                        binding?.progressEpgLoading?.visibility = View.GONE
                        try {

                            if (epgMAP?.get("3") != null) {
                                val progressPercent = epgMAP?.get("3")
                                if (progressPercent != null && progressPercent[0] != null) {
                                    // For example, "70" fills the footer progress bar to 70.
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress =
                                        ((progressPercent[0] as String?) ?: "").toInt()
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress = 0
                                }
                            }
                        } catch (e: Exception) {

                        }
                        // bind data
                        try {
                            // Index 0 is the Now line, 1 its time, 3 the Next line and 4 its time.
                            // An index missing from a shorter list throws, and the catch puts the
                            // fallback text in.
                            if (todayPrograms[0] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                    todayPrograms[0] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                    contextt?.resources?.getString(R.string.now_program_found)
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                contextt?.resources?.getString(R.string.now_program_found)
                        }
                        try {
                            if (todayPrograms[1] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                    todayPrograms[1] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                    ""
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                ""
                        }
                        try {
                            if (todayPrograms[3] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                    todayPrograms[3] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                    contextt?.resources?.getString(R.string.next_program_found)
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                contextt?.resources?.getString(R.string.next_program_found)
                        }
                        try {
                            if (todayPrograms[4] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                    todayPrograms[4] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                    ""
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                ""
                        }
                    }
                }
                val previousAndNextPrograms = epgMAP?.get("1")
                // No visible event means no rows, so hideEPGData shows the not-available state and
                // the coroutine ends here.
                if (previousAndNextPrograms?.size == null || previousAndNextPrograms.size <= 0) {
                    hideEPGData()
                    return@launch
                }
                // Program entries are laid out in steps of three: time, then description
                try {
                    // A list shorter than a row's indices throws for that row, and the row is
                    // emptied but still made visible.
                    if (previousAndNextPrograms[0] != null) {
                        binding?.tvTime1?.text =
                            previousAndNextPrograms[0] as CharSequence
                    } else {
                        binding?.tvTime1?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime1?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[1] != null) {
                        binding?.tvDesc1?.text =
                            previousAndNextPrograms[1] as CharSequence
                    } else {
                        binding?.tvDesc1?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc1?.text =
                        ""
                }
                binding?.tvDesc1?.visibility = View.VISIBLE
                binding?.tvTime1?.visibility = View.VISIBLE
                // isSelected is what lets a marquee TextView scroll its text.
                binding?.tvDesc1?.isSelected = true
                try {
                    if (previousAndNextPrograms[3] != null) {
                        binding?.tvTime2?.text =
                            previousAndNextPrograms[3] as CharSequence
                    } else {
                        binding?.tvTime2?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime2?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[4] != null) {
                        binding?.tvDesc2?.text =
                            previousAndNextPrograms[4] as CharSequence
                    } else {
                        binding?.tvDesc2?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc2?.text =
                        ""
                }
                binding?.tvDesc2?.visibility = View.VISIBLE
                binding?.tvTime2?.visibility = View.VISIBLE
                binding?.tvDesc2?.isSelected = true
                try {
                    if (previousAndNextPrograms[6] != null) {
                        binding?.tvTime3?.text =
                            previousAndNextPrograms[6] as CharSequence
                    } else {
                        binding?.tvTime3?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime3?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[7] != null) {
                        binding?.tvDesc3?.text =
                            previousAndNextPrograms[7] as CharSequence
                    } else {
                        binding?.tvDesc3?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc3?.text =
                        ""
                }
                binding?.tvDesc3?.visibility = View.VISIBLE
                binding?.tvTime3?.visibility = View.VISIBLE
                binding?.tvDesc3?.isSelected = true
                try {
                    if (previousAndNextPrograms[9] != null) {
                        binding?.tvTime4?.text =
                            previousAndNextPrograms[9] as CharSequence
                    } else {
                        binding?.tvTime4?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime4?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[10] != null) {
                        binding?.tvDesc4?.text =
                            previousAndNextPrograms[10] as CharSequence
                    } else {
                        binding?.tvDesc4?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc4?.text =
                        ""
                }
                binding?.tvDesc4?.visibility = View.VISIBLE
                binding?.tvTime4?.visibility = View.VISIBLE
                binding?.tvDesc4?.isSelected = true
                // With all four rows bound, the divider shows and every status message and the
                // spinner are hidden.
                binding?.vHorizontalLine?.visibility = View.VISIBLE
                binding?.tvEpgNotAvailable?.visibility = View.GONE
                binding?.tvGuideMessageFirsttime?.visibility = View.GONE
                binding?.tvEpgDownloading?.visibility = View.GONE
                binding?.progressEpgLoading?.visibility = View.GONE
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Returns the grid's category, choosedCatFromLeftList, not the activity's selectedCategoryID
     * property; checkAdultStatus uses this one.
     */
    fun getSelectedCategoryID(): String {
        return choosedCatFromLeftList
    }

    /**
     * Loads favourites into liveListDetailAvailableChannels: the shared Firebase list, or for
     * local storage each favourite's stream row looked up by category and stream ID. The saved
     * playing stream ID sets selectedPositionOfLeftSideChannel, but not opened_vlc_id. Every entry
     * is then copied field by field. The return value is always "get_fav".
     */
    fun getFavouritesLeftSideAsync(): String{

        val tempLiveChannelsList = ArrayList<LiveStreamsDBModel>()

        try {
            selectedPositionOfLeftSideChannel = 0
            liveListDetailAvailableChannels.clear()
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                liveListDetailAvailableChannels.addAll(AppConst.liveFavouritesList)

            } else {

                val allFav = Common.repo?.getAllFavourites("live", Common.getUserID(requireContext())) ?: ArrayList()
                val liveChannelsList = ArrayList<LiveStreamsDBModel>()

                try {
                    for (favourite in allFav) {
                        val liveStreamFavouriteRow =
                            Common.repo?.getLiveStreamFavouriteRow(favourite.categoryID, favourite.streamID.toString())
                        // listOfNotNull drops favourites whose stream row no longer exists.
                        liveChannelsList.addAll(listOfNotNull(liveStreamFavouriteRow))

                    }
                }catch (_: Exception){}

                // When no local favourite resolves to a row, the list stays as cleared above, that
                // is, empty.
                if (liveChannelsList.size != 0) {
                    liveListDetailAvailableChannels = liveChannelsList
                }
             }


            val currrentlyPlayingStreamID =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "") ?: ""

            if (liveListDetailAvailableChannels.isNotEmpty()) {
                val liveChannelsList = liveListDetailAvailableChannels
                for (livestreams in liveChannelsList.indices) {
                    // A later match overwrites an earlier one, so the last channel whose stream ID
                    // equals the stored ID becomes the selected position.
                    if (liveChannelsList[livestreams].streamId!! == currrentlyPlayingStreamID) {
                        selectedPositionOfLeftSideChannel = livestreams
                    }


                    val categoryinlist1 = LiveStreamsDBModel()
                    categoryinlist1.num = liveChannelsList[livestreams].num
                    categoryinlist1.name = liveChannelsList[livestreams].name

                    categoryinlist1.streamType = liveChannelsList[livestreams].streamType
                    categoryinlist1.streamId = liveChannelsList[livestreams].streamId
                    categoryinlist1.streamIcon = liveChannelsList[livestreams].streamIcon
                    categoryinlist1.epgChannelId = liveChannelsList[livestreams].epgChannelId
                    categoryinlist1.added = liveChannelsList[livestreams].added
                    categoryinlist1.categoryId = liveChannelsList[livestreams].categoryId
                    categoryinlist1.customSid = liveChannelsList[livestreams].customSid

                    categoryinlist1.tvArchive = liveChannelsList[livestreams].tvArchive
                    categoryinlist1.directSource = liveChannelsList[livestreams].directSource
                    categoryinlist1.tvArchiveDuration = liveChannelsList[livestreams].tvArchiveDuration
                    categoryinlist1.typeName = liveChannelsList[livestreams].typeName
                    categoryinlist1.categoryName = liveChannelsList[livestreams].categoryName
                    categoryinlist1.seriesNo = liveChannelsList[livestreams].seriesNo
                    categoryinlist1.live = liveChannelsList[livestreams].live
                    categoryinlist1.m3u8Link = liveChannelsList[livestreams].m3u8Link
                    categoryinlist1.tsLink = liveChannelsList[livestreams].tsLink
                    categoryinlist1.isAdult = liveChannelsList[livestreams].isAdult
                    categoryinlist1.contaiinerExtension = liveChannelsList[livestreams].contaiinerExtension
                    categoryinlist1.url = liveChannelsList[livestreams].url

                    tempLiveChannelsList.add(categoryinlist1)

                }
            }

            // An exception before this line keeps whatever the list holds at that point.
            liveListDetailAvailableChannels =  tempLiveChannelsList

        }catch (_:Exception){}

        return "get_fav"
    }

    /**
     * Resets the category and position state and clears both category lists, then runs
     * FetchLiveTvCategoriesFromDbTask on IO. Back on the main thread,
     * showCurrentSeasonEpisodes(true) rebuilds the category adapter and loads its channels. A
     * running earlier load is cancelled first.
     */
    fun fetchLiveTVCategoriesFromDB()
    {
        opened_cat_id = ""
        // opened_vlc_id returns to the first player-list entry.
        opened_vlc_id = 0
        catID = ""
        catName = ""
        currentCategoryIndex = 0
        allLiveCategories.clear()
        liveListDetailAvailableCategories.clear()

        try {
            fetchLiveCategoriesJob?.cancelChildren()
            fetchLiveCategoriesJob?.cancel()
        } catch (_: Exception) {}

        fetchLiveCategoriesJob = lifecycleScope.launch(Dispatchers.Main) {

            val y = Ref.ObjectRef<Any?>()

            // Categories are read from the database off the main thread
            withContext(Dispatchers.IO) {

                // opened_vlc_id was reset to 0 above: the task loads all categories.
                y.element = FetchLiveTvCategoriesFromDbTask(this@LiveFragment, Ref.IntRef()).run()

            }

            // true hides the player's header/footer if it is showing before the category list is
            // rebuilt.
            showCurrentSeasonEpisodes(true)

        }

    }

    fun getScreenNumber(): Int {
        return this.screenNumber
    }

    fun getCurrentlyPlayingChannelStreamID(): String? {
        return currentlyPlayingChannelStreamID
    }

    /**
     * Returns "" unless the player is in a playback state, whereas
     * getCurrentlyPlayingChannelStreamID returns the stored ID in every case.
     */
    fun getCurrrentlyPlayingChannelStreamID(): String? {
        var somethingBack: String? = ""
        try{
            if(binding?.layoutSmartersPlayerLiveIjk?.videoView?.isInPlaybackState == true)
                somethingBack = currentlyPlayingChannelStreamID
        }catch (_:Exception){}

        return somethingBack
    }

    fun isPlayerInFullScreen(): Boolean{

    return  fullScreen
    }

    fun getCurrentlyFocusedCategoryIndex(): Int {
        return currentlyFocusedCategoryIndex
    }

    fun getCurrentlyFocusedChannelIndex(): Int {
        return  currentlyFocusedChannelIndex
    }

    fun getDPADLastPressTimeLiveChannels() : Long {
        return DPADLastPressTimeLiveChannels;
    }

    fun getFadeIn(): Animation? {
        return fadeIn
    }

    fun getFadeOut(): Animation? {
        return fadeOut
    }

    /**
     * Calls the PackageInfoFlags overload on Android 13 (TIRAMISU) and later and the int-flags
     * overload before. NameNotFoundException passes to the caller.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(
        packageName: String,
        flags: Int
    ): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }
    }

    fun getLiveFavoriteValueEventListener(): ValueEventListener? {
        return liveFavoriteValueEventListener
    }

    fun getLiveRecentValueEventListener(): ValueEventListener? {
        return liveRecentValueEventListener
    }

    /**
     * Stops the sidebar timer before refetching the EPG and starting the timer again, so only one
     * timer chain runs. A failure in one step does not stop the next.
     */
    fun fetchLatestEPGAndRestartEPGHandler() {
        try {
            stopEPGHandler()
        }catch (_:Exception){}
        try {
            fetchLatestEPGFromDB()
        }catch (_:Exception){}
        try {
            startEPGHandler()
        }catch (_:Exception){}
    }

    /**
     * Entry point for a grid or popup channel click. It hides click-to-play, closes the popup if
     * open, and outside full screen copies the grid list into the player list so position indexes
     * the same channel in both. In full screen the player list is kept. TYPE_API and
     * TYPE_ONESTREAM_API each have their own selection path; TYPE_M3U has none here.
     */
    fun handleChannelClick(
        position: Int,
        liveChannel: LiveStreamsDBModel?
    ) {
        try {
            binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility = View.GONE

            if (binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(episodesBoxSlideDown)
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.GONE
            }

            if (!fullScreen) {
                liveListDetailAvailableChannelsPlayer.clear()
                liveListDetailAvailableChannelsPlayer.addAll(liveListDetailAvailableChannels)
            }
            if (currentAPPType == AppConst.TYPE_API) {
                liveChannelSelectedXtreamCodes(
                    position,
                    liveChannel
                )
            } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                liveChannelSelectedOneStream(
                    position,
                    liveChannel
                )
            }
        } catch (_: Exception) {}
    }

    fun hideNoCategoryFound() {
        binding?.rvCategories?.visibility = View.VISIBLE
        binding?.noCategoryFound?.visibility = View.GONE
    }

    fun hideNoChannelFound() {
        binding?.rvChannels?.visibility = View.VISIBLE
        binding?.noChannelFound?.visibility = View.GONE
    }

    fun isChannelsRecyclerviewLoadedSuccessfully(): String {
        return isChannelsRecyclerviewLoadedSuccessfully
    }

    /**
     * Enters full screen. It hides the dashboard header items and blocks their focus (the
     * announcement card unless the app is hardcoded, the VPN card when enabled), blocks the three
     * side panels, sets screenNumber to 1, applies the player constraints and a black background,
     * mirrors icons for right-to-left, shows the overlay for five seconds and focuses pause or
     * play depending on playback. contextt must be the DashboardTVActivity, or the try ends early.
     */
    fun largeScreen() {
        try {
            fullScreen = true

            (contextt as DashboardTVActivity).binding?.containerHeader?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.containerHeader?.visibility = View.GONE

            (contextt as DashboardTVActivity).binding?.cvProfile?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.cvProfile?.visibility = View.GONE

            (contextt as DashboardTVActivity).binding?.ivLogo?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.ivLogo?.visibility = View.GONE

            if (!AppConst.HARDCODED) {
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.startAnimation(fadeOut)
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.visibility = View.GONE
            }

            (contextt as DashboardTVActivity).binding?.cvRefresh?.visibility = View.GONE

            if (AppConst.ENABLE_VPN) {
                (contextt as DashboardTVActivity).binding?.cvVpn?.startAnimation(fadeOut)
                (contextt as DashboardTVActivity).binding?.cvVpn?.visibility = View.GONE
            }

            (contextt as DashboardTVActivity).binding?.announcementDot?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.announcementDot?.visibility = View.GONE

            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
            Common.blockFocus((contextt as DashboardTVActivity).binding?.cvProfile)
            if (!AppConst.HARDCODED) {
                Common.blockFocus((contextt as DashboardTVActivity).binding?.cvAnnouncement)
            }
            if (AppConst.ENABLE_VPN) {
                Common.blockFocus((contextt as DashboardTVActivity).binding?.cvVpn)
            }
            Common.blockFocus(binding?.clCategories)
            Common.blockFocus(binding?.clChannels)
            Common.blockFocus(binding?.clEpg)

            screenNumber = 1
            Common.animationCompleteCallback(binding?.layout2)
            // Applies the full-screen player constraints to the layout.
            constraintSetPlayer.applyTo(binding?.layout2)
            binding?.clPlayer?.setBackgroundResource(R.color.black)

            /**
             * Rotating Icons in case of RTL
             */
            rotatePlayerIconsForRTL()

            /**
             * Show Header and Footer, then hide them after a few seconds
             */
            stopHeaderFooterRunnable()
            showHeaderFooter()

            autoHideAfterFewSeconds(5000)

            if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying == true) {
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
            } else {
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Switches the grid to catID: resets the loaded flag, starts the asynchronous channel load,
     * sets the focused channel to 0, then finds the category's index in the list. Without a match
     * currentCategoryIndex keeps its old value.
     */
    fun loadLiveCategoryData(catID: String) {
        isChannelsRecyclerviewLoadedSuccessfully = "false"
        choosedCatFromLeftList = catID
        loadSelectedCategoryChannels()
        currentlyFocusedChannelIndex = 0

        try {
            if (liveListDetailAvailableCategories.isNotEmpty()) {
                for (i in 0 until liveListDetailAvailableCategories.size) {
                    if (liveListDetailAvailableCategories[i].liveStreamCategoryID == choosedCatFromLeftList) {
                        currentCategoryIndex = i
                        break
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Shows the empty message and points DOWN from the search field back at itself, so focus
     * cannot move into the hidden list.
     */
    fun noCategoryFound() {
        binding?.etSearchCategories?.nextFocusDownId = R.id.et_search_categories
        binding?.noCategoryFound?.visibility = View.VISIBLE
        binding?.rvCategories?.visibility = View.GONE
    }

    /**
     * Same as noCategoryFound, for the channel grid and its search field.
     */
    fun noChannelFound() {
        binding?.etSearchChannels?.nextFocusDownId = R.id.et_search_channels
        binding?.noChannelFound?.visibility = View.VISIBLE
        binding?.rvChannels?.visibility = View.GONE
    }

    /**
     * Refreshes both list adapters 200 ms later, posted on the category list's view.
     */
    fun notifyAllLiveAdapters() {
        try {
            binding?.rvCategories?.postDelayed({
                leftSideCategoriesAdapter?.notifyDataSetChanged()
                liveChannelsAdapter?.notifyDataSetChanged()
            }, 200)
        } catch (_: Exception) {
        }
    }

    fun notifyLeftSideCategoriesAdapter(position: Int) {
        try {
            leftSideCategoriesAdapter?.notifyItemChanged(position)
        } catch (_: Exception) {
        }
    }

    /**
     * Keeps the attach context in contextt. Several methods cast it to DashboardTVActivity to
     * reach the dashboard's header and tabs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (_: Exception) {
        }
    }

    /**
     * Handles the back press by closing one overlay per press: first the episodes box, then the
     * settings box, then (in full screen) the player header/footer with its controls. Leaves full
     * screen when no overlay is showing, or when the click-to-play view is showing.
     */
    fun onBackPress() {
        try {
            stopHeaderFooterRunnable()
            // The episodes box is checked first and the settings box second, so with both open a
            // press closes only the episodes box.
            if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox.visibility == View.VISIBLE) {
                //hide episode box
                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox != null) {
                    binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox.startAnimation(
                        episodesBoxSlideDown
                    )
                }


                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox != null) {
                    binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox.visibility = View.GONE
                }
            } else if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox.visibility == View.VISIBLE) {
                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox != null) {
                    binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox.startAnimation(
                        trans_right_out
                    )
                }


                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox != null) {
                    binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox.visibility = View.GONE
                }
            } else {
                // Outside full screen, with no box open, the press does nothing here.
                if (fullScreen) {
                    //hide header
                    if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter != null
                        && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter.visibility == View.VISIBLE
                    ) {
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter != null) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter.startAnimation(
                                fade_out
                            )
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llBrightness.startAnimation(
                                fade_out
                            )
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.startAnimation(
                                fade_out
                            )
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llVolume.startAnimation(fade_out)
                        }
                        //hide the views
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter != null) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter.visibility =
                                View.GONE
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llBrightness.visibility =
                                View.GONE
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.visibility =
                                View.GONE
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llVolume.visibility = View.GONE
                        }
                        // With click-to-play showing, the same press that hides the overlay also
                        // leaves full screen.
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llClickToPlay != null && binding!!.layoutSmartersPlayerLiveIjk.llClickToPlay.visibility == View.VISIBLE
                        ) {
                            smallScreen()
                        }


                        return
                    }
                    // Reached in full screen when the overlay is already hidden.
                    smallScreen()
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Inflates the layout and picks currentAPPType by matching the stored type string against M3U,
     * then the TYPE_ONESTREAM_API name, then API, with API as default. It clones both constraint
     * sets, sets up the realtime-database listeners in Firebase mode, initialises animations,
     * player and lists, builds epgRunnable, starts the category load and sets focus links mirrored
     * for right-to-left. The binding must exist before initializeVariables, and currentAPPType
     * before prepareAllowedFormat.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentLiveBinding.inflate(inflater, container, false)
        try {
            if (contextt == null && context != null) {
                contextt = context
            }
        } catch (ignored: Exception) {
        }

        if (AppConst!!.useCustomAppBackgrounds) {
            if (binding != null && binding!!.layout2 != null) {
                binding!!.layout2.setBackgroundResource(R.drawable.custom_bg)
            }
        }

        // The contains checks run in order, so a type string containing both the M3U and the API
        // names resolves to M3U.
        currentAPPType = if (Common.getCurrentAPPType(requireContext())!!.contains(
                AppConst!!.TYPE_M3U)) {
            AppConst!!.TYPE_M3U
        } else if (Common.getCurrentAPPType(requireContext())!!.contains(
                AppConst!!.TYPE_ONESTREAM_API)) {
            AppConst!!.TYPE_ONESTREAM_API

        } else if (Common.getCurrentAPPType(requireContext())!!.contains(
                AppConst!!.TYPE_API)) {
            AppConst!!.TYPE_API

        } else {
            AppConst!!.TYPE_API
        }

        //replicate the main layout's settings into the ConstraintSet
        constraintSetMain.clone(binding?.layout2)
        //replicate the player layout's settings into the ConstraintSet
        constraintSetPlayer.clone(activity, R.layout.fragment_live_2)
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst!!.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                // A failure leaves the reference null; the listeners are still built, and
                // attaching them in onResume fails inside its try.
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst!!.useMD5forFirebaseEncryption)!!
            } catch (ignored: Exception) {
            }

            // In Firebase mode, DOWN from either search field stays on that field.
            binding?.etSearchChannels?.nextFocusDownId = R.id.et_search_channels
            binding?.etSearchCategories?.nextFocusDownId = R.id.et_search_categories
            initializeLiveFavoriteValueEventListener()
            initializeLiveRecentValueEventListener()
        }

        initializeVariables()
        setupCategoryRecyclerviewForOneTime()
        setupChannelsRecyclerviewForOneTime()
        setupRelatedChannelsRecyclerviewPlayerForOneTime()

        // Refreshes the sidebar schedule of the playing channel while the fragment is visible and
        // its bottom info panel shows, then reposts itself after the sidebar auto-hide timeout.
        // When either condition fails, it only refreshes the grid once and does not repost.
        epgRunnable = Runnable {
            if (isVisible && binding != null && binding!!.layoutRootBottomInfo.visibility == View.VISIBLE) {
                if (liveChannelsAdapter != null) {
                    liveChannelsAdapter!!.notifyDataSetChanged()
                }
                try {
                    val epgTimetableNumbersList =
                        Common.getTimeTableNumberListLiveStreamForLandscape(requireActivity())
                    if (binding != null) {
                        if (binding!!.tvChannelTitle != null) {
                            Common.setTextViewTypefaceNomral(
                                requireContext(),
                                binding!!.tvChannelTitle)
                            Common.setTextViewStyle(requireContext(),
                                binding!!.tvChannelTitle,
                                AppConst!!.FONT_STYLE_NAME)
                            // A title that is empty or only whitespace is replaced by dashes.
                            binding!!.tvChannelTitle.text =
                                if (binding!!.tvChannelTitle.text.toString().replace("\\s".toRegex(), "")
                                        .isNotEmpty()
                                ) binding!!.tvChannelTitle.text.toString() else "- - - - - -"
                        }
                        if (binding!!.tvProgramSchedule != null) {
                            Common.setTextViewTypefaceNomral(
                                requireContext(),
                                binding!!.tvProgramSchedule)
                            Common.setTextViewStyle(requireContext(),
                                binding!!.tvProgramSchedule,
                                AppConst!!.FONT_STYLE_NAME)

                            // For the recents and catch-up categories the schedule comes from
                            // currentLiveStreamDBModel; otherwise from the player-list entry at
                            // opened_vlc_id, when that index is in range.
                            if (opened_vlc_id != -1) {

                                if (catID == AppConst!!.RECENTS_CATEGORY_ID || catID == AppConst!!.CATCHUP_CATEGORY_ID) {
                                    if (currentLiveStreamDBModel != null && currentEPGEvent != null) {
                                        try {
                                            Common.getProgramsData(currentLiveStreamDBModel!!.epgChannelId,
                                                epgTimetableNumbersList,
                                                requireContext(),
                                                currentLiveStreamDBModel,
                                                binding!!.tvProgramSchedule,
                                                currentAPPType,
                                                currentEPGEvent,
                                                catID,
                                                AppConst!!.CATCHUP_INSTALLED_NO
                                            )
                                        } catch (_: java.lang.Exception) {
                                            binding!!.tvProgramSchedule.text =
                                                getString(R.string.epg_nil)
                                        }
                                    }
                                } else if (liveListDetailAvailableChannelsPlayer != null && liveListDetailAvailableChannelsPlayer!!.size > opened_vlc_id) {

                                    try {
                                        Common.getProgramsData(
                                                liveListDetailAvailableChannelsPlayer!![opened_vlc_id].epgChannelId,
                                                epgTimetableNumbersList,
                                            requireContext(),
                                                liveListDetailAvailableChannelsPlayer!![opened_vlc_id],
                                                binding!!.tvProgramSchedule,
                                                currentAPPType,
                                                currentEPGEvent,
                                                catID,
                                                AppConst!!.CATCHUP_INSTALLED_NO
                                        )
                                    } catch (_: java.lang.Exception) {
                                        binding!!.tvProgramSchedule.text = getString(R.string.epg_nil)
                                    }
                                }
                            } else {
                                binding!!.tvProgramSchedule.text = getString(R.string.epg_nil)
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
                // The repost delay is the sidebar auto-hide timeout from Common, not the 60
                // seconds of startEPGHandler.
                epgHandler.postDelayed(epgRunnable!!, Common.getLiveStreamSidebarInfoAutoHideTimeout(requireActivity())
                    .toLong())
            } else {
                if (liveChannelsAdapter != null) {
                    liveChannelsAdapter!!.notifyDataSetChanged()
                }
            }
        }

        // fetch live TV categories from the database
        fetchLiveTVCategoriesFromDB()

        clearEPGInfoFromSidebar()

        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = ""
        binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility = View.GONE

        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility = View.GONE

        // Missing preferences or key fall back to AppConst.defaultNetworkSpeed.
        showNetworkConnectionSpeedInPlayerScreen = if (loginPreferencesSharedPref != null) loginPreferencesSharedPref!!.getString(
            AppConst!!.LOGIN_PREF_NETWORK_SPEED, AppConst!!.defaultNetworkSpeed)
            ?: AppConst!!.defaultNetworkSpeed
        else AppConst!!.defaultNetworkSpeed

        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            trafficSpeedMeasure = TrafficSpeedMeasure(TrafficSpeedMeasure.TrafficType.ALL)
            trafficSpeedMeasure!!.startMeasuring()
        }

        // Right-to-left layouts swap the left and right focus targets between the search fields,
        // the category list and the player.
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.etSearchChannels?.nextFocusRightId = R.id.rv_categories
            binding?.etSearchChannels?.nextFocusLeftId = R.id.et_search_channels
            binding?.etSearchCategories?.nextFocusLeftId = R.id.cl_player
            binding?.etSearchCategories?.nextFocusRightId = R.id.et_search_categories

        } else {
            binding?.etSearchChannels?.nextFocusRightId = R.id.et_search_channels
            binding?.etSearchChannels?.nextFocusLeftId = R.id.rv_categories
            binding?.etSearchCategories?.nextFocusLeftId = R.id.et_search_categories
            binding?.etSearchCategories?.nextFocusRightId = R.id.cl_player
        }

        return binding?.root
    }

    /**
     * Stops speed measuring if it was started. The listener itself is removed in onPause.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                if (trafficSpeedMeasure != null) {
                    trafficSpeedMeasure!!.stopMeasuring()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Routes key presses forwarded by the host activity; true means handled. Play/pause keys
     * toggle playback. DPAD keys are throttled to one per 80 ms, then in full screen they zap or
     * toggle the overlay when nothing is shown, or move focus between overlay controls with
     * right-to-left mirroring. Outside full screen they move focus between tabs, search fields,
     * categories, grid and player. Channel keys zap in full screen, and back goes to the activity.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Get the currently focused view
        val focusedView = activity?.currentFocus

        when (keyCode) {
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                try {
                    if (rq) {

                        if (fullScreen) {
                            fetchEPGFromDB(currentEpgChannelID)
                        }

                        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.getPlayerIsPrepared() == true) {
                            // A held key repeats with repeatCount above 0; such repeats skip the
                            // resume branch and reach the pause branch below.
                            if (event?.repeatCount == 0) { //to stop long time key press
                                // The key is a single press
                                val videoView = binding?.layoutSmartersPlayerLiveIjk?.videoView
                                if (videoView != null && !(videoView.isPlaying)) {
                                    if (fullScreen) {
                                        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.performClick()
                                    }
                                    else{
                                        videoView.start()
                                    }
                                    // Returning after resuming keeps the pause branch below from
                                    // undoing it.
                                    return true
                                }
                            }
                            if (fullScreen) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.performClick()
                            }
                            else{
                                binding?.layoutSmartersPlayerLiveIjk?.videoView?.pause()
                            }
                        }
                    }

                } catch (_: Exception) {
                }
                // Play/pause keys are always consumed, even when nothing was done.
                return true
            }

            // For example, with the last accepted press at time t, an up press at t + 50 is
            // consumed, and one at t + 90 goes through and becomes the new t.
            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    var pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {

                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()
                }
                catch (_:Exception)
                {

                }
                if (fullScreen) {
                    try {
                        // With overlay icons, settings and popup all hidden, up zaps to the next
                        // channel.
                        if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){
                            if(rq){
                                binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                                return true
                            }
                            return false
                        }
                        // From play, or from pause while the overlay shows, up goes to the back
                        // button.
                        if (focusedView?.id == R.id.iv_play){
                            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                            return true
                        }
                        if (focusedView?.id == R.id.iv_pause  && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE){
                            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                            return true
                        }
                        return false
                    } catch (_: Exception) {
                        return false
                    }

                } //if (fullScreen) {
                else {
                    try {
                        // From the category search, the player or the tab itself, up goes to the
                        // live tab.
                        if (focusedView?.id == R.id.et_search_categories || focusedView?.id == R.id.cl_player || focusedView?.id == R.id.tab_live) {
                            focusLiveTab()
                            return true
                        }
                        if (focusedView?.id == R.id.cl_live_channel) {
                            // Grid moves are throttled more strictly, to one every 350 ms.
                            if (System.currentTimeMillis() - DPADLastPressTimeLiveChannels < 350) {
                                return true
                            }
                            DPADLastPressTimeLiveChannels =
                                System.currentTimeMillis()

                            // the first row of channels moves up to the channel search field
                            if (currentlyFocusedChannelIndex < 4) {
                                binding?.etSearchChannels?.requestFocus()
                                return true
                            }
                        }
                        return false
                    } catch (_: Exception) {
                        return false
                    }
                }
            } //KeyEvent.KEYCODE_DPAD_UP

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    var pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {
                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()
                }
                catch(_:Exception){

                }
                if (fullScreen) { // currently in full screen mode
                    try {
                        // With nothing shown, down zaps to the previous channel, the reverse of
                        // up.
                        if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){
                            if(rq){ //channel list available
                                binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                                return true
                            }
                            return false
                        }
                        // From the back button down goes to whichever of play and pause is
                        // visible.
                        if (focusedView?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                                return true
                            }else if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                            return true
                        }
                        return false
                    } catch (_: Exception) {
                        return false
                    }
                } //if (fullScreen) {
                else {
                    try {
                        // Down from the tab changes its background and lets the system move focus
                        // on.
                        if (focusedView?.id == R.id.tab_live) {
                            (contextt as DashboardTVActivity).binding?.tabLive?.setBackgroundResource(R.drawable.shape_header_titles_active)
                            return false
                        }
                        if (focusedView?.id == R.id.cl_live_channel) {
                            if (System.currentTimeMillis() - DPADLastPressTimeLiveChannels < 350) {
                                return true
                            }
                            DPADLastPressTimeLiveChannels =
                                System.currentTimeMillis()
                            return false
                        }
                        // From the category search, down enters the category list if it has rows,
                        // and the press is consumed either way.
                        if (focusedView?.id == R.id.et_search_categories) {
                            try {
                                if(binding?.rvCategories?.adapter !=null) {
                                    if((binding?.rvCategories?.adapter?.itemCount ?: 0) > 0){
                                        binding?.rvCategories?.requestFocus()
                                    }
                                }
                            }
                            catch(_:Exception){

                            }
                            return true
                        }
                        // Only the channel search field reaches the code below, which moves down
                        // into the grid if it has rows.
                        if (focusedView?.id != R.id.et_search_channels) {
                            return false
                        }
                    } catch (_: Exception) {
                        return false
                    }
                    // the channel search field moves down to the channel list
                    try {
                        if(binding?.rvChannels?.adapter !=null) {
                            if((binding?.rvChannels?.adapter?.itemCount ?: 0) > 0){
                                binding?.rvChannels?.requestFocus()
                            }
                        }
                    }
                    catch(_:Exception){

                    }
                    return true
                }
            } //KeyEvent.KEYCODE_DPAD_DOWN

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (isLeftRightDPADEventBlocked) {

                    return true
                }
                try {
                    val pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {
                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()

                }
                catch(_:Exception){

                }
                try {
                    if (fullScreen) {
                        // Left with nothing shown refreshes the EPG and shows the overlay for five
                        // seconds.
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){

                            fetchEPGFromDB(currentEpgChannelID)
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(5000L) //5 seconds
                            return true
                        }

                        // Left-to-right, left steps next, multi-screen, crop, related, previous,
                        // then play/pause and stops there; right-to-left walks the other way.
                        // Every matched control consumes the press.
                        if (focusedView?.id == R.id.iv_play) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                            }
                            return true
                        }
                        if (focusedView?.id == R.id.iv_pause && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                            }
                            return true
                        }
                        if (focusedView?.id == R.id.ll_previous_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                                }
                                else if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_related_channels && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                                return true

                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_crop && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_multi_screen && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                                }
                                return true
                            }
                            else {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_next_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                            }
                            else {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                            }
                            return true
                        }
                        // The back and track-settings buttons form the top row; left from back
                        // only moves in right-to-left layouts.
                        if (focusedView?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                            }
                            return true

                        }
                        if (focusedView?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            } else {
                                if (binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                                }
                                return true
                            }

                        }
                        return false

                    } //if (fullScreen) {
                    // In the grid, the first column (index % 4 == 0, such as 0, 4 or 8) moves left
                    // to the categories, or to the category search when the list is empty. In
                    // right-to-left layouts the press is consumed instead.
                    if (focusedView?.id == R.id.cl_live_channel) {
                        // the first column of channels moves left to the categories
                        if (currentlyFocusedChannelIndex % 4 == 0) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            }
                            if(binding?.rvCategories?.adapter !=null) {
                                val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                                if (totalRows > 0) {
                                    binding?.rvCategories?.requestFocus()
                                    return true
                                }
                            }
                            binding?.etSearchCategories?.requestFocus()
                            return true
                        }
                        return false
                    }
                    if (focusedView?.id == R.id.tab_live) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabMovies?.requestFocus()

                        }
                        else {
                            (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()
                        }
                        return true
                    }
                    // Only the small player reaches the part below; in right-to-left layouts it
                    // keeps focus.
                    if (focusedView?.id != R.id.cl_player) {
                        return false
                    }
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        binding?.clPlayer?.requestFocus()
                        return true
                    }
                } catch (_: Exception) {
                    return false
                }
                // the player moves left to the categories, or to the category search field
                try {
                    if(binding?.rvCategories?.adapter !=null) {
                        val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                        if (totalRows > 0) {
                            binding?.rvCategories?.requestFocus()
                            return true
                        }
                    }
                    binding?.etSearchCategories?.requestFocus()
                } catch (_: Exception) {
                }
                return true
            } //KeyEvent.KEYCODE_DPAD_LEFT

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isLeftRightDPADEventBlocked) {

                    return true
                }
                try {
                    var pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {

                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()
                }
                catch(_:Exception){

                }
                try {
                    if (fullScreen) {
                        // Right with nothing shown does the same EPG refresh and overlay toggle as
                        // left.
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){
                            fetchEPGFromDB(currentEpgChannelID)
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(5000L) //5 seconds
                            return true
                        }

                        if (focusedView?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {

                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                                }
                            }
                            else {
                                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                            }
                            return true

                        }
                        if (focusedView?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            }
                            else{
                                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                            }
                            return true
                        }
                        // Left-to-right, right steps play/pause, previous, related, crop,
                        // multi-screen, then next and stops there; right-to-left walks the other
                        // way.
                        if (focusedView?.id == R.id.iv_play ||
                            (focusedView?.id == R.id.iv_pause && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE)) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            }
                            else{
                                binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                            }
                            return true
                        }

                        if (focusedView?.id == R.id.ll_previous_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {

                                if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                                }
                                else if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_related_channels && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                                return true
                            }

                        }
                        if (focusedView?.id == R.id.ll_crop && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                            }
                            return true
                        }
                        if (focusedView?.id == R.id.ll_multi_screen && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                                }
                            }
                            return true
                        }
                        if (focusedView?.id == R.id.ll_next_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                            }
                            return true
                        }
                        return false

                    } //if (fullScreen) {
                    // From the small player, right enters the categories in right-to-left layouts;
                    // in left-to-right layouts the player keeps focus.
                    if (focusedView?.id == R.id.cl_player) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            if(binding?.rvCategories?.adapter !=null) {
                                val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                                if (totalRows > 0) {
                                    binding?.rvCategories?.requestFocus()
                                }
                            }
                        }
                        else {
                            binding?.clPlayer?.requestFocus()

                        }
                        return true
                    }
                    if (focusedView?.id == R.id.cl_live_channel) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            // the last column of channels moves to the categories in right-to-left layouts
                            if (currentlyFocusedChannelIndex !=0 && (currentlyFocusedChannelIndex+1) %4 == 0){
                                // (index + 1) % 4 == 0 with a non-zero index picks 3, 7, 11 and so
                                // on.
                                if(binding?.rvCategories?.adapter !=null) {
                                    val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                                    if (totalRows > 0) {
                                        binding?.rvCategories?.requestFocus()
                                    }
                                }
                                return true
                            }
                        }
                        return false
                    }
                    if (focusedView?.id == R.id.tab_live) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()

                        }
                        else {
                            (contextt as DashboardTVActivity).binding?.tabMovies?.requestFocus()
                        }
                        return true
                    }
                    return false
                } catch (_: Exception) {
                    return false
                }
            } //KeyEvent.KEYCODE_DPAD_RIGHT

            // Channel keys zap only in full screen; otherwise the system handles them.
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                if(rq && fullScreen){
                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                    return true
                }
                return false
            }

            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if(rq && fullScreen){
                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                    return true
                }
                return false
            }

            // Back is always consumed here, and the activity decides what it does.
            KeyEvent.KEYCODE_BACK -> {
                if (contextt is DashboardTVActivity) {
                    (contextt as DashboardTVActivity).backPressed()
                }
                return true

            }

            else -> return false
        }
    }

    /**
     * Handles key releases. OK or enter in full screen refreshes the EPG and toggles the overlay;
     * digits build a channel number; DPAD releases rearm the five-second auto-hide. Digits and
     * DPAD return true even outside full screen, where digits do nothing.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val count = event?.repeatCount
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                try {
                    if (fullScreen) {
                        fetchEPGFromDB(currentEpgChannelID)
                        // An unprepared player toggles the overlay whatever boxes are open.
                        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.getPlayerIsPrepared() == true) {
                            // With the player ready, the header and footer only toggle while no side box is open
                            if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE &&
                                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE
                            ) {
                                toggleHeaderAndFooter()

                                if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying == true)
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                else
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                            }
                        } else {
                            toggleHeaderAndFooter()
                        }
                        return true
                    }
                } catch (e: Exception) {
                }
                return false
            }

            // Number keys build up a channel number to jump to; it is shown and applied after a short delay
            KeyEvent.KEYCODE_0 -> {
                try {
                    if (fullScreen) {
                        // Each digit cancels the pending jump and restarts the 3-second wait.
                        // Typing 1, 2, 3 within three seconds plays channel 123 three seconds
                        // after the 3.
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(0)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility =
                            View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_1 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(1)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_2 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(2)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000)
                    }

                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_3 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(3)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_4 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(4)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_5 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(5)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_6 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(6)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_7 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(7)

                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000L)
                    }

                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_8 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(8)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_9 -> {
                try {
                    if (fullScreen) {
                        handlerJumpChannel?.removeCallbacksAndMessages(null)
                        jumpToChannel.append(9)
                        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.setText(jumpToChannel.toString())
                        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                        handlerJumpChannel?.postDelayed({ onJumpChannelTimeout(this) }, 3000L)
                    }
                } catch (e: Exception) {
                }
                return true
            }

            // DPAD releases restart the auto-hide timer, so the overlay stays five seconds after
            // the last move.
            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    stopHeaderFooterRunnable()
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    stopHeaderFooterRunnable()
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    stopHeaderFooterRunnable()
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    stopHeaderFooterRunnable()
                    autoHideAfterFewSeconds(5000)
                } catch (e: Exception) {
                }
                return true
            }

            else -> return false
        }
    }

    /**
     * Detaches the speed listener and both realtime-database listeners. The paths must match those
     * in onResume, or the listeners stay attached.
     */
    override fun onPause() {
        super.onPause()

        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.removeListener()
            }
        } catch (e: Exception) {
        }
        val storagePreferenceMode: String? = Common.getAppStoragePreferenceMode(contextt)
        if (storagePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (liveFavoriteValueEventListener != null) {
                    val dbRefFavLive: Query = firebaseDBReference!!.child(rootNode)
                        .child(AppConst.PARENT_PATH_FAV).child(
                            AppConst.CHILD_PATH_LIVE
                        )
                    dbRefFavLive.removeEventListener(liveFavoriteValueEventListener!!)
                }
            } catch (e: Exception) {
            }
            try {
                if (liveRecentValueEventListener != null) {
                    val dbRefRecentLive: Query = firebaseDBReference!!.child(rootNode).child(
                        AppConst.PARENT_PATH_RECENT
                    ).child(AppConst.CHILD_PATH_LIVE)
                    dbRefRecentLive.removeEventListener(liveRecentValueEventListener!!)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reattaches the speed and realtime-database listeners. After a multi-screen session, it shows
     * the video view again and replays the channel at the current window index through
     * playNextChannel, which starts it after 200 ms.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                trafficSpeedMeasure?.registerListener(this)
            }
        } catch (e: Exception) {
        }

        if (replayChannelAfterMultiscreenClosed)
        {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility=View.VISIBLE
            val position=binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex ?: 0
            playNextChannel(position)
            replayChannelAfterMultiscreenClosed = false
        }

        val storagePreferenceMode: String? = Common.getAppStoragePreferenceMode(contextt)
        if (storagePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                val dbRefPinnedSecond: Query = firebaseDBReference!!.child(rootNode).child(
                    AppConst.PARENT_PATH_FAV
                ).child(AppConst.CHILD_PATH_LIVE)
                dbRefPinnedSecond.addValueEventListener(liveFavoriteValueEventListener!!)
            } catch (e: Exception) {
            }
            try {
                val dbRefRecentLive: Query = firebaseDBReference!!.child(rootNode).child(
                    AppConst.PARENT_PATH_RECENT
                ).child(AppConst.CHILD_PATH_LIVE)
                dbRefRecentLive.addValueEventListener(liveRecentValueEventListener!!)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Rebuilds the base URL from the current preferences on every start and schedules the sidebar
     * timer.
     */
    override fun onStart() {
        super.onStart()
        prepareAllowedFormat()
        startEPGHandler()
    }

    /**
     * A full release also clears replayChannelAfterMultiscreenClosed, so the flag is saved and
     * restored; a stop caused by opening the multi-screen activity still replays on return.
     */
    override fun onStop() {
        super.onStop()
        val replayAfterMultiscreen = replayChannelAfterMultiscreenClosed
        releasePlayer();
        replayChannelAfterMultiscreenClosed = replayAfterMultiscreen
    }

    /**
     * runOnUiThread moves the view update to the UI thread. Only the downstream rate is shown, and
     * nothing happens without an attached activity.
     */
    override fun onTrafficSpeedMeasure(upstream: Double, downstream: Double) {
        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            val hostActivity = activity

            if (hostActivity != null) {
                hostActivity.runOnUiThread { showMeasuredNetworkSpeed(this,  downstream) }
            }
        }
    }

    /**
     * Plays a channel found by its number. It sets every category field to "0" (all), reloads all
     * live channels into both the grid and player lists, finds the channel's index by number for
     * opened_vlc_id and the window index, starts it by app type, rebuilds the category list, shows
     * the overlay for five seconds, then sets logo and EPG. The stream ID and URL are saved in the
     * preferences.
     */
    fun playUserSearchedChannelInPlayer(liveStreamsDBModel: LiveStreamsDBModel) {
        channelZapped = true
        channelJumping = true
        catID = "0"
        choosedCatFromLeftList = "0"
        opened_cat_id = "0"
        selectedCatID = "0"
        catName = resources.getString(R.string.all)
        currentCategoryIndex = 0

        clearAudioVideoSubtitleSharedPrefs()

        val num: String? = liveStreamsDBModel.num

        val streamId: String? = liveStreamsDBModel.streamId

        val name: String? = liveStreamsDBModel.name

        val epgChannelId: String? = liveStreamsDBModel.epgChannelId

        val streamIcon: String? = liveStreamsDBModel.streamIcon

        val url: String? = liveStreamsDBModel.url

        currentlyPlayingChannelStreamID = liveStreamsDBModel.streamId

        // The channel number and the title use the typed digits, not the channel's own num field.
        firstplayedChannelNumber = Common.parseIntZero(this.channelNumJumping ?: "")

        firstplayedCatNumber = catID

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(channelNumJumping + " - " + name)

        val allLiveStreasWithCategoryId =
            Common.repo?.getAllLiveStreasWithCategoryId(catID, "live", false)
        if (allLiveStreasWithCategoryId != null) {

            liveListDetailAvailableChannels.clear()
            liveListDetailAvailableChannelsPlayer.clear()

            liveListDetailAvailableChannels.addAll(allLiveStreasWithCategoryId)
            liveListDetailAvailableChannelsPlayer.addAll(allLiveStreasWithCategoryId)
        }

        if (!liveListDetailAvailableChannels.isEmpty() && liveListDetailAvailableChannels.size > 0) {

            val size = liveListDetailAvailableChannels.size
            for (i in 0 until size) {
                // The first entry whose num equals the found channel's num wins. Without a match,
                // opened_vlc_id and the window index keep their old values.
                if (liveListDetailAvailableChannels[i].num.equals(num)) {
                    opened_vlc_id = i
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(i)
                    break
                }
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()

        if (rq) {


            if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {

                currentProgramStreamIDOneStream = streamId ?: ""

                currentLinkToPlay = if (allowedFormat.equals("ts")) {

                    liveStreamsDBModel.tsLink

                } else {
                    liveStreamsDBModel.m3u8Link

                }

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                    Uri.parse(currentLinkToPlay),
                    fullScreen,
                    name ?: ""
                )

                VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamIDOneStream)

            } else {

                currentProgramStreamID = Common.parseIntZero(streamId ?: "")

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                    Uri.parse(
                        mFilePath + currentProgramStreamID + allowedFormat
                    ), fullScreen, name ?: ""
                )

                VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID.toString())

            }

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()

            // false leaves the overlay alone; the category list is rebuilt for "0" and the grid
            // reloaded with all channels.
            showCurrentSeasonEpisodes(false)

            stopHeaderFooterRunnable()

            showHeaderFooter()

            autoHideAfterFewSeconds(5000)

        }


        currentEpgChannelID = epgChannelId

        this.currentChannelLogo = streamIcon

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(
            currentChannelLogo
        )

        updateChannelLogo(currentChannelLogo)

        if (!currentEpgChannelID.isNullOrEmpty()) {
            fetchEPGFromDB(currentEpgChannelID)
        }

        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
            streamId
        )?.apply()
        loginPreferencesSharedPref?.edit()?.putString("LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
            url
        )?.apply()
    }

    /**
     * Stops playback, or sends it to the background when background play is on, and ends the
     * native profile. With shouldReleasePlayerOnly false it also resets the screen: status flags,
     * sidebar, searches, category choice, grid focus, loaded flag and the EPG timer. It sets
     * shouldPlaySameLiveChannel so the next click on the same channel restarts it.
     */
    fun release(shouldReleasePlayerOnly: Boolean) {
        SmartersLog.e("live_frag", "called release(${shouldReleasePlayerOnly}) ")
        try {

            if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.isBackgroundPlayEnabled() == false) {

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopPlayback()
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.release(true)
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopBackgroundPlay()

            } else {
                SmartersLog.e("live_frag", "inside isBackgroundPlayEnabled() == false else case")
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.enterBackground()
            }

            try {
                SmartersLog.e("live_frag", "called native_profileEnd() ")
                IjkMediaPlayer.native_profileEnd()
            } catch (e: UnsatisfiedLinkError) {
                SmartersLog.e("live_frag", "exception 1")
            } catch (e: SecurityException) {
                SmartersLog.e("live_frag", "exception 2")
            } catch (e: Exception) {
                SmartersLog.e("live_frag", "exception 3")
            }

            if (!shouldReleasePlayerOnly) {

                replayChannelAfterMultiscreenClosed = false
                showStatusInTopRightCorner = false

                currentlyPlayingChannelStreamID = ""
                binding?.layoutSmartersPlayerLiveIjk?.tempView?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility = View.VISIBLE
                clearEPGInfoFromSidebar()
                binding?.etSearchCategories?.setText("")
                binding?.etSearchChannels?.setText("")


                try {

                    if (leftSideCategoriesAdapter != null) {
                        binding?.rvCategories?.visibility = View.VISIBLE

                        leftSideCategoriesAdapter?.loadAllCategories()

                    }
                } catch (e: Exception) {
                }


                try {
                    // Starting at index 3, pick the first category that is not adult content; otherwise fall back to 0
                    if (!liveListDetailAvailableCategories.isEmpty() && liveListDetailAvailableCategories.size > 0) {
                        // For example, with categories 3 and 4 flagged and 5 not, index 5 is
                        // chosen. If every category from 3 on is flagged, or there are fewer than
                        // four categories, index 0 is chosen.
                        if (liveListDetailAvailableCategories.size >= 4) {
                            currentCategoryIndex = 3
                            val holderMessage: MutableList<String> =
                                ArrayList()

                            var iterator =
                                currentCategoryIndex
                            while (iterator < liveListDetailAvailableCategories.size) {
                                val passProtectedCat: MutableList<String> =
                                    ArrayList()
                                val categoryIDIsAdult: Boolean = Common.isAdultContent(
                                    liveListDetailAvailableCategories[iterator].liveStreamCategoryID
                                )
                                if (categoryIDIsAdult)
                                    passProtectedCat.add("block")
                                else
                                    passProtectedCat.add("unblock")
                                if (!passProtectedCat.contains("block")) {
                                    holderMessage.add("unlocked")
                                    currentCategoryIndex = iterator
                                    break
                                }
                                holderMessage.add("locked")
                                iterator++
                            }

                            if (!holderMessage.contains("unlocked")) {
                                currentCategoryIndex = 0
                            }
                            holderMessage.clear()

                        } else {
                            currentCategoryIndex = 0
                        }

                    }

                    // The choice is applied to the category list even when the list was empty and
                    // the index kept its old value.
                    binding?.rvCategories?.setSelectedPosition(currentCategoryIndex)
                } catch (e: Exception) {
                }

                try {

                    if (liveChannelsAdapter != null) {

                        liveChannelsAdapter?.tempPosition = -1

                        liveChannelsAdapter?.resetAdapterFocus()

                    }

                } catch (e: Exception) {
                }


                try {
                    notifyAllLiveAdapters()
                } catch (e: Exception) {
                }

                AppConst.shouldReleaseLiveFragmentPlayer = false
                isChannelsRecyclerviewLoadedSuccessfully = "false"

                shouldPlaySameLiveChannel = true

                stopEPGHandler()


            }

        } catch (e: Exception) {
        }
    }

    /**
     * Full release, as used by onStop.
     */
    fun releasePlayer() {
        release(false)
    }

    fun setChannelsRecyclerviewLoadedSuccessfully(channelsRecyclerviewLoadedSuccessfully: String) {
        isChannelsRecyclerviewLoadedSuccessfully = channelsRecyclerviewLoadedSuccessfully
    }

    fun setCurrentlyFocusedCategoryIndex(currentlyFocusedCategoryIndex: Int) {
        this.currentlyFocusedCategoryIndex = currentlyFocusedCategoryIndex
    }

    // Focusing a channel also enables the status display in the top right corner
    fun setCurrentlyFocusedChannelIndex(currentlyFocusedChannelIndex: Int) {
        showStatusInTopRightCorner = true
        this.currentlyFocusedChannelIndex = currentlyFocusedChannelIndex
    }

    fun setCurrentlyPlayingChannelStreamID(currentlyPlayingChannelStreamID: String?) {
        this.currentlyPlayingChannelStreamID = currentlyPlayingChannelStreamID
    }

    fun setDPADLastPressTimeLiveChannels(DPADLastPressTimeLiveChannels: Long) {
        this.DPADLastPressTimeLiveChannels = DPADLastPressTimeLiveChannels
    }

    fun setFadeIn(fadeIn: Animation?) {
        this.fadeIn = fadeIn
    }

    fun setFadeOut(fadeOut: Animation?) {
        this.fadeOut = fadeOut
    }

    fun setFocusOnFirstCategoryIndex() {
        try {
            binding?.rvCategories?.scrollToPosition(0)
            binding?.rvCategories?.requestFocus()
        } catch (ignored: java.lang.Exception) {

        }
    }

    fun setFocusOnFirstChannelIndex() {
        try {
            binding?.rvChannels?.scrollToPosition(0)
            binding?.rvChannels?.requestFocus()
        } catch (ignored: java.lang.Exception) {

        }
    }

    fun setLiveFavoriteValueEventListener(liveFavoriteValueEventListener: ValueEventListener?) {
        this.liveFavoriteValueEventListener = liveFavoriteValueEventListener
    }

    fun setLiveRecentValueEventListener(liveRecentValueEventListener: ValueEventListener?) {
        this.liveRecentValueEventListener = liveRecentValueEventListener
    }

    fun setScreenNumber(screenNumber: Int) {
        this.screenNumber = screenNumber
    }

    fun setSelectedCategoryID(selectedCatID: String) {
        this.selectedCatID = selectedCatID
    }

    fun setSelectedChannelStreamID(currentlyPlayingChannelStreamID: String) {
        this.currentlyPlayingChannelStreamID = currentlyPlayingChannelStreamID
    }

    fun shouldBlockLeftRightDPADEvent(blockLeftRightDPADEvent: Boolean) {
        this.blockLeftRightDPADEvent = blockLeftRightDPADEvent
    }

    /**
     * Fades in the overlay groups and focuses pause or play, only when the settings box is hidden
     * and the overlay is not already showing. The player logo is reloaded first.
     */
    fun showHeaderFooter() {
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE) {
            if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility ==
                View.GONE
            ) {
                updateChannelLogo(currentChannelLogo)
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility =
                    View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.visibility =
                    View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility =
                    View.VISIBLE

                try {
                    if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility ==
                        View.VISIBLE
                    ) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                    } else if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility ==
                        View.VISIBLE
                    ) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Shows the header/footer plus the brightness, pause/play and volume panels. The zap buttons
     * use it. Unlike showHeaderFooter, it ignores the settings box and does not move focus.
     */
    fun showHeaderFooterMobile() {
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility ==
            View.GONE
        ) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility =
                View.VISIBLE
            if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility ==
                View.GONE
            ) {
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.startAnimation(fade_in)
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.startAnimation(fade_in)
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Leaves full screen. It unblocks left/right keys, fades the dashboard header items back in,
     * unblocks their focus and the side panels, sets screenNumber to 0, applies the grid
     * constraints, then scrolls the grid to the playing channel, marks it and focuses the small
     * player. contextt must be the DashboardTVActivity, or the cast throws and the try skips the
     * rest.
     */
    fun smallScreen() {
        try {
            fullScreen = false
            shouldBlockLeftRightDPADEvent(false)
            (contextt as DashboardTVActivity).binding?.containerHeader?.visibility =
                View.VISIBLE
            (contextt as DashboardTVActivity).binding?.containerHeader?.startAnimation(
                fadeIn
            )
            (contextt as DashboardTVActivity).binding?.cvProfile?.visibility =
                View.VISIBLE
            (contextt as DashboardTVActivity).binding?.cvProfile?.startAnimation(
                fadeIn
            )
            (contextt as DashboardTVActivity).binding?.ivLogo?.visibility =
                View.VISIBLE
            if ((contextt as DashboardTVActivity).binding != null) {
                (contextt as DashboardTVActivity).binding?.ivLogo?.startAnimation(
                    fadeIn
                )
            }
            if (!AppConst.HARDCODED) {
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.startAnimation(
                    fadeIn
                )
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.visibility =
                    View.VISIBLE
            }
            if (AppConst.ENABLE_VPN) {
                (contextt as DashboardTVActivity).binding?.cvVpn?.startAnimation(
                    fadeIn
                )
                (contextt as DashboardTVActivity).binding?.cvVpn?.visibility =
                    View.VISIBLE
            }
            (contextt as DashboardTVActivity).binding?.cvRefresh?.visibility =
                View.VISIBLE
            (contextt as DashboardTVActivity).updateAnnouncementBadge()
            Common.unBlockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
            Common.unBlockFocus((contextt as DashboardTVActivity).binding?.cvProfile)
            if (!AppConst.HARDCODED) {
                Common.unBlockFocus((contextt as DashboardTVActivity).binding?.cvAnnouncement)
            }
            if (AppConst.ENABLE_VPN) {
                Common.unBlockFocus((contextt as DashboardTVActivity).binding?.cvVpn)
            }
            Common.unBlockFocus(binding?.clCategories)
            Common.unBlockFocus(binding?.clChannels)
            Common.unBlockFocus(binding?.clEpg)
            screenNumber = 0
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetMain.applyTo(binding?.layout2)
            binding?.clPlayer?.setBackgroundResource(R.drawable.selector_live_player)
            try {
                if (binding?.rvChannels != null && liveChannelsAdapter != null) {
                    if (liveListDetailAvailableChannels.isNotEmpty()) {
                        val filterNewList =
                            ArrayList<LiveStreamsDBModel>()
                        filterNewList.addAll(
                            liveListDetailAvailableChannels
                        )
                        // Index of the channel that is playing now, or -1
                        val position: Int = try {
                            filterNewList.indexOfFirst { it.streamId == currentlyPlayingChannelStreamID }
                        } catch (e: Exception) {
                            -1
                        }
                        if (position != -1) {
                            binding?.rvChannels?.layoutManager?.scrollToPosition(position)
                            liveChannelsAdapter?.setSelectedChannelStreamID(
                                currentlyPlayingChannelStreamID ?: ""
                            )
                            try {
                                val rvChannels = binding?.rvChannels
                                // Changing the adapter during a layout pass makes RecyclerView
                                // throw, so the refresh is skipped then.
                                if (rvChannels != null && !rvChannels.isComputingLayout) {
                                    liveChannelsAdapter?.notifyDataSetChanged()
                                }
                            } catch (e: Exception) {
                            }
                            binding?.clPlayer?.requestFocus()
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Focus goes to the player even when the playing channel is not in the grid.
            binding?.clPlayer?.requestFocus()
        } catch (e: Exception) {
        }
    }

    /**
     * Removes the pending sidebar refresh and anything else posted to epgHandler.
     */
    fun stopEPGHandler() {
        try {
            epgHandler.removeCallbacks(epgRunnable!!)
            epgHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    /**
     * Clears every callback on the video view's header/footer handler, which cancels a pending
     * auto-hide.
     */
    fun stopHeaderFooterRunnable() {
        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler != null) {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler?.removeCallbacksAndMessages(
                null
            )
        }
    }

    /**
     * Loads the logo into the player header at 80 by 55 with a theme placeholder and into the
     * sidebar. A null or empty URL, or a failure, shows the theme logo in the player and clears
     * the sidebar image.
     */
    fun updateChannelLogo(currentChannelLogo:String?) {
        val defaultResource = try {
            // Night mode uses logo_announcements and day mode its dark variant; a failure gives 0,
            // which shows no image.
            if (Common.getNightMode(contextt)) R.drawable.logo_announcements else R.drawable.logo_announcements_dark
        } catch (e: Exception) {
            0
        }

        try {
            if (currentChannelLogo == null || currentChannelLogo == "") {
                binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        defaultResource,
                        null
                    )
                )
                binding?.ivChannelLogoEpgSection?.setImageResource(0)
            } else {
                Glide.with(requireContext())
                    .load(currentChannelLogo)
                    .override(80, 55)
                    .placeholder(defaultResource)
                    .into(binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo!!)

                Glide.with(requireContext())
                    .load(currentChannelLogo)
                    .into(binding?.ivChannelLogoEpgSection!!)
            }
        } catch (e: Exception) {
            binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    requireContext().resources,
                    defaultResource,
                    null
                )
            )
            binding?.ivChannelLogoEpgSection?.setImageResource(0)
        }
    }

    /**
     * Loads the logo into the sidebar only; a null or empty URL, or a failure, clears it.
     */
    fun updateChannelLogoInSmallEPGWindow(currentChannelLogo:String?) {
        try {
            if (currentChannelLogo == null || currentChannelLogo == "") {
                binding?.ivChannelLogoEpgSection?.setImageResource(0)
            } else {
                Glide.with(requireContext())
                    .load(currentChannelLogo)
                    .into(binding?.ivChannelLogoEpgSection!!)
            }
        } catch (e: Exception) {
            binding?.ivChannelLogoEpgSection?.setImageResource(0)
        }
    }

    /**
     * Shows a focused channel in the sidebar: name, logo and heart. Firebase mode checks the
     * shared favourites list at once. Local mode queries the favourites table for the selected
     * user on IO and sets the heart on the main thread. A channel without stream ID keeps the
     * previous focused ID.
     */
    fun updateCurrentChannelStatusInSmallEPGWindow(liveChannel: LiveStreamsDBModel?) {
        try {
            if (!liveChannel?.streamId.isNullOrEmpty()) {
                currentlyFocusedLiveStreamID = liveChannel?.streamId ?: ""
            }

            binding?.tvChannelNameEpgSection?.text = liveChannel?.name

            updateChannelLogoInSmallEPGWindow(liveChannel?.streamIcon)

            var isFavUnFav = ""

            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                for (i in AppConst.liveFavouritesList)
                    if (i.streamId == liveChannel?.streamId) {
                        isFavUnFav = "available"
                        break
                    }

                updateFavoriteHeart(isFavUnFav)
            }

            else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                // lifecycleScope cancels the query if the fragment's lifecycle ends first.
                lifecycleScope.launch(Dispatchers.IO) {
                    val liveFavourites = AppDatabase.getDatabaseInstance(contextt).liveFavouriteDao()
                        .getFavByOrder(AppConst.ACTIVE, Common.getSharePrefStringData(contextt,
                            Variables.SELECTED_USER_NAME)?:"", Common.getSharePrefStringData(contextt,
                            Variables.SELECTED_USER_PASSWORD)?:"",
                            Common.getSharePrefStringData(contextt,
                                Variables.SELECTED_USER_SERVER_URL)?:""
                        )

                    for (i in liveFavourites)
                        if (i.stream_id == liveChannel?.streamId)
                            isFavUnFav = "available"
                    withContext(Dispatchers.Main) { updateFavoriteHeart(isFavUnFav) }
                }

            }



        } catch (e: Exception) {

        }
    }

    /**
     * The filled heart shows when isFavorite equals "added", ignoring case; any other value shows
     * the theme's plain heart.
     */
    fun updateFavoriteIconSmallWindow(isFavorite: String) {
        if (isFavorite.equals("added",true)) {
            binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.add_to_fav_heart,null))
        } else {
            if (Common.getNightMode(contextt)) {
                binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.icon_heart_livetv_favorite,null))
            } else {
                binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.icon_heart_livetv_favorite_black,null))
            }
        }
    }

    /**
     * Returns 0. initializeVariables compares df's day count with it.
     */
    fun ux(): Int {
        return 0
    }

    /**
     * Focus styling keyed on the watched view's tag. Tags "1", "2", "3" and "9" scale to 1.08 with
     * a focused shadow, and "1" and "2" also show the back or audio/subtitle label. Tags "4" to
     * "7", "13", "14" and "44" get a light shadow. On focus loss these revert to scale 1 and the
     * plain or no background. Any other tag does nothing.
     */
    inner class OnFocusChangeAccountListener(private val view: View?) : View.OnFocusChangeListener {

        // Only animates while focused; the alpha target depends on the focus state.
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val to = if (hasFocus) 0.6f else 0.5f
                val animator = ObjectAnimator.ofFloat(view, "alpha", to)
                animator.duration = 150
                animator.start()
            }
        }

        private fun performScaleXAnimation(to: Float) {
            val animator = ObjectAnimator.ofFloat(view, "scaleX", to)
            animator.duration = 150
            animator.start()
        }

        private fun performScaleYAnimation(to: Float) {
            val animator = ObjectAnimator.ofFloat(view, "scaleY", to)
            animator.duration = 150
            animator.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {


            // view.tag is compared with == against strings, so only a String tag such as "1"
            // matches.
            if (hasFocus) {

                //Different Handling for each objects
                if (view?.tag == "1") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility = View.VISIBLE

                } else if (view?.tag == "2") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)
                    binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility = View.VISIBLE


                } else if (view?.tag == "3") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)

                } else if (view?.tag == "4") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)

                } else if (view?.tag == "5") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "6") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "7") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "8") {
                    //do nothing


                } else if (view?.tag == "9") {
                    v.setBackgroundResource(R.drawable.icon_shadow_focused)
                    performScaleXAnimation(1.08f)
                    performScaleYAnimation(1.08f)

                } else if (view?.tag == "10") {
                    //do nothing


                } else if (view?.tag == "11") {
                    //do nothing


                } else if (view?.tag == "12") {
                    //do nothing


                } else if (view?.tag == "13") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)

                } else if (view?.tag == "14") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                } else if (view?.tag == "44") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow_light,null)


                }


            } else {
                //When focus is lost
                if (view?.tag == "1") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)
                    binding?.layoutSmartersPlayerLiveIjk?.llBack?.visibility = View.GONE

                } else if (view?.tag == "2") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)
                    binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.visibility = View.GONE
                } else if (view?.tag == "3") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)

                } else if (view?.tag == "4") {
                    v.background = null

                } else if (view?.tag == "5") {
                    v.background = null

                } else if (view?.tag == "6") {
                    v.background = null

                } else if (view?.tag == "7") {
                    v.background = null

                } else if (view?.tag == "8") {
                    //do nothing


                } else if (view?.tag == "9") {
                    v.background = ResourcesCompat.getDrawable(resources,R.drawable.icon_shadow,null)
                    performScaleXAnimation(1.00f)
                    performScaleYAnimation(1.00f)
                    performAlphaAnimation(hasFocus)
                } else if (view?.tag == "10") {
                    //do nothing


                } else if (view?.tag == "11") {
                    //do nothing


                } else if (view?.tag == "12") {
                    //do nothing


                } else if (view?.tag == "13") {
                    v.background = null

                } else if (view?.tag == "14") {
                    v.background = null
                } else if (view?.tag == "44") {
                    v.background = null
                }

            }
        }

    }


    // Bodies of the callbacks posted above (number jump, channel popup, network speed).

    private fun onJumpChannelTimeout(fragment: LiveFragment) {
        // Posted 3 seconds after the last digit key; it looks up and plays the typed number.
        fragment.jumpToTypedChannel()
    }

    /**
     * The popup's list moves to the channel playing now, which takes the focus.
     */
    private fun focusPlayingChannelInPopup(fragment: LiveFragment, selectedIndex: Ref.IntRef) {
        try {
            fragment.binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setSelectedPosition(selectedIndex.element)
            fragment.binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
        } catch (_: Exception) {
        }
    }

    /**
     * No channel of the list plays now: the popup's list starts at its first channel.
     */
    private fun focusFirstChannelInPopup(fragment: LiveFragment) {
        try {
            fragment.binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setSelectedPosition(0)
            fragment.binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
        } catch (_: Exception) {
        }
    }

    /**
     * UI-thread body of onTrafficSpeedMeasure; it shows the downstream rate.
     */
    private fun showMeasuredNetworkSpeed(fragment: LiveFragment, downstream: Double) {
        fragment.updateNetworkSpeedViews(downstream)
    }
}
