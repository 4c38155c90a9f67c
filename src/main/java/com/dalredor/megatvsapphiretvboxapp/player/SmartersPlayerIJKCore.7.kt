package com.dalredor.megatvsapphiretvboxapp.player

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.services.MediaPlayerService
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SeriesRecentClass
import java.util.ArrayList
import java.util.Formatter
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.TextureMediaPlayer

class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl, View.OnClickListener {

    // region Properties
    private var query: Query? = null
    var RENDER_NONE: Int
    var audioFocusHelper: AudioFocusHelper? = null
    var cancel_autoplay: TextView? = null
    var currentPositionSeekbar = 0
    var currentWindowIndex = 0
    var episodeCompleteHandler: Handler? = null
    var episodeCompleteRunnable: Runnable? = null
    var fontSize: String? = null
    private var fullscreen = false
    var hideShowHeaderFooterHandler: Handler? = null
    var hideShowHeaderFooterRunnable: Runnable? = null
    var instantSeeking = false
    var iv_next_episode: ImageView? = null
    var liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var mCurrentBufferPercentage = 0
    var mFormatBuilder: StringBuilder? = null
    var mFormatter: Formatter? = null
    private var mMediaPlayer: IMediaPlayer? = null
    var mMovieListener: MovieListener? = null
    var mRenderView: IRenderView? = null
    private var mUri: Uri? = null
    private var mVideoView: SmartersPlayerIJKCore? = null
    private var playerPrepared = false
    private var progress: Boolean = false
    var retryCount = 0
    var retrying = false
    var rl_next_episode: RelativeLayout? = null
    var seriesRecentClass: SeriesRecentClass? = null
    var subtitleDisplay: TextView? = null
    private var timeLeftStarted = false
    var status = 0
    private var newPosition: Long = 0
    var hideEPGData = false
    var subtitleStatus: String
    var openedStreamId: String
    private var timeLeftToAutoplay: Int = 0
    var handler1: Handler? = null
    var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener
    var mPreparedListener: IMediaPlayer.OnPreparedListener
    val onClickListener: View.OnClickListener
    var mSHCallback: IRenderView.IRenderCallback
    val RENDER_SURFACE_VIEW: Int
    val RENDER_TEXTURE_VIEW: Int
    private var mAppContext: Context? = null
    // endregion

    abstract class MovieListener {
        /**
         * The callbacks default to no-ops, so a subclass overrides only the events it needs.
         */
        open fun onMovieMinimized() {}

        open fun onMovieStarted() {}

        open fun onMovieStopped() {}
    }

