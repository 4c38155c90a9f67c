package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.util.Log
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null
    private var mFilePath: String? = null
    private var handler: Handler? = null
    private lateinit var tsLink: String
    private lateinit var currentProgramStreamID: String
    private var opened_vlc_id: Int = 0
    private lateinit var choosedCatFromLeftList: String
    private lateinit var catID: String
    private lateinit var catName: String
    private lateinit var firstplayedCatNumber: String
    private lateinit var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>
    private var currentEpgChannelID: String? = null
    private var currentChannelLogo: String? = null
    private var firstplayedChannelNumber: Int = 0
    private var rq: Boolean = false
    private var currentAPPType: String? = null
    private var allowedFormat: String? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var fullScreen: Boolean = false
    private var currentlyPlayingChannelStreamID: String? = null

    @SuppressLint("ClickableViewAccessibility", "DefaultLocale")
    private fun playChannelFirstTime(
        position: Int,
        liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>?
    ) {
        try {
            var newURL = ""
            // Runs only when the chosen channel differs from the one already recorded, so picking
            // the playing channel again changes nothing.
            if (currentProgramStreamID != liveListDetailAvailableChannels?.get(position)?.streamId) {

                catID = choosedCatFromLeftList
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(position)

                firstplayedChannelNumber =
                    Common.parseIntZero(liveListDetailAvailableChannels?.get(position)?.num ?: "")
                firstplayedCatNumber = liveListDetailAvailableChannels?.get(position)?.categoryId ?: ""

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(liveListDetailAvailableChannels?.get(position)?.num.toString() + " - " + liveListDetailAvailableChannels?.get(position)?.name.toString())

                currentProgramStreamID =
                    liveListDetailAvailableChannels?.get(position)?.streamId ?: ""
                VideoInfo.myObj.liveRecentlyWatchedStreamID_URL = currentProgramStreamID

                // For categories "-1", "0" and "-6" catID stays as the left-list choice and
                // catName is left untouched; any other category takes the channel's own id and
                // name.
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

                // Holds the list position, not the stream id.
                opened_vlc_id = position

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()
                // The URL is built and playback started only when rq is set; the channel state
                // above and the preferences below are updated either way.
                if (rq) {
                    when (currentAPPType) {
                        // The numeric stream id sits between mFilePath and allowedFormat, e.g.
                        // stream "12" gives mFilePath + "12" + allowedFormat.
                        AppConst.TYPE_API -> newURL =
                            mFilePath + "" + Common.parseIntZero(
                                liveListDetailAvailableChannels?.get(position)?.streamId ?: ""
                            ) + allowedFormat

                        AppConst.TYPE_ONESTREAM_API -> {
                            // A substring check, so any allowedFormat containing "ts" selects the
                            // ts link; everything else falls back to the m3u8 link.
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
                    // Retry state is reset so the new channel does not inherit the previous
                    // channel's retry count.
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
                }
                // Three separate edits, each committed with apply(), record the stream id, the M3U
                // url and the list position of this channel.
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


    @SuppressLint("ClickableViewAccessibility", "DefaultLocale")
    private fun playNextChannel(position: Int) {
        // An empty or missing list leaves the current channel untouched.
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

                // Playback starts 200 ms later through the handler, while the title and state
                // change at once; with no handler nothing is started.
                handler?.postDelayed(
                    { playNextChannelDelayed(this, position, name) },
                    200
                )
            }

            // Set before the delayed start runs, so a playChannelFirstTime call for this channel
            // in the meantime is skipped.
            currentProgramStreamID = liveListDetailAvailableChannels[position].streamId ?: ""
            // M3U playlists do not update the recently watched id.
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


}
