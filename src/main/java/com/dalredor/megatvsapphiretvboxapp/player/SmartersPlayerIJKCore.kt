/*
 * Plays a video stream in a FrameLayout and runs the player screen's on-screen controls: the seek
 * bar, seek buttons, brightness, volume, track lists, subtitles and the next-episode countdown.
 * The player is either an IjkMediaPlayer or the platform player, driven through a current state
 * and a target state. Calls must come in order: setActivity hands in the screen's views and
 * creates the main-looper handlers, then setVideoPath or setVideoURI stores the source and calls
 * openVideo. openVideo only goes ahead once the render surface exists, so onSurfaceCreated opens
 * the stream when the surface arrives later. Player callbacks feed statusChange, which updates the
 * controls, restores saved track choices, retries failed streams and schedules saving watch
 * progress to preferences and the repository. Most UI timing is done with delayed posts, so
 * auto-hide, debounced seeks and countdowns rely on callers removing earlier posts before posting
 * new ones.
 */
package com.dalredor.megatvsapphiretvboxapp.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.FontSizeAdapterPlayer
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnFontSizeSelectionListener
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.services.MediaPlayerService
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.SeriesRecentClass
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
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
import java.util.Formatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.TextureMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

// Video view built on the IJK player, with seek, brightness and volume controls.
class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl, View.OnClickListener {
    private val TAG = "SmartersPlayerCore"

    /**
     * The STATE_ codes are this class's own playback states, shared by mCurrentState, mTargetState
     * and status. STATE_BUFFERING_END is only ever passed to statusChange. The other codes also
     * drive isInPlaybackState, start, pause and the player callbacks.
     */
    private var STATE_IDLE: Int = 0

    private val STATE_ERROR = -1

    private val STATE_PREPARING = 1

    private val STATE_PREPARED = 2

    private val STATE_PLAYING = 3

    private val STATE_PAUSED = 4

    private val STATE_PLAYBACK_COMPLETED = 5

    private val STATE_BUFFERING_END = 6

    /**
     * mCurrentState is the state the player has actually reached, and mTargetState is the state
     * callers asked for. start and pause always set the target, even before preparation. That lets
     * the prepared listener and the surface callback start playback later when the target is
     * STATE_PLAYING.
     */
    private var mCurrentState = STATE_IDLE

    private var mTargetState = STATE_IDLE

    private var queryHelper: Query? = null

    private var mAppContext: Context? = null

    private var mActivity: Activity? = null

    /**
     * When the storage mode is AppConst.APP_STORAGE_PREF_MODE_FIREBASE, this handler posts the
     * first progress save after handlerSaveTimeDelayDuration (10000 ms). statusChange clears it on
     * every new prepare, and stop10SecHandler clears it on demand.
     */
    private var handlerSaveStream: Handler = Handler(Looper.getMainLooper())

    private var handlerSaveTimeDelayDuration: Long = 10000

    /**
     * handlerSaveMovieTime and handlerSaveSeriesTime run runnableSaveMovieTime and
     * runnableSaveSeriesTime. setActivityMovieTask and setActivitySeriesTask post them again every
     * movieSaveTimeDelay (30000 ms), and stopMovieSeriesTimeUpdateHandler removes both.
     */
    private var handlerSaveMovieTime: Handler = Handler(Looper.getMainLooper())

    private var handlerSaveSeriesTime: Handler = Handler(Looper.getMainLooper())

    private var movieSaveTimeDelay: Long = 30000

    private val mCanPause = true

    private val mCanSeekBack = true

    private val mCanSeekForward = true

    /**
     * Holds the last status passed to statusChange or setStatus; statusChange branches on it right
     * after storing it.
     */
    private var status = STATE_IDLE

    /**
     * Target of a pending seek in milliseconds, or -1 when there is none. The seek bar and
     * seekForwardRewindTv write it. MESSAGE_SEEK_NEW_POSITION in handler1 seeks to it once and
     * resets it to -1.
     */
    private var newPosition: Long = -1L

    private var hideEPGData: Boolean = true

    /**
     * What-codes for handler1. MESSAGE_SHOW_PROGRESS and MESSAGE_SEEK_NEW_POSITION are acted on;
     * messages with MESSAGE_FADE_OUT or MESSAGE_HIDE_CENTER_BOX pass through handleMessage without
     * effect.
     */
    private val MESSAGE_SHOW_PROGRESS = 1

    private val MESSAGE_FADE_OUT = 2

    private val MESSAGE_SEEK_NEW_POSITION = 3

    private val MESSAGE_HIDE_CENTER_BOX = 4

    private val defaultTimeout = 7000

    /**
     * Upper bound for retryCount in statusChange. Errors keep scheduling a retry until retryCount
     * reaches 5, and the next error after that stops playback for good.
     */
    private val maxRetry = 5

    private var seek_start_time: TextView? = null

    private var seek_stop_time: TextView? = null

    /**
     * The timed-text listener compares this with "visible"; any other value clears and hides the
     * subtitle line. setSubtitleStatus and setShowOrHideSubtitles both write it.
     */
    private var subtitleStatus: String = "visible"

    private var tv_brightness: TextView? = null

    /**
     * Brightness on the seek bar's 0 to 255 scale, or -1 while unknown. setActivity loads it from
     * the window or from Common.getBrightness, and brightnessListener divides it by 255 before
     * giving it to the window.
     */
    private var brightness: Float = -1.0f

    private var tv_volume: TextView? = null

    /**
     * Maximum STREAM_MUSIC volume, read in openVideo. The volume icons divide the current volume
     * by it, so it stays 0 until a video has been opened.
     */
    private var mMaxVolume: Int = 0

    /**
     * One-shot flag for a resume seek. retryAfterError sets it; createPlayer reads it, adds the
     * seek-at-start option with currentPositionSeekbar and clears it. The seek-complete listener
     * also clears it.
     */
    private var progress: Boolean = false

    /**
     * While this is true, setProgress returns without touching the seek bar or the time labels, so
     * the playing position does not overwrite a drag or a pending TV seek.
     */
    private var isDragging: Boolean = false

    /**
     * Keeps the MESSAGE_SHOW_PROGRESS loop in handler1 posting itself again; UpdateProgressTime
     * sets it before starting the loop.
     */
    private var isShowing: Boolean = false

    private var mSurfaceWidth: Int = 0

    private var mSurfaceHeight: Int = 0

    private var mVideoWidth: Int = 0

    private var mVideoHeight: Int = 0

    private var mSeekWhenPrepared: Int = 0 // recording the seek position while preparing

    /**
     * Stream id used to look up and update recent-watch rows in saveCurrentlyPlayingMovieTime;
     * setVideoURI and setOpenedStreamId set it.
     */
    private var openedStreamId: String = ""

    /**
     * Seconds left in the next-episode countdown of checkTimeOfEpisode; createPlayer resets it to
     * 5 for every new player.
     */
    private var timeLeftToAutoplay: Int = 5

