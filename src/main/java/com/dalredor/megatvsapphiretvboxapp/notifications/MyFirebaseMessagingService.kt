/*
 * Receives Firebase Cloud Messaging pushes and turns each one into either an update signal or an
 * on-screen overlay dialog that a remote's D-pad can navigate. handleIntent reads the raw intent
 * extras, but only when the process is neither foreground nor visible. onMessageReceived reads the
 * parsed RemoteMessage. Both paths send fixed update titles to the update status and every other
 * title to showPushNotificationDialog. The dialog is a window-manager overlay; its OK, Dismiss and
 * options controls, the back key and a ten-second countdown all close it through removeWindow. Two
 * pieces of state are shared: the dialogTimers map, linking each overlay view to its countdown,
 * and a flag set by whichever receive path ran last, which decides what OK does.
 */
package com.dalredor.megatvsapphiretvboxapp.notifications

import androidx.core.content.res.ResourcesCompat
import androidx.work.WorkManager
import androidx.work.OneTimeWorkRequest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.CustomWorkManagerClass
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
class MyFirebaseMessagingService : FirebaseMessagingService() {
    // Attributes
    /**
     * Auto-dismiss timer of each shown dialog, keyed by its view.
     */
    private val dialogTimers = HashMap<View?, CountDownTimer>()

    /**
     * Set by the receive path and read only when OK is clicked, not when the dialog is built. True
     * after onMessageReceived makes OK broadcast the content into the running app; false after the
     * background path makes OK start SplashActivity in a new task. An older dialog still open
     * therefore follows whichever path ran most recently.
     */
    private var isViewNotificationClickedWhenAppForeground: Boolean = false

    // Notification Views
    private var NOTIFICATION_AUTO_DISMISS_AFTER_MILLIS: Long = 10000

    /**
     * Tick interval; each tick only checks whether removeWindow has already dropped this timer
     * from dialogTimers.
     */
    private var NOTIFICATION_TIMER_STEP_COUNT: Long = 1000

    /**
     * Tag of the dialog control that most recently gained focus, written by
     * OnFocusChangeAccountListener; losing focus does not clear it.
     */
    private var selectedButton = ""

    // Overrides
    override fun handleIntent(intent: Intent?) {
        // super runs first, so the library's default handling of the intent is done before the
        // extras below are inspected.
        super.handleIntent(intent)

        // Checking if App is in Background for running Tasks
        var appState = ""
        try {
            // getMyMemoryState fills this object with the importance of this app's own process.
            // IMPORTANCE_FOREGROUND and IMPORTANCE_VISIBLE both count as foreground; any other
            // importance, or an exception here, leaves appState empty, and the background path
            // below runs.
            val appProcessInfo: ActivityManager.RunningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(appProcessInfo)
            appState =
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    "foreground"
                } else {
                    ""
                }
        } catch (e: java.lang.Exception) {
        }

