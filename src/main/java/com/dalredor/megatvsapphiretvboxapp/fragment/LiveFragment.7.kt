package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.BuildConfig
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.Locale

public class LiveFragment : Fragment(), ITrafficSpeedListener
{
    internal lateinit var liveListDetailAvailableChannelsPlayer: ArrayList<LiveStreamsDBModel>
    internal var opened_vlc_id: Int = 0
    private var handler: Handler? = null

    internal var binding: FragmentLiveBinding? = null
    private lateinit var currentProgramStreamIDOneStream: String
    private var currentlyPlayingChannelStreamID: String? = null
    private var jumpToChannel = StringBuilder()
    private var channelNumJumping: String? = null
    private var firstplayedChannelNumber: Int = 0
    private var currentProgramStreamID: Int = 0
    internal var currentCategoryIndex: Int = 0
    internal var loginPreferencesSharedPref: SharedPreferences? = null
    private var delayedPlayEnabled: Boolean = false

    // Re-selects the current category by clicking its row
    private fun clickCurrentCategory() {
        try {
            // The holder is null when the row isn't laid out, and then no click happens.
            binding?.rvCategories?.findViewHolderForAdapterPosition(currentCategoryIndex)
                ?.itemView?.performClick()
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun refreshEPGAndStartHandler() {
        fetchLatestEPGFromDB()
        startEPGHandler()
    }

    // Plays the channel whose number was typed, or shows "no channel found" for a second
    private fun jumpToTypedChannel() {
        // The typed digits are read before the buffer is cleared, so the next key press starts a
        // new number.
        channelNumJumping = jumpToChannel.toString()
        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text = ""
        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.GONE
        val channelDetails = Common.repo?.getChannelDetails(channelNumJumping, "live")
        jumpToChannel.setLength(0)
        if (channelDetails != null && channelDetails.size != 0) {
            // A channel in an adult category shows the same "no channel found" message as a
            // missing one.
            if (Common.isAdultContent(channelDetails[0].categoryId)) {
                binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text =
                    resources.getString(R.string.no_channel_found)
                binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
                // Hides the message after 1000 ms. This runs on the main looper, not the shared
                // handler.
                Handler(Looper.getMainLooper()).postDelayed({
                    binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text = ""
                    binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.GONE
                }, 1000)
            } else {
                playUserSearchedChannelInPlayer(channelDetails[0])
            }
            // Only the first match is used. The list is emptied after use.
            channelDetails.clear()
            return
        }
        binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text =
            resources.getString(R.string.no_channel_found)
        binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            binding?.layoutSmartersPlayerLiveIjk?.appChannelJumpingText?.text = ""
            binding?.layoutSmartersPlayerLiveIjk?.llChannelJumping?.visibility = View.GONE
        }, 1000)
    }

    private fun updateNetworkSpeedViews(speed: Double) {
        try {
            // parseSpeed also sets the icon tint as a side effect, so the text and colour come
            // from the same value.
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

    // Formats a byte rate with 1024-based units and tints the speed icon: red below 1 KB/s, yellow
    // below 1 MB/s, green otherwise. For example, 1536.0 gives "1.5 KB/s" in yellow. The default
    // locale may print a decimal comma.
    private fun parseSpeed(bytes: Double, inBits: Boolean): String {
        val K = 1024
        // G is 1024^3 = 1073741824, which still fits in an Int.
        val M = K * K
        val G = M * K
        var speed = bytes
        // With inBits the value is scaled to bits first, so the thresholds are compared in bits,
        // not bytes.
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
                // Gigabytes get two decimals, while the smaller units get one.
                String.format(
                    Locale.getDefault(),
                    "%.2f G${if (inBits) "b" else "B"}/s",
                    speed / G
                )
            }

        }
    }


    internal var currentAPPType: String? = null

    // currentIndex must be a valid index into liveListDetailAvailableChannelsPlayer. The title,
    // prefs and recently watched ID are updated straight away, even when playback is delayed.
    private fun playNextChannel(currentIndex: Int) {
        val mainTitle = liveListDetailAvailableChannelsPlayer[currentIndex].name
        // A null channel number is passed as an empty string.
        firstplayedChannelNumber =
            Common.parseIntZero(liveListDetailAvailableChannelsPlayer[currentIndex].num ?: "")

        binding?.tvChannelNameEpgSection?.text = mainTitle
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(
            "${liveListDetailAvailableChannelsPlayer[currentIndex].num} - $mainTitle"
        )
        opened_vlc_id = currentIndex
        currentlyPlayingChannelStreamID = liveListDetailAvailableChannelsPlayer[currentIndex].streamId

        clearAudioVideoSubtitleSharedPrefs()
        // Playback starts only when delayedPlayEnabled is set, and then after 200 ms. Otherwise
        // this method records the channel but starts nothing.
        if (delayedPlayEnabled) handler?.postDelayed({
            if (BuildConfig.DEBUG) Log.d(
                "TAG",
                "onCLick postDelayed:$mainTitle currentIndex = $currentIndex"
            )
            // The channel URL must be non-null here. The check runs when the posted task fires,
            // not when it is posted.
            when (Common.getParsedAPIType(url = liveListDetailAvailableChannelsPlayer[currentIndex].url!!)) {

                "OTHER" -> {
                }

                else -> {
                    when (currentAPPType) {
                        AppConst.TYPE_M3U -> {
                        }

                        AppConst.TYPE_ONESTREAM_API -> {
                            playVideoOneStream(
                                liveStreams = liveListDetailAvailableChannelsPlayer,
                                position = currentIndex,
                                fragment = this@LiveFragment
                            )
                        }

                        else -> {
                            playVideo(
                                liveStreams = liveListDetailAvailableChannelsPlayer,
                                position = currentIndex,
                                fragment = this@LiveFragment
                            )
                        }
                    }
                }
            }
        }, 200)
        when (currentAPPType) {
            AppConst.TYPE_M3U -> {
            }

            AppConst.TYPE_ONESTREAM_API -> {
                // OneStream keeps the stream ID as a string. Other API types store it as a parsed
                // Int and write it back as a string.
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

        // Stores the stream ID, the URL and the list position under separate keys, each in its own
        // edit.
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

}
