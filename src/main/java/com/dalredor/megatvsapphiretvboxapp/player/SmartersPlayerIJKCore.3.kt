package com.dalredor.megatvsapphiretvboxapp.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import tv.danmaku.ijk.media.player.IMediaPlayer

class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl, View.OnClickListener {
    private val TAG: String = SmartersPlayerIJKCore::class.java.simpleName

    // all possible internal states
    private val STATE_ERROR = -1
    private val STATE_PREPARING = 0
    private val STATE_PREPARED = 1
    private val STATE_PLAYING = 3
    private val STATE_PLAYBACK_COMPLETED = 5
    /**
     * Not part of the small state sequence. It equals the player's buffering-end info code and is
     * only passed to statusChange.
     */
    private val STATE_BUFFERING_END = 702

    // mCurrentState is a VideoView object's current state.
    // mTargetState is the state that a method caller intends to reach.
    private var mCurrentState = STATE_PREPARING
    /**
     * Defaults to playing, so a prepared stream starts on its own unless the target is changed.
     */
    private var mTargetState = STATE_PLAYING

    // All the stuff we need for playing and showing a video
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mVideoSarNum = 0
    private var mVideoSarDen = 0
    private var mVideoRotationDegree = 0

    /**
     * Milliseconds. It is applied in the prepared listener once the player can seek.
     */
    private var mSeekWhenPrepared = 0 // recording the seek position while preparing

    private var mActivity: Activity? = null
    private var mMediaPlayer: IMediaPlayer? = null
    private var mMediaController: IMediaController? = null
    private var mRenderView: IRenderView? = null
    private var mHudViewHolder: InfoHudViewHolder? = null

    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null
    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null
    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null

    private var mPrepareStartTime: Long = 0
    private var mPrepareEndTime: Long = 0
    private var mSeekStartTime: Long = 0
    private var mSeekEndTime: Long = 0

    private var mAppContext: Context? = null
    private var subtitleDisplay: TextView? = null
    private var data_typ: String? = null
    private var subtitleStatus: String = ""
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var fontSize: String? = null
    private var type: String? = null
    private var cancel_autoplay: TextView? = null
    private var autoPlayCancelByUser:Boolean = false

    constructor(context: Context) : super(context) {
        mAppContext = context
    }

    constructor(context: Context, activity: Activity) : super(context) {
        mAppContext = context
        mActivity = activity
    }