        // In the foreground this method does nothing more, and in this class only
        // onMessageReceived reacts to the push.
        if (appState != "foreground") {
            // extract data from the payload while the app is in the background
            SmartersLog.e("firebasee", "handleIntent() called")
            intent?.let {
                try {
                    if (intent.extras != null && intent.extras?.keySet() != null) {
                        val keys: Set<String> =
                            intent.extras?.keySet()
                                ?: HashSet<String>()
                        var title: String = ""
                        var body: String = ""
                        var customBody: String = ""
                        var img: String = ""
                        // Keys are matched ignoring case. A null value leaves its field empty, and
                        // if two keys differ only in case, the last one iterated wins. Example:
                        // extras gcm.notification.title = News and custombody = Hello give title
                        // News, body empty, customBody Hello and img empty.
                        val keyIterator: Iterator<String> = keys.iterator()
                        while (keyIterator.hasNext()) {
                            val key: String = keyIterator.next()
                            val value: Any? = intent.extras?.get(key)
                            if (key.equals("gcm.notification.title", ignoreCase = true)) {
                                if (value != null) {
                                    title = value.toString()
                                }
                            } else if (key.equals("gcm.notification.body", ignoreCase = true)) {
                                if (value != null) {
                                    body = value.toString()
                                }
                            } else if (key.equals("custombody", ignoreCase = true)) {
                                if (value != null) {
                                    customBody = value.toString()
                                }
                            } else if (key.equals("gcm.notification.image", ignoreCase = true)) {
                                if (value != null) {
                                    img = value.toString()
                                }
                            }
                        }

                        // Only this exact title, ignoring case, is treated as an update signal on
                        // the background path. Any other title of a notification message,
                        // including an empty one, shows the dialog.
                        if (title.equals("This app has been updated in the background.", ignoreCase = true))
                        {
                            // Marks the panel API update as pending and enqueues one run of
                            // CustomWorkManagerClass; no dialog is shown for this title.
                            Common.setSBPPanelAPIUpdateStatus(this, true)

                            val oneTimeWorkRequest = OneTimeWorkRequest.Builder(CustomWorkManagerClass::class.java).build() as OneTimeWorkRequest

                            WorkManager.getInstance(applicationContext).enqueue(oneTimeWorkRequest)
                        }
                        else {
                            // Dialogs shown from the background path make OK launch SplashActivity
                            // instead of broadcasting.
                            isViewNotificationClickedWhenAppForeground = false
                            // The dialog appears only if at least one extra key starts with
                            // gcm.notification., so a push whose extras carry only data keys shows
                            // nothing here.
                            if (keys.any { it.startsWith("gcm.notification.", ignoreCase = true) })
                                showPushNotificationDialog(title, body, customBody, img)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        SmartersLog.e("firebasee", "onMessageReceived() called")

        try {
            // Missing notification fields become empty strings. imageUrl is a nullable Uri, and
            // toString on a null receiver yields the text null. So with no image, img is the
            // four-letter string null, and that text is what later reaches
            // AppConst.NOTIFICATION_IMAGE or the img extra.
            val title: String = message.notification?.title ?: ""
            val body: String = message.notification?.body ?: ""
            val customBody: String = message.data["custombody"] ?: ""
            val img: String = message.notification?.imageUrl.toString()

            // Either of two fixed titles, compared ignoring case, counts as an update signal. It
            // sets the status and notifies in-process receivers instead of showing a dialog. Any
            // other title, including an empty one, shows the dialog.
            if (title.equals("8333whmcssmarters156168514", ignoreCase = true) || title.equals(
                    "This app has been updated in the background.",
                    ignoreCase = true
            )
            ) {
                try {
                    Common.setSBPPanelAPIUpdateStatus(this, true)

                    // Sent through LocalBroadcastManager, so only receivers registered inside this
                    // process for ACTION_UPDATE_SBP_ANNOUNCEMENTS get it.
                    val intent = Intent(AppConst.ACTION_UPDATE_SBP_ANNOUNCEMENTS)
                    intent.action = AppConst.ACTION_UPDATE_SBP_ANNOUNCEMENTS
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                } catch (_: Exception) {
                }
            } else {
                // Set before the dialog is shown, so OK on this dialog broadcasts instead of
                // launching an activity.
                isViewNotificationClickedWhenAppForeground = true
                SmartersLog.e("push_noti", "showing push notification dialog")
                showPushNotificationDialog(title, body, customBody, img)
            }
        } catch (_: Exception) {}
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    // Push Notification Dialog
    fun showPushNotificationDialog(
        title: String,
        message: String, messageTextHTML: String, image: String
    ) {
        SmartersLog.e("push_noti", "inside showPushNotificationDialog()")
        // Below API 23, or without the draw-over-other-apps permission, the method returns without
        // showing anything or starting a timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {

            // All view and window-manager work runs on the main looper. The three locals are vars
            // declared before the views exist. The back-key override and the click lambdas capture
            // them, so they read the values assigned further down.
            Handler(Looper.getMainLooper()).post {
                var notificationView: View? = null
                var rootContainer: ConstraintLayout? = null
                var popupWindow: PopupWindow? = null

                try {
                    val windowManager = getSystemService(
                        WINDOW_SERVICE
                    ) as WindowManager

                    SmartersLog.e("push_noti", "creating push notification dialog")

                    // set the layout parameters of the window
                    val params: WindowManager.LayoutParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on. Neither
                        // branch sets FLAG_NOT_FOCUSABLE, so the window can take key focus, which
                        // D-pad navigation and the back-key override rely on. FLAG_NOT_TOUCH_MODAL
                        // lets touches outside the window reach whatever lies beneath it.
                        @Suppress("DEPRECATION")
                        WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, // Display it on top of other application windows
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,  // Make the underlying application window visible through any transparent parts
                            PixelFormat.TRANSPARENT
                        )
                    } else {
                        // TYPE_PHONE is used as the overlay type before API 26; size, flags and
                        // format match the branch above.
                        @Suppress("DEPRECATION")
                        WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSPARENT
                        )
                    }
                    // Anchors the window to the top end corner, flush with the end edge and 100 px
                    // below the top.
                    params?.gravity = Gravity.TOP or Gravity.END
                    params?.x = 0
                    params?.y = 100


                    // Root that closes the notification window on the back key
                    val mFrameLayout = object : LinearLayout(this)
                    {
                        override fun dispatchKeyEvent(event: KeyEvent?): Boolean
                        {
                            // Only the key-up of BACK closes the window, and that event is
                            // consumed. Its key-down and every other key go on to the children for
                            // normal focus movement.
                            if (event?.keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP)
                            {
                                this@MyFirebaseMessagingService.removeWindow(rootContainer, windowManager, notificationView)
                                return true
                            }
                            return super.dispatchKeyEvent(event)
                        }
                    }

                    // Inflate the layout using LayoutInflater
                    val inflater = View.inflate(this, R.layout.layout_push_notification_tv, mFrameLayout)
                    // View.inflate with a non-null root attaches the layout to mFrameLayout and
                    // returns that root. notificationView is therefore the wrapper LinearLayout,
                    // which is the view added to and removed from the window, and whose
                    // dispatchKeyEvent sees the back key. rootContainer is the inner
                    // ConstraintLayout, which the fade animates.
                    notificationView = inflater
                    rootContainer = notificationView?.findViewById(R.id.root_container)

                    val tvTitle: TextView? = notificationView?.findViewById(R.id.tv_title)
                    val tvMessage: TextView? = notificationView?.findViewById(R.id.tv_message)
                    val btnOK: TextView? = notificationView?.findViewById(R.id.btn_ok)
                    val btnDismiss: TextView? = notificationView?.findViewById(R.id.btn_dismiss)
                    val optionsMenu: LinearLayout? = notificationView?.findViewById(R.id.options_menu)

                    // Making the three controls focusable lets the remote's D-pad move between
                    // them.
                    btnOK?.isFocusable = true
                    btnDismiss?.isFocusable = true
                    optionsMenu?.isFocusable = true

                    tvTitle?.text = title
                    tvMessage?.text = message

                    // Each control gets its own listener instance. Styling is chosen by the view's
                    // tag, not by which listener is attached.
                    btnOK?.onFocusChangeListener = OnFocusChangeAccountListener()
                    btnDismiss?.onFocusChangeListener = OnFocusChangeAccountListener()
                    optionsMenu?.onFocusChangeListener = OnFocusChangeAccountListener()

                    btnDismiss?.setOnClickListener {
                        removeWindow(rootContainer, windowManager, notificationView)
                    }

                    btnOK?.setOnClickListener {
                        // The window is removed before either branch, so the dialog closes even if
                        // the hand-off below fails.
                        removeWindow(rootContainer, windowManager, notificationView)

                        if (isViewNotificationClickedWhenAppForeground) {
                            try {
                                // The content travels through static AppConst fields, and the
                                // broadcast only signals that they are set. The custombody text,
                                // not the plain body, is passed as the message.
                                AppConst.NOTIFICATION_TITLE = title
                                AppConst.NOTIFICATION_MESSAGE = messageTextHTML
                                AppConst.NOTIFICATION_IMAGE = image

                                val intent = Intent(AppConst.ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND)
                                intent.action = AppConst.ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                            } catch (_: Exception) {
                            }
                        } else {
                            // Opens SplashActivity in a new task with title, the custombody text
                            // and the image text as extras.
                            launchSmartersProAndDisplayNotificationContent(title, messageTextHTML, image)
                        }
                    }

                    optionsMenu?.setOnClickListener { view ->
                        SmartersLog.e("push_noti", "options menu clicked")
                        try {
                            // Inflate the custom layout for the popup menu
                            val inflater = LayoutInflater.from(view.context)
                            // The layout is inflated with a null parent, so the XML root's layout
                            // params are not applied; the popup size comes from the dimension
                            // resources instead.
                            val popupView: View =
                                inflater.inflate(R.layout.custom_menu_notification_window, null)
                            SmartersLog.e("push_noti", "popupView inflated")

                            // Popup size from dimension resources
                            val dynamicWidth =
                                resources.getDimensionPixelSize(R.dimen.notification_popup_width)
                            val dynamicHeight =
                                resources.getDimensionPixelSize(R.dimen.notification_popup_height)

                            SmartersLog.e("push_noti", "setting width: $dynamicWidth")
                            SmartersLog.e("push_noti", "setting height: $dynamicHeight")

                            // Create the popup window
                            popupWindow = PopupWindow(popupView, dynamicWidth, dynamicHeight, true)
                            // The fourth constructor argument makes the popup focusable, so it
                            // takes D-pad and back-key input while open. It is shown 100 px to the
                            // left of and 10 px below the options control.
                            SmartersLog.e("push_noti", "popupView initialied")

                            val option1: TextView = popupView.findViewById(R.id.option1)

                            option1.setOnClickListener {
                                try {
                                    SmartersLog.e("push_noti", "option1 clicked")
                                    // Opens the system overlay-permission screen for this app,
                                    // then closes the notification window.
                                    launchSystemDialogForPermissionChange()

                                    removeWindow(rootContainer, windowManager, notificationView)
                                } catch (_: Exception) {
                                }
                            }

                            // Show the popup window below the button
                            popupWindow?.showAsDropDown(view, -100, 10, Gravity.CENTER)
                            SmartersLog.e("push_noti", "popupWindow?.showAsDropDown called")
                        } catch (e: Exception) {
                            SmartersLog.e("push_noti", "inside exception")
                            println("exception: " + e.message)
                        }
                    }

                    try {
                        // If addView throws, the failure is swallowed, and the focus request and
                        // the timer below still run.
                        windowManager.addView(notificationView, params)
                        SmartersLog.e("push_noti", "windowManager.addView called")
                    } catch (_: Exception) {
                    }
                    // Focus starts on OK, so the remote's centre key accepts at once.
                    btnOK?.requestFocus()
                    SmartersLog.e("push_noti", "btnOK?.requestFocus()")

                    // Starts the auto-dismiss countdown for this particular view and registers it
                    // in dialogTimers.
                    runCountDownTimerAndVerifyCodeAtIntervalOf5Sec(
                        rootContainer, windowManager, notificationView
                    )
                } catch (e: Exception) {
                    e.message
                }
            }
        }
    }


    // Inner OnFocusChangeListener Class
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, focus: Boolean) {
            // On focus gain the tagged control gets a focused background and white text or icon;
            // on focus loss the unfocused background and black return. A view with no tag or any
            // other tag is left unstyled. OK and Dismiss are cast to TextView, and the options
            // menu to a LinearLayout holding icon_menu, so one of these tags on a view of another
            // type throws ClassCastException.
            if (focus) {
                if (v.tag != null && v.tag == "btn_ok") {
                    selectedButton = "btn_ok"
                    v.setBackgroundResource(R.drawable.shape_window_notification_button_focused)
                    (v as TextView).setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (v.tag != null && v.tag == "btn_dismiss") {
                    selectedButton = "btn_dismiss"
                    v.setBackgroundResource(R.drawable.shape_window_notification_button_focused)
                    (v as TextView).setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (v.tag != null && v.tag == "options_menu") {
                    SmartersLog.e("push_noti", "current focus options_menu")
                    selectedButton = "options_menu"

                    // apply background
                    v.setBackgroundResource(R.drawable.shape_window_options_menu_bg_focused)

                    // apply icon color
                    val iconOptionsMenu: ImageView = (v as LinearLayout).findViewById(R.id.icon_menu)

                    // SRC_IN paints the colour only over the icon's opaque pixels, so its shape is
                    // kept.
                    iconOptionsMenu.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
            } else {
                if (v.tag != null && v.tag == "btn_ok") {
                    v.setBackgroundResource(R.drawable.shape_window_notification_button_unfocused)
                    (v as TextView).setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.black,
                            null
                        )
                    )
                } else if (v.tag != null && v.tag == "btn_dismiss") {
                    v.setBackgroundResource(R.drawable.shape_window_notification_button_unfocused)
                    (v as TextView).setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.black,
                            null
                        )
                    )
                } else if (v.tag != null && v.tag == "options_menu") {
                    // apply background
                    v.setBackgroundResource(R.drawable.shape_window_options_menu_bg_unfocused)

                    // apply icon color
                    val iconOptionsMenu: ImageView = (v as LinearLayout).findViewById(R.id.icon_menu)

                    iconOptionsMenu.setColorFilter(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.black,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }


    // Helper Methods
    private fun launchSmartersProAndDisplayNotificationContent(
        title: String, message: String, img: String
    ) {
        val intent: Intent = Intent(
            this,
            SplashActivity::class.java
        ).putExtra("title", title)
            .putExtra("message", message)
            .putExtra("img", img)

        // To open the activity in a new task if the app is not running.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK, which is
        // set above; without it Android throws.
        startActivity(intent)
    }

    private fun launchSystemDialogForPermissionChange() {
        // Below API 23 nothing happens. The package: URI opens the overlay screen for this app
        // directly, and an exception, such as a missing settings activity, is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (_: Exception) {
            }
        }
    }

