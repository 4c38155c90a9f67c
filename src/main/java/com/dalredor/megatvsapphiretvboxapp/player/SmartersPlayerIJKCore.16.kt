/*
 * A FrameLayout video view that implements MediaController.MediaPlayerControl and drives an
 * IjkPlayer IMediaPlayer through a pluggable IRenderView. Seek, volume and brightness SeekBar
 * listeners turn user drags into player seeks, AudioManager music-stream volume and window screen
 * brightness, and pick indicator drawables by percentage band. The main-looper handler1 carries
 * progress-refresh and deferred-seek messages: the seek listener posts to it, and
 * MESSAGE_SHOW_PROGRESS re-posts itself while the overlay shows. Player callbacks update
 * mCurrentState and mTargetState, toggle the status and loading views, and push video size and
 * sample aspect ratio to mRenderView. The surface callback binds the surface to the player, or
 * opens the video once a surface exists, and releases the player when the surface is destroyed.
 */
package com.dalredor.megatvsapphiretvboxapp.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * The view owns the player, its surface holder and the overlay state, so every player call in this
 * class goes through this instance.
 */
class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl, View.OnClickListener {
    private val TAG = "SmartersPlayerCore"
    private val STATE_ERROR = -1
    private val STATE_PREPARING = 1
    private val STATE_PREPARED = 2
    private val STATE_PLAYING = 3
    private val STATE_PAUSED = 4
    private val STATE_PLAYBACK_COMPLETED = 5
    private val STATE_BUFFERING_END = 6
    /**
     * status, mCurrentState and mTargetState all start here before any player exists.
     */
    private var STATE_IDLE: Int = 0

    private var status = STATE_IDLE
    /**
     * mCurrentState is the state the player has reached. mTargetState is the state requested of
     * it. onSurfaceChanged starts playback only when the target is STATE_PLAYING.
     */
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE

    private var handlerSaveStream: Handler = Handler(Looper.getMainLooper())
    /**
     * Both delays are in milliseconds: 10000 is 10 s and movieSaveTimeDelay is 30 s.
     */
    private var handlerSaveTimeDelayDuration: Long = 10000

    private var handlerSaveMovieTime: Handler = Handler(Looper.getMainLooper())
    private var handlerSaveSeriesTime: Handler = Handler(Looper.getMainLooper())
    private var movieSaveTimeDelay: Long = 30000

    private val mCanPause = true
    private val mCanSeekBack = true
    private val mCanSeekForward = true

    var mRenderView: IRenderView? = null

    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null
    private var mMediaPlayer: IMediaPlayer? = null
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    private var mSurfaceWidth: Int = 0
    private var mSurfaceHeight: Int = 0

    /**
     * A value of -1 means no seek is pending. MESSAGE_SEEK_NEW_POSITION seeks only when this is 0
     * or more, then resets it to -1.
     */
    private var newPosition: Long = -1

    private var hideEPGData = true
    var isDragging = false
    private var progress = false
    private var isShowing = false
    /**
     * These are the message codes handled by handler1. The FADE_OUT and HIDE_CENTER_BOX branches
     * do nothing there.
     */
    private val MESSAGE_SHOW_PROGRESS = 1
    private val MESSAGE_FADE_OUT = 2
    private val MESSAGE_SEEK_NEW_POSITION = 3
    private val MESSAGE_HIDE_CENTER_BOX = 4
    private val defaultTimeout = 7000
    private var mSeekWhenPrepared: Int = 0 // recording the seek position while preparing
    private val maxRetry = 5

    private var subtitleStatus = "visible"

    private var mActivity: Activity? = null

    private var mAppContext: Context? = null

    private var mVideoView: SmartersPlayerIJKCore? = null
    private var seek_start_time: TextView? = null
    private var seek_stop_time: TextView? = null
    private var tv_volume: TextView? = null
    private var tv_brightness: TextView? = null

    var audioFocusHelper: AudioFocusHelper? = null
    private var brightness = -1f
    private var mMaxVolume: Int = 0

    private var openedStreamId = ""
    private var timeLeftToAutoplay = 5
    private var queryHelper: Query? = null

