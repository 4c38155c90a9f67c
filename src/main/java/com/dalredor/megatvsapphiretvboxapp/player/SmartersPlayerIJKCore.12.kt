package com.dalredor.megatvsapphiretvboxapp.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.services.MediaPlayerService
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import java.util.Formatter
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

/**
 * This is a FrameLayout that wraps an IMediaPlayer and exposes MediaController playback controls.
 * It also builds the video, audio and subtitle track pickers and owns the handlers for timers and
 * saving watch position.
 */
class SmartersPlayerIJKCore @JvmOverloads constructor(
    context: Context
) : FrameLayout(context), MediaController.MediaPlayerControl, View.OnClickListener {
    private var mActivity: Activity? = null

    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var mFormatBuilder: StringBuilder? = null
    private var mFormatter: Formatter? = null
    private var runnableSaveSeriesTime: Runnable? = null
    private var runnableSaveMovieTime: Runnable? = null
    private lateinit var handlerSaveStream: Handler
    private lateinit var handlerSaveSeriesTime: Handler
    private lateinit var handlerSaveMovieTime: Handler

    private var disableAudioTrack = false
    private var disableVideoTrack = false
    private var disableSubTitleTrack = false
    private var audioTrackFound = false
    private var videoTrackFound = false
    private var subtitleTrackFound = false
    private var mMediaPlayer: IMediaPlayer?=null

    private var STATE_IDLE = 0
    private val STATE_PLAYING = 3
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE
    private var audioFocusHelper: AudioFocusHelper? = null
    private var fontSize: String? = null
    private var hideShowHeaderFooterHandler: Handler? = null
    private var hideShowLockUnlockHandler: Handler? = null
    private var mHudViewHolder: InfoHudViewHolder? = null

    @SuppressLint("SetTextI18n", "ResourceType")
    fun showSubTitle(
        rg_video: RadioGroup?,
        rg_audio: RadioGroup?,
        rg_subtitle: RadioGroup?,
        no_video_track: TextView?,
        no_audio_track: TextView?,
        no_subtitle_track: TextView?,
        tv_sub_font_size: TextView?,
        fl_sub_font_size: FrameLayout?
    ) {
        // The groups are rebuilt only when a player exists, and any buttons from a previous call
        // are discarded first.
        if (mMediaPlayer != null) {
            rg_video?.removeAllViews()
            rg_audio?.removeAllViews()
            rg_subtitle?.removeAllViews()

            //Font Size
            try {
                fontSize =
                    loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                        AppConst.defaultSubtitleFontSize
                    )
                tv_sub_font_size?.text = fontSize
                // Each click cycles small → medium → large → extra large → small and applies the
                // new size at once. The player option takes the number before "%", e.g. "120%"
                // becomes 120. A stored size that matches none of the four leaves clicks with no
                // effect.
                fl_sub_font_size?.setOnClickListener {
                    if (fontSize!!.contentEquals(subFontSizeSmall)) {
                        fontSize = subFontSizeMedium
                        tv_sub_font_size?.text = fontSize
                        val fontSizeInt = fontSize!!.substring(0, fontSize!!.indexOf("%"))
                        (mMediaPlayer as IjkMediaPlayer).setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "subtitle_font_size",
                            fontSizeInt.toLong()
                        )
                    } else if (fontSize!!.contentEquals(subFontSizeMedium)) {
                        fontSize = subFontSizeLarge
                        tv_sub_font_size?.text = fontSize
                        val fontSizeInt = fontSize!!.substring(0, fontSize!!.indexOf("%"))
                        (mMediaPlayer as IjkMediaPlayer).setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "subtitle_font_size",
                            fontSizeInt.toLong()
                        )
                    } else if (fontSize!!.contentEquals(subFontSizeLarge)) {
                        fontSize = subFontSizeExtraLarge
                        tv_sub_font_size?.text = fontSize
                        val fontSizeInt = fontSize!!.substring(0, fontSize!!.indexOf("%"))
                        (mMediaPlayer as IjkMediaPlayer).setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "subtitle_font_size",
                            fontSizeInt.toLong()
                        )
                    } else if (fontSize!!.contentEquals(subFontSizeExtraLarge)) {
                        fontSize = subFontSizeSmall
                        tv_sub_font_size?.text = fontSize
                        val fontSizeInt = fontSize!!.substring(0, fontSize!!.indexOf("%"))
                        (mMediaPlayer as IjkMediaPlayer).setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "subtitle_font_size",
                            fontSizeInt.toLong()
                        )
                    }
                }
            } catch (ignored: java.lang.Exception) {
            }

            subtitleTrackFound = false
            audioTrackFound = false
            videoTrackFound = false
            disableAudioTrack = false
            disableVideoTrack = false
            disableSubTitleTrack = false

            // These are the indices of the tracks currently selected, read before the buttons are
            // built so the matching button can be pre-checked. The value is -1 when none is
            // selected.
            val video_idx = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
            val audio_idx = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
            val subtitle_idx = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
            val mInfo: Array<ITrackInfo>? = mMediaPlayer?.trackInfo
            if (mInfo != null && mInfo.isNotEmpty()) {
                // This starts at -1 and is incremented before use, so it equals the position in
                // trackInfo (0, 1, 2, …). selectTrack and deselectTrack expect exactly that
                // position, so the counter must advance for every track, including skipped ones.
                var index = -1
                for (trackInfo in mInfo) {
                    index++
                    val trackType = trackInfo.trackType
                    val format = trackInfo.format
                    // Only tracks with an IJK media format are listed
                    if (format != null && format is IjkMediaFormat) {
                        when (trackType) {
                            ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> {
                                subtitleTrackFound = true
                                if (!disableSubTitleTrack) {
                                    // Each group gets exactly one "Disable" entry per call, placed
                                    // above the first track of its type. The flags are reset
                                    // above, so a rebuild adds it again after removeAllViews.
                                    disableSubTitleTrack = true
                                    val rdbtn = RadioButton(mActivity)
                                    rdbtn.text = "Disable"
                                    rdbtn.setTextColor(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                    rdbtn.textSize = 13.0f
                                    rdbtn.buttonTintList =
                                        ColorStateList.valueOf(
                                            ResourcesCompat.getColor(
                                                resources,
                                                R.color.white,
                                                null
                                            )
                                        )
                                    rdbtn.id = 111111
                                    rdbtn.setPadding(0, 0, 16, 0)
                                    rdbtn.onFocusChangeListener =
                                        OnFocusChangeAccountListener(rdbtn)
                                    // When the player reports no selected subtitle track (-1),
                                    // "Disable" starts checked.
                                    if (subtitle_idx == -1) {
                                        rdbtn.isChecked = true
                                        rg_subtitle?.setOnCheckedChangeListener(null)
                                    }
                                    rdbtn.tag = "2"
                                    rg_subtitle?.addView(rdbtn)
                                }
                                val rdbtn = RadioButton(mActivity)
                                rdbtn.text = "${index.toString()}, ${trackInfo.infoInline}"
                                rdbtn.setTextColor(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                                rdbtn.textSize = 13.0f
                                rdbtn.buttonTintList =
                                    ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                if (index == -1)
                                    rdbtn.id = 11111
                                else
                                    rdbtn.id = index
                                rdbtn.setPadding(0, 0, 16, 0)
                                rdbtn.onFocusChangeListener =
                                    OnFocusChangeAccountListener(rdbtn)
                                if (index == subtitle_idx) {
                                    rdbtn.isChecked = true
                                    // The listener is cleared before the pre-checked button is
                                    // added, so adding it to the group cannot trigger selectTrack
                                    // for the track that is already playing. The real listener is
                                    // attached again after addView.
                                    rg_subtitle?.setOnCheckedChangeListener(null)
                                }
                                rdbtn.tag = "2"
                                rg_subtitle?.addView(rdbtn)
                                // The listener maps the checked id straight back to a player
                                // track: the per-track buttons use the track index as their view
                                // id, and 111111 is the subtitle "Disable" button, which deselects
                                // whichever subtitle track was selected when the list was built.
                                // Checking the button that is already selected does nothing.
                                rg_subtitle?.setOnCheckedChangeListener { group, checkedId ->
                                    if (checkedId != subtitle_idx) {
                                        if (checkedId == 111111) {
                                            mMediaPlayer!!.deselectTrack(subtitle_idx)
                                        } else {
                                            mMediaPlayer!!.selectTrack(checkedId)
                                        }
                                    }
                                }
                            }
                            ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {
                                audioTrackFound = true
                                if (!disableAudioTrack) {
                                    disableAudioTrack = true
                                    var rdbtn = RadioButton(mActivity)
                                    rdbtn.text = "Disable"
                                    rdbtn.setTextColor(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                    rdbtn.textSize = 13.0f
                                    rdbtn.buttonTintList =
                                        ColorStateList.valueOf(
                                            ResourcesCompat.getColor(
                                                resources,
                                                R.color.white,
                                                null
                                            )
                                        )
                                    rdbtn.id = 1111111
                                    rdbtn.setPadding(0, 0, 16, 0)
                                    rdbtn.onFocusChangeListener =
                                        OnFocusChangeAccountListener(rdbtn)
                                    if (audio_idx == -1) {
                                        rdbtn.isChecked = true
                                        rg_audio?.setOnCheckedChangeListener(null)
                                    }
                                    rdbtn.tag = "2"
                                    rg_audio?.addView(rdbtn)
                                }
                                val rdbtn = RadioButton(mActivity)
                                rdbtn.text =
                                    "${index.toString()}, ${trackInfo.infoInline}, ${
                                        buildLanguage(
                                            trackInfo.language
                                        )
                                    }"
                                rdbtn.setTextColor(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                                rdbtn.textSize = 13.0f
                                rdbtn.buttonTintList =
                                    ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                if (index == -1)
                                    rdbtn.id = 1111
                                else
                                    rdbtn.id = index
                                rdbtn.setPadding(0, 0, 16, 0)
                                rdbtn.onFocusChangeListener =
                                    OnFocusChangeAccountListener(rdbtn)
                                if (index == audio_idx) {
                                    rdbtn.isChecked = true
                                    rg_audio?.setOnCheckedChangeListener(null)
                                }
                                rdbtn.tag = "2"
                                rg_audio?.addView(rdbtn)
                                // This follows the subtitle handling: 1111111 is the audio
                                // "Disable" id, and any other id is an audio track index passed to
                                // selectTrack.
                                rg_audio?.setOnCheckedChangeListener { group, checkedId ->
                                    if (checkedId != audio_idx) {
                                        if (checkedId == 1111111) {
                                            mMediaPlayer!!.deselectTrack(audio_idx)
                                        } else {
                                            mMediaPlayer!!.selectTrack(checkedId)
                                        }
                                    }
                                }
                            }
                            ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> {
                                videoTrackFound = true
                                if (!disableVideoTrack) {
                                    disableVideoTrack = true
                                    var rdbtn = RadioButton(mActivity)
                                    rdbtn.text = "Disable"
                                    rdbtn.setTextColor(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                    rdbtn.textSize = 13.0f
                                    rdbtn.id = 11111111
                                    rdbtn.buttonTintList =
                                        ColorStateList.valueOf(
                                            ResourcesCompat.getColor(
                                                resources,
                                                R.color.white,
                                                null
                                            )
                                        )
                                    rdbtn.setPadding(0, 0, 16, 0)
                                    rdbtn.onFocusChangeListener =
                                        OnFocusChangeAccountListener(rdbtn)
                                    if (video_idx == -1) {
                                        rdbtn.isChecked = true
                                        rg_video?.setOnCheckedChangeListener(null)
                                    }
                                    rdbtn.tag = "2"
                                    rg_video?.addView(rdbtn)

                                }
                                val rdbtn = RadioButton(mActivity)
                                rdbtn.text = "${index.toString()}, ${
                                    trackInfo.infoInline
                                }"
                                if (index == -1)
                                    rdbtn.id = 111
                                else
                                    rdbtn.id = index
                                rdbtn.setTextColor(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                                rdbtn.textSize = 13.0f
                                rdbtn.buttonTintList =
                                    ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                rdbtn.setPadding(0, 0, 16, 0)
                                rdbtn.onFocusChangeListener =
                                    OnFocusChangeAccountListener(rdbtn)
                                if (index == video_idx) {
                                    rdbtn.isChecked = true
                                    rg_video?.setOnCheckedChangeListener(null)
                                }
                                rdbtn.tag = "2"
                                rg_video?.addView(rdbtn)
                                // This follows the subtitle handling: 11111111 is the video
                                // "Disable" id, and any other id is a video track index passed to
                                // selectTrack.
                                rg_video?.setOnCheckedChangeListener { group, checkedId ->
                                    if (checkedId != video_idx) {
                                        if (checkedId == 11111111) {
                                            mMediaPlayer!!.deselectTrack(video_idx)
                                        } else {
                                            mMediaPlayer!!.selectTrack(checkedId)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A "no track" label is shown for each type with no listed track and hidden
                // otherwise.
                if (!videoTrackFound)
                    no_video_track?.visibility = View.VISIBLE
                else
                    no_video_track?.visibility = View.GONE
                if (!audioTrackFound)
                    no_audio_track?.visibility = View.VISIBLE
                else
                    no_audio_track?.visibility = View.GONE
                if (!subtitleTrackFound)
                    no_subtitle_track?.visibility = View.VISIBLE
                else
                    no_subtitle_track?.visibility = View.GONE
            } else {
                // If the player reports no track info at all, every "no track" label is shown.
                no_video_track?.visibility = View.VISIBLE
                no_audio_track?.visibility = View.VISIBLE
                no_subtitle_track?.visibility = View.VISIBLE
            }
        }
    }

    override fun start() {
        // The player is started only once it can play. The target state is always recorded, so a
        // start requested earlier still expresses the intent to play once the player becomes
        // ready.
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                mMediaPlayer!!.start()
            }
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

    private var episodeCompleteHandler: Handler? = null
    private var episodeCompleteRunnable: Runnable? = null

    fun startEpisodeCompleteRunnable() {
        try {
            var durationInt = 0
            val disableTimerValue =
                loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_AUTOPLAY_EPISODE_SECONDS,
                    AppConst.defaultAutoPlayEpisodeTime
                )
            if (disableTimerValue != null) {
                // The preference is read as whole seconds with an "s" suffix, e.g. "10s" becomes
                // 10. A value without the suffix leaves the duration at 0.
                if (disableTimerValue.endsWith("s")) {
                    val durationStr = disableTimerValue.removeSuffix("s")
                    durationInt = Common.parseIntZero(durationStr)
                }
            }
            // Nothing is scheduled unless episodeCompleteHandler has been set.
            if (episodeCompleteHandler != null) {
                episodeCompleteRunnable = Runnable {
                    if (!((context as Activity).isFinishing) || !(context as Activity).isDestroyed) {
                        // This polls once a second and stops when the playback position, in whole
                        // seconds, equals the configured duration. Otherwise it posts itself
                        // again.
                        if (durationInt == currentPosition / 1000) {
                            stopEpisodeCompleteRunnable()
                        } else {
                            episodeCompleteHandler?.postDelayed(episodeCompleteRunnable!!, 1000)
                        }
                    }
                }
                // Pending callbacks are cleared before posting, so repeated calls leave a single
                // polling chain instead of stacking several.
                stopEpisodeCompleteRunnable()
                episodeCompleteHandler?.postDelayed(episodeCompleteRunnable!!, 1000)
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    fun startMovieTimeUpdateHandler() {
        try {
            // An uninitialised handlerSaveMovieTime or a null runnableSaveMovieTime throws, and
            // the catch turns that into a no-op.
            handlerSaveMovieTime.post(runnableSaveMovieTime!!)
        } catch (ignored: Exception) {
        }
    }

    fun startSeriesTimeUpdateHandler() {
        try {
            // An uninitialised handlerSaveSeriesTime or a null runnableSaveSeriesTime throws, and
            // the catch turns that into a no-op.
            handlerSaveSeriesTime.post(runnableSaveSeriesTime!!)
        } catch (ignored: Exception) {
        }
    }

    fun stop10SecHandler() {
        try {
            // Passing null removes every pending callback and message on handlerSaveStream, not
            // just one runnable.
            handlerSaveStream.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
    }

    fun stopBackgroundPlay() {
        // This clears the player reference held by MediaPlayerService.
        MediaPlayerService.setMediaPlayer(null)
    }

    fun stopEpisodeCompleteRunnable() {
        if (episodeCompleteHandler != null && episodeCompleteHandler != null) {
            episodeCompleteHandler!!.removeCallbacksAndMessages(null)
        }
    }

    fun stopHeaderFooterRunnable() {
        // While SmartersPlayerIJK.lockEnabled is set, pending header/footer callbacks are left in
        // place.
        if (!SmartersPlayerIJK.lockEnabled) {
            if (hideShowHeaderFooterHandler != null && hideShowHeaderFooterHandler != null) {
                hideShowHeaderFooterHandler!!.removeCallbacksAndMessages(null)
            }
        }
    }

    fun stopLockUnlockRunnable() {
        if (hideShowLockUnlockHandler != null && hideShowLockUnlockHandler != null) {
            hideShowLockUnlockHandler!!.removeCallbacksAndMessages(null)
        }
    }

    fun stopMovieSeriesTimeUpdateHandler() {
        // The movie and series handlers are in separate try blocks, so a failure on one side
        // cannot skip the other. The lateinit handler and the !! on the runnable can both throw
        // here.
        try {
            handlerSaveMovieTime.removeCallbacks(runnableSaveMovieTime!!)
            handlerSaveMovieTime.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
        try {
            handlerSaveSeriesTime.removeCallbacks(runnableSaveSeriesTime!!)
            handlerSaveSeriesTime.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
    }

    fun stopPlayback() {
        try {
            // The order matters here: the player is stopped and released before the reference is
            // dropped, and the HUD is detached so it stops reading a released player. Focus is
            // abandoned only when a player existed.
            if (mMediaPlayer != null) {
                mMediaPlayer?.stop()
                mMediaPlayer?.release()
                mMediaPlayer = null
                if (mHudViewHolder != null && mHudViewHolder != null) {
                    mHudViewHolder!!.setMediaPlayer(null)
                }
                mCurrentState = STATE_IDLE
                mTargetState = STATE_IDLE
                audioFocusHelper?.abandonFocus()
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * This formats milliseconds as m:ss or h:mm:ss. For example, 3725000 ms is 3725 s, shown as
     * "1:02:05", and 125000 ms is shown as "02:05". Hours only appear when there is at least one
     * full hour.
     */
    fun stringForTime(timeMs: Int): String? {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        // mFormatBuilder is reused across calls, so it is emptied first.
        mFormatBuilder?.setLength(0)
        return try {
            // If mFormatter is null, toString() on the null result returns the text "null" rather
            // than throwing.
            if (hours > 0) mFormatter?.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() else mFormatter?.format("%02d:%02d", minutes, seconds).toString()
        } catch (ignored: java.lang.Exception) {
            mFormatter?.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    fun suspend() {
        release(false);
    }
}
