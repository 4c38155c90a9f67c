package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveFragment : Fragment(), ITrafficSpeedListener {

    private var currentlyPlayingChannelStreamID: String? = null

    lateinit var catID: String
    lateinit var catName: String

    lateinit var firstplayedCatNumber: String

    private var firstplayedChannelNumber = 0

    private var allowedFormat: String? = null

    private var rq = false

    var contextt: Context? = null

    var opened_vlc_id = 0

    var loginPreferencesSharedPref: SharedPreferences? = null



    var binding : FragmentLiveBinding? = null
    private var mFilePath: String? = null
    private var currentProgramStreamID = 0

    private var currentEpgChannelID: String? = null
    private var currentChannelLogo: String? = null

    private var fullScreen = false

    lateinit var choosedCatFromLeftList: String

    lateinit var liveListDetailAvailableChannelsPlayer: ArrayList<LiveStreamsDBModel>


    private var shouldPlaySameLiveChannel = false

    private fun liveChannelSelectedXtreamCodes(
        position: Int,
        selectedChannelSmarters: LiveStreamsDBModel?
    ) {
        // Selecting the channel that is already playing does not restart the stream; unless a
        // replay was requested through shouldPlaySameLiveChannel, it only switches to the large
        // view.
        if (currentProgramStreamID == Common.parseIntZero(selectedChannelSmarters?.streamId ?: "") &&
            !shouldPlaySameLiveChannel
        ) {
            if (!fullScreen) {
                largeScreen()
            }
            return
        }
        catID = choosedCatFromLeftList
        // A requested replay is used once, so the next selection of the same channel goes back to
        // the enlarge-only path.
        shouldPlaySameLiveChannel = false

        // The window index drives next(), so it must match the selected position before any later
        // wrap-around step.
        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(position)

        firstplayedChannelNumber = Common.parseIntZero(selectedChannelSmarters?.num ?: "")
        firstplayedCatNumber = selectedChannelSmarters?.categoryId ?: ""
        binding?.tvChannelNameEpgSection?.text = selectedChannelSmarters?.name ?: ""

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(
            selectedChannelSmarters?.num.toString() + " - " +
                    selectedChannelSmarters?.name.toString()
        )


        currentProgramStreamID = Common.parseIntZero(selectedChannelSmarters?.streamId ?: "")

        VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID.toString())

        // The category IDs "-1", "0" and "-6" are kept as chosen; any other selection takes the
        // channel's own category.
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
        // Playback starts only when rq is set; the selection details and saved preferences are
        // updated either way.
        if (rq) {
            // The URL is mFilePath, then the numeric stream ID, then the format suffix: "path/"
            // with ID "42" and ".ts" gives "path/42.ts".
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                Uri.parse(
                    mFilePath + Common.parseIntZero(selectedChannelSmarters?.streamId ?: "") + allowedFormat
                ),
                fullScreen, selectedChannelSmarters?.name ?: ""
            )
            // Retry state is cleared so failed attempts on the previous channel do not count
            // against the new one.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()
        }
        // The stream ID, its URL and the list position are each saved so the last channel can be
        // found again.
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


    private lateinit var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>

    private var loadChannelsJob: Job? = null
    private fun loadSelectedCategoryChannels() {
        try {
            // The earlier load is cancelled so a slower, older category load cannot replace the
            // newer list.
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
                    // The search runs on the IO dispatcher; the list is only read after this block
                    // returns to the main thread.
                    liveListDetailAvailableChannels = ArrayList(search(""))
            }
            binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility = View.VISIBLE
            binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility = View.VISIBLE
            setChannelListLeftSideAdapter(liveListDetailAvailableChannels)

        }


    }

    private fun loadingEPGData() {
        binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress = 0

        val loading = contextt?.resources?.getString(R.string.now_loading)
        binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text = loading
        binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text = ""
        val next_loading = contextt?.resources?.getString(R.string.next_loading)
        binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text = next_loading
        binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text = ""
    }


    private fun next() {
        // At the last index, next wraps around to the first channel.
        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex == liveListDetailAvailableChannelsPlayer.size - 1) {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(0)
        } else {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex?.plus(1)
                ?.let { binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentWindowIndex(it) }
        }

    }

}
