package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import androidx.fragment.app.p_2
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import java.util.ArrayList

class LiveFragment : p_2(), ITrafficSpeedListener {

    var binding: FragmentLiveBinding? = null
    var contextt: Context? = null
    private var shouldPlaySameLiveChannel: Boolean = false
    var currentAPPType: String? = null
    private var fullScreen: Boolean = false
    var loginPreferencesSharedPref: SharedPreferences? = null
    var allLiveCategories: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    private var firstplayedChannelNumber: Int = 0
    private var currentlyPlayingChannelStreamID: String? = null

    private var replayChannelAfterMultiscreenClosed = false
    private var allowedFormat: String? = null
    private var currentChannelLogo: String? = null
    private var currentEpgChannelID: String? = null


    private var currentLinkToPlay: String? = null


    private var currentProgramStreamID: Int = 0
    private var blockLeftRightDPADEvent: Boolean = false
    var opened_vlc_id: Int = 0
    var catID: String = ""
    var catName: String = ""
    var firstplayedCatNumber: String = ""
    var choosedCatFromLeftList: String = ""
    private var rq: Boolean = false
    private var currentProgramStreamIDOneStream: String = ""

    private val isLeftRightDPADEventBlocked: Boolean
        get() = blockLeftRightDPADEvent

    /**
     * Scans for the category whose ID is "-2" and stops at the first match; an empty list gives
     * false.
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

    private fun launchMultiScreen() {
        SmartersLog.e("live_frag", "called launchMultiScreen()")
        // The embedded player is released before the multi-screen activity opens, including on the
        // early-return paths below.
        release(true)
        SmartersLog.e("live_frag", "after release()")
        if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
            // OneStream passes the stored link of the current channel, while the API branch builds
            // its URL from the numeric stream ID.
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
                // Set only after the activity starts, so the channel is replayed once multi-screen
                // closes.
                replayChannelAfterMultiscreenClosed = true
            }
        } else if (currentAPPType == AppConst.TYPE_API) {
            SmartersLog.e("live_frag", "currentAPPType == TYPE_API")

            // The video view is hidden even if the checks below return without opening
            // multi-screen.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility = View.GONE


            // A stream ID of -1 means no channel to hand over.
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

    private fun liveChannelSelectedOneStream(position: Int, liveChannel: LiveStreamsDBModel?) {
        // Reselecting the playing channel without a forced replay only enlarges the player. With a
        // null channel the ID compares as empty, so this also matches when nothing has played yet.
        if ((currentProgramStreamIDOneStream == liveChannel?.streamId.orEmpty()) and !shouldPlaySameLiveChannel) {
            if (!fullScreen) {
                largeScreen(
                )
            }
            return
        }

        catID = choosedCatFromLeftList
        // The replay request is used up here, so the next reselection of this channel only
        // enlarges again.
        shouldPlaySameLiveChannel = false

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex = position
        firstplayedChannelNumber = Common.parseIntZero(liveChannel?.num.orEmpty())
        firstplayedCatNumber = liveChannel?.categoryId.orEmpty()
        binding?.tvChannelNameEpgSection?.text = liveChannel?.name.orEmpty()
        // With a null channel this title reads "null - null", since Kotlin string concatenation
        // prints null.
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.title = liveChannel?.num + " - " + liveChannel?.name
        currentProgramStreamIDOneStream = liveChannel?.streamId.orEmpty()

        VideoInfo.getMyObj().setLiveRecentlyWatchedStreamID_URL(currentProgramStreamIDOneStream)

        // For the categories "-1", "0" and "-6" the category chosen in the left list is kept. Any
        // other category is replaced by the channel's own.
        if ((catID != "-1") and (catID != "0") and (catID != "-6")
        ) {
            catID = liveChannel?.categoryId.orEmpty()
            catName = liveChannel?.categoryName.orEmpty()
        }
        currentEpgChannelID = liveChannel?.epgChannelId.orEmpty()
        currentChannelLogo = liveChannel?.streamIcon.orEmpty()
        currentlyPlayingChannelStreamID = liveChannel?.streamId.orEmpty()
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentEpgChannelID = currentEpgChannelID
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentChannelLogo = currentChannelLogo
        binding?.tvGuideMessageFirsttime?.visibility = View.GONE


        opened_vlc_id = position
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()
        // Without rq the metadata and preferences are still updated, but nothing plays.
        if (rq) {
            // Only "ts" selects the TS link; null or any other format selects the m3u8 link.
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
            // The retry state is reset so an earlier stream's failures don't count against this
            // one.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.retryCount = 0
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.isRetrying = false
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
        }
        // The stream ID, M3U URL and list position are saved so the current channel can be found
        // again.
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

}
