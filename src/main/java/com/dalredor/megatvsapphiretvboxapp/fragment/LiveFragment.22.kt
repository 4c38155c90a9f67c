package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class LiveFragment : Fragment(), ITrafficSpeedListener {

    private var mFilePath: String? = null
    internal var leftSideCategoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter? = null
    internal var liveChannelsAdapter: LiveTVChannelsAdapter? = null
    internal var binding: FragmentLiveBinding? = null
    private var currentEpgChannelID: String? = null
    private var currentChannelLogo: String? = null
    private var firstplayedChannelNumber = 0
    private var channelNumJumping: String? = null

    internal var opened_cat_id: String = ""
    internal var catID: String = ""
    internal var catName: String = ""
    internal var firstplayedCatNumber = ""
    internal var choosedCatFromLeftList: String = "0"
    internal var selectedCatID: String = "0"
    internal var currentCategoryIndex = 0
    private var replayChannelAfterMultiscreenClosed = false
    private var shouldPlaySameLiveChannel = false
    private var channelZapped = false
    internal var opened_vlc_id = 0
    private var currentlyPlayingChannelStreamID: String? = null
    private var channelJumping = false
    private var isChannelsRecyclerviewLoadedSuccessfully: String = "false"
    private var allowedFormat: String? = null
    private var fullScreen = false
    private var showStatusInTopRightCorner = false
    private var rq = false
    internal var loginPreferencesSharedPref: SharedPreferences? = null
    private var currentProgramStreamID = 0
    private var currentProgramStreamIDOneStream: String = ""
    internal var currentAPPType: String? = null
    private var currentLinkToPlay: String? = null
    internal var liveListDetailAvailableCategories: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel> = ArrayList()
    internal var liveListDetailAvailableChannelsPlayer: ArrayList<LiveStreamsDBModel> = ArrayList()


    /**
     * Jumps to a channel picked from search. The category is forced to "0" (all) so that the
     * channel's index is looked up in the full live list rather than in whatever category was
     * open.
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

        // The channel number comes from channelNumJumping, not from the searched model's num, and
        // the title on the next line uses the same field.
        firstplayedChannelNumber = Common.parseIntZero(this.channelNumJumping ?: "")

        firstplayedCatNumber = catID

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.setTitle(channelNumJumping + " - " + name)

        val allLiveStreasWithCategoryId =
            Common.repo?.getAllLiveStreasWithCategoryId(catID, "live", false)
        // When the repo is unavailable, both channel lists keep their previous contents instead of
        // being cleared.
        if (allLiveStreasWithCategoryId != null) {

            liveListDetailAvailableChannels.clear()
            liveListDetailAvailableChannelsPlayer.clear()

            liveListDetailAvailableChannels.addAll(allLiveStreasWithCategoryId)
            liveListDetailAvailableChannelsPlayer.addAll(allLiveStreasWithCategoryId)
        }

        if (!liveListDetailAvailableChannels.isEmpty() && liveListDetailAvailableChannels.size > 0) {

            val size = liveListDetailAvailableChannels.size
            // Takes the first entry whose num matches. With no match, opened_vlc_id and the window
            // index keep their old values.
            for (i in 0 until size) {
                if (liveListDetailAvailableChannels[i].num.equals(num)) {
                    opened_vlc_id = i
                    binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex = i
                    break
                }
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.videoView?.removeHandlerCallback()

        // Playback only starts when rq is set. The logo, EPG and saved-preference updates below
        // always run.
        if (rq) {


            if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {

                currentProgramStreamIDOneStream = streamId ?: ""

                // OneStream channels carry their own full links. A "ts" format picks tsLink, and
                // any other value picks m3u8Link.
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

                // The URL is built by plain concatenation. For stream 1234 it is mFilePath +
                // "1234" + allowedFormat, so mFilePath must end with the separator and
                // allowedFormat must carry any dot.
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                    Uri.parse(
                        mFilePath + currentProgramStreamID + allowedFormat
                    ), fullScreen, name ?: ""
                )

                VideoInfo.myObj.setLiveRecentlyWatchedStreamID_URL(currentProgramStreamID.toString())

            }

            // Resets the retry state before start() so the new channel does not inherit retries
            // counted against the previous one.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()

            showCurrentSeasonEpisodes(false)

            stopHeaderFooterRunnable()

            showHeaderFooter()

            // The header and footer hide after 5000 ms, which is 5 seconds.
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

        // The stream id and the m3u URL are saved in two separate apply() calls, not one atomic
        // edit.
        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
            streamId
        )?.apply()
        loginPreferencesSharedPref?.edit()?.putString("LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
            url
        )?.apply()
    }

    /**
     * With shouldReleasePlayerOnly true, only the player is stopped, and the list, search and
     * category state stay as they are. With false, the screen is also reset to its initial browse
     * state.
     */
    fun release(shouldReleasePlayerOnly: Boolean) {
        SmartersLog.e("live_frag", "called release(${shouldReleasePlayerOnly}) ")
        try {

            // A null binding or videoView makes this comparison false, so the else branch runs,
            // and its safe call then does nothing.
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.isBackgroundPlayEnabled == false) {

                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopPlayback()
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.release(true)
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.stopBackgroundPlay()

            } else {
                SmartersLog.e("live_frag", "inside isBackgroundPlayEnabled() == false else case")
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.enterBackground()
            }

            // Native profiling errors are caught here so that a missing or failing native library
            // cannot skip the UI reset below.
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


                // Each reset step has its own try block, so a failure in one does not stop the
                // ones after it.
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
                        // At least 4 categories are needed for index 3 to exist. With fewer, the
                        // first category is used.
                        if (liveListDetailAvailableCategories.size >= 4) {
                            currentCategoryIndex = 3
                            val holderMessage: MutableList<String> =
                                ArrayList()

                            var iterator =
                                currentCategoryIndex
                            // For example, if categories 3 and 4 are adult and 5 is not, the index
                            // becomes 5. If every category from 3 onward is adult, the loop ends
                            // without "unlocked" and the index falls back to 0.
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

                    binding?.rvCategories?.setSelectedPosition(currentCategoryIndex)
                } catch (e: Exception) {
                }

                try {

                    if (liveChannelsAdapter != null) {

                        // -1 means no channel row is remembered as selected.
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

                // Marks that the next play request should resume the same live channel.
                shouldPlaySameLiveChannel = true

                stopEPGHandler()


            }

        } catch (e: Exception) {
        }
    }


    /**
     * A full release, which stops the player and also resets the fragment's browse state.
     */
    fun releasePlayer() {
        release(false)
    }


}