    private fun runCountDownTimerAndVerifyCodeAtIntervalOf5Sec(
        rootContainer: ConstraintLayout?, windowManager: WindowManager, notificationView: View?
    ) {
        try {
            // The new timer replaces any earlier entry under the same view key. A null
            // notificationView is stored under the null key.
            dialogTimers[notificationView] = object : CountDownTimer(
                NOTIFICATION_AUTO_DISMISS_AFTER_MILLIS, NOTIFICATION_TIMER_STEP_COUNT
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    try {
                        // removeWindow drops this timer from the map, so a tick that still
                        // arrives stops this timer.
                        if (!dialogTimers.containsValue(this)) cancel()
                    } catch (_: Exception) {
                    }
                }

                override fun onFinish() {
                    try {
                        // run vanish animtion
                        val fadeIn: Animator = ObjectAnimator.ofFloat(rootContainer, "alpha", 1f, 0f)
                        fadeIn.setDuration(500)

                        fadeIn.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(p0: Animator) {}
                            override fun onAnimationEnd(p0: Animator) {
                                removeWindow(rootContainer, windowManager, notificationView)
                            }

                            override fun onAnimationCancel(p0: Animator) {
                                removeWindow(rootContainer, windowManager, notificationView)
                            }

                            override fun onAnimationRepeat(p0: Animator) {}
                        })

                        fadeIn.start()
                    } catch (e: java.lang.Exception) {
                        println(e.message.toString())
                    }
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeWindow(
        rootContainer: ConstraintLayout?, windowManager: WindowManager, notificationView: View?
    ) {
        try {
            // Removing the map entry and cancelling the timer first stops a pending countdown when
            // the user closes the dialog early. Every exception in this block is swallowed, so a
            // second call for the same view, such as back key and then fade end, changes nothing
            // further.
            dialogTimers.remove(notificationView)?.cancel()

            windowManager.removeViewImmediate(notificationView)
            windowManager.removeView(notificationView)
        } catch (_: Exception) {
        }
    }
}
