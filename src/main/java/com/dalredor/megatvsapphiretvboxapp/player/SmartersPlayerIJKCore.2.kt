package com.dalredor.megatvsapphiretvboxapp.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.services.MediaPlayerService
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import java.util.ArrayList
import java.util.Locale
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl,
    View.OnClickListener {
    private var mAppContext: Context? = null
    private var mActivity: Activity? = null
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var mMediaPlayer: IMediaPlayer? = null
    private var mEnableBackgroundPlay = false
    private var mMediaController: IMediaController? = null
    private var mCurrentBufferPercentage = 0
    private var tv_autoplay_next_episode_button: TextView? = null
    private var rl_next_episode: RelativeLayout? = null
    private var iv_next_episode: ImageView? = null
    private var ll_auto_play_next_episode: LinearLayout? = null
    private var cancel_autoplay: TextView? = null
    private var tv_seconds_left: TextView? = null
    private var autoPlayCancelByUser = false
    private var timeLeftStarted = false
    private var hideBecPictureInPicEnabled = false


    private fun attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController!!.setMediaPlayer(this)
            // Anchors the controller to the parent when it is a View, otherwise to this view
            // itself.
            val anchorView = if (this.parent is View) this.parent as View else this
            mMediaController!!.setAnchorView(anchorView)
            // Controls stay disabled until the player is past preparing and not in error.
            mMediaController!!.setEnabled(isInPlaybackState)
        }
    }

    private fun bindSurfaceHolder(
        mp: IMediaPlayer?,
        holder: IRenderView.ISurfaceHolder?
    ) {
        if (mp == null) return
        // A null holder detaches the display from the player instead of binding.
        if (holder == null) {
            mp.setDisplay(null)
            return
        }
        holder.bindToMediaPlayer(mp)
    }


    private fun buildLanguage(language: String?): String {
        // "und" is the ISO 639 code for an undetermined language, and it is used for null or empty
        // input.
        return if (TextUtils.isEmpty(language)) "und" else language!!
    }

    private fun buildResolution(
        width: Int,
        height: Int,
        sarNum: Int,
        sarDen: Int
    ): String {
        val res = StringBuilder()
        res.append(width)
        res.append(" x ")
        res.append(height)
        // The aspect ratio is appended only when it is not 1:1 or unset. For example, 720, 576,
        // 16, 15 gives "720 x 576[16:15]", while 1920, 1080, 1, 1 gives "1920 x 1080".
        if (sarNum > 1 || sarDen > 1) {
            res.append("[")
            res.append(sarNum)
            res.append(":")
            res.append(sarDen)
            res.append("]")
        }
        return res.toString()
    }

    private fun buildTimeMilli(duration: Long): String {
        val totalSeconds = duration / 1000
        val hours = totalSeconds / 3600
        val remainder = totalSeconds % 3600
        val minutes = remainder / 60
        val seconds = totalSeconds % 60
        // All values are derived before this check, but a duration of 0 or below always shows
        // "--:--". For example, 3725000 ms is 1 h 2 min 5 s and gives "01:02:05". 65000 ms gives
        // "01:05". At 100 hours or more the hour field is not zero-padded.
        return if (duration <= 0) {
            "--:--"
        } else if (hours >= 100) {
            String.format(
                Locale.US,
                "%d:%02d:%02d",
                hours,
                minutes,
                seconds
            )
        } else if (hours > 0) {
            String.format(
                Locale.US,
                "%02d:%02d:%02d",
                hours,
                minutes,
                seconds
            )
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    private fun buildTrackType(type: Int): String {
        val context = this.context
        return when (type) {
            ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> context.getString(R.string.TrackType_video)
            ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> context.getString(R.string.TrackType_audio)
            ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE -> context.getString(R.string.TrackType_subtitle)
            ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> context.getString(R.string.TrackType_timedtext)
            ITrackInfo.MEDIA_TRACK_TYPE_METADATA -> context.getString(R.string.TrackType_metadata)
            ITrackInfo.MEDIA_TRACK_TYPE_UNKNOWN -> context.getString(R.string.TrackType_unknown)
            else -> context.getString(R.string.TrackType_unknown)
        }
    }

    private var timeLeftToAutoplay = 0
    private var currentWindowIndex = 0
    private var episodeCompleteHandler: Handler? = null
    private var episodeCompleteRunnable: Runnable? = null


    private fun checkTimeOfEpisode(sec: Int) {
        try {
            if (episodeCompleteHandler != null) {
                SmartersLog.e(
                    " Player",
                    "inside checkTimeOfEpisode() duration: " + getDuration()
                )

                // A duration of 0 or -1 skips the whole check and posts no further tick, so the
                // countdown stops until this method is called again.
                if (getDuration().toInt() != 0 && getDuration().toInt() != -1) {
                    // Starts the countdown once fewer than sec whole seconds remain. Both values
                    // are in milliseconds, so a 600000 duration at position 590500 leaves 600 -
                    // 590 = 10 seconds. Each tick then takes one off timeLeftToAutoplay.
                    if (getDuration() / 1000 - getCurrentPosition() / 1000 < sec) {
                        timeLeftStarted = true
                        timeLeftToAutoplay--
                    }
                    // The overlay is refreshed only while the countdown runs and is above zero.
                    // Once it reaches 0 or 1, the next branch hands over to the next episode.
                    if (timeLeftToAutoplay < sec && timeLeftToAutoplay != 0 && timeLeftStarted) {
                        if (tv_seconds_left != null) {
                            tv_seconds_left!!.text = timeLeftToAutoplay.toString()
                        }

                        if (tv_autoplay_next_episode_button != null && cancel_autoplay != null) {
                            // Focus moves to the autoplay button only when neither overlay control
                            // already has it, so a user's focus is not taken away on every tick.
                            if (!tv_autoplay_next_episode_button!!.isFocused && !cancel_autoplay!!.isFocused) {

                                stopHeaderFooterRunnable()
                                autoHideAfterFewSecondsMobile(0)

                                tv_autoplay_next_episode_button!!.requestFocus()
                            }
                        }

                        hideBecPictureInPicEnabled = false
                        if (rl_next_episode != null && rl_next_episode!!.visibility == GONE && !hideBecPictureInPicEnabled) {
                            rl_next_episode!!.visibility = VISIBLE
                            if (iv_next_episode != null) {
                                if(Common.episodeList != null && !Common.episodeList!!.isEmpty()){
                                    // Advances to the next episode, wrapping from the last entry
                                    // back to index 0.
                                    if (currentWindowIndex == Common.episodeList!!.size - 1) {
                                        // Last Episode in array
                                        currentWindowIndex = 0
                                    } else {
                                        currentWindowIndex++
                                    }
                                    if (Common.episodeList!!.size > 1 && currentWindowIndex <= Common.episodeList!!.size - 1) {
                                        var imgURL: String? = null
                                        val episodeList = Common.episodeList
                                        if (episodeList != null) {
                                            val movie_image = episodeList!![currentWindowIndex]
                                            if (movie_image != null) {
                                                imgURL = movie_image!!.movieImage
                                            }
                                        }

                                        try {
                                            Glide.with(mAppContext!!)
                                                .load(imgURL)
                                                .into(iv_next_episode!!)
                                        } catch (ex: Exception) {
                                        }
                                    }
                                    if (cancel_autoplay != null) {
                                        cancel_autoplay!!.setOnClickListener(View.OnClickListener {
                                            hideAutoPlayScreen()
                                        })
                                    }
                                    if (tv_autoplay_next_episode_button != null) {
                                        tv_autoplay_next_episode_button!!.setOnClickListener(View.OnClickListener { playNextEpisode() })
                                    }
                                    if (ll_auto_play_next_episode != null) {
                                        ll_auto_play_next_episode!!.setOnClickListener(View.OnClickListener { playNextEpisode() })
                                    }

                                }
                            }
                        }

                        // Any pending tick is removed before the next one is posted, so only one
                        // runnable is ever queued on the handler.
                        stopEpisodeCompleteRunnable()
                        if (episodeCompleteHandler != null)
                            episodeCompleteHandler!!.postDelayed(episodeCompleteRunnable!!, 1000)
                    } else if (timeLeftToAutoplay == 0 || timeLeftToAutoplay == 1) {
                        stopEpisodeCompleteRunnable()
                        if (!autoPlayCancelByUser) {
                            playNextEpisode()
                        }

                    } else { // countdown not running yet: check again in a second
                        stopEpisodeCompleteRunnable()
                        if (episodeCompleteHandler != null)
                            episodeCompleteHandler!!.postDelayed(episodeCompleteRunnable!!, 1000)
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    private fun getStreamStatus(
        opened_stream_id: String,
        userIdReferred: Int
    ): ArrayList<ContinueWatchingMoviesSeriesClass>? {
        val movieListFromHistoryList: ArrayList<ContinueWatchingMoviesSeriesClass>?
        var repo = Common.repo
        // Returns null, rather than an empty list, when no repository is available.
        movieListFromHistoryList = if (repo != null) {
            repo.getStreamStatusInRecentWatch(opened_stream_id, userIdReferred)
        } else {
            null
        }
        return movieListFromHistoryList
    }

    private fun initBackground() {
        mEnableBackgroundPlay =
            Common.getEnableBackgroundPlay(mAppContext!!)
        if (mEnableBackgroundPlay == true) {
            // With background play on, the player is taken from the service rather than owned by
            // this view, and the HUD is pointed at that same instance.
            MediaPlayerService.intentToStart(context)
            mMediaPlayer = MediaPlayerService.mediaPlayer
            if (mHudViewHolder != null) mHudViewHolder!!.setMediaPlayer(mMediaPlayer)
        }
    }

    private val STATE_ERROR: Int
    private var STATE_IDLE: Int
    private val STATE_PREPARING: Int

    private var mCurrentState: Int
    private var mTargetState: Int

    private var audioFocusHelper: AudioFocusHelper? = null


    /**
     * Render views
     */
    private val mAllRenders: MutableList<Int> = ArrayList()
    private val RENDER_SURFACE_VIEW: Int
    private val RENDER_TEXTURE_VIEW: Int
    private var RENDER_NONE: Int
    private var mCurrentRenderIndex = 0
    private var mCurrentRender = 0


    private var subtitleDisplay: TextView? = null
    private var fontSize: String? = null
    private var mHudViewHolder: InfoHudViewHolder? = null


    private fun initRenders() {
        mAllRenders.clear()
        if (Common.getEnableSurfaceView(mAppContext!!)) mAllRenders.add(
            RENDER_SURFACE_VIEW
        )
        if (Common.getEnableTextureView(mAppContext!!)) mAllRenders.add(
            RENDER_TEXTURE_VIEW
        )
        if (Common.getEnableNoView(mAppContext!!)) mAllRenders.add(RENDER_NONE)
        // When no render option is enabled, this falls back to the surface view so the list is
        // never empty. mCurrentRenderIndex must still be a valid index into it.
        if (mAllRenders.isEmpty()) mAllRenders.add(RENDER_SURFACE_VIEW)
        mCurrentRender = mAllRenders[mCurrentRenderIndex]
        setRender(mCurrentRender)
    }


    /**
     * mActivity and mAppContext must be set before this runs, because the helper and both init
     * calls dereference them with !!.
     */
    private fun initVideoView(context: Context) {
        audioFocusHelper = AudioFocusHelper(mActivity!!)
        loginPreferencesSharedPref =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // Runs before initRenders so that, with background play on, mMediaPlayer is the service's
        // player before a render is chosen.
        initBackground()
        initRenders()
        mVideoWidth = 0
        mVideoHeight = 0
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        mCurrentState = STATE_IDLE
        mTargetState = STATE_IDLE
        // A missing preference gives the default size. The "" fallback, or any non-numeric value,
        // makes toFloat throw, and the catch then keeps the TextView's own size.
        fontSize = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize) ?: ""
        subtitleDisplay = TextView(context)
        try {
            subtitleDisplay?.textSize = (if (fontSize != null) fontSize!!.toFloat() else 20f)
        } catch (e: Exception) {
        }
        subtitleDisplay?.setTextColor(
            ResourcesCompat.getColor(
                context.resources,
                R.color.white,
                null
            )
        )
        subtitleDisplay?.gravity = Gravity.CENTER
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM
        // The 40 is in pixels and keeps subtitles above the bottom edge.
        layoutParams.setMargins(0, 0, 0, 40)
        addView(subtitleDisplay, layoutParams)
    }

    /**
     * True only with a player that is not idle, preparing or in error.
     */
    private val isInPlaybackState: Boolean
        get() = (mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING)

}
