package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope

import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var allowedFormat: String? = null
    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null
    private var context: Context? = null
    private var currentAPPType: String? = null
    private var currentChannelLogo: String? = null
    private var currentEpgChannelID: String? = null
    private var currentlyFocusedChannelIndex: Int = 0
    private var firebaseDBReference: DatabaseReference? = null
    private var firstplayedChannelNumber: Int = 0
    private var liveChannelsAdapter: LiveTVChannelsAdapter? = null
    private var mFilePath: String? = null
    private var replayChannelAfterMultiscreenClosed: Boolean = false

    private var opened_stream_id: String = ""
    private var tsLink: String = ""
    private var rq: Boolean = false
    private var fullScreen: Boolean = false
    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel> = ArrayList()
    private var listViewType: String = ""
    private var currentProgramStreamID: String = ""
    private var rootNode: String = ""
    private var linkToPlay: String = ""

    private fun rotatePlayerIconsForRTL() {
        if (Common.isSelectedLocaleRTL(context)) {
            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.rotation = 180f
        }
    }

    /**
     * Nothing happens for a null or empty list: no label, no adapter and no playback start.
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
            // Playback starts from this call, so it must run after the adapter exists.
            setLiveChannelsRecyclerview()
        }
    }

    private fun setLiveChannelsRecyclerview() {
        try {
            // Playback only starts when the channel list view exists.
            if (binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null) {
                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.setAdapter(liveChannelsAdapter)

                // If no channel matches opened_stream_id, the index keeps its previous value,
                // which is 0 on first use, and that channel plays.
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

    private fun setupClickListeners() {
        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.setOnClickListener {
            stopHeaderFooterRunnable()
            hideHeaderFooter()
            // The popup opens 200 ms after the header and footer are hidden, posted on the main
            // looper.
            Handler(Looper.getMainLooper()).postDelayed(
                { showCurrentCategoryChannelsPopup() },
                200L
            )
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.setOnClickListener { onPlayClick(this, it) }
        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.setOnClickListener { onPauseClick(this, it) }
        binding?.layoutSmartersPlayerLiveIjk?.llBackClick?.setOnClickListener { onLlBackClick(it) }
        binding?.layoutSmartersPlayerLiveIjk?.ivBack?.setOnClickListener { onIvBackClick(this, it) }
        binding?.layoutSmartersPlayerLiveIjk?.llAudioSubtitleSettings?.setOnClickListener {
            onAudioSubtitleSettingsClick(it)
        }
        binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack
            ?.setOnClickListener { onAudioSubtitleTrackClick(this, it) }
        binding?.layoutSmartersPlayerLiveIjk?.llChannelsList?.setOnClickListener { onChannelsListClick(it) }
        binding?.layoutSmartersPlayerLiveIjk?.llCrop?.setOnClickListener { onCropClick(this, it) }

        binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.setOnClickListener {
            // The current player is released before the multi-screen activity opens, even if no
            // activity is started below.
            release()

            if (currentProgramStreamID != "" && rq) {
                if (currentAPPType == AppConst.TYPE_API) {
                    val urlLive: String = Common.getUrlLive(
                        context, Common.parseIntZero(currentProgramStreamID),
                        allowedFormat, "live"
                    )

                    // Records the stream ID as recently watched before the multi-screen activity
                    // opens.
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

                // Set whenever the stream ID is non-empty and rq is true, including when neither
                // app type matched.
                replayChannelAfterMultiscreenClosed = true
            }
        }

        binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.setOnClickListener { onBackPress() }
    }

    private fun playNextChannelAction(i: Int, s: String?) {
        try {
            if (currentAPPType == AppConst.TYPE_API) {
                // Example: mFilePath "P/", streamId "42" and allowedFormat "F" give "P/42F".
                // allowedFormat is appended as is, with no separator added.
                linkToPlay = mFilePath +
                        Common.parseIntZero(liveListDetailAvailableChannels[i].streamId ?: "") +
                        allowedFormat
            } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                // Uses the channel's own full link. Only an exact "ts" picks tsLink; any other
                // format picks m3u8Link. A null link becomes "".
                linkToPlay =
                    if (allowedFormat == "ts") {
                        liveListDetailAvailableChannels[i].tsLink ?: ""
                    } else {
                        liveListDetailAvailableChannels[i].m3u8Link ?: ""
                    }
            }

            // For any other app type, linkToPlay keeps its previous value and that stream is
            // loaded again.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setVideoURI(
                Uri.parse(linkToPlay),
                fullScreen,
                s!!
            )
            // Retry state is reset so the new channel starts with a fresh retry count.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetryCount(0)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setRetrying(false)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.start()

            // These are read after playback starts; an out-of-range index throws earlier, and the
            // catch leaves the player unchanged.
            currentEpgChannelID = liveListDetailAvailableChannels[i].epgChannelId
            currentChannelLogo = liveListDetailAvailableChannels[i].streamIcon

            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentEpgChannelID(currentEpgChannelID)
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.setCurrentChannelLogo(currentChannelLogo)

            updateChannelLogo(currentChannelLogo)

            // The EPG lookup runs only for channels with a non-empty EPG channel ID.
            if (!currentEpgChannelID.isNullOrEmpty())
                fetchEPGFromDB(currentEpgChannelID!!)

        } catch (_: Exception) {
        }
    }

}
