package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Activity that plays live TV channels with the IJK player.
class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var opened_vlc_id: Int = 0

    private var firstplayedChannelNumber: Int = 0
    private lateinit var catID: String
    private lateinit var catName: String
    private lateinit var firstplayedCatNumber: String
    private lateinit var choosedCatFromLeftList: String

    private var mFilePath: String? = null
    private lateinit var tsLink: String
    private lateinit var currentProgramStreamID: String
    private var currentAPPType: String? = null
    private var allowedFormat: String? = null

    private var shouldBlockSelectedCategoryChannels: Boolean = false
    private var rq: Boolean = false
    private var fullScreen: Boolean = false


    private lateinit var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>
    private var currentEpgChannelID: String? = null
    private var currentChannelLogo: String? = null

    private lateinit var linkToPlay: String
    private var currentlyPlayingChannelStreamID: String? = null


    fun handleChannelClick(position: Int, liveChannel: LiveStreamsDBModel?) {
        try {
            onBackPress()

            // Clicking the channel already playing stops here, after onBackPress has already run,
            // so nothing is reloaded.
            if (currentProgramStreamID == liveChannel?.streamId)
                return

            catID = choosedCatFromLeftList

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(position)
            firstplayedChannelNumber = Common.parseIntZero(liveChannel?.num ?: "")
            firstplayedCatNumber = liveChannel?.categoryId ?: ""
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle("${liveChannel?.num} - ${liveChannel?.name}")
            currentProgramStreamID = liveChannel?.streamId ?: ""
            VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID)

            // For categories "-1", "0" and "-6", catID keeps the left-list choice instead of
            // taking the channel's own category.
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

            // When rq is false, only the channel details and saved preferences change. No new
            // stream is started.
            if (rq) {
                if (currentAPPType == AppConst.TYPE_API) {
                    // The stream id is parsed to an integer and placed between mFilePath and
                    // allowedFormat. For stream id "1234", the link is mFilePath, then 1234, then
                    // allowedFormat.
                    linkToPlay = mFilePath + Common.parseIntZero(currentlyPlayingChannelStreamID ?: "") + allowedFormat
                } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                    // The comparison is case-sensitive, so only exactly "ts" picks tsLink. Any
                    // other value falls back to m3u8Link.
                    linkToPlay = if (allowedFormat.equals("ts", ignoreCase = false)) {
                        liveChannel?.tsLink ?: ""
                    } else {
                        liveChannel?.m3u8Link ?: ""
                    }
                }
                // If currentAPPType matches neither type, linkToPlay keeps its previous value.
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                    Uri.parse(linkToPlay),
                    fullScreen,
                    liveChannel?.name ?: ""
                )
                // Retry state is reset so the new channel does not inherit the retry count of the
                // previous one.
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
            }

            // Each value is written in its own edit. A null channel stores null.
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
            // Any failure is swallowed here, and fields assigned before the failure keep their new
            // values.
            Log.e("loggg", "exception")
        }
    }

    fun hideShadowBehindDialog() {
        binding?.layoutSmartersPlayerLiveIjk?.viewDialogShadow?.visibility = View.GONE
    }

    fun loadSelectedCategoryChannels() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Channels are loaded off the main thread. The adapter below is set only after loading
            // finishes, back on Main.
            withContext(Dispatchers.IO) {
                loadSelectedCategoryChannelsInBackground(this@LiveTVChannelPlayerActivityIJK) //loading channels of selected category in background
            }
            if (AppConst.adultContentMap.isNotEmpty()) { //blocking the selected category if it is marked as adult content
                if (AppConst.adultContentMap.containsKey(choosedCatFromLeftList)) {
                    // The flag is only ever set to true here, never cleared.
                    shouldBlockSelectedCategoryChannels = true
                }
            }
            setChannelListLeftSideAdapter(liveListDetailAvailableChannels) //setting channel in channel list section
        }
    }

}