    private val mPreparedListener = IMediaPlayer.OnPreparedListener { mp ->
        mPrepareEndTime = System.currentTimeMillis()
        // Load cost is the prepare end time minus the prepare start time, in milliseconds.
        if (mHudViewHolder != null) mHudViewHolder!!.updateLoadCost(
            mPrepareEndTime - mPrepareStartTime
        )

        mCurrentState = STATE_PREPARED

        // The outer listener runs before the pending seek and before start(), while the state is
        // already STATE_PREPARED.
        mOnPreparedListener?.onPrepared(mMediaPlayer)
        mMediaController?.setEnabled(true)
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
        val seekToPosition = mSeekWhenPrepared // mSeekWhenPrepared may be changed after seekTo() call
        if (seekToPosition != 0) {
            // A seek position of 0 means no seek was pending.
            seekTo(seekToPosition)
        }
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView?.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
                // Returning here skips start() entirely, so playback waits on the surface resize
                // while mTargetState stays STATE_PLAYING.
                if (mRenderView?.shouldWaitForResize()!! && (mSurfaceWidth != mVideoWidth || mSurfaceHeight != mVideoHeight)) {
                    // Wait for the surface to be resized before starting.
                    return@OnPreparedListener
                }
                // When playback is not wanted, the controller is kept visible (show(0)) only if
                // the video is paused at a position past the start.
                if (mTargetState == STATE_PLAYING) {
                    start()
                    if (mMediaController != null) {
                        mMediaController?.show()
                    }
                } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                    if (mMediaController != null) {
                        mMediaController?.show(0)
                    }
                }
            }
        } else {
            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (mTargetState == STATE_PLAYING) {
                start()
            }
        }
    }

    private val mSizeChangedListener = IMediaPlayer.OnVideoSizeChangedListener { mp, _, _, _, _ ->
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
        mVideoSarNum = mp.videoSarNum
        mVideoSarDen = mp.videoSarDen


        // A zero width or height is not passed on. The render view keeps its last size until a
        // real size arrives.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView?.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
            }
            requestLayout()
        }
    }

    /**
     * Stopped first so the episode-complete runnable cannot fire after playback has completed.
     */
    private val mCompletionListener = IMediaPlayer.OnCompletionListener {
        stopEpisodeCompleteRunnable()

        mCurrentState = STATE_PLAYBACK_COMPLETED
        mTargetState = STATE_PLAYBACK_COMPLETED

        mMediaController?.hide()
        val episode_id = VideoInfo.myObj.currentWindowIndex
        // These data types get no type-specific handling; only the outer completion listener runs.
        if (data_typ == "dfo" || data_typ == "devicedata") {
        }
        else when (Common.getType(mAppContext!!)) {
            "recording" -> {
                stopHeaderFooterRunnable()
                showHeaderFooter()
                autoHideAfterFewSecondsMobile(5000)
            }

            "catch_up" -> {
                stopHeaderFooterRunnable()
                showHeaderFooter()
                autoHideAfterFewSecondsMobile(5000)
            }

            "movies" -> {
                VideoInfo.myObj.recentlyFinishedStreamID = VideoInfo.myObj.streamid
                if (mAppContext is SmartersPlayerIJK) {
                    // The flag and the finished stream id are set before release and finish, so
                    // they are already in place when the screen closes.
                    AppConst.backPressedFromPlayerScreen = true
                    (mAppContext as SmartersPlayerIJK).release(true, true, false)
                    (mAppContext as SmartersPlayerIJK).finish()
                }
            }

            "series" -> {
                // Autoplay needs both an activity and the autoplay setting. When the user
                // cancelled it, the header and footer are shown for 5 seconds instead.
                if (mActivity != null && Common.getisAutoPlayVideos(mAppContext!!)) {
                    VideoInfo.myObj.recentlyFinishedStreamID = VideoInfo.myObj.episodeId ?: ""
                    if (!autoPlayCancelByUser) {
                        playNextEpisode()
                    } else {
                        stopHeaderFooterRunnable()
                        showHeaderFooter()
                        autoHideAfterFewSecondsMobile(5000)
                        // Last-episode test: with 10 episodes the current window index must be 9.
                        // Release is called with a true third argument only then.
                        if (Common.episodeList != null && !Common.episodeList!!.isEmpty() && episode_id == Common.episodeList?.size!! - 1) {
                            AppConst.shouldNotifyContinueWatchingSeriesAdapter = true
                            (mAppContext as SmartersPlayerIJK).release(true, true, true)
                        }
                    }
                } else if (Common.episodeList != null && !Common.episodeList!!.isEmpty() && episode_id == Common.episodeList?.size!! - 1) {
                    (mAppContext as SmartersPlayerIJK).release(true, true, true)
                }
            }

            else -> {
            }

        }


        mOnCompletionListener?.onCompletion(mMediaPlayer)
    }

    private fun playNextEpisode() {
        try {
            hideAutoPlayScreen()
            // The next episode starts by simulating a click on the activity's next-episode view. A
            // missing view or a thrown exception leaves playback where it ended.
            mActivity?.findViewById<LinearLayout>(R.id.ll_next_episode)?.performClick()
        } catch (ex: Exception) {
        }
    }

    /**
     * The state moves to STATE_ERROR before statusChange and the outer handler run, so both see
     * the error state.
     */
    private var mErrorListener = IMediaPlayer.OnErrorListener { mp, what, _extra ->
        Log.d(TAG, "Error: $what,$_extra")

        mCurrentState = STATE_ERROR
        mTargetState = STATE_ERROR
        if (mMediaController != null) {
            mMediaController?.hide()
        }

        statusChange(STATE_ERROR)


        /* If an error handler has been supplied, use it. */
        if (mOnErrorListener != null) {
            // The result of the outer handler is ignored; this listener always reports the error
            // as handled.
            mOnErrorListener?.onError(mMediaPlayer, what, _extra)!!
        }
        true
    }

    private var mSeekCompleteListener = IMediaPlayer.OnSeekCompleteListener {
        mSeekEndTime = System.currentTimeMillis()
        if (mHudViewHolder != null) mHudViewHolder!!.updateSeekCost(
            mSeekEndTime - mSeekStartTime
        )
    }

    /**
     * The outer info listener is called before the internal handling, and its result is ignored.
     */
    private var mInfoListener = IMediaPlayer.OnInfoListener { mp, arg1, arg2 ->
        if (mOnInfoListener != null) {
            mOnInfoListener?.onInfo(mp, arg1, arg2)
        }


        when (arg1) {
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                statusChange(STATE_PREPARED)
                Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:")
            }

            IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> Log.d(
                TAG,
                "MEDIA_INFO_VIDEO_TRACK_LAGGING:"
            )

            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                statusChange(STATE_PREPARING)
                Log.d(TAG, "MEDIA_INFO_BUFFERING_START:")
            }

            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                statusChange(STATE_BUFFERING_END)
                Log.d(TAG, "MEDIA_INFO_BUFFERING_END:")
            }

            IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> Log.d(
                TAG,
                "MEDIA_INFO_BAD_INTERLEAVING:"
            )

            IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:")
            IMediaPlayer.MEDIA_INFO_METADATA_UPDATE -> Log.d(
                TAG,
                "MEDIA_INFO_METADATA_UPDATE:"
            )

            IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE -> Log.d(
                TAG,
                "MEDIA_INFO_UNSUPPORTED_SUBTITLE:"
            )

            IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT -> Log.d(
                TAG,
                "MEDIA_INFO_SUBTITLE_TIMED_OUT:"
            )

            IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED -> {
                // The rotation is stored here as well as passed to the render view.
                mVideoRotationDegree = arg2
                Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: $arg2")
                if (mRenderView != null) mRenderView?.setVideoRotation(arg2)
            }

            IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START -> Log.d(
                TAG,
                "MEDIA_INFO_AUDIO_RENDERING_START:"
            )

            IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH -> {
                Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: $arg2")

            }


            // open input
            10005 -> {
                // Code 10005 has no named constant here; it is treated like the start of
                // buffering.
                statusChange(STATE_PREPARING)
                Log.d(TAG, "MEDIA_INFO_OPEN_INPUT:")
            }
        }

        true
    }

    private var mOnTimedTextListener =
        IMediaPlayer.OnTimedTextListener { mp, text ->
            if (text == null) {
                subtitleDisplay?.visibility = View.GONE
            } else {
                var subtitleData1 = ""
                var subtitleData2 = ""
                val string1 = text.text.replace("{\\b1}", "")
                    .replace("{\\b0}", "")
                    .replace("{\\i1}", "")
                    .replace("{\\i0}", "")
                    .replace("{\\c}", "")
                try {
                    // Strip style tags of the form {...} from each part
                    if (string1.contains("{")) {
                        // Splits on "{" and keeps only the text after the first "}" of each piece.
                        // A piece without "}" (the text before the first tag) is kept whole.
                        // Example: "a{\an8}b" gives "a" and "\an8}b", joined as "ab".
                        val strings1 = string1.split("\\{".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        for (i in strings1) {
                            if (i.contains("}")) {
                                subtitleData2 = i.substring(i.indexOf("}") + 1)
                                subtitleData1 += subtitleData2
                            } else subtitleData1 += i
                        }
                    }
                } catch (_: Exception) {
                }
                try {
                    fontSize = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize
                    )
                    try {
                        // Null size falls back to 20 sp. A value that is not a number leaves the
                        // previous text size in place.
                        subtitleDisplay?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize?.toFloat() ?: 20F)
                    } catch (e: Exception) {
                    }

                    // Text is shown only when subtitleStatus is exactly "visible". Any other value
                    // clears and hides the view, and a null timed text hides it too.
                    if(subtitleStatus == "visible"){
                        subtitleDisplay?.setVisibility(VISIBLE)
                        if(subtitleData1.isNotEmpty()){
                            subtitleDisplay?.text = subtitleData1
                        }else {
                            // No "{" remained after the replacements, so subtitleData1 is still
                            // empty and the text is shown with only the five known tags removed.
                            subtitleDisplay?.text = string1
                        }
                    }else{
                        subtitleDisplay?.text = ""
                        subtitleDisplay?.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }

            }
        }

    private val onClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.cancel_autoplay -> {
                hideAutoPlayScreen()
            }

            else -> {

            }
        }
    }
}
