/*
 * Plays one pane of a multi-screen TV layout. It is a FrameLayout that owns an IMediaPlayer,
 * either ijkplayer or the platform player, attaches it to a surface or texture render view, and
 * drives the pane's loading, status, play/pause and track-menu views that setActivity hands in.
 * setVideoURI stores the uri and calls openVideo, which builds the player in createPlayer, wires
 * the listener fields and prepares asynchronously; the render callback opens the video or rebinds
 * the player when a surface appears. Player events pass through the info, error and completion
 * listeners into statusChange, which updates the pane, builds the track menus once video renders,
 * and reopens a failed stream after 3000 ms up to five times. Two kinds of state are kept apart:
 * mCurrentState and mTargetState gate player calls, while status holds the last UI state.
 */
package com.dalredor.megatvsapphiretvboxapp.player

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PixelFormat
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.FontSizeAdapterPlayer
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnFontSizeSelectionListener
import com.dalredor.megatvsapphiretvboxapp.services.MediaPlayerService
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.TextureRenderView
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.io.File
import java.io.IOException
import java.util.Locale
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.TextureMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

/**
 * Works as a MediaController.MediaPlayerControl, so a controller can drive start, pause and
 * seekTo. Those calls reach the player only in a playback state; otherwise the request is recorded
 * in mTargetState or mSeekWhenPrepared and applied when preparation finishes.
 */
class SmartersPlayerIJKMultiscreen1 : FrameLayout, MediaController.MediaPlayerControl {

    private val TAG = "SmartersPlayerMulti1"
    /**
     * Last uri given to setVideoURI, which openVideo reads on every open and reopen. When retries
     * are given up, statusChange sets it to null, so neither a later openVideo nor
     * restartPlayerIfNeeded can reopen that stream.
     */
    var mUri: Uri? = null

    /**
     * Request headers passed to setDataSource for non-file uris. Every path into setVideoURI shown
     * here passes null.
     */
    private var mHeaders: Map<String, String>? = null
    /**
     * Preferences for the subtitle font size and user agent, also written with the chosen audio,
     * video and subtitle tracks. initVideoView assigns it before anything else reads it.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * Fixed answers for the MediaPlayerControl can* queries: this view always reports that pausing
     * and seeking in both directions are allowed.
     */
    private val mCanPause = true
    private val mCanSeekBack = true
    private val mCanSeekForward = true
    /**
     * Surface holder of the current render view. onSurfaceCreated sets it and onSurfaceDestroyed
     * clears it; openVideo returns at once while it is null, so playback always waits for a
     * surface.
     */
    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null
    /**
     * Shared state codes. mCurrentState and mTargetState take the values from ERROR to
     * PLAYBACK_COMPLETED, while STATE_BUFFERING_END is only ever passed to statusChange and so
     * appears only in status.
     */
    private val STATE_ERROR = -1
    private val STATE_IDLE = 0
    private val STATE_PREPARING = 1
    private val STATE_PREPARED = 2
    private val STATE_PLAYING = 3
    private val STATE_PAUSED = 4
    private val STATE_PLAYBACK_COMPLETED = 5
    private val STATE_BUFFERING_END = 6
    /**
     * UI state last given to statusChange, readable from outside. It can differ from
     * mCurrentState: mCurrentState turns PREPARED in the prepared listener, but status turns
     * PREPARED only when the info listener reports that video rendering has started.
     */
    var status = STATE_IDLE
    /**
     * Optional controller; every call on it is null-guarded, and onKeyDown handles media keys only
     * when one is attached.
     */
    private var mMediaController: IMediaController? = null
    /**
     * Context used for settings, system services and resources. The constructors set it to the
     * same activity that mActivity holds, but setContext can replace it, so every
     * activity-specific branch first checks that it is a MultiScreenIJKActivity.
     */
    private var mAppContext: Context? = null
    private var mActivity: Activity? = null
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0
    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null
    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null
    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null
    /**
     * Last buffering percentage reported through mBufferingUpdateListener; openVideo resets it to
     * 0 for each new player.
     */
    private var mCurrentBufferPercentage = 0
    /**
     * Position in ms to seek to once the player is prepared. Example: seekTo(30000) during
     * PREPARING stores 30000; the prepared listener then calls seekTo(30000) again, which now
     * seeks and resets the field to 0.
     */
    private var mSeekWhenPrepared = 0
    /**
     * What the player is doing now; isInPlaybackState reads it to decide whether direct player
     * calls are allowed.
     */
    private var mCurrentState = STATE_IDLE
    /**
     * What the caller asked for. start() sets PLAYING even before preparation, and the prepared
     * listener and onSurfaceChanged start playback only while it is PLAYING.
     */
    private var mTargetState = STATE_IDLE
    /**
     * Read from settings in initBackground; when true, the player is taken from MediaPlayerService
     * at construction instead of being created here.
     */
    private var mEnableBackgroundPlay = false
    private var mHudViewHolder: InfoHudViewHolder? = null

    /**
     * Render code meaning no view, with a private setter; RENDER_SURFACE_VIEW and
     * RENDER_TEXTURE_VIEW are the other two codes that setRender accepts.
     */
    var RENDER_NONE = 0
        private set