    fun createPlayer(playerType: Int): IMediaPlayer? {
        // Each new player restarts the autoplay countdown at 5 and marks it as not yet running.
        timeLeftToAutoplay = 5
        timeLeftStarted = false
        var mediaPlayer: IMediaPlayer? = null
        if (playerType == Common.PV_PLAYER__AndroidMediaPlayer) {
            mediaPlayer = AndroidMediaPlayer()
        } else if (playerType == Common.PV_PLAYER__IjkMediaPlayer) {
            // The loading indicator is only touched when the context is SmartersPlayerIJK and its
            // loader is not already showing.
            if (mAppContext is SmartersPlayerIJK) {
                if (!(mAppContext as SmartersPlayerIJK).checkLoaderisVisible()) {
                    query?.id(R.id.app_video_loading)?.visible()
                }
            }

            // With no URI, no Ijk player is built and mediaPlayer stays null.
            if (mUri != null) {
                val ijkMediaPlayer: IjkMediaPlayer? = IjkMediaPlayer()
                ijkMediaPlayer!!.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "reconnect",
                    1
                )
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
                // This log level is set on the native library as a whole, not on this instance.
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG)
                // The auto-rotate and resolution-change options are only set when hardware
                // decoding is enabled. With decoding in software they are left at the player's
                // defaults.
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
                // An empty pixel-format preference selects RV32. Any non-empty value selects
                // fcc-_es2, whatever the stored text is.
                if (TextUtils.isEmpty(Common.getPixelFormat(mAppContext!!)))
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
                else
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2")
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
                // Playback begins as soon as preparation finishes, without a separate start call.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
                val userAgent: String? = if (loginPreferencesSharedPref != null) {
                    loginPreferencesSharedPref!!.getString(AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT)
                } else {
                    null
                }
                // An empty stored agent falls back to AppConst.USER_AGENT. getString already
                // returns that default when the key was never written.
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

                // Inputs are restricted to the listed protocols. A stream using any other scheme
                // is refused by the format layer.
                ijkMediaPlayer.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "protocol_whitelist",
                    "concat,http,tcp,https,tls,file,hls"
                )
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1)
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "0", 48)
                // The resume flag is cleared before it is used, so only this one player starts at
                // currentPositionSeekbar. Players built later start from the beginning. mVideoView
                // must be set here, or the !! throws.
                if (mVideoView?.getProgress()!!) {
                    mVideoView?.setProgress(false)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start", mVideoView?.currentPositionSeekbar?.toLong()!!)
                }

                // buffer size preference is stored in megabytes
                var progressModel: Int? = null
                if (loginPreferencesSharedPref != null) {
                    progressModel = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_BUFFER_SIZE, AppConst.defaultBufferSize)
                }
                // A stored value of 0 leaves max-buffer-size unset, so the player's own limit
                // applies.
                if (progressModel != 0) {
                    // The preference holds megabytes, so 8 becomes 8 * 1024 * 1024 = 8388608
                    // bytes. The product is computed as Int before widening, so it stays correct
                    // only up to 2047.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", (1024 * 1024 * progressModel!!).toLong())
                }
                mediaPlayer = ijkMediaPlayer
            }
        } else {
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
                // An empty pixel-format preference selects RV32. Any non-empty value selects
                // fcc-_es2.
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
                // An empty stored agent falls back to AppConst.USER_AGENT.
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
                // The resume flag is cleared first, so the seek-at-start position is applied to
                // one player only.
                if (mVideoView?.getProgress()!!) {
                    mVideoView?.setProgress(false)
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start", mVideoView?.currentPositionSeekbar?.toLong()!!)
                }

                // buffer size preference is stored in megabytes
                var progressModel: Int? = null
                if (loginPreferencesSharedPref != null) {
                    progressModel = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_BUFFER_SIZE, AppConst.defaultBufferSize)
                }
                // A stored value of 0 leaves max-buffer-size unset. The product is computed as
                // Int, so it stays correct only up to 2047 megabytes.
                if (progressModel != 0) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", (1024 * 1024 * progressModel!!).toLong())
                }

                mediaPlayer = ijkMediaPlayer
            }

        }
        // This wraps whatever was built above, including the result of the AndroidMediaPlayer
        // branch.
        if (Common.getEnableDetachedSurfaceTextureView(mAppContext!!))
            return TextureMediaPlayer(mediaPlayer)
        return mediaPlayer
    }

    fun deselectTrack(stream: Int) {
        MediaPlayerCompat.deselectTrack(mMediaPlayer, stream)
    }

    /**
     * Enter background mode
     */
    fun enterBackground() {
        // Requires a live player. The !! throws if none has been created or it was already
        // released.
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
     * Milliseconds are truncated to whole seconds. 3725000 gives 01:02:05, and 65000 gives 01:05.
     * Hours are not wrapped, so 100 hours prints as 100:00:00.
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
     * Reports 0 until a player exists, even if an earlier buffer percentage is still stored.
     */
    override fun getBufferPercentage(): Int {
        return if (mMediaPlayer != null) {
            mCurrentBufferPercentage
        } else 0
    }

    /**
     * Returns 0 outside a playback state. The player's Long position is narrowed to Int.
     */
    override fun getCurrentPosition(): Int {
        return if (isInPlaybackState()) {
            mMediaPlayer!!.currentPosition.toInt()
        } else 0
    }

    /**
     * Returns -1 when not in a playback state, so callers can tell "unknown" apart from a zero
     * length.
     */
    override fun getDuration(): Int {
        return if (isInPlaybackState()) {
            mMediaPlayer!!.duration.toInt()
        } else -1
    }

    fun getFullScreenValue(): Boolean {
        return fullscreen
    }

    /**
     * The stored Long position is narrowed to Int for the MediaController interface.
     */
    fun getNewSeekPosition(): Int {
        return newPosition.toInt()
    }

    fun getPlayerIsPrepared(): Boolean {
        return playerPrepared
    }

    /**
     * Unknown player codes fall back to the N_A string.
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
     * The render codes are compared in this order, so the first matching constant decides the
     * label.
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
}
