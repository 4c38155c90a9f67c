/*
 * Base activity for the app's screens. It applies the stored theme, night mode and language before
 * content is built, and keeps two local broadcast receivers registered only while a screen is
 * resumed. fetchAllPublishedDataFromSBPPanel posts a signed request, and a successful reply is
 * handled in turn as announcements, next request time, app version and storage mode. An app
 * version newer than the installed build opens CustomDialogApkUpdated, whose Update button
 * downloads the package into app storage and starts the system installer. The shadow helpers
 * dispatch on the concrete subclass to dim the screen behind dialogs.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.app.Activity
import android.app.Dialog
import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.JsonObject
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.ApkDownloadListenerInterface
import com.dalredor.megatvsapphiretvboxapp.callback.GetAllPublishedDataFromSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback.ApkVersionPreference
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppStoragePreferencesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.CustomAPKDownloaderClass
import com.dalredor.megatvsapphiretvboxapp.utils.CustomContextWrapperClass
import com.dalredor.megatvsapphiretvboxapp.utils.MyCustomApplicationClass
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.VPNProfileActivity
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements ApkDownloadListenerInterface so that the downloader created in startDownload reports
 * back through onDownloadSuccess or onDownloadFailed.
 */
open class BaseActivity : AppCompatActivity(), ApkDownloadListenerInterface {

    /**
     * Set in onCreate to app_name plus ".apk" and empty until then, so deleteDownloadedApk and
     * isApkFileExistInDownloads return early on an empty value. Download, install and delete all
     * use this one name under getDownloadDir.
     */
    private var fileName: String = ""
    /**
     * Holds the downloader dialog from the latest startDownload, so it stays reachable after the
     * delayed post has run.
     */
    private var customApkDownloaderClass: CustomAPKDownloaderClass? = null
    /**
     * URL waiting for a storage permission result. handlePermissionResult starts its download once
     * all permissions are granted, then clears it.
     */
    private var pendingDownloadUrl: String? = null


