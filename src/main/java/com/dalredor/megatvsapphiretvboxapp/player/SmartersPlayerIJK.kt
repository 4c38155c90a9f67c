/*
 * onCreate copies the intent extras into fields and companion state, wires the core view once
 * through setupVideoView, and then calls startPlayback. startPlayback picks the URL and resume
 * position by type, publishes the item in VideoInfo.myObj, gives the path to the view, seeks and
 * starts. Episode changes, from the next button or from the in-player list, go through
 * playEpisode, which stops the view, rewrites the same fields and runs startPlayback again.
 * Common.episodeList sets the episode order, and currentWindowIndex is this screen's position in
 * it.
 */
package com.dalredor.megatvsapphiretvboxapp.player

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivitySmartersPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * The player screen for movies ("movies"), series episodes ("series"), catch-up ("catch_up") and
 * local files ("audio", "video"). It hosts the SmartersPlayerIJKCore video view. Opened by
 * Common.playWithPlayerVOD / playWithPlayerSeries / playWithPlayerArchive with the extras type,
 * OPENED_STREAM_ID, STREAM_TYPE, STREAM_TOTAL_DURATION, VIDEO_NUM, VIDEO_TITLE,
 * CONTAINER_EXTENSION, VIDEO_URL (and STREAM_START_TIME, STREAM_STOP_TIME, CATCHUP_PROG_POS for
 * catch-up). Movies and episodes resume from the position stored in the recent-watch table;
 * at the end of an episode the core clicks ll_next_episode, which plays the next one.
 */
class SmartersPlayerIJK : BaseActivity() {

    /**
     * Companion fields are static, so they outlive a single screen and other classes can read
     * them; onCreate overwrites streamId and channel and clears lockEnabled for each new screen.
     */
    companion object {
        /** Set while the screen lock is on; the core then ignores header/footer keys. */
        var lockEnabled: Boolean = false
        /** Stream id of the movie or episode playing. */
        var streamId: String? = null
        /** Title of the movie or episode playing. */
        var channel: String? = null
        /** Index of the playing episode in Common.episodeList (0 for a movie). */
        var currentWindowIndex: Int = 0

        /**
         * Keys that saveSeriesEpisodeIDAndSeasonInSharedPrefs writes into the login preferences
         * file.
         */
        private const val PREF_CURRENT_EPISODE_ID = "currently_playing_episode_id"
        private const val PREF_CURRENT_SEASON_NUMBER = "currently_playing_season_number"
    }

