package com.dalredor.megatvsapphiretvboxapp.utils

import H.h_2
import H5.r_2

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.concurrent.TimeUnit

object Common {


    /**
     * Holds only the most recently shown loader. Each showProgressLoader call overwrites it.
     */
    private var progressDialog: CustomDialogProgressLoader? = null
    var storage_permissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33.
     */
    var storage_permissions_33_notification: Array<String> =
        arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    var vodList: ArrayList<LiveStreamsDBModel>? = ArrayList()

    var sourceRefEPG: String? = ""
    fun startDashboardAsFreshInstance(context: Context?, shouldCompleteRestart: Boolean) {
        try {
            val intent = Intent(context, DashboardTVActivity::class.java)
            if (shouldCompleteRestart) {
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
                // The pair clears the existing task so the dashboard becomes its only activity.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                // The transition is suppressed only when the context is an Activity. With any
                // other context the default animation stays.
                val activity = context as? Activity
                activity?.overridePendingTransition(0, 0)
            }
            context?.startActivity(intent)
        } catch (e: Exception) {
        }
    }




    fun showLongToast(context: Context?, textToast: String) {
        // A null context or empty text shows nothing.
        if (context != null && textToast != "" && textToast.isNotEmpty())
            Toast.makeText(context, textToast, Toast.LENGTH_LONG).show()
    }


