package com.dalredor.megatvsapphiretvboxapp.player

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PixelFormat
import android.media.AudioManager
import android.media.MediaPlayer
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
import android.view.ViewGroup
import android.view.animation.Interpolator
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
import androidx.recyclerview.widget.RecyclerView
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
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.TextureRenderView
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.OnViewHolderSelectedListener
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.TextureMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

class SmartersPlayerIJKMultiscreen2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, deffStyleAttr: Int = 0) : FrameLayout(context, attrs, deffStyleAttr), MediaController.MediaPlayerControl {
    private val TAG = "SmartersPlayerMulti2"

    // all possible internal states
    private val mCanPause = true
    private val mCanSeekBack = true
    private val mCanSeekForward = true
    /**
     * State codes shared by mCurrentState, mTargetState and status. isInPlaybackState treats
     * ERROR, IDLE and PREPARING as not ready, so PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED and
     * BUFFERING_END all permit seeking, position queries and start.
     */
    private var STATE_IDLE = 0
    private val STATE_ERROR = -1
    private val STATE_PREPARING = 1
    private val STATE_PREPARED = 2
    private val STATE_PLAYING = 3
    private val STATE_PAUSED = 4
    private val STATE_PLAYBACK_COMPLETED = 5
    private val STATE_BUFFERING_END = 6
    /**
     * Last value passed to statusChange; it is public so other code can read the pane's UI status,
     * which is separate from mCurrentState.
     */
    var status = STATE_IDLE

    // mCurrentState is a VideoView object's current state.
    // mTargetState is the state that a method caller intends to reach.
    // For instance, regardless the VideoView object's current state,
    // calling pause() intends to bring the object to a target state
    // of STATE_PAUSED.
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE
    /**
     * Render kinds listed in mAllRenders and chosen by setRender; RENDER_NONE (0) removes the
     * render view entirely.
     */
    var RENDER_NONE = 0
        private set
    val RENDER_SURFACE_VIEW = 1
    val RENDER_TEXTURE_VIEW = 2
    /**
     * Counts automatic reopen attempts. statusChange resets it on PREPARED, PLAYING or
     * BUFFERING_END, and setVideoURI resets it for a new uri; once it reaches maxRetry the pane
     * gives up.
     */
    var retryCount = 0
    private val maxRetry = 5
    /**
     * True while a reopen is scheduled after an error; set to false when the retry limit is
     * reached.
     */
    var retrying = false
    /**
     * The current render view. Surface callbacks are accepted only from this instance, which lets
     * a render view that has been swapped out be ignored.
     */
    var mRenderView: IRenderView? = null
    /**
     * Set in onSurfaceCreated and cleared in onSurfaceDestroyed; openVideo does nothing while it
     * is null.
     */
    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null
    /**
     * The active player; it is null before the first open and after stopPlayback or release, and
     * most control methods check it or use safe calls.
     */
    private var mMediaPlayer: IMediaPlayer? = null

    /**
     * Used for system services and Common settings, many of them with !!, so it must be non-null;
     * it is set in init and may be replaced by setContext.
     */
    private var mAppContext: Context? = null
    private var mActivity: Activity? = null

    /**
     * Overlay views supplied by setActivity. They stay null until then, and every use is a safe
     * call, so status updates silently skip views that were not supplied.
     */
    private var mVideoView2: SmartersPlayerIJKMultiscreen2? = null
    private var appVideoStatus2: LinearLayout? = null
    private var ivPlay2: ImageView? = null
    private var ivPause2: ImageView? = null
    private var appVideoStatusText2: TextView? = null
    private var appVideLoading2: ProgressBar? = null
    private var llAddChannel2: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null
    private var llAspectRatio2: LinearLayout? = null
    private var llAspectRatioText2: TextView? = null

    /**
     * Overlay that statusChange shows while preparing and hides once rendering starts.
     */
    private var tempView: LinearLayout? = null

    /**
     * Enabled render kinds in the order surface, texture, none; mCurrentRenderIndex picks one of
     * them in initRenders.
     */
    private val mAllRenders: MutableList<Int> = ArrayList()
    private var mCurrentRender = RENDER_NONE
    private var mCurrentRenderIndex = 0

    /**
     * Cycle order for toggleAspectRatio; each index matches the label chosen in that method's when
     * block.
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
     * Last uri opened. The retry path and restartPlayerIfNeeded reopen it, and it is cleared only
     * when retries are exhausted.
     */
    var mUri: Uri? = null
    private var mHeaders: Map<String, String>? = null
    /**
     * Latest percentage reported by mBufferingUpdateListener; getBufferPercentage returns it while
     * a player exists.
     */
    private var mCurrentBufferPercentage = 0

