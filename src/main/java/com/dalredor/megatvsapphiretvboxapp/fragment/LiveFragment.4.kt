package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class LiveFragment : Fragment(), ITrafficSpeedListener {

    private var fade_out: Animation? = null
    private var trans_bottom_in: Animation? = null
    private var trans_zoom_in: Animation? = null
    private var trans_zoom_out: Animation? = null
    private var trans_right_out: Animation? = null
    private var trans_right_in: Animation? = null
    private var trans_top_in: Animation? = null
    private var trans_top_out: Animation? = null
    private var episodesBoxSlideUp: Animation? = null
    private var episodesBoxSlideDown: Animation? = null
    private var fade_in: Animation? = null
    var contextt: Context? = null
    var binding: FragmentLiveBinding? = null
    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null
    private var programTimeFormat: SimpleDateFormat? = null
    private var handler: Handler? = null
    private var handlerJumpChannel: Handler? = null

    private var settingsPreferences: SharedPreferences? = null
    var loginPreferencesSharedPref: SharedPreferences? = null
    private var fullScreen = false

    private var formatAllowed = false
    private var platformCode: String? = null
    private var versionCode: String? = null
    private var userKey: String? = null
    private var appKey: String? = null
    private var applicationName: String? = null
    private var packageName: String? = null
    private var usDateFormat: SimpleDateFormat? = null
    private var dateFormat: DateFormat? = null
    private var currentDate: Date = Date()

    // Initializes animations and player state required by the fragment UI.
    private fun initializeVariables() {

        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        // contextt must be set before this runs, because every animation except fadeIn and fadeOut
        // is loaded from it.
        trans_top_in = AnimationUtils.loadAnimation(contextt, R.anim.trans_top_in)
        trans_top_out = AnimationUtils.loadAnimation(contextt, R.anim.trans_top_out)
        fade_in = AnimationUtils.loadAnimation(contextt, R.anim.player_fade_in_animation)
        fade_out = AnimationUtils.loadAnimation(contextt, R.anim.player_fade_out_animation)

        trans_zoom_in = AnimationUtils.loadAnimation(contextt, R.anim.zoom_in)
        trans_zoom_out = AnimationUtils.loadAnimation(contextt, R.anim.zoom_out)
        trans_bottom_in = AnimationUtils.loadAnimation(contextt, R.anim.trans_bottom_in)
        // RTL locales use the left-edge slide animations in place of the right-edge ones.
        if (Common.isSelectedLocaleRTL(contextt)) {
            trans_right_in = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_in_left)
            trans_right_out = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_out_left)
        } else {
            trans_right_in = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_in_right)
            trans_right_out = AnimationUtils.loadAnimation(contextt, R.anim.subtitle_slide_out_right)
        }
        episodesBoxSlideUp = AnimationUtils.loadAnimation(contextt, R.anim.episodes_box_slide_up)
        episodesBoxSlideDown = AnimationUtils.loadAnimation(contextt, R.anim.episode_box_slide_down)

        // Mode 0 is Context.MODE_PRIVATE. If either lookup throws, both fields may stay null, and
        // the later ?. reads fall back to defaults.
        try {
            loginPreferencesSharedPref = requireActivity().getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                0
            )
            settingsPreferences = requireActivity().getSharedPreferences(
                AppConst.SETTINGS_SHARED_PREFERENCE,
                0
            )
        } catch (_: Exception) {
        }

        clearAudioVideoSubtitleSharedPrefs()

        prepareAllowedFormat()
        // Both handlers post to the main looper, so delayed work can touch views.
        handler = Handler(Looper.getMainLooper())
        handlerJumpChannel = Handler(Looper.getMainLooper())

        platformCode =
            Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        userKey = Common.ukde(MeasureHelper.pnm())
        // Both formats use the same pattern and Locale.US so that firstdate and seconddate are
        // written by identical rules, with ASCII digits whatever the device locale; df parses them
        // with usDateFormat.
        usDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

        appKey = Common.ukde(FileMediaDataSource.apn())
        applicationName = Common.getApplicationName(contextt)
        packageName = contextt?.packageName
        versionCode = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        var displaytxt = Common.ukde(TableLayoutBinder.aW5nIGl() + TableLayoutBinder.mu())

        // cit(contextt) is passed to Date(long) as epoch milliseconds; formatting to this pattern
        // drops the millisecond part before the comparison.
        var firstdate = usDateFormat?.format(Date(cit(contextt)))
        var seconddate = dateFormat?.format(currentDate)

        // The name and package check below runs only when df(...) on the two formatted dates is at
        // least ux(); otherwise formatAllowed keeps whatever prepareAllowedFormat() set.
        var dateai = df(usDateFormat, firstdate, seconddate)
        if (dateai >= ux()) {
            // Hide the player and show a status message when the app name or package doesn't match
            if ((!appKey.isNullOrEmpty() && !userKey.isNullOrEmpty() && applicationName != appKey)
                || packageName != userKey
            ) {
                formatAllowed = false

                // With binding still null these view updates are skipped, but formatAllowed stays
                // false.
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.visibility = View.GONE
                binding?.layoutSmartersPlayerLiveIjk?.appVideoStatus?.visibility =
                    View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.appVideoStatusText?.text =
                    displaytxt + " " + platformCode + " " + versionCode
            }
        }
        // The related-channels row is shown whether or not the check above hid the player.
        binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility = View.VISIBLE
        try {
            // Native libraries are loaded before the view is handed the player setup; a load
            // failure is ignored, so initialization continues.
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (_: Exception) {
        }


        // The pattern comes from login preferences and falls back to the default when the
        // preferences failed to load or the key is absent. A stored pattern that SimpleDateFormat
        // rejects throws here, outside any try.
        programTimeFormat = SimpleDateFormat(
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_TIME_FORMAT,
                AppConst.defaultTimeFormat
            ) ?: AppConst.defaultTimeFormat, Locale.US
        )
        fullScreen = false

        // The channel list starts hidden, matching fullScreen reset to false.
        binding?.layoutSmartersPlayerLiveIjk?.llChannelsList?.visibility = View.GONE

        setupFocusListeners()

        setupClickListeners()

        // On search category text change listener
        searchCategoryTextChangeListner()

        // On search channel text change listener
        searchChannelTextChangeListner()

        // Hand the player its animations and views
        try {
            binding?.run {
                // Arguments are positional and must follow setActivity's parameter order; any
                // exception is swallowed, which leaves the player without these views and
                // animations.
                layoutSmartersPlayerLiveIjk.videoView?.setActivity(
                    requireActivity(),
                    fade_in,
                    fade_out,
                    trans_bottom_in,
                    trans_zoom_in,
                    trans_right_out,
                    trans_top_in,
                    trans_top_out,
                    trans_right_out,
                    lifecycleScope,
                    layoutSmartersPlayerLiveIjk.hudView,
                    layoutSmartersPlayerLiveIjk.sbBrightness,
                    layoutSmartersPlayerLiveIjk.sbVolume,
                    layoutSmartersPlayerLiveIjk.tvBrightness,
                    layoutSmartersPlayerLiveIjk.tvVolume,
                    layoutSmartersPlayerLiveIjk.ivPlay,
                    layoutSmartersPlayerLiveIjk.ivPause,
                    layoutSmartersPlayerLiveIjk.videoView,
                    layoutSmartersPlayerLiveIjk.llPausePlay,
                    layoutSmartersPlayerLiveIjk.appVideoLoading,
                    layoutSmartersPlayerLiveIjk.appVideoStatus,
                    layoutSmartersPlayerLiveIjk.appVideoStatusText,
                    layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.videoRadioGroup,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.audioRadioGroup,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.subtitleRadioGroup,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvNoVideoTrack,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvNoAudioTrack,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvNoSubtitleTrack,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.tvSubFontSize,
                    layoutSmartersPlayerLiveIjk.layoutSubtitle.flSubFontSize,
                    layoutSmartersPlayerLiveIjk.rlSettingsBox,
                    layoutSmartersPlayerLiveIjk.rlEpisodesBox,
                    layoutSmartersPlayerLiveIjk.llBrightness,
                    layoutSmartersPlayerLiveIjk.llVolume,
                    layoutSmartersPlayerLiveIjk.llBottomFooterIcons,
                    layoutSmartersPlayerLiveIjk.llTopRightSetting,
                    layoutSmartersPlayerLiveIjk.llTopLeftBack,
                    layoutSmartersPlayerLiveIjk.tempView,
                    layoutSmartersPlayerLiveIjk.tvEpisodeName,
                    layoutSmartersPlayerLiveIjk.viewDialogShadow
                )
            }
        } catch (_: Exception) {
        }
    }

}