    /**
     * Applies the brightness seek bar. Progress is taken as 0 to 255, turned into a percent to
     * pick the icon, written to the window as a value from 0 to 1 and stored with
     * Common.setBrightness. For example, progress 128 gives 50 percent, the hp_bright_5 icon and a
     * window brightness of about 0.50.
     */
    private val brightnessListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val brightnessSetting: Float = progress.toFloat()
                brightness = brightnessSetting
                var brightnessPercent = ((brightness / 255.0f) * 100).toInt()
                var brightness_drawable: Drawable? = null
                // There are seven icon buckets: below 20 percent uses hp_bright_1, each further
                // 10-point band up to 70 picks the next icon, and 70 or more uses hp_bright_7.
                if (brightnessPercent < 20) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_1,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 30) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_2,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 40) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_3,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 50) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_4,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 60) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_5,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 70) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_6,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_7,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                }

                var windowAttributes: WindowManager.LayoutParams? = null

                windowAttributes = mActivity?.window?.attributes

                if (windowAttributes != null) {
                    windowAttributes.screenBrightness = (brightness / 255.0f)
                }

                // Also stores the raw 0 to 255 value, which Common.getBrightness later returns to
                // the arrow buttons and the header-show separator.
                Common.setBrightness(
                    mAppContext!!,
                    brightness.toInt()
                )

                // Assigning the attributes back to the window is what makes it apply the new
                // screenBrightness; changing the object read above has no visible effect on its
                // own.
                mActivity?.window?.attributes = windowAttributes
            }

            // Touching the bar cancels any pending auto-hide, so the controls stay up while the
            // user drags.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                stopHeaderFooterRunnable()
            }

            // After the drag, pending hides are removed again and a new hide is scheduled 3000 ms
            // later.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                stopHeaderFooterRunnable()
                autoHideAfterFewSecondsMobile(3000)
            }
        }

    /**
     * Applies the volume seek bar. Progress is used directly as the STREAM_MUSIC volume, since
     * openVideo sets the bar's max to the stream maximum. The volume is then read back, and its
     * percent of mMaxVolume picks the icon. For example, with a maximum of 15 and progress 6 the
     * percent is 40, which selects hp_volume_2. Any exception is swallowed.
     */
    @SuppressLint("WrongConstant")
    val volumeListener: SeekBar.OnSeekBarChangeListener =

        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Without an AudioManager there is nothing to set, so the icon stays as it is.
                if (audioFocusHelper?.audioManager === null) {
                    return
                }

                try {
                    audioFocusHelper?.audioManager
                        ?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                    var currentVolume: Int =
                        (audioFocusHelper?.audioManager
                            ?.getStreamVolume(AudioManager.STREAM_MUSIC)!!
                            .toFloat() / mMaxVolume * 100).toInt()
                    var drawable: Drawable? = null
                    // Icon buckets: 0 or below is mute, under 40 is hp_volume_1, under 80 is
                    // hp_volume_2, and everything from 80 up, including 100 and above, uses
                    // hp_volume_3.
                    if (currentVolume == 0 || currentVolume < 0) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_mute,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else if (currentVolume < 40) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_1,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else if (currentVolume < 80) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_2,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else if (currentVolume < 100) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_3,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_3,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    }
                } catch (ignored: Exception) {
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

    /**
     * Listener for the 0 to 1000 seek bar set up in openVideo. Dragging pauses playback and shows
     * the target time. On release the seek is applied at once, or, when instantSeeking is on,
     * newPosition is handed to handler1 through MESSAGE_SEEK_NEW_POSITION. Playback and the
     * progress loop then resume.
     */
    private val seekListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {

            // formats milliseconds as mm:ss, or hh:mm:ss when at least one hour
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

            override fun onProgressChanged(
                seekBar: SeekBar, progress_: Int, fromUser: Boolean
            ) {
                if (fromUser) { // this is when actually seekbar has been seeked to a new position
                    try {
                        // Tells the host activity the user moved the bar; a failure there is
                        // swallowed so it cannot stop the seek handling.
                        if (mActivity is SmartersPlayerIJK) {
                            (mActivity as SmartersPlayerIJK).setSeekbarValueChanged(true)
                        }
                    } catch (_: Exception) {
                    }
                    if (mMediaPlayer != null) {
                        query?.id(R.id.app_video_status)?.gone()
                        // Maps the bar to milliseconds: with a duration of 600000 ms and progress
                        // 250, the target is 600000 × 0.25 = 150000 ms.
                        newPosition =
                            (mVideoView!!.duration * (progress_ * 1.0 / 1000)).toInt().toLong()
                        generateTime(newPosition)
                        setDragging(true)
                        // Stopping the progress loop keeps setProgress from moving the thumb back
                        // to the playing position during the drag.
                        handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)

                        if (mVideoView != null && mVideoView!!.isPlaying) {
                            mVideoView?.pause() // when main video is playing and user start dragging the seekbar, the main video should be paused and only be resumed when user stops dragging
                        }

                        stopHeaderFooterRunnable()

                        // Both labels use stringForTime, so the example above shows 02:30 of
                        // 10:00.
                        if (seek_start_time != null) {
                            seek_start_time?.text =
                                stringForTime(newPosition.toInt())
                        }
                        if (seek_stop_time != null) {
                            seek_stop_time?.text =
                                stringForTime(mVideoView!!.duration)
                        }
                    }
                }
            }

            // While instantSeeking is on, STREAM_MUSIC is muted for the drag; both branches of
            // onStopTrackingTouch unmute it.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                setDragging(true)
                handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
                if (instantSeeking) {
                    audioFocusHelper?.audioManager
                        ?.setStreamMute(AudioManager.STREAM_MUSIC, true)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mMediaPlayer != null) {
                    // Without instantSeeking, the seek position is worked out here from the bar's
                    // final progress. With it, any queued MESSAGE_SEEK_NEW_POSITION is replaced by
                    // a single one, so only the last newPosition is applied.
                    if (!instantSeeking) {
                        if (mVideoView != null) {
                            mVideoView!!.seekTo(
                                (mVideoView!!.duration * (seekBar.progress * 1.0 / 1000)).toInt()
                            )
                        }
                    } else {
                        handler1?.removeMessages(MESSAGE_SEEK_NEW_POSITION)
                        handler1?.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION)
                    }
                    mVideoView?.start() // once user has stopped dragging the seekbar, previously paused main video should be resumed here
                    stopHeaderFooterRunnable()

                    // A zero delay hides the header and footer right away in fullscreen once the
                    // drag ends.
                    autoHideAfterFewSecondsMobile(0)
                    handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
                    audioFocusHelper?.audioManager
                        ?.setStreamMute(AudioManager.STREAM_MUSIC, false)
                    setDragging(false)
                    // The progress loop restarts after 1000 ms, which gives the seek time to land
                    // before the bar is refreshed.
                    handler1?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
                } else {
                    // Without a player, only the mute, the drag flag and the progress loop are
                    // restored.
                    audioFocusHelper?.audioManager
                        ?.setStreamMute(AudioManager.STREAM_MUSIC, false)
                    setDragging(false)
                    handler1?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
                }
            }
        }

    /**
     * Main-thread handler for the progress loop and for deferred seeks. setHandler1 can replace
     * it; messages posted after that go to the replacement.
     */
    private var handler1: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what != MESSAGE_FADE_OUT && what != MESSAGE_HIDE_CENTER_BOX) {
                if (what == MESSAGE_SEEK_NEW_POSITION) {
                    // Resetting to -1 means a repeated MESSAGE_SEEK_NEW_POSITION does not seek
                    // again.
                    if (newPosition >= 0L) {
                        mVideoView?.seekTo(newPosition.toInt())
                        newPosition = -1L
                    }
                } else if (what == MESSAGE_SHOW_PROGRESS) {
                    // Refreshes the bar and the time labels. Only while not dragging and while
                    // isShowing is true does it post itself again after 300 ms and keep the play
                    // and pause icons in sync.
                    setProgress()
                    if (!isDragging() && isShowing) {
                        val message = obtainMessage(MESSAGE_SHOW_PROGRESS)
                        sendMessageDelayed(message, 300L)
                        updatePausePlay()
                    }
                }
            }
        }
    }

    /**
     * Records the decoded size. Once both sides are non-zero, it passes the size, the sample
     * aspect ratio and the current aspect mode to the render view; zero sizes are ignored, so the
     * view keeps its earlier layout.
     */
    private var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener =
        IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sar_num, sar_den ->
            mVideoWidth = mp.getVideoWidth()
            mVideoHeight = mp.getVideoHeight()
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                val renderView = mRenderView
                if (renderView != null) {
                    renderView.setVideoSize(mVideoWidth, mVideoHeight)
                    renderView.setVideoSampleAspectRatio(
                        mp.getVideoSarNum(),
                        mp.getVideoSarDen()
                    )
                    renderView.setAspectRatio(mCurrentAspectRatio)
                }
            }
        }

    /**
     * Runs when the player has finished preparing. It records the load time for the HUD, marks the
     * state as prepared, notifies the outside listener and applies any seek stored during
     * preparation. It then starts playback if the target is STATE_PLAYING. When the render view
     * must wait for a resize, starting is left to onSurfaceChanged in mSHCallback.
     */
    private var mPreparedListener = IMediaPlayer.OnPreparedListener { mp ->
        mPrepareEndTime = System.currentTimeMillis()
        if (mHudViewHolder != null) mHudViewHolder!!.updateLoadCost(
            mPrepareEndTime - mPrepareStartTime
        )

        // The state has to change before the seekTo call below, because seekTo only reaches the
        // player when isInPlaybackState is true; before that it just stores the position again.
        mCurrentState = STATE_PREPARED

        mOnPreparedListener?.onPrepared(mMediaPlayer)
        mMediaController?.setEnabled(true)
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
        val seekToPosition = mSeekWhenPrepared // mSeekWhenPrepared may be changed after seekTo() call
        if (seekToPosition != 0) {
            seekTo(seekToPosition)
        }
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView?.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
                // When the render view needs its surface to match the video size first and the two
                // do not match yet, the listener returns here; onSurfaceChanged starts playback
                // once the sizes agree.
                if (mRenderView?.shouldWaitForResize()!! && (mSurfaceWidth != mVideoWidth || mSurfaceHeight != mVideoHeight)) {
                    // Wait for the surface to be resized before starting.
                    return@OnPreparedListener
                }
                if (mTargetState == STATE_PLAYING) {
                    start()
                    if (mMediaController != null) {
                        mMediaController?.show()
                    }
                } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                    // Paused at a non-zero position, the controller is shown with a timeout of 0.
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

    /**
     * Handles the end of a stream according to the content type from Common.getType. Recordings
     * and catch-up show the controls for 5000 ms, and movies close the player screen. Series
     * either play the next episode or, if autoplay was cancelled, show the controls and release
     * the player after the last episode. Items with data_typ "dfo" or "devicedata" skip all of
     * this, and the outside completion listener runs in every case.
     */
    private val mCompletionListener = IMediaPlayer.OnCompletionListener {
        stopEpisodeCompleteRunnable()

        mCurrentState = STATE_PLAYBACK_COMPLETED
        mTargetState = STATE_PLAYBACK_COMPLETED

        mMediaController?.hide()
        // VideoInfo's window index is compared with the last index of Common.episodeList to tell
        // whether the finished episode was the final one; for example, with 8 episodes the final
        // one has index 7.
        val episode_id = VideoInfo.myObj.currentWindowIndex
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
                // This only happens when the context is the SmartersPlayerIJK activity:
                // AppConst.backPressedFromPlayerScreen is set, the activity releases playback and
                // the screen finishes.
                if (mAppContext is SmartersPlayerIJK) {
                    AppConst.backPressedFromPlayerScreen = true
                    (mAppContext as SmartersPlayerIJK).release(true, true, false)
                    (mAppContext as SmartersPlayerIJK).finish()
                }
            }

            "series" -> {
                // With autoplay on, the finished episode id is recorded and the next episode plays
                // unless the user cancelled the countdown. Without autoplay, the player is
                // released only when the last episode has ended.
                if (mActivity != null && Common.getisAutoPlayVideos(mAppContext!!)) {
                    VideoInfo.myObj.recentlyFinishedStreamID = VideoInfo.myObj.episodeId ?: ""
                    if (!autoPlayCancelByUser) {
                        playNextEpisode()
                    } else {
                        stopHeaderFooterRunnable()
                        showHeaderFooter()
                        autoHideAfterFewSecondsMobile(5000)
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

    /**
     * Click handler for the arrow, play-control, separator, scale and audio-track buttons. Each
     * click first cancels a pending auto-hide. Whatever the view, it ends by refreshing the play
     * and pause icons and scheduling a new hide in 3000 ms. The EPG panel parts are only touched
     * when the host is not SmartersPlayerIJK.
     */
    private val onClickListener = View.OnClickListener { v ->
        stopHeaderFooterRunnable()
        if (v.id == R.id.app_video_playtime) {
            Log.i(TAG, "Play time clicked.")
        } else if (v.id == R.id.iv_arrow_left) {
                if (tv_brightness?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Brightness control left arrow clicked.")
                    // Left arrow lowers the stored brightness by one step and clamps it at 0. The
                    // thresholds below are applied to it as a percent of 255.
                    var cur_brightness = Common.getBrightness(mAppContext!!)
                    cur_brightness -= 1
                    if (cur_brightness < 0) {
                        cur_brightness = 0
                    }
                    Common.setBrightness(mAppContext!!,cur_brightness)
                    // Example: a stored 51 drops to 50 and is saved; 50 / 255 × 100 = 19.6,
                    // truncated to 19, selects hp_bright_1.
                    cur_brightness = (cur_brightness / 255f * 100).toInt()
                    if (cur_brightness < 20) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_1, null)
                    } else if (cur_brightness < 30) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_2, null)
                    } else if (cur_brightness < 40) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_3, null)
                    } else if (cur_brightness < 50) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_4, null)
                    } else if (cur_brightness < 60) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_5, null)
                    } else if (cur_brightness < 70) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_6, null)
                    } else {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_7, null)
                    }
                } else if (tv_volume?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Volume control left arrow clicked.")
                    // Lowers STREAM_MUSIC by one step, then reads it again to pick the icon. For
                    // example, 4 of 15 is 26 percent and selects hp_volume_1, while 0 selects the
                    // mute icon.
                    val aManager = audioFocusHelper?.audioManager
                    aManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0)
                    if (aManager != null) {
                        val volume: Int? = audioFocusHelper?.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                        val percents = (volume!!.toFloat() / mMaxVolume.toFloat() * 100f).toInt()
                        if (percents != 0 && percents >= 0) {
                            if (percents < 40) {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_1, null)
                            } else if (percents < 80) {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_2, null)
                            } else if (percents < 100) {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                            } else {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                            }
                        } else {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_mute, null)
                        }
                    }
                }
                // hideEPGData decides the EPG layout: when hidden, the large separator is used and
                // rl_epg_info is removed; when shown, the small separator is used and the panel is
                // visible.
                if (!(mActivity is SmartersPlayerIJK)) {
                    if (hideEPGData) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                    } else {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.VISIBLE)
                    }
                }
                updatePausePlay()
                autoHideAfterFewSecondsMobile(3000)
            } else if (v.id == R.id.pause) {
                Log.i(TAG, "Pause button clicked.")
                // Pause goes through mVideoView, which setActivity sets.
                mVideoView?.pause()
                stopHeaderFooterRunnable()
                updatePausePlay()
                autoHideAfterFewSecondsMobile(0) //force zero
            } else if (v.id == R.id.rew) {
                Log.i(TAG, "Rewind button clicked.")
                val pos = mVideoView?.getCurrentPosition()
                // Moves 5000 ms back from mVideoView's current position; for example, from 65000
                // ms it seeks to 60000 ms.
                mVideoView?.seekTo((pos)?.minus(5000)!!)
                autoHideAfterFewSecondsMobile(0)
            } else if (v.id == R.id.ffwd) {
                Log.i(TAG, "Fast forward button clicked.")
                val pos = mVideoView?.getCurrentPosition()
                // Moves 5000 ms forward, for example from 65000 ms to 70000 ms.
                mVideoView?.seekTo((pos)?.plus(5000)!!)
                autoHideAfterFewSecondsMobile(0)
            } else if (v.id == R.id.ll_saperator_hide){
                Log.i(TAG, "Header hide clicked.")
                if (tv_brightness?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header hide clicked and brightness is visibile so showing volume")
                    tv_brightness?.visibility = View.GONE
                    tv_volume?.visibility = View.VISIBLE
                    if (!(mActivity is SmartersPlayerIJK)) {
                        if (hideEPGData) {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                        } else {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility(View.VISIBLE)
                        }
                    }
                    // A volume icon that was never set falls back to hp_volume_1, so the control
                    // is not shown blank.
                    if (tv_volume?.background == null) {
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_1, null)
                    }
                } else if (tv_volume?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header hide clicked and volume is visibile so hiding volume")
                    tv_volume?.visibility = View.GONE
                    if (!(mActivity is SmartersPlayerIJK)) {
                        if (hideEPGData) {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                        } else {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility(View.VISIBLE)
                        }
                    }
                    autoHideAfterFewSecondsMobile(0) //force zero
                }
            } else if (v.id == R.id.ll_saperator_show) {
                // The show separator only acts when neither side control is up. It clears
                // hideEPGData and shows the brightness control, with an icon picked from the
                // stored brightness using the same percent buckets as the seek bar listener.
                Log.i(TAG, "Header show clicked.")
                if (tv_brightness?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header show clicked but brightness is already visibile.")
                } else if (tv_volume?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header show clicked but volume is already visibile.")
                } else {
                    Log.i(TAG, "Header show was hidden, making brightness visible with updated brightness value")
                    hideEPGData = false
                    tv_brightness?.visibility = View.VISIBLE
                    tv_volume?.visibility = View.GONE
                    val curBright = (Common.getBrightness(mAppContext!!) / 255f * 100).toInt()
                    if (curBright < 20) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_1, null)
                    } else if (curBright < 30) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_2, null)
                    } else if (curBright < 40) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_3, null)
                    } else if (curBright < 50) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_4, null)
                    } else if (curBright < 60) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_5, null)
                    } else if (curBright < 70) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_6, null)
                    } else {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_7, null)
                    }
                }
            } else if (v.id == R.id.ll_saperator_epg_data) {
                Log.i(TAG, "EPG data hide show clicked.")
                // Flips hideEPGData and applies the new value to the separator and the EPG panel.
                hideEPGData = !hideEPGData
                if (hideEPGData) {
                    if (!(mActivity is SmartersPlayerIJK)) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                    }
                } else {
                    if (!(mActivity is SmartersPlayerIJK)) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.VISIBLE)
                    }
                }
            } else if (v.id == R.id.rr_scale_hide) {
                // The two scale buttons keep exactly one of rr_scale_hide and rr_scale_show
                // selected.
                Log.i(TAG, "Scale hide clicked.")
                if (!(mActivity is SmartersPlayerIJK)) {
                    if (hideEPGData) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                    } else {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.VISIBLE)
                    }
                    queryHelper?.id(R.id.rr_scale_hide)?.view?.isSelected = true
                    queryHelper?.id(R.id.rr_scale_show)?.view?.isSelected = false
                }
            } else if (v.id == R.id.rr_scale_show) {
                Log.i(TAG, "Scale show clicked.")
                if (!(mActivity is SmartersPlayerIJK)) {
                    if (hideEPGData) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                    } else {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility(View.VISIBLE)
                    }
                    queryHelper?.id(R.id.rr_scale_hide)?.view?.isSelected = false
                    queryHelper?.id(R.id.rr_scale_show)?.view?.isSelected = true
                }
            } else if (v.id == R.id.rr_audio_left) {
                // Common.getCurrentTrackNumber returns a pair, read here as the current track and
                // the track count. The previous number is -1 at the first track, and then nothing
                // is selected. Afterwards the EPG panel is hidden when the host is not
                // SmartersPlayerIJK.
                val currentTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).first.toLong()
                val previousTrackNumber = getPreviousTrackNumber(currentTrackNumber)
                val maxTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).second.toLong()
                if (previousTrackNumber >= 0) {
                    setLanguage(previousTrackNumber, maxTrackNumber)
                }
                if (!(mActivity is SmartersPlayerIJK)) {
                    queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                    queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                }

            } else if (v.id == R.id.rr_audio_right) {
                // Works like the left arrow, but getNextTrackNumber returns -1 past the last audio
                // track. For example, current track 1 with two audio tracks gives -1, and nothing
                // changes.
                val currentTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).first.toLong()
                val nextTrackNumber = getNextTrackNumber(currentTrackNumber)
                val maxTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).second.toLong()
                if (nextTrackNumber >= 0) {
                    setLanguage(nextTrackNumber, maxTrackNumber)
                }
                if (!(mActivity is SmartersPlayerIJK)) {
                    queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                    queryHelper?.id(R.id.rl_epg_info)?.visibility(View.GONE)
                }
            }
            updatePausePlay()
            autoHideAfterFewSecondsMobile(3000)
    }

    /**
     * Forwards every info event to the outside listener first, then passes a few on to
     * statusChange. Rendering start maps to STATE_PREPARED, buffering start and code 10005 map to
     * STATE_PREPARING, and buffering end maps to STATE_BUFFERING_END. Returning true reports the
     * event as handled.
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
                // The rotation is kept so that setRenderView can apply it to a render view created
                // later.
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
                statusChange(STATE_PREPARING)
                Log.d(TAG, "MEDIA_INFO_OPEN_INPUT:")
            }
        }

        true
    }

    /**
     * Marks both states as errors, hides the controller and lets statusChange choose between a
     * delayed retry and giving up, then passes the error to the outside listener. Returning true
     * reports the error as handled, which in the MediaPlayer convention keeps the completion
     * listener from being called.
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
            mOnErrorListener?.onError(mMediaPlayer, what, _extra)!!
        }
        true
    }

    /**
     * Stores the player's buffered percent (0 to 100) for getBufferPercentage; setProgress
     * multiplies it by 10 for the 0 to 1000 bar.
     */
    private val mBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener =
        IMediaPlayer.OnBufferingUpdateListener { mp, percent ->
            updateBufferPercentage(this, mp, percent)
        }

    /**
     * After a seek lands, the bar and labels are refreshed, the resume flag is cleared and the
     * status and loading views are hidden.
     */
    private val mSeekCompleteListener =
        IMediaPlayer.OnSeekCompleteListener { mp ->
            setProgress()
            progress = false
            queryHelper?.id(R.id.app_video_status)?.gone()
            queryHelper?.id(R.id.app_video_loading)?.gone()
        }

    /**
     * Renders timed-text subtitles into subtitleDisplay, and a null text hides the line. Otherwise
     * five fixed tag strings are removed and any remaining {…} groups are stripped. The stored
     * font size is then applied, and the line is shown or blanked according to subtitleStatus.
     */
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
                        // Example: "{x}Hi {y}there" splits into "", "x}Hi " and "y}there"; the
                        // text after each "}" is kept, giving "Hi there". A line made only of tags
                        // strips to nothing, and then the first-pass text is shown instead.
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
                    // The size is read from preferences again for every subtitle, so a size saved
                    // in the font dialog applies from the next line on. A non-numeric stored value
                    // throws in toFloat, which is caught and leaves the earlier size; a missing
                    // value uses 20 sp.
                    fontSize = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize
                    )
                    try {
                        subtitleDisplay?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize?.toFloat() ?: 20F)
                    } catch (e: Exception) {
                    }

                    if(subtitleStatus == "visible"){
                        subtitleDisplay?.setVisibility(VISIBLE)
                        if(subtitleData1.isNotEmpty()){
                            subtitleDisplay?.text = subtitleData1
                        }else {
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

    // endregion Listeners

    constructor(context: Context) : super(context) {
        // The context must be an Activity; any other context fails the cast below.
        mAppContext = context
        mActivity = context as Activity // Set the activity from context
        initVideoView(context)
    }

    /**
     * The current render view. setRenderView swaps it, and mSHCallback only acts on callbacks from
     * this instance.
     */
    private var mRenderView: IRenderView? = null

    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null

    /**
     * The player that createPlayer builds in openVideo, or the one taken from MediaPlayerService
     * when background play is on; release and stopPlayback set it to null.
     */
    private var mMediaPlayer: IMediaPlayer? = null

    /**
     * The view the screen hands in through setActivity. Seeking, pausing, progress and system-UI
     * calls go through it, so they need setActivity to have run first.
     */
    private var mVideoView: SmartersPlayerIJKCore? = null

    /**
     * Surface callbacks from the render view. On creation, the surface is bound to an existing
     * player, or the video is opened, since openVideo returns early without a surface. A size
     * change can start playback that the prepared listener put off. Destruction detaches the
     * display but keeps the player.
     */
    private var mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceChanged(
            holder: IRenderView.ISurfaceHolder,
            format: Int,
            w: Int,
            h: Int
        ) {
            // Callbacks from a render view that has since been replaced are ignored.
            if (holder.getRenderView() != mRenderView) {
                return
            }
            this@SmartersPlayerIJKCore.mSurfaceWidth = w
            this@SmartersPlayerIJKCore.mSurfaceHeight = h
            // Playback starts here only when the target is STATE_PLAYING and either the view does
            // not wait for a resize or the surface now matches the video, for example a 1280 × 720
            // video on a 1280 × 720 surface.
            val isValidState: Boolean = mTargetState == STATE_PLAYING
            val renderView = mRenderView
            val hasValidSize = (renderView != null && !renderView.shouldWaitForResize()) ||
                    (mVideoWidth == w && mVideoHeight == h)
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                // A position stored by seekTo before preparation is applied just before starting.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        override fun onSurfaceCreated(
            holder: IRenderView.ISurfaceHolder,
            width: Int,
            height: Int
        ) {
            if (holder.getRenderView() != mRenderView) {
                return
            }
            mSurfaceHolder = holder
            // An existing player, for example after the surface was recreated, is bound again;
            // without one, the video is opened now that a surface exists.
            if (mMediaPlayer != null) {
                bindSurfaceHolder(mMediaPlayer, holder)
            } else {
                openVideo()
            }
        }

        override fun onSurfaceDestroyed(
            holder: IRenderView.ISurfaceHolder
        ) {
            if (holder.getRenderView() != mRenderView) {
                return
            }

            // The player outlives the surface. Only its display is cleared, so onSurfaceCreated
            // can bind a new surface later.
            mSurfaceHolder = null
            releaseWithoutStop()
        }
    }

    /**
     * The aspect modes that toggleAspectRatio cycles through; the index into this array is what is
     * saved under AppConst.ASPECT_RATIO.
     */
    private final val s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT,
        IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT,
        IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )

    /**
     * Starts at 4, the 16:9 entry, which matches the default used when setRenderView reads the
     * saved index.
     */
    private var mCurrentAspectRatioIndex: Int = 4

    private var mCurrentAspectRatio: Int = s_allAspectRatio[0]

    private var RENDER_NONE: Int = 0

    private val RENDER_SURFACE_VIEW = 1

    private val RENDER_TEXTURE_VIEW = 2

    /**
     * Render types enabled in preferences, filled by initRenders; toggleRender cycles through them
     * with mCurrentRenderIndex.
     */
    private val mAllRenders: MutableList<Int> = ArrayList()

    private var mCurrentRender: Int = RENDER_NONE

    private var audioFocusHelper: AudioFocusHelper? = null

    private var loginPreferencesSharedPref: SharedPreferences? = null

    /**
     * Read from preferences in initBackground; when true, the player comes from
     * MediaPlayerService.
     */
    private var mEnableBackgroundPlay = false

    private var mMediaController: IMediaController? = null

    /**
     * Last buffered percent reported by the player; openVideo resets it to 0 for each new player.
     */
    private var mCurrentBufferPercentage = 0

    /**
     * Views of the next-episode panel handed in by setActivity; checkTimeOfEpisode fills them and
     * wires their clicks.
     */
    private var tv_autoplay_next_episode_button: TextView? = null

    private var rl_next_episode: RelativeLayout? = null

    private var iv_next_episode: ImageView? = null

    private var ll_auto_play_next_episode: LinearLayout? = null

    private var cancel_autoplay: TextView? = null

    private var tv_seconds_left: TextView? = null

    /**
     * Set when the user dismisses the next-episode panel or when the final episode is playing. It
     * stops checkTimeOfEpisode and the completion listener from starting the next episode.
     * openVideo resets it.
     */
    private var autoPlayCancelByUser = false

    /**
     * Becomes true once the remaining time falls below the countdown length, so the countdown
     * keeps going every second from then on.
     */
    private var timeLeftStarted = false

    private var hideBecPictureInPicEnabled = false

    /**
     * Connects the controller to this view, anchored to the parent view when there is one. Both
     * the player and the controller must exist. setMediaController calls this, so a controller set
     * before any player exists is not attached by it.
     */
    private fun attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController!!.setMediaPlayer(this)
            val anchorView = if (this.parent is View) this.parent as View else this
            mMediaController!!.setAnchorView(anchorView)
            mMediaController!!.setEnabled(isInPlaybackState)
        }
    }

    /**
     * A null player is ignored; a null holder clears the display so the player stops drawing to a
     * surface that is gone.
     */
    private fun bindSurfaceHolder(
        mp: IMediaPlayer?,
        holder: IRenderView.ISurfaceHolder?
    ) {
        if (mp == null) return
        if (holder == null) {
            mp.setDisplay(null)
            return
        }
        holder.bindToMediaPlayer(mp)
    }

    /**
     * Used for the track lists and the media information; an empty or null language is shown as
     * "und".
     */
    private fun buildLanguage(language: String?): String {
        return if (TextUtils.isEmpty(language)) "und" else language!!
    }

    /**
     * Formats a resolution and adds the sample aspect ratio only when either part is above 1. For
     * example, 1920, 1080, 1, 1 gives "1920 x 1080", and 720, 576, 16, 15 gives "720 x
     * 576[16:15]".
     */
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
        if (sarNum > 1 || sarDen > 1) {
            res.append("[")
            res.append(sarNum)
            res.append(":")
            res.append(sarDen)
            res.append("]")
        }
        return res.toString()
    }

    /**
     * Formats a duration in milliseconds for the media information. 0 or less gives "--:--",
     * 3723000 gives "01:02:03" and 754000 gives "12:34". At 100 hours or more the hour is no
     * longer zero-padded, for example "100:00:00".
     */
    private fun buildTimeMilli(duration: Long): String {
        val totalSeconds = duration / 1000
        val hours = totalSeconds / 3600
        val remainder = totalSeconds % 3600
        val minutes = remainder / 60
        val seconds = totalSeconds % 60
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

    /**
     * Maps ITrackInfo track types to their string resources; unknown and unmatched types share
     * TrackType_unknown.
     */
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

    @set:JvmName("assignCurrentWindowIndex")
    var currentWindowIndex = 0

    /**
     * Main-thread handler that setActivity creates and setEpisodeCompleteHandler can replace.
     * stopEpisodeCompleteRunnable clears everything posted to it, and both release and the
     * completion listener call that.
     */
    private var episodeCompleteHandler: Handler? = null

    private var episodeCompleteRunnable: Runnable? = null

    /**
     * Drives the next-episode countdown and is meant to be posted again every 1000 ms through
     * episodeCompleteRunnable. Once fewer than sec seconds remain, each call lowers
     * timeLeftToAutoplay and shows the number. It also moves focus to the play-next button and,
     * when the panel is hidden, shows it with the next episode's image. When the count reaches 0,
     * the next episode starts unless the user cancelled. Any exception is swallowed.
     */
    private fun checkTimeOfEpisode(sec: Int) {
        try {
            if (episodeCompleteHandler != null) {
                SmartersLog.e(
                    " Player",
                    "inside checkTimeOfEpisode() duration: " + getDuration()
                )

                // getDuration returns -1 outside the playback state, and a duration of 0 is the
                // live case that setProgress labels "Live"; neither has an end to count down to.
                if (getDuration().toInt() != 0 && getDuration().toInt() != -1) {
                    // Example with sec = 5 and an 1800 s episode: at a position of 1796 s, 1800 -
                    // 1796 = 4 < 5, so the countdown starts and drops from 5 to 4. Later calls
                    // show 3, 2 and 1, and the call that reaches 0 takes the branch below and
                    // plays the next episode.
                    if (getDuration() / 1000 - getCurrentPosition() / 1000 < sec) {
                        timeLeftStarted = true
                        timeLeftToAutoplay--
                    }
                    if (timeLeftToAutoplay < sec && timeLeftToAutoplay != 0 && timeLeftStarted) {
                        if (tv_seconds_left != null) {
                            tv_seconds_left!!.text = timeLeftToAutoplay.toString()
                        }

                        if (tv_autoplay_next_episode_button != null && cancel_autoplay != null) {
                            if (!tv_autoplay_next_episode_button!!.isFocused && !cancel_autoplay!!.isFocused) {

                                stopHeaderFooterRunnable()
                                autoHideAfterFewSecondsMobile(0)

                                tv_autoplay_next_episode_button!!.requestFocus()
                            }
                        }

                        hideBecPictureInPicEnabled = false
                        // The panel is only filled while it is hidden, so currentWindowIndex moves
                        // once each time the panel goes from hidden to shown. From the last
                        // episode it wraps to 0; otherwise it moves to the next index.
                        if (rl_next_episode != null && rl_next_episode!!.visibility == GONE && !hideBecPictureInPicEnabled) {
                            rl_next_episode!!.visibility = VISIBLE
                            if (iv_next_episode != null) {
                                if(Common.episodeList != null && !Common.episodeList!!.isEmpty()){
                                    if (currentWindowIndex == Common.episodeList!!.size - 1) {
                                        // Last Episode in array
                                        currentWindowIndex = 0
                                    } else {
                                        currentWindowIndex++
                                    }
                                    // The image is only loaded for lists of more than one episode.
                                    // For example, with 6 episodes and current index 5, the index
                                    // wraps to 0 and the first episode's image is shown.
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

                        // Removing earlier posts before posting again keeps exactly one countdown
                        // tick pending.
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

    /**
     * Looks up the stream's rows in the recent-watch list for the given user; returns null when
     * Common.repo is not set.
     */
    private fun getStreamStatus(
        opened_stream_id: String,
        userIdReferred: Int
    ): ArrayList<ContinueWatchingMoviesSeriesClass?>? {
        val movieListFromHistoryList: ArrayList<ContinueWatchingMoviesSeriesClass?>?
        var repo = Common.repo
        movieListFromHistoryList = if (repo != null) {
            repo.getStreamStatusInRecentWatch(opened_stream_id, userIdReferred)
        } else {
            null
        }
        return movieListFromHistoryList
    }

    /**
     * With background play enabled in preferences, starts MediaPlayerService and reuses its player
     * instead of creating one here.
     */
    private fun initBackground() {
        mEnableBackgroundPlay =
            Common.getEnableBackgroundPlay(mAppContext!!)
        if (mEnableBackgroundPlay == true) {
            MediaPlayerService.intentToStart(context)
            mMediaPlayer = MediaPlayerService.getMediaPlayer()
            if (mHudViewHolder != null) mHudViewHolder!!.setMediaPlayer(mMediaPlayer)
        }
    }

    /**
     * Position in mAllRenders; it starts at 0, so the first enabled render type is used.
     */
    private var mCurrentRenderIndex = 0

    /**
     * TextView that the timed-text listener writes to; initVideoView creates it, or
     * setSubtitleDisplay replaces it.
     */
    private var subtitleDisplay: TextView? = null

    /**
     * Current subtitle size string from preferences; the font-size button and the font-size dialog
     * update it.
     */
    private var fontSize: String? = null

    // The four sizes the subtitle font-size button cycles through (player option value + "%").
    private val subFontSizeSmall = "75%"
    private val subFontSizeMedium = "100%"
    private val subFontSizeLarge = "125%"
    private val subFontSizeExtraLarge = "150%"

    /**
     * HUD table holder created by setHudView. It receives the load time from the prepared listener
     * and the player from openVideo.
     */
    private var mHudViewHolder: InfoHudViewHolder? = null

    /**
     * Builds the render list from preferences in the order surface, texture, none, then shows the
     * entry at mCurrentRenderIndex.
     */
    private fun initRenders() {
        mAllRenders.clear()
        if (Common.getEnableSurfaceView(mAppContext!!)) mAllRenders.add(
            RENDER_SURFACE_VIEW
        )
        if (Common.getEnableTextureView(mAppContext!!)) mAllRenders.add(
            RENDER_TEXTURE_VIEW
        )
        if (Common.getEnableNoView(mAppContext!!)) mAllRenders.add(RENDER_NONE)
        // When no render type is enabled, the surface view is used.
        if (mAllRenders.isEmpty()) mAllRenders.add(RENDER_SURFACE_VIEW)
        mCurrentRender = mAllRenders[mCurrentRenderIndex]
        setRender(mCurrentRender)
    }

    /**
     * Shared setup for the constructors that take only a context: audio focus, preferences, the
     * background player, the render view, focusability and a bottom-centred subtitle TextView. The
     * subtitle view is added after initRenders has added any render view, so it comes later in
     * this FrameLayout's drawing order.
     */
    private fun initVideoView(context: Context) {
        audioFocusHelper = AudioFocusHelper(mActivity!!)
        loginPreferencesSharedPref =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        initBackground()
        initRenders()
        mVideoWidth = 0
        mVideoHeight = 0
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        mCurrentState = STATE_IDLE
        mTargetState = STATE_IDLE
        fontSize = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize) ?: ""
        subtitleDisplay = TextView(context)
        try {
            // A stored size that is not a number throws here and is caught, leaving the TextView
            // at its default size.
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
        // The subtitle line is full width, aligned to the bottom and 40 px above the bottom edge.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.setMargins(0, 0, 0, 40)
        addView(subtitleDisplay, layoutParams)
    }

    /**
     * True once the player exists and has got past preparing without an error. getCurrentPosition,
     * getDuration, seekTo, start and pause all depend on it.
     */
    val isInPlaybackState: Boolean
        get() = (mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING)

    private var mVideoSarNum = 0

    private var mVideoSarDen = 0

    private var mVideoRotationDegree = 0

    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null

    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null

    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null

    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null

    /**
     * Prepare timestamps: openVideo sets the start just before prepareAsync, and the prepared
     * listener sets the end and sends the difference to the HUD.
     */
    private var mPrepareStartTime: Long = 0

    private var mPrepareEndTime: Long = 0

    private var mSeekStartTime: Long = 0

    private var mSeekEndTime: Long = 0

    /**
     * Source type set by setVideoPath. "dfo" and "devicedata" switch off completion handling, the
     * error text after the last retry and the recent-watch insert in setMovieWatched, and change
     * the retry toast text.
     */
    private var data_typ: String? = null

    /**
     * Content type from setActivity. "catch_up" makes each seek-button press worth 60 s instead of
     * 10 s, and "movies" and "series" update AppConst.streamPlaying in statusChange.
     */
    private var type: String? = null

    /**
     * Unlike the other constructors, this one does not call initVideoView. Preferences, the audio
     * helper, the render view and the subtitle view stay unset until other calls provide them.
     */
    constructor(context: Context, activity: Activity) : super(context) {
        mAppContext = context
        mActivity = activity
    }

    /**
     * The activity plays the next episode. The autoplay panel is hidden, which also cancels the
     * countdown, and a click on the activity's ll_next_episode view is simulated.
     */
    private fun playNextEpisode() {
        try {
            hideAutoPlayScreen()
            mActivity?.findViewById<LinearLayout>(R.id.ll_next_episode)?.performClick()
        } catch (ex: Exception) {
        }
    }

    /**
     * Main seek bar on a 0 to 1000 scale, from setActivity; openVideo configures it and
     * setProgress drives it.
     */
    private var vlcSeekbar: SeekBar? = null

    /**
     * Channel list stored by setVideoURI and its setter; the live form of setVideoURI passes it on
     * unchanged.
     */
    private var liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>? = null

    private var negativeButton: Button? = null

    /**
     * Media-information dialog created by showMediaInfo; showMediaInfoButtonsTask styles its Close
     * button.
     */
    private var dirsDialog: AlertDialog? = null

    private var fade_out: android.view.animation.Animation? = null

    private var trans_zoom_in: android.view.animation.Animation? = null

    private var trans_bottom_in: android.view.animation.Animation? = null

    private var tv_seek_left: TextView? = null

    private var tv_seek_count_left: TextView? = null

    private var tv_seek_right: TextView? = null

    private var fl_seek_left: FrameLayout? = null

    private var fl_seek_right: FrameLayout? = null

    /**
     * Seek offset in milliseconds, built up by repeated seek_left or seek_right presses until the
     * debounced seek applies it.
     */
    private var seekBarMilliseconds = 0

    private var ll_player_header_footer: LinearLayout? = null

    private var runnableSaveMovieTime: Runnable? = null

    private var runnableSaveSeriesTime: Runnable? = null

    /**
     * Created again in every setVideoURI; setActivitySeriesTask saves series progress through it.
     */
    private var seriesRecentClass: SeriesRecentClass? = null

    /**
     * Stream duration in seconds, given to setActivity and refreshed by setMovieWatched.
     */
    private var openedStreamDuration = 0

    /**
     * Handler created in setActivity for the debounced button seeks; each press removes the
     * pending seek before posting a new one.
     */
    private var handlerSeekbarForwardRewind :Handler? = null;

    /**
     * Path given to setActivity; when it is not empty, each button seek moves an extra 10 s.
     */
    private var dfo_path :String? = null;

    /**
     * Helper used by showStatus and updatePausePlay; it is separate from query, which setActivity
     * creates.
     */
    private var viewQuery: Query? = null

    /**
     * Coroutine scope passed to setActivity and used to run repository calls for the recent-watch
     * list.
     */
    private var lifeCycleScope: CoroutineScope? = null

    /**
     * Always saves the position in preferences. When mVideoView exists, VideoInfo's stream id is
     * not "-1" and the position is neither 0 nor -1, it also updates the recent-watch row with
     * position and duration, but only if a row for openedStreamId already exists.
     */
    private fun saveCurrentlyPlayingMovieTime() {
        val currentPosition =(mVideoView?.currentPosition ?: 0).toLong()
        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_CURRENT_SEEK_TIME,currentPosition.toString())?.apply()
        if (mVideoView != null && VideoInfo.myObj.streamid != "-1") {
            if (currentPosition != -1L && currentPosition != 0L) {
                lifeCycleScope?.launch(Dispatchers.Main) {
                    val streamsDataModelArrayList =
                        getStreamStatus(openedStreamId, Common.getUserID(mAppContext!!))
                    if (streamsDataModelArrayList != null && streamsDataModelArrayList.size > 0) {
                        try {
                            updateMovieIntoRecentWatch(
                                openedStreamId,
                                currentPosition,
                                openedStreamDuration
                            )
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the TV seek bar's final value. It maps the 0 to 1000 progress to a position, resumes
     * playback, unmutes, ends dragging, restarts the progress loop after 1000 ms and schedules a
     * hide after 1000 ms.
     */
    private fun seekForwardRewindTvTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore
    ) {
        smartersPlayerIJKCore.mVideoView?.apply {
            seekTo((duration * (smartersPlayerIJKCore.vlcSeekbar!!.progress * 1.0 / 1000)).toInt())
        }

        smartersPlayerIJKCore.mVideoView?.start()
        smartersPlayerIJKCore.handler1?.removeMessages(smartersPlayerIJKCore.MESSAGE_SHOW_PROGRESS)
        smartersPlayerIJKCore.audioFocusHelper?.getAudioManager()?.setStreamMute(AudioManager.STREAM_MUSIC, false)
        smartersPlayerIJKCore.isDragging = false
        smartersPlayerIJKCore.handler1?.sendEmptyMessageDelayed(smartersPlayerIJKCore.MESSAGE_SHOW_PROGRESS, 1000)
        smartersPlayerIJKCore.autoHideAfterFewSecondsMobile(1000)
    }

    /**
     * Rewind button with debouncing. Each press adds -10 s to seekBarMilliseconds (-60 s for
     * catch-up, plus a further -10 s when dfo_path is set) and shows the total, and one seek runs
     * 1000 ms after the last press. For example, two quick presses on a normal stream show "-20s"
     * and then seek from 90000 ms to 70000 ms. A locked screen, a visible autoplay panel or a
     * missing mVideoView stops it.
     */
    private fun seek_left() {
        stopHeaderFooterRunnable()
        if(SmartersPlayerIJK.lockEnabled){
            return;
        }

        if(checkIfAutoPlayIsVisible()){
            return;
        }

        mVideoView ?:  return

        // The left overlay only runs while the right one is hidden, so the two directions never
        // share one accumulated offset.
        if(fl_seek_right?.visibility == GONE){
            handlerSeekbarForwardRewind?.removeCallbacksAndMessages(null);
            if(!dfo_path.isNullOrEmpty()){
                seekBarMilliseconds -= 10000;
            }

            seekBarMilliseconds = if (type != null && type=="catch_up") {
                seekBarMilliseconds - 60000
            }else{
                seekBarMilliseconds - 10000
            }

            // Offsets below zero already carry their minus sign, so -20000 shows "-20s"; positive
            // offsets get a "+".
            if (seekBarMilliseconds > 0){
                tv_seek_count_left?.text =  "+".plus(seekBarMilliseconds / 1000).toString().plus("s")
            } else {
                tv_seek_count_left?.text = (seekBarMilliseconds / 1000).toString().plus("s")
            }

            tv_seek_left?.text = ""
            tv_seek_left?.startAnimation(trans_zoom_in)
            tv_seek_left?.visibility = VISIBLE

            if (fl_seek_left?.visibility.toString() == GONE.toString()) {
                fl_seek_left?.startAnimation(trans_bottom_in)
                fl_seek_left?.visibility = VISIBLE
            } else {
                fl_seek_left?.startAnimation(trans_zoom_in)
            }

            handlerSeekbarForwardRewind?.postDelayed({
                // A seek that would land before the start is clamped to 0; for example, from 5000
                // ms with -10000 the seek goes to 0.
                if (mVideoView?.currentPosition!! + seekBarMilliseconds > 0) {
                    mVideoView?.apply{
                        seekTo(mVideoView?.currentPosition!! + seekBarMilliseconds)
                    }
                } else {
                    mVideoView?.seekTo(0)
                }

                // After the seek, the offset is reset, the overlay fades and the button label goes
                // back to its fixed step. The label itself is only hidden when the header and
                // footer are hidden too.
                seekBarMilliseconds = 0
                fl_seek_left?.startAnimation(fade_out)
                fl_seek_left?.visibility = GONE

                if (type != null && type=="catch_up") {
                    tv_seek_left?.text = "-60s"
                }else{
                    tv_seek_left?.text = "-10s"
                }

                if (ll_player_header_footer?.visibility.toString() == GONE.toString()) {
                    tv_seek_left?.startAnimation(fade_out)
                    tv_seek_left?.visibility = GONE
                }

                autoHideAfterFewSecondsMobile(1000)
            }, 1000)
        }

    }

    /**
     * Applies the accumulated forward offset in one seek, then restores the right overlay and
     * label the way the callback in seek_left restores the left ones.
     */
    private fun seekRightTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore
    ) {
        smartersPlayerIJKCore.mVideoView?.apply {
            seekTo(this.currentPosition + smartersPlayerIJKCore.seekBarMilliseconds)
        }
        smartersPlayerIJKCore.seekBarMilliseconds = 0
        smartersPlayerIJKCore.fl_seek_right?.startAnimation(smartersPlayerIJKCore.fade_out)
        smartersPlayerIJKCore.fl_seek_right?.visibility = GONE

        if (smartersPlayerIJKCore.type != null && smartersPlayerIJKCore.type=="catch_up") {
            smartersPlayerIJKCore.tv_seek_right?.text = "+60s"
        }else{
            smartersPlayerIJKCore.tv_seek_right?.text = "+10s"
        }

        if (smartersPlayerIJKCore.ll_player_header_footer?.visibility.toString() == GONE.toString()) {
            smartersPlayerIJKCore.tv_seek_right?.startAnimation(smartersPlayerIJKCore.fade_out)
            smartersPlayerIJKCore.tv_seek_right?.visibility = GONE
        }

        smartersPlayerIJKCore.autoHideAfterFewSecondsMobile(1000)
    }

    /**
     * One save cycle for movies: setMovieWatched writes the position, then runnableSaveMovieTime
     * is posted again movieSaveTimeDelay (30000 ms) later.
     */
    private fun setActivityMovieTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore
    ) {
        smartersPlayerIJKCore.setMovieWatched()
        smartersPlayerIJKCore.handlerSaveMovieTime.postDelayed(smartersPlayerIJKCore.runnableSaveMovieTime!!, smartersPlayerIJKCore.movieSaveTimeDelay)
    }

    /**
     * One save cycle for series. When an instance is given, its position and its duration in
     * seconds are saved through SeriesRecentClass; then runnableSaveSeriesTime is posted again
     * after 30000 ms.
     */
    private fun setActivitySeriesTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore?,
        smartersPlayerIJKCore1: SmartersPlayerIJKCore,
        scope: CoroutineScope
    ) {
        if (smartersPlayerIJKCore != null) {
            smartersPlayerIJKCore1.seriesRecentClass?.setSeriesRecentWatched(smartersPlayerIJKCore.getCurrentPosition().toString(),smartersPlayerIJKCore1.loginPreferencesSharedPref, scope,smartersPlayerIJKCore.getDuration()/1000)
        }

        smartersPlayerIJKCore1.handlerSaveSeriesTime.postDelayed(smartersPlayerIJKCore1.runnableSaveSeriesTime!!, smartersPlayerIJKCore1.movieSaveTimeDelay)
    }

    /**
     * Passes its arguments unchanged to setDataIntoRecentWatchDB.
     */
    private fun setRecentWatchDB(
        context: Context,
        liveStreamsList: ArrayList<LiveStreamsDBModel>,
        currentPlayingIndex: Int,
        openedStreamDurationRef: Int,
        generatedSeekTime: Int?
    ) {
        setDataIntoRecentWatchDB(
            context,
            liveStreamsList,
            currentPlayingIndex,
            openedStreamDurationRef,
            generatedSeekTime
        )
    }

    /**
     * Dialog-dismiss hook that hides the system bars again through mVideoView.
     */
    private fun dismissHideSystemUiTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        dialog: DialogInterface
    ) {
        smartersPlayerIJKCore.mVideoView?.hideSystemUi()
    }

    /**
     * Shows the status overlay with the given text. It goes through viewQuery, so nothing happens
     * while that helper is unset.
     */
    private fun showStatus(text: String) {
        viewQuery?.apply {
            id(R.id.app_video_status)?.visible()
            id(R.id.app_video_status_text)?.text(text)
        }

    }

    /**
     * Styles the media-information dialog's Close button. Tag "1" lets
     * OnFocusChangeAccountListener swap its background on focus, and margins and a 240 × 135 px
     * size are set on its layout params.
     */
    private fun showMediaInfoButtonsTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        dialog: DialogInterface
    ) {
        smartersPlayerIJKCore.apply {
            negativeButton = dirsDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton?.tag = "1"
            negativeButton?.let { it.onFocusChangeListener = OnFocusChangeAccountListener(it) }
            negativeButton?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white,
                    null
                )
            )
            negativeButton?.textSize = 16f
            val lp = negativeButton?.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(0, 10, 50, 10)
            negativeButton?.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.black_button_dark,
                null
            )
            lp.width = 240
            lp.height = 135
        }
    }

    private fun subtitleButtonClickTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        v: View?
    ) {
        smartersPlayerIJKCore.subtitleFontPopUp()
    }

    /**
     * Handles a change in the video radio group. The two ids that mean "off" store -1 and deselect
     * track m; any other id is a track index, which is stored and selected. statusChange applies
     * the stored value again after the next prepare.
     */
    private fun subtitleVideoTrackChangedTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        m: Int, group: RadioGroup, s1: Int
    ) {
        // These ids mark the entry that turns the track off
        if (s1 == 111 || s1 == 11111111) {
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, -1)?.apply()
            smartersPlayerIJKCore.deselectTrack(m)
        } else {
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, s1)?.apply()
            smartersPlayerIJKCore.selectTrack(s1)
        }
    }

    /**
     * Handles an audio change like the video one, but after selecting the new track it seeks back
     * to the position read before the switch, for example 125000 ms, so playback carries on from
     * there.
     */
    private fun subtitleAudioTrackChangedTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        m: Int, group: RadioGroup, s: Int
    ) {
        // These ids mark the entry that turns the track off
        if (s == 1111 || s == 1111111) {
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, -1)?.apply()
            smartersPlayerIJKCore.deselectTrack(m)
        } else {
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, s)?.apply()

            var currentPlayingTime = smartersPlayerIJKCore.mMediaPlayer?.currentPosition?.toInt()
            smartersPlayerIJKCore.selectTrack(s)
            smartersPlayerIJKCore.mMediaPlayer?.seekTo(currentPlayingTime.toString().toLong())


        }
    }

    /**
     * Set once statusChange sees STATE_PREPARED; read through getPlayerIsPrepared.
     */
    private var playerPrepared: Boolean = false

    /**
     * Fullscreen flag from setVideoURI or fullScreenValue. Auto-hides only act in fullscreen, and
     * on STATE_PLAYING and STATE_PAUSED statusChange only moves focus to the icons when it is set.
     */
    private var fullscreen: Boolean = false

    private var ll_pause_play: LinearLayout? = null

    /**
     * Created in setActivity and used by statusChange to post the 3000 ms retry;
     * removeHandlerCallback clears it.
     */
    private var handler: Handler? = null

    private var query: Query? = null

    /**
     * Number of retries in a row; it is reset to 0 whenever STATE_PLAYING, STATE_BUFFERING_END or
     * STATE_PREPARED is reached.
     */
    private var retryCount: Int = 0

    private var retrying: Boolean = false

    /**
     * App type from setVideoURI. With AppConst.TYPE_M3U, the prepared state does not start saving
     * movie or series progress.
     */
    private var appType: String? = null

    private var rg_video: RadioGroup? = null

    private var rg_audio: RadioGroup? = null

    private var rg_subtitle: RadioGroup? = null

    private var no_audio_track: TextView? = null

    private var no_video_track: TextView? = null

    private var no_subtitle_track: TextView? = null

    private var tv_sub_font_size: TextView? = null

    private var fl_sub_font_size: FrameLayout? = null

    /**
     * Central reaction to the playback states reported by the info and error listeners. An error
     * saves the position and retries after 3000 ms until retryCount reaches maxRetry. Preparing
     * shows the loading view, and playing and buffering end reset the retry count and switch the
     * icons. Prepared restores saved track choices, rebuilds the track lists and starts progress
     * saving for movies and series. Paused shows the play icon.
     */
    private fun statusChange(newStatus: Int) {
        status = newStatus
        if (status == STATE_ERROR) {
            if (type == "movies" || type == "series") {
                AppConst.streamPlaying = false
            }
            // With maxRetry = 5, the sixth error in a row lands here, because the five retries
            // before it ran with retryCount 0 to 4, each raising it by one.
            if (retryCount >= maxRetry) {//Error after MAX retry
                hideAll()
                if(data_typ != "dfo" && data_typ != "devicedata")
                {
                    val string = resources.getString(R.string.small_problem)
                    showStatus(string)
                }
                stopPlayback()
                retrying = false
                return
            }
            // The position is kept in VideoInfo and in preferences so that the retry, or a later
            // start, can resume there; a position of 0 is not saved.
            val pos = if (mMediaPlayer != null) mMediaPlayer!!.currentPosition else null
            if (pos != null && pos != 0L) {
                val obj = VideoInfo.myObj
                obj.settimeElapsed(pos!!)
                if (loginPreferencesSharedPref != null) {
                    val LoginPrefsEditor = loginPreferencesSharedPref!!.edit()
                    if (LoginPrefsEditor != null) {
                        val putInt1 =
                            LoginPrefsEditor.putString(AppConst.LOGIN_PREF_CURRENT_SEEK_TIME, pos.toString())
                        putInt1.apply()
                    }
                }
            }
            // The retry prepares the same player instance again and seeks back to the saved
            // position. An IllegalStateException from the seek, and any other failure, is
            // swallowed, which leaves the next error to try again. Without a handler from
            // setActivity, nothing is posted.
            retrying = true
            if (handler != null) {
                // Retry the stream after a short delay and resume from the saved position
                handler!!.postDelayed({
                    retryCount = retryCount + 1
                    try {
                        mMediaPlayer!!.prepareAsync()
                        mMediaPlayer!!.start()
                        try {
                            if (pos != null) {
                                mMediaPlayer!!.seekTo(pos)
                            }
                        } catch (ignored: IllegalStateException) {
                        }
                    } catch (ex: Exception) {
                    }
                }, 3000L)
            }
        } else if (status == STATE_PREPARING) {
            val appContext = mAppContext
            if (appContext is SmartersPlayerIJK)
            {
                // The loading spinner is only shown when the activity's own loader is not already
                // visible, and the pause/play bar is hidden under it.
                if (!appContext.checkLoaderisVisible()){
                    if (ll_pause_play != null && ll_pause_play!!.visibility == View.VISIBLE){
                        if (ll_pause_play != null){
                            ll_pause_play!!.visibility = View.GONE}
                    }
                    query?.id(R.id.app_video_loading)?.visible()
                }
            }
        } else if (status == STATE_PLAYING) {
            if (type == "movies" || type == "series") {
                AppConst.streamPlaying = true
            }
            retryCount = 0//set retryCount to 0 again
            query?.id(R.id.iv_play)?.gone()
            query?.id(R.id.iv_pause)?.visible()
            if (fullscreen) query?.id(R.id.iv_pause)?.requestFocus()
            query?.id(R.id.app_video_loading)?.gone()

        } else if (status == STATE_BUFFERING_END) {
            if (type == "movies" || type == "series") {
                AppConst.streamPlaying = true
            }
            retryCount = 0//set retryCount to 0 again
            query?.id(R.id.app_video_status)?.gone()
            query?.id(R.id.iv_play)?.gone()
            query?.id(R.id.iv_pause)?.visible()
            query?.id(R.id.app_video_loading)?.gone()
            // With the screen locked or the autoplay panel up, the pause/play bar is not brought
            // back.
            if (SmartersPlayerIJK.lockEnabled || checkIfAutoPlayIsVisible()) {
                return
            }
            if (ll_player_header_footer != null) {
                if (ll_player_header_footer!!.visibility == View.VISIBLE) {
                    if (ll_pause_play == null) {
                        return
                    }
                    ll_pause_play!!.visibility = View.VISIBLE
                }
            }
        } else if (status == STATE_PREPARED) {
            // The seek bar becomes focusable, and any pending save from the previous stream is
            // cancelled before a new save is scheduled further down.
            vlcSeekbar?.isFocusable = true
            if (Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (type == "movies" || type == "series") {
                    try {
                        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = false
                        handlerSaveStream.removeCallbacksAndMessages(null)
                    } catch (e: Exception) {
                    }
                    AppConst.streamPlaying = true
                }
            } else if (Common.getAppStoragePreferenceMode(mAppContext)
                == AppConst.APP_STORAGE_PREF_MODE_LOCAL
            ) {
                // In local storage mode, "movie" clears the movie save handler, "series" clears
                // the series one, and any other type clears both.
                try {
                    if (type == "movie") {
                        handlerSaveMovieTime.removeCallbacksAndMessages(null)
                    } else if (type == "series") {
                        handlerSaveSeriesTime.removeCallbacksAndMessages(null)
                    } else {
                        handlerSaveMovieTime.removeCallbacksAndMessages(null)
                        handlerSaveSeriesTime.removeCallbacksAndMessages(null)
                    }
                } catch (e: Exception) {
                }
            }
            showSubTitle(rg_video, rg_audio, rg_subtitle, no_video_track, no_audio_track, no_subtitle_track, tv_sub_font_size, fl_sub_font_size)
            playerPrepared = true
            query?.id(R.id.iv_play)?.gone()
            query?.id(R.id.iv_pause)?.visible()
            query?.id(R.id.iv_pause)?.requestFocus()
            // Track types: 1 = video, 2 = audio, 3 = subtitle
            val vt = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 1)
            val at = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 2)
            val st = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 3)

            // Stored track choices use -2 for "nothing stored", -1 for "turned off" and any other
            // value as a track index. A stored choice that differs from the player's current track
            // is applied. When subtitles are not active by default and nothing is stored, the
            // selected subtitle is turned off.
            val activeSubtitles = loginPreferencesSharedPref?.getBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, AppConst.defaultActiveSubtitles)


            val currentSubtitleTrack = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, -2)

            if (activeSubtitles!!) {
                if (currentSubtitleTrack != -2 && (currentSubtitleTrack == null || currentSubtitleTrack != st))
                    if (currentSubtitleTrack == -1) {
                        deselectTrack(st)
                    } else {
                        selectTrack(currentSubtitleTrack!!)
                    }
            } else {

                if (currentSubtitleTrack != -2 && (currentSubtitleTrack == null || currentSubtitleTrack != st))
                    if (currentSubtitleTrack == -1) {
                        deselectTrack(st)
                    } else {
                        selectTrack(currentSubtitleTrack!!)
                    }

                if (currentSubtitleTrack == -2) {
                    //ensure subtitles are disabled
                    if (st != -1) {
                        deselectTrack(st)
                    }
                }
            }

            // Audio and video follow the same rule without the default-off case: a stored -1 turns
            // the current track off, and a stored index is selected.
            val currentAudioTrack = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, -2)

            if (currentAudioTrack != -2 && (currentAudioTrack == null || currentAudioTrack != at)) {
                if (currentAudioTrack == -1) {
                    deselectTrack(at)
                } else {
                    selectTrack(currentAudioTrack!!)
                }
            }

            val currentVideoTrack = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, -2)


            if (currentVideoTrack != -2 && (currentVideoTrack == null || currentVideoTrack != vt)) {
                if (currentVideoTrack == -1) {
                    deselectTrack(vt)
                } else {
                    selectTrack(currentVideoTrack!!)
                }
            }



            // This local type comes from Common.getType and shadows the field set by setActivity
            // for the rest of this branch.
            val type = Common.getType(mAppContext!!)
            // For movies not from an M3U playlist, the activity is told what is playing. The
            // continue-watching movies adapter is flagged for a refresh unless the player was
            // opened from "home". Progress saving then starts, delayed by 10000 ms in
            // APP_STORAGE_PREF_MODE_FIREBASE and at once in local mode.
            if (type == "movies" && appType != AppConst.TYPE_M3U) {
                if (context is SmartersPlayerIJK) {
                    (context as SmartersPlayerIJK).setCurrentStreamMovieOrSeries(type)
                    val playerContext = mAppContext
                    if(playerContext is SmartersPlayerIJK)
                    {
                        if((playerContext).calledFrom == "home")
                        {
                            AppConst.shouldNotifyContinueWatchingMoviesAdapter = false
                        }else{
                            AppConst.shouldNotifyContinueWatchingMoviesAdapter = true
                        }
                    }
                }
                if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
                {
                    val runnable = Runnable {
                        startMovieTimeUpdateHandler()
                    }
                    handlerSaveStream.postDelayed(runnable, handlerSaveTimeDelayDuration)
                }else if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                {
                    startMovieTimeUpdateHandler()
                }
            } else if (type == "series" && appType != AppConst.TYPE_M3U) {
                // For series, the current episode's id and season number are copied into VideoInfo
                // from Common.getEpisodeList at currentWindowIndex before saving starts, in the
                // same way as for movies. In local mode the activity also stores them in
                // preferences.
                AppConst.shouldNotifyContinueWatchingSeriesAdapter = true
                if (context is SmartersPlayerIJK) {
                    (context as SmartersPlayerIJK).setCurrentStreamMovieOrSeries(type)
                }
                VideoInfo.myObj.episodeId = Common.getEpisodeList()?.get(currentWindowIndex)?.id
                VideoInfo.myObj.seasonNum = Common.getEpisodeList()?.get(currentWindowIndex)?.seasonNumber.toString()
                if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    val runnable = Runnable {
                        startSeriesTimeUpdateHandler()
                    }
                    handlerSaveStream.postDelayed(runnable, handlerSaveTimeDelayDuration)
                }else if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                {
                    val playerContext = mAppContext
                    if(playerContext is SmartersPlayerIJK) {
                        (playerContext).saveSeriesEpisodeIDAndSeasonInSharedPrefs()
                    }
                    startSeriesTimeUpdateHandler()
                }
                // With autoplay on, the final episode (index episodeCount - 1) cancels autoplay
                // and hides the panel; any other episode starts the countdown runnable.
                val appContext = mAppContext
                if (appContext != null) {
                    if (Common.getisAutoPlayVideos(appContext)) {
                        val episodeCount = Common.getEpisodeList()?.size
                        val cont = VideoInfo.myObj.currentWindowIndex == episodeCount!! - 1
                        if (cont) {
                            autoPlayCancelByUser = true
                            rl_next_episode?.visibility = View.GONE
                        } else {
                            startEpisodeCompleteRunnable()
                        }
                    }
                }
            }
            retryCount = 0//set retryCount to 0 again
            setProgress()
            query?.id(R.id.app_video_status)?.gone()
            query?.id(R.id.iv_play)?.gone()
            query?.id(R.id.iv_pause)?.visible()
            query?.id(R.id.app_video_loading)?.gone()
        } else if (status == STATE_PAUSED) {
            // Paused shows the play icon and hides the pause icon, moving focus to play in
            // fullscreen.
            query?.id(R.id.iv_play)?.visible()
            query?.id(R.id.iv_pause)?.gone()
            if (fullscreen) query?.id(R.id.iv_play)?.requestFocus()

        }
    }

    /**
     * Rebuilds the video, audio and subtitle radio groups from the player's track list. Each group
     * first gets one Disable button, then one button per track whose view id is the track index,
     * so the checked-change listener can pass the id straight to selectTrack. A group with no
     * tracks shows its no-track label instead. It also wires the font-size button to cycle through
     * four percentages.
     */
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
                // Each click moves to the next size, 75% → 100% → 125% → 150% → 75%, and sends the
                // number before "%" to the player; for example, 125% sends 125 as
                // subtitle_font_size. A stored size that is none of the four is shown but is not
                // changed by clicks.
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

            // The found and Disable flags are reset so that every rebuild adds exactly one Disable
            // button to each group that has tracks.
            subtitleTrackFound = false
            audioTrackFound = false
            videoTrackFound = false
            disableAudioTrack = false
            disableVideoTrack = false
            disableSubTitleTrack = false

            val video_idx = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
            val audio_idx = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
            // The subtitle selection is read with MEDIA_TRACK_TYPE_TIMEDTEXT, the same type the
            // subtitle buttons are built for.
            val subtitle_idx = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
            val mInfo: Array<ITrackInfo>? = mMediaPlayer?.trackInfo
            if (mInfo != null && mInfo.isNotEmpty()) {
                // index follows the position in trackInfo, which is the number MediaPlayerCompat
                // uses for selection; for example, video, audio, audio and subtitle tracks get
                // indexes 0, 1, 2 and 3.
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
                                    // When nothing is selected (-1), the Disable button starts
                                    // checked. Adding a checked child makes a RadioGroup report it
                                    // through its listener, so the listener is cleared before a
                                    // checked button is added and set again after each track
                                    // button.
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
                                    rg_subtitle?.setOnCheckedChangeListener(null)
                                }
                                rdbtn.tag = "2"
                                rg_subtitle?.addView(rdbtn)
                                // The listener maps the checked id straight back to a player
                                // track: the per-track buttons use the track index as their view
                                // id, and 111111 is the subtitle "Disable" button, which deselects
                                // the subtitle track selected at that moment.
                                // Checking the button that is already selected does nothing.
                                rg_subtitle?.setOnCheckedChangeListener { group, checkedId ->
                                    if (checkedId != subtitle_idx) {
                                        if (checkedId == 111111) {
                                            MediaPlayerCompat.deselectTrack(mMediaPlayer, MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT))
                                        } else {
                                            MediaPlayerCompat.selectTrack(mMediaPlayer, checkedId)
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
                                // Uses the same mapping as the subtitle group, with 1111111 as the
                                // audio Disable id; choosing Disable deselects whichever audio
                                // track is selected at that moment.
                                rg_audio?.setOnCheckedChangeListener { group, checkedId ->
                                    if (checkedId != audio_idx) {
                                        if (checkedId == 1111111) {
                                            MediaPlayerCompat.deselectTrack(mMediaPlayer, MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO))
                                        } else {
                                            MediaPlayerCompat.selectTrack(mMediaPlayer, checkedId)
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
                                // Works like the other groups, except that the video Disable id
                                // 11111111 deselects video_idx, the track that was selected when
                                // the list was built.
                                rg_video?.setOnCheckedChangeListener { group, checkedId ->
                                    if (checkedId != video_idx) {
                                        if (checkedId == 11111111) {
                                            MediaPlayerCompat.deselectTrack(mMediaPlayer, video_idx)
                                        } else {
                                            MediaPlayerCompat.selectTrack(mMediaPlayer, checkedId)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Each no-track label shows only when its group got no button; with no track info
                // at all, all three show.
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
                no_video_track?.visibility = View.VISIBLE
                no_audio_track?.visibility = View.VISIBLE
                no_subtitle_track?.visibility = View.VISIBLE
            }
        }
    }

    private var viewDialogShadow: View? = null

    /**
     * Hooks for play-state changes; updatePausePlay calls onMovieStarted or onMovieStopped, and
     * every method does nothing by default.
     */
    abstract class MovieListener {
        open fun onMovieStarted() {}

        open fun onMovieStopped() {}

        open fun onMovieMinimized() {}
    }

    private var mMovieListener: MovieListener? = null

    /**
     * Handler for the header and footer auto-hide, created by setActivity or given through
     * setHideShowHeaderFooterHandler; stopHeaderFooterRunnable clears it.
     */
    @set:JvmName("assignHideShowHeaderFooterHandler")
    var hideShowHeaderFooterHandler: Handler? = null

    /**
     * The last hide runnable built by autoHideAfterFewSecondsMobile. Outside code can read it, but
     * only this class and setHideShowHeaderFooterRunnable replace it.
     */
    var hideShowHeaderFooterRunnable: Runnable? = null
        private set

    private var hideShowLockUnlockHandler: Handler? = null

    private var hideShowLockUnlockRunnable: Runnable? = null

    // Retries playback after an error, resuming from the given position when it is not zero.
    private fun retryAfterError(l: Long?) {
        retryCount++

        hideAll()

        if (data_typ == "dfo" || data_typ == "devicedata")
            Common.showToast(
                mActivity,
                mActivity?.resources?.getString(R.string.can_not_play) + " ("
                        + retryCount + "/" + maxRetry + ")"
            )
        else
            Common.showToast(
                mActivity,
                mActivity?.resources?.getString(R.string.play_back_error) + " ("
                        + retryCount + "/" + maxRetry + ")"
            )

        // Marks the resume seek as pending; the next createPlayer adds it as the seek-at-start
        // option and clears the flag.
        mVideoView?.setProgress(true)

        if (l != 0L) {
            mVideoView?.setCurrentPositionSeekbar(l!!.toInt())
        }
        openVideo()
        start()
    }

    /**
     * Sets the 10-second flag, copies the episode at currentWindowIndex into VideoInfo and has the
     * activity save it. This only happens for SmartersPlayerIJK with a non-empty episode list, and
     * failures such as an index past the end of the list are swallowed.
     */
    private fun updateAndSaveCurrentEpisode() {
        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = true

        try {
            if (mAppContext is SmartersPlayerIJK && Common.episodeList != null && Common.episodeList!!.isNotEmpty()) {

                VideoInfo.myObj.episodeId =
                    Common.episodeList?.get(currentWindowIndex)?.id

                VideoInfo.myObj.seasonNum =
                    Common.episodeList?.get(currentWindowIndex)?.seasonNumber.toString()

                (mAppContext as SmartersPlayerIJK).saveSeriesEpisodeIDAndSeasonInSharedPrefs()
            }
        } catch (ignore: Exception) {
        }

    }

    private fun saveCurrentEpisode() {
        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = true

        // Unlike updateAndSaveCurrentEpisode, VideoInfo is not updated first; only its current
        // episode and season are saved.
        try {
            if (mAppContext is SmartersPlayerIJK && Common.episodeList != null && Common.episodeList!!.isNotEmpty()) {
                (mAppContext as SmartersPlayerIJK).saveSeriesEpisodeIDAndSeasonInSharedPrefs()
            }
        } catch (ignore: Exception) {
        }

    }

    /**
     * Count of recent-watch rows for the stream and the current user; setMovieWatched treats a
     * count above 0 as an existing row and 0 as a new one.
     */
    private fun streamCheckFunMovies(opened_stream_id: String): Int {

        return Common.repo?.isStreamAvailableInRecentWatch(
            opened_stream_id,
            Common.getUserID(mAppContext!!))!!
    }

    /**
     * Count of recent series rows for the episode id.
     */
    private fun streamCheckSeries(episode_id: String, user_id: Int): Int {

        return Common.repo?.isRecentSeriesStreamAvailable(episode_id)!!

    }

    /**
     * Schedules the header and footer to hide; fewSeconds is passed to postDelayed as
     * milliseconds, so 3000 is three seconds. The hide only acts in fullscreen, and nothing is
     * scheduled while locked. Earlier posts are not removed, so callers run
     * stopHeaderFooterRunnable first when only the new delay should count. While the autoplay
     * panel is visible, no new runnable is built and the previous one is posted again.
     */
    fun autoHideAfterFewSecondsMobile(fewSeconds: Int) {
        if (!SmartersPlayerIJK.lockEnabled) {

            if (!checkIfAutoPlayIsVisible()) {
                hideShowHeaderFooterRunnable = Runnable {
                    if (fullscreen) {
                        try {
                            hideHeaderFooterMobile()
                        } catch (w: WindowManager.BadTokenException) {

                        }
                    }
                }
            }

            hideShowHeaderFooterHandler?.postDelayed(
                hideShowHeaderFooterRunnable!!,
                fewSeconds.toLong()
            )
        }
    }

    /**
     * Same pattern for the lock overlay: after fewSeconds milliseconds it is hidden in fullscreen,
     * and stopLockUnlockRunnable removes pending hides.
     */
    fun autoHideLockUnlockAfterFewSecondsMobile(fewSeconds: Int) {
        hideShowLockUnlockRunnable = Runnable {
            if (fullscreen) {
                try {
                    hideLockUnlockMobile()
                } catch (w: WindowManager.BadTokenException) {

                }
            }
        }
        hideShowLockUnlockHandler?.postDelayed(
            hideShowLockUnlockRunnable!!,
            fewSeconds.toLong()
        )
    }

    /**
     * Pausing and seeking in both directions are always reported as allowed.
     */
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
     * True while the next-episode panel is visible. Button seeks, auto-hide, header toggling and
     * the BUFFERING_END controls all back off while it is.
     */
    fun checkIfAutoPlayIsVisible(): Boolean {
        return rl_next_episode != null && rl_next_episode!!.visibility == View.VISIBLE
    }

    /**
     * Opens the font-size dialog only when the context is the player activity, with the shadow
     * view shown behind it until the dialog is dismissed.
     */
    private fun subtitleFontPopUp() {

        val customDialog =
            if (mAppContext is SmartersPlayerIJK)
                CustomDialogFontSize((mAppContext as SmartersPlayerIJK))
            else null
        customDialog?.setCancelable(true)
        customDialog?.show()
        viewDialogShadow?.setVisibility(View.VISIBLE)

        customDialog?.setOnDismissListener {
            viewDialogShadow?.setVisibility(View.GONE)
        }

    }

    /**
     * Saves the chosen size; the timed-text listener reads it back for each subtitle.
     */
    private fun subtitleFontPref(size: String) {
        try {
            loginPreferencesSharedPref?.edit()
                ?.putString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, size)?.apply()
        } catch (e: Exception) {
        }

    }

    /**
     * Hides the given layout and brings back the pause/play bar only when the header and footer
     * are showing.
     */
    private fun hideLayoutAndRestorePausePlay(
        llToHide: LinearLayout,
        mVideoView: SmartersPlayerIJKCore
    ) {
        llToHide.visibility = View.GONE

        if (mVideoView.ll_player_header_footer != null && mVideoView.ll_player_header_footer!!
                .visibility == View.VISIBLE
            && mVideoView.ll_pause_play != null
        ) {
            mVideoView.ll_pause_play?.visibility = View.VISIBLE
        }
    }

    private fun toggleMediaControlsVisiblity() {
        if (mMediaController != null && mMediaController!!.isShowing()) {
            mMediaController?.hide()
        } else {
            mMediaController?.show()
        }
    }

    /**
     * Writes the position and duration as strings into an existing recent-watch row.
     */
    private fun updateMovieIntoRecentWatch(
        openedStreamID: String, seekTime: Long,
        openedStreamDuration: Int
    ) {

        Common.repo?.updateStreamRecentWatchTime(
            seekTime.toString(),
            openedStreamID,
            openedStreamDuration.toString()
        )

    }

    /**
     * Switches the play and pause icons through viewQuery and tells the MovieListener whether
     * playback is running.
     */
    private fun updatePausePlay() {
        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying()) {
            viewQuery?.id(R.id.iv_play)?.gone()
            viewQuery?.id(R.id.iv_pause)?.visible()
            mMovieListener?.onMovieStarted()
        } else {
            viewQuery?.id(R.id.iv_pause)?.gone()
            viewQuery?.id(R.id.iv_play)?.visible()
            mMovieListener?.onMovieStopped()
        }


    }

    /**
     * Starts the progress loop: isShowing keeps it posting itself, and the first tick is sent at
     * once.
     */
    fun UpdateProgressTime() {
        if (!isShowing) {
            isShowing = true
        }

        updatePausePlay()

        if (handler1 != null) {
            handler1!!.sendEmptyMessage(MESSAGE_SHOW_PROGRESS)
        }
    }

    /**
     * Resume position handed to createPlayer's seek-at-start option; retryAfterError sets it.
     */
    @set:JvmName("assignCurrentPositionSeekbar")
    var currentPositionSeekbar = 0

    /**
     * When true, seek-bar drags mute the audio and apply the seek through
     * MESSAGE_SEEK_NEW_POSITION.
     */
    @set:JvmName("assignInstantSeeking")
    var instantSeeking = false

    /**
     * Builder and formatter pair used by stringForTime; openVideo creates both.
     */
    @set:JvmName("assignMFormatBuilder")
    var mFormatBuilder: StringBuilder? = null

    @set:JvmName("assignMFormatter")
    var mFormatter: Formatter? = null

    /**
     * Source set by setVideoURI; openVideo returns early and createPlayer builds no IJK player
     * while it is null.
     */
    private var mUri: Uri? = null

    /**
     * Builds the player for the chosen type: the platform player, or an IjkMediaPlayer configured
     * from preferences. It also resets the next-episode countdown state. All options are set here,
     * before openVideo gives the player its data source and calls prepareAsync. With the
     * detached-surface preference on, the player is wrapped in TextureMediaPlayer.
     */
    fun createPlayer(playerType: Int): IMediaPlayer? {
        timeLeftToAutoplay = 5
        timeLeftStarted = false
        var mediaPlayer: IMediaPlayer? = null
        if (playerType == Common.PV_PLAYER__AndroidMediaPlayer) {
            mediaPlayer = AndroidMediaPlayer()
        } else if (playerType == Common.PV_PLAYER__IjkMediaPlayer) {
            if (mAppContext is SmartersPlayerIJK) {
                if (!(mAppContext as SmartersPlayerIJK).checkLoaderisVisible()) {
                    query?.id(R.id.app_video_loading)?.visible()
                }
            }

            // Without a source no IJK player is built, so mediaPlayer stays null.
            if (mUri != null) {
                val ijkMediaPlayer: IjkMediaPlayer? = IjkMediaPlayer()
                ijkMediaPlayer!!.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "reconnect",
                    1
                )
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG)
                // Hardware decoding follows the preferences, and the auto-rotate and
                // resolution-change settings are only sent when it is on.
                if (Common.getUsingMediaCodec(mAppContext!!)) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
                    if (Common.getUsingMediaCodecAutoRotate(mAppContext!!))
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1)
                    else
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0)
                    if (Common.getMediaCodecHandleResolutionChange(mAppContext!!))
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1)
                    else
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0)
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
                }
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1)
                if (Common.getUsingOpenSLES(mAppContext!!))
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1)
                else
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0)
                // An empty pixel-format preference picks SDL_FCC_RV32; any other value sends one
                // fixed format string.
                if (TextUtils.isEmpty(Common.getPixelFormat(mAppContext!!)))
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
                else
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2")
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
                val userAgent: String? = if (loginPreferencesSharedPref != null) {
                    loginPreferencesSharedPref!!.getString(AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT)
                } else {
                    null
                }
                // A stored empty agent falls back to AppConst.USER_AGENT.
                if (userAgent != "")
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        userAgent
                    )
                else {
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        AppConst.USER_AGENT
                    )
                }

                // Only the protocols listed here may be opened by the player.
                ijkMediaPlayer.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "protocol_whitelist",
                    "concat,http,tcp,https,tls,file,hls"
                )
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "0", 48)
                // A resume requested by retryAfterError is used up here: the flag is cleared and
                // the start position in milliseconds is passed as seek-at-start.
                if (mVideoView?.getProgress()!!) {
                    mVideoView?.setProgress(false)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start", mVideoView?.currentPositionSeekbar?.toLong()!!)
                }

                // buffer size preference is stored in megabytes
                var progressModel: Int? = null
                if (loginPreferencesSharedPref != null) {
                    progressModel = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_BUFFER_SIZE, AppConst.defaultBufferSize)
                }
                // The stored value is in megabytes, so 15 becomes 1024 × 1024 × 15 = 15728640
                // bytes; 0 sends no limit.
                if (progressModel != 0) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", (1024 * 1024 * progressModel!!).toLong())
                }
                mediaPlayer = ijkMediaPlayer
            }
        } else {
            // Every other player type gets an IjkMediaPlayer set up exactly as in the branch
            // above.
            if (mAppContext is SmartersPlayerIJK) {
                if (!(mAppContext as SmartersPlayerIJK).checkLoaderisVisible()) {
                    query?.id(R.id.app_video_loading)?.visible()
                }
            }

            if (mUri != null) {
                val ijkMediaPlayer: IjkMediaPlayer? = IjkMediaPlayer()
                ijkMediaPlayer!!.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "reconnect",
                    1
                )
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG)
                if (Common.getUsingMediaCodec(mAppContext!!)) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
                    if (Common.getUsingMediaCodecAutoRotate(mAppContext!!))
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1)
                    else
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0)
                    if (Common.getMediaCodecHandleResolutionChange(mAppContext!!))
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1)
                    else
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0)
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
                }
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1)
                if (Common.getUsingOpenSLES(mAppContext!!))
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1)
                else
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0)
                if (TextUtils.isEmpty(Common.getPixelFormat(mAppContext!!)))
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
                else
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2")
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
                val userAgent: String? = if (loginPreferencesSharedPref != null) {
                    loginPreferencesSharedPref!!.getString(AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT)
                } else {
                    null
                }
                if (userAgent != "")
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        userAgent
                    )
                else {
                    ijkMediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        AppConst.USER_AGENT
                    )
                }


                ijkMediaPlayer.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "protocol_whitelist",
                    "concat,http,tcp,https,tls,file,hls"
                )
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "0", 48)
                if (mVideoView?.getProgress()!!) {
                    mVideoView?.setProgress(false)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start", mVideoView?.currentPositionSeekbar?.toLong()!!)
                }

                // buffer size preference is stored in megabytes
                var progressModel: Int? = null
                if (loginPreferencesSharedPref != null) {
                    progressModel = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_BUFFER_SIZE, AppConst.defaultBufferSize)
                }
                if (progressModel != 0) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", (1024 * 1024 * progressModel!!).toLong())
                }

                mediaPlayer = ijkMediaPlayer
            }

        }
        // The detached-surface preference wraps the built player in TextureMediaPlayer.
        if (Common.getEnableDetachedSurfaceTextureView(mAppContext!!))
            return TextureMediaPlayer(mediaPlayer)
        return mediaPlayer
    }

    /**
     * Track numbers are positions in the player's track list, as used for the view ids in
     * showSubTitle.
     */
    fun deselectTrack(stream: Int) {
        MediaPlayerCompat.deselectTrack(mMediaPlayer, stream)
    }

    /**
     * Enter background mode
     */
    fun enterBackground() {
        MediaPlayerService.setMediaPlayer(mMediaPlayer!!)
    }

    /**
     * Sets whether the player is in fullscreen mode
     * @param value true if is in fullscreen
     */
    fun fullScreenValue(value: Boolean) {
        fullscreen = value
    }

    /**
     * Formats milliseconds with zero-padded hours when there are any; for example, 3723000 gives
     * "01:02:03" and 754000 gives "12:34".
     */
    fun generateTime(time: Long): String? {
        val totalSeconds = (time / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0)
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        else
            String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Buffered percent from the buffering listener, or 0 without a player.
     */
    override fun getBufferPercentage(): Int {
        return if (mMediaPlayer != null) {
            mCurrentBufferPercentage
        } else 0
    }

    /**
     * Position in milliseconds, or 0 outside the playback state.
     */
    override fun getCurrentPosition(): Int {
        return if (isInPlaybackState) {
            mMediaPlayer!!.currentPosition.toInt()
        } else 0
    }

    /**
     * Duration in milliseconds, or -1 outside the playback state; a duration of 0 is what
     * setProgress labels "Live".
     */
    override fun getDuration(): Int {
        return if (isInPlaybackState) {
            mMediaPlayer!!.duration.toInt()
        } else -1
    }

    fun getFullScreenValue(): Boolean {
        return fullscreen
    }

    /**
     * Pending seek target truncated to Int, or -1 when there is none.
     */
    fun getNewSeekPosition(): Int {
        return newPosition.toInt()
    }

    fun getPlayerIsPrepared(): Boolean {
        return playerPrepared
    }

    /**
     * Channel shown by the live screens: its title (also named in the media information), its EPG
     * channel id and its logo.
     */
    private var currentEpgChannelID: String? = null

    private var currentChannelLogo: String? = null

    /**
     * The title appears as the name row in showMediaInfo.
     */
    fun setTitle(title: CharSequence?) {
        mVideoTitle = title?.toString()
    }

    fun setCurrentEpgChannelID(currentEpgChannelID: String?) {
        this.currentEpgChannelID = currentEpgChannelID
    }

    fun setCurrentChannelLogo(currentChannelLogo: String?) {
        this.currentChannelLogo = currentChannelLogo
    }

    /**
     * Label for a player type constant from Common; any other value gets N_A.
     */
    fun getPlayerText(context: Context, player: Int): String {
        return if (player == Common.PV_PLAYER__AndroidMediaPlayer)
            context.getString(R.string.VideoView_player_AndroidMediaPlayer)
        else if (player == Common.PV_PLAYER__IjkMediaPlayer)
            context.getString(R.string.VideoView_player_IjkMediaPlayer)
        else if (player == Common.PV_PLAYER__IjkExoMediaPlayer)
            context.getString(R.string.VideoView_player_IjkExoMediaPlayer)
        else
            resources.getString(R.string.N_A)
    }

    fun getProgress(): Boolean {
        return progress
    }

    /**
     * Label for a render type; any other value gets N_A.
     */
    fun getRenderText(context: Context, render: Int): String {
        return if (render == RENDER_NONE)
            context.getString(R.string.VideoView_render_none)
        else if (render == RENDER_SURFACE_VIEW)
            context.getString(R.string.VideoView_render_surface_view)
        else if (render == RENDER_TEXTURE_VIEW)
            context.getString(R.string.VideoView_render_texture_view)
        else
            context.getString(R.string.N_A)
    }

    fun getSelectedTrack(trackType: Int): Int {
        return MediaPlayerCompat.getSelectedTrack(mMediaPlayer, trackType)
    }

    fun getShowOrHideSubtitles(): String {
        return subtitleStatus
    }

    private var screenWidthPixels = 0

    /**
     * Headers passed with the data source in openVideo; the public setVideoURI forms pass null.
     */
    private var mHeaders: Map<String, String>? = null

    private var typeofStream: String? = null

    /**
     * Elapsed time handed to setVideoURI and kept for the live form of setVideoURI; read through
     * getTimeElapsed.
     */
    private var timeElapsed: Long = 0

    private var isTimeElapsed = false

    private var video_num: Int = 0

    private var trans_top_out: Animation? = null

    private var ll_brightness: LinearLayout? = null

    private var ll_screen_locked: LinearLayout? = null

    private var ll_volume: LinearLayout? = null

    private var sb_volume: SeekBar? = null

    fun getTimeElapsed(): Long {
        return timeElapsed
    }

    fun getTrackInfo(): Array<ITrackInfo>? {
        return mMediaPlayer?.trackInfo
    }

    fun getTypeofStream(): String? {
        return typeofStream
    }

    fun getVideo_num(): Int {
        return video_num
    }

    /**
     * Cancels the next-episode countdown, marks autoplay as cancelled and hides the panel with the
     * fade-out animation.
     */
    fun hideAutoPlayScreen() {
        episodeCompleteRunnable?.let { episodeCompleteHandler?.removeCallbacks(it) }
        autoPlayCancelByUser = true
        rl_next_episode?.apply {
            animation = fade_out
            visibility = View.GONE
        }
    }

    /**
     * Sets whether the EPG data is hidden.
     */
    fun hideEPGData(value: Boolean) {
        hideEPGData = value
    }

    /**
     * Hides the system bars and stops the progress loop. Unless locked, it fades out the header
     * and footer together with each of its five side controls that is visible. Each fade is
     * started before the view is set to GONE.
     */
    fun hideHeaderFooterMobile() {
        mVideoView?.hideSystemUi()
        handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
        if(!SmartersPlayerIJK.lockEnabled){

        ll_player_header_footer?.apply {
            val child1 = ll_brightness
            val child2 = tv_seek_left
            val child3 = ll_pause_play
            val child4 = tv_seek_right
            val child5 = ll_volume

            when(visibility) {
                View.VISIBLE -> {
                    startAnimation(fade_out)
                    if (child1?.visibility == View.VISIBLE) {
                        child1.startAnimation(fade_out)
                    }
                    if (child2?.visibility == View.VISIBLE) {
                        child2.startAnimation(fade_out)
                    }
                    if (child3?.visibility == View.VISIBLE) {
                        child3.startAnimation(fade_out)
                    }
                    if (child4?.visibility == View.VISIBLE) {
                        child4.startAnimation(fade_out)
                    }
                    if (child5?.visibility == View.VISIBLE) {
                        child5.startAnimation(fade_out)
                    }
                    visibility = View.GONE

                    if (child1?.visibility == View.VISIBLE) {
                        child1.visibility = View.GONE
                    }
                    if (child2?.visibility == View.VISIBLE) {
                        child2.visibility = View.GONE
                    }
                    if (child3?.visibility == View.VISIBLE) {
                        child3.visibility = View.GONE
                    }
                    if (child4?.visibility == View.VISIBLE) {
                        child4.visibility = View.GONE
                    }
                    if (child5?.visibility == View.VISIBLE) {
                        child5.visibility = View.GONE
                    }
                }
            }
        }
    }
    }

    /**
     * Hides the system bars and slides the lock overlay out when it is visible.
     */
    fun hideLockUnlockMobile() {
        mVideoView?.hideSystemUi()
        ll_screen_locked?.apply {
            if (visibility == View.VISIBLE) {
                startAnimation(trans_top_out)
                visibility = View.GONE
            }
        }
    }

    /**
     * Hides the status and navigation bars through WindowInsetsControllerCompat. It needs
     * mVideoView and an activity window, and failures are swallowed.
     */
    fun hideSystemUi() {
        try {
            if (mVideoView != null) {
                val insetsController = WindowCompat.getInsetsController(mActivity?.window!!, mActivity?.window?.decorView!!)
                insetsController.hide(WindowInsetsCompat.Type.systemBars())
            }
        } catch (e: Exception) {
        }
    }

    fun isBackgroundPlayEnabled(): Boolean {
        return mEnableBackgroundPlay
    }

    fun isDragging(): Boolean {
        return isDragging
    }

    /**
     * Playing only when in the playback state and the player itself reports playing.
     */
    override fun isPlaying(): Boolean {
        return isInPlaybackState && mMediaPlayer != null && mMediaPlayer!!.isPlaying
    }

    fun isTimeElapsed(): Boolean {
        return isTimeElapsed
    }

    /**
     * The seek-left and seek-right labels, registered in setActivity, are routed here.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_seek_left -> {
                seek_left()
            }
            R.id.tv_seek_right -> {
                seek_right()
            }
        }
    }

    /**
     * Handles media keys only in the playback state with a controller present; back, volume, menu
     * and call keys always get the default handling. Play/pause and the headset hook toggle
     * playback and the controller. Play, pause and stop act only when they change something, and
     * other keys toggle the controller and then get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL
        return if (isInPlaybackState && isKeyCodeSupported && mMediaController != null) {
            when (keyCode) {
                KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        pause()
                        mMediaController?.show()
                    } else {
                        start()
                        mMediaController?.hide()
                    }
                    true
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    if (mMediaPlayer != null && !mMediaPlayer!!.isPlaying) {
                        start()
                        mMediaController?.hide()
                    }
                    true
                }
                KeyEvent.KEYCODE_MEDIA_STOP,
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        pause()
                        mMediaController?.show()
                    }
                    true
                }
                else -> {
                    toggleMediaControlsVisiblity()
                    super.onKeyDown(keyCode, event)
                }
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Opens the current source. It returns early until both a URI and a surface exist, releases
     * any old player while keeping the target state, requests audio focus and creates the player
     * with all listeners. Only when focus is granted does it set the data source, bind the surface
     * and start asynchronous preparation. It then sets up volume, the seek bar and time
     * formatting. Any exception during setup ends in the error listener, which follows the retry
     * path of statusChange.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun openVideo() {
        if (mUri == null || mSurfaceHolder == null) {
            // not ready for playback yet
            return
        }

        // release(false) keeps mTargetState, so a start requested before this call still plays
        // once the new player is prepared.
        release(false)

        // The two callbacks stop playback through VideoEnded or pause it when the helper reports
        // focus changes.
        val isAudioFocused = audioFocusHelper?.requestFocus(
            { VideoEnded(false) },
            { pause() })

        try {

            mMediaPlayer = createPlayer(Common.getPlayer(mAppContext!!))
            mMediaPlayer?.apply {
                setOnPreparedListener(mPreparedListener)
                setOnVideoSizeChangedListener(mSizeChangedListener)
                setOnCompletionListener(mCompletionListener)
                setOnErrorListener(mErrorListener)
                setOnInfoListener(mInfoListener)
                setOnBufferingUpdateListener(mBufferingUpdateListener)
                setOnSeekCompleteListener(mSeekCompleteListener)
                setOnTimedTextListener(mOnTimedTextListener)
            }
            mCurrentBufferPercentage = 0
            val scheme = mUri?.scheme
            if (isAudioFocused == true) {
                // On Android M and later, with the media-data-source preference on, a URI with no
                // scheme or with the file scheme, such as a bare file path, is read through
                // FileMediaDataSource. Other URIs go to the player together with the stored
                // headers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Common.getUsingMediaDataSource(mAppContext!!) && (TextUtils.isEmpty(scheme) || scheme.equals(
                        ContentResolver.SCHEME_FILE,
                        ignoreCase = true
                    ))
                ) {
                    val dataSource = FileMediaDataSource(File(mUri?.path ?: "$mUri"))
                    mMediaPlayer?.setDataSource(dataSource)
                } else {
                    mMediaPlayer?.setDataSource(mAppContext, mUri, mHeaders)
                }
                bindSurfaceHolder(mMediaPlayer, mSurfaceHolder)
                mMediaPlayer?.apply {
                    setAudioStreamType(AudioManager.STREAM_MUSIC)
                    setScreenOnWhilePlaying(true)
                }
                mPrepareStartTime = System.currentTimeMillis()
                mMediaPlayer?.prepareAsync()
            }
            screenWidthPixels = mActivity?.resources?.displayMetrics?.widthPixels!!
            // mMaxVolume has to be set before any volume icon is worked out, since the volume
            // listener and the arrow buttons divide by it.
            mMaxVolume = audioFocusHelper?.audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!
            sb_volume?.apply {
                max = audioFocusHelper?.audioManager
                    ?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!
                progress = audioFocusHelper?.audioManager
                    ?.getStreamVolume(AudioManager.STREAM_MUSIC)!!
            }
            autoPlayCancelByUser = false
            touchListner()
            // The bar spans 0 to 1000, so each unit is 0.1 percent of the duration; a key press
            // moves 5 units, which is 3000 ms of a 600000 ms video.
            vlcSeekbar?.apply {
                max = 1000
                keyProgressIncrement = 5
                setOnSeekBarChangeListener(seekListener)
            }

            mFormatBuilder = StringBuilder()
            mFormatter = Formatter(mFormatBuilder as StringBuilder, Locale.getDefault())
            mHudViewHolder?.setMediaPlayer(mMediaPlayer)
            // Marks preparation as running; the prepared listener later moves the state to
            // STATE_PREPARED.
            mCurrentState = STATE_PREPARING
        } catch (ex: IOException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        } catch (ex: IllegalArgumentException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        } catch (ex: NullPointerException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        } catch (ex: Exception) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        }
    }

    private var released: Boolean = false

    private var sb_brightness: SeekBar? = null

    private var fade_in: Animation? = null

    /**
     * Debounce handler for seekForwardRewindTv, created in setActivity.
     */
    private var tv_forward_rewind_seek_handler: Handler? = null

    private var tv_seek_count_right: TextView? = null

    private var rl_settings_box: RelativeLayout? = null

    private var settingsBoxFadeOut: Animation? = null

    private var trans_top_in: Animation? = null

    private var rl_episodes_box: ConstraintLayout? = null

    private var hudView: TableLayout? = null

    /**
     * Hides the aspect-ratio label 3000 ms after the last toggle.
     */
    private var handlerAspectRatio: Handler? = null

    /**
     * Pauses only a player that is actually playing in the playback state, but always records the
     * paused target, so a later prepare does not start playback.
     */
    override fun pause() {
        if (isInPlaybackState) {
            if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                mMediaPlayer?.pause()
                mCurrentState = STATE_PAUSED
            }
        }
        mTargetState = STATE_PAUSED
    }

    /**
     * Opens the current URI again; openVideo releases the old player first.
     */
    fun resume() {
        openVideo()
    }

    /**
     * Resets and releases the player and gives up audio focus. With cleartargetstate false the
     * requested state is kept, as openVideo needs; with true it is reset to idle too. The episode
     * countdown is stopped in both cases, and errors are swallowed.
     */
    fun release(cleartargetstate: Boolean) {
        try {
            stopEpisodeCompleteRunnable()
            if (mMediaPlayer != null) {
                mMediaPlayer?.reset()
                mMediaPlayer?.release()
                mMediaPlayer = null
                mCurrentState = STATE_IDLE
                if (cleartargetstate) {
                    mTargetState = mCurrentState
                }
                audioFocusHelper?.abandonFocus()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only detaches the display; used when the surface is destroyed, so the player can be bound to
     * a new surface later.
     */
    fun releaseWithoutStop() {
        mMediaPlayer?.setDisplay(null)
    }

    /**
     * Sets the flag that makes the next setProgress call skip one update and clear it.
     */
    fun released(released: Boolean) {
        this.released = released
    }

    fun removeHandlerCallback() {
         if (handler != null) handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Height of the render view's view, or 0 when there is none.
     */
    fun renderViewHeight(): Int {
        return if (mRenderView?.view != null) {
            if (mRenderView?.view!!.height == 0) {
                0
            } else {
                this.mRenderView?.view?.height!!
            }
        } else {
            0
        }
    }

    fun renderViewWidth(): Int {
        return if (mRenderView?.view != null) {
            if (mRenderView?.view!!.width == 0) {
                0
            } else {
                this.mRenderView?.view?.width!!
            }
        } else {
            0
        }
    }

    /**
     * TV seeking by bar value. Progress from 0 to 1000 becomes newPosition, playback pauses and
     * the labels show the target. One seek runs 1000 ms after the last call; then playback resumes
     * and the controls are shown for 5 s. For example, progress 500 on a 7200000 ms film targets
     * 3600000 ms, shown as 1:00:00.
     */
    fun seekForwardRewindTv(progress: Int) {
        if (mMediaPlayer != null) {
            newPosition = ((mVideoView?.duration!! * (progress * 1.0 / 1000)).toInt()).toLong()
            isDragging = true
            handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
            if (mVideoView!!.isPlaying) {
                mVideoView?.pause()
            }
            stopHeaderFooterRunnable()
            seek_start_time?.text = stringForTime(newPosition.toInt())
            seek_stop_time?.text = stringForTime(mVideoView!!.duration)
            if (tv_forward_rewind_seek_handler != null) {
                tv_forward_rewind_seek_handler?.removeCallbacksAndMessages(null)
                tv_forward_rewind_seek_handler?.postDelayed({
                    handler1!!.removeMessages(MESSAGE_SHOW_PROGRESS)
                    if (!mVideoView!!.isPlaying) {
                        mVideoView?.start()
                    }
                    isDragging = false
                    mVideoView?.seekTo(newPosition.toInt())
                    showControllerForTV()
                }, 1000)
            }
        }
    }

    /**
     * In the playback state the player seeks at once and the stored position is cleared; otherwise
     * the position is kept for the prepared listener or onSurfaceChanged to apply.
     */
    override fun seekTo(msec: Int) {
        if (isInPlaybackState) {
            mSeekStartTime = System.currentTimeMillis()
            mMediaPlayer?.seekTo(msec.toLong())
            mSeekWhenPrepared = 0
        } else {
            mSeekWhenPrepared = msec
        }
    }

    /**
     * Forward button, mirroring seek_left. Each press adds 10 s (60 s for catch-up) to
     * seekBarMilliseconds and shows the total, so three quick presses show "+30s". It only runs
     * when unlocked, with the autoplay panel hidden and while the left overlay is hidden.
     */
    fun seek_right() {
        stopHeaderFooterRunnable()
        if (!SmartersPlayerIJK.lockEnabled && !checkIfAutoPlayIsVisible()) {
            if (mVideoView != null && fl_seek_left?.visibility == View.GONE) {
                handlerSeekbarForwardRewind?.removeCallbacksAndMessages(null)
                // With dfo_path set, each press adds an extra 10 s, so one press on a normal
                // stream totals 20 s.
                if (dfo_path != null && dfo_path != "") {
                    seekBarMilliseconds += 10000
                }
                seekBarMilliseconds += if (type != null && type.equals("catch_up")) {
                    60000
                } else {
                    10000
                }

                if (seekBarMilliseconds > 0) {
                    tv_seek_count_right?.setText("+" + (seekBarMilliseconds / 1000).toString() + "s")
                } else {
                    tv_seek_count_right?.setText((seekBarMilliseconds / 1000).toString() + "s")
                }
                tv_seek_right?.setText("")
                tv_seek_right?.startAnimation(trans_zoom_in)
                tv_seek_right?.visibility = View.VISIBLE
                if (fl_seek_right?.visibility == View.GONE) {
                    fl_seek_right?.startAnimation(trans_bottom_in)
                    fl_seek_right?.visibility = View.VISIBLE
                } else {
                    fl_seek_right?.startAnimation(trans_zoom_in)
                }
                // Debounced like the TV seek: earlier pending callbacks were removed above, so
                // only the last press within 1000 ms seeks, to the current playback position
                // plus the whole accumulated offset.
                handlerSeekbarForwardRewind?.postDelayed({

                    handler1!!.removeMessages(MESSAGE_SHOW_PROGRESS)
                    if (!mVideoView!!.isPlaying) {
                        mVideoView?.start()
                    }
                    val plus = mVideoView!!.currentPosition + seekBarMilliseconds
                    mVideoView?.seekTo(plus)
                    seekBarMilliseconds = 0
                    tv_seek_right?.text = ""
                    tv_seek_count_right?.text = ""
                    tv_seek_right?.visibility = View.GONE
                    fl_seek_right?.visibility = View.GONE
                }, 1000)
            }
        }

    }

    fun selectTrack(stream: Int) {
        MediaPlayerCompat.selectTrack(mMediaPlayer, stream)
    }

    /**
     * Wires the screen's views, animations and callbacks into this view and creates the
     * main-looper handlers that seeking, auto-hide, the countdown and retries post to. It must run
     * before the playback controls are used. Until then, most helpers do nothing, and setProgress
     * cannot work because it needs mVideoView.
     */
    fun setActivity(
        context: Activity,
        mVideoView: SmartersPlayerIJKCore?,
        vlcSeekbar: SeekBar?,
        seek_start_time: TextView?,
        seek_stop_time: TextView?,
        rg_video: RadioGroup?,
        rg_audio: RadioGroup?,
        rg_subtitle: RadioGroup?,
        no_video_track: TextView?,
        no_audio_track: TextView?,
        no_subtitle_track: TextView?,
        tv_sub_font_size: TextView?,
        sb_brightness: SeekBar,
        sb_volume: SeekBar?,
        ll_player_header_footer: LinearLayout?,
        fade_in: Animation?,
        fade_out: Animation?,
        tv_seek_left: TextView?,
        tv_seek_right: TextView?,
        ll_brightness: LinearLayout?,
        ll_volume: LinearLayout?,
        tv_brightness: TextView?,
        ll_pause_play: LinearLayout?,
        dfo_path: String?,
        type: String?,
        tv_seek_count_right: TextView?,
        fl_seek_right: FrameLayout?,
        trans_bottom_in: Animation?,
        trans_zoom_in: Animation?,
        tv_seek_count_left: TextView?,
        fl_seek_left: FrameLayout?,
        tv_volume: TextView?,
        rl_settings_box: RelativeLayout?,
        settingsBoxFadeOut: Animation?,
        ll_screen_locked: LinearLayout?,
        trans_top_in: Animation?,
        trans_top_out: Animation?,
        rl_next_episode: RelativeLayout?,
        iv_next_episode: ImageView?,
        cancel_autoplay: TextView?,
        rl_episodes_box: ConstraintLayout?,
        tv_seconds_left: TextView?,
        tv_autoplay_next_episode_button: TextView?,
        ll_auto_play_next_episode: LinearLayout?,
        fl_sub_font_size: FrameLayout?,
        lifeCycleScopee: CoroutineScope,
        hudView: TableLayout?,
        openedStreamDurationn: Int,
        viewDialogShadow: View?
    ) {
        this.mActivity = context
        this.mVideoView = mVideoView
        // This handler uses the looper of the calling thread, so setActivity has to be called on a
        // thread that has one, normally the main thread.
        handler = Handler()
        this.vlcSeekbar = vlcSeekbar
        this.seek_start_time = seek_start_time
        this.seek_stop_time = seek_stop_time
        lifeCycleScope = lifeCycleScopee
        handlerAspectRatio = Handler(Looper.getMainLooper())
        this.hudView = hudView
        this.rg_video = rg_video
        this.rg_audio = rg_audio
        this.rg_subtitle = rg_subtitle
        this.no_video_track = no_video_track
        this.no_audio_track = no_audio_track
        this.no_subtitle_track = no_subtitle_track
        this.tv_sub_font_size = tv_sub_font_size
        this.sb_brightness = sb_brightness
        this.sb_volume = sb_volume
        this.ll_player_header_footer = ll_player_header_footer
        hideShowHeaderFooterHandler = Handler(Looper.getMainLooper())
        hideShowLockUnlockHandler = Handler(Looper.getMainLooper())
        handlerSeekbarForwardRewind = Handler(Looper.getMainLooper())
        episodeCompleteHandler = Handler(Looper.getMainLooper())
        tv_forward_rewind_seek_handler = Handler(Looper.getMainLooper())
        this.fade_in = fade_in
        this.fade_out = fade_out
        this.tv_seek_left = tv_seek_left
        // The seek labels use this view as their click listener, which dispatches to seek_left and
        // seek_right.
        this.tv_seek_left?.setOnClickListener(this)
        this.tv_seek_right = tv_seek_right
        this.tv_seek_right?.setOnClickListener(this)
        this.ll_brightness = ll_brightness
        this.ll_volume = ll_volume
        this.sb_brightness?.setOnSeekBarChangeListener(brightnessListener)
        this.sb_volume?.setOnSeekBarChangeListener(volumeListener)
        this.tv_brightness = tv_brightness
        this.sb_brightness?.setKeyProgressIncrement(1)
        // The window's screenBrightness is -1 when no override is set; in that case the stored
        // brightness on the 0 to 255 scale is used.
        brightness = context.window?.attributes?.screenBrightness!!
        if (brightness == -1f) {
            this.brightness = Common.getBrightness(context).toFloat()
        }
        this.sb_brightness?.progress = this.brightness.toInt()
        this.ll_pause_play = ll_pause_play
        this.dfo_path = dfo_path
        this.type = type
        this.tv_seek_count_right = tv_seek_count_right
        this.tv_seek_count_left = tv_seek_count_left
        this.fl_seek_right = fl_seek_right
        this.fl_seek_left = fl_seek_left
        this.trans_bottom_in = trans_bottom_in
        this.trans_zoom_in = trans_zoom_in
        this.tv_volume = tv_volume
        this.rl_settings_box = rl_settings_box
        this.settingsBoxFadeOut = settingsBoxFadeOut
        this.ll_screen_locked = ll_screen_locked
        this.trans_top_in = trans_top_in
        this.trans_top_out = trans_top_out
        this.rl_next_episode = rl_next_episode
        this.iv_next_episode = iv_next_episode
        this.cancel_autoplay = cancel_autoplay
        this.rl_episodes_box = rl_episodes_box
        this.tv_seconds_left = tv_seconds_left
        this.tv_autoplay_next_episode_button = tv_autoplay_next_episode_button
        this.ll_auto_play_next_episode = ll_auto_play_next_episode
        query = Query(context)
        this.fl_sub_font_size = fl_sub_font_size
        openedStreamDuration = openedStreamDurationn
        this.viewDialogShadow = viewDialogShadow
        // The movie save step reads the stream id and name from SmartersPlayerIJK's shared values,
        // not from this view's fields, and does nothing while query is unset.
        runnableSaveMovieTime = Runnable {

            // A recent-movie entry at position 0 is added, with playback paused while it is
            // written, only when the stream is not already recorded.
            if (query?.checkIfRecentMovieInserted(SmartersPlayerIJK.streamId) == false) {
                this.mVideoView?.pause()
                query?.insertRecentMovies(
                    object : RecentMoviesListener {
                        override fun onSuccess() {
                            mVideoView?.start()
                        }

                        override fun onError() {
                        }

                    }, false,
                    streamId = SmartersPlayerIJK.streamId?.toInt(),
                    position = 0L,
                    streamName = SmartersPlayerIJK.channel
                )
            }
        }

        // Series save step: it pauses playback, saves the episode at
        // SmartersPlayerIJK.currentWindowIndex at position 0 through query, and resumes on
        // success. It only runs when the dialog shadow, the three track lists and the header and
        // footer all exist and are hidden, so the pause does not happen while any of them is
        // shown.
        runnableSaveSeriesTime = Runnable {

            if (this.viewDialogShadow?.visibility == View.GONE && this.rg_video?.visibility == View.GONE && this.rg_audio?.visibility == View.GONE
                && this.rg_subtitle?.visibility == View.GONE && this.ll_player_header_footer?.visibility == View.GONE
            ) {
                mVideoView!!.pause()
                query?.insertRecentSeriesMovies(
                    object : RecentSeriesMoviesListener {
                        override fun onSuccess() {
                            mVideoView?.start()
                        }

                        override fun onError() {
                        }

                    }, false, SmartersPlayerIJK.currentWindowIndex, 0L
                )

            }
        }
    }

    fun setAudioFocusHelper(audioFocusHelper: AudioFocusHelper?) {
        this.audioFocusHelper = audioFocusHelper
    }

    fun setCancel_autoplay(cancel_autoplay: TextView?) {
        this.cancel_autoplay = cancel_autoplay
    }

    fun setCurrentPositionSeekbar(currentPositionSeekbar: Int) {
        this.currentPositionSeekbar = currentPositionSeekbar
    }

    fun setCurrentWindowIndex(index: Int) {
        this.currentWindowIndex = index
    }

    fun setTimeElapsed(timeElapsed: Long) {
        this.timeElapsed = timeElapsed
    }

    fun setTypeofStream(str: String?) {
        this.typeofStream = str
    }

    /**
     * Only stores the value; unlike statusChange, it updates no views.
     */
    fun setStatus(status: Int) {
        this.status = status
    }

    fun setIv_next_episode(imageView: ImageView?) {
        this.iv_next_episode = imageView
    }

    fun setRl_next_episode(relativeLayout: RelativeLayout?) {
        this.rl_next_episode = relativeLayout
    }

    fun setSeriesRecentClass(seriesRecentClass: SeriesRecentClass?) {
        this.seriesRecentClass = seriesRecentClass
    }

    fun setDragging(dragging: Boolean) {
        this.isDragging = dragging
    }

    fun setProgress(progress: Boolean) {
        this.progress = progress
    }

    fun setInstantSeeking(instantSeeking: Boolean) {
        this.instantSeeking = instantSeeking
    }

    fun setRetrying(retrying: Boolean) {
        this.retrying = retrying
    }

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun setHideEPGData(hideEPGData: Boolean) {
        this.hideEPGData = hideEPGData
    }

    /**
     * setSubtitleStatus and setShowOrHideSubtitles write the same field.
     */
    fun setSubtitleStatus(str: String) {
        this.subtitleStatus = str
    }

    fun setShowOrHideSubtitles(status: String) {
        subtitleStatus = status
    }

    fun setSubtitleDisplay(textView: TextView?) {
        this.subtitleDisplay = textView
    }

    fun setOpenedStreamId(str: String) {
        this.openedStreamId = str
    }

    /**
     * setMMovieListener and setMovieListener set the same listener.
     */
    fun setMMovieListener(movieListener: MovieListener?) {
        this.mMovieListener = movieListener
    }

    fun setMovieListener(movieListener: MovieListener?) {
        mMovieListener = movieListener
    }

    /**
     * Replaces the progress and deferred-seek handler; messages already posted to the old handler
     * stay there.
     */
    fun setHandler1(handler: Handler?) {
        this.handler1 = handler
    }

    fun setEpisodeCompleteHandler(handler: Handler?) {
        this.episodeCompleteHandler = handler
    }

    fun setEpisodeCompleteRunnable(runnable: Runnable?) {
        this.episodeCompleteRunnable = runnable
    }

    fun setHideShowHeaderFooterHandler(handler: Handler?) {
        this.hideShowHeaderFooterHandler = handler
    }

    fun setHideShowHeaderFooterRunnable(runnable: Runnable?) {
        this.hideShowHeaderFooterRunnable = runnable
    }

    fun setFontSize(fontSize: String?) {
        this.fontSize = fontSize
    }

    /**
     * Builds a new HUD holder around the table; it needs mAppContext from a constructor.
     */
    fun setHudView(tableLayout: TableLayout?) {
        mHudViewHolder = InfoHudViewHolder(mAppContext!!, tableLayout)
    }

    fun setLiveListDetailAvailableChannels_temp(liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>?) {
        this.liveListDetailAvailableChannels_temp = liveListDetailAvailableChannels_temp
    }

    fun setMFormatBuilder(mFormatBuilder: StringBuilder?) {
        this.mFormatBuilder = mFormatBuilder
    }

    fun setMFormatter(mFormatter: Formatter?) {
        this.mFormatter = mFormatter
    }

    /**
     * openVideo registers this listener on each new player, so a replacement applies from the next
     * open.
     */
    fun setMPreparedListener(mPreparedListener: IMediaPlayer.OnPreparedListener) {
        this.mPreparedListener = mPreparedListener
    }

    fun setMRenderView(mRenderView: IRenderView?) {
        this.mRenderView = mRenderView
    }

    /**
     * setRenderView registers mSHCallback when a render view is attached, so a replacement only
     * takes effect for render views attached afterwards.
     */
    fun setMSHCallback(mSHCallback: IRenderView.IRenderCallback) {
        this.mSHCallback = mSHCallback
    }

    /**
     * openVideo registers this listener on each new player, so a replacement applies from the next
     * open.
     */
    fun setMSizeChangedListener(mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener) {
        this.mSizeChangedListener = mSizeChangedListener
    }

    /**
     * Speed changes only work on an IjkMediaPlayer; for other players the cast fails and the
     * exception is swallowed.
     */
    fun setSpeed(speed: Float) {
        try {
            (mMediaPlayer as IjkMediaPlayer?)?.setSpeed(speed)
            mVideoView?.hideSystemUi()
        } catch (e: Exception) {
        }
    }

    /**
     * Saves movie progress. With an existing recent-watch row, the position is updated. With none,
     * and outside device files, a new row is built from VideoInfo's channel list on the IO
     * dispatcher. The duration is first stored in seconds in openedStreamDuration, so 5400000 ms
     * becomes 5400.
     */
    fun setMovieWatched() {
        val streamCheckFunMovies = streamCheckFunMovies(VideoInfo.myObj.streamid)
        try {
            openedStreamDuration = mVideoView?.getDuration()!! / 1000
        } catch (e: Exception) {
        }
        if (streamCheckFunMovies > 0) {
            saveCurrentlyPlayingMovieTime()
        } else if (streamCheckFunMovies == 0 && data_typ != "dfo" && data_typ != "devicedata"
            && VideoInfo.myObj.availableChannels != null
        ) {
            lifeCycleScope?.launch(Dispatchers.IO) {
                var currentPosition: Int
                try {
                    currentPosition = mVideoView?.getCurrentPosition() ?: 0
                } catch (e: Exception) {
                    currentPosition = 0
                }
                try {
                    currentPosition = mVideoView?.getCurrentPosition() ?: 0
                } catch (e: Exception) {
                }
                setRecentWatchDB(
                    this@SmartersPlayerIJKCore.context,
                    VideoInfo.myObj.availableChannels!!,
                    VideoInfo.myObj.currentWindowIndex,
                    openedStreamDuration,
                    currentPosition
                )
            }
        }
    }

    /**
     * Builds a recent-watch row from the stream at currentWindowIndex, which must be a valid index
     * into the list. It sets the position in milliseconds and the duration as given, then adds the
     * row through Common.repo; a null currentProgress stores 0.
     */
    fun setDataIntoRecentWatchDB(
            context: Context?,
            liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>,
            currentWindowIndex: Int,
            openedStreamDuration: Int,
            currentProgress: Int?
    ) {
        val num = liveListDetailAvailableChannels_temp[currentWindowIndex].num
        val name = liveListDetailAvailableChannels_temp[currentWindowIndex].name
        val streamType = liveListDetailAvailableChannels_temp[currentWindowIndex].streamType
        val streamId = liveListDetailAvailableChannels_temp[currentWindowIndex].streamId
        val streamIcon = liveListDetailAvailableChannels_temp[currentWindowIndex].streamIcon
        val added = liveListDetailAvailableChannels_temp[currentWindowIndex].added
        val categoryId = liveListDetailAvailableChannels_temp[currentWindowIndex].categoryId
        val contaiinerExtension = liveListDetailAvailableChannels_temp[currentWindowIndex].contaiinerExtension
        val ratingFromTen = liveListDetailAvailableChannels_temp[currentWindowIndex].ratingFromTen
        var url = ""
        mAppContext?.let {
            // The url is only filled in for apps whose type contains AppConst.TYPE_ONESTREAM_API,
            // preferring links over url; otherwise it stays empty.
            if (Common.getCurrentAPPType(it).contains(AppConst.TYPE_ONESTREAM_API)
            ) {
                // links are preferred; the plain url is the fallback
                var url2 = liveListDetailAvailableChannels_temp[currentWindowIndex].links
                if (url2.isNullOrEmpty()) {
                    url2 = liveListDetailAvailableChannels_temp[currentWindowIndex].url
                    if (url2 != null) {
                        url = url2
                    }
                } else {
                    url = url2
                }
            }
        }

        val movieDuration: Long = openedStreamDuration.toLong()
        var movieElapsedTime: Long = 0
        try {
            movieElapsedTime = currentProgress!!.toLong()
        } catch (e: Exception) {
        }

        val continueWatchingMoviesSeriesClass = ContinueWatchingMoviesSeriesClass()
        continueWatchingMoviesSeriesClass.num = num
        continueWatchingMoviesSeriesClass.name = name
        continueWatchingMoviesSeriesClass.streamType = streamType
        continueWatchingMoviesSeriesClass.streamID = streamId
        continueWatchingMoviesSeriesClass.streamIcon = streamIcon
        continueWatchingMoviesSeriesClass.added = added
        continueWatchingMoviesSeriesClass.categoryID = categoryId
        continueWatchingMoviesSeriesClass.containerExtension = contaiinerExtension
        continueWatchingMoviesSeriesClass.userID =
                Common.getUserID(context!!)
        continueWatchingMoviesSeriesClass.movieElapsedTime = movieElapsedTime
        continueWatchingMoviesSeriesClass.movieDuration = movieDuration
        continueWatchingMoviesSeriesClass.rating = ratingFromTen

        continueWatchingMoviesSeriesClass.url = url
        Common.repo?.addStreamIntoRecentWatch(continueWatchingMoviesSeriesClass)


    }

    /**
     * Swaps the render view. The old one loses the display, the callback and its place in the
     * layout. The new one gets the saved aspect value, any known size and sample ratio, a centred
     * WRAP_CONTENT layout, the surface callback and the current rotation. A null view just removes
     * the old one, and the surface callbacks then bind or open the player.
     */
    fun setRenderView(renderView: IRenderView?) {
        if (mRenderView != null) {
            if (mMediaPlayer != null)
                mMediaPlayer!!.setDisplay(null)

            val renderUIView: View = mRenderView!!.view
            mRenderView!!.removeRenderCallback(mSHCallback)
            mRenderView = null
            removeView(renderUIView)
        }

        if (renderView == null)
            return

        mRenderView = renderView

        // The value saved under AppConst.ASPECT_RATIO by toggleAspectRatio, with 4 as the default.
        mCurrentAspectRatioIndex = loginPreferencesSharedPref?.getInt(
            AppConst.ASPECT_RATIO,
            4
        ) ?: 4
        renderView.setAspectRatio(mCurrentAspectRatioIndex)
        if (mVideoWidth > 0 && mVideoHeight > 0)
            renderView.setVideoSize(mVideoWidth, mVideoHeight)

        if (mVideoSarNum > 0 && mVideoSarDen > 0)
            renderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
        val renderUIView: View? = if (mRenderView != null) mRenderView!!.view else null

        val lp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        renderUIView?.layoutParams = lp
        addView(renderUIView)

        mRenderView!!.addRenderCallback(mSHCallback)
        mRenderView!!.setVideoRotation(mVideoRotationDegree)
    }

    /**
     * Hides any previous controller before swapping in and attaching the new one.
     */
    fun setMediaController(controller: IMediaController?) {

        if (mMediaController != null) {
            mMediaController!!.hide()
        }
        mMediaController = controller

        attachMediaController()
    }

    /**
     * Creates the render view for a render type. A texture view is bound to an existing player at
     * once, with its size, sample ratio and aspect mode; a surface view is bound later through the
     * surface callback.
     */
    fun setRender(render: Int) {
        when (render) {
            RENDER_NONE -> setRenderView(null)
            RENDER_TEXTURE_VIEW -> {
                val textureView = TextureRenderView(mAppContext!!)
                if (mMediaPlayer != null) {
                    textureView.surfaceHolder.bindToMediaPlayer(mMediaPlayer)
                    textureView.setVideoSize(
                        mMediaPlayer!!.videoWidth,
                        mMediaPlayer!!.videoHeight
                    )
                    textureView.setVideoSampleAspectRatio(
                        mMediaPlayer!!.videoSarNum,
                        mMediaPlayer!!.videoSarDen
                    )
                    textureView.setAspectRatio(this.mCurrentAspectRatio)
                }
                setRenderView(textureView)
            }
            RENDER_SURFACE_VIEW -> {
                val surfaceRenderView =
                        SurfaceRenderView(mAppContext!!)
                setRenderView(surfaceRenderView)
            }

            else -> Log.e(TAG, String.format(Locale.getDefault(), "invalid render %d\n", render))
        }

    }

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

    private var mVideoTitle: String? = ""

    /**
     * Shows a dialog of media details: title, resolution and length, then one section per track
     * with its type and language, plus codec details for IJK video and audio tracks. A track
     * matching more than one selection index is labelled by the first match in the order video,
     * audio, subtitle.
     */
    @SuppressLint("StringFormatInvalid")
    fun showMediaInfo() {
        if (mMediaPlayer == null) {
            return
        }

        var selected_video_track = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
        var selected_audio_track = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
        var selected_subtitle_track = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 3)

        val builder = TableLayoutBinder(mAppContext!!, hudView)
        builder.appendSection(R.string.mi_media)
        builder.appendRow2(R.string.name, mVideoTitle)
        builder.appendRow2(R.string.mi_resolution, buildResolution(mVideoWidth, mVideoHeight, mVideoSarNum, mVideoSarDen))
        builder.appendRow2(R.string.mi_length, buildTimeMilli(mMediaPlayer!!.duration))

        val trackInfo = mMediaPlayer?.getTrackInfo()
        var index = -1
        for (trackInfo1 in trackInfo!!) {
            ++index
            val type_fixed = trackInfo1.trackType

            if (index == selected_video_track) {
                builder.appendSection(context.getString(R.string.mi_stream_fmt1, index) + " " + context.getString(R.string.mi__selected_video_track))
            } else if (index == selected_audio_track) {
                builder.appendSection(context.getString(R.string.mi_stream_fmt1, index) + " " + context.getString(R.string.mi__selected_audio_track))
            } else if (index == selected_subtitle_track) {
                builder.appendSection(context.getString(R.string.mi_stream_fmt1, index) + " " + context.getString(R.string.mi__selected_subtitle_track))
            } else {
                builder.appendSection(context.getString(R.string.mi_stream_fmt1, index))
            }

            builder.appendRow2(R.string.mi_type, buildTrackType(type_fixed))
            builder.appendRow2(R.string.mi_language, buildLanguage(trackInfo1.language))

            val format = trackInfo1.format
            if (format != null && format is IjkMediaFormat) {
                when (type_fixed) {
                    ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> {
                        builder.appendRow2(R.string.mi_codec, format.getString("ijk-codec-long-name-ui"))
                        builder.appendRow2(R.string.mi_profile_level, format.getString("ijk-profile-level-ui"))
                        builder.appendRow2(R.string.mi_pixel_format, format.getString("ijk-pixel-format-ui"))
                        builder.appendRow2(R.string.mi_resolution, format.getString("ijk-resolution-ui"))
                        builder.appendRow2(R.string.mi_frame_rate, format.getString("ijk-frame-rate-ui"))
                        builder.appendRow2(R.string.mi_bit_rate, format.getString("ijk-bit-rate-ui"))
                    }

                    ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {
                        builder.appendRow2(R.string.mi_codec, format.getString("ijk-codec-long-name-ui"))
                        builder.appendRow2(R.string.mi_profile_level, format.getString("ijk-profile-level-ui"))
                        builder.appendRow2(R.string.mi_sample_rate, format.getString("ijk-sample-rate-ui"))
                        builder.appendRow2(R.string.mi_channels, format.getString("ijk-channel-ui"))
                        builder.appendRow2(R.string.mi_bit_rate, format.getString("ijk-bit-rate-ui"))
                    }
                }
            }

        }

        val builderAlert = builder.buildAlertDialogBuilder()
        builderAlert?.setTitle(R.string.media_information)
        builderAlert?.setNegativeButton(R.string.close, null)
        dirsDialog = builderAlert?.create()
        // The HUD is attached while the dialog is showing and detached when it closes.
        dirsDialog?.setOnDismissListener { dialog -> mHudViewHolder?.setHudView(null) }
        dirsDialog?.setOnShowListener { dialog -> mHudViewHolder?.setHudView(hudView) }
        dirsDialog?.show()
    }

    /**
     * Parses the path into a URI and stores data_typ, which the URI forms below leave unchanged,
     * then opens it through the private setVideoURI.
     */
    fun setVideoPath(
        path: String?,
        fullScreen: Boolean,
        videoTitle: String?,
        timeElapsed: Long,
        opened_stream_id: String,
        typeofStream: String?,
        liveListDetailAvailableChannels_temp: java.util.ArrayList<LiveStreamsDBModel>?,
        currentWindowIndex: Int,
        video_num: Int,
        appType: String?,
        typ: String?
    ) {
        data_typ = typ
        val mUri = Uri.parse(path)
        setVideoURI(
            mUri,
            fullScreen,
            videoTitle,
            timeElapsed,
            opened_stream_id,
            typeofStream,
            liveListDetailAvailableChannels_temp,
            currentWindowIndex,
            video_num,
            appType
        )
    }

    /**
     * Public form without headers; passes everything on with null headers.
     */
    fun setVideoURI(
        uri: Uri,
        fullScreen: Boolean,
        videoTitle: String?,
        timeElapsed: Long,
        opened_stream_id: String,
        typeofStream: String?,
        liveListDetailAvailableChannels_temp: java.util.ArrayList<LiveStreamsDBModel>?,
        currentWindowIndex: Int,
        video_num: Int,
        appType: String?
    ) {
        setVideoURI(
            uri,
            null,
            fullScreen,
            videoTitle,
            timeElapsed,
            opened_stream_id,
            typeofStream,
            liveListDetailAvailableChannels_temp,
            currentWindowIndex,
            video_num,
            appType
        )
    }

    /** Live form used by the live screens: keeps the stream id, type, list and index already set. */
    fun setVideoURI(uri: Uri, fullScreen: Boolean, videoTitle: String?) {
        setVideoURI(uri, null, fullScreen, videoTitle, timeElapsed, openedStreamId, typeofStream,
            liveListDetailAvailableChannels_temp, currentWindowIndex, video_num, appType)
    }

    fun setVideo_num(video_num: Int) {
        this.video_num=video_num
    }

    /**
     * Shows the header and footer after a TV seek and hides them again after 5 seconds, as a tap
     * does.
     */
    fun showControllerForTV() {
        showHeaderFooter()
        autoHideAfterFewSecondsMobile(5000)
    }

    /**
     * Called when audio focus is lost for good: playback stops. completed tells whether the stream
     * ran to its end (the completion listener then runs as well).
     */
    private fun VideoEnded(completed: Boolean) {
        stopPlayback()
        if (completed) mOnCompletionListener?.onCompletion(mMediaPlayer)
    }

    /**
     * Stores the buffered percent on the given instance for getBufferPercentage.
     */
    private fun updateBufferPercentage(smartersPlayerIJKCore: SmartersPlayerIJKCore, mp: IMediaPlayer?, percent: Int) {
        smartersPlayerIJKCore.mCurrentBufferPercentage = percent
    }

    /** Indexes, within the player's track list, of its audio tracks. */
    private fun audioTrackIndexes(): List<Int> {
        val tracks = getTrackInfo() ?: return emptyList()
        return tracks.indices.filter { tracks[it].trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO }
    }

    /** The audio track before current, or -1 when current is the first. */
    private fun getPreviousTrackNumber(currentTrackNumber: Long): Long {
        return if (currentTrackNumber > 0) currentTrackNumber - 1 else -1
    }

    /** The audio track after current, or -1 when current is the last. */
    private fun getNextTrackNumber(currentTrackNumber: Long): Long {
        return if (currentTrackNumber + 1 < audioTrackIndexes().size) currentTrackNumber + 1 else -1
    }

    /** Selects audio track number trackNumber (0-based among the maxTrackNumber audio tracks). */
    private fun setLanguage(trackNumber: Long, maxTrackNumber: Long) {
        val audioTracks = audioTrackIndexes()
        // Example: with the tracks video, audio, audio, the audio indexes are [1, 2], so
        // trackNumber 1 selects player track 2.
        if (trackNumber < maxTrackNumber && trackNumber < audioTracks.size) {
            selectTrack(audioTracks[trackNumber.toInt()])
        }
    }

    /**
     * Fades in the header and footer and each hidden side control, and restarts the progress loop.
     * This only happens when unlocked, with the autoplay panel hidden and the header currently
     * hidden. The pause/play bar stays hidden while the activity's loader is visible, and for
     * other contexts it is not shown here at all.
     */
    fun showHeaderFooter() {
        if (!SmartersPlayerIJK.lockEnabled) {
            if (checkIfAutoPlayIsVisible())
            else {
                if (ll_player_header_footer?.visibility == GONE) {
                    UpdateProgressTime()
                    ll_player_header_footer?.let {
                        it.startAnimation(fade_in)
                        it.visibility = VISIBLE
                    }
                    if (ll_brightness?.visibility == GONE) {
                        ll_brightness?.let {
                            it.startAnimation(fade_in)
                            it.visibility = VISIBLE
                        }
                    }
                    if (tv_seek_left?.visibility == GONE) {
                        tv_seek_left?.let {
                            it.startAnimation(fade_in)
                            it.visibility = VISIBLE
                        }
                    }
                    if (ll_pause_play?.visibility == GONE) {
                        if (mAppContext is SmartersPlayerIJK) {
                            if (!(mAppContext as SmartersPlayerIJK).checkLoaderisVisible()) {
                                ll_pause_play?.let {
                                    it.startAnimation(fade_in)
                                    it.visibility = VISIBLE
                                }
                            }
                        }
                    }
                    if (tv_seek_right?.visibility == GONE) {
                        tv_seek_right?.let {
                            it.startAnimation(fade_in)
                            it.visibility = VISIBLE
                        }
                    }
                    if (ll_volume?.visibility == GONE) {
                        ll_volume?.let {
                            it.startAnimation(fade_in)
                            it.visibility = VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Slides the lock overlay in, but only while the header and footer are hidden.
     */
    fun showLockUnlock() {
        if (ll_player_header_footer?.visibility == GONE) {
            ll_screen_locked?.let {
                it.startAnimation(trans_top_in)
                it.visibility = VISIBLE
            }
        }
    }

    /**
     * Flags used while showSubTitle rebuilds: the disable flags add one Disable button per group,
     * and the found flags decide the no-track labels.
     */
    private var disableAudioTrack = false

    private var disableVideoTrack = false

    private var disableSubTitleTrack = false

    private var audioTrackFound = false

    private var videoTrackFound = false

    private var subtitleTrackFound = false

    /**
     * Starts the player only in the playback state, but always records STATE_PLAYING as the target
     * so the prepared listener or onSurfaceChanged starts it later.
     */
    override fun start() {
        if (isInPlaybackState) {
            if (mMediaPlayer != null) {
                mMediaPlayer!!.start()
            }
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

    /**
     * Reads the autoplay time preference, which must end in "s": "10s" gives 10, and other values
     * give 0. A runnable then checks every 1000 ms and stops once playback reaches that whole
     * second, for example between 10000 and 10999 ms for 10. It stops posting itself when the
     * activity is finishing or destroyed, and earlier posts are removed before the first one.
     */
    fun startEpisodeCompleteRunnable() {
        try {
            var durationInt = 0
            val disableTimerValue =
                loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_AUTOPLAY_EPISODE_SECONDS,
                    AppConst.defaultAutoPlayEpisodeTime
                )
            if (disableTimerValue != null) {
                if (disableTimerValue.endsWith("s")) {
                    val durationStr = disableTimerValue.removeSuffix("s")
                    durationInt = Common.parseIntZero(durationStr)
                }
            }
            if (episodeCompleteHandler != null) {
                episodeCompleteRunnable = Runnable {
                    if (!((context as Activity).isFinishing) && !(context as Activity).isDestroyed) {
                        if (durationInt == currentPosition / 1000) {
                            stopEpisodeCompleteRunnable()
                        } else {
                            episodeCompleteHandler?.postDelayed(episodeCompleteRunnable!!, 1000)
                        }
                    }
                }
                stopEpisodeCompleteRunnable()
                episodeCompleteHandler?.postDelayed(episodeCompleteRunnable!!, 1000)
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Runs the movie save step once now; exceptions, such as the runnable not yet being built by
     * setActivity, are swallowed.
     */
    fun startMovieTimeUpdateHandler() {
        try {
            handlerSaveMovieTime.post(runnableSaveMovieTime!!)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Runs the series save step once now; exceptions, such as the runnable not yet being built by
     * setActivity, are swallowed.
     */
    fun startSeriesTimeUpdateHandler() {
        try {
            handlerSaveSeriesTime.post(runnableSaveSeriesTime!!)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Cancels the delayed first save posted in the APP_STORAGE_PREF_MODE_FIREBASE mode.
     */
    fun stop10SecHandler() {
        try {
            handlerSaveStream.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Clears MediaPlayerService's player, the opposite of enterBackground, which hands it the
     * current one.
     */
    fun stopBackgroundPlay() {
        MediaPlayerService.setMediaPlayer(null)
    }

    /**
     * Removes every post on the countdown handler, not only the countdown runnable.
     */
    fun stopEpisodeCompleteRunnable() {
        if (episodeCompleteHandler != null && episodeCompleteHandler != null) {
            episodeCompleteHandler!!.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Removes all pending header and footer hides; while locked, nothing is removed.
     */
    fun stopHeaderFooterRunnable() {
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

    /**
     * Cancels both save loops; the second call on each handler removes anything else still posted
     * to it.
     */
    fun stopMovieSeriesTimeUpdateHandler() {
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

    /**
     * Stops and releases the player, detaches it from the HUD, resets both states to idle and
     * gives up audio focus; setVideoURI calls this before opening a new source.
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
     * Formats milliseconds through mFormatBuilder and mFormatter, clearing the builder first so
     * each call returns only the new text. Hours are not zero-padded: 3723000 gives "1:02:03" and
     * 65000 gives "01:05".
     */
    fun stringForTime(timeMs: Int): String? {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        mFormatBuilder?.setLength(0)
        return try {
            if (hours > 0) mFormatter?.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() else mFormatter?.format("%02d:%02d", minutes, seconds).toString()
        } catch (ignored: java.lang.Exception) {
            mFormatter?.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Releases the player but keeps the target state, like openVideo's own release.
     */
    fun suspend() {
        release(false);
    }

    private var userIdReferred = 0

    /**
     * Steps to the next aspect mode, wrapping after the last one (index 5, 4:3, goes to 0, fit
     * parent). It applies the mode to the render view, saves the index and shows its name for 3000
     * ms while the pause/play bar is hidden. The activity must contain ll_aspect_ratio and
     * app_aspect_ratio_text. Without a render view, only the index and the mode change.
     */
    fun toggleAspectRatio(): Int {
        mCurrentAspectRatioIndex++
        mCurrentAspectRatioIndex %= s_allAspectRatio.size

        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex]
        if (mRenderView != null) {
            val ll_aspect_ratio = mActivity?.findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
            val app_aspect_ratio_text =
                mActivity?.findViewById<View>(R.id.app_aspect_ratio_text) as TextView
            mRenderView?.setAspectRatio(mCurrentAspectRatio)
            if (mCurrentAspectRatioIndex == 0) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R.string.fit_parent)

            } else if (mCurrentAspectRatioIndex == 1) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R.string.fill_parent)

            } else if (mCurrentAspectRatioIndex == 2) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R.string.wrap_parent)

            } else if (mCurrentAspectRatioIndex == 3) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R.string.match_parent)

            } else if (mCurrentAspectRatioIndex == 4) {
                app_aspect_ratio_text.text = "16:9"
            } else if (mCurrentAspectRatioIndex == 5) {
                app_aspect_ratio_text.text = "4:3"
            }
            loginPreferencesSharedPref?.edit()?.putInt(
                AppConst.ASPECT_RATIO,
                mCurrentAspectRatioIndex
            )?.apply()
            ll_aspect_ratio.visibility = VISIBLE
            if (ll_pause_play != null && ll_pause_play!!.visibility == VISIBLE) {
                ll_pause_play?.visibility = GONE
            }
            handlerAspectRatio?.removeCallbacksAndMessages(null)
            val mVideoView = this@SmartersPlayerIJKCore
            handlerAspectRatio?.postDelayed(
                Runnable
                {

                    // When the label goes away, the pause/play bar comes back only when not in
                    // fullscreen and not playing.
                    ll_aspect_ratio.visibility = GONE
                    if (ll_pause_play != null && ll_pause_play!!.visibility != VISIBLE) {
                        if (fullscreen || mVideoView.mMediaPlayer!!.isPlaying) {
                            ll_pause_play?.visibility = View.GONE
                        } else {
                            ll_pause_play?.visibility = View.VISIBLE
                        }
                    }
                },
                3000
            )
        }

        return mCurrentAspectRatio
    }

    /**
     * Tap handling for the player; while the episodes box is open, only the system bars are
     * hidden. Unlocked, it syncs the volume bar and closes the settings box if it is open;
     * otherwise it hides the header and footer, or shows them for 5000 ms. Locked, it toggles the
     * lock overlay, which hides itself after 3000 ms. With the autoplay panel visible it does
     * nothing further.
     */
    fun toggleHeaderAndFooterMobile() {
        mVideoView?.hideSystemUi()

        if (rl_episodes_box != null && rl_episodes_box!!.visibility == VISIBLE) {
            return
        }
        if (!SmartersPlayerIJK.lockEnabled) {
            if (checkIfAutoPlayIsVisible()) return
            if (sb_volume != null) {
                sb_volume?.progress =
                    audioFocusHelper?.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)!!
            }
            stopHeaderFooterRunnable()

            if (rl_settings_box != null && rl_settings_box!!.visibility == VISIBLE) {

                rl_settings_box?.startAnimation(settingsBoxFadeOut)
                rl_settings_box?.visibility = GONE
            } else {
                if (ll_player_header_footer != null && ll_player_header_footer!!.visibility == VISIBLE) {

                    hideHeaderFooterMobile()
                } else {
                    showHeaderFooter()
                    autoHideAfterFewSecondsMobile(5000)

                }
            }
        } else {
            if (checkIfAutoPlayIsVisible()) return
            stopLockUnlockRunnable()

            if (ll_screen_locked != null && ll_screen_locked!!.visibility == VISIBLE) {
                hideLockUnlockMobile()
            } else {
                showLockUnlock()
                autoHideLockUnlockAfterFewSecondsMobile(3000)
            }
        }


    }

    /**
     * Releases the current player, opens the source again and returns the player type from
     * preferences.
     */
    fun togglePlayer(): Int {
        if (mMediaPlayer != null) mMediaPlayer!!.release()
        if (mRenderView != null) mRenderView!!.view?.invalidate()
        openVideo()
        return Common.getPlayer(mAppContext!!)
    }

    /**
     * Moves to the next enabled render type and applies it. For example, with surface and texture
     * enabled, index 0 goes to 1 (texture) and 1 wraps to 0.
     */
    fun toggleRender(): Int {
        mCurrentRenderIndex = ++mCurrentRenderIndex % mAllRenders.size
        mCurrentRender = mAllRenders[mCurrentRenderIndex]
        setRender(mCurrentRender)
        return mCurrentRender
    }

    /**
     * Updates the seek bar and the time labels from mVideoView and returns the position in
     * milliseconds. The thumb is position × 1000 / duration and the secondary bar is the buffered
     * percent × 10, so 30000 of 120000 ms gives 250 and 40 percent buffered gives 400. A duration
     * of 0 shows "Live". It returns 0 while dragging, and once after released was set.
     */
    private fun setProgress(): Int {

        if (isDragging) {
            return 0
        }
        if (released) {
            released = false
            return 0
        }
        val position = mVideoView!!.currentPosition
        val duration = mVideoView!!.duration

        if (vlcSeekbar != null) {
            if (duration > 0) {
                val pos = 1000L * position / duration
                vlcSeekbar!!.progress = pos.toInt()
            }
            val percent = mVideoView!!.bufferPercentage
            vlcSeekbar!!.secondaryProgress = percent * 10
        }

        try {
            if (duration == 0) {
                if (seek_start_time != null) {
                    seek_start_time!!.text = "Live"
                }
                if (seek_stop_time != null) {
                    seek_stop_time!!.text = ""
                }
            } else {
                if (seek_start_time != null) {
                    seek_start_time!!.text = stringForTime(position)
                }
                if (seek_stop_time != null) {
                    seek_stop_time!!.text = stringForTime(duration)
                }

            }
        } catch (ex: Exception) {
        }
        return position
    }

    /**
     * Stores the source and its details and creates a fresh SeriesRecentClass. It then stops the
     * old player and calls openVideo, which only goes ahead if a surface already exists; otherwise
     * onSurfaceCreated opens the video.
     */
    private fun setVideoURI(
        uri: Uri?,
        headers: Map<String, String>?,
        fullScreen: Boolean, videoTitle: String?, timeElapsed: Long,
        opened_stream_id: String, typeofStream: String?,
        liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>?,
        currentWindowIndex: Int, video_num: Int, appType: String?
    ) {
        mUri = uri
        mVideoTitle = videoTitle
        mHeaders = headers
        mSeekWhenPrepared = 0
        this.fullscreen = fullScreen
        this.typeofStream = typeofStream
        this.timeElapsed = timeElapsed
        openedStreamId = opened_stream_id
        this.video_num = video_num
        this.liveListDetailAvailableChannels_temp = liveListDetailAvailableChannels_temp
        seriesRecentClass = SeriesRecentClass()
        userIdReferred = Common.getUserID(mAppContext!!)
        this.currentWindowIndex = currentWindowIndex
        this.appType = appType

        stopPlayback()
        openVideo()
        requestLayout()
        invalidate()
    }

    /**
     * Overload for the flag read by isTimeElapsed; the Long overload sets the elapsed time itself.
     */
    fun setTimeElapsed(isTimeElapsed: Boolean) {
        this.isTimeElapsed = isTimeElapsed
    }

    /**
     * Like the one-argument constructor, these take the context as the Activity and run
     * initVideoView.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)  {
        mAppContext = context
        mActivity = context as Activity
        initVideoView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?, deffStyleAttr: Int) : super(context, attributeSet, deffStyleAttr) {
        mAppContext = context

        mActivity = context as Activity
        initVideoView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?, deffStyleAttr: Int, deffStyleRes: Int) : super(context, attributeSet, deffStyleAttr, deffStyleRes) {
        mAppContext = context
        mActivity = context as Activity
        initVideoView(context)
    }

    private fun hideAll() {

    }

    private fun onVolumeSlide(percent: Float) {

    }

    private fun endGesture() {

    }

    private fun touchListner() {

    }

    @SuppressLint("ResourceType", "InflateParams")
    fun AutoPlayNextPopup() {

    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Dialog for choosing the subtitle font size
     */
    inner class CustomDialogFontSize(private val c: Activity) : Dialog(c),
        OnFontSizeSelectionListener {

        /**
         * Views from custom_layout_player_font_size, looked up in onCreate.
         */
        private var btnSubmit: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var containerTop: TextView? = null
        private var fontSizeAdapterPlayer: FontSizeAdapterPlayer? = null
        var rvFontSize: DpadRecyclerView? = null
        /**
         * Last size the adapter reported through onSelectedFontSize; Submit saves this value.
         */
        private var selectedFontSize: String = ""

        /**
         * Stays "true" until the list reports its first selected view holder.
         */
        var isLoadedFirstTime: String = "true"

        /**
         * Configures D-pad scrolling for the size list. It adds extra layout space before the
         * start equal to the list height and a ParentAlignment at the MIN edge with an offset from
         * Common.convertPixeltoDp(35, mAppContext) and fraction 0.45. It also sets smooth
         * scrolling with a linear interpolator and a duration left to RecyclerView, and limits on
         * where focus may leave the list.
         */
        private fun setupFontSizeRecyclerView(){
            rvFontSize?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return rvFontSize?.height ?: 0
                }
            })
            val center = Common.convertPixeltoDp(35, mAppContext)
            val pivotConfig = ParentAlignment(ParentAlignment.Edge.MIN, center, 0.45f, true, false)
            rvFontSize?.setParentAlignment(pivotConfig, true)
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
            rvFontSize?.setFocusOutAllowed(false, true)
            rvFontSize?.setFocusOutSideAllowed(false, false)
            rvFontSize?.addOnViewHolderSelectedListener(object : OnViewHolderSelectedListener {
                override fun onViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subPosition: Int
                ) {
                    isLoadedFirstTime = "false"
                }
            })


        }
        /**
         * Sets up the dialog: the stored size, the list, the adapter, the focus order and the two
         * buttons.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_player_font_size)

            containerTop = findViewById<View>(R.id.container_top) as TextView?

            btnSubmit = findViewById<View>(R.id.btn_submit) as LinearLayout?
            btnCancel = findViewById<View>(R.id.btn_cancel) as LinearLayout?
            rvFontSize = findViewById<DpadRecyclerView>(R.id.rv_font_size)

            // This must run before the adapter is built, because the adapter takes fontSize
            // below. If no size is stored, AppConst.defaultSubtitleFontSize is used.
            setFontSize(
                loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                    AppConst.defaultSubtitleFontSize
                )
            )



            setupFontSizeRecyclerView()

            // Offered sizes are 10 to 40 in steps of 2; the adapter receives them with the stored
            // size and this dialog as its listener.
            val fontList = arrayListOf(
                "10",
                "12",
                "14",
                "16",
                "18",
                "20",
                "22",
                "24",
                "26",
                "28",
                "30",
                "32",
                "34",
                "36",
                "38",
                "40"
            )
            fontSizeAdapterPlayer = FontSizeAdapterPlayer(c, fontList, fontSize, this)

            rvFontSize?.setAdapter(fontSizeAdapterPlayer)



            // In right-to-left locales the left and right focus targets are swapped, so D-pad
            // movement between Submit and Cancel follows the mirrored layout.
            if (Common.isSelectedLocaleRTL(context)) {
                btnSubmit?.nextFocusRightId = R.id.btn_cancel
                btnSubmit?.nextFocusLeftId = R.id.btn_submit
                btnCancel?.nextFocusRightId = R.id.btn_cancel
                btnCancel?.nextFocusLeftId = R.id.btn_submit

            }else{
                btnSubmit?.nextFocusRightId = R.id.btn_submit
                btnSubmit?.nextFocusLeftId = R.id.btn_cancel
                btnCancel?.nextFocusRightId = R.id.btn_submit
                btnCancel?.nextFocusLeftId = R.id.btn_cancel
            }

            // Submit saves the selected size to preferences and shows it on the size label; the
            // timed-text listener uses it from the next subtitle on.
            btnSubmit?.setOnClickListener(View.OnClickListener { v ->
                try {
                    subtitleFontPref(selectedFontSize)
                    tv_sub_font_size?.setText(selectedFontSize)
                    dismiss()
                } catch (e: Exception) {

                }
            })


            btnCancel?.setOnClickListener(View.OnClickListener { v ->
                try {
                    dismiss()
                } catch (e: Exception) {

                }
            })


        }

        override fun onSelectedFontSize(fontSize: String) {
            selectedFontSize = fontSize
        }

    }

    /**
     * Focus effect for dialog buttons and track radio buttons, chosen by the view's tag. Tag "2"
     * (the track buttons) only switches the background to selector_tracks_layout. Other views
     * scale to 1.12 on focus and back to 1 on blur, and tag "1" (the media-information Close
     * button) also swaps negativeButton between back_btn_effect and black_button_dark.
     */
    inner class OnFocusChangeAccountListener(private val view: View?) :
        View.OnFocusChangeListener {
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                // On focus the nested conditions come to 0.5f + 0.1f, so alpha animates to 0.6
                // over 150 ms.
                val alphaAnim: Animator = ObjectAnimator.ofFloat(
                    view, "alpha",
                    if (hasFocus) 0.5f + if (hasFocus) 0.1f else 0f else 0.5f
                )
                alphaAnim.duration = 150
                alphaAnim.start()
            }
        }

        private fun performScaleXAnimation(to: Float) {
            val scaleAnim: Animator = ObjectAnimator.ofFloat(view, "scaleX", to)
            scaleAnim.duration = 150
            scaleAnim.start()
        }

        private fun performScaleYAnimation(to: Float) {
            val scaleAnim: Animator = ObjectAnimator.ofFloat(view, "scaleY", to)
            scaleAnim.duration = 150
            scaleAnim.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view != null && view.tag != null && view.tag == "2") {
                    v.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.selector_tracks_layout,
                        null
                    )
                    return
                } else {
                    performScaleXAnimation(1.12f)
                    performScaleYAnimation(1.12f)
                    if (view != null && view.tag != null && view.tag == "1") {
                        if (negativeButton != null) {
                            negativeButton?.setBackgroundResource(R.drawable.back_btn_effect)
                        }
                    }
                }
            } else {
                if (view != null && view.tag != null && view.tag == "1") {
                    if (negativeButton != null) {
                        negativeButton?.setBackgroundResource(R.drawable.black_button_dark)
                    }
                }
                performScaleXAnimation(1f)
                performScaleYAnimation(1f)
            }
        }
    }

    /**
     * Chainable view helper: id() looks up a view in the activity and stores it, and the other
     * calls act on that view and return this, so a missing id makes the rest of the chain do
     * nothing. It also reads and writes the recent-watch list through Common.repo.
     */
    class Query(private val activity: Activity) {
        var view: View? = null
        /**
         * Converts dp to whole pixels; for example, 10 dp at density 3.0 gives 30 px.
         */
        fun dip2pixel(context: Context, dip: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Divides by densityDpi / 160; for example, 30 px at 480 dpi gives 10 dp.
         */
        fun pixel2dip(context: Context, pixel: Float): Float {
            val scale = context.resources.displayMetrics.densityDpi.toFloat() /
                    DisplayMetrics.DENSITY_DEFAULT
            return pixel / scale
        }

        /**
         * Each call replaces the stored view, so a chain acts on the last id looked up.
         */
        fun id(handle: Int): Query {
            view = activity.findViewById(handle)
            return this
        }

        /** True when the stream already has a row in this playlist's recent-watch list. */
        fun checkIfRecentMovieInserted(streamId: String?): Boolean {
            return (Common.repo?.isStreamAvailableInRecentWatch(streamId ?: "", Common.getUserID(activity)) ?: 0) > 0
        }

        /** Adds the movie to the recent-watch list at the given position (ms). */
        fun insertRecentMovies(listener: RecentMoviesListener, fromResume: Boolean, streamId: Int?, position: Long, streamName: String?) {
            // Builds a minimal movie row (id, name, type "movie", position and user) and adds it;
            // onSuccess or onError tells the caller which way it went.
            try {
                val entry = ContinueWatchingMoviesSeriesClass()
                entry.streamID = streamId?.toString()
                entry.name = streamName
                entry.streamType = "movie"
                entry.movieElapsedTime = position
                entry.userID = Common.getUserID(activity)
                Common.repo?.addStreamIntoRecentWatch(entry)
                listener.onSuccess()
            } catch (e: Exception) {
                listener.onError()
            }
        }

        /** Saves the position (ms) of episode number episodeIndex of Common.episodeList as watched. */
        fun insertRecentSeriesMovies(listener: RecentSeriesMoviesListener, fromResume: Boolean, episodeIndex: Int, position: Long) {
            try {
                val episode = Common.episodeList!![episodeIndex]
                // An episode that already has a row only gets its position updated; otherwise a
                // full series row is built from the episode. An index outside Common.episodeList
                // throws and is reported through onError.
                if ((Common.repo?.isRecentSeriesStreamAvailable(episode.id) ?: 0) > 0) {
                    Common.repo?.updateSeriesRecentWatch(episode.id, position)
                } else {
                    val entry = ContinueWatchingMoviesSeriesClass()
                    entry.id = episode.id
                    entry.streamID = episode.id
                    entry.name = episode.title
                    entry.streamType = "series"
                    entry.seriesID = episode.seriesId
                    entry.seriesName = episode.series_name
                    entry.seasonNumber = episode.seasonNumber
                    entry.episodeNumber = episode.episodeNumber?.toString()
                    entry.containerExtension = episode.containerExtension
                    entry.movieElapsedTime = position
                    entry.seriesElapsedTime = position.toString()
                    entry.seriesDurationSec = episode.duration_sec
                    entry.userID = Common.getUserID(activity)
                    Common.repo?.addStreamIntoRecentWatch(entry)
                }
                listener.onSuccess()
            } catch (e: Exception) {
                listener.onError()
            }
        }

        fun clicked(handler: View.OnClickListener?): Query {
            if (view != null && view != null) {
                view?.setOnClickListener(handler)
            }
            return this
        }

        fun text(cs: CharSequence?): Query {
            if (view != null && view is TextView) {
                (view as TextView).text = cs
            }
            return this
        }

        fun image(resId: Int): Query {
            if (view is ImageView) {
                (view as ImageView).setImageResource(resId)
            }
            return this
        }

        fun visible(): Query {
            if (view != null && view != null) {
                view?.visibility = VISIBLE
            }
            return this
        }

        fun visibility(visible: Int): Query {
            if (view != null && view != null) {
                view?.visibility = visible
            }
            return this
        }

        fun invisible(): Query {
            if (view != null && view != null) {
                view?.visibility = INVISIBLE
            }
            return this
        }

        fun gone(): Query {
            if (view != null && view != null) {
                view?.setVisibility(GONE)
            }
            return this
        }

        /**
         * Request focus for view
         */
        fun requestFocus(): Query {
            if (view != null && view != null) {
                view?.requestFocus()
            }
            return this
        }

        /**
         * Sets the width or height. Positive values are converted from dp when dip is true, while
         * 0 and negative layout constants such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) are used
         * as given.
         */
        private fun size(width: Boolean, n: Int, dip: Boolean) {
            val view = view
            if (view != null) {
                var lp: ViewGroup.LayoutParams? = null
                if (view != null) {
                    lp = view.layoutParams
                }
                var pixel = n
                if (n > 0 && dip) {
                    pixel = dip2pixel(this@Query.activity, n.toFloat())
                }
                if (width) {
                    if (lp != null) {
                        lp.width = pixel
                    }
                } else {
                    if (lp != null) {
                        lp.height = pixel
                    }
                }
                if (view != null) {
                    view.setLayoutParams(lp)
                }
            }
        }

        fun height(height: Int, dip: Boolean) {
            size(false, height, dip)
        }
    }

}