    fun showAppExitDialog(
        activity: Activity?,
        callbackListener: OnBackClickListenerFromDialog
    ) {
        // A null activity throws here. Outside taps and the default Back handling are disabled,
        // and Back is handled by the key listener below.
        val appExitDialog = CustomDialogExitApp(activity!!, callbackListener)
        appExitDialog.setCancelable(false)
        appExitDialog.setCanceledOnTouchOutside(false)

        appExitDialog.show()

        appExitDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only ACTION_UP dismisses, so one Back press is not handled twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                    dialog?.dismiss()
                    return true
                }
                return false
            }
        })
    }

    fun showAppStoragePreferenceChangedDialog(activity: Activity?, mode: String?) {
        val appStoragePreferenceDialog = CustomDialogAppStoragePreferenceUpdated(activity!!, mode)
        appStoragePreferenceDialog.setCancelable(false)
        appStoragePreferenceDialog.setCanceledOnTouchOutside(false)

        // The dismiss listener is set before show(), so every way of closing the dialog removes
        // the shadow.
        appStoragePreferenceDialog.setOnDismissListener {
            try {
                if (activity is BaseActivity) {
                    activity.hideShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {}
        }

        appStoragePreferenceDialog.show()
    }



    fun showPasswordDialog(
        context: Context?,
        listener: CustomKeyboardCallbackListener?,
        lifecycleScope: androidx.lifecycle.n_2
    ) {
        // Nothing is shown unless the context is an f.c_2.
        if (context != null && context is f.c_2) {
            CustomDialogAskParentalPin(context, listener, lifecycleScope).show()
        }
    }

    fun showProgressLoader(context: Context, message: String) {
        // Non-Activity contexts show no loader.
        if (context is Activity) {
            progressDialog = CustomDialogProgressLoader(context, message)
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)

            progressDialog?.show()

            // The loader is not cancelable, so this listener is the only way Back dismisses it. It
            // acts on key-up and consumes the event.
            progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                        dialog?.dismiss()
                        return true
                    }
                    return false
                }
            })
        }
    }



    class CustomDialogProgressLoader(c : Activity, val message : String) : Dialog(c) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R_2.layout.custom_progress_loader)
            val tvMessage = findViewById<TextView>(R_2.id.progress_message)
            // An empty message keeps the layout's own text.
            if(message.isNotEmpty() || message != "") {
                tvMessage.text = message
            }
        }

    }

    fun setUserID(UserID: Int, context: Context) {
        try {
            val pref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
            pref?.edit()?.putInt("userID", UserID)?.apply()
        } catch (e: Exception) {
            // Failures are printed and the ID is not stored. No exception leaves this method.
            System.out.println(e.message.toString())
        }
    }
    fun setType(type: String?, context: Context) {
        val pref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        pref.edit().putString("type", type).apply()
    }
    fun setTheme(context: Context?, themeKey: Int, themeName: String) {
        try {
            // The two keys are written in separate edits, each applied on its own.
            val pref = context?.getSharedPreferences("theme_data", 0)
            pref?.edit()?.putInt("theme", themeKey)?.apply()
            pref?.edit()?.putString("themeName", themeName)?.apply()
        } catch (e: Exception) {}
    }
    fun setSmartersEPGStatus(context: Context?, status: Boolean) {
        try {
            val pref = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
            pref?.edit()?.putBoolean(AppConst.LOGIN_PREF_SMARTERS_EPG, status)?.apply()
        } catch (e: Exception) {}
    }
    fun setisAutoPlayVideos(status: Boolean, context: Context) {
        val pref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        pref.edit().putBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, status).apply()
    }

    /**
     * Unlike the other dialogs, this one can be closed with Back or by tapping outside. A null
     * activity throws.
     */
    fun showPushNotificationDataDialog(activity: Activity?, title: String, message: String, imageUrl: String) {
        val pushNotificationDataDialog = CustomDialogPushNotificationData(activity!!, title, message, imageUrl)
        pushNotificationDataDialog.setCancelable(true)
        pushNotificationDataDialog.setCanceledOnTouchOutside(true)

        pushNotificationDataDialog.setOnDismissListener {
            try {
                if(activity is BaseActivity) {
                    activity.hideShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {}
        }

        pushNotificationDataDialog.show()
    }

    fun unBlockFocus(recyclerView: ViewGroup?) {
        try {
            // FOCUS_AFTER_DESCENDANTS lets the children take focus again before the group itself.
            recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        } catch (ex: Exception) {
        }
    }

    /**
     * Decodes Base64 and reads the bytes as UTF-8. Input that is not valid Base64 throws, and
     * nothing here catches it.
     */
    fun ukde(encodedStr: String?): String {
        val decodedBytes = Base64.decode(encodedStr, Base64.DEFAULT)
        return String(decodedBytes, StandardCharsets.UTF_8)
    }
    fun showToast(context: Context?, textToast: String) {
        if (context != null && textToast != "" && textToast.isNotEmpty())
            Toast.makeText(context, textToast, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns only the largest whole unit that fits, floored. 5,400,000 ms gives "1 hour ago", and
     * 45 days gives "1 month ago". A month counts as 30 days and a year as 365.
     */
    fun toDuration(duration: Long): String? {
        return try {
            var time = duration
            val timeUnits: MutableList<Long> = ArrayList()
            timeUnits.add(TimeUnit.DAYS.toMillis(365)) // year
            timeUnits.add(TimeUnit.DAYS.toMillis(30)) // month
            timeUnits.add(TimeUnit.DAYS.toMillis(1)) // day
            timeUnits.add(TimeUnit.HOURS.toMillis(1)) // hour
            timeUnits.add(TimeUnit.MINUTES.toMillis(1)) // minute
            timeUnits.add(TimeUnit.SECONDS.toMillis(1)) // second
            // These names must stay in the same order as timeUnits, because both lists are read
            // with the same index.
            val names = r_2.q(
                arrayOf<String>(
                    "year",
                    "month",
                    "day",
                    "hour",
                    "min",
                    "sec"
                )
            )
            val sb = StringBuffer()
            for (i in timeUnits.indices) {
                val current = timeUnits[i]
                val temp = time / current
                if (temp > 0) {
                    sb.append(temp).append(" ").append(names[i])
                        .append(if (temp != 1L) "s" else "").append(" ago")
                    break
                }
            }
            // Anything under 1000 ms, including negative input, matches no unit and falls back to
            // "0 sec ago".
            if ("" == sb.toString()) "0 sec ago" else sb.toString()
        } catch (ex: Exception) {
            "0 sec ago"
        }
    }
    fun setSeriesSubCatSort(Valu: String?, context: Context?) {
        val profileInfoPreference = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
        profileInfoPreference?.edit()?.putString("SeriesSort", Valu)?.apply()
    }


    fun setVODSubCatSort(Valu: String?, context: Context?) {
        val profileInfoPreference = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
        profileInfoPreference?.edit()?.putString("VODSort", Valu)?.apply()
    }


    fun setShowPop(valueChecked: Boolean, context: Context?) {
        val pref = context?.getSharedPreferences("showPopup", 0)
        pref?.edit()?.putBoolean("popshow", valueChecked)?.apply()
    }


    fun logFirebaseAnalytics(screenName: String, screenClass: String) {
    }

    class CustomDialogAppStoragePreferenceUpdated(private val activity: Activity, private val mode: String?) : Dialog(activity) {

        var btnCancel: LinearLayout? = null
        var btnExit: LinearLayout? = null
        var tvMessage: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvTitle: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R_2.layout.custom_layout_exit_app)

            try {
                if (activity is BaseActivity) {
                    // This shadow is removed by the dismiss listener in
                    // showAppStoragePreferenceChangedDialog, so both dismiss paths clear it.
                    activity.showShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {}

            btnExit = findViewById(R_2.id.btn_exit)
            btnCancel = findViewById(R_2.id.btn_cancel)
            tvPositiveButton = findViewById(R_2.id.tv_positive_button)
            tvNegativeButton = findViewById(R_2.id.tv_negative_button)
            tvTitle = findViewById(R_2.id.container_top)
            tvMessage = findViewById(R_2.id.title_exit_app)

            tvTitle?.text = context.getString(R_2.string.alertt)

            if (mode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                tvMessage?.text = context.getString(R_2.string.app_storage_preferences_have_been_updated_favorites_recently_watched_and_continue_watching_will_sync_across_all_logged_in_devices_using_cloud_storage_please_restart_the_app_to_apply_changes)
            } else {
                tvMessage?.text = context.getString(R_2.string.app_storage_preferences_have_been_updated_favorites_recently_watched_and_continue_watching_will_save_directly_to_your_device_s_local_storage_please_restart_the_app_to_apply_changes)
            }

            tvNegativeButton?.text = context.getString(R_2.string.later)
            tvPositiveButton?.text = context.getString(R_2.string.restart_now)

            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                try {
                    // A null mode is saved as the local mode. The accept status is reset to ""
                    // here, whereas "Later" stores "later".
                    Common.setAppStoragePreferenceMode(activity, mode ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                    Common.setAppStoragePreferencesModifiedAndAcceptStatus(activity, "")
                    // Restart from the splash screen shortly after the dialog closes
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            dismiss()
                        } catch (e: Exception) {}
                        if (activity is BaseActivity) {
                            val intent = Intent(activity, SplashActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            activity.startActivity(Intent(intent))
                        }
                    }, 500L)
                } catch (e: Exception) {}
            }

            btnCancel?.setOnClickListener {
                Common.setAppStoragePreferencesModifiedAndAcceptStatus(activity, "later")
                dismiss()
            }
        }

        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        // Buttons are told apart by their view tags. The strings "btn_exit" and
                        // "btn_cancel" must match the tags set in the layout.
                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(h_2.d(context.resources, R_2.color.white, null))
                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(h_2.d(context.resources, R_2.color.white, null))
                        }
                    } catch (e: Exception) {}
                    return
                }
                // On losing focus the label goes back to the theme color. A focused label is
                // always white.
                try {
                    val colorAccordingToTheme = Common.getColorAccordingToTheme(context, J2.a_2.i)
                    if (view != null && view.tag == "btn_exit") {
                        tvPositiveButton?.setTextColor(colorAccordingToTheme)
                    } else if (view != null && view.tag == "btn_cancel") {
                        tvNegativeButton?.setTextColor(colorAccordingToTheme)
                    }
                } catch (e: Exception) {}
            }
        }
    }

}
