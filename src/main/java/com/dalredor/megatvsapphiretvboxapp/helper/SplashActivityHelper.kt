/*
 * Drives the splash screen for SplashActivity, reading the activity and its binding through weak
 * references so each step quietly skips once they are gone. init sets the logo for the current
 * theme, arranges playlist images, then checks whether the device is a TV. Off a TV, a dialog that
 * cannot be cancelled offers only to close the app. On a TV, the launch intent's title, message
 * and image extras are saved and the splash either plays a video or shows the logo. When the video
 * ends or a delay passes, listener.onCheckUserAndProceed runs on the main thread, and
 * proceedToActivity turns a route string into the next activity.
 */
package com.dalredor.megatvsapphiretvboxapp.helper

import android.app.Activity
import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivitySplashBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.SplashEventListener
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.lang.ref.WeakReference

class SplashActivityHelper(
    private val act: SplashActivity,
    private val bd: ActivitySplashBinding?,
    private val listener: SplashEventListener) {

    private val activity = WeakReference(act)
    private val binding = WeakReference(bd)

    /**
     * Starts true, so a failed or missing Leanback lookup treats the device as a TV.
     */
    private var isDeviceTypeTV = true
    /**
     * Delay in milliseconds before onCheckUserAndProceed fires: 1700 when the logo is shown or the
     * video fails, 0 once the video has played to its end.
     */
    private var SPLASH_DISPLAY_LENGTH = 1700
    private var shouldDisplayPlayListAuthorizingMessage = true
    /**
     * Video offset in milliseconds applied when the video is prepared; 0 plays from the start, any
     * other value holds the video paused at that point.
     */
    var position = 0

    /**
     * Filled by checkIntentData and forwarded to the next activity; they stay empty when the
     * launch intent lacked the extras.
     */
    private var intentTitle = ""
    private var intentMessage = ""
    private var intentImageUrl = ""

    /**
     * False while the splash video is shown and true once the logo is shown instead, as set by the
     * two layout toggles below.
     */
    val shouldDisplayPlayListAuthorizingMessageValue: Boolean
        get() = shouldDisplayPlayListAuthorizingMessage

    // Dialog warning the user that the app is opened on a Mobile Device/Tablet
    inner class CustomDialogAlertUserAboutMobileDevice(private val c: Activity) : Dialog(c) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_show_alert_dialog_mobile)

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)

            tvTitle?.text = "Alert!"
            tvMessage?.text = "For Best user experience, ${c.getString(R.string.app_name)} app is designed for TV devices specifically. It is not optimized for touch screen devices(Mobile/Tablet)."
            tvNegativeButton?.text = "Exit"

            // With the exit button hidden, btnCancel, whose label is set to Exit, is the only
            // action: it closes the dialog and finishes the activity.
            btnExit?.visibility = View.GONE
            btnCancel?.requestFocus()
            btnExit?.setOnClickListener { dismiss() }
            btnCancel?.setOnClickListener {
                dismiss()
                c.finish()
            }
        }
    }

    private fun alertUserOnMobileDevice(activity: Activity){
        val cdd = CustomDialogAlertUserAboutMobileDevice(activity)
        // Together with the Back key listener, neither Back nor a touch outside closes the dialog,
        // leaving its button as the only way out.
        cdd.setCancelable(false)
        cdd.setCanceledOnTouchOutside(false)
        cdd.show()
        // Returning true for KEYCODE_BACK consumes both its down and up events, the same rule
        // KeyCodeBackListener applies.
        cdd.setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface?, keycode: Int, event: KeyEvent? ->
            keycode == KeyEvent.KEYCODE_BACK })
    }

    private fun checkAppOpenedOnTVOrMobile(){
        try {
            val context = activity.get()
            context?.let {
                val packageManager = context.packageManager
                // A device reporting Leanback counts as a TV; a null package manager keeps true,
                // and an exception leaves the earlier value.
                isDeviceTypeTV = packageManager?.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ?: true
            }
        } catch (e: Exception) {}

        activity.get()?.let {
            // another check to detect mobile/tablet devices
            if (!isDeviceTypeTV) {
                val uiModeManager = it
                    .getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                if (uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION) {
                    isDeviceTypeTV = false
                }
                else isDeviceTypeTV = true
            }

            // The mobile path only shows the dialog and starts no timer, so onCheckUserAndProceed
            // is never scheduled there.
            if (!isDeviceTypeTV) alertUserOnMobileDevice(it)
            else {
                // read the launch intent extras
                val intent = it.intent
                checkIntentData(intent)
                proceedUserAhead(it)
            }
        }
    }

    /**
     * reads the optional title, message and image extras of the launch intent
     */
    private fun checkIntentData(intent: Intent) {

        try {
            // Title and message are kept only when both are present; with a title alone all three
            // fields stay empty, and the image is read only after that test passes.
            if (intent.hasExtra("title") && intent.hasExtra("message")) {
                intentTitle = intent.getStringExtra("title") ?: ""
                intentMessage = intent.getStringExtra("message") ?: ""
                if (intent.hasExtra("img")) {
                    intentImageUrl = intent.getStringExtra("img") ?: ""
                }
            }
        }catch (e: Exception){}

    }

    private fun initcontrol() {
            // A new main-looper Handler is made per call, so the callback runs on the UI thread
            // after the current delay; each call schedules one more callback.
            Handler(Looper.getMainLooper()).postDelayed({ listener.onCheckUserAndProceed() },
                SPLASH_DISPLAY_LENGTH.toLong())
    }

    private fun playSplashVideo(binding: ActivitySplashBinding, activity: SplashActivity){

        try {
            // If switching to the video layout throws, the logo is shown and the check is
            // scheduled with the default 1700 ms; the listeners below are still attached.
            videoLayoutVisible(binding)
        } catch (e: java.lang.Exception) {
            videoLayoutHide(binding)
            SPLASH_DISPLAY_LENGTH = 1700
            initcontrol()
        }

        binding.videoSplash.setOnCompletionListener {
            // Playback reached its end, so the check is scheduled with no further wait.
            SPLASH_DISPLAY_LENGTH = 0
            initcontrol()
        }
        binding.videoSplash.setOnPreparedListener {
            // A nonzero position is sought and held paused, and the check is scheduled with the
            // current delay rather than waiting for playback to complete.
            binding.videoSplash.seekTo(position)
            if (position == 0) {
                binding.videoSplash.start()
            } else {
                binding.videoSplash.pause()
                initcontrol()
            }
        }

    }

    /**
     * hides the authorization views, then plays the splash video
     * or waits before checking the user
     */
    private fun proceedUserAhead(splashActivity: SplashActivity) {

        binding.get()?.let {
            // hide
            it.containerCheckAuthorization.visibility = View.GONE
            it.llTagline.visibility = View.GONE

            // check splash screen video is enabled
            // play video in splash screen
            if (AppConst.SPLASH_SCREEN_VIDEO){
                playSplashVideo(it, splashActivity)
            }
            else{
                videoLayoutHide(it)
                initcontrol()
            }
        }

    }

    private fun setLogoAsLightDarkTheme(
        activitySplashBinding: ActivitySplashBinding,
        act: SplashActivity){

        try {
            // night mode
            if (Common.getNightMode(act)) {
                activitySplashBinding.ivLogo.setImageResource(R.drawable.logo_splash)
            } else { // light mode
                activitySplashBinding.ivLogo.setImageResource(R.drawable.logo_splash_dark)
            }
        }catch (e: Exception){}

        // check if the app has background option
        if (AppConst.useCustomAppBackgrounds){
            // Applied even when the logo step above threw, since that exception is caught before
            // this check.
            activitySplashBinding.background.setBackgroundResource(R.drawable.custom_bg)
        }

    }

    // hide video
    private fun videoLayoutHide(binding: ActivitySplashBinding){
        // Also marks the playlist authorizing message as allowed, keeping the flag in step with
        // which view is visible.
        shouldDisplayPlayListAuthorizingMessage = true
        binding.videoSplash.visibility = View.GONE
        binding.ivLogo.visibility = View.VISIBLE
    }

    // show video
    private fun videoLayoutVisible(binding: ActivitySplashBinding){
        shouldDisplayPlayListAuthorizingMessage = false
        binding.videoSplash.visibility = View.VISIBLE
        binding.ivLogo.visibility = View.GONE
    }

    /**
     * Called by the owner to start the flow; the device check runs last because it leads straight
     * into the dialog, the video or the timer.
     */
    fun init(){
        // set logo light/dark mode
        activity.get()?.let {act ->
            binding.get()?.let { bd ->
                setLogoAsLightDarkTheme(bd, act)
            }
        }

        // store the playlist images
        // in array list
        Common.arrangePlaylistImagesArray()

        // check the app is launched from Mobile Device or TV
        // if user is on mobile then he will get warning that app is no supported on mobile devices
        // if user is on TV, then he will be redirected to the further processes and screens
        checkAppOpenedOnTVOrMobile()
    }

    /*
     * 1) proceedTo method will check where the user should go
     * 2) for any other route, if multiuser and multidns is enabled then redirect user to multiuser activity
     * 3) if multiuser and multidns is not enabled then redirect user to login activity
     */
    fun proceedToActivity(route: String) {
        // Nothing happens if the activity reference has been cleared.
        activity.get()?.let {
            // Each known route starts its activity, finishes the splash activity and returns, so
            // the fallback below runs only for other strings.
            when(route) {
                "login" -> {
                    it.startActivity(
                        Intent(
                            it, LoginActivity::class.java)
                            .putExtra(AppConst.INTENT_TITLE, intentTitle)
                            .putExtra(AppConst.INTENT_MESSAGE, intentMessage)
                            .putExtra(AppConst.INTENT_IMAGE, intentImageUrl))
                    it.finish()
                    return
                }
                "dashboard" -> {
                    it.startActivity(
                        Intent(
                            it, DashboardTVActivity::class.java)
                            .putExtra(AppConst.INTENT_TITLE, intentTitle)
                            .putExtra(AppConst.INTENT_MESSAGE, intentMessage)
                            .putExtra(AppConst.INTENT_IMAGE, intentImageUrl))
                    it.finish()
                    return
                }
                "multi-user" -> {
                    it.startActivity(
                        Intent(
                            it,
                            MultiUserActivity::class.java)
                            .putExtra(AppConst.INTENT_TITLE, intentTitle)
                            .putExtra(AppConst.INTENT_MESSAGE, intentMessage)
                            .putExtra(AppConst.INTENT_IMAGE, intentImageUrl))
                    it.finish()
                    return
                }
                "import" -> {
                    // Unlike the other routes, import passes none of the saved intent extras.
                    it.startActivity(Intent(it, ImportDataActivity::class.java))
                    it.finish()
                    return
                }
            }

            // The fallback recurses once into a known route: with MULTIDNS_ACTIVE true and
            // MULTIUSER_ACTIVE false, a route such as "home" goes to login.
            if (AppConst.MULTIDNS_ACTIVE && AppConst.MULTIUSER_ACTIVE){
                proceedToActivity("multi-user")
            }
            else{
                proceedToActivity("login")
            }

        }
    }

}