    /**
     * Registered in onResume for the foreground-notification action. It shows the title, message
     * and image held in AppConst and does not read the intent, so those values must be in place
     * before the broadcast arrives.
     */
    private val localBroadcastReceiverAnnouncements: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Common.showPushNotificationDataDialog(
                this@BaseActivity,
                AppConst.NOTIFICATION_TITLE,
                AppConst.NOTIFICATION_MESSAGE,
                AppConst.NOTIFICATION_IMAGE
            )
        }
    }

    /**
     * On the announcements-update action, reruns the panel sync with requestedFrom "resume". This
     * happens only when the repository holds at least one user and a Firebase token is stored. A
     * null repository counts as an empty list, so nothing is sent.
     */
    val localBroadcastReceiverAllPublishedData: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val list = Common.getRepo()?.getAllUsers() ?: ArrayList()
            if (list.isNotEmpty())
                if (!Common.getFirebaseToken(this@BaseActivity).isNullOrEmpty())
                    fetchAllPublishedDataFromSBPPanel("resume")
        }
    }

    /**
     * The database handler and repository are created once and shared through Common. Theme and
     * night mode are set before super.onCreate so the window and delegate use them. Each step has
     * its own try, so one failure does not skip the others.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            if (Common.getLiveStreamDBHandler() == null)
                Common.setLiveStreamDBHandler(LiveStreamDBHandler(this))
        } catch (e: Exception) {
        }
        try {
            if (Common.getRepo() == null)
                Common.setRepo(MyCustomRepositoryClass())
        } catch (e: Exception) {
        }

        // Needs getString, so it cannot be a field initializer and is first available here.
        fileName = getString(R.string.app_name) + ".apk"
        try {
            setTheme(Common.getTheme(this@BaseActivity))
        } catch (e: Exception) {
        }
        try {
            if (Common.getNightMode(this@BaseActivity))
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else
                AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO
                )
        } catch (e: Exception) {
        }
        super.onCreate(savedInstanceState)
    }


    /**
     * Runs before onCreate, so the language is read directly from the login preferences of the
     * incoming context. A null context yields an empty tag, which still goes through
     * Common.getLanguageAccordingToSelectedLocale before the context is wrapped with that Locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        val selectedLanguage =
            newBase?.getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                MODE_PRIVATE
            )
                ?.getString(
                    AppConst.LOGIN_PREF_SELECTED_LANGUAGE,
                    AppConst.DEFAULT_LANGUAGE
                ) ?: ""

        val language = Common.getLanguageAccordingToSelectedLocale(selectedLanguage)
        val locale = Locale(language)
        val context = CustomContextWrapperClass.wrap(newBase, locale)
        super.attachBaseContext(context)
    }

    /**
     * Receivers added here are removed in onPause, so only the screen in front gets these
     * broadcasts. ImportDataActivity never registers the sync receiver, so that screen starts no
     * panel request from a broadcast. The dashboard refreshes its badge on every return to pick up
     * announcements stored while it was hidden.
     */
    override fun onResume() {
        super.onResume()
        try {
            LocalBroadcastManager.getInstance(this@BaseActivity)
                .registerReceiver(
                    localBroadcastReceiverAnnouncements, IntentFilter(
                        AppConst.ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND
                    )
                )
        } catch (e: Exception) {
        }

        try {
            if (this !is ImportDataActivity)
                LocalBroadcastManager.getInstance(this@BaseActivity)
                    .registerReceiver(
                        localBroadcastReceiverAllPublishedData, IntentFilter(
                            AppConst.ACTION_UPDATE_SBP_ANNOUNCEMENTS
                        )
                    )
        } catch (e: Exception) {
        }

        if (this is DashboardTVActivity)
            (this@BaseActivity as DashboardTVActivity).updateAnnouncementBadge()
    }

    /**
     * ImportDataActivity never registered the second receiver. Each unregister has its own try, so
     * a failure on one does not skip the other.
     */
    override fun onPause() {
        super.onPause()
        try {
            LocalBroadcastManager.getInstance(this@BaseActivity)
                .unregisterReceiver(localBroadcastReceiverAnnouncements)
        } catch (e: Exception) {
        }
        try {
            LocalBroadcastManager.getInstance(this@BaseActivity)
                .unregisterReceiver(localBroadcastReceiverAllPublishedData)
        } catch (e: Exception) {
        }
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible. The application then
     * schedules every activity to close after KILL_APP_IN_BACKGROUND_AFTER_MILLISECONDS.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == TRIM_MEMORY_UI_HIDDEN) {

            (application as MyCustomApplicationClass).scheduleKillAllActivities(AppConst.KILL_APP_IN_BACKGROUND_AFTER_MILLISECONDS)

        }
    }

    /**
     * Only requestedFrom "onCreate" on a DashboardTVActivity triggers loadAppContent. That call
     * happens on success, network failure, error reply, missing Retrofit client and a thrown
     * exception here, so the dashboard loads whether or not the panel answers. Other values, such
     * as "resume", only refresh stored data.
     */
    fun fetchAllPublishedDataFromSBPPanel(requestedFrom: String) {
        try {

            // Called before the getRandomNumber reads below. The number signed into secCode and
            // the one sent as "r" are read separately, so they match only if nothing changes it
            // between the two reads.
            Common.GetRandomNumber()
            // Year, hyphen, two-digit month. The same string goes into both secCode and the "d"
            // field, so the two always agree.
            val date = SimpleDateFormat("yyyy-MM").format(Date())
            // Request signature: md5 of username, salt, random number and month
            val secCode = Common.md5(
                AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + Common.getRandomNumber() + "*" + date
            )

            // Null when Common cannot build the client. In that case no request is sent and only
            // the onCreate dashboard fallback runs.
            val retrofit = Common.retrofitObjectFirebase(this@BaseActivity)

            if (retrofit != null) {
                val api = retrofit.create(RetrofitPost::class.java)
                // Body fields: "a" and "s" carry the panel API credentials, "r" and "d" carry the
                // signed number and month, "sc" is the signature, "action" selects published data,
                // and "deviceid" comes from Common.getDeviceUUID.
                val jsonObjectGson = JsonObject()
                jsonObjectGson.addProperty("a", AppConst.SBP_PANEL_API_USERNAME)
                jsonObjectGson.addProperty("s", AppConst.SBP_PANEL_API_PASSWORD)
                jsonObjectGson.addProperty("r", Common.getRandomNumber())
                jsonObjectGson.addProperty("d", date)
                jsonObjectGson.addProperty("sc", secCode)
                jsonObjectGson.addProperty("action", AppConst.ACTION_GET_PUBLISHED_DATA)
                jsonObjectGson.addProperty("deviceid", Common.getDeviceUUID(this))
                val call = api.getAllPublishedDataFromSBPPanel(jsonObjectGson)
                // enqueue returns at once. The callbacks run later on Retrofit's callback
                // executor, which on Android is the main thread by default.
                call?.enqueue(object : Callback<GetAllPublishedDataFromSBPPanelCallback> {
                    override fun onFailure(call: Call<GetAllPublishedDataFromSBPPanelCallback>, t: Throwable) {
                        // true marks the panel sync as still pending.
                        // allPublishedDataResponseFromPanel sets it to false only on a signed
                        // success.
                        Common.setSBPPanelAPIUpdateStatus(this@BaseActivity, true)
                        if(requestedFrom == "onCreate" && this@BaseActivity is DashboardTVActivity)
                            (this@BaseActivity as DashboardTVActivity).loadAppContent()
                    }

                    override fun onResponse(
                        call: Call<GetAllPublishedDataFromSBPPanelCallback>,
                        response: Response<GetAllPublishedDataFromSBPPanelCallback>
                    ) {
                        try {
                            // A reply needs both a body and a 2xx status. Anything else is treated
                            // the same as a network failure.
                            if (response.body() != null && response.isSuccessful) {
                                allPublishedDataResponseFromPanel(response.body(), requestedFrom)
                            } else {
                                Common.setSBPPanelAPIUpdateStatus(this@BaseActivity, true)
                                if(requestedFrom == "onCreate" && this@BaseActivity is DashboardTVActivity)
                                    (this@BaseActivity as DashboardTVActivity).loadAppContent()
                            }
                        } catch (e: Exception) {
                            println("error: ${e.message}")
                        }
                    }
                })
            }else{
                if(requestedFrom == "onCreate" && this@BaseActivity is DashboardTVActivity)
                    (this@BaseActivity as DashboardTVActivity).loadAppContent()
            }
        } catch (e: Exception) {
            if(requestedFrom == "onCreate" && this@BaseActivity is DashboardTVActivity)
                (this@BaseActivity as DashboardTVActivity).loadAppContent()
        }
    }

    /**
     * A reply counts only if result equals "success" in any case and sc is non-empty. Then the
     * sync time is stored, the pending flag is cleared, and the sections run in order:
     * announcements, next request time, then app version, whose callbacks apply the storage
     * preferences. Any other reply leaves the flag true.
     */
    private fun allPublishedDataResponseFromPanel(
        response: GetAllPublishedDataFromSBPPanelCallback?, requestFrom: String
    ) {
        try {
            if (response?.result != null && response.result.equals("success", ignoreCase = true)) {
                if (!response.sc.isNullOrEmpty()) {
                    Common.setLastUpdatedSBPPanelTimeInMillis(this, Date().time)
                    Common.setSBPPanelAPIUpdateStatus(this, false)
                    newAnnouncementsReceivedFromPanel(response.announcements)
                    lastUpdatedTimeResponseFromPanel(response.lastUpdatedTime)
                    // Storage preferences are deferred into these lambdas so they run only once
                    // the version step resolves. That is at once when no update dialog is shown,
                    // or later when the user picks Update or Later.
                    apkResponseFromPanel(
                        response.apkVersion,
                        requestFrom,
                        onUpdateConfirmed = {
                            SmartersLog.e("abc","onUpdateConfirmed ")
                            appStoragePreferencesBeforeApkUpdate(response.appStoragePreferences, requestFrom) },
                        onCancelConfirmed = {
                            SmartersLog.e("abc","onCancelConfirmed ")
                            appStoragePreferencesResponseFromPanel(response.appStoragePreferences, requestFrom) })
                    // Runs as soon as apkResponseFromPanel returns, so the dashboard can start
                    // loading while the update dialog is still open.
                    if (requestFrom == "onCreate" && this@BaseActivity is DashboardTVActivity)
                        (this@BaseActivity as DashboardTVActivity).loadAppContent()
                    return
                }
            }
            Common.setSBPPanelAPIUpdateStatus(this, true)
            if (requestFrom == "onCreate" && this@BaseActivity is DashboardTVActivity)
                (this@BaseActivity as DashboardTVActivity).loadAppContent()
        } catch (_: Exception) {
        }
    }

    /**
     * Runs when the user accepts an update. A mode that differs from the stored one is saved at
     * once, with APP_STORAGE_PREF_MODE_LOCAL used when the mode is missing. An equal mode clears
     * the modified-and-accepted status. No dialog is shown on this path.
     */
    private fun appStoragePreferencesBeforeApkUpdate(
        response: GetAppStoragePreferencesCallback?, requestFrom: String
    ) {
        try {
            if (response?.result != null && response.result.equals("success", ignoreCase = true)) {
                if (Common.getAppStoragePreferenceMode(this) != response.data?.mode) {
                    Common.setAppStoragePreferenceMode(
                        this,
                        response.data?.mode ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL
                    )
                } else {
                    Common.setAppStoragePreferencesModifiedAndAcceptStatus(this, "")
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Runs when no update is offered or the user declines it. On "onCreate" the status is cleared
     * first and a changed mode is saved silently. On other requests a changed mode goes to
     * showAppStoragePreferenceChangedDialog for the user to decide. An equal mode clears the
     * status in either case.
     */
    private fun appStoragePreferencesResponseFromPanel(
        response: GetAppStoragePreferencesCallback?, requestFrom: String
    ) {
        try {
            if (response?.result != null && response.result.equals("success", ignoreCase = true)) {
                if (requestFrom == "onCreate") {
                    Common.setAppStoragePreferencesModifiedAndAcceptStatus(this, "")
                }
                SmartersLog.e("dashboard", "App storage preferences mode changed to - ${response.data?.mode}")
                // Compared against response.data?.mode, so null data with a stored mode counts as
                // a change. The saved value then falls back to APP_STORAGE_PREF_MODE_LOCAL.
                if (Common.getAppStoragePreferenceMode(this) != response.data?.mode) {
                    if (requestFrom == "onCreate") {
                        Common.setAppStoragePreferenceMode(
                            this,
                            response.data?.mode ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL
                        )
                    } else {
                        Common.showAppStoragePreferenceChangedDialog(this, response.data?.mode)
                    }
                } else {
                    Common.setAppStoragePreferencesModifiedAndAcceptStatus(this, "")
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Decides whether to offer an update. On "onCreate" the version record is stored without a
     * prompt and onCancelConfirmed runs, so startup applies the storage step silently. Elsewhere
     * the dialog appears only on a DashboardTVActivity; every other outcome, including an
     * exception, calls onCancelConfirmed.
     */
    private fun apkResponseFromPanel(
        response: GetApkVersionCallback?,
        requestFrom: String,
        onUpdateConfirmed: () -> Unit,
        onCancelConfirmed: () -> Unit
    ) {
        try {
            if (response?.result != null && response.result.equals("success", ignoreCase = true)) {
                if (requestFrom == "onCreate") {
                    Common.setApkVersion(this, null)
                }
                if (response.data != null) {
                    if (requestFrom == "onCreate") {
                        Common.setApkVersion(this, response.data)
                        if (this@BaseActivity is DashboardTVActivity)
                            (this@BaseActivity as DashboardTVActivity).setAPK_UPDATED_ON_FIRST_TIME(
                                true
                            )
                        onCancelConfirmed()
                    } else {
                        if (this@BaseActivity is DashboardTVActivity)
                            (this@BaseActivity as DashboardTVActivity).setAPK_UPDATED_ON_FIRST_TIME(
                                false
                            )
                        Common.setApkVersion(this, response.data)
                        if (this@BaseActivity is DashboardTVActivity) {
                            // The panel appversion is compared to the installed versionCode. For
                            // example, 125 against 124 shows the dialog, while 124 against 124
                            // does not. A null appversion becomes 0, so no dialog is shown.
                            val apkVersion = response.data?.appversion?.toInt() ?: 0
                            if (apkVersion > Common.getAppVersionCode(this).versionCode) {
                                showApkUpdateDialog(response.data, onUpdateConfirmed, onCancelConfirmed)
                            } else {
                                onCancelConfirmed()
                            }
                        } else {
                            onCancelConfirmed()
                        }
                    }
                } else {
                    Common.setApkVersion(this, null)
                    onCancelConfirmed()
                }
            } else {
                Common.setApkVersion(this, null)
                onCancelConfirmed()
            }
        } catch (e: Exception) {
            onCancelConfirmed()
        }
    }

    /**
     * Stores the panel's next request time only when result is "success" and the value is
     * non-empty. Otherwise the previously stored value is kept.
     */
    private fun lastUpdatedTimeResponseFromPanel(response: GetLastUpdatedTimeCallback?) {
        if (response != null && response.result.equals("success", ignoreCase = true)) {
            if (!response.nextRequestTime.isNullOrEmpty()) {
                Common.setNextRequestTimeInHoursFromPanel(this, response.nextRequestTime)
            }
        }
    }

    /**
     * A success with an empty or missing list stores null, which clears earlier announcements. The
     * dashboard then refreshes its badge, while the announcements screen receives the list itself,
     * possibly null or empty, to redraw.
     */
    private fun newAnnouncementsReceivedFromPanel(response: GetAnnouncementsSBPPanelCallback?) {
        try {
            if (response?.result != null && response.result.equals("success", ignoreCase = true)) {
                val announcementList = response.data
                if (!announcementList.isNullOrEmpty()) {
                    Common.setAnnouncementsList(
                        this,
                        announcementList
                    )
                } else {
                    Common.setAnnouncementsList(this, null)
                }
                if (this@BaseActivity is DashboardTVActivity) {
                    (this@BaseActivity as DashboardTVActivity).apply {
                        updateAnnouncementBadge()
                    }
                } else if (this@BaseActivity is AllAnnouncementsSBPPanelActivity) {
                    (this@BaseActivity as AllAnnouncementsSBPPanelActivity).apply {
                        newAnnouncementsReceivedFromPanel(announcementList)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Dispatches on the concrete screen because each subclass keeps its own shadow view behind its
     * own method. A screen not listed here gets no shadow change. Called when the downloader
     * closes or fails, on a successful download, and when the update dialog's Later is pressed.
     */
    fun hideShadowBehindNotificationDialog() {
        when (this@BaseActivity) {
            is DashboardTVActivity -> {
                (this@BaseActivity as DashboardTVActivity).hideDialogShadow()
            }

            is MultiUserActivity -> {
                (this@BaseActivity as MultiUserActivity).hideShadowBehindDialog()
            }

            is LoginActivity -> {
                (this@BaseActivity as LoginActivity).hideShadowBehindDialog()
            }

            is SettingsActivity -> {
                (this@BaseActivity as SettingsActivity).hideDialogShadow()
            }

            is ImportDataActivity -> {
                (this@BaseActivity as ImportDataActivity).hideShadowBehindDialog()
            }

            is MultiScreenIJKActivity -> {
                (this@BaseActivity as MultiScreenIJKActivity).hideShadowBehindDialog()
            }

            is CatchUpActivity -> {
                (this@BaseActivity as CatchUpActivity).hideShadowBehindDialog()
            }

            is AnnouncementAlertActivity -> {
                (this@BaseActivity as AnnouncementAlertActivity).hideShadowBehindDialog()
            }

            is MyAccountActivity -> {
                (this@BaseActivity as MyAccountActivity).hideShadowBehindDialog()
            }

            is TVArchiveActivity -> {
                (this@BaseActivity as TVArchiveActivity).hideShadowBehindDialog()
            }

            is SmartersPlayerIJK -> {
                (this@BaseActivity as SmartersPlayerIJK).hideShadowBehindDialog()
            }

            is TVGuideActivity -> {
                (this@BaseActivity as TVGuideActivity).hideShadowBehindDialog()
            }

            is MoviesInfoActivity -> {
                (this@BaseActivity as MoviesInfoActivity).hideShadowBehindDialog()
            }

            is SeriesInfoActivity -> {
                (this@BaseActivity as SeriesInfoActivity).hideShadowBehindDialog()
            }

            is VPNProfileActivity -> {
                (this@BaseActivity as VPNProfileActivity).hideShadowBehindDialog()
            }
        }
    }

    /**
     * Counterpart of hideShadowBehindNotificationDialog with the same list of screens. A screen
     * added to one `when` needs adding to the other, or its shadow is left raised or never shown.
     */
    fun showShadowBehindNotificationDialog() {
        when (this@BaseActivity) {
            is DashboardTVActivity -> {
                (this@BaseActivity as DashboardTVActivity).showDialogShadow()
            }

            is MultiUserActivity -> {
                (this@BaseActivity as MultiUserActivity).showShadowBehindDialog()
            }

            is LoginActivity -> {
                (this@BaseActivity as LoginActivity).showShadowBehindDialog()
            }

            is SettingsActivity -> {
                (this@BaseActivity as SettingsActivity).showDialogShadow()
            }

            is ImportDataActivity -> {
                (this@BaseActivity as ImportDataActivity).showShadowBehindDialog()
            }

            is MultiScreenIJKActivity -> {
                (this@BaseActivity as MultiScreenIJKActivity).showShadowBehindDialog()
            }

            is CatchUpActivity -> {
                (this@BaseActivity as CatchUpActivity).showShadowBehindDialog()
            }

            is AnnouncementAlertActivity -> {
                (this@BaseActivity as AnnouncementAlertActivity).showShadowBehindDialog()
            }

            is MyAccountActivity -> {
                (this@BaseActivity as MyAccountActivity).showShadowBehindDialog()
            }

            is TVArchiveActivity -> {
                (this@BaseActivity as TVArchiveActivity).showShadowBehindDialog()
            }

            is SmartersPlayerIJK -> {
                (this@BaseActivity as SmartersPlayerIJK).showShadowBehindDialog()
            }

            is TVGuideActivity -> {
                (this@BaseActivity as TVGuideActivity).showShadowBehindDialog()
            }

            is MoviesInfoActivity -> {
                (this@BaseActivity as MoviesInfoActivity).showShadowBehindDialog()
            }

            is SeriesInfoActivity -> {
                (this@BaseActivity as SeriesInfoActivity).showShadowBehindDialog()
            }

            is VPNProfileActivity -> {
                (this@BaseActivity as VPNProfileActivity).showShadowBehindDialog()
            }
        }
    }

    /**
     * True when the system UI mode is television.
     */
    private fun isAndroidTV(): Boolean {
        return (getSystemService(UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }


    /**
     * Acts on the version record stored by apkResponseFromPanel. With a download link, it installs
     * a package already saved under fileName, or downloads a fresh one. With no record or no link
     * it does nothing, and any exception is swallowed.
     */
    fun checkAppUpdate() {
        try {
            val apkVersionData = Common.getApkVersionData(this@BaseActivity)
            if (apkVersionData != null) {
                val url = apkVersionData.appdownloadlink
                if (url != null) {
                    if (isApkFileExistInDownloads()) {
                        installDownloadedApp()
                    } else {
                        startDownload(url)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun startDownload(url: String) {
        // Posted 500 ms later on the main looper. The shadow and the downloader therefore appear
        // after that delay, always on the main thread, whatever thread called this.
        Handler(Looper.getMainLooper()).postDelayed({
            showShadowBehindNotificationDialog()

            // The activity serves as both Context and download listener. lifecycleScope ties the
            // download work to this activity, and the file is written to getDownloadDir under
            // fileName.
            customApkDownloaderClass = CustomAPKDownloaderClass(
                this@BaseActivity, url, this,
                lifecycleScope, getDownloadDir(), fileName
            ).also {

                it.setOnDismissListener {
                    hideShadowBehindNotificationDialog()
                }
                it.show()
            }

        }, 500)
    }

    /**
     * App-specific external storage. getExternalFilesDir returns null when that storage is
     * unavailable.
     */
    private fun getDownloadDir(): File? = getExternalFilesDir(null)

    /**
     * Run by Common.setApkVersion (on IO) when the panel's app version record changes: a package
     * downloaded earlier is for another version, and checkAppUpdate would install any file it finds
     * under fileName, so it is removed and the next update downloads afresh.
     */
    fun setApkVersionUpdateFromPanel() {
        deleteDownloadedApk()
    }

    /** As setApkVersionUpdateFromPanel, for a record without version or version name. */
    fun setApkVersionFallback() {
        deleteDownloadedApk()
    }

    /** As setApkVersionUpdateFromPanel, for no record at all. */
    fun setApkVersionClear() {
        deleteDownloadedApk()
    }

    private fun deleteDownloadedApk() {
        // Skips the delete before onCreate has set fileName.
        if (fileName.isEmpty()) return
        val apkFile = File(getDownloadDir(), fileName)
        if (apkFile.exists()) apkFile.delete()
    }

    /**
     * Called by CustomAPKDownloaderClass once the file is written. The shadow is lowered and
     * installation starts immediately.
     */
    override fun onDownloadSuccess() {
        hideShadowBehindNotificationDialog()
        installDownloadedApp()
    }

    override fun onDownloadFailed() {
        hideShadowBehindNotificationDialog()
        Common.showToast(this, getString(R.string.download_failed))
    }

    /**
     * From Android N, file URIs cannot be passed to other apps. The package is therefore shared
     * through the FileProvider authority packageName + ".ApkProvider" with a read grant, while
     * older versions use a plain file URI. NEW_TASK is set in every case. Failures are only
     * printed.
     */
    private fun installDownloadedApp() {
        try {
            val apkFile = File(getDownloadDir(), fileName)

            val apkUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this@BaseActivity, "${packageName}.ApkProvider", apkFile
                )
            } else {
                Uri.fromFile(apkFile)
            }
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * False while fileName is unset, so checkAppUpdate downloads instead of installing.
     */
    private fun isApkFileExistInDownloads(): Boolean {
        if (fileName.isEmpty()) return false
        val apkFile = File(getDownloadDir(), fileName)
        return apkFile.exists()
    }

    /**
     * An empty results array, which the platform delivers when a request is interrupted, is
     * treated as a denial. Only when every entry is granted does the pending URL get downloaded,
     * after which it is cleared so it runs once.
     */
    fun handlePermissionResult(grantResults: IntArray) {
        if (grantResults.isEmpty()) {
            Toast.makeText(
                this@BaseActivity,
                "Storage permission is required to update the app",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        if (granted) {
            pendingDownloadUrl?.let {
                startDownload(it)
                pendingDownloadUrl = null
            }
        } else {
            Toast.makeText(
                this@BaseActivity,
                "Storage permission is required to update the app",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Not cancelable, so the back key and outside taps do nothing. The user must pick Update or
     * Later, each of which runs its own callback.
     */
    fun showApkUpdateDialog(
        dashboardAdCallbacks: ApkVersionPreference?,
        onUpdateConfirmed: () -> Unit,
        onCancelConfirmed: () -> Unit
    ) {
        CustomDialogApkUpdated(
            this@BaseActivity, dashboardAdCallbacks, onUpdateConfirmed, onCancelConfirmed
        ).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * Reuses the exit-app layout: btn_exit acts as Update and btn_cancel as Later, with labels
     * replaced in onCreate.
     */
    inner class CustomDialogApkUpdated(
        activity: Activity,
        private val dashboardAdCallbacks: ApkVersionPreference?,
        private val onUpdateConfirmed: () -> Unit,
        private val onCancelConfirmed: () -> Unit,
    ) : Dialog(activity) {

        /**
         * The view references below are looked up in onCreate and stay null until then.
         */
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvPositiveButton: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            try {
                // The shadow raised here is lowered by Later. On Update it is lowered by the
                // downloader's dismiss or result callbacks.
                this@BaseActivity.showShadowBehindNotificationDialog()
            } catch (_: Exception) {
            }

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)

            tvTitle?.text = context.getString(R.string.update_available)
            // The version name fills the message's format argument. A null name is formatted as
            // the text "null".
            val apkversionname = dashboardAdCallbacks?.apkversionname
            val text = this@BaseActivity.getString(R.string.a_new_version_of_the_app_is_available_would_you_like_to_update_now, apkversionname)
            tvMessage?.text = text
            tvNegativeButton?.text = context.getString(R.string.later)
            tvPositiveButton?.text = context.getString(R.string.update)

            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            // Update gets the initial focus for D-pad navigation.
            btnExit?.requestFocus()

            // Order: dismiss, then apply the storage preferences through onUpdateConfirmed, then
            // install or download through checkAppUpdate. The shadow is not lowered on this path.
            btnExit?.setOnClickListener {
                try {
                    dismiss()
                    onUpdateConfirmed()
                    checkAppUpdate()
                } catch (ex: Exception) {
                }
            }

            // Lowers the shadow before running onCancelConfirmed, which may open the
            // storage-preference dialog.
            btnCancel?.setOnClickListener {
                this@BaseActivity.hideShadowBehindNotificationDialog()
                onCancelConfirmed()
                dismiss()
            }

        }

        /**
         * Turns the label of the focused button white and restores the theme's text_color when
         * focus leaves. Buttons are told apart by their view tag, "btn_exit" or "btn_cancel", so
         * the layout must set these tags or no colour changes.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        if (view?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources, R.color.white, null
                                )
                            )

                        } else if (view?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources, R.color.white, null
                                )
                            )
                        }
                    } else {
                        val unfocusedColor = Common.getColorAccordingToTheme(
                            context, R.attr.text_color
                        )
                        if (view?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(unfocusedColor)
                        } else if (view?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(unfocusedColor)
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

}