    // mSeekWhenPrepared may be changed after seekTo() call
    private var mSeekWhenPrepared = 0
    /**
     * Video size and sample aspect ratio as reported by the player; zero means unknown, and
     * setRenderView and the listeners pass these values only when they are positive or non-zero.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mVideoSarNum = 0
    private var mVideoSarDen = 0
    /**
     * Size from the last onSurfaceChanged, compared with the video size to decide whether playback
     * can start without waiting for a resize.
     */
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0
    private var mMediaController: IMediaController? = null
    /**
     * External listeners that the internal listeners below forward to after updating their own
     * state.
     */
    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null
    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null
    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null
    /**
     * Rotation from MEDIA_INFO_VIDEO_ROTATION_CHANGED, reapplied to each new render view in
     * setRenderView.
     */
    private var mVideoRotationDegree = 0
    /**
     * Starts at index 3, AR_MATCH_PARENT, so the first toggleAspectRatio call moves to 16:9.
     */
    private var mCurrentAspectRatioIndex = 3
    private var mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex]
    private var mEnableBackgroundPlay = false
    private var mHudViewHolder: InfoHudViewHolder? = null
    /**
     * Main-looper handler created in setActivity; statusChange posts retries on it, and
     * hideTitleBarAndFooter and removeHandlerCallback clear every pending message, which cancels
     * any retry waiting there.
     */
    private var handler: Handler? = null
    /**
     * Main-looper handler that only hides the aspect-ratio label three seconds after a toggle.
     */
    private var handlerAspectRatio: Handler? = null
    private var playerPrepared = false
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var audioManager: AudioManager? = null
    /**
     * Set from setVideoURI; when true, status changes move focus to the play or pause icon.
     */
    private var fullscreen = false

    /**
     * Track-picker widgets from setActivity, passed to showSubTitle when the PREPARED status
     * arrives.
     */
    private var videoRadioGroup: RadioGroup? = null
    private var audioRadioGroup: RadioGroup? = null
    private var subtitleRadioGroup: RadioGroup? = null
    private var tvNoAudioTrack: TextView? = null
    private var tvNoVideoTrack: TextView? = null
    private var tvNoSubtitleTrack: TextView? = null
    private var tvSubFontSize: TextView? = null
    private var dialog: AlertDialog? = null
    private var flSubFontSize: FrameLayout? = null
    private var viewDialogShadow: View? = null
    /**
     * Current subtitle size string, read from preferences when the font dialog is created and
     * handed to its adapter.
     */
    var fontSize: String? = null
    /**
     * Per-type flags set while showSubTitle walks the track list; afterwards they decide whether
     * each "no track" label is shown.
     */
    private var audioTrackFound: Boolean = false
    private var videoTrackFound: Boolean = false
    private var subtitleTrackFound: Boolean = false
    /**
     * Guard flags that make sure showSubTitle adds only one "Disable" button per track type in
     * each run.
     */
    private var disableAudioTrack = false
    private var disableVideoTrack = false
    private var disableSubTitleTrack = false
    /**
     * Read through showOrHideSubtitles; only the value "visible" lets the timed-text listener show
     * cues.
     */
    var subtitleStatus = "visible"
    private var subtitleDisplay: TextView? = null
    /**
     * Turns each timed-text cue into plain text on subtitleDisplay: it removes the known ASS style
     * tags, then drops any remaining {...} blocks, applies the stored font size and shows or hides
     * the view according to subtitleStatus.
     */
    private val mOnTimedTextListener = IMediaPlayer.OnTimedTextListener { mp, text -> // No text to show.

        if (text == null)
            // A null cue means there is nothing to show, so the subtitle line is hidden.
            subtitleDisplay?.visibility = View.GONE else { // The rawText may contain additional ASS (Advanced Sub Station Alpha) tags and comments.
            val rawText: String = text.text
            // {\b1} = bold start tag, {\b0} = bold end tag.
            // {\i1} = italic start tag, {\i0} = italic end tag.
            // {\c} = font color tag.
            // Either those tags appear singly, or two of them appears in very first position and one
            // appears in very last position.
            val stripedText = rawText.replace("{\\b1}", "")
                    .replace("{\\b0}", "")
                    .replace("{\\i1}", "")
                    .replace("{\\i0}", "")
                    .replace("{\\c}", "")
            // Filled only when braces remain after the fixed replacements; if it stays empty,
            // stripedText is shown as it is.
            val finalText = StringBuilder()

            // Each piece after a "{" keeps only the text that follows its first "}". For example
            // "{\b1}Hi{\an8}there" becomes "Hi{\an8}there" after the replacements, splits into
            // "Hi" and "\an8}there", and yields "Hithere".
            try {
                if (stripedText.contains("{")) {
                    val tempText = stripedText.split("\\{".toRegex()).toTypedArray()
                    for (txt in tempText) {
                        if (txt.contains("}")) {
                            val y = txt.substring(txt.indexOf("}") + 1)
                            finalText.append(y)
                        } else {
                            finalText.append(txt)
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            // Read on every cue, so a size saved from the font dialog applies to the next subtitle
            // without rebuilding the view.
            val subTitleFont = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize)
            // A missing preference falls back to 20 sp; a non-numeric value throws in toFloat,
            // which is swallowed, and the previous size stays.
            try {
                subtitleDisplay?.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        subTitleFont?.toFloat() ?: 20f
                )
            } catch (ignored: Exception) {
            }

            // The cue text is still set below even when hidden, so switching subtitleStatus back
            // shows the latest cue.
            if (showOrHideSubtitles == "visible")
                subtitleDisplay?.visibility = View.VISIBLE else subtitleDisplay?.visibility = View.GONE
            if (finalText.isNotEmpty())
                subtitleDisplay?.text = finalText.toString() else subtitleDisplay?.text = stripedText
        }
    }

    /**
     * Listens for when the video size changes
     */
    var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener = IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sarNum, sarDen ->
        mVideoWidth = mp.getVideoWidth()
        mVideoHeight = mp.getVideoHeight()
        mVideoSarNum = mp.getVideoSarNum()
        mVideoSarDen = mp.getVideoSarDen()
        // Sizes are read back from the player rather than the callback arguments, and the render
        // view is updated and relaid out only when both dimensions are known.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView?.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
            }
            requestLayout()
        }
    }

    /**
     * Runs when the player finishes preparing. It marks the state PREPARED, notifies the external
     * listener, applies any pending seek and starts playback if start was requested earlier,
     * either here or later in onSurfaceChanged.
     */
    var mPreparedListener: IMediaPlayer.OnPreparedListener = IMediaPlayer.OnPreparedListener { mp ->
        mCurrentState = STATE_PREPARED
        if (mOnPreparedListener != null) {
            mOnPreparedListener?.onPrepared(mMediaPlayer)
        }
        if (mMediaController != null) {
            mMediaController?.setEnabled(true)
        }
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight

        // A seek requested before preparation was stored by seekTo; seekTo now sees a playback
        // state and performs it, resetting mSeekWhenPrepared to 0.
        val seekToPosition = mSeekWhenPrepared
        if (seekToPosition != 0) {
            seekTo(seekToPosition)
        }

        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView?.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
                // If the render view does not wait for a resize, or the surface already matches
                // the video, no onSurfaceChanged will follow, so playback must start here;
                // otherwise onSurfaceChanged starts it.
                if (mRenderView?.shouldWaitForResize() == false || mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                    // We didn't actually change the size (it was already at the size
                    // we need), so we won't get a "surface changed" callback, so
                    // start the video here instead of in the callback.
                    if (mTargetState == STATE_PLAYING) {
                        start()
                        if (mMediaController != null) {
                            mMediaController?.show()
                        }
                    }
                }
            }
        } else {
// We don't know the video size yet, but should start anyway.
// The video size might be reported to us later.
            if (mTargetState == STATE_PLAYING) {
                // With an unknown size the player is started at once; a later size callback
                // adjusts the render view.
                start()
            }
        }
    }
    /**
     * Moves both states to PLAYBACK_COMPLETED, so a later start() call still counts as a playback
     * state, then hides the controller and runs the status update before notifying the external
     * listener.
     */
    private val mCompletionListener: IMediaPlayer.OnCompletionListener = IMediaPlayer.OnCompletionListener {
        mCurrentState = STATE_PLAYBACK_COMPLETED
        mTargetState = mCurrentState
        if (mMediaController != null) {
            mMediaController?.hide()
        }
        statusChange(STATE_ERROR)
        if (mOnCompletionListener != null) {
            mOnCompletionListener?.onCompletion(mMediaPlayer)
        }
    }
    /**
     * Forwards every info event to the external listener first, then maps a few of them onto
     * statusChange: rendering start becomes PREPARED (which builds the track pickers), opening
     * input and buffering start become PREPARING (loading spinner), and buffering end becomes
     * BUFFERING_END.
     */
    private val mInfoListener: IMediaPlayer.OnInfoListener = IMediaPlayer.OnInfoListener { mp, arg1, arg2 ->
        if (mOnInfoListener != null) {
            mOnInfoListener?.onInfo(mp, arg1, arg2)
        }
        when (arg1) {
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                statusChange(STATE_PREPARED)
                Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:")
            }
            IMediaPlayer.MEDIA_INFO_OPEN_INPUT -> {
                statusChange(STATE_PREPARING)
                Log.d(TAG, "MEDIA_INFO_OPEN_INPUT:")
            }
            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                statusChange(STATE_PREPARING)
                Log.d(TAG, "MEDIA_INFO_BUFFERING_START:")
            }
            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                statusChange(STATE_BUFFERING_END)
                Log.d(TAG, "MEDIA_INFO_BUFFERING_END:")
            }
            IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH -> Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: $arg2")
            IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START -> Log.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:")
            // Rotation is stored so that a render view created later receives it too.
            IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED -> {
                mVideoRotationDegree = arg2
                Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: $arg2")
                if (mRenderView != null) mRenderView?.setVideoRotation(arg2)
            }
            IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:")
            IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:")
            IMediaPlayer.MEDIA_INFO_METADATA_UPDATE -> Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:")
            IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE -> Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:")
            IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT -> Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:")
            IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:")
        }
        // Returning true reports every info code as handled.
        true
    }
    /**
     * Puts both states into ERROR, hides the controller and calls statusChange(STATE_ERROR), which
     * either schedules a reopen or shows the error message, and only then notifies the external
     * listener. openVideo also calls it directly when opening throws.
     */
    private val mErrorListener: IMediaPlayer.OnErrorListener = IMediaPlayer.OnErrorListener { mp, framework_err, impl_err ->
        Log.d(TAG, "Error: $framework_err,$impl_err")
        mTargetState = STATE_ERROR
        mCurrentState = mTargetState
        if (mMediaController != null) {
            mMediaController?.hide()
        }
        statusChange(STATE_ERROR)
        if (mOnErrorListener != null) {
            mOnErrorListener?.onError(mMediaPlayer, framework_err, impl_err)
        }
        true
    }
    private val mBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener = IMediaPlayer.OnBufferingUpdateListener { mp, percent -> mCurrentBufferPercentage = percent }

    /**
     * Connects the controller only when both a player and a controller exist, so it is called
     * again from setMediaController.
     */
    private fun attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController?.setMediaPlayer(this)
            // The controller anchors to the parent view when there is one, otherwise to this pane.
            val anchorView = if (this.parent is View) this.parent as View else this
            mMediaController?.setAnchorView(anchorView)
            mMediaController?.setEnabled(isInPlaybackState)
        }
    }

    /**
     * Labels an empty or null-like empty language code as "und" in the audio track button text.
     */
    private fun buildLanguage(code: String): String {
        return if (TextUtils.isEmpty(code)) "und" else code
    }

    /**
     * Passes the surface to the player; a null holder clears the display, and with no player
     * nothing happens.
     */
    private fun bindSurfaceHolder(mp: IMediaPlayer?, holder: IRenderView.ISurfaceHolder?) {
        if (mp == null) return
        if (holder == null) {
            mp.setDisplay(null)
            return
        }
        holder.bindToMediaPlayer(mp)
    }

    /**
     * Receives surface lifecycle events from the current render view: creation opens or rebinds
     * the player, a size change may start playback, and destruction detaches the display while
     * keeping the player.
     */
    var mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceChanged(holder: IRenderView.ISurfaceHolder, format: Int, w: Int, h: Int) {
            // Callbacks from a render view that has been replaced are logged and dropped, so they
            // cannot start or detach the current player.
            if (holder.renderView !== mRenderView) {
                Log.e(TAG, "onSurfaceChanged: unmatched render callback\n")
                return
            }
            mSurfaceWidth = w
            mSurfaceHeight = h
            // Playback starts here only if start was requested and either the render view does not
            // wait for a resize or the new surface matches the video size, for example a 1920x1080
            // video on a 1920x1080 surface.
            val isValidState = mTargetState == STATE_PLAYING
            val hasValidSize = mRenderView?.shouldWaitForResize() == false || mVideoWidth == w && mVideoHeight == h
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                // The pending seek is applied before start so playback resumes at the stored
                // position.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
            if (holder.renderView !== mRenderView) {
                Log.e(TAG, "onSurfaceCreated: unmatched render callback\n")
                return
            }
            mSurfaceHolder = holder
            // With an existing player the new surface is just bound; otherwise this is the point
            // where a uri set before the surface existed finally gets opened.
            if (mMediaPlayer != null) bindSurfaceHolder(mMediaPlayer, holder) else openVideo()
        }

        override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
            if (holder.renderView !== mRenderView) {
                Log.e(TAG, "onSurfaceDestroyed: unmatched render callback\n")
                return
            }
