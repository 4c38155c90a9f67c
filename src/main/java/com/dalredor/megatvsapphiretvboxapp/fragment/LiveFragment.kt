package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class LiveFragment : Fragment(),
    ITrafficSpeedListener {

            var binding: FragmentLiveBinding? = null
            private val constraintSetMain = ConstraintSet()
            private val constraintSetPlayer = ConstraintSet()

    private var showStatusInTopRightCorner = false
    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null


    private var handler: Handler? = null
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private var epgHandler = Handler(Looper.getMainLooper())
    private var epgRunnable: Runnable? = null
    private var currentlyFocusedLiveStreamID = ""
    private var currentlyFocusedCategoryIndex: Int = 0
    private var currentlyFocusedChannelIndex: Int = 0
    private var currentlyPlayingChannelStreamID: String? = null
    /**
     * This flag is kept as text, so checks must compare against strings such as "false" rather
     * than a boolean.
     */
    private var isChannelsRecyclerviewLoadedSuccessfully = "false"
    var liveChannelsAdapter: LiveTVChannelsAdapter? = null
    private var liveChannelsAdapterPlayer: LiveTVChannelsAdapter? = null
    var leftSideCategoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter? = null
    var selectedPositionOfLeftSideChannel = 0
    var currentCategoryIndex = 0
    private var DPADLastPressTimeLiveChannels: Long = 0
    private var DPADLastPressTimeVOD: Long = 0
    private val DpadPauseTime = 80
    private var blockLeftRightDPADEvent = false
    private var fullScreen = false
    private var firstplayedChannelNumber = 0
    /**
     * Also a text flag, starting as "false".
     */
    private var from_radio = "false"
    var opened_cat_id = ""
    var catID = ""
    var catName = ""
    var firstplayedCatNumber = "0"
    var choosedCatFromLeftList = "0"
    var selectedCatID = "0"
    var currentAPPType: String? = null
     private var rootNode = ""
    private var mFilePath: String? = null
    private var mFilePath1 = ""
    private var currentLinkToPlay: String? = null
    private var allowedFormat: String? = null
    private var showNetworkConnectionSpeedInPlayerScreen =
        com.dalredor.megatvsapphiretvboxapp.utils.AppConst.defaultNetworkSpeed

    private var replayChannelAfterMultiscreenClosed = false
    private var df: DateFormat? = null
    private var dt = Date()
    private var fr: SimpleDateFormat? = null
    private var programTimeFormat: SimpleDateFormat? = null
    private var shouldPlaySameLiveChannel = false

    private var handlerJumpChannel: Handler? = null
    private var channelJumping = false
    private var channelNumJumping: String? = null
    private var jumpToChannel: StringBuilder = StringBuilder()
    private var playedFirstTime = false
    private var rq = true
    private var epgJob: Job? = null
    private var fetchLiveCategoriesJob: Job? = null
    private var loadChannelsJob: Job? = null
    private var fetchEPGFromDBJOB: Job? = null
    private var screenNumber = 0
    var allLiveCategories = ArrayList<LiveStreamCategoryIdDBModel>()
    var liveListDetailAvailableCategories = ArrayList<LiveStreamCategoryIdDBModel>()
    private var liveListDetailAvailableChannels = ArrayList<LiveStreamsDBModel>()
    var liveListDetailAvailableChannelsPlayer = ArrayList<LiveStreamsDBModel>()
    var countUncat = -1
    private var fmw: String? = null
    private var unad: String? = null
    private var elv: String? = null
    private var uk: String? = null
    private var una: String? = null
    private var ukd: String? = null

    private var channelZapped = false

    private var currentEpgChannelID: String? = null
    private var currentChannelLogo: String? = null
    private var currentProgramStreamIDOneStream: String = ""

    // Animations
    private var trans_bottom_in:Animation? = null
    private var trans_right_in: Animation? = null
    private var trans_right_out: Animation? = null
    private var trans_zoom_in: Animation? = null
    private var trans_zoom_out: Animation? = null

    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null

    // misc
    private var trans_top_in: Animation? = null
    private var trans_top_out: Animation? = null
    private var episodesBoxSlideUp:Animation? = null
    private var episodesBoxSlideDown: Animation? = null
    private var fade_in: Animation? = null
    private var fade_out: Animation? = null

    // ANIMATION END

    var contextt: Context? = null
    var opened_vlc_id = 0
    private var firebaseDBReference: DatabaseReference? = null

   private var currentProgramStreamID = 0
    var loginPreferencesSharedPref: SharedPreferences? = null
     private var settingsPreferences: SharedPreferences? = null
    private var liveFavoriteListenerJob: Job? = null
    private var liveRecentlyWatchedListenerJob: Job? = null

    // Recent watched live
    private var liveRecentValueEventListener: ValueEventListener? = null

    private var liveFavoriteValueEventListener: ValueEventListener? = null


    /**
     * The delay goes straight to postDelayed, so it is in milliseconds. For example, 5000 hides
     * the header and footer after five seconds.
     */
    private fun autoHideAfterFewSeconds(sec: Long) {
        try {
            // The runnable must be stored on the view before posting, because the post reads it
            // back from there.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setHideShowHeaderFooterRunnable(
                Runnable { hideHeaderFooter() }
            )
            // If the player view or its runnable is absent, the !! throws. The catch swallows it,
            // so nothing is scheduled.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler?.postDelayed(
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterRunnable!!,
                sec
            )
        } catch (e: Exception) {
        }
    }


    /**
     * Routes a previous/next zap through an adult-content check. Any calledFrom other than "prev"
     * takes the next-channel path. The check is skipped when the selected category is not "-1",
     * "-6" or "0" and does not contain "custom".
     */
    private fun checkAdultStatus(
        calledFrom: String,
        categoryId: String,
        index: Int,
        customSid: String
    ) {
        // On this path a channel flagged as adult is never played directly. The previous-channel
        // control is clicked instead.
        if (calledFrom == "prev") {
            if (getSelectedCategoryID() != "-1"
                && getSelectedCategoryID() != "-6"
                && getSelectedCategoryID() != "0"
            ) {
                if (!getSelectedCategoryID().contains("custom")) {
                    playPreviousChannel(index)
                } else {
                    // Inside a custom category the adult check uses customSid rather than
                    // categoryId.
                    if (Common.isAdultContent(customSid)) {
                        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                    } else {
                        playPreviousChannel(index)
                    }
                }
            } else {
                // For the selected IDs "-1", "-6" and "0", the adult check is made on the passed
                // categoryId.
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
                        binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                    } else {
                        playNextChannel(index)
                    }
                }
            } else {
                if (Common.isAdultContent(categoryId)) {
                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                } else {
                    playNextChannel(index)
                }
            }
        }

    }

    private fun clearAudioVideoSubtitleSharedPrefs() {
        try {
            // Each key is removed in its own edit and applied asynchronously. A thrown exception
            // is ignored and skips the removals after it.
            loginPreferencesSharedPref?.edit()?.remove(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK)?.apply()
            loginPreferencesSharedPref?.edit()?.remove(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK)?.apply()
            loginPreferencesSharedPref?.edit()?.remove(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK)?.apply()
        } catch (e: Exception) {
        }
    }

    private fun clearEPGInfoFromSidebar() {
        try {
            // Resource 0 clears the image rather than loading one.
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

            // Leaves the sidebar in its first-time state: the guide message is shown, and the
            // downloading, loading and not-available indicators are hidden.
            binding?.tvGuideMessageFirsttime?.visibility = View.VISIBLE
            binding?.tvEpgDownloading?.visibility = View.GONE

            // progressBar showing when downloading
            binding?.progressEpgLoading?.visibility = View.GONE
            binding?.tvEpgNotAvailable?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    fun fetchLatestEPGFromDB() {
        try {
            // Cancels any earlier load so that only the job from the latest call is kept in
            // epgJob.
            epgJob?.cancel()
        } catch (e: Exception) {
        }
        // The job is tied to the fragment's lifecycleScope, so it is cancelled when the fragment
        // is destroyed. The database read itself runs on the IO dispatcher, off the main thread.
        epgJob = lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                Log.e("EPGDownloading:", "5.0")

                fetchLatestEPGFromDBInBackground()
            }
        }

    }

}
