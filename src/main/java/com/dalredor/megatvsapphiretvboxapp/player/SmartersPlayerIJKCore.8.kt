package com.dalredor.megatvsapphiretvboxapp.player

import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import java.io.File
import java.io.IOException
import java.util.Formatter
import java.util.Locale
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class SmartersPlayerIJKCore(
    context: Context
) : FrameLayout(context), MediaController.MediaPlayerControl, View.OnClickListener {

    private val TAG: String
    private var mHudViewHolder: InfoHudViewHolder? = null
    private val STATE_ERROR: Int
    private val STATE_PREPARING: Int

    private var mCurrentBufferPercentage: Int = 0
    private var mPrepareStartTime = 0L
    private var screenWidthPixels = 0
    private var mMaxVolume = 0

    private var mCurrentState = 0
    private var mTargetState = 0

    private var mUri: Uri? = null
    private var mHeaders: Map<String, String>? = null
    private var mActivity: Activity? = null
    private var mAppContext: Context? = null
    private var hideEPGData = false


    private var audioFocusHelper: AudioFocusHelper? = null

    // false while the user has not cancelled auto-loading of the next episode
    private var autoPlayCancelByUser = false

    private var mMediaPlayer: IMediaPlayer? = null

    private var mVideoView: SmartersPlayerIJKCore? = null


    private var mMediaController: IMediaController? = null

    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null

    private var mEnableBackgroundPlay = false

    private var mFormatBuilder: StringBuilder? = null
    private var mFormatter: Formatter? = null
    private val MESSAGE_SHOW_PROGRESS: Int
    private var isDragging: Boolean = false

    private var typeofStream: String? = null

    private var timeElapsed: Long = 0
    private var isTimeElapsed = false
    private var video_num: Int = 0

    private var episodeCompleteHandler: Handler? = null
    private var episodeCompleteRunnable: Runnable? = null
    private var fade_out: Animation? = null
    private var trans_top_out: Animation? = null
    private var ll_brightness: LinearLayout? = null
    private var ll_pause_play: LinearLayout? = null
    private var ll_player_header_footer: LinearLayout? = null
    private var ll_screen_locked: LinearLayout? = null
    private var ll_volume: LinearLayout? = null
    private var rl_next_episode: RelativeLayout? = null
    private var sb_volume: SeekBar? = null
    private var tv_seek_left: TextView? = null
    private var tv_seek_right: TextView? = null
    private var vlcSeekbar: SeekBar? = null
    private var handler1: Handler? = null
    private val seekListener: SeekBar.OnSeekBarChangeListener
    private lateinit var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener
    private lateinit var mPreparedListener: IMediaPlayer.OnPreparedListener
    private val mCompletionListener: IMediaPlayer.OnCompletionListener
    private val mInfoListener: IMediaPlayer.OnInfoListener
    private val mErrorListener: IMediaPlayer.OnErrorListener
    private val mBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener
    private val mSeekCompleteListener: IMediaPlayer.OnSeekCompleteListener
    private val mOnTimedTextListener: IMediaPlayer.OnTimedTextListener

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

    fun hideAutoPlayScreen() {
        // Removing the pending runnable stops the scheduled next-episode load. The flag then keeps
        // it cancelled until openVideo resets it.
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

    fun hideHeaderFooterMobile() {
        mVideoView?.hideSystemUi()
        // Pending progress updates are dropped so they cannot redraw the bar being hidden.
        handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
        // Nothing is hidden while the screen lock is on.
        if(!SmartersPlayerIJK.lockEnabled){

        ll_player_header_footer?.apply {
            val child1 = ll_brightness
            val child2 = tv_seek_left
            val child3 = ll_pause_play
            val child4 = tv_seek_right
            val child5 = ll_volume

            // Only a visible bar is faded out, so repeated calls do not replay the animation.
            when(visibility) {
                View.VISIBLE -> {
                    startAnimation(fade_out)
                    // Each child is animated only if visible, and the animation starts before
                    // visibility changes to GONE.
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

    fun hideLockUnlockMobile() {
        mVideoView?.hideSystemUi()
        ll_screen_locked?.apply {
            // Only a visible lock panel is animated, so repeated calls are harmless.
            if (visibility == View.VISIBLE) {
                startAnimation(trans_top_out)
                visibility = View.GONE
            }
        }
    }

    fun hideSystemUi() {
        try {
            // A null activity or window makes the !! throw. The catch turns that into a no-op.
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

    override fun isPlaying(): Boolean {
        // A player that is not yet in a playback state always reports false, even if its own
        // isPlaying would not.
        return isInPlaybackState() && mMediaPlayer != null && mMediaPlayer!!.isPlaying
    }

    fun isTimeElapsed(): Boolean {
        return isTimeElapsed
    }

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

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back, volume, menu and call keys are never handled here, so the system still gets them.
        val isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL
        return if (isInPlaybackState() && isKeyCodeSupported && mMediaController != null) {
            when (keyCode) {
                // Pausing shows the controller and starting hides it, so controls are visible
                // exactly while paused from a key.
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
                // STOP is treated the same as PAUSE; the player is paused, not released.
                KeyEvent.KEYCODE_MEDIA_STOP,
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                        pause()
                        mMediaController?.show()
                    }
                    true
                }
                else -> {
                    // Other supported keys toggle the controls and are still passed to super.
                    toggleMediaControlsVisiblity()
                    super.onKeyDown(keyCode, event)
                }
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun openVideo() {
        // Playback needs both a URI and a surface; until both are set this returns and is called
        // again later.
        if (mUri == null || mSurfaceHolder == null) {
            // not ready for playback yet
            return
        }

        // Any previous player is released first so only one instance ever holds the surface and
        // decoder.
        release(false)

        // The two callbacks let focus changes end the video or pause it. A null or false result
        // skips the data source and prepare below, but the rest of the setup still runs.
        val isAudioFocused = audioFocusHelper?.requestFocus(
            { VideoEnded(false) },
            { pause() })

        try {

            mMediaPlayer = createPlayer(Common.getPlayer(mAppContext!!))
            mMediaPlayer?.apply {
                // Listeners are attached before the data source is set, so errors and prepare
                // events from this player always reach them.
                setOnPreparedListener(mPreparedListener)
                setOnVideoSizeChangedListener(mSizeChangedListener)
                setOnCompletionListener(mCompletionListener)
                setOnErrorListener(mErrorListener)
                setOnInfoListener(mInfoListener)
                setOnBufferingUpdateListener(mBufferingUpdateListener)
                setOnSeekCompleteListener(mSeekCompleteListener)
                setOnTimedTextListener(mOnTimedTextListener)
            }
            // The buffer percentage belongs to one player, so it restarts at zero for each new
            // one.
            mCurrentBufferPercentage = 0
            val scheme = mUri?.scheme
            if (isAudioFocused == true) {
                // The file data source is used only on API M and above, only when the setting
                // allows it, and only for an empty or "file" scheme. Any other scheme goes through
                // the context, URI and headers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Common.getUsingMediaDataSource(mAppContext!!) && (TextUtils.isEmpty(scheme) || scheme.equals(
                        ContentResolver.SCHEME_FILE,
                        ignoreCase = true
                    ))
                ) {
                    val dataSource = FileMediaDataSource(File(mUri.toString()))
                    mMediaPlayer?.setDataSource(dataSource)
                } else {
                    mMediaPlayer?.setDataSource(mAppContext, mUri, mHeaders)
                }
                bindSurfaceHolder(mMediaPlayer, mSurfaceHolder)
                mMediaPlayer?.apply {
                    // STREAM_MUSIC matches the stream whose range and level fill the volume bar
                    // below.
                    setAudioStreamType(AudioManager.STREAM_MUSIC)
                    setScreenOnWhilePlaying(true)
                }
                // The start time is taken just before prepareAsync, so prepare time can be
                // measured from it.
                mPrepareStartTime = System.currentTimeMillis()
                mMediaPlayer?.prepareAsync()
            }
            // Each !! here throws NullPointerException when the activity or audio manager is
            // missing. That is caught below and reported like any other open failure.
            screenWidthPixels = mActivity?.resources?.displayMetrics?.widthPixels!!
            mMaxVolume = audioFocusHelper?.audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!
            sb_volume?.apply {
                max = audioFocusHelper?.audioManager
                    ?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!
                progress = audioFocusHelper?.audioManager
                    ?.getStreamVolume(AudioManager.STREAM_MUSIC)!!
            }
            // Each newly opened video restarts with auto-play of the next episode allowed.
            autoPlayCancelByUser = false
            touchListner()
            vlcSeekbar?.apply {
                // The bar works in 1000 steps, so with an increment of 5 one key press moves it
                // 5/1000, and 200 presses cover the full length.
                max = 1000
                keyProgressIncrement = 5
                setOnSeekBarChangeListener(seekListener)
            }

            mFormatBuilder = StringBuilder()
            // The formatter writes into mFormatBuilder, so the two are created together and used
            // as a pair.
            mFormatter = Formatter(mFormatBuilder as StringBuilder, Locale.getDefault())
            mHudViewHolder?.setMediaPlayer(mMediaPlayer)
            // STATE_PREPARING is set only after setup finished without throwing.
            mCurrentState = STATE_PREPARING
        } catch (ex: IOException) {
            Log.w(TAG, "Unable to open content: $mUri", ex)
            mCurrentState = STATE_ERROR
            mTargetState = mCurrentState
            // Current and target state both become STATE_ERROR so nothing tries to resume. The
            // error listener is called directly with MEDIA_ERROR_UNKNOWN and extra 0, and
            // mMediaPlayer may be null here.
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


}