    var binding: ActivitySmartersPlayerIjkBinding? = null
    private var context: Context? = null
    /**
     * Chooses the branch in startPlayback; any value other than movies, series and catch_up plays
     * videoUrl unchanged.
     */
    private var type: String = "movies"
    private var streamType: String = ""
    private var containerExtension: String = ""
    private var videoTitle: String = ""
    private var videoUrl: String = ""
    private var videoNum: Int = 0
    /**
     * Read only once, when setupVideoView passes it to the core; playEpisode leaves it unchanged.
     */
    private var totalDurationSec: Int = 0
    var calledFrom: String = ""
    private var seekbarValueChanged = false
    private var currentStreamMovieOrSeries: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        binding = ActivitySmartersPlayerIjkBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Missing string extras become empty strings and missing numbers become 0, except type,
        // which falls back to movies.
        type = intent.getStringExtra("type") ?: "movies"
        streamId = intent.getStringExtra("OPENED_STREAM_ID") ?: ""
        streamType = intent.getStringExtra("STREAM_TYPE") ?: ""
        containerExtension = intent.getStringExtra("CONTAINER_EXTENSION") ?: ""
        videoTitle = intent.getStringExtra("VIDEO_TITLE") ?: ""
        videoUrl = intent.getStringExtra("VIDEO_URL") ?: ""
        videoNum = intent.getIntExtra("VIDEO_NUM", 0)
        totalDurationSec = intent.getIntExtra("STREAM_TOTAL_DURATION", 0)
        calledFrom = intent.getStringExtra("calledFrom") ?: ""
        channel = videoTitle
        // Cleared here because the companion value may still be set from an earlier player screen.
        lockEnabled = false
        Common.setType(type, this)
        binding?.tvVideoTitle?.text = videoTitle
        setupVideoView()
        binding?.llNextEpisode?.setOnClickListener { playNextEpisode() }
        if (type == "series") {
            // An id not found in the list gives index 0. The next button shows only if another
            // episode follows: with 5 episodes, index 3 gives 4 < 5 and shows it, index 4 gives 5
            // < 5 and hides it, and a null list counts as size 0.
            currentWindowIndex = indexOfEpisode(streamId)
            binding?.llNextEpisode?.visibility =
                if (currentWindowIndex + 1 < (Common.episodeList?.size ?: 0)) View.VISIBLE else View.GONE
        } else {
            currentWindowIndex = 0
        }
        startPlayback()
    }

    private fun setupVideoView() {
        val b = binding ?: return
        b.videoView.setActivity(
            this, b.videoView, b.appVideoSeekBar, b.appVideoCurrentTime, b.appVideoEndTime,
            b.videoRadioGroup, b.audioRadioGroup, b.subtitleRadioGroup,
            b.tvNoVideoTrack, b.tvNoAudioTrack, b.tvNoSubtitleTrack, b.tvSubFontSize,
            b.sbBrightness, b.sbVolume, b.llPlayerHeaderFooter,
            AnimationUtils.loadAnimation(this, R.anim.fade_in),
            AnimationUtils.loadAnimation(this, R.anim.fade_out),
            b.tvSeekLeft, b.tvSeekRight, b.llBrightness, b.llVolume, b.tvBrightness, b.llPausePlay,
            "", type, b.tvSeekCountRight, b.flSeekRight,
            AnimationUtils.loadAnimation(this, R.anim.trans_bottom_in),
            AnimationUtils.loadAnimation(this, R.anim.zoom_in),
            b.tvSeekCountLeft, b.flSeekLeft, b.tvVolume, b.rlSettingsBox,
            AnimationUtils.loadAnimation(this, R.anim.fade_out),
            b.llScreenLocked,
            AnimationUtils.loadAnimation(this, R.anim.trans_top_in),
            AnimationUtils.loadAnimation(this, R.anim.trans_top_out),
            b.rlNextEpisode, b.ivNextEpisode, b.cancelAutoplay, b.rlEpisodesBox, b.tvSecondsLeft,
            b.tvAutoplayNextEpisodeButton, b.llAutoPlayNextEpisode, b.flSubFontSize,
            lifecycleScope, b.hudView, totalDurationSec, b.viewDialogShadow
        )
        b.videoView.setSubtitleDisplay(b.subtitleDisplay)
    }

    /** Builds the stream URL for the type and opens it, seeking to the stored position. */
    private fun startPlayback() {
        val id = streamId ?: ""
        val appType = Common.getCurrentAPPType(this)
        val url: String?
        var resumeMs = 0L
        // Only the movie branch fills this list; for other types the core receives it empty as
        // availableChannels.
        val list = ArrayList<LiveStreamsDBModel>()
        when (type) {
            "movies" -> {
                // With the OneStream app type and a non-empty VIDEO_URL, that link is played
                // directly; otherwise the URL is built from the id and a dot-prefixed extension,
                // so mkv becomes .mkv.
                url = if (appType == AppConst.TYPE_ONESTREAM_API && videoUrl.isNotEmpty()) videoUrl
                else Common.getUrlLive(this, Common.parseIntZero(id), ".$containerExtension", "movie")
                resumeMs = storedMoviePosition(id)
                // A failed database lookup is ignored, so the row below is still built.
                try {
                    Common.repo?.getSingleLiveMovieInfoFromDB(id, "movie")?.let { list.add(it) }
                } catch (ignored: Exception) {
                }
                // With no stored row, a row is built from the intent extras, so the core still
                // receives one item for this movie.
                if (list.isEmpty()) {
                    val movie = LiveStreamsDBModel()
                    movie.streamId = id
                    movie.name = videoTitle
                    movie.num = videoNum.toString()
                    movie.streamType = streamType
                    movie.contaiinerExtension = containerExtension
                    list.add(movie)
                }
            }

            "series" -> {
                // Episodes follow the same OneStream rule through episodeUrl and use the episode's
                // own link when it has one.
                url = episodeUrl(id, containerExtension, videoUrl)
                resumeMs = storedEpisodePosition(id)
            }

            "catch_up" -> {
                // Catch-up builds a time-shift URL from the start and stop extras and never
                // resumes, because resumeMs stays 0.
                url = Common.getTimeshiftUrl(
                    this, Common.parseIntZero(id),
                    intent.getStringExtra("STREAM_START_TIME") ?: "",
                    intent.getStringExtra("STREAM_STOP_TIME") ?: ""
                )
            }

            else -> url = videoUrl
        }
        // With no URL the method returns before VideoInfo or the view is touched, so nothing
        // plays.
        if (url.isNullOrEmpty()) return
        // What the core reads back as the playing item (completion, autoplay, recent watch).
        VideoInfo.myObj.streamid = id
        VideoInfo.myObj.currentWindowIndex = currentWindowIndex
        VideoInfo.myObj.availableChannels = list
        // The last argument marks local audio and video files as device data; streamed types pass
        // an empty string.
        binding?.videoView?.setVideoPath(
            url, true, videoTitle, 0L, id, type, list, currentWindowIndex, videoNum, appType,
            if (type == "audio" || type == "video") "devicedata" else ""
        )
        // The seek comes after setVideoPath and before start; the Long is cut to Int, so positions
        // beyond about 24.8 days would wrap.
        if (resumeMs > 0) binding?.videoView?.seekTo(resumeMs.toInt())
        binding?.videoView?.start()
    }

    private fun episodeUrl(episodeId: String, extension: String, linkUrl: String?): String? {
        return if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API && !linkUrl.isNullOrEmpty()) linkUrl
        else Common.getUrlLive(this, Common.parseIntZero(episodeId), ".$extension", "series")
    }

    /** Milliseconds stored for the movie in recent watch; 0 when none or watched to the end. */
    private fun storedMoviePosition(id: String): Long {
        // Only the first recent-watch row counts. Elapsed time is in milliseconds and duration in
        // seconds, so the duration is scaled by 1000: with 5400 s, an elapsed 5,400,000 ms returns
        // 0, while 1,200,000 ms resumes at 20 minutes.
        return try {
            val recent = Common.repo?.getRecentWatchedByStreamID(id)
            val elapsed = recent?.firstOrNull()?.movieElapsedTime ?: 0L
            val durationSec = recent?.firstOrNull()?.movieDuration ?: 0L
            if (durationSec > 0 && elapsed >= durationSec * 1000) 0L else elapsed
        } catch (e: Exception) {
            0L
        }
    }

    /** Milliseconds stored for the episode in recent watch; 0 when none. */
    private fun storedEpisodePosition(episodeId: String): Long {
        return try {
            val recent = Common.repo?.getRecentWatchedByEpisodeID(episodeId)
            // The episode time is stored as text and parsed here; unlike movies, there is no end
            // check, so the stored position is used however close it is to the end.
            Common.parseIntZero(recent?.firstOrNull()?.seriesElapsedTime ?: "0").toLong()
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Unknown ids and a null list both give 0, so the first episode is assumed.
     */
    private fun indexOfEpisode(episodeId: String?): Int {
        val list = Common.episodeList ?: return 0
        val index = list.indexOfFirst { it.id == episodeId }
        return if (index >= 0) index else 0
    }

    /** Plays the episode after the current one in Common.episodeList, if there is one. */
    private fun playNextEpisode() {
        val list = Common.episodeList ?: return
        val next = currentWindowIndex + 1
        // On the last episode the press does nothing.
        if (next >= list.size) return
        playEpisode(list[next], next)
    }

    private fun playEpisode(episode: GetEpisdoeDetailsCallback, index: Int) {
        try {
            // The previous stream is stopped before any field changes; a failed stop is ignored
            // and the switch goes on.
            binding?.videoView?.stopPlayback()
        } catch (ignored: Exception) {
        }
        currentWindowIndex = index
        streamId = episode.id ?: ""
        videoTitle = episode.title ?: ""
        channel = videoTitle
        containerExtension = episode.containerExtension ?: ""
        // Storing the episode link here lets episodeUrl use it on the OneStream path.
        videoUrl = episode.links ?: ""
        binding?.tvVideoTitle?.text = videoTitle
        binding?.llNextEpisode?.visibility =
            if (index + 1 < (Common.episodeList?.size ?: 0)) View.VISIBLE else View.GONE
        startPlayback()
    }

    /** Episode picked in the player's own episodes list (SeriesEpisodesAdapter, "player"). */
    fun playSeriesFromEpisodesAdapter(episodeID: String, episodeName: String) {
        val list = Common.episodeList ?: return
        val index = list.indexOfFirst { it.id == episodeID }
        if (index < 0) return
        playEpisode(list[index], index)
        // The name from the adapter replaces the episode title that playEpisode has just set.
        binding?.tvVideoTitle?.text = episodeName
    }

    /** Keeps the playing episode and season, as the core set them in VideoInfo. */
    fun saveSeriesEpisodeIDAndSeasonInSharedPrefs() {
        try {
            // apply writes asynchronously, and the values are read from VideoInfo.myObj at call
            // time, so they match whatever the core last stored there.
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(PREF_CURRENT_EPISODE_ID, VideoInfo.myObj.episodeId)
                .putString(PREF_CURRENT_SEASON_NUMBER, VideoInfo.myObj.seasonNum)
                .apply()
        } catch (ignored: Exception) {
        }
    }

    fun setSeekbarValueChanged(changed: Boolean) {
        seekbarValueChanged = changed
    }

    fun setCurrentStreamMovieOrSeries(type: String?) {
        currentStreamMovieOrSeries = type
    }

    fun checkLoaderisVisible(): Boolean {
        return binding?.appVideoLoading?.visibility == View.VISIBLE
    }

    /**
     * Stops playback. shouldStop releases the player; notifyHome tells the home rows that the
     * continue-watching list changed; lastEpisode marks that the series ended with this one.
     */
    fun release(shouldStop: Boolean, notifyHome: Boolean, lastEpisode: Boolean) {
        // One try covers all three steps, so an exception in setMovieWatched or stopPlayback skips
        // the steps after it.
        try {
            if (shouldStop) {
                // Keeps how far the movie got (continue watching, resume) before the player goes.
                if (type == "movies") binding?.videoView?.setMovieWatched()
                binding?.videoView?.stopPlayback()
                binding?.videoView?.release(true)
            }
        } catch (ignored: Exception) {
        }
        if (notifyHome) {
            // Only series set the home flag; for other types notifyHome has no effect.
            if (type == "series") AppConst.shouldNotifyContinueWatchingSeriesAdapter = true
        }
        if (lastEpisode) {
            AppConst.backPressedFromPlayerScreen = true
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back stops the player with home notification, sets the return flag and finishes;
        // returning true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppConst.backPressedFromPlayerScreen = true
            release(true, true, false)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        try {
            // This only pauses. The player is not released, and nothing here restarts it when the
            // screen returns.
            binding?.videoView?.pause()
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        try {
            // The view is stopped before super.onDestroy, and a failing stop does not block
            // destruction.
            binding?.videoView?.stopPlayback()
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }
}
