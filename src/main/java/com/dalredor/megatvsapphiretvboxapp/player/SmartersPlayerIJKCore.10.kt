package com.dalredor.megatvsapphiretvboxapp.player

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SeriesRecentClass
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.TextureRenderView
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import java.util.ArrayList
import java.util.Formatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

// This file is one part of the SmartersPlayerIJKCore class. It covers saving
// recently watched movies and streams, the setters that hold the player's
// state, and the render view handling. The members below are declared in
// other parts and are used here:
//   private fun attachMediaController()
//   private fun saveCurrentlyPlayingMovieTime()
//   private fun setRecentWatchDB(context: Context?, liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>, currentWindowIndex: Int, openedStreamDuration: Int, currentProgress: Int?)
//   private fun streamCheckFunMovies(opened_stream_id: String): Int
//   fun getCurrentPosition(): Int
//   fun getCurrentWindowIndex(): Int
//   fun getDuration(): Int
//   fun hideSystemUi()
class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl,
    View.OnClickListener {

    private val TAG = SmartersPlayerIJKCore::class.java.name

    private var liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>? = null

    private var rl_next_episode: RelativeLayout? = null
    private var iv_next_episode: ImageView? = null
    private var seriesRecentClass: SeriesRecentClass? = null

    private var typeofStream: String? = ""
    private var status: Int = 0
    private var isDragging: Boolean = false
    private var progress: Boolean = false
    private var instantSeeking: Boolean = false
    private var timeElapsed: Long = 0
    private var retryCount = 0
    private var retrying: Boolean = false
    private var hideEPGData: Boolean = false
    private var subtitleStatus: String = ""
    private var subtitleDisplay: TextView? = null
    private lateinit var openedStreamId: String
    private var openedStreamDuration: Int = 0
    private var fontSize: String? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var mCurrentAspectRatioIndex: Int = 0
    private var mCurrentAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT

    private var RENDER_NONE: Int = 0
    private val RENDER_SURFACE_VIEW: Int
    private val RENDER_TEXTURE_VIEW: Int

    private var mRenderView: IRenderView? = null
    private var mMediaPlayer: IMediaPlayer? = null

    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    private var mVideoSarNum: Int = 0
    private var mVideoSarDen: Int = 0
    private var mVideoRotationDegree: Int = 0

    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null
    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null
    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null
    private var mVideoView: SmartersPlayerIJKCore? = null

    private var mMediaController: IMediaController? = null

    private var mHudViewHolder: InfoHudViewHolder? = null

    private var mMovieListener: MovieListener? = null

    private var handler1: Handler? = null
    private var lifeCycleScope: CoroutineScope? = null
    private var episodeCompleteHandler: Handler? = null
    private var episodeCompleteRunnable: Runnable? = null
    private var hideShowHeaderFooterHandler: Handler? = null
    private var hideShowHeaderFooterRunnable: Runnable? = null
    private var mSizeChangedListener = IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sarNum, sarDen ->
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
        mVideoSarNum = mp.videoSarNum
        mVideoSarDen = mp.videoSarDen
        if (mVideoWidth != 0 && mVideoHeight != 0)
            requestLayout()
    }

    private lateinit var mPreparedListener: IMediaPlayer.OnPreparedListener

    private lateinit var mSHCallback: IRenderView.IRenderCallback
    private var mAppContext: Context? = null
    private var data_typ: String? = null
    private var mFormatBuilder: StringBuilder? = null
    private var mFormatter: Formatter? = null

    fun setTimeElapsed(timeElapsed: Long) {
        this.timeElapsed = timeElapsed
    }

    fun setTypeofStream(str: String?) {
        this.typeofStream = str
    }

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

    fun setSubtitleStatus(str: String) {
        this.subtitleStatus = str
    }

    /**
     * This writes the same field as setSubtitleStatus.
     */
    fun setShowOrHideSubtitles(status: String) {
        subtitleStatus = status
    }

    fun setSubtitleDisplay(textView: TextView?) {
        this.subtitleDisplay = textView
    }

    /**
     * openedStreamId is lateinit, so reading it before this setter is called throws.
     */
    fun setOpenedStreamId(str: String) {
        this.openedStreamId = str
    }

    fun setMMovieListener(movieListener: MovieListener?) {
        this.mMovieListener = movieListener
    }

    /**
     * This writes the same field as setMMovieListener.
     */
    fun setMovieListener(movieListener: MovieListener?) {
        mMovieListener = movieListener
    }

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

    fun setHudView(tableLayout: TableLayout?) {
        // mAppContext must already be set, or this throws.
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

    fun setMPreparedListener(mPreparedListener: IMediaPlayer.OnPreparedListener) {
        this.mPreparedListener = mPreparedListener
    }

    fun setMRenderView(mRenderView: IRenderView?) {
        this.mRenderView = mRenderView
    }

    fun setMSHCallback(mSHCallback: IRenderView.IRenderCallback) {
        this.mSHCallback = mSHCallback
    }

    fun setMSizeChangedListener(mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener) {
        this.mSizeChangedListener = mSizeChangedListener
    }

    fun setSpeed(speed: Float) {
        try {
            (mMediaPlayer as IjkMediaPlayer?)?.setSpeed(speed)
            mVideoView?.hideSystemUi()
        } catch (e: Exception) {
        }
    }

    fun setMovieWatched() {
        // A positive count means this stream is already in the recent list, so only its saved time
        // is updated; zero means a new entry is written. Negative counts do neither.
        val streamCheckFunMovies = streamCheckFunMovies(VideoInfo.myObj.streamid)
        try {
            // Duration is turned from milliseconds to whole seconds, e.g. 5,400,000 becomes 5400.
            // If the view is null or the call throws, the value from the previous call is kept.
            openedStreamDuration = mVideoView?.getDuration()!! / 1000
        } catch (e: Exception) {
        }
        if (streamCheckFunMovies > 0) {
            saveCurrentlyPlayingMovieTime()
        } else if (streamCheckFunMovies == 0 && data_typ != "dfo" && data_typ != "devicedata"
            && VideoInfo.myObj.availableChannels != null
        ) {
            // The insert runs on the IO dispatcher. If no scope has been set, nothing is saved.
            lifeCycleScope?.launch(Dispatchers.IO) {
                // Falls back to 0 when the position cannot be read, so the insert still runs.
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
     * currentWindowIndex must be a valid index into the list; every field below is read from that
     * single entry.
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
        // Only the ONESTREAM API app type gets a url; for every other type the empty value is
        // stored.
        var url = ""
        // The app type is read from mAppContext, while the user ID below uses the context
        // argument. Both must be set for a full entry.
        mAppContext?.let {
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
        // A null progress, or one that cannot be converted, is stored as 0.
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
        // context must not be null here, or this throws before anything is stored.
        continueWatchingMoviesSeriesClass.userID =
                Common.getUserID(context!!)
        continueWatchingMoviesSeriesClass.movieElapsedTime = movieElapsedTime
        continueWatchingMoviesSeriesClass.movieDuration = movieDuration
        continueWatchingMoviesSeriesClass.rating = ratingFromTen

        continueWatchingMoviesSeriesClass.url = url
        // If the repository is null the entry is dropped without any error.
        Common.repo?.addStreamIntoRecentWatch(continueWatchingMoviesSeriesClass)


    }


    fun setRenderView(renderView: IRenderView?) {
        // The old view is detached first: the player's display is cleared and the callback removed
        // before the view leaves the layout, so the player never keeps a surface that is being
        // removed.
        if (mRenderView != null) {
            if (mMediaPlayer != null)
                mMediaPlayer!!.setDisplay(null)

            val renderUIView: View = mRenderView!!.view
            mRenderView!!.removeRenderCallback(mSHCallback)
            mRenderView = null
            removeView(renderUIView)
        }

        // Passing null only detaches the current view; RENDER_NONE relies on this.
        if (renderView == null)
            return

        mRenderView = renderView

        // The saved aspect ratio index wins over mCurrentAspectRatio. If the key or the
        // preferences are missing, 4 is used.
        mCurrentAspectRatioIndex = loginPreferencesSharedPref?.getInt(
            AppConst.ASPECT_RATIO,
            4
        ) ?: 4
        renderView.setAspectRatio(mCurrentAspectRatioIndex)
        // Size and sample aspect ratio are only passed on once they are known (positive).
        // Otherwise the view keeps its defaults until the size listener fires.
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

        // The callback is registered after the view is added, and rotation is applied last, so the
        // new view starts with the current orientation.
        mRenderView!!.addRenderCallback(mSHCallback)
        mRenderView!!.setVideoRotation(mVideoRotationDegree)
    }

    fun setMediaController(controller: IMediaController?) {

        // The outgoing controller is hidden so it does not stay on screen after it is replaced.
        if (mMediaController != null) {
            mMediaController!!.hide()
        }
        mMediaController = controller

        attachMediaController()
    }

    fun setRender(render: Int) {
        when (render) {
            RENDER_NONE -> setRenderView(null)
            // The texture view is bound to the existing player right away and given its current
            // size. This lets playback carry on in the new view. The surface view is not bound
            // here.
            RENDER_TEXTURE_VIEW -> {
                val textureView = TextureRenderView(mAppContext!!)
                if (mMediaPlayer != null) {
                    textureView.surfaceHolder.bindToMediaPlayer(mMediaPlayer)
                    // These setters run on the new view before setRenderView, which then overrides
                    // the aspect ratio from preferences.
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


    /**
     * The methods are empty open defaults, so a listener overrides only the events it needs.
     */
    abstract class MovieListener {
        open fun onMovieStarted() {

        }

        open fun onMovieStopped() {

        }

        open fun onMovieMinimized() {

        }
    }
}
