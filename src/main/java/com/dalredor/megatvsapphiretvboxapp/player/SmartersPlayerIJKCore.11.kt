package com.dalredor.megatvsapphiretvboxapp.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl,
    View.OnClickListener {

    private var mAppContext: Context? = null
    private var ll_brightness: LinearLayout? = null
    private var ll_volume: LinearLayout? = null
    private var ll_player_header_footer: LinearLayout? = null
    private var ll_screen_locked: LinearLayout? = null
    private var ll_pause_play: LinearLayout? = null
    private var tv_seek_left: TextView? = null
    private var tv_seek_right: TextView? = null
    private var hudView: TableLayout? = null
    private var dirsDialog: AlertDialog? = null
    private var mMediaPlayer: IMediaPlayer? = null
    private var mVideoTitle: String? = ""
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mVideoSarNum = 0
    private var mVideoSarDen = 0

    private var fade_in: Animation? = null
    private var trans_top_in: Animation? = null

    private var liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>? = null
    private var video_num = 0
    private var data_typ: String? = null

    @SuppressLint("StringFormatInvalid")
    fun showMediaInfo() {
        // Without a player there is nothing to describe, so no dialog is shown.
        if (mMediaPlayer == null) {
            return
        }

        var selected_video_track = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
        var selected_audio_track = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
        var selected_subtitle_track = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 3)

        // Requires mAppContext to be set; the !! throws otherwise.
        val builder = TableLayoutBinder(mAppContext!!, hudView)
        builder.appendSection(R.string.mi_media)
        builder.appendRow2(R.string.name, mVideoTitle)
        builder.appendRow2(R.string.mi_resolution, buildResolution(mVideoWidth, mVideoHeight, mVideoSarNum, mVideoSarDen))
        builder.appendRow2(R.string.mi_length, buildTimeMilli(mMediaPlayer!!.duration))

        val trackInfo = mMediaPlayer?.getTrackInfo()
        // The index starts at -1 and is incremented before use, so the first track is 0, the same
        // numbering getSelectedTrack uses.
        var index = -1
        // getTrackInfo must return non-null here, or the !! throws before the dialog is built.
        for (trackInfo1 in trackInfo!!) {
            ++index
            val type_fixed = trackInfo1.trackType

            // Checked in this order, so a track index that matches more than one selection only
            // gets the first matching label.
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
            // Tracks with no format, or a format that is not an IjkMediaFormat, keep only their
            // section, type and language rows; tracks of types other than video and audio also get
            // no codec rows.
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

        // If no builder comes back, no dialog is shown and dirsDialog becomes null.
        val builderAlert = builder.buildAlertDialogBuilder()
        builderAlert?.setTitle(R.string.media_information)
        builderAlert?.setNegativeButton(R.string.close, null)
        dirsDialog = builderAlert?.create()
        // The holder gets hudView only while the dialog is on screen, and is cleared when it
        // closes.
        dirsDialog?.setOnDismissListener { dialog -> mHudViewHolder?.setHudView(null) }
        dirsDialog?.setOnShowListener { dialog -> mHudViewHolder?.setHudView(hudView) }
        dirsDialog?.show()
    }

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
        // data_typ is set only through this path overload; calling setVideoURI directly leaves it
        // unchanged.
        data_typ = typ
        // Uri.parse does not validate, so a malformed path still gives a Uri and only fails when
        // it is opened.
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
        // Delegates to the full overload with null as its second argument.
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

    fun setVideo_num(video_num: Int) {
        this.video_num=video_num
    }

    fun showHeaderFooter() {
        // While the screen is locked the controls stay hidden; showLockUnlock handles that state.
        if (!SmartersPlayerIJK.lockEnabled) {
            // Nothing is shown while the auto-play view is visible.
            if (checkIfAutoPlayIsVisible())
            else {
                // Runs only when the header/footer is hidden, so repeated taps do not restart the
                // fade-in; the progress time is refreshed before it appears.
                if (ll_player_header_footer?.visibility == GONE) {
                    UpdateProgressTime()
                    ll_player_header_footer?.let {
                        it.startAnimation(fade_in)
                        it.visibility = VISIBLE
                    }
                    // Each control is checked on its own so one that is already visible is not
                    // animated again.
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
                        // Pause/play appears only when the host is a SmartersPlayerIJK whose
                        // loader is not showing; any other context never shows it.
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

    fun showLockUnlock() {
        // The lock indicator slides in only while the header/footer is hidden.
        if (ll_player_header_footer?.visibility == GONE) {
            ll_screen_locked?.let {
                it.startAnimation(trans_top_in)
                it.visibility = VISIBLE
            }
        }
    }


}
