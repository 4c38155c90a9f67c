package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class LiveFragment : Fragment(), ITrafficSpeedListener {
    var binding: FragmentLiveBinding? = null
    private var mFilePath: String? = null
    private var currentlyPlayingChannelStreamID: String? = null
    private var currentEpgChannelID: String? = null
    private var currentChannelLogo: String? = null
    private var currentLinkToPlay: String? = null
    private var fullScreen: Boolean = false
    private var handler: Handler? = null
    var liveListDetailAvailableChannelsPlayer = ArrayList<LiveStreamsDBModel>()
    private var currentProgramStreamIDOneStream: String = ""
    var opened_vlc_id: Int = 0
    private var currentProgramStreamID: Int = 0
    var loginPreferencesSharedPref: SharedPreferences? = null
    private var shouldRetry: Boolean = true
    var currentAPPType: String? = null
    private var allowedFormat: String? = null
    private var firstplayedChannelNumber: Int = 0

    // Delayed start of the next channel in the player, run after switching channels.
    private fun startNextChannel(position: Int, title: String?) {
        // Any exception, including an out-of-range position, is caught and dropped, so a failed
        // switch can leave only some of the fields below updated.
        try {

            // For M3U no URI is set here, so start() below resumes whatever URI the player already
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

                    // The URL is mFilePath, then the parsed stream id, then allowedFormat; a
                    // streamId of "42" gives mFilePath + "42" + allowedFormat.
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

            // Retry state is reset before start() so the new channel begins with a count of zero
            // and not retrying.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
            currentEpgChannelID = liveListDetailAvailableChannelsPlayer[position].epgChannelId
            currentChannelLogo = liveListDetailAvailableChannelsPlayer[position].streamIcon

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)


            updateChannelLogo(currentChannelLogo)
            // The EPG lookup is skipped when the channel has no EPG id, whether null or empty.
            if (!currentEpgChannelID.isNullOrEmpty()) {
                fetchEPGFromDB(currentEpgChannelID)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Updates the title, position and saved preferences at once, but starts playback 200 ms later
     * and only while shouldRetry is true.
     */
    private fun playPreviousChannel(position: Int) {
        val streamTitle: String? = liveListDetailAvailableChannelsPlayer[position].name

        val streamNumber: String? = liveListDetailAvailableChannelsPlayer[position].num
        firstplayedChannelNumber =
            Common.parseIntZero(liveListDetailAvailableChannelsPlayer[position].num ?: "")
        binding?.tvChannelNameEpgSection?.text = streamTitle
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle("$streamNumber - $streamTitle")
        // This holds the list index, not the stream id.
        opened_vlc_id = position
        currentlyPlayingChannelStreamID = liveListDetailAvailableChannelsPlayer[position].streamId
        clearAudioVideoSubtitleSharedPrefs()


        // When shouldRetry is false nothing is played, yet the recently watched id and preferences
        // below are still written.
        if (shouldRetry) {
            // With a null handler nothing is posted. The list is read again when the runnable
            // runs, so the list must still hold this position 200 ms later.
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


        // M3U channels record no recently watched stream id.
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
        // A null streamId makes putString remove this key rather than store a value.
        loginPreferencesSharedPref?.edit()
            ?.putString(
                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                liveListDetailAvailableChannelsPlayer[position].streamId
            )
            ?.apply()

        // Unlike the other two, this key is a literal string and not an AppConst constant.
        loginPreferencesSharedPref?.edit()?.putString(
            "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
            liveListDetailAvailableChannelsPlayer[position].url
        )?.apply()

        loginPreferencesSharedPref?.edit()?.putInt(
            AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION,
            position
        )?.apply()
    }

}