    /**
     * Treats the bar's progress as a 0–255 brightness value. It converts that value to a
     * percentage to pick one of seven icons and to a 0–1 fraction for the window.
     */
    private val brightnessListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            brightness = progress.toFloat()
            // For example, progress 100 gives 100/255*100 = 39.2, which truncates to 39. That
            // falls in the 30–39 band and selects hp_bright_3.
            val percentage = (brightness / 255f * 100).toInt()
            val layoutParams: WindowManager.LayoutParams? = mActivity?.window?.attributes
            if(percentage < 20){
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_1, null)
            }else if(percentage < 30){
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_2, null)
            }else if(percentage < 40){
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_3, null)
            }else if(percentage < 50){
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_4, null)
            }else if(percentage < 60){
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_5, null)
            }else if(percentage < 70){
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_6, null)
            }else{
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_7, null)
            }
            // WindowManager.LayoutParams.screenBrightness takes 0.0–1.0, so 255 maps to full
            // brightness. The same value is also stored through Common.setBrightness.
            layoutParams?.screenBrightness = brightness / 255.0f
            Common.setBrightness(mAppContext!!, brightness.toInt())
            // Changing the returned attributes has no visible effect until they are assigned back
            // to the window.
            mActivity?.window?.attributes = layoutParams
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // This stops the header/footer runnable during a drag, so the overlay is not hidden
            // mid-gesture. Releasing the bar schedules a hide after 3000 ms.
            stopHeaderFooterRunnable()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            stopHeaderFooterRunnable()
            autoHideAfterFewSecondsMobile(3000)
        }
    }

    private val volumeListener = object : SeekBar.OnSeekBarChangeListener {
        // Progress is written directly as the STREAM_MUSIC index with flag 0, so no system volume
        // UI appears. The actual volume is then read back and compared with mMaxVolume.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if(audioFocusHelper?.getAudioManager() != null) {
                try {
                    audioFocusHelper?.getAudioManager()?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                    val volume = audioFocusHelper?.getAudioManager()?.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // For example, mMaxVolume 15 and volume 6 give 40. That is not below 40, so
                    // hp_volume_2 is chosen. Any volume of 0 shows the mute icon.
                    val percentage = (volume!!.toFloat() / mMaxVolume * 100).toInt()
                    if(percentage == 0 || percentage < 0){
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_mute, null)
                    }else if(percentage < 40){
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_1, null)
                    }else if(percentage < 80){
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_2, null)
                    }else if(percentage < 100){
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                    }else{
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                    }
                } catch (e: Exception) {
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            stopHeaderFooterRunnable()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            stopHeaderFooterRunnable()
            autoHideAfterFewSecondsMobile(3000)
        }
    }

    private val seekListener = object : SeekBar.OnSeekBarChangeListener {
        // Formats milliseconds as HH:MM:SS when an hour or more, otherwise MM:SS. For example,
        // 3725000 ms gives "01:02:05" and 125000 ms gives "02:05".
        fun generateTime(time: Long): String {
            val totalSeconds = (time / 1000).toInt()
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            if (hours > 0) {
                return String.format("%02d:%02d:%02d", hours, minutes, seconds)
            }
            return String.format("%02d:%02d", minutes, seconds)
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only user drags are handled. Programmatic progress updates from setProgress are
            // ignored.
            if (fromUser) {
                try {
                    if (mActivity is SmartersPlayerIJK) {
                        (mActivity as SmartersPlayerIJK).setSeekbarValueChanged(true)
                    }
                } catch (e: Exception) {
                }
                if (mMediaPlayer == null) {
                    return
                }
                queryHelper?.id(R.id.app_video_status)?.gone()
                // The bar runs 0–1000 as thousandths of the duration. With a 600000 ms duration,
                // progress 250 gives newPosition 150000.
                newPosition = (mVideoView?.getDuration()!! * (progress * 1.0 / 1000)).toInt().toLong()
                generateTime(newPosition)
                isDragging = true
                handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
                // Playback is paused while scrubbing, so the shown time stays on the dragged
                // position. onStopTrackingTouch calls start() again.
                if (mVideoView != null && mVideoView!!.isPlaying()) {
                    mVideoView?.pause()
                }
                stopHeaderFooterRunnable()
                seek_start_time?.text = stringForTime(newPosition.toInt())
                seek_stop_time?.text = stringForTime(mVideoView?.getDuration()!!)
            }
        }

        // Clearing MESSAGE_SHOW_PROGRESS keeps the periodic refresh from moving the thumb under
        // the user's finger.
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isDragging = true
            handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
            if (getInstantSeeking()) {
                audioFocusHelper?.getAudioManager()?.setStreamMute(AudioManager.STREAM_MUSIC, true)
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // With no player there is nothing to seek. The listener only undoes the mute and drag
            // flag and restarts the progress refresh.
            if (mMediaPlayer == null) {
                audioFocusHelper?.getAudioManager()?.setStreamMute(AudioManager.STREAM_MUSIC, false)
                isDragging = false
                handler1?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
                return
            }
            // Without instant seeking the target is recomputed from the bar's final progress.
            // Otherwise the last newPosition is applied through the handler, and a queued seek
            // message is removed first so only one seek runs.
            if (!getInstantSeeking()) {
                mVideoView?.seekTo((mVideoView?.getDuration()!! * (seekBar.progress * 1.0 / 1000)).toInt())
            } else {
                handler1?.removeMessages(MESSAGE_SEEK_NEW_POSITION)
                handler1?.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION)
            }
            mVideoView?.start()
            stopHeaderFooterRunnable()
            autoHideAfterFewSecondsMobile(0)
            handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
            audioFocusHelper?.getAudioManager()?.setStreamMute(AudioManager.STREAM_MUSIC, false)
            isDragging = false

            // The 1000 ms delay gives the seek time to land before the progress display refreshes
            // again.
            handler1?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
        }
    }

    @SuppressLint("HandlerLeak")
    var handler1: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_FADE_OUT -> {
                }

                MESSAGE_SHOW_PROGRESS -> {
                    setProgress()
                    // The refresh loop re-posts every 300 ms only while the overlay is showing and
                    // no drag is active. Otherwise it stops until something posts
                    // MESSAGE_SHOW_PROGRESS again.
                    if (!isDragging && isShowing) {
                        var msgX = obtainMessage(MESSAGE_SHOW_PROGRESS)
                        sendMessageDelayed(msgX, 300)
                        updatePausePlay()
                    }
                }
                MESSAGE_SEEK_NEW_POSITION -> {
                    if (newPosition >= 0) {
                        if (mVideoView != null) {
                            mVideoView?.seekTo(newPosition.toInt())
                        }
                        newPosition = -1
                    }
                }

                MESSAGE_HIDE_CENTER_BOX -> {
                }
            }
        }
    }

    private var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener =
        IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sar_num, sar_den ->
            mVideoWidth = mp.getVideoWidth()
            mVideoHeight = mp.getVideoHeight()
            // A zero width or height, such as for a stream with no video track, is skipped, so the
            // render view keeps its previous size.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                val renderView = mRenderView
                if (renderView != null) {
                    renderView.setVideoSize(mVideoWidth, mVideoHeight)
                    renderView.setVideoSampleAspectRatio(
                        mp.getVideoSarNum(),
                        mp.getVideoSarDen()
                    )
                    // The current aspect-ratio mode is reapplied after each size change, so
                    // scaling follows the new dimensions.
                    renderView.setAspectRatio(mCurrentAspectRatio)
                }
            }
        }

    private var mPreparedListener: IMediaPlayer.OnPreparedListener =
        IMediaPlayer.OnPreparedListener { mp ->
            mCurrentState = STATE_PREPARED
            val videoWidth: Int = mp.videoWidth
            val videoHeight: Int = mp.videoHeight

            queryHelper?.id(R.id.app_video_status)?.gone()

            (mActivity as SmartersPlayerIJK).runOnUiThread {
                if (videoWidth != 0 && videoHeight != 0) {
                    val renderView = mRenderView
                    if (renderView == null) {
                        return@runOnUiThread
                    }
                    renderView.setVideoSize(videoWidth, videoHeight)
                    renderView.setVideoSampleAspectRatio(mp.videoSarNum, mp.videoSarDen)
                    renderView.setAspectRatio(mCurrentAspectRatio)
                }
            }
        }

    private val mCompletionListener =
        IMediaPlayer.OnCompletionListener { mp ->
            status = STATE_PLAYBACK_COMPLETED
            mCurrentState = STATE_PLAYBACK_COMPLETED
            mTargetState = STATE_PLAYBACK_COMPLETED
        }

    private val onClickListener = View.OnClickListener {
    }

    private val mInfoListener = IMediaPlayer.OnInfoListener { mp, arg1, arg2 ->
        when (arg1) {

            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                queryHelper?.id(R.id.app_video_status)?.visible()
                queryHelper?.id(R.id.app_video_loading)?.visible()
            }

            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                queryHelper?.id(R.id.app_video_status)?.gone()
                queryHelper?.id(R.id.app_video_loading)?.gone()
            }

            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                queryHelper?.id(R.id.app_video_status)?.gone()
            }

            IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START -> {
                queryHelper?.id(R.id.app_video_status)?.gone()
            }
        }
        return@OnInfoListener true
    }

    private val mErrorListener =
        IMediaPlayer.OnErrorListener { mp, framework_err, impl_err ->
            true
        }

    private val mBufferingUpdateListener =
        IMediaPlayer.OnBufferingUpdateListener { mp, percent ->
        }

    private val mSeekCompleteListener =
        IMediaPlayer.OnSeekCompleteListener { mp ->
            setProgress()
            progress = false
            queryHelper?.id(R.id.app_video_status)?.gone()
            queryHelper?.id(R.id.app_video_loading)?.gone()
        }

    private val mOnTimedTextListener =
        IMediaPlayer.OnTimedTextListener { mp, text ->
        }

    private var mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceChanged(holder: IRenderView.ISurfaceHolder, format: Int, w: Int, h: Int) {
            // Callbacks from a render view other than the current one are dropped. The identity
            // check keeps a replaced view's surface events from touching the player.
            if (holder.getRenderView() !== mRenderView) {
                return
            }

            mSurfaceWidth = w
            mSurfaceHeight = h
            val isValidState = (mTargetState == STATE_PLAYING)
            val renderView = mRenderView
            // For example, a 1920x1080 video on a 1920x1080 surface is valid even if the render
            // view still asks to wait for a resize.
            val hasValidSize = ((renderView != null && !renderView.shouldWaitForResize()) || (mVideoWidth == w && mVideoHeight == h))

            var player = mMediaPlayer
            if (player != null && isValidState && hasValidSize) {
                // A pending seek recorded during preparation is applied before playback starts.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
            if (holder.getRenderView() !== mRenderView) {
                return
            }

            mSurfaceHolder = holder
            // The player is opened only once a surface exists. If a player already exists, it is
            // rebound to the new surface instead.
            if (mMediaPlayer != null)
                bindSurfaceHolder(mMediaPlayer!!, holder)
            else
                openVideo()
        }

        override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
            if (holder.getRenderView() !== mRenderView) {
                return
            }

            // after we return from this we can't use the surface any more
            mSurfaceHolder = null

            // The holder is cleared before the release, so the dead surface is no longer
            // referenced.
            releaseWithoutStop()
        }
    }

    /**
     * Kotlin runs property initializers, including the aspect-ratio and render fields below,
     * before this body, so initVideoView sees them set. A context that is not a SmartersPlayerIJK
     * makes the cast throw ClassCastException.
     */
    constructor(context: Context, attributeSet: AttributeSet, deffStyleAttr: Int, deffStyleRes: Int) : super(context, attributeSet, deffStyleAttr, deffStyleRes) {
        mAppContext = context
        mActivity = context as SmartersPlayerIJK
        initVideoView(context)
    }

    /**
     * These are the aspect-ratio modes the view can use. mCurrentAspectRatio is what the size and
     * prepared listeners pass to the render view, and it starts at AR_ASPECT_FIT_PARENT.
     */
    private val s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT,
        IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT,
        IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )
    private var mCurrentAspectRatioIndex = 4
    private var mCurrentAspectRatio = s_allAspectRatio[0]

    /**
     * These are the render kinds. mCurrentRender starts at RENDER_NONE and mAllRenders starts
     * empty.
     */
    private var RENDER_NONE = 0
    private val RENDER_SURFACE_VIEW = 1
    private val RENDER_TEXTURE_VIEW = 2

    private val mAllRenders: MutableList<Int> = ArrayList()
    private var mCurrentRender = RENDER_NONE
}
