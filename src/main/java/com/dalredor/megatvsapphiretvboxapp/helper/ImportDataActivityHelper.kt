package com.dalredor.megatvsapphiretvboxapp.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityImportDataBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ImportDataListener
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.ImportDataActivityEvents
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * Drives the import screen's progress bar and its per-section fills, and turns UI outcomes into
 * ImportDataActivityEvents for the listener. The activity and binding are held weakly, so every
 * method returns early once they are collected.
 */
class ImportDataActivityHelper  /*variables and views*/(
    act: ImportDataActivity, bd: ActivityImportDataBinding?,
    //other classes
    private val loginSharedPreferences: SharedPreferences,
    private val settingsPreferencesSharedPref: SharedPreferences,
    private val listener: ImportDataListener
) : TimeAnimator.TimeListener {
    /**
     * a weak reference to the base activity. Used to avoid leaks
     */
    private val activity: WeakReference<ImportDataActivity?> =
        WeakReference(act)
    private val binding: WeakReference<ActivityImportDataBinding?> =
        WeakReference(bd)

    private var loginType = ""
    private var oneStreamToken = ""
    private var username = ""
    private var password = ""

    private var userID: Int = -1

    //animation related variables
    private var mClipDrawableLive: ClipDrawable? = null
    private var mClipDrawableMovies: ClipDrawable? = null
    private var mClipDrawableSeries: ClipDrawable? = null
    private var mAnimator: TimeAnimator? = null

    /**
     * represent the level of animation
     */
    private var mCurrentLevel = 0

    /**
     * The default level to increment for the drawable clip effect.
     */
    private val LEVEL_INCREMENT = 400

    /**
     * max level of animation
     */
    private val MAX_LEVEL = 10000

    // custom dialog classes
    private var customDialogNoContentAvailable: CustomDialogNoContentAvailable? = null


    /**
     * This must hold "live", "movies" or "series" for onTimeUpdate and updateProgressBar to act.
     * setCurrentlyCompletedContentStatus maps other input onto these values.
     */
    var currentlyCompletedLive_Movies_Series = ""

    /**
     * Method to check if the playlist data is already downloaded in database or not
     */
    private fun checkPlaylistDownloadedStatus() {
        listener.onEvent(ImportDataActivityEvents.getImportTableCount(loginType))
    }

    private fun getLiveTVCategories() {
        // No request is sent when either stored credential is empty, even with a OneStream token.
        if (username.isNotEmpty() &&
            password.isNotEmpty()
        ) {
            listener.onEvent(
                ImportDataActivityEvents.requestCategories(
                    username,
                    password,
                    "live",
                    oneStreamToken,
                    loginType,
                    userID
                )
            )
        }
    }

    /**
     * Method to initialise other required methods and data
     */
    private fun initialize(
        act: ImportDataActivity,
        binding: ActivityImportDataBinding
    ) {
        AppConst.resumeHomeSliderInstantly = "false"
        AppConst.shouldNotifyLiveSectionForSorting = false
        AppConst.shouldNotifyMoviesSectionForSorting = false

        AppConst.shouldNotifySeriesSectionForSorting = false

        // A missing key gives "", which later blocks the category requests.
        username = loginSharedPreferences.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        password = loginSharedPreferences.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!
        // userID stays -1 if the activity has already been collected.
        activity.get()?.let { userID = Common.getUserID(it) }

        // The three backgrounds must be LayerDrawables holding a ClipDrawable under
        // R.id.clip_drawable, otherwise these casts throw ClassCastException.
        val progressLivesBackground: LayerDrawable = binding.vLiveDone.background as LayerDrawable
        val progressMoviesBackground: LayerDrawable =
            binding.vMoviesDone.background as LayerDrawable
        val progressSeriesBackground: LayerDrawable =
            binding.vSeriesDone.background as LayerDrawable

        mClipDrawableLive =
            progressLivesBackground.findDrawableByLayerId(R.id.clip_drawable) as ClipDrawable
        mClipDrawableMovies =
            progressMoviesBackground.findDrawableByLayerId(R.id.clip_drawable) as ClipDrawable
        mClipDrawableSeries =
            progressSeriesBackground.findDrawableByLayerId(R.id.clip_drawable) as ClipDrawable

        // Level 0 shows none of the clipped layer and 10000 shows all of it, so each section
        // starts empty.
        mClipDrawableLive?.level = 0
        mClipDrawableMovies?.level = 0
        mClipDrawableSeries?.level = 0

        // The animator is created but not started; only the end listeners in updateProgressBar
        // start it.
        mAnimator = TimeAnimator().apply { setTimeListener(this@ImportDataActivityHelper) }

        checkPlaylistDownloadedStatus()
    }

    /**
     * Method to proceed to another activity
     */
    private fun proceedToActivity(type: String) {
        val act = activity.get() ?: return
        val intent: Intent? = when (type) {
            "login" -> Intent(act, LoginActivity::class.java)
            "multi-user" -> Intent(act, MultiUserActivity::class.java)
            else -> null
        }

        // The intent is started after 500 ms and the activity is finished, so back does not return
        // to the import screen. An unknown type still posts the delay but opens nothing.
        Handler(Looper.getMainLooper()).postDelayed({
            intent?.let {
                act.startActivity(it)
                act.finish()
            }
        }, 500)
    }

    private fun setLogoAsLightDarkTheme(
        bind: ActivityImportDataBinding,
        act: ImportDataActivity
    ) {
        try {
            // Night mode gets logo_splash and day mode gets logo_splash_dark. Exceptions are
            // ignored and leave the logo as it was.
            if (act.let { Common.getNightMode(it) }) bind.ivLogo.setImageResource(R.drawable.logo_splash) else bind.ivLogo.setImageResource(
                R.drawable.logo_splash_dark
            )
        } catch (_: Exception) {
        }

        if (AppConst.useCustomAppBackgrounds) {
            bind.background.setBackgroundResource(R.drawable.custom_bg)
        }
    }

    //below are few required helper methods
    /**
     * Method to check for epg source and send request to api to get live tv categories
     */
    fun afterAddedImportDataStatusList() {
        val act = activity.get()
        if (act != null) {
            Common.setPlaylistUpdateStatusInBackground(act, "")

            val playlistName =
                loginSharedPreferences.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "")
            Common.setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
                act,
                true,
                userID
            )

            listener.onEvent(
                ImportDataActivityEvents.checkAndUpdateEPGSource(
                    userID,
                    Common.getCurrentAPPType(act),
                    Common.getUrlEPG(act),
                    username,
                    password,
                    oneStreamToken,
                    Common.getFormattedURL(act),
                    playlistName
                )
            )
        }
        // This runs even when the activity is gone and the EPG event was skipped.
        getLiveTVCategories()
    }

    /**
     * Method to hide the shadow behind Custom Dialogs
     */
    fun hideShadowBehindDialog() {
        val bind = binding.get() ?: return
        bind.viewDialogShadow.visibility = View.GONE
    }

    /**
     * initialising task and setting desired configurations
     */
    fun initialise() {
        // loginType and oneStreamToken are set before initialize() because it ends by sending
        // loginType in the table count request.
        val act = activity.get() ?: return
        val bind = binding.get() ?: return
        setLogoAsLightDarkTheme(bind, act)

        // A null app type is kept as "", and that is the value getImportTableCount then receives.
        loginType = Common.getCurrentAPPType(act) ?: ""

        // getting one stream api token if login type is onestream api
        if (Common.getCurrentAPPType(act).equals(
                AppConst.TYPE_ONESTREAM_API
            )
        ) {
            oneStreamToken = Common.getOneStreamToken(act)
        }

        //initialising after getting necessary/required information
        initialize(act, bind)
    }

    /**
     * Method to be called when the data has been cleared from database
     */
    fun onClearedPlaylistData() {
        hideShadowBehindDialog()
        try {
            if (customDialogNoContentAvailable != null && customDialogNoContentAvailable!!.isShowing) {
                customDialogNoContentAvailable?.dismiss()
            }
        } catch (_: Exception) {
        } finally {
            // The field is cleared even when dismiss throws, so the next show builds a new dialog.
            customDialogNoContentAvailable = null
        }

        proceedToActivity("login")
    }

    /**
     * Animation listener event
     */
    override fun onTimeUpdate(timeAnimator: TimeAnimator, totalTime: Long, deltaTime: Long) {
        // Only the section named in currentlyCompletedLive_Movies_Series is filled. The level is
        // drawn before it is raised, so one fill goes 0, 400, ... 10000 over 26 frames: 10000 /
        // 400 = 25 steps, and the frame that first draws 10000 cancels the animator. mCurrentLevel
        // is shared by all three drawables, which is why every start resets it to 0.
        if (currentlyCompletedLive_Movies_Series == "live") {
            mClipDrawableLive?.level = mCurrentLevel
            if (mCurrentLevel < MAX_LEVEL) {
                mCurrentLevel = min(MAX_LEVEL, mCurrentLevel + LEVEL_INCREMENT)
            } else {
                mAnimator?.cancel()
            }
        } else if (currentlyCompletedLive_Movies_Series == "movies") {
            mClipDrawableMovies?.level = mCurrentLevel
            if (mCurrentLevel < MAX_LEVEL) {
                mCurrentLevel = min(MAX_LEVEL, mCurrentLevel + LEVEL_INCREMENT)
            } else {
                mAnimator?.cancel()
            }
        } else if (currentlyCompletedLive_Movies_Series == "series") {
            mClipDrawableSeries?.level = mCurrentLevel
            if (mCurrentLevel < MAX_LEVEL) {
                mCurrentLevel = min(MAX_LEVEL, mCurrentLevel + LEVEL_INCREMENT)
            } else {
                mAnimator?.cancel()
            }
        }
    }

    /**
     * Method to update the progress after the movies data response has been received from the api,
     * and to request the series categories when the movies were not downloaded
     */
    fun proceedFromMovieStreamsResponse(
        isSuccessfullyDownloaded: Boolean,
        loginType: String,
        username: String,
        password: String,
        oneStreamToken: String
    ) {
        // This is set before updateProgressBar so that its end listener matches the movies branch.
        currentlyCompletedLive_Movies_Series = "movies"
        // On success the bar stops at 600, leaving 600 to 660 for the per-request movie steps. On
        // failure it goes straight to 660, which fills the movies section, and the series
        // categories are requested here.
        if (isSuccessfullyDownloaded) {
            updateProgressBar(450, 600)
        } else {
            updateProgressBar(450, 660)

            if (username.isNotEmpty() &&
                password.isNotEmpty()
            ) {
                listener.onEvent(
                    ImportDataActivityEvents.requestCategories(
                        username,
                        password,
                        "series",
                        oneStreamToken,
                        loginType,
                        userID
                    )
                )
            }
        }
    }

    /**
     * Method to set currently what content data status
     * @param type - data type like live, movies, series
     */
    fun setCurrentlyCompletedContentStatus(type: String) {
        // Any type not listed, including an empty string, is treated as "series".
        when (type) {
            "live" -> this.currentlyCompletedLive_Movies_Series = "live"
            "movies", "vod", "movie" -> this.currentlyCompletedLive_Movies_Series = "movies"
            else -> this.currentlyCompletedLive_Movies_Series = "series"
        }
    }

    /**
     * Method to show the Custom Dialog - Content not downloaded
     */
    fun showContentNotDownloadedDialog() {
        // The binding is required because the shadow behind the dialog lives in it.
        binding.get() ?: return
        val act = activity.get() ?: return
        showShadowBehindDialog()
        // The dialog cannot be dismissed by back or by an outside touch, so the user has to choose
        // retry or logout.
        customDialogNoContentAvailable = CustomDialogNoContentAvailable(act)
        customDialogNoContentAvailable!!.setCanceledOnTouchOutside(false)
        customDialogNoContentAvailable?.setCancelable(false)
        customDialogNoContentAvailable?.show()
    }

    /**
     * Method ot show the shadow behind the custom dialog
     */
    fun showShadowBehindDialog() {
        val bind = binding.get() ?: return
        bind.viewDialogShadow.visibility = View.VISIBLE
    }

    /**
     * Method to update the progress bar accordingly when the data is being downloaded
     * Progress ends for the three data type contents (live, movies, series)
     * LiveTV --> 330
     * Movies --> 660
     * Series --> 1000
     */
    fun updateProgressBar(
        fromProgressValue: Int,
        toProgressValue: Int
    ) {
        val bind = binding.get() ?: return

        val animator = ObjectAnimator.ofInt(
            bind.pbImport,
            "progress",
            *intArrayOf(fromProgressValue, toProgressValue)
        ).apply {
                addUpdateListener { animation ->
                    val progress =
                        animation.animatedValue as Int
                    // The bar runs on a 0 to 1000 scale and the label shows tenths of it, so a
                    // progress of 660 reads "66%" and 1000 reads "100%"; integer division drops
                    // the last digit.
                    bind.tvProgressPercent.text =
                        "${progress / 10}%"
                }

                when (currentlyCompletedLive_Movies_Series) {
                    "live" -> {
                        // The fill only starts when a call ends exactly at the section's end value
                        // (live 330, movies 660, series 1000). Intermediate steps such as 600 to
                        // 610 only move the bar. The section is read when the animator is built,
                        // so currentlyCompletedLive_Movies_Series must be set before calling.
                        if (toProgressValue == 330) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    // Skipping the start while a fill is running keeps that fill
                                    // from being reset to level 0 halfway. mAnimator is created in
                                    // initialize(), so a section-end animation must not finish
                                    // before initialise() has run.
                                    if (!mAnimator?.isRunning!!) {
                                        mCurrentLevel = 0
                                        mAnimator?.start()
                                    }
                                }
                            })
                        }
                    }
                    "movies" -> {
                        if (toProgressValue == 660) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    if (!mAnimator?.isRunning!!) {
                                        mCurrentLevel = 0
                                        mAnimator?.start()
                                    }
                                }
                            })
                        }
                    }
                    "series" -> {
                        if (toProgressValue == 1000) {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    if (!mAnimator?.isRunning!!) {
                                        mCurrentLevel = 0
                                        mAnimator?.start()
                                    }
                                }
                            })
                        }
                    }
                }
            }

        animator.duration = 1000
        animator.start()
    }

    /**
     * Xtream Codes Login
     * Method to increment the progress of loader bar based on the movies request number that
     * has completed request and inserted in database
     * @param moviesRequestCountNumber - movies request integer value
     * @param lastAddedMoviesListXtreamCodesSize - actual movies size (if 0 --> update stops at 66%,
     * wheereas if size > 0, then progress stops at the respective request numbers progress percentage
     * For example : 600 to 610 for request number 1, if the list size is grater than 0,
     * otherwise progress stops at 66%
     */
    fun updateProgressBarForMoviesInfo(
        moviesRequestCountNumber: Int,
        lastAddedMoviesListXtreamCodesSize: Int
    ) {
        // Request n moves from 600 + 10·(n − 1) to 600 + 10·n, e.g. request 3 goes from 620 to 630
        // and request 6 lands on 660. An empty list jumps straight to 660, which ends the movies
        // section and starts its fill. Numbers outside 1 to 6 leave the bar unchanged.
        when (moviesRequestCountNumber) {
            1 ->
                if (lastAddedMoviesListXtreamCodesSize == 0) updateProgressBar(
                    600,
                    660
                ) else updateProgressBar(600, 610)
            2 ->
                if (lastAddedMoviesListXtreamCodesSize == 0) updateProgressBar(
                    610,
                    660
                ) else updateProgressBar(610, 620)
            3 ->
                if (lastAddedMoviesListXtreamCodesSize == 0) updateProgressBar(
                    620,
                    660
                ) else updateProgressBar(620, 630)
            4 ->
                if (lastAddedMoviesListXtreamCodesSize == 0) updateProgressBar(
                    630,
                    660
                ) else updateProgressBar(630, 640)
            5 ->
                if (lastAddedMoviesListXtreamCodesSize == 0) updateProgressBar(
                    640,
                    660
                ) else updateProgressBar(640, 650)
            6 ->
                if (lastAddedMoviesListXtreamCodesSize == 0) updateProgressBar(
                    650,
                    660
                ) else updateProgressBar(650, 660)
        }
    }

    /**
     * OneStream Login
     * Method to increment the progress of loader bar based on the movies request number that
     * has completed request and inserted in database
     * @param moviesRequestCountNumber - movies request integer value
     * @param lastAddedMoviesListOneStreamAPISize- actual movies size (if 0 --> update stops at 66%,
     * wheereas if size > 0, then progress stops at the respective request numbers progress percentage
     * For example : 600 to 610 for request number 1, if the list size is grater than 0,
     * otherwise progress stops at 66%
     */

    fun updateProgressBarForMoviesInfoOneStream(
        moviesRequestCountNumber: Int,
        lastAddedMoviesListOneStreamAPISize: Int
    ) {
        // Same steps as the Xtream Codes variant: request n covers 600 + 10·(n − 1) to 600 + 10·n,
        // and an empty list jumps to 660.
        when (moviesRequestCountNumber) {
            1 ->
                if (lastAddedMoviesListOneStreamAPISize == 0) updateProgressBar(
                    600,
                    660
                ) else updateProgressBar(600, 610)
            2 ->
                if (lastAddedMoviesListOneStreamAPISize == 0) updateProgressBar(
                    610,
                    660
                ) else updateProgressBar(610, 620)
            3 ->
                if (lastAddedMoviesListOneStreamAPISize == 0) updateProgressBar(
                    620,
                    660
                ) else updateProgressBar(620, 630)
            4 ->
                if (lastAddedMoviesListOneStreamAPISize == 0) updateProgressBar(
                    630,
                    660
                ) else updateProgressBar(630, 640)
            5 ->
                if (lastAddedMoviesListOneStreamAPISize == 0) updateProgressBar(
                    640,
                    660
                ) else updateProgressBar(640, 650)
            6 ->
                if (lastAddedMoviesListOneStreamAPISize == 0) updateProgressBar(
                    650,
                    660
                ) else updateProgressBar(650, 660)

        }


    }

    /**
     * Xtream Codes Login
     * Method to increment the progress of loader bar based on the series request number that
     * has completed request and inserted in database
     * @param seriesRequestCountNumber - series request integer value
     * @param lastAddedSeriesListXtreamCodesSize - actual series size (if 0 --> update stops at 100%,
     * wheereas if size > 0, then progress stops at the respective request numbers progress percentage
     * For example : 940 to 950 for request number 1, if the list size is grater than 0,
     * otherwise progress stops at 100%
     */
    //xtream codes
    fun updateProgressBarForSeriesInfo(
        seriesRequestCountNumber: Int,
        lastAddedSeriesListXtreamCodesSize: Int
    ) {
        // Request n moves from 940 + 10·(n − 1) to 940 + 10·n, e.g. request 1 goes from 940 to 950
        // and request 6 lands on 1000. An empty list jumps straight to 1000, which ends the series
        // section and starts its fill. Numbers outside 1 to 6 do nothing.
        when (seriesRequestCountNumber) {
            1 ->
                if (lastAddedSeriesListXtreamCodesSize == 0) updateProgressBar(
                    940,
                    1000
                ) else updateProgressBar(940, 950)
            2 ->
                if (lastAddedSeriesListXtreamCodesSize == 0) updateProgressBar(
                    950,
                    1000
                ) else updateProgressBar(950, 960)
            3 ->
                if (lastAddedSeriesListXtreamCodesSize == 0) updateProgressBar(
                    960,
                    1000
                ) else updateProgressBar(960, 970)
            4 ->
                if (lastAddedSeriesListXtreamCodesSize == 0) updateProgressBar(
                    970,
                    1000
                ) else updateProgressBar(970, 980)
            5 ->
                if (lastAddedSeriesListXtreamCodesSize == 0) updateProgressBar(
                    980,
                    1000
                ) else updateProgressBar(980, 990)
            6 ->
                if (lastAddedSeriesListXtreamCodesSize == 0) updateProgressBar(
                    990,
                    1000
                ) else updateProgressBar(990, 1000)
        }

    }

    /**
     * OneStream Login
     * Method to increment the progress of loader bar based on the series request number that
     * has completed request and inserted in database
     * @param seriesRequestCountNumber - series request integer value
     * @param lastAddedSeriesListOneStreamAPISize- actual series size (if 0 --> update stops at 100%,
     * wheereas if size > 0, then progress stops at the respective request numbers progress percentage
     * For example : 940 to 950 for request number 1, if the list size is grater than 0,
     * otherwise progress stops at 100%
     */
    fun updateProgressBarForSeriesInfoOneStream(
        seriesRequestCountNumber: Int,
        lastAddedSeriesListOneStreamAPISize: Int
    ) {
        // Same steps as the Xtream Codes variant, from 940 up to 1000, with an empty list jumping
        // to 1000.
        when (seriesRequestCountNumber) {
            1 ->
                if (lastAddedSeriesListOneStreamAPISize == 0) updateProgressBar(
                    940,
                    1000
                ) else updateProgressBar(940, 950)
            2 ->
                if (lastAddedSeriesListOneStreamAPISize == 0) updateProgressBar(
                    950,
                    1000
                ) else updateProgressBar(950, 960)
            3 ->
                if (lastAddedSeriesListOneStreamAPISize == 0) updateProgressBar(
                    960,
                    1000
                ) else updateProgressBar(960, 970)
            4 ->
                if (lastAddedSeriesListOneStreamAPISize == 0) updateProgressBar(
                    970,
                    1000
                ) else updateProgressBar(970, 980)
            5 ->
                if (lastAddedSeriesListOneStreamAPISize == 0) updateProgressBar(
                    980,
                    1000
                ) else updateProgressBar(980, 990)
            6 ->
                if (lastAddedSeriesListOneStreamAPISize == 0) updateProgressBar(
                    990,
                    1000
                ) else updateProgressBar(990, 1000)
        }
    }

    /**
     * Custom Dialog - Content Not Downloaded, used when none of the downloaded content has no data
     */
    inner class CustomDialogNoContentAvailable(c: Activity) : Dialog(c) {

        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvMessage: TextView? = null
        var tvTitle: TextView? = null
        var tvLogout: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvLogout = findViewById(R.id.tv_logout)

            // If either reference has been cleared, the texts and both click listeners are never
            // set.
            val act = activity.get() ?: return
            val bind = binding.get() ?: return

            if (AppConst.MULTIDNS_ACTIVE && AppConst.MULTIUSER_ACTIVE) {
                tvLogout?.text = act.getString(R.string.cancel)
            }

            tvMessage?.text = act.getString(R.string.you_playlist_does_not_have_any_movie_or_series_do_you_want_to_import_it_again)
            tvTitle?.text = act.getString(R.string.playlist_is_empty)

            btnRetry?.requestFocus()

            // This resets the bar, the label and all three fills to empty before restarting the
            // import from the live categories.
            btnRetry?.setOnClickListener { view: View? ->
                bind.pbImport.progress = 0
                bind.tvProgressPercent.text = "0%"
                mCurrentLevel = 0
                mClipDrawableLive?.level = 0
                mClipDrawableMovies?.level = 0
                mClipDrawableSeries?.level = 0
                dismiss()
                bind.viewDialogShadow.visibility = View.GONE
                getLiveTVCategories()
            }

            // With both multi-DNS and multi-user on, this button only leaves for the multi-user
            // screen and keeps the stored login. Its label was changed to cancel for that case.
            btnLogout?.setOnClickListener { view: View? ->
                if (AppConst.MULTIDNS_ACTIVE && AppConst.MULTIUSER_ACTIVE) {
                    dismiss()
                    proceedToActivity("multi-user")
                } else {
                    // Both preference files are cleared before the delete event. userID and
                    // loginType are already held in fields, so the event still carries them. The
                    // dialog stays open here; onClearedPlaylistData is what dismisses it and moves
                    // to login.
                    loginSharedPreferences.edit()?.clear()?.apply()
                    settingsPreferencesSharedPref.edit()?.clear()?.apply()
                    listener.onEvent(
                        ImportDataActivityEvents.deleteCurrentPlaylistData(
                            userID,
                            loginType,
                            "user"
                        )
                    )
                }
            }
        }
    }
}