// after we return from this we can't use the surface any more
            mSurfaceHolder = null
            // Only the display is detached; the player is not stopped or released, so a new
            // surface can be bound later.
            releaseWithoutStop()
        }
    }

    /**
     * Swaps the render view: the old one loses the player display, its callback and its place in
     * the layout, and the new one receives the known video size, sample ratio and rotation,
     * centered at wrap_content size.
     */
    fun setRenderView(renderView: IRenderView?) {
        if (mRenderView != null) {
            // The display is cleared before the old view is removed so the player never draws to a
            // surface that is going away.
            if (mMediaPlayer != null) mMediaPlayer?.setDisplay(null)
            val renderUIView = mRenderView?.view
            mRenderView?.removeRenderCallback(mSHCallback)
            mRenderView = null
            removeView(renderUIView)
        }
        // A null argument leaves the pane with no render view, which is how RENDER_NONE is
        // applied.
        if (renderView == null) return
        mRenderView = renderView
        // Known size values are pushed at once so the view measures correctly before the player
        // reports them again.
        if (mVideoWidth > 0 && mVideoHeight > 0) renderView.setVideoSize(mVideoWidth, mVideoHeight)
        if (mVideoSarNum > 0 && mVideoSarDen > 0) renderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
        val renderUIView = mRenderView?.view
        val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        renderUIView?.setLayoutParams(lp)
        addView(renderUIView)
        // Registering the callback is what later triggers onSurfaceCreated and therefore openVideo
        // or rebinding.
        mRenderView?.addRenderCallback(mSHCallback)
        mRenderView?.setVideoRotation(mVideoRotationDegree)
    }

    /**
     * Creates and installs the render view for a render kind; unknown values are only logged and
     * the current view stays.
     */
    fun setRender(render: Int) {
        when (render) {
            RENDER_NONE -> setRenderView(null)
            RENDER_TEXTURE_VIEW -> {
                val textureView = TextureRenderView(mAppContext!!)
                // A texture view is bound to an already running player right away and given its
                // size, sample ratio and aspect ratio, so switching renders keeps the picture.
                if (mMediaPlayer != null) {
                    textureView.surfaceHolder.bindToMediaPlayer(mMediaPlayer)
                    textureView.setVideoSize(mMediaPlayer!!.videoWidth, mMediaPlayer!!.videoHeight)
                    textureView.setVideoSampleAspectRatio(mMediaPlayer!!.videoSarNum, mMediaPlayer!!.videoSarDen)
                    textureView.setAspectRatio(mCurrentAspectRatio)
                }
                setRenderView(textureView)
            }
            // A surface view is bound later, through onSurfaceCreated in mSHCallback.
            RENDER_SURFACE_VIEW -> {
                val surfaceRenderView = SurfaceRenderView(mAppContext!!)
                setRenderView(surfaceRenderView)
            }
            else -> {
                Log.e(TAG, String.format(Locale.getDefault(), "invalid render %d\n", render))
            }
        }
    }

    /**
     * Builds the enabled render list from Common settings in the order surface, texture, none,
     * falling back to surface when none is enabled, then installs the entry at
     * mCurrentRenderIndex; with only texture and none enabled the list is [2, 0] and index 0
     * selects the texture view.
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
     * With background play enabled, the player is taken from MediaPlayerService, so an instance
     * kept there is reused by this pane and by the HUD holder.
     */
    private fun initBackground() {
        mEnableBackgroundPlay = Common.getEnableBackgroundPlay(mAppContext!!)
        if (mEnableBackgroundPlay) {
            MediaPlayerService.intentToStart(context)
            mMediaPlayer = MediaPlayerService.getMediaPlayer()
            if (mHudViewHolder != null)
                mHudViewHolder?.setMediaPlayer(mMediaPlayer)
        }
    }

    /**
     * Runs once from init. Preferences load first because later steps read them, the background
     * player is fetched before the render view so a texture view can bind to it, and the subtitle
     * TextView is added last so it is drawn above the video.
     */
    private fun initVideoView(context: Context) {
        loginPreferencesSharedPref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        initBackground()
        initRenders()
        mVideoWidth = 0
        mVideoHeight = 0
        // The pane takes focus so onKeyDown receives media keys.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        this.requestFocus()
        mCurrentState = STATE_IDLE
        mTargetState = mCurrentState

        // The same size rule as the timed-text listener: the stored size in sp, 20 when missing,
        // and the default TextView size when parsing fails.
        val subTitleFont = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize)
        subtitleDisplay = TextView(context)
        try {
            subtitleDisplay?.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    subTitleFont?.toFloat() ?: 20f
            )
        } catch (ignored: Exception) {
        }
        subtitleDisplay?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
        subtitleDisplay?.gravity = Gravity.CENTER
        // Full width, bottom-centered, with a 40-pixel bottom margin.
        val layoutParamsSubTitle: ViewGroup.MarginLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        layoutParamsSubTitle.setMargins(0, 0, 0, 40)
        addView(subtitleDisplay, layoutParamsSubTitle)
    }

    /**
     * Parses the string into a Uri and opens it with no headers.
     */
    fun setVideoPath(path: String?, fullscreen: Boolean, videoTitle: String?) {
        val uri = Uri.parse(path)
        setVideoURI(uri, fullscreen, videoTitle)
    }

    fun setVideoURI(uri: Uri, fullScreen: Boolean, videoTitle: String?) {
        setVideoURI(uri, null, fullScreen, videoTitle)
    }

    /**
     * Every new uri clears the pending seek and the retry count, stops the old player and opens
     * the new one; if no surface exists yet, openVideo returns and onSurfaceCreated opens it
     * later.
     */
    private fun setVideoURI(uri: Uri?, headers: Map<String, String>?, full: Boolean, videoTitle: String?) {
        mUri = uri
        mHeaders = headers
        mSeekWhenPrepared = 0
        retryCount = 0
        fullscreen = full
        stopPlayback()
        openVideo()
        requestLayout()
        invalidate()
    }

    /**
     * Hands the current player to MediaPlayerService so it can outlive this view; initBackground
     * takes it back when background play is enabled.
     */
    fun enterBackground() {
        MediaPlayerService.setMediaPlayer(mMediaPlayer)
    }

    fun stopBackgroundPlay() {
        MediaPlayerService.setMediaPlayer(null)
    }

    /**
     * Opens mUri on the current surface. It does nothing until both exist, releases any previous
     * player while keeping mTargetState, creates and configures a new player, sets its data source
     * and binds the surface, then prepares it asynchronously; any exception is routed to
     * mErrorListener and so into the retry logic.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun openVideo() { // not ready for playback just yet, will try again later
        // Returning quietly here is expected; surface creation or a later call to openVideo
        // retries.
        if (mUri == null || mSurfaceHolder == null) {
            return
        }
        // false keeps mTargetState, so a start() requested before this call still takes effect
        // once preparation finishes.
        release(false)
        try {
            // Audio focus is requested for the music stream with no focus listener; failures,
            // including a missing context, are ignored.
            val aMgr = mAppContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            aMgr.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } catch (ignored: java.lang.Exception) {
        }

        // Any earlier error message is hidden before a new attempt.
        appVideoStatus2?.visibility = GONE
        try {
            // Listeners are attached before setDataSource and prepareAsync so no early event is
            // missed.
            mMediaPlayer = createPlayer(Common.getPlayer(mAppContext!!))
            mMediaPlayer?.setOnPreparedListener(mPreparedListener)
            mMediaPlayer?.setOnVideoSizeChangedListener(mSizeChangedListener)
            mMediaPlayer?.setOnCompletionListener(mCompletionListener)
            mMediaPlayer?.setOnErrorListener(mErrorListener)
            mMediaPlayer?.setOnInfoListener(mInfoListener)
            mMediaPlayer?.setOnBufferingUpdateListener(mBufferingUpdateListener)
            mMediaPlayer?.setOnTimedTextListener(mOnTimedTextListener)
            mCurrentBufferPercentage = 0
            val scheme = mUri?.scheme
            run {
                // On API 23 and later, when the media-data-source setting is on and the uri has no
                // scheme or a file scheme, the file is read through FileMediaDataSource; every
                // other uri goes to the player with the stored headers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Common.getUsingMediaDataSource(mAppContext!!) &&
                        (scheme == null || scheme.isEmpty() ||
                                scheme.equals("file", ignoreCase = true))) {
                    val mediaDataSource = FileMediaDataSource(File(mUri?.path ?: "$mUri"))
                    mMediaPlayer?.setDataSource(mediaDataSource)
                } else {
                    mMediaPlayer?.setDataSource(mAppContext, mUri, mHeaders)
                }
            }
            // The surface is bound before prepareAsync so the first decoded frame has somewhere to
            // go.
            bindSurfaceHolder(mMediaPlayer, mSurfaceHolder)
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer?.setScreenOnWhilePlaying(true)
            // Preparation finishes later in mPreparedListener; mCurrentState is PREPARING until
            // then.
            mMediaPlayer?.prepareAsync()
            val am = mActivity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager = am

            mCurrentState = STATE_PREPARING
        } catch (ex: IOException) {
            // Each catch block does the same thing: mark both states ERROR and call the error
            // listener with MEDIA_ERROR_UNKNOWN, which schedules a reopen through statusChange.
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mTargetState = STATE_ERROR
            mCurrentState = mTargetState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        } catch (ex: IllegalArgumentException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mTargetState = STATE_ERROR
            mCurrentState = mTargetState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        } catch (ex: NullPointerException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mTargetState = STATE_ERROR
            mCurrentState = mTargetState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        } catch (ex: Exception) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mTargetState = STATE_ERROR
            mCurrentState = mTargetState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        }
    }

    /**
     * The old controller is hidden before it is replaced; attaching only takes effect when a
     * player already exists.
     */
    fun setMediaController(controller: IMediaController?) {
        if (mMediaController != null) {
            mMediaController?.hide()
        }
        mMediaController = controller
        attachMediaController()
    }

    /**
     * Hides the loading spinner, the status message and the header/footer; the last step also
     * clears the main handler.
     */
    private fun hideAll() {
        appVideLoading2?.visibility = GONE
        appVideoStatus2?.visibility = GONE
        hideTitleBarAndFooter()
    }

    /**
     * The timed-text listener compares this value with "visible" for every cue.
     */
    val showOrHideSubtitles: String
        get() = subtitleStatus

    val isBackgroundPlayEnabled: Boolean
        get() = mEnableBackgroundPlay

    /**
     * Becomes true once a PREPARED status has been handled.
     */
    val playerIsPrepared: Boolean
        get() = playerPrepared

    /**
     * Reopens mUri with the current surface; it does nothing when either is missing.
     */
    fun resume() {
        openVideo()
    }


    /**
     * Maps Common player type ids to display strings, falling back to N/A for any other value.
     */
    fun getPlayerText(context: Context, player: Int): String {
        return when (player) {
            Common.PV_PLAYER__AndroidMediaPlayer -> context.getString(R.string.VideoView_player_AndroidMediaPlayer)
            Common.PV_PLAYER__IjkMediaPlayer -> context.getString(R.string.VideoView_player_IjkMediaPlayer)
            Common.PV_PLAYER__IjkExoMediaPlayer -> context.getString(R.string.VideoView_player_IjkExoMediaPlayer)
            else -> context.getString(R.string.N_A)
        }
    }

    /**
     * Maps render kinds to display strings, falling back to N/A for any other value.
     */
    fun getRenderText(context: Context, render: Int): String {
        return when (render) {
            RENDER_NONE -> context.getString(R.string.VideoView_render_none)
            RENDER_SURFACE_VIEW -> context.getString(R.string.VideoView_render_surface_view)
            RENDER_TEXTURE_VIEW -> context.getString(R.string.VideoView_render_texture_view)
            else -> context.getString(R.string.N_A)
        }
    }

    /**
     * Rebuilds the video, audio and subtitle radio groups from the player's track list. For each
     * type it adds one "Disable" button followed by one button per track; each track button uses
     * its index in the track list as its view id, so a checked id can be passed straight to
     * selectTrack. Nothing changes when there is no player.
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    fun showSubTitle(rg_video: RadioGroup?, rg_audio: RadioGroup?, rg_subtitle: RadioGroup?, no_video_track: TextView?, no_audio_track: TextView?, no_subtitle_track: TextView?, tv_sub_font_size: TextView?, fl_sub_font_size: FrameLayout?) {
        // The groups are cleared only when a player exists, so without a player the previous
        // buttons stay.
        if (mMediaPlayer != null) {
            rg_video?.removeAllViews()
            rg_audio?.removeAllViews()
            rg_subtitle?.removeAllViews()
            // The font-size row shows the stored size and opens the font dialog when clicked.
            try {
                val subTitleFont = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize)
                tv_sub_font_size?.text = subTitleFont
                fl_sub_font_size?.setOnClickListener {
                    subtitleFontPopUp()
                }
            } catch (ignored: Exception) {
            }

            // Flags reset for every run because this method runs again on each PREPARED status.
            subtitleTrackFound = false
            audioTrackFound = false
            videoTrackFound = false
            disableAudioTrack = false
            disableVideoTrack = false
            disableSubTitleTrack = false

            // Selected track indexes are read once, before the buttons are built; -1 means no
            // track of that type is selected, which checks the "Disable" button.
            val selectedTrackVideo = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
            val selectedTrackAudio = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
            val selectedTrackSubtitle = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
            val trackInfo = mMediaPlayer?.trackInfo
            if (trackInfo != null && trackInfo.isNotEmpty()) {
                // i starts at -1 and is incremented before use, so the first track has index 0 and
                // each button id equals the track's position in trackInfo.
                var i = -1
                for (info in trackInfo) {
                    i++
                    val trackType = info.trackType
                    val format = info.getFormat()
                    if (format != null) {
                        if (format is IjkMediaFormat) {
                            // Only tracks whose format is IjkMediaFormat become buttons; other
                            // tracks still move i forward, so the indexes stay aligned with
                            // trackInfo.
                            if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                                videoTrackFound = true
                                // The "Disable" button is added before the first track of its
                                // type, so it always sits at the top of its group.
                                if (!disableVideoTrack) {
                                    disableVideoTrack = true
                                    val videoButton1 = RadioButton(mActivity)
                                    videoButton1.text = "Disable"
                                    videoButton1.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                    videoButton1.textSize = 13f
                                    // The fixed ids of the Disable buttons are the values the
                                    // checked-change listeners test for.
                                    videoButton1.setId(11111111)
                                    videoButton1.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                    videoButton1.setPadding(0, 0, 16, 0)
                                    videoButton1.onFocusChangeListener = OnFocusChangeAccountListener(videoButton1)
                                    if (selectedTrackVideo == -1) {
                                        videoButton1.isChecked = true
                                        // Clearing the group's listener before a pre-checked
                                        // button is added keeps RadioGroup from reporting that
                                        // initial check through the listener installed on an
                                        // earlier pass.
                                        rg_video?.setOnCheckedChangeListener(null)
                                    }
                                    videoButton1.tag = "2"
                                    rg_video?.addView(videoButton1)
                                }
                                val videoButton = RadioButton(mActivity)
                                // Label is "index, inline info", for example "0, 1920x1080 h264"
                                // style text taken from the track.
                                val txtVideo = i.toString() + ", " + info.infoInline
                                videoButton.text = txtVideo
                                if (i == -1) {
                                    videoButton.setId(111);
                                } else {
                                    videoButton.setId(i);
                                }
                                videoButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                videoButton.textSize = 13f
                                videoButton.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                videoButton.setPadding(0, 0, 16, 0)
                                videoButton.onFocusChangeListener = OnFocusChangeAccountListener(videoButton)
                                if (i == selectedTrackVideo) {
                                    videoButton.isChecked = true
                                    rg_video?.setOnCheckedChangeListener(null)
                                }
                                videoButton.tag = "2"
                                rg_video?.addView(videoButton)
                                // The listener is installed again after each button, so after the
                                // loop it is active for user choices; each choice is also saved to
                                // preferences, with -1 meaning disabled.
                                rg_video?.setOnCheckedChangeListener { _, checkedId ->
                                    if (checkedId == 111 || checkedId == 11111111) {
                                        loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, -1)?.apply()
                                        // Disabling deselects the video track that was selected
                                        // when the group was built, not the one selected at click
                                        // time.
                                        deselectTrack(selectedTrackVideo)
                                    } else {
                                        loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, checkedId)?.apply()
                                        selectTrack(checkedId)
                                    }
                                }
                            } else if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                // Same structure as the video branch, with its own fixed Disable
                                // id and language added to the label.
                                audioTrackFound = true
                                if (!disableAudioTrack) {
                                    disableAudioTrack = true
                                    val audioButton1 = RadioButton(mActivity)
                                    audioButton1.text = "Disable"
                                    audioButton1.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                    audioButton1.textSize = 13f
                                    audioButton1.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                    audioButton1.id = 1111111
                                    audioButton1.setPadding(0, 0, 16, 0)
                                    audioButton1.onFocusChangeListener = OnFocusChangeAccountListener(audioButton1)
                                    if (selectedTrackAudio == -1) {
                                        audioButton1.isChecked = true
                                        rg_audio?.setOnCheckedChangeListener(null)
                                    }
                                    audioButton1.tag = "2"
                                    rg_audio?.addView(audioButton1)
                                }
                                val audioButton = RadioButton(mActivity)
                                val audioName = info.infoInline
                                val audioLanguage = info.getLanguage()
                                // The label adds the language, for example "1, aac stereo, eng",
                                // or "und" when the language is empty; a null language makes the
                                // !! throw.
                                val txt2Audio = i.toString() + ", " + audioName + ", " + buildLanguage(audioLanguage!!)
                                audioButton.text = txt2Audio
                                audioButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                audioButton.textSize = 13f
                                audioButton.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                if (i == -1) {
                                    audioButton.setId(1111);
                                } else {
                                    audioButton.setId(i);
                                }
                                audioButton.setPadding(0, 0, 16, 0)
                                audioButton.onFocusChangeListener = OnFocusChangeAccountListener(audioButton)
                                if (i == selectedTrackAudio) {
                                    audioButton.isChecked = true
                                    rg_audio?.setOnCheckedChangeListener(null)
                                }
                                audioButton.tag = "2"
                                rg_audio?.addView(audioButton)
                                rg_audio?.setOnCheckedChangeListener { _, checkedId ->
                                    if (checkedId == 1111 || checkedId == 1111111) {
                                        loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, -1)?.apply()
                                        // Unlike the video group, disabling here deselects
                                        // whatever audio track is selected at click time.
                                        deselectTrack(MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO))
                                    } else {
                                        loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, checkedId)?.apply()
                                        // The position is read before switching tracks and sought
                                        // back to afterwards, so changing the audio language keeps
                                        // the playback point; a missing position seeks to 0.
                                        val position: Int? = mMediaPlayer?.getCurrentPosition()?.toInt()
                                        selectTrack(checkedId)
                                        mMediaPlayer?.seekTo(position?.toString()?.toLong() ?: 0)
                                    }
                                }
                            } else if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                                // Same structure again; choosing a subtitle track also shows the
                                // subtitle TextView, and disabling hides it.
                                subtitleTrackFound = true
                                if (!disableSubTitleTrack) {
                                    disableSubTitleTrack = true
                                    val subtitleButton1 = RadioButton(mActivity)
                                    subtitleButton1.text = "Disable"
                                    subtitleButton1.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                    subtitleButton1.textSize = 13f
                                    subtitleButton1.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                    subtitleButton1.setId(111111)
                                    subtitleButton1.setPadding(0, 0, 16, 0)
                                    subtitleButton1.onFocusChangeListener = OnFocusChangeAccountListener(subtitleButton1)
                                    if (selectedTrackSubtitle == -1) {
                                        subtitleButton1.isChecked = true
                                        rg_subtitle?.setOnCheckedChangeListener(null)
                                    }
                                    subtitleButton1.tag = "2"
                                    rg_subtitle?.addView(subtitleButton1)
                                }
                                val subtitleButton = RadioButton(mActivity)
                                val txtSubtitle = i.toString() + ", " + info.infoInline
                                subtitleButton.text = txtSubtitle
                                subtitleButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                subtitleButton.textSize = 13f
                                subtitleButton.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                if (i == -1) {
                                    subtitleButton.setId(11111);
                                } else {
                                    subtitleButton.setId(i);
                                }
                                subtitleButton.setPadding(0, 0, 16, 0)
                                subtitleButton.onFocusChangeListener = OnFocusChangeAccountListener(subtitleButton)
                                if (i == selectedTrackSubtitle) {
                                    subtitleButton.isChecked = true
                                    rg_subtitle?.setOnCheckedChangeListener(null)
                                }
                                subtitleButton.tag = "2"
                                rg_subtitle?.addView(subtitleButton)
                                rg_subtitle?.setOnCheckedChangeListener { _, checkedId ->
                                    if (checkedId == 11111 || checkedId == 111111) {
                                        subtitleDisplay?.visibility = View.GONE
                                        loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, -1)?.apply()
                                        deselectTrack(MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE))
                                    } else {
                                        subtitleDisplay?.visibility = View.VISIBLE
                                        loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, checkedId)?.apply()
                                        selectTrack(checkedId)
                                    }
                                }
                            }
                        }
                    }
                }
                // Each "no track" label is visible only for types that had no IjkMediaFormat track
                // in the list.
                if (!videoTrackFound) no_video_track?.visibility = View.VISIBLE else no_video_track?.visibility = View.GONE
                if (!audioTrackFound) no_audio_track?.visibility = View.VISIBLE else no_audio_track?.visibility = View.GONE
                if (!subtitleTrackFound) no_subtitle_track?.visibility = View.VISIBLE else no_subtitle_track?.visibility = View.GONE
            } else {
                // An empty or missing track list marks all three types as having no tracks.
                no_video_track?.visibility = View.VISIBLE
                no_audio_track?.visibility = View.VISIBLE
                no_subtitle_track?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the font-size dialog only when mAppContext is the multi-screen activity, dims the
     * screen behind it with the shadow view and removes the shadow on dismiss.
     */
    private fun subtitleFontPopUp() {
        val dialog: Dialog? = if (mAppContext is MultiScreenIJKActivity) CustomDialogFontSize(mAppContext as MultiScreenIJKActivity) else null
        dialog?.setCancelable(true)
        dialog?.show()
        viewDialogShadow?.visibility = VISIBLE
        dialog?.setOnDismissListener {
            viewDialogShadow?.visibility = GONE
        }
    }

    /**
     * Saves the size string read by the timed-text listener and by initVideoView.
     */
    private fun subtitleFontPref(data: String) {
        try {
            loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, data)?.apply()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Dialog listing subtitle sizes 10 to 40 in steps of 2. The adapter reports the highlighted
     * size through onSelectedFontSize, and Submit saves that size and updates the player's size
     * label.
     */
    inner class CustomDialogFontSize(private val c: Activity) : Dialog(c), OnFontSizeSelectionListener {
        private var btnSubmit: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var containerTop: TextView? = null
        var rvFontSize: DpadRecyclerView? = null
        private var fontSizeAdapterPlayer: FontSizeAdapterPlayer? = null

        /**
         * Holds the size last reported by the adapter; Submit saves whatever this holds.
         */
        private var selectedFontSize: String = ""
        var isLoadedFirstTime: String = "true"

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_player_font_size)
            containerTop = findViewById<TextView>(R.id.container_top)
            btnSubmit = findViewById<LinearLayout>(R.id.btn_submit)
            btnCancel = findViewById<LinearLayout>(R.id.btn_cancel)
            rvFontSize = findViewById<DpadRecyclerView>(R.id.rv_font_size)
            // Stored into the outer pane's fontSize so the adapter can mark the current choice.
            fontSize = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize)
            setupFontSizeRecyclerView()
            val list = ArrayList<String>(
                Arrays.asList("10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30", "32", "34", "36", "38", "40"))
            fontSizeAdapterPlayer = FontSizeAdapterPlayer(c, list, fontSize, this)
            rvFontSize?.adapter = fontSizeAdapterPlayer
            // The left and right focus targets of the two buttons mirror for right-to-left
            // locales; in each case moving outward from a button points at itself, so focus stays
            // on the pair.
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
            // Submit writes the chosen size to preferences and to the label, then closes; the new
            // size applies from the next subtitle cue.
            btnSubmit?.setOnClickListener { v: View? ->
                try {
                    subtitleFontPref(selectedFontSize)
                    tvSubFontSize?.setText(selectedFontSize)
                    dismiss()
                } catch (ignored: java.lang.Exception) {
                }
            }
            btnCancel?.setOnClickListener { v: View? ->
                try {
                    dismiss()
                } catch (ignored: java.lang.Exception) {
                }
            }

        }

        /**
         * Configures D-pad behaviour for the size list: no extra layout space, alignment of the
         * selected item to the start edge with a converted 35 offset and a 0.45 fraction,
         * default-duration linear smooth scrolling, and restricted focus exit.
         */
        private fun setupFontSizeRecyclerView() {
            rvFontSize?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })
            val density = this@SmartersPlayerIJKMultiscreen2.resources.displayMetrics.density
            // The offset is taken from Common.convertPixeltoDp applied to 35 with the pane's
            // context.
            val itemSpacing: Int = Common.convertPixeltoDp(35, mAppContext!!)
            val layoutManager: ParentAlignment = ParentAlignment(ParentAlignment.Edge.MIN,
                    itemSpacing, 0.45f, true, false)
            rvFontSize?.setParentAlignment(layoutManager, true)
            val interpolator = LinearInterpolator()
            rvFontSize?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                    return interpolator
                }
            })
            rvFontSize?.setHasFixedSize(true)
            // Focus may leave the list only past its back end along the scroll axis, and never
            // sideways.
            rvFontSize?.setFocusOutAllowed(false, true)
            rvFontSize?.setFocusOutSideAllowed(false, false)
            rvFontSize?.addOnViewHolderSelectedListener(object : OnViewHolderSelectedListener {})
        }

        /**
         * Called by FontSizeAdapterPlayer; only stores the value, and nothing is saved until
         * Submit.
         */
        override fun onSelectedFontSize(fontSize: String) {
            this.selectedFontSize = fontSize
        }
    }

    /**
     * In a playback state the seek happens at once; otherwise the position is stored and applied
     * by mPreparedListener or onSurfaceChanged, so seekTo(30000) before preparation resumes at 30
     * s.
     */
    override fun seekTo(msec: Int) {
        if (isInPlaybackState) {
            mMediaPlayer?.seekTo(msec.toLong())
            mSeekWhenPrepared = 0
        } else {
            mSeekWhenPrepared = msec
        }
    }

    /**
     * False whenever the pane is not in a playback state, even if a player object exists.
     */
    override fun isPlaying(): Boolean {
        return isInPlaybackState && mMediaPlayer?.isPlaying == true
    }

    /**
     * Volume 0 on both channels; statusChange uses it to silence panes whose box is not focusable.
     */
    fun mutePlayer() {
        mMediaPlayer?.setVolume(0f, 0f)
    }

    fun unMutePlayer() {
        mMediaPlayer?.setVolume(1f, 1f)
    }

    /**
     * Returns 0 when there is no player, so a stale percentage from a released player is never
     * reported.
     */
    override fun getBufferPercentage(): Int {
        return if (mMediaPlayer != null) {
            mCurrentBufferPercentage
        } else 0
    }

    /**
     * Ready means a player exists and its state is not ERROR, IDLE or PREPARING.
     */
    private val isInPlaybackState: Boolean
        get() = (mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING)

    /**
     * Handles play/pause media keys when a controller is attached and playback is ready; back,
     * volume, menu and call keys always go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL
        if (isInPlaybackState && isKeyCodeSupported && mMediaController != null) {
            // The headset button and play/pause key toggle playback, showing the controller when
            // pausing and hiding it when resuming.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mMediaPlayer?.isPlaying == true) {
                    pause()
                    mMediaController?.show()
                } else {
                    start()
                    mMediaController?.hide()
                }
                return true
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (mMediaPlayer?.isPlaying == false) {
                    start()
                    mMediaController?.hide()
                }
                return true
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // Stop and pause keys both pause, and they are consumed even when nothing was
                // playing.
                if (mMediaPlayer?.isPlaying == true) {
                    pause()
                    mMediaController?.show()
                }
                return true
            }
        }
        // Unhandled keys, and all keys while not ready or without a controller, go to the default
        // handling.
        return super.onKeyDown(keyCode, event)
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

    /**
     * No audio session is exposed; 0 is returned whatever player is in use.
     */
    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Stops and releases the player and returns both states to IDLE; errors thrown while stopping
     * are ignored, so release still runs, and any later exception in this method is swallowed.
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
                mTargetState = STATE_IDLE
                mCurrentState = mTargetState
                // Audio focus requested in openVideo is given up here.
                val aMgr: AudioManager = mAppContext?.getSystemService(
                    Context.AUDIO_SERVICE) as AudioManager
                aMgr.abandonAudioFocus(null)
                // The surface format is set to transparent and then back to opaque, ending opaque.
                if (mSurfaceHolder != null && mSurfaceHolder?.surfaceHolder != null) {
                    mSurfaceHolder?.surfaceHolder?.setFormat(PixelFormat.TRANSPARENT)
                    mSurfaceHolder?.surfaceHolder?.setFormat(PixelFormat.OPAQUE)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /*
     * release the media player in any state
     */
    fun suspend() {
        // Releases the player but keeps mTargetState, so a later openVideo plus a surface brings
        // playback back.
        release(false)
    }

    /**
     * Clears every pending post on the main handler, including a scheduled retry.
     */
    fun removeHandlerCallback() {
        if (handler != null)
            handler?.removeCallbacksAndMessages(null)
    }

    /*
     * release the media player in any state
     */
    fun release(cleartargetstate: Boolean) {
        // Reset before release so the player is stopped in any state; mCurrentState always returns
        // to IDLE, while mTargetState is cleared only on request.
        if (mMediaPlayer != null) {
            mMediaPlayer?.reset()
            mMediaPlayer?.release()
            mMediaPlayer = null
            mCurrentState = STATE_IDLE
            if (cleartargetstate) {
                mTargetState = STATE_IDLE
            }
            val aMgr: AudioManager = mAppContext?.getSystemService(
                Context.AUDIO_SERVICE) as AudioManager
            aMgr.abandonAudioFocus(null)
        }
    }

    /**
     * Detaches the surface only; the player keeps its state and can be rebound later.
     */
    fun releaseWithoutStop() {
        mMediaPlayer?.setDisplay(null)
    }

    /**
     * Hides the header/footer and clears the main handler, which also drops a pending retry.
     */
    fun hideTitleBarAndFooter() {
        llPlayerHeaderFooter2?.visibility = GONE
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Advances cyclically through s_allAspectRatio: from index 3 to 4 (16:9), and from 5 back to 0
     * because (5 + 1) % 6 = 0. The index advances even without a render view, but the label and
     * render change only when one exists.
     */
    fun toggleAspectRatio(): Int {
        mCurrentAspectRatioIndex++
        mCurrentAspectRatioIndex %= s_allAspectRatio.size
        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex]
        if (mRenderView != null) {
            llAspectRatio2?.visibility = VISIBLE
            mRenderView?.setAspectRatio(mCurrentAspectRatio)
            when (mCurrentAspectRatioIndex) {
                0 -> llAspectRatioText2?.text = mAppContext?.resources?.getString(R.string.fit_parent)
                1 -> llAspectRatioText2?.text = mAppContext?.resources?.getString(R.string.fill_parent)
                2 -> llAspectRatioText2?.text = mAppContext?.resources?.getString(R.string.wrap_parent)
                3 -> llAspectRatioText2?.text = mAppContext?.resources?.getString(R.string.match_parent)
                4 -> llAspectRatioText2?.text = "16:9"
                5 -> llAspectRatioText2?.text = "4:3"
            }
            // Earlier hide requests are dropped so the label stays for a full 3000 ms after the
            // latest press.
            handlerAspectRatio?.removeCallbacksAndMessages(null)
            handlerAspectRatio?.postDelayed({ llAspectRatio2?.visibility = GONE }, 3000)
        }
        return mCurrentAspectRatio
    }

    /*
     *  set Activity
     * */
    fun setActivity(
            context: Activity?,
            mVideoView2: SmartersPlayerIJKMultiscreen2?,
            app_video_status_2: LinearLayout?,
            iv_play_2: ImageView?,
            iv_pause_2: ImageView?,
            app_video_status_text_2: TextView?,
            app_video_loading_2: ProgressBar?,
            ll_add_channel_2: LinearLayout?,
            app_video_box_2: LinearLayout?,
            ll_player_header_footer_2: LinearLayout?,
            ll_aspect_ratio_2: LinearLayout?,
            aspectRatio_text_2: TextView?,
            rg_video: RadioGroup?,
            rg_audio: RadioGroup?,
            rg_subtitle: RadioGroup?,
            tv_no_audio_track: TextView?,
            tv_no_video_track: TextView?,
            tv_no_subtitle: TextView?,
            tv_sub_font_size: TextView?,
            fl_sub_font_size: FrameLayout?,
            view_dialog_shadow: View?,
            temp_view: LinearLayout?) {
        // Wires the pane to its overlay views and creates both main-looper handlers. Until this
        // runs, status updates, retries and the aspect-ratio label do nothing.
        mActivity = context
        this.mVideoView2 = mVideoView2
        appVideoStatus2 = app_video_status_2
        ivPlay2 = iv_play_2
        ivPause2 = iv_pause_2
        appVideoStatusText2 = app_video_status_text_2
        appVideLoading2 = app_video_loading_2
        llAddChannel2 = ll_add_channel_2
        appVideoBox2 = app_video_box_2
        llPlayerHeaderFooter2 = ll_player_header_footer_2
        handler = Handler(Looper.getMainLooper())
        handlerAspectRatio = Handler(Looper.getMainLooper())
        llAspectRatio2 = ll_aspect_ratio_2
        llAspectRatioText2 = aspectRatio_text_2
        videoRadioGroup = rg_video
        audioRadioGroup = rg_audio
        subtitleRadioGroup = rg_subtitle
        tvNoAudioTrack = tv_no_audio_track
        tvNoVideoTrack = tv_no_video_track
        tvNoSubtitleTrack = tv_no_subtitle
        tvSubFontSize = tv_sub_font_size
        flSubFontSize = fl_sub_font_size
        viewDialogShadow = view_dialog_shadow
        tempView = temp_view
    }

    /**
     * Replaces the context used for settings and system services; the render view and subtitle
     * view built in init keep the constructor context.
     */
    fun setContext(mAppContext: Context?) {
        this.mAppContext = mAppContext
    }

    /**
     * Returns 0 outside a playback state.
     */
    override fun getCurrentPosition(): Int {
        return if (isInPlaybackState) {
            mMediaPlayer?.getCurrentPosition()?.toInt() ?: 0
        } else 0
    }

    /**
     * Returns -1 outside a playback state, unlike getCurrentPosition, which returns 0.
     */
    override fun getDuration(): Int {
        return if (isInPlaybackState) {
            mMediaPlayer?.getDuration()?.toInt() ?: 0
        } else -1
    }

    /**
     * Pauses only a player that is actually playing, but always records PAUSED as the target so a
     * pending auto-start does not happen.
     */
    override fun pause() {
        if (isInPlaybackState) {
            if (mMediaPlayer?.isPlaying() == true) {
                mMediaPlayer?.pause()
                mCurrentState = STATE_PAUSED
            }
        }
        mTargetState = STATE_PAUSED
    }

    /**
     * Before the player is ready this only records the target; mPreparedListener or
     * onSurfaceChanged then performs the real start.
     */
    override fun start() {
        if (isInPlaybackState) {
            mMediaPlayer?.start()
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

    //---------------------
// Listeners
//---------------------
    /**
     * Register a callback to be invoked when the media file
     * is loaded and ready to go.
     *
     * @param l The callback that will be run
     */
    fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener?) {
        mOnPreparedListener = l
    }

    /**
     * Register a callback to be invoked when the end of a media file
     * has been reached during playback.
     *
     * @param l The callback that will be run
     */
    fun setOnCompletionListener(l: IMediaPlayer.OnCompletionListener?) {
        mOnCompletionListener = l
    }

    /**
     * Register a callback to be invoked when an error occurs
     * during playback or setup.
     *
     * @param l The callback that will be run
     */
    fun setOnErrorListener(l: IMediaPlayer.OnErrorListener?) {
        mOnErrorListener = l
    }

    /**
     * Register a callback to be invoked when an informational event
     * occurs during playback or setup.
     *
     * @param l The callback that will be run
     */
    fun setOnInfoListener(l: IMediaPlayer.OnInfoListener?) {
        mOnInfoListener = l
    }

    /**
     * Builds a player for the given type: the Android type gets a plain AndroidMediaPlayer, and
     * every other value gets an IjkMediaPlayer configured from Common settings and preferences, or
     * null when mUri is null. The result is wrapped in TextureMediaPlayer when the
     * detached-surface-texture setting is on.
     */
    fun createPlayer(playerType: Int): IMediaPlayer? {
        var mediaPlayer: IMediaPlayer? = null
        if (playerType == Common.PV_PLAYER__AndroidMediaPlayer) mediaPlayer = AndroidMediaPlayer() else
            if (playerType == Common.PV_PLAYER__IjkMediaPlayer) {
                // The loading spinner is shown before preparation for both Ijk branches.
                appVideLoading2?.visibility = VISIBLE
                mediaPlayer = if (mUri != null) {
                    val ijkMediaPlayer = IjkMediaPlayer()
                    // Reconnect on, packet buffering off, and RTSP forced over TCP.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
                    // Hardware decoding and its auto-rotate and resolution-change options follow
                    // the Common settings; with hardware decoding off, both sub-options are left
                    // unset.
                    if (Common.getUsingMediaCodec(mAppContext!!)) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
                        if (Common.getUsingMediaCodecAutoRotate(mAppContext!!)) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1)
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0)
                        }
                        if (Common.getMediaCodecHandleResolutionChange(mAppContext!!)) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1)
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0)
                        }
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1)
                    if (Common.getUsingOpenSLES(mAppContext!!)) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1)
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0)
                    }
                    // Only emptiness of the pixel-format setting matters: empty or null selects
                    // SDL_FCC_RV32, and any other value selects SDL_FCC__ES2.
                    val pixelFormat = Common.getPixelFormat(mAppContext!!)
                    if (pixelFormat == null || pixelFormat.length == 0) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC__ES2.toLong())
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
                    // The stored user agent is used when present and non-empty, otherwise
                    // AppConst.USER_AGENT.
                    var userAgent: String? = null
                    userAgent = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT)
                    if (userAgent == null || userAgent.isEmpty()) ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", AppConst.USER_AGENT) else ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent)
                    // HEVC hardware decoding is requested whatever the mediacodec setting, and
                    // skip_loop_filter is set to 48.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
                    ijkMediaPlayer
                } else {
                    null
                }
            } else {
                // Any unrecognised player type receives exactly the same Ijk configuration as the
                // Ijk branch above.
                appVideLoading2?.visibility = VISIBLE
                mediaPlayer = if (mUri != null) {
                    val ijkMediaPlayer = IjkMediaPlayer()
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
                    if (Common.getUsingMediaCodec(mAppContext!!)) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
                        if (Common.getUsingMediaCodecAutoRotate(mAppContext!!)) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1)
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0)
                        }
                        if (Common.getMediaCodecHandleResolutionChange(mAppContext!!)) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1)
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0)
                        }
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1)
                    if (Common.getUsingOpenSLES(mAppContext!!)) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1)
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0)
                    }
                    val pixelFormat = Common.getPixelFormat(mAppContext!!)
                    if (pixelFormat == null || pixelFormat.length == 0) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC__ES2.toLong())
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
                    var userAgent: String? = null
                    userAgent = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT)
                    if (userAgent == null || userAgent.isEmpty()) ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", AppConst.USER_AGENT) else ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
                    ijkMediaPlayer
                } else {
                    null
                }
            }
        if (Common.getEnableDetachedSurfaceTextureView(mAppContext)) {
            return TextureMediaPlayer(mediaPlayer)
        }
        return mediaPlayer
    }

    /**
     * Both helpers act on the current player through MediaPlayerCompat, using the track index that
     * showSubTitle stored as the radio button id.
     */
    fun selectTrack(stream: Int) {
        MediaPlayerCompat.selectTrack(mMediaPlayer, stream)
    }

    fun deselectTrack(stream: Int) {
        MediaPlayerCompat.deselectTrack(mMediaPlayer, stream)
    }

    /**
     * Focus listener for track buttons. When a button tagged "2" gains focus it asks the
     * multi-screen activity to block left/right D-pad handling and applies the track selector
     * background; losing focus, or focus on an untagged view, lifts the block.
     */
    inner class OnFocusChangeAccountListener(v: View?) : View.OnFocusChangeListener {
        private val view: View?

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Every button built by showSubTitle carries the tag "2", so focus on any track
                // option blocks left/right D-pad handling.
                if (view != null && view.tag != null && view.tag == "2") {
                    try {
                        if (mAppContext is MultiScreenIJKActivity) (mAppContext as MultiScreenIJKActivity).setBlockLeftRightDPADEvent(true)
                    } catch (ignored: Exception) {
                    }
                    // The background is set on the view that received focus and is not removed
                    // when focus leaves.
                    v.background = ResourcesCompat.getDrawable(resources, R.drawable.selector_tracks_layout, null)
                } else {
                    try {
                        if (mAppContext is MultiScreenIJKActivity)
                            (mAppContext as MultiScreenIJKActivity).setBlockLeftRightDPADEvent(false)
                    } catch (ignored: Exception) {
                    }
                }
            } else {
                try {
                    if (mAppContext is MultiScreenIJKActivity) (mAppContext as MultiScreenIJKActivity).setBlockLeftRightDPADEvent(false)
                } catch (ignored: Exception) {
                }
            }
        }

        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val fadeTo = if (hasFocus) 0.6f else 0.5f
                val alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", fadeTo)
                alphaAnimation.duration = 150
                alphaAnimation.start()
            }
        }

        private fun performScaleXAnimation(to: Float) {
            val scaleXAnimation = ObjectAnimator.ofFloat(view, "scaleX", to)
            scaleXAnimation.duration = 150
            scaleXAnimation.start()
        }

        private fun performScaleYAnimation(to: Float) {
            val scaleXAnimation = ObjectAnimator.ofFloat(view, "scaleY", to)
            scaleXAnimation.duration = 150
            scaleXAnimation.start()
        }

        init {
            view = v
        }
    }

    /**
     * Runs after every property initializer above it, so mSHCallback and the listeners already
     * exist when initVideoView installs the render view.
     */
    init {
        mAppContext = context
        // The cast requires a MultiScreenIJKActivity context; any other context throws
        // ClassCastException here.
        mActivity = context as MultiScreenIJKActivity
        initVideoView(context)
    }

    /**
     * Central UI reaction to status changes. ERROR schedules a reopen or gives up, PREPARING shows
     * loading, PREPARED and BUFFERING_END clear loading and reset retries, and PLAYING and PAUSED
     * swap the play and pause icons.
     */
    private fun statusChange(newStatus: Int) {
        status = newStatus
        if (status == STATE_ERROR) {
            // After five failed reopens (retryCount 5 >= maxRetry 5) the pane clears mUri, shows
            // the error message and stops the player, so restartPlayerIfNeeded will not reopen it.
            if (retryCount >= maxRetry) {
                hideAll()
                mUri = null
                val errorMsgTotal = resources.getString(R.string.small_problem)
                showStatus(errorMsgTotal)
                stopPlayback()
                retrying = false
            } else {
                // Each error posts one attempt 3000 ms later on the main handler; it increments
                // the count, shows a toast such as "(1/5)", reopens and requests start. Without
                // setActivity the handler is null and no retry is posted.
                retrying = true
                handler?.postDelayed({
                    retryCount += 1
                    hideAll()
                    Common.showToast(mActivity, resources.getString(R.string.play_back_error) + " (" + retryCount + "/" + maxRetry + ")")
                    // openVideo does nothing if the surface is gone, but start() still sets the
                    // target so the next surface creation resumes playback.
                    openVideo()
                    start()
                }, 3000)
            }
        } else if (status == STATE_PREPARING) {
            // The overlay and spinner shown while opening or buffering; the add-channel prompt is
            // hidden.
            tempView?.setVisibility(VISIBLE)
            appVideLoading2?.visibility = VISIBLE
            if (llAddChannel2 != null) {
                llAddChannel2?.visibility = GONE
            }
        } else if (status == STATE_PLAYING) {
            // Reaching playback resets the failure count so later errors get a fresh five
            // attempts.
            retryCount = 0
            ivPlay2?.visibility = GONE
            ivPause2?.visibility = VISIBLE
            if (fullscreen) ivPause2?.requestFocus()
            if (appVideLoading2 != null) {
                appVideLoading2?.visibility = GONE
            }
        } else if (status == STATE_BUFFERING_END) {
            retryCount = 0
            appVideoStatus2?.visibility = GONE
            mVideoView2?.visibility = VISIBLE
            ivPlay2?.visibility = GONE
            ivPause2?.visibility = VISIBLE
            if (appVideLoading2 != null) appVideLoading2?.visibility = GONE
        } else if (status == STATE_PREPARED) {
            tempView?.setVisibility(GONE)
            // The activity is asked to recheck which box has focus and set sound accordingly
            // before this pane's own mute rule below runs.
            if (mAppContext != null && mAppContext is MultiScreenIJKActivity) (mAppContext as MultiScreenIJKActivity).checkCurrentBoxFocusAndMuteUmute()
            retryCount = 0
            playerPrepared = true
            // Track pickers are rebuilt once rendering starts, when the player's track list is
            // available.
            showSubTitle(videoRadioGroup, audioRadioGroup, subtitleRadioGroup, tvNoVideoTrack, tvNoAudioTrack, tvNoSubtitleTrack, tvSubFontSize, flSubFontSize)
            appVideoStatus2?.visibility = GONE
            mVideoView2?.visibility = VISIBLE
            ivPlay2?.visibility = GONE
            ivPause2?.visibility = VISIBLE
            appVideLoading2?.visibility = GONE
            llAddChannel2?.visibility = GONE
            // Only a pane whose box is focusable keeps its sound; a missing or non-focusable box
            // mutes the player.
            if (appVideoBox2 != null && appVideoBox2!!.isFocusable) {
            } else
                mutePlayer()
        } else if (status == STATE_PAUSED) {
            // The play icon replaces the pause icon and takes focus in full-screen mode.
            ivPlay2?.visibility = VISIBLE
            ivPause2?.visibility = GONE
            if (fullscreen) ivPlay2?.requestFocus()
        }
    }

    /**
     * Hides the video view and shows the message in the pane's status area.
     */
    private fun showStatus(text: String) {
        mVideoView2?.visibility = GONE
        appVideoStatus2?.visibility = VISIBLE
        appVideoStatusText2?.text = text
    }


    // Members the multi-screen layout chooser calls on each pane's player.

    /**
     * The pane's box: the container whose visibility tells whether the pane is on screen.
     */
    val linearLayoutContainer: View
        get() = appVideoBox2 ?: this

    /**
     * Stops and releases the player of a pane that is not chosen; the pane keeps its uri so it can
     * be restarted.
     */
    fun destroyPlayerIfNeeded() {
        // Pending posts, including a scheduled retry, are cleared before the player is torn down,
        // so a delayed retry cannot reopen a pane that was just deselected.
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
        // A pane without a player reopens its saved uri, which also resets the retry count and the
        // pending seek; a pane whose uri was cleared after exhausting its retries stays stopped.
        val uri = mUri
        if (mMediaPlayer == null && uri != null) {
            setVideoURI(uri, false, null)
        }
    }

    /**
     * Starts playback of the pane shown by the chosen layout.
     */
    fun startPreview() {
        // Calls start, which only records the target if the player is not ready yet.
        start()
    }

    /**
     * Starts playback of the pane shown full screen.
     */
    fun startPreviewWhatsapp() {
        // Identical to startPreview: calls start.
        start()
    }
}