    /**
     * Current render view. setRenderView swaps it, and every surface callback ignores a holder
     * whose render view is not this one.
     */
    var mRenderView: IRenderView? = null
    val RENDER_SURFACE_VIEW = 1
    val RENDER_TEXTURE_VIEW = 2
    /**
     * Number of delayed reopen attempts made in statusChange since playback last went well. It is
     * reset to 0 on PREPARED, BUFFERING_END and PLAYING, and by setVideoURI for each new uri.
     */
    var retryCount = 0
    /**
     * True while a retry has been scheduled; set back to false when retries are given up.
     */
    var retrying = false
    /**
     * Retry limit. Errors with retryCount 0 to 4 schedule attempts 1 to 5; the next error, seen
     * with retryCount already at 5, stops playback and shows the error status.
     */
    private val maxRetry = 5
    /**
     * Flags used in showSubTitle. The first track of each type sets its flag and adds the single
     * Disable option for that type ahead of the track options.
     */
    private var disableAudioTrack = false
    private var disableVideoTrack = false
    private var disableSubTitleTrack = false
    /**
     * Render codes enabled in settings, filled by initRenders in the order surface, texture, none.
     */
    private val mAllRenders = ArrayList<Int>()
    private var mCurrentRenderIndex = 0
    private var mCurrentRender = RENDER_NONE
    /**
     * Aspect ratio modes that toggleAspectRatio cycles through; the index into this array also
     * picks the label shown.
     */
    private val s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT,
        IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT,
        IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )
    /**
     * Starts at 3, the match-parent mode; each toggle moves 3, 4, 5, 0, 1, 2, 3 and so on.
     */
    private var mCurrentAspectRatioIndex = 3
    private var mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex]
    /**
     * TextView that initVideoView adds at the bottom of this frame; the timed-text listener fills
     * it and sets its visibility.
     */
    private var subtitleDisplay: TextView? = null
    /**
     * Read through showOrHideSubtitles. The timed-text listener shows the subtitle view only while
     * this value is exactly visible.
     */
    var subtitleStatus: String = "visible"
    /**
     * Set when statusChange reaches STATE_PREPARED and stays true afterwards; exposed as
     * playerIsPrepared.
     */
    private var playerPrepared = false
    /**
     * Copies the size and sample aspect ratio from the player itself rather than from the callback
     * arguments. It resizes the render view and requests a layout only when both dimensions are
     * non-zero, so a 0 by 0 report leaves the current layout untouched.
     */
    var mSizeChangedListener = IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sarNum, sarDen ->
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
        mVideoSarNum = mp.videoSarNum
        mVideoSarDen = mp.videoSarDen
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
            mRenderView?.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
            requestLayout()
        }
    }
    /**
     * Runs when prepareAsync finishes. It marks PREPARED, notifies the outside listener, applies
     * any pending seek, and then starts playback if the caller already asked for it. The sample
     * aspect ratio used here is the one last stored by the size listener.
     */
    var mPreparedListener = IMediaPlayer.OnPreparedListener { mp ->
        mCurrentState = STATE_PREPARED
        mOnPreparedListener?.onPrepared(mMediaPlayer)
        mMediaController?.setEnabled(true)

        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight

        // Copy the value first, because seekTo in a playback state resets mSeekWhenPrepared to 0.
        val seekToPosition = mSeekWhenPrepared
        if (seekToPosition != 0) {
            seekTo(seekToPosition)
        }

        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView?.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)

                // Start now only if the render view does not need to wait for a resize or the
                // surface already matches the video. Otherwise playback is left to
                // onSurfaceChanged, which tests the same condition once the surface reports its
                // size.
                if ((mRenderView != null && !mRenderView!!.shouldWaitForResize()) || (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight)) {
                    if (mTargetState == STATE_PLAYING) {
                        start()
                        mMediaController?.show()
                    }
                }
            }
        } else {
            // With an unknown 0 by 0 size there is nothing to fit, so a requested start happens
            // right away.
            if (mTargetState == STATE_PLAYING) {
                start()
            }
        }
    }
    /**
     * End of media. Both states become PLAYBACK_COMPLETED, but the UI is sent through
     * statusChange(STATE_ERROR), so a finished stream takes the same delayed reopen path as a
     * failure until the retries run out.
     */
    private val mCompletionListener = IMediaPlayer.OnCompletionListener { mp ->
        mCurrentState = STATE_PLAYBACK_COMPLETED
        mTargetState = mCurrentState
        mMediaController?.hide()
        statusChange(STATE_ERROR)
        if (mOnCompletionListener != null) mOnCompletionListener!!.onCompletion(mMediaPlayer)
    }
    /**
     * Forwards every info event to the outside listener first, then maps four event codes to UI
     * states through statusMap; a code not in the map changes nothing. Always returns true.
     */
    private val mInfoListener: IMediaPlayer.OnInfoListener = object : IMediaPlayer.OnInfoListener {
        override fun onInfo(mp: IMediaPlayer, arg1: Int, arg2: Int): Boolean {
            if (mOnInfoListener != null) {
                mOnInfoListener!!.onInfo(mp, arg1, arg2)
            }

            // Define a map to group related statuses together
            val statusMap = mapOf(
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START to STATE_PREPARED,
                IMediaPlayer.MEDIA_INFO_OPEN_INPUT to STATE_PREPARING,
                IMediaPlayer.MEDIA_INFO_BUFFERING_START to STATE_PREPARING,
                IMediaPlayer.MEDIA_INFO_BUFFERING_END to STATE_BUFFERING_END
            )

            // Handle statuses based on the map
            statusMap[arg1]?.let { statusChange(it) }

            // Apart from logging, only a rotation change acts. The degree is kept in
            // mVideoRotationDegree, so a render view installed later through setRenderView gets
            // the same rotation.
            when (arg1) {
                IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:")
                IMediaPlayer.MEDIA_INFO_BUFFERING_START -> Log.d(TAG, "MEDIA_INFO_BUFFERING_START:")
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> Log.d(TAG, "MEDIA_INFO_BUFFERING_END:")
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:")
                IMediaPlayer.MEDIA_INFO_OPEN_INPUT -> Log.d(TAG, "MEDIA_INFO_OPEN_INPUT:")
                IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH -> Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: $arg2")
                IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:")
                IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:")
                IMediaPlayer.MEDIA_INFO_METADATA_UPDATE -> Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:")
                IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE -> Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:")
                IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT -> Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:")
                IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED -> {
                    mVideoRotationDegree = arg2
                    Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: $arg2")
                    mRenderView?.setVideoRotation(arg2)
                }
                IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START -> Log.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:")
                else -> {
                }
            }

            return true
        }
    }

    /**
     * Any player error sets both states to ERROR, hides the controller and runs statusChange,
     * which schedules a reopen or gives up. The outside listener hears the error last, and the
     * method always returns true.
     */
    private val mErrorListener: IMediaPlayer.OnErrorListener = object : IMediaPlayer.OnErrorListener {
        override fun onError(mp: IMediaPlayer?, framework_err: Int, impl_err: Int): Boolean {
            Log.d(TAG, "Error: ${framework_err},${impl_err}")
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState

            mMediaController?.hide()

            statusChange(STATE_ERROR)

            if (mOnErrorListener != null) mOnErrorListener!!.onError(mMediaPlayer, framework_err, impl_err)

            return true
        }
    }
    private var audioManager: AudioManager? = null
    /**
     * Shows one subtitle cue. A null cue hides the view. Otherwise five fixed brace tags are
     * removed; if any brace remains, only the text after each closing brace is kept. The font size
     * is read again from preferences on every cue, so a size saved by the font dialog appears with
     * the next cue.
     */
    private val mOnTimedTextListener = IMediaPlayer.OnTimedTextListener { mp, text ->
        if (text == null) {
            subtitleDisplay?.visibility = GONE

            return@OnTimedTextListener
        }

        val timeText = text.text
        // Each literal is removed verbatim wherever it occurs; any other brace tag is left for the
        // split below.
        val cleanedSubtitle = timeText.replace("{\\b1}", "")
            .replace("{\\b0}", "")
            .replace("{\\i1}", "")
            .replace("{\\i0}", "")
            .replace("{\\c}", "")

        val stringBuilder = StringBuilder()

        // An exception while parsing keeps whatever was already appended; the cleaned text is
        // shown instead only when nothing was appended.
        try {
            // Example: {\an8}Hello {\pos(1,2)}world splits into an empty part, \an8}Hello and
            // \pos(1,2)}world. Each part keeps what follows its first closing brace, giving Hello
            // world.
            if (cleanedSubtitle.contains("{")) {
                // Split the subtitle on every opening brace
                val regex = "\\{".toRegex()
                val result = regex.split(cleanedSubtitle)

                var fin: List<String> = result

                // Drop the trailing empty parts.
                run {
                    if (result.isNotEmpty()) {
                        // Use an iterator with reverse iteration
                        val iterator = result.listIterator(result.size)
                        // Walks back from the end. For the parts a, empty, empty, it reaches a at
                        // index 0, nextIndex() gives 0 and take(1) keeps only a. If every part is
                        // empty, the loop ends without returning and fin becomes the empty list.
                        while (iterator.hasPrevious()) {
                            // Check if the current element is not empty
                            if (iterator.previous().isNotEmpty()) {
                                fin = result.take(iterator.nextIndex() + 1)
                                return@run
                            }
                        }
                    }

                    // Every part is empty
                    fin = emptyList()
                }


                // Process the final result
                fin.forEach { str ->
                    val replacedStr = if (str.contains("}")) {
                        // Append the substring after "}" while preserving spaces
                        str.substring(str.indexOf("}") + 1)
                    } else {
                        // Append the original string if "}" is not present
                        str
                    }
                    stringBuilder.append(replacedStr)
                }
            }
        } catch (_: Exception) {
        }


        // Open a saved preference.
        val subtitleFontSize = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE,
            AppConst.defaultSubtitleFontSize)
        // A stored size that is not a number throws in toFloat; the exception is ignored and the
        // previous text size stays. A null preference value uses 20 sp.
        try {

            subtitleDisplay?.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                subtitleFontSize?.toFloat() ?: 20F)
        } catch (_: Exception) {
        }
        // Visibility follows subtitleStatus on every cue, so text set while hidden is still
        // updated but not shown.
        if (showOrHideSubtitles == "visible") {
            subtitleDisplay?.visibility = VISIBLE
        } else subtitleDisplay?.visibility = GONE

        // The parsed text is used only when it is non-empty. For a cue like {x}, the parts are an
        // empty string and x}, so nothing is appended and the cleaned text {x} is shown as is.
        if (stringBuilder.isNotEmpty()) {
            subtitleDisplay?.text = stringBuilder.toString()
        } else {
            subtitleDisplay?.text = cleanedSubtitle
        }
    }

    /**
     * Each constructor casts the context to MultiScreenIJKActivity, so this view can only be
     * created in that activity; any other context throws ClassCastException. All property
     * initializers, including those declared further down, run before this body, so initVideoView
     * finds them set.
     */
    constructor(context: Context) : super(context) {
        mAppContext = context
        mActivity = context as MultiScreenIJKActivity
        initVideoView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mAppContext = context
        mActivity = context as MultiScreenIJKActivity
        initVideoView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mAppContext = context
        mActivity = context as MultiScreenIJKActivity
        initVideoView(context)
    }

    /**
     * Video size and sample aspect ratio last reported by the player. 0 means unknown, and
     * setRenderView skips applying any value that is not positive.
     */
    private var mVideoWidth = 0

    private var mVideoHeight = 0
    private var mVideoSarNum = 0
    private var mVideoSarDen = 0

    /*
     * add the controller view.
     */
    private fun attachMediaController() {
        // Called only from setMediaController, so the controller is bound to this view only if a
        // player already exists at that moment. Otherwise the controller is stored but not
        // attached.
        if (mMediaPlayer != null && mMediaController != null) {

            mMediaController!!.setMediaPlayer(this)
            // Anchors to the parent when the parent is a View, and to this frame otherwise.
            val anchorView = if (this.parent is View) this.parent as View else this
            mMediaController!!.setAnchorView(anchorView)
            mMediaController!!.setEnabled(isInPlaybackState())
        }
    }

    /**
     * Follows the surface lifecycle of the current render view. Each method first drops events
     * from a render view that has since been replaced, so a late callback from a removed view
     * cannot bind or release the player.
     */
    var mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceChanged(holder: IRenderView.ISurfaceHolder, format: Int, w: Int, h: Int) {
            if (holder.renderView != mRenderView) {
                return
            }

            // Records the surface size, then starts playback when the caller wants PLAYING, a
            // player exists and the surface fits. A pending seek is applied first; seekTo either
            // seeks at once or keeps the value for the prepared listener.
            mSurfaceWidth = w
            mSurfaceHeight = h
            val isValidState = mTargetState == STATE_PLAYING
            val hasValidSize = (mRenderView != null && !mRenderView!!.shouldWaitForResize()) || (mVideoWidth == w && mVideoHeight == h)
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        // A new surface rebinds an existing player, or opens the video when there is none. This
        // covers setVideoURI having run before any surface existed, when its openVideo call
        // returned early.
        override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
            if (holder.renderView != mRenderView) {
                return
            }

            mSurfaceHolder = holder
            if (mMediaPlayer != null) {
                bindSurfaceHolder(mMediaPlayer, holder)
            } else {
                openVideo()
            }
        }

        // Only detaches the display. The player keeps its state and keeps running, so a later
        // onSurfaceCreated can bind it again.
        override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
            if (holder.renderView != mRenderView) {
                return
            }

            mSurfaceHolder = null
            releaseWithoutStop()
        }
    }

    /**
     * A null holder clears the player's display; a null player is ignored.
     */
    private fun bindSurfaceHolder(mp: IMediaPlayer?, holder: IRenderView.ISurfaceHolder?) {
        if (mp == null) return

        if (holder == null) {
            mp.setDisplay(null)
        } else {
            holder.bindToMediaPlayer(mp)
        }
    }

    /**
     * Order matters. Preferences come first, initBackground may take a player from the service
     * before initRenders builds the render view, and the subtitle view is added after the render
     * view, so the FrameLayout draws it on top at that point.
     */
    private fun initVideoView(context: Context) {
        loginPreferencesSharedPref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        initBackground()
        initRenders()
        mVideoWidth = 0
        mVideoHeight = 0
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()

        mCurrentState = STATE_IDLE
        mTargetState = mCurrentState

        //add subtitles
        val subtitleFontSize = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE,
            AppConst.defaultSubtitleFontSize)

        subtitleDisplay = TextView(context)
        try {

            subtitleDisplay?.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                subtitleFontSize?.toFloat() ?: 20F)
        } catch (_: Exception) {
        }
        subtitleDisplay?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
        subtitleDisplay?.gravity = Gravity.CENTER
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM)
        // A 40 px bottom margin, as setMargins takes pixels.
        params.setMargins(0, 0, 0, 40)
        addView(subtitleDisplay, params)
    }

    /**
     * Swaps render views. The old view loses its callback and the player's display and is removed.
     * The new one gets the known size, sample ratio and rotation and is centred at wrap-content
     * size. Passing null only removes the old view.
     */
    fun setRenderView(renderView: IRenderView?) {
        if (mRenderView != null) {
            // Detach the player from the old surface before its view leaves the hierarchy.
            if (mMediaPlayer != null) mMediaPlayer!!.setDisplay(null)

            val renderUIView = mRenderView!!.view
            mRenderView!!.removeRenderCallback(mSHCallback)
            mRenderView = null
            removeView(renderUIView)
        }

        if (renderView == null) {
            return
        }

        mRenderView = renderView
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            renderView.setVideoSize(mVideoWidth, mVideoHeight)
        }
        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
        }

        val renderUIView = if (mRenderView != null) {
            mRenderView!!.view
        } else {
            null
        }
        val lp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        if (renderUIView != null) {
            renderUIView.layoutParams = lp
        }
        addView(renderUIView)

        // Registering the callback lets onSurfaceCreated later bind the player or open the video
        // for this view.
        mRenderView!!.addRenderCallback(mSHCallback)
        mRenderView!!.setVideoRotation(mVideoRotationDegree)
    }

    /**
     * Maps a render code to a new render view. A code that matches none of the three only logs an
     * error and keeps the current view.
     */
    fun setRender(render: Int) {
        when (render) {
            RENDER_NONE -> setRenderView(null)

            RENDER_TEXTURE_VIEW -> {
                // A texture view is bound at once to an existing player and given its size, sample
                // ratio and current aspect mode. A surface view instead relies on onSurfaceCreated
                // to bind the player or open the video.
                val textureRenderView = TextureRenderView(mAppContext!!)
                if (mMediaPlayer != null) {
                    textureRenderView.surfaceHolder.bindToMediaPlayer(mMediaPlayer!!)
                    textureRenderView.setVideoSize(
                        mMediaPlayer?.videoWidth!!,
                        mMediaPlayer?.videoHeight!!
                    )
                    textureRenderView.setVideoSampleAspectRatio(
                        mMediaPlayer?.videoSarNum!!,
                        mMediaPlayer?.videoSarDen!!
                    )
                    textureRenderView.setAspectRatio(mCurrentAspectRatio)
                }
                setRenderView(textureRenderView)
            }

            RENDER_SURFACE_VIEW -> {
                val surfaceRenderView = SurfaceRenderView(mAppContext!!)
                setRenderView(surfaceRenderView)
            }

            else -> Log.e(TAG, String.format(Locale.getDefault(), "invalid render %d\n", render))
        }
    }

    /**
     * Parses the string into a uri. A plain path has no scheme, which openVideo can route to a
     * file data source.
     */
    fun setVideoPath(path: String?, fullScreen: Boolean, videoTitle: String?) {
        val parse = Uri.parse(path)
        setVideoURI(parse, fullScreen, videoTitle)
    }

    fun setVideoURI(uri: Uri, fullScreen: Boolean, videoTitle: String?) {
        setVideoURI(uri, null, fullScreen, videoTitle)
    }

    /**
     * Starting a new uri resets the pending seek and the retry count, stops and releases any
     * running player, then opens. If no surface exists yet, openVideo returns and onSurfaceCreated
     * opens the video later.
     */
    private fun setVideoURI(uri: Uri, headers: Map<String, String>?, fullScreen: Boolean, videoTitle: String?) {
        mUri = uri
        mHeaders = headers
        mSeekWhenPrepared = 0
        retryCount = 0
        isFullscreen = fullScreen

        stopPlayback()
        openVideo()
        requestLayout()
        invalidate()
    }

    /**
     * Example: with only texture and no-view enabled, the list is texture then none, and index 0
     * picks texture. With nothing enabled, surface is used.
     */
    private fun initRenders() {
        mAllRenders.clear()
        if (Common.getEnableSurfaceView(mAppContext!!)) mAllRenders.add(RENDER_SURFACE_VIEW)

        if (Common.getEnableTextureView(mAppContext!!)) mAllRenders.add(RENDER_TEXTURE_VIEW)

        if (Common.getEnableNoView(mAppContext!!)) mAllRenders.add(RENDER_NONE)

        if (mAllRenders.isEmpty()) mAllRenders.add(RENDER_SURFACE_VIEW)

        mCurrentRender = mAllRenders[mCurrentRenderIndex]
        setRender(mCurrentRender)
    }

    /**
     * Background play is read from settings only when a context exists; the service player then
     * becomes this pane's player before any render view is built.
     */
    private fun initBackground() {
        if (mAppContext != null) mEnableBackgroundPlay = Common.getEnableBackgroundPlay(mAppContext!!)

        if (mEnableBackgroundPlay) {
            MediaPlayerService.intentToStart(context)
            mMediaPlayer = MediaPlayerService.getMediaPlayer()
            if (mHudViewHolder != null) mHudViewHolder!!.setMediaPlayer(mMediaPlayer)
        }
    }

    val isBackgroundPlayEnabled: Boolean
        get() {
        return mEnableBackgroundPlay
    }

    /**
     * Rebuilds the video, audio and subtitle radio groups from the player's track list. Each type
     * gets one Disable option before its first track, then one option per track whose id is the
     * track's position in the list; the option matching the current selection starts checked.
     * Choosing an option saves it to preferences and selects or deselects the track. Does nothing
     * without a player.
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    fun showSubTitle(
        rg_video: RadioGroup?, rg_audio: RadioGroup?, rg_subtitle: RadioGroup?, no_video_track: TextView?,
        no_audio_track: TextView?,
        no_subtitle_track: TextView?,
        tv_sub_font_size: TextView?,
        fl_sub_font_size: FrameLayout?,

        ) {
        if (mMediaPlayer != null) {
            rg_video?.removeAllViews()
            rg_audio?.removeAllViews()
            rg_subtitle?.removeAllViews()


            // Open a saved preference.
            try {
                val subtitleFontSize = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                    AppConst.defaultSubtitleFontSize)
                //set subtitle font size.
                tv_sub_font_size?.text = subtitleFontSize

                // Clickable the layout of the sub title font.
                fl_sub_font_size?.setOnClickListener {


                    // Popup the subtitle font size list.
                    subtitleFontPopUp()
                }
            } catch (_: Exception) {
            }


            // Reset on each call, so every rebuild adds a fresh Disable option per type and
            // recomputes the no-track labels.
            subtitleTrackFound = false
            audioTrackFound = false
            videoTrackFound = false
            disableAudioTrack = false
            disableVideoTrack = false
            disableSubTitleTrack = false


            // check the current track selection.
            val videoTrackSelectedIndex = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
            // Selected position per type in the same list as trackInfo; -1 means none is selected,
            // which makes that type's Disable option start checked.
            val audioTrackSelectedIndex = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
            val subtitleTrackSelectedIndex = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)

            val trackInfo: Array<ITrackInfo>? = mMediaPlayer?.trackInfo

            if (trackInfo != null && trackInfo.isNotEmpty()) {
                for ((i, ti) in trackInfo.withIndex()) {
                    val trackType = ti.trackType
                    val format = ti.format
                    // Tracks without an IjkMediaFormat are skipped. No option is built for them,
                    // but i still counts them, so the ids of later options keep their true list
                    // positions.
                    if (format == null || format !is IjkMediaFormat) continue

                    when (trackType) {
                        ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {

                            audioTrackFound = true
                            if (!disableAudioTrack) {

                                disableAudioTrack = true
                                // Disable the audio track
                                val radioButton1 = RadioButton(mActivity)
                                radioButton1.text = "Disable"
                                radioButton1.setTextColor(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                                radioButton1.textSize = 13f
                                radioButton1.buttonTintList =
                                    ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                // Fixed id that the audio listener treats as Disable, separate
                                // from the track-position ids.
                                radioButton1.id = 1111111
                                radioButton1.setPadding(
                                    0,
                                    0,
                                    16,
                                    0
                                )
                                radioButton1.onFocusChangeListener =
                                    OnFocusChangeAccountListener(radioButton1)


                                //Add the custom tag for identify the focused option.
                                radioButton1.tag = "2"
                                // The listener is removed before a checked button is added,
                                // because RadioGroup.addView with a checked button reports a
                                // change to the current listener, which would otherwise act on the
                                // choice again.
                                if (audioTrackSelectedIndex == -1) {
                                    radioButton1.isChecked = true
                                    // remove the listener
                                    rg_audio?.setOnCheckedChangeListener(null)
                                }
                                rg_audio?.addView(radioButton1)

                            }


                            val radioButton = RadioButton(mActivity)
                            val nameConst = ti.infoInline
                            val languageStr = ti.language
                            radioButton.text =
                                i.toString() + ", " + nameConst + ", " + buildLanguage(languageStr)
                            radioButton.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                            radioButton.textSize = 13f
                            radioButton.buttonTintList =
                                ColorStateList.valueOf(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                            if (i == -1) {
                                radioButton.id = 1111
                            } else {
                                radioButton.id = i
                            }
                            radioButton.setPadding(0, 0, 16, 0)
                            radioButton.onFocusChangeListener = OnFocusChangeAccountListener(radioButton)


                            //Add the custom tag for identify the focused option.
                            radioButton.tag = "2"


                            // Only the option equal to the selected position starts checked;
                            // detaching the listener keeps this from selecting the track again.
                            if (i == audioTrackSelectedIndex) {
                                radioButton.isChecked = true
                                // remove the listener
                                rg_audio?.setOnCheckedChangeListener(null)
                            }


                            rg_audio?.addView(radioButton)

                            // The listener is replaced after every option, and each copy is
                            // identical, so the last one set handles every choice made in the
                            // group.
                            rg_audio?.setOnCheckedChangeListener { _, checkedId ->
                                if (checkedId != 1111 && checkedId != 1111111) {
                                    loginPreferencesSharedPref?.edit()
                                        ?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, checkedId)?.apply()
                                    // Keep the playback position across the audio track switch.
                                    val lastPosition = mMediaPlayer?.currentPosition?.toInt()
                                    // The position read just before the switch is sought again
                                    // after selectTrack, going through its string form into a
                                    // Long.
                                    selectTrack(checkedId)
                                    mMediaPlayer?.seekTo(lastPosition.toString().toLong())
                                } else {
                                    // Disable stores -1 and deselects whichever audio track is
                                    // selected at the moment of the choice.
                                    loginPreferencesSharedPref?.edit()
                                        ?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, -1)?.apply()
                                    // The track deselected is the audio track selected at the
                                    // moment "Disable" is chosen.
                                    deselectTrack(MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO))
                                }
                            }
                        }

                        ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> {
                            videoTrackFound = true

                            if (!disableVideoTrack) {

                                disableVideoTrack = true
                                // Disable the video track
                                val radioButton1 = RadioButton(mActivity)
                                radioButton1.text = "Disable"
                                radioButton1.setTextColor(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                                radioButton1.textSize = 13f
                                // Fixed id that the video listener treats as Disable.
                                radioButton1.id = 11111111
                                radioButton1.buttonTintList =
                                    ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                radioButton1.setPadding(
                                    0,
                                    0,
                                    16,
                                    0
                                )
                                radioButton1.onFocusChangeListener =
                                    OnFocusChangeAccountListener(radioButton1)


                                //Add the custom tag for identify the focused option.
                                radioButton1.tag = "2"
                                // Same rule as audio: with no video track selected, Disable starts
                                // checked and the listener is detached first.
                                if (videoTrackSelectedIndex == -1) {
                                    radioButton1.isChecked = true
                                    // remove the listener
                                    rg_video?.setOnCheckedChangeListener(null)
                                }
                                rg_video?.addView(radioButton1)

                            }


                            val radioButton = RadioButton(mActivity)
                            ti.infoInline
                            // Video options show only the position and infoInline, without a
                            // language.
                            radioButton.text = i.toString() + ", " + ti.infoInline
                            if (i == -1) {
                                radioButton.id = 111
                            } else {
                                radioButton.id = i
                            }
                            radioButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                            radioButton.textSize = 13f
                            radioButton.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                            radioButton.setPadding(0, 0, 16, 0)
                            radioButton.onFocusChangeListener = OnFocusChangeAccountListener(radioButton)


                            //Add the custom tag for identify the focused option.
                            radioButton.tag = "2"


                            if (i == videoTrackSelectedIndex) {
                                radioButton.isChecked = true
                                // remove the listener
                                rg_video?.setOnCheckedChangeListener(null)
                            }
                            rg_video?.addView(radioButton)

                            // Unlike audio, Disable here deselects the position captured when the
                            // menu was built, and choosing a video track does not seek back to the
                            // old position.
                            rg_video?.setOnCheckedChangeListener { _, checkedId ->
                                if (checkedId != 111 && checkedId != 11111111) {
                                    loginPreferencesSharedPref?.edit()
                                        ?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, checkedId)?.apply()
                                    selectTrack(checkedId)
                                } else {
                                    loginPreferencesSharedPref?.edit()
                                        ?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, -1)?.apply()
                                    deselectTrack(videoTrackSelectedIndex)
                                }
                            }
                        }

                        ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> {
                            subtitleTrackFound = true

                            if (!disableSubTitleTrack) {

                                disableSubTitleTrack = true
                                // Disable the subtitle track
                                val radioButton1 = RadioButton(mActivity)
                                radioButton1.text = "Disable"
                                radioButton1.setTextColor(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                                radioButton1.textSize = 13f
                                radioButton1.buttonTintList =
                                    ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        )
                                    )
                                // Fixed id that the subtitle listener treats as Disable.
                                radioButton1.id = 111111
                                radioButton1.setPadding(
                                    0,
                                    0,
                                    16,
                                    0
                                )
                                radioButton1.onFocusChangeListener =
                                    OnFocusChangeAccountListener(radioButton1)


                                //Add the custom tag for identify the focused option.
                                radioButton1.tag = "2"
                                if (subtitleTrackSelectedIndex == -1) {
                                    radioButton1.isChecked = true
                                    // remove the listener
                                    rg_subtitle?.setOnCheckedChangeListener(null)
                                }
                                rg_subtitle?.addView(radioButton1)

                            }


                            val radioButton = RadioButton(mActivity)
                            radioButton.text = i.toString() + ", " + ti.infoInline
                            radioButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                            radioButton.textSize = 13f
                            radioButton.buttonTintList =
                                ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                            if (i == -1) {
                                radioButton.id = 11111
                            } else {
                                radioButton.id = i
                            }
                            radioButton.setPadding(0, 0, 16, 0)
                            radioButton.onFocusChangeListener = OnFocusChangeAccountListener(radioButton)


                            //Add the custom tag for identify the focused option.
                            radioButton.tag = "2"


                            if (i == subtitleTrackSelectedIndex) {
                                radioButton.isChecked = true
                                // remove the listener
                                rg_subtitle?.setOnCheckedChangeListener(null)
                            }
                            rg_subtitle?.addView(radioButton)

                            // Choosing a subtitle track also shows the subtitle view, and Disable
                            // hides it. These set the view's visibility directly and do not change
                            // subtitleStatus, which the next cue uses to decide visibility again.
                            rg_subtitle?.setOnCheckedChangeListener { _, checkedId ->
                                if (checkedId != 11111 && checkedId != 111111) {
                                    subtitleDisplay?.visibility = VISIBLE
                                    loginPreferencesSharedPref?.edit()
                                        ?.putInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, checkedId)?.apply()
                                    selectTrack(checkedId)
                                } else {
                                    subtitleDisplay?.visibility = GONE
                                    loginPreferencesSharedPref?.edit()
                                        ?.putInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, -1)?.apply()
                                    deselectTrack(MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT))
                                }
                            }
                        }
                    }
                }
                // Each type with no option built shows its no-track label. A list whose tracks of
                // one type all lack an IjkMediaFormat therefore counts as having none of that
                // type.
                if (!videoTrackFound) {
                    no_video_track?.visibility = VISIBLE
                } else {
                    no_video_track?.visibility = GONE
                }
                if (!audioTrackFound) {
                    no_audio_track?.visibility = VISIBLE
                } else no_audio_track?.visibility = GONE
                if (!subtitleTrackFound) {
                    no_subtitle_track?.visibility = VISIBLE
                } else no_subtitle_track?.visibility = GONE

            } else {
                // No track list at all: all three no-track labels show, and the groups stay empty
                // after the clear above.
                no_video_track?.visibility = VISIBLE
                no_audio_track?.visibility = VISIBLE
                no_subtitle_track?.visibility = VISIBLE
            }
        }
    }

    /**
     * Hides the spinner and the status block. Through hideTitleBarAndFooter it also removes every
     * callback on handler, which includes a scheduled retry.
     */
    private fun hideAll() {
        appVideLoading1?.visibility = GONE
        appVideoStatus1?.visibility = GONE
        hideTitleBarAndFooter()
    }

    /**
     * Hides the pane's player view given to setActivity and shows the status block with the given
     * text.
     */
    private fun showStatus(statusText: String) {
        mVideoView1?.visibility = GONE
        appVideoStatus1?.visibility = VISIBLE
        appVideoStatusText1?.text = statusText
    }

    /**
     * Applies a UI state to the views that setActivity handed in; each view is optional and
     * skipped when null. Only STATE_ERROR schedules anything, which is the reopen logic; the other
     * branches update views, focus and counters.
     */
    private fun statusChange(newStatus: Int) {
        status = newStatus
        when (newStatus) {
            STATE_ERROR -> {
                SmartersLog.e("multiscreen", "STATE_ERROR called")
                // Give up once maxRetry attempts have run. The uri is dropped so nothing reopens
                // it, the player is stopped and released, and the pane shows the error text.
                if (retryCount >= maxRetry) {
                    hideAll()
                    mUri = null
                    showStatus(resources.getString(R.string.small_problem))
                    stopPlayback()
                    retrying = false
                    return
                }
                // Each attempt waits 3000 ms on the main-thread handler, counts up, shows a toast
                // ending in e.g. (2/5), then reopens and starts. Without setActivity the handler
                // is null, so nothing is scheduled although retrying is set.
                retrying = true
                // Retry the playback after a short delay.
                handler?.postDelayed({
                    retryCount++
                    hideAll()
                    Common.showToast(
                        mActivity,
                        resources.getString(R.string.play_back_error) + " (" + retryCount + "/" + maxRetry + ")"
                    )
                    openVideo()
                    start()
                }, 3000L)
            }

            // Preparing or buffering shows the temporary view and the spinner and hides the
            // add-channel prompt.
            STATE_PREPARING -> {
                tempView?.visibility = VISIBLE
                SmartersLog.e("multiscreen", "STATE_PREPARING called")
                appVideLoading1?.visibility = VISIBLE
                llAddChannel1?.visibility = GONE
            }

            // Playing swaps play for pause and resets the retry count.
            STATE_PLAYING -> {
                SmartersLog.e("multiscreen", "STATE_PLAYING called")
                retryCount = 0
                ivPlay1?.visibility = GONE
                ivPause1?.visibility = VISIBLE
                if (mAppContext is MultiScreenIJKActivity) {
                    // Focus moves to the pause button only while the activity is showing a pane
                    // full screen.
                    if ((mAppContext as MultiScreenIJKActivity).isFullScreenShowing) {
                        ivPause1?.requestFocus()
                    }
                }
                appVideLoading1?.visibility = GONE
            }

            // End of buffering resets the retry count and shows the video again in place of any
            // status block.
            STATE_BUFFERING_END -> {
                SmartersLog.e("multiscreen", "STATE_BUFFERING_END called")
                retryCount = 0
                appVideoStatus1?.visibility = GONE
                mVideoView1?.visibility = VISIBLE
                ivPlay1?.visibility = GONE
                ivPause1?.visibility = VISIBLE
                appVideLoading1?.visibility = GONE
            }

            // Reached when video rendering starts, not from the prepared listener. The activity
            // first sets mute by focus; the track menus are built now that track info is
            // available; and this pane is muted unless its box is focusable.
            STATE_PREPARED -> {
                tempView?.visibility = GONE
                if (mAppContext != null && mAppContext is MultiScreenIJKActivity) {
                    (mAppContext as MultiScreenIJKActivity).checkCurrentBoxFocusAndMuteUmute()
                }
                SmartersLog.e("multiscreen", "STATE_PREPARED called")
                retryCount = 0
                playerPrepared = true
                // The menus are built from the views stored by setActivity, so calling this before
                // setActivity leaves every target null.
                showSubTitle(
                    videoRadioGroup, audioRadioGroup, subtitleRadioGroup, tvNoVideoTrack, tvNoAudioTrack,
                    tvNoSubtitleTrack, tvSubFontSize, flSubFontSize
                )
                appVideoStatus1?.visibility = GONE
                mVideoView1?.visibility = VISIBLE
                ivPlay1?.visibility = GONE
                ivPause1?.visibility = VISIBLE
                appVideLoading1?.visibility = GONE
                llAddChannel1?.visibility = GONE
                // Only the focused box keeps its sound.
                if (appVideoBox1 == null || !appVideoBox1!!.isFocusable) {
                    mutePlayer()
                }
                if (mAppContext is MultiScreenIJKActivity) {
                    if ((mAppContext as MultiScreenIJKActivity).isFullScreenShowing) {
                        ivPause1?.requestFocus()
                    }
                }
            }

            STATE_PAUSED -> {
                SmartersLog.e("multiscreen", "STATE_PAUSED called")
                ivPlay1?.visibility = VISIBLE
                ivPause1?.visibility = GONE
                if (mAppContext is MultiScreenIJKActivity) {
                    if ((mAppContext as MultiScreenIJKActivity).isFullScreenShowing) {
                        ivPlay1?.requestFocus()
                    }
                }
            }
        }
    }

    /**
     * Show the subtitle font size dialog.
     */
    private fun subtitleFontPopUp() {
        // Only a MultiScreenIJKActivity context gets a dialog. The constructors set mAppContext to
        // that activity, so the null branch follows only from setContext replacing it.
        val fontSizeDialog: Dialog? = if (mAppContext is MultiScreenIJKActivity) {
            CustomDialogFontSize(mAppContext as MultiScreenIJKActivity)
        } else {
            null
        }
        fontSizeDialog?.setCancelable(true)
        fontSizeDialog?.show()
        viewDialogShadow?.visibility = VISIBLE
        fontSizeDialog?.setOnDismissListener {
            viewDialogShadow?.visibility = GONE
        }
    }

    /**
     * Reopens from the start with the stored uri; nothing happens while the uri or the surface is
     * missing.
     */
    fun resume() {
        openVideo()
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun openVideo() {
        // Needs both a uri and a surface holder. release(false) drops any old player but keeps
        // mTargetState, so a start() requested earlier still runs after preparation.
        if (mUri == null || mSurfaceHolder == null) return

        release(false)
        try {
            // Audio focus failures are ignored; a null context makes the cast throw, and that is
            // caught here.
            val audioManager = mAppContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } catch (e: Exception) {
        }


        appVideoStatus1?.visibility = GONE

        try {


            // A null context makes the !! throw NullPointerException, which the catch blocks below
            // handle as an open error.
            mMediaPlayer = createPlayer(mAppContext?.let { Common.getPlayer(it) }!!)

            // All listeners are set before the data source and prepareAsync, so no preparation
            // event arrives before its listener.
            mMediaPlayer?.setOnPreparedListener(mPreparedListener)
            mMediaPlayer?.setOnVideoSizeChangedListener(mSizeChangedListener)
            mMediaPlayer?.setOnCompletionListener(mCompletionListener)
            mMediaPlayer?.setOnErrorListener(mErrorListener)
            mMediaPlayer?.setOnInfoListener(mInfoListener)
            mMediaPlayer?.setOnBufferingUpdateListener(mBufferingUpdateListener)
            mMediaPlayer?.setOnTimedTextListener(mOnTimedTextListener)

            mCurrentBufferPercentage = 0


            run {
                val scheme = mUri?.scheme
                val useMediaDataSource = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Common.getUsingMediaDataSource(
                    mAppContext!!
                ) && (scheme == null || scheme.isEmpty() || scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true))

                if (useMediaDataSource) {
                    // Uses the uri's path, and the whole uri string when there is no path.
                    val dataSource = FileMediaDataSource(File(mUri?.path ?: "$mUri"))
                    mMediaPlayer?.setDataSource(dataSource)
                } else {
                    mMediaPlayer?.setDataSource(mAppContext, mUri, mHeaders)
                }
            }
            // The surface is bound before prepareAsync, so the player has its output before
            // preparation begins.
            bindSurfaceHolder(mMediaPlayer, mSurfaceHolder)
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer?.setScreenOnWhilePlaying(true)
            mMediaPlayer?.prepareAsync()
            val context = mActivity
            audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // We shouldn't clear the target state, because somebody might have
            // called start() previously
            mCurrentState = STATE_PREPARING
        } catch (ex: IOException) {
            // Every open failure ends the same way: both states become ERROR, and mErrorListener
            // runs statusChange(STATE_ERROR), so a failed open is retried like a playback error.
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (ex: IllegalArgumentException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (ex: NullPointerException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (ex: Exception) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    /**
     * An empty language shows as und.
     */
    private fun buildLanguage(language: String): String {
        val str: String
        str = if (TextUtils.isEmpty(language)) "und" else language
        return str
    }

    /**
     * Track ids are positions in the player's track list, the same values the menu options use as
     * ids.
     */
    fun selectTrack(stream: Int) {
        MediaPlayerCompat.selectTrack(mMediaPlayer, stream)
    }

    fun deselectTrack(stream: Int) {
        MediaPlayerCompat.deselectTrack(mMediaPlayer, stream)
    }

    /**
     * Hands the current player to MediaPlayerService; stopBackgroundPlay clears it there.
     */
    fun enterBackground() {
        MediaPlayerService.setMediaPlayer(mMediaPlayer)
    }

    fun stopBackgroundPlay() {
        MediaPlayerService.setMediaPlayer(null)
    }

    /**
     * Stops and releases the player, sets both states to IDLE and gives up audio focus. A failing
     * stop() is skipped so release still runs; any other exception ends the method quietly.
     */
    fun stopPlayback() {
        try {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer?.stop()
                } catch (ignored: Exception) {
                }
                mMediaPlayer?.release()
                mMediaPlayer = null
                mCurrentState = STATE_IDLE
                mTargetState = mCurrentState
                val context = mAppContext
                val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.abandonAudioFocus(null)

                //Remove the current surface
                if (mSurfaceHolder != null && mSurfaceHolder!!.surfaceHolder != null) {
                    mSurfaceHolder!!.surfaceHolder?.setFormat(PixelFormat.TRANSPARENT)
                    mSurfaceHolder!!.surfaceHolder?.setFormat(PixelFormat.OPAQUE)
                }
            }
        } catch (ex: Exception) {


        }
    }

    /**
     * Releases the player but keeps mTargetState and the uri, so resume or a new surface can open
     * the video again.
     */
    fun suspend() {
        release(false)
    }

    /**
     * Outside listeners are called after this view's own handling of each event.
     */
    fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener) {
        mOnPreparedListener = l
    }

    fun setOnCompletionListener(l: IMediaPlayer.OnCompletionListener) {
        mOnCompletionListener = l
    }

    fun setOnInfoListener(l: IMediaPlayer.OnInfoListener) {
        mOnInfoListener = l
    }

    fun setOnErrorListener(l: IMediaPlayer.OnErrorListener) {
        mOnErrorListener = l
    }

    /**
     * Replaces the context used for settings, services and the activity checks; mActivity stays as
     * it was.
     */
    fun setContext(context: Context?) {
        mAppContext = context
    }

    /**
     * Hides the previous controller before replacing it.
     */
    fun setMediaController(controller: IMediaController) {
        mMediaController?.hide()
        mMediaController = controller
        attachMediaController()
    }

    /**
     * Hands in the pane's views and creates both main-thread handlers. Until this runs,
     * statusChange and toggleAspectRatio update no views and no retry or label timeout can be
     * scheduled.
     */
    fun setActivity(
        context: Activity?,
        mVideoView1: SmartersPlayerIJKMultiscreen1?,
        app_video_status_1: LinearLayout?,
        iv_play_1: ImageView?,
        iv_pause_1: ImageView?,
        app_video_status_text_1: TextView?,
        app_video_loading_1: ProgressBar?,
        ll_add_channel_1: LinearLayout?,
        app_video_box_1: LinearLayout?,
        ll_player_header_footer_1: LinearLayout?,
        ll_aspect_ratio_1: LinearLayout?,
        aspect_ratio_text_1: TextView?,
        video_radio_group: RadioGroup?,
        audio_radio_group: RadioGroup?,
        subtitle_radio_roup: RadioGroup?,
        tv_no_audio_track: TextView?,
        tv_no_video_track: TextView?,
        tv_no_subtitle_track: TextView?,
        tv_sub_font_size: TextView?,
        fl_sub_font_size: FrameLayout?,
        viewDialogShadow: View?,
        tempView: LinearLayout?
    ) {
        mActivity = context
        this.mVideoView1 = mVideoView1
        appVideoStatus1 = app_video_status_1
        ivPlay1 = iv_play_1
        ivPause1 = iv_pause_1
        appVideoStatusText1 = app_video_status_text_1
        appVideLoading1 = app_video_loading_1
        llAddChannel1 = ll_add_channel_1
        appVideoBox1 = app_video_box_1
        llPlayerHeaderFooter1 = ll_player_header_footer_1
        // Both handlers post to the main looper, so the retry and the aspect-label timeout run on
        // the UI thread.
        handler = Handler(Looper.getMainLooper())
        handlerAspectRatio = Handler(Looper.getMainLooper())
        llAspectRatio1 = ll_aspect_ratio_1
        llAspectRatioText1 = aspect_ratio_text_1
        videoRadioGroup = video_radio_group
        audioRadioGroup = audio_radio_group
        subtitleRadioGroup = subtitle_radio_roup
        tvNoAudioTrack = tv_no_audio_track
        tvNoVideoTrack = tv_no_video_track
        tvNoSubtitleTrack = tv_no_subtitle_track
        tvSubFontSize = tv_sub_font_size
        flSubFontSize = fl_sub_font_size
        this.viewDialogShadow = viewDialogShadow
        this.tempView = tempView
    }

    /**
     * Stores the latest percentage for getBufferPercentage.
     */
    private val mBufferingUpdateListener = IMediaPlayer.OnBufferingUpdateListener { mp, percent ->
        mCurrentBufferPercentage = percent
    }

    /**
     * True with a player present and mCurrentState PREPARED, PLAYING, PAUSED or
     * PLAYBACK_COMPLETED; these are the states in which direct player calls are made.
     */
    private fun isInPlaybackState(): Boolean {
        return mMediaPlayer != null &&
                (mCurrentState != STATE_ERROR &&
                        mCurrentState != STATE_IDLE &&
                        mCurrentState != STATE_PREPARING)
    }

    override fun canPause(): Boolean {
        return mCanPause
    }

    override fun canSeekBackward(): Boolean {
        return mCanSeekBack
    }

    override fun canSeekForward(): Boolean {
        return mCanSeekForward
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun getBufferPercentage(): Int {
        // 0 without a player, otherwise the last reported percentage.
        return if (mMediaPlayer != null) mCurrentBufferPercentage else 0
    }

    override fun getCurrentPosition(): Int {
        return if (isInPlaybackState()) mMediaPlayer?.currentPosition!!.toInt() else 0
    }

    override fun getDuration(): Int {
        // -1 outside a playback state.
        if (isInPlaybackState()) return mMediaPlayer?.duration!!.toInt()

        return -1
    }

    override fun isPlaying(): Boolean {
        return isInPlaybackState() && mMediaPlayer != null && mMediaPlayer!!.isPlaying
    }

    /**
     * Changes volume only; playback continues.
     */
    fun mutePlayer() {
        mMediaPlayer?.setVolume(0.0f, 0.0f)
    }

    fun unMutePlayer() {
        mMediaPlayer?.setVolume(1.0f, 1.0f)
    }

    /**
     * Back, volume, menu and call keys are never handled here and go to the superclass. Media keys
     * act only in a playback state with a controller attached: play/pause and the headset hook
     * toggle, stop and pause only pause, play only starts, and each of these returns true even
     * when nothing changed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var dispatchKeyEvent = true
        when (keyCode) {
            KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_MUTE,
            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_CALL,
            KeyEvent.KEYCODE_ENDCALL -> dispatchKeyEvent = false
        }
        if (isInPlaybackState() && dispatchKeyEvent && mMediaController != null) {
            when (keyCode) {
                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    if (mMediaPlayer!!.isPlaying) {
                        pause()
                        mMediaController!!.show()
                    } else {
                        start()
                        mMediaController!!.hide()
                    }
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (mMediaPlayer!!.isPlaying) {
                        pause()
                        mMediaController!!.show()
                    }
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    if (!mMediaPlayer!!.isPlaying) {
                        start()
                        mMediaController!!.hide()
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Creates the player type chosen in settings. The IjkMediaPlayer branch and the default branch
     * set the same options, so any value other than the two named constants also yields a
     * configured IjkMediaPlayer, and both return null when there is no uri. The result may be
     * wrapped in TextureMediaPlayer.
     */
    fun createPlayer(playerType: Int): IMediaPlayer? {
        var mediaPlayer: IMediaPlayer? = null
        when (playerType) {
            Common.PV_PLAYER__AndroidMediaPlayer -> mediaPlayer = AndroidMediaPlayer()
            Common.PV_PLAYER__IjkMediaPlayer -> {
                // Shows the pane's loading spinner while the player is built.
                appVideLoading1?.visibility = VISIBLE
                if (mUri != null) {
                    val ijkMediaPlayer = IjkMediaPlayer()
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "reconnect",
                        1
                    )
                    // Set some specific options for the IjkMediaPlayer instance
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "packet-buffering",
                        0
                    )
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"
                    )
                    // Hardware decoding and its auto-rotate and resolution-change sub-options come
                    // from settings; with it off, only mediacodec 0 is set.
                    if (Common.getUsingMediaCodec(mAppContext!!)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec",
                            1
                        )
                        if (Common.getUsingMediaCodecAutoRotate(mAppContext!!)) {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-auto-rotate",
                                1
                            )
                        } else {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-auto-rotate",
                                0
                            )
                        }
                        if (Common.getMediaCodecHandleResolutionChange(mAppContext!!)) {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-handle-resolution-change",
                                1
                            )
                        } else {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-handle-resolution-change",
                                0
                            )
                        }
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec",
                            0
                        )
                    }
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "subtitle",
                        1
                    )
                    if (Common.getUsingOpenSLES(mAppContext!!)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "opensles",
                            1
                        )
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "opensles",
                            0
                        )
                    }
                    val pixelFormat = Common.getPixelFormat(
                        mAppContext!!
                    )
                    // An empty pixel-format setting selects SDL_FCC_RV32; any non-empty value sets
                    // the same fixed string whatever was stored.
                    if (TextUtils.isEmpty(pixelFormat)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "overlay-format",
                            IjkMediaPlayer.SDL_FCC_RV32.toLong()
                        )
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "overlay-format",
                            "fcc-_es2"
                        )
                    }
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "framedrop",
                        1
                    )
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "start-on-prepared",
                        1
                    )
                    // User agent from preferences. AppConst.USER_AGENT is both the default and the
                    // value used when the stored string is empty.
                    val user_agent = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_USER_AGENT,
                        AppConst.USER_AGENT
                    )
                    if (TextUtils.isEmpty(user_agent)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                            "user_agent",
                            AppConst.USER_AGENT
                        )
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                            "user_agent",
                            user_agent
                        )
                    }
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "mediacodec-hevc", 1
                    )
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_CODEC,
                        "skip_loop_filter", 48
                    )
                    mediaPlayer = ijkMediaPlayer
                }
            }

            else -> {
                // Same configuration as the IjkMediaPlayer branch; an option change has to be made
                // in both to keep them alike.
                appVideLoading1?.visibility = VISIBLE
                if (mUri != null) {
                    val ijkMediaPlayer = IjkMediaPlayer()
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "reconnect",
                        1
                    )
                    // Set some specific options for the IjkMediaPlayer instance
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "packet-buffering",
                        0
                    )
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"
                    )
                    if (Common.getUsingMediaCodec(mAppContext!!)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec",
                            1
                        )
                        if (Common.getUsingMediaCodecAutoRotate(mAppContext!!)) {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-auto-rotate",
                                1
                            )
                        } else {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-auto-rotate",
                                0
                            )
                        }
                        if (Common.getMediaCodecHandleResolutionChange(mAppContext!!)) {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-handle-resolution-change",
                                1
                            )
                        } else {
                            ijkMediaPlayer.setOption(
                                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                                "mediacodec-handle-resolution-change",
                                0
                            )
                        }
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec",
                            0
                        )
                    }
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "subtitle",
                        1
                    )
                    if (Common.getUsingOpenSLES(mAppContext!!)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "opensles",
                            1
                        )
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "opensles",
                            0
                        )
                    }
                    val pixelFormat = Common.getPixelFormat(
                        mAppContext!!
                    )
                    if (TextUtils.isEmpty(pixelFormat)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "overlay-format",
                            IjkMediaPlayer.SDL_FCC_RV32.toLong()
                        )
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "overlay-format",
                            "fcc-_es2"
                        )
                    }
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "framedrop",
                        1
                    )
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "start-on-prepared",
                        1
                    )
                    val user_agent = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_USER_AGENT,
                        AppConst.USER_AGENT
                    )
                    if (TextUtils.isEmpty(user_agent)) {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                            "user_agent",
                            AppConst.USER_AGENT
                        )
                    } else {
                        ijkMediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                            "user_agent",
                            user_agent
                        )
                    }
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "mediacodec-hevc", 1
                    )
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_CODEC,
                        "skip_loop_filter", 48
                    )
                    mediaPlayer = ijkMediaPlayer
                }
            }
        }

        // Wrapping applies to every player type when the detached surface texture setting is on.
        if (Common.getEnableDetachedSurfaceTextureView(mAppContext)) mediaPlayer = TextureMediaPlayer(mediaPlayer)
        return mediaPlayer
    }

    /**
     * Resets and releases the player and sets mCurrentState to IDLE. mTargetState is cleared only
     * when asked, which lets openVideo and suspend keep an earlier start() request. Without a
     * player nothing happens, and audio focus is left alone.
     */
    fun release(clearTargetState: Boolean) {
        if (mMediaPlayer != null) {
            mMediaPlayer?.reset()
            mMediaPlayer?.release()
            mMediaPlayer = null

            mCurrentState = STATE_IDLE
            if (clearTargetState) {
                mTargetState = mCurrentState
            }
            val context = mAppContext
            val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(null)
        }
    }

    /**
     * Used when the surface goes away: the player loses its display but is neither stopped nor
     * released.
     */
    fun releaseWithoutStop() {
        if (mMediaPlayer != null) mMediaPlayer!!.setDisplay(null)
    }

    /**
     * mTargetState becomes PAUSED even when the player cannot pause yet, so the prepared listener
     * will not start it.
     */
    override fun pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer?.pause()
                mCurrentState = STATE_PAUSED
            }
        }
        mTargetState = STATE_PAUSED
    }

    fun removeHandlerCallback() {
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Outside a playback state this only records the request; the prepared listener or
     * onSurfaceChanged calls start again once the player and surface are ready.
     */
    override fun start() {
        if (isInPlaybackState()) {
            mMediaPlayer?.start()
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

    /**
     * In a playback state it seeks now and stores 0; otherwise the position waits in
     * mSeekWhenPrepared for the prepared listener or onSurfaceChanged.
     */
    override fun seekTo(msec: Int) {
        var msec = msec
        if (isInPlaybackState()) {
            mMediaPlayer!!.seekTo(msec.toLong())
            msec = 0
        }
        mSeekWhenPrepared = msec
    }

    /**
     * Cycle to the next aspect ratio and briefly show its name.
     */
    fun toggleAspectRatio(): Int {
        // Example: from index 5 (4:3), 6 % 6 gives 0 and the label reads fit parent. The index
        // advances even with no render view, but then no label shows and no view receives the
        // mode.
        mCurrentAspectRatioIndex++
        mCurrentAspectRatioIndex %= s_allAspectRatio.size
        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex]
        if (mRenderView != null) {
            llAspectRatio1?.visibility = VISIBLE
            mRenderView?.setAspectRatio(mCurrentAspectRatio)
            when (mCurrentAspectRatioIndex) {
                0 -> llAspectRatioText1?.text = resources.getString(R.string.fit_parent)
                1 -> llAspectRatioText1?.text = resources.getString(R.string.fill_parent)
                2 -> llAspectRatioText1?.text = resources.getString(R.string.wrap_parent)
                3 -> llAspectRatioText1?.text = resources.getString(R.string.match_parent)
                4 -> llAspectRatioText1?.text = "16:9"
                5 -> llAspectRatioText1?.text = "4:3"
            }
            // Cancelling first means each toggle restarts the 3000 ms countdown that hides the
            // label.
            handlerAspectRatio?.removeCallbacksAndMessages(null)
            handlerAspectRatio?.postDelayed({
                llAspectRatio1?.visibility = GONE
            }, 3000L)
        }
        return mCurrentAspectRatio
    }

    val playerIsPrepared: Boolean
    /**
     * get the player is prepared or not.
     */
        get() = playerPrepared

    val showOrHideSubtitles: String
    /**
     * get the current subtitle visibility state.
     */
        get() = subtitleStatus

    /**
     * Last rotation from the info listener, applied again by setRenderView to each new render
     * view.
     */
    private var mVideoRotationDegree = 0
    /**
     * Main-thread handler shared by the retry runnable and hideTitleBarAndFooter, which removes
     * all of its callbacks.
     */
    private var handler: Handler? = null
    private var handlerAspectRatio: Handler? = null
    /**
     * Pane views handed in through setActivity; any of them may be null, and every use is
     * null-safe.
     */
    private var ivPause1: ImageView? = null
    private var ivPlay1: ImageView? = null
    private var llAddChannel1: LinearLayout? = null
    private var appVideoStatus1: LinearLayout? = null
    private var appVideLoading1: ProgressBar? = null
    private var appVideoStatusText1: TextView? = null
    private var appVideoBox1: LinearLayout? = null
    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llAspectRatio1: LinearLayout? = null
    private var llAspectRatioText1: TextView? = null
    private var videoRadioGroup: RadioGroup? = null
    private var audioRadioGroup: RadioGroup? = null
    private var subtitleRadioGroup: RadioGroup? = null

    /**
     * Set while showSubTitle builds the menus and read at its end to show or hide the no-track
     * labels.
     */
    private var videoTrackFound = false
    private var audioTrackFound = false
    private var subtitleTrackFound = false
    private var tvNoVideoTrack: TextView? = null
    private var tvNoAudioTrack: TextView? = null
    private var tvNoSubtitleTrack: TextView? = null

    private var tvSubFontSize: TextView? = null
    private var flSubFontSize: FrameLayout? = null
    private var viewDialogShadow: View? = null
    private var tempView: LinearLayout? = null
    /**
     * Set in the font dialog's onCreate to the stored size and passed to the adapter as the
     * current choice.
     */
    var fontSize: String? = null

    private var dialog: AlertDialog? = null
    private var isFullscreen = false
    /**
     * The single player this pane owns; null between a release and the next openVideo, and
     * possibly the service player when background play is on.
     */
    private var mMediaPlayer: IMediaPlayer? = null


    /**
     * Label for a render code; any unknown code gets the N/A string.
     */
    fun getRenderText(context: Context, render: Int): String {
        val resText: String
        resText = when (render) {
            RENDER_NONE -> context.getString(R.string.VideoView_render_none)
            RENDER_SURFACE_VIEW -> context.getString(R.string.VideoView_render_surface_view)
            RENDER_TEXTURE_VIEW -> context.getString(R.string.VideoView_render_texture_view)
            else -> context.getString(R.string.N_A)
        }
        return resText
    }

    private var mVideoView1: SmartersPlayerIJKMultiscreen1? = null
    /**
     * Besides hiding the header and footer, this removes every pending callback on handler,
     * including a scheduled retry.
     */
    fun hideTitleBarAndFooter() {
        llPlayerHeaderFooter1?.visibility = GONE
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Label for a player type; any unknown value gets the N/A string.
     */
    fun getPlayerText(context: Context, player: Int): String {
        val resText: String
        resText = when (player) {
            Common.PV_PLAYER__AndroidMediaPlayer -> context.getString(R.string.VideoView_player_AndroidMediaPlayer)
            Common.PV_PLAYER__IjkMediaPlayer -> context.getString(R.string.VideoView_player_IjkMediaPlayer)
            Common.PV_PLAYER__IjkExoMediaPlayer -> context.getString(R.string.VideoView_player_IjkExoMediaPlayer)
            else -> context.getString(R.string.N_A)
        }
        return resText
    }


    /**
     * Dialog listing subtitle sizes from 10 to 40 in steps of 2. The adapter reports the chosen
     * size through onSelectedFontSize; submit stores it and updates the menu label, and the
     * subtitle view picks up the new size on its next cue.
     */
    inner class CustomDialogFontSize(private val c: Activity) : Dialog(c), OnFontSizeSelectionListener {
        var rvFontSize: DpadRecyclerView? = null
        private var containerTop: TextView? = null
        private var btnSubmit: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var selectedFontSize: String = ""
        private var fontSizeAdapterPlayer: FontSizeAdapterPlayer? = null
        var isLoadedFirstTime: String = "true"
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_player_font_size)
            containerTop = findViewById(R.id.container_top)
            btnSubmit = findViewById(R.id.btn_submit)
            btnCancel = findViewById(R.id.btn_cancel)
            rvFontSize = findViewById(R.id.rv_font_size)


            //get selected font size from pref.
            fontSize = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                AppConst.defaultSubtitleFontSize)
            setupFontSizeRecyclerView()

            val fontSizesList = arrayListOf("10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32", "34", "36",
                "38", "40")


            // The stored size is passed so the adapter can mark the current choice.
            fontSizeAdapterPlayer = FontSizeAdapterPlayer(c, fontSizesList, fontSize, this)

            rvFontSize?.adapter = fontSizeAdapterPlayer


            // In right-to-left layouts pressing right on submit reaches cancel; in left-to-right
            // layouts pressing left does. Each button's other horizontal direction points at
            // itself, so focus cannot leave the pair sideways.
            if (Common.isSelectedLocaleRTL(context)) {

                btnSubmit?.nextFocusRightId = R.id.btn_cancel
                btnSubmit?.nextFocusLeftId = R.id.btn_submit
                btnCancel?.nextFocusRightId = R.id.btn_cancel
                btnCancel?.nextFocusLeftId = R.id.btn_submit
            } else {
                btnSubmit?.nextFocusRightId = R.id.btn_submit
                btnSubmit?.nextFocusLeftId = R.id.btn_cancel
                btnCancel?.nextFocusRightId = R.id.btn_submit
                btnCancel?.nextFocusLeftId = R.id.btn_cancel

            }

            //submit
            btnSubmit?.setOnClickListener { view: View? ->

                try {


                    // Save a preference.
                    subtitleFontPref(selectedFontSize)


                    // update the subtitle font size in layout.
                    tvSubFontSize?.text = selectedFontSize
                    // Dismissing runs the listener set in subtitleFontPopUp, which hides the
                    // shadow view.
                    dismiss()
                } catch (_: Exception) {
                }
            }

            //Cancel
            btnCancel?.setOnClickListener { view: View? ->
                try {
                    dismiss()
                } catch (_: Exception) {
                }
            }
        }

        /**
         * setup font size recycler view.
         */
        private fun setupFontSizeRecyclerView() {
            // Set the custom extra layout space strategy
            rvFontSize?.setExtraLayoutSpaceStrategy(FontSizeExtraLayoutSpaceStrategy(this))

            // Alignment options for the font size list
            val scale = resources.displayMetrics.density
            // Items align to the list's minimum edge, offset by 35 converted through
            // Common.convertPixeltoDp, at a ratio of 0.45 of the list.
            val itemWidth = Common.convertPixeltoDp(35, mAppContext!!)
            val fontItemAlignmentOptions =
                com.rubensousa.dpadrecyclerview.ParentAlignment(
                    com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN,
                    itemWidth,
                    0.45f,
                    true,
                    false
                )
            rvFontSize?.setParentAlignment(fontItemAlignmentOptions, true)

            // Set the smooth scroll behavior
            val smoothScrollInterpolator = LinearInterpolator()
            rvFontSize?.setSmoothScrollBehavior(FontSizeSmoothScrollBehavior(smoothScrollInterpolator))

            rvFontSize?.setHasFixedSize(true)

            rvFontSize?.setFocusOutAllowed(false, true)
            rvFontSize?.setFocusOutSideAllowed(false, false)

            // Register the scroll listener
            rvFontSize?.addOnLayoutCompletedListener(FontSizeScrollListener(this))
        }


        /**
         * Called by the adapter; only the last reported size is kept and saved on submit.
         */
        override fun onSelectedFontSize(fontSize: String) {
            selectedFontSize = fontSize
        }
    }

    /**
     * save the selected subtitle size in the preferences.
     *
     * @param selectedFontSize
     */
    private fun subtitleFontPref(selectedFontSize: String?) {
        // Writes asynchronously with apply; any exception is ignored, so a failed save leaves the
        // old size.
        try {
            // Save a preference.
            loginPreferencesSharedPref?.edit()
                ?.putString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, selectedFontSize)?.apply()
        } catch (_: Exception) {
        }
    }

    // Blocks the left and right dpad events while a track option has focus.
    inner class OnFocusChangeAccountListener(private val view: View?) : OnFocusChangeListener {
        /**
         * Tag 2 marks the track menu options built in showSubTitle. Focus on one of them sets
         * blockLeftRightDPADEvent on the activity and gives the option the track selector
         * background; focus on any other view, or losing focus, clears the flag.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // The tag is read from the constructor's view, while the background is set on v;
                // showSubTitle passes the same button to both.
                if (view != null && view.tag != null && view.tag == "2") {

                    // It is a radio group and we will block the right and left dpad events.
                    try {

                        // Block the left and right dpad if the activity is MultiScreenIJKActivity.
                        if (mAppContext is MultiScreenIJKActivity) {
                            (mAppContext as MultiScreenIJKActivity).blockLeftRightDPADEvent = true
                        }
                    } catch (_: Exception) {
                    }
                    v.background = ResourcesCompat.getDrawable(resources,
                        R.drawable.selector_tracks_layout,
                        null)
                } else {
                    // Let the left and right dpad events through.
                    try {
                        if (mAppContext is MultiScreenIJKActivity) {
                            (mAppContext as MultiScreenIJKActivity).blockLeftRightDPADEvent = false
                        }
                    } catch (_: Exception) {
                    }
                }
            } else {
                // Let the left and right dpad events through.
                try {
                    if (mAppContext is MultiScreenIJKActivity) {
                        (mAppContext as MultiScreenIJKActivity).blockLeftRightDPADEvent = false
                    }
                } catch (_: Exception) {
                }
            }
        }

        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                // Runs only with focus, so targetAlpha is always 0.6 here, animated over 150 ms.
                val targetAlpha = if (hasFocus) 0.6f else 0.5f
                val animator = ObjectAnimator.ofFloat(view, "alpha", targetAlpha)
                animator.setDuration(150L)
                animator.start()
            }
        }

        /**
         * Animates the horizontal scale of the [view] to `targetWidth`.
         */
        private fun performScaleXAnimation(targetWidth: Float) {
            val animator = ObjectAnimator.ofFloat(view, "scaleX", targetWidth)
            animator.setDuration(150L)
            animator.start()
        }

        /**
         * Animates the vertical scale of the [view] to `targetHeight`.
         */
        private fun performScaleYAnimation(targetHeight: Float) {
            val animator = ObjectAnimator.ofFloat(view, "scaleY", targetHeight)
            animator.setDuration(150L)
            animator.start()
        }
    }

    // Members the multi-screen layout chooser calls on each pane's player.

    /**
     * The pane's box: the container whose visibility tells whether the pane is on screen.
     */
    val linearLayoutContainer: View
        get() = appVideoBox1 ?: this

    /**
     * Stops and releases the player of a pane that is not chosen; the pane keeps its uri so it can
     * be restarted.
     */
    fun destroyPlayerIfNeeded() {
        // Cancels a scheduled retry first, so a released pane is not reopened by it. stopPlayback
        // already sets the player to null, so release(true) acts only if stopPlayback threw before
        // that point.
        removeHandlerCallback()
        if (mMediaPlayer != null) {
            stopPlayback()
            release(true)
        }
    }

    /**
     * Opens the pane's last uri again when its player was released.
     */
    fun restartPlayerIfNeeded() {
        val uri = mUri
        if (mMediaPlayer == null && uri != null) {
            // Goes through setVideoURI, so the retry count and pending seek are reset and the
            // stream opens from the start, not full screen.
            setVideoURI(uri, false, null)
        }
    }

    /**
     * Starts playback of the pane shown by the chosen layout.
     */
    fun startPreview() {
        // While the pane is still preparing, start only records PLAYING, and the prepared listener
        // starts playback.
        start()
    }

    /**
     * Starts playback of the pane shown full screen.
     */
    fun startPreviewWhatsapp() {
        start()
    }
}

/** Extra start layout space of half the font size list's height, as the other players' font size dialogs. */
private class FontSizeExtraLayoutSpaceStrategy(
    private val dialog: SmartersPlayerIJKMultiscreen1.CustomDialogFontSize
) : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
    /**
     * Example: a list 600 px high gets 300 px of extra start space; before the list view exists
     * the result is 0.
     */
    override fun calculateStartExtraLayoutSpace(state: androidx.recyclerview.widget.RecyclerView.State): Int =
        (dialog.rvFontSize?.height ?: 0) / 2
}

/** Smooth scrolls of the font size list: RecyclerView's own duration, with the given interpolator. */
private class FontSizeSmoothScrollBehavior(
    private val interpolator: android.view.animation.Interpolator
) : DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int =
        androidx.recyclerview.widget.RecyclerView.UNDEFINED_DURATION

    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): android.view.animation.Interpolator = interpolator
}

/** Layout completion of the font size list: nothing to do. */
private class FontSizeScrollListener(
    private val dialog: SmartersPlayerIJKMultiscreen1.CustomDialogFontSize
) : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: androidx.recyclerview.widget.RecyclerView.State) {
    }
}
