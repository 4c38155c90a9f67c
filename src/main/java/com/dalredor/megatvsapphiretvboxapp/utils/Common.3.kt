package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.model.GetAppVersionCodeAndNameModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object Common {

    var episodeList: List<GetEpisdoeDetailsCallback>? = null
    var currentSeasonEpisodeList: List<GetEpisdoeDetailsCallback>? = null
    var chunkSize: Int = 0

    fun getAppLanguage(context: Context?): String {
        if (context != null) {
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .getString(AppConst.LOGIN_PREF_SELECTED_LANGUAGE, AppConst.DEFAULT_LANGUAGE) ?: ""
        }
        return AppConst.DEFAULT_LANGUAGE
    }

    fun getAppStoragePreferenceMode(context: Context?): String {
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getString("app_storage_preferences_mode", AppConst.APP_STORAGE_PREF_MODE_LOCAL) ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL

            } else {
                AppConst.APP_STORAGE_PREF_MODE_LOCAL
            }
        } catch (ignored: Exception) {
            AppConst.APP_STORAGE_PREF_MODE_LOCAL
        }
    }

    fun getAppStoragePreferencesModifiedAndAcceptStatus(context: Context?): String {
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getString("app_storage_preferences_accept_status", "") ?: ""
            } else {
                ""
            }
        } catch (ignored: Exception) {
            ""
        }
    }

    fun getAppVersionCode(context: Context?): GetAppVersionCodeAndNameModel {
        var packageInfo: PackageInfo? = null
        val getApkVersionCodeAndNameModelOBJ = GetAppVersionCodeAndNameModel()
        try {
            if (context != null && context.packageManager != null) {
                packageInfo = context.packageManager.getPackageInfoCompat(context.packageName!!, 0)
            }
            getApkVersionCodeAndNameModelOBJ.versionName = packageInfo?.versionName ?: ""
            getApkVersionCodeAndNameModelOBJ.versionCode = packageInfo?.versionCode ?: 0
        } catch (e: Exception) {
        }
        return getApkVersionCodeAndNameModelOBJ
    }

    fun getApplicationName(context: Context?): String {
        val applicationInfo = context?.applicationInfo
        val stringId = if (context != null) applicationInfo?.loadLabel(context.packageManager) else null
        return stringId.toString()
    }

    fun getAutoClearCache(context: Context?): Boolean {
        return context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, AppConst.defaultAutoClearCache)!!
    }

    fun getAutoPlayEpisodeTime(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_AUTOPLAY_EPISODE_SECONDS, AppConst.defaultAutoPlayEpisodeTime)
    }

    fun getAutoPlayNextEpisode(context: Context): Boolean {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos)
    }

    fun getAutoUpdateContentDuration(context: Context?): Int {
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getInt("auto_update_content_duration", AppConst.DEFAULT_AUTO_UPDATE_CONTENT_DURATION)
            } else {
                AppConst.DEFAULT_AUTO_UPDATE_CONTENT_DURATION
            }
        } catch (ignored: Exception) {
            AppConst.DEFAULT_AUTO_UPDATE_CONTENT_DURATION
        }
    }

    fun getAutoUpdateContentHoursOrDays(context: Context?): String {
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getString("auto_update_content_hours_or_days", AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS) ?: AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS
            } else {
               AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS
            }
        } catch (ignored: Exception) {
            AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS
        }
    }

    fun getAutoUpdateEPGDays(context: Context?): Int {
        try {
            return context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getInt(AppConst.LOGIN_PREF_AUTOMATION_EPG_DAYS, AppConst.defaultAutoUpdateEPGTime) ?: 1
        } catch (ignored: Exception) {
        }
        return 1
    }

    fun getBrightness(context: Context): Int {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getInt(AppConst.LOGIN_PREF_BRIGTNESS, AppConst.defaultBrigthness)
    }

    fun getCacheClearCount(context: Context?): Int? {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("cacheClearCount", Context.MODE_PRIVATE)
        return sharedPreferences?.getInt("cacheClearCount", 0)
    }

    fun getCatchUpPlayerAppName(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("CatchUpAppName", "")
    }

    fun getCatchUpPlayerPkgName(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("CatchUpPkgName", "default")
    }

    fun getCollapsibleSidebarMenuVisibilityStatus(context: Context?): String {
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(
                    AppConst.SETTINGS_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE
                )
                sharedPreferences.getString("quick_actions_sidebar_status", "visible")
                    ?: "visible"
            } else {
                "visible"
            }
        } catch (ignored: Exception) {
            "visible"
        }
    }

    fun getColorAccordingToTheme(context: Context?, res_id: Int): Int {
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(res_id, typedValue, true);
        return typedValue.data
    }

    fun getCurrentAPPType(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("current_app_type", AppConst.TYPE_API)
    }

    fun getCurrentDateTime(): String {

        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
        val date = Date()
        return dateFormat.format(date)
    }

    fun getDateDiff(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        return try {
            val parse: Date? = format.parse(newDate)
            val parse2: Date? = format.parse(oldDate)
            val time: Long = ((parse?.time ?: 0L) - (parse2?.time ?: 0L))
            val timeUnit: TimeUnit = TimeUnit.DAYS
            timeUnit.convert(time, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    @Throws(ParseException::class)
    fun getDateDiffInHours(format: SimpleDateFormat, oldDate: String, newDate: String): Long {
        val inputFormat = parseDateFlexible(format, oldDate).time
        val outputFormat = parseDateFlexible(format, newDate).time
        return (outputFormat - inputFormat) / 3600000
    }

    fun getDateDifference(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        return try {
            val parse: Date? = format.parse(newDate)
            val parse2: Date? = format.parse(oldDate)
            val time: Long = ((parse?.time ?: 0L) - (parse2?.time ?: 0L))
            val timeUnit: TimeUnit = TimeUnit.DAYS
            timeUnit.convert(time, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun getDeviceName(): String? {
        val manufacturer: String? = Build.MANUFACTURER
        val model: String? = Build.MODEL
        return if (model!!.startsWith(manufacturer!!)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    fun getDeviceUUID(context: Context?): String? {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getString("device_uuid", "")
    }

    fun getDrawOverOtherAppsPermissionStatus(context: Context?): Boolean {
        try {
            return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)
        } catch (e: Exception) {
        }
        return false
    }

    fun getDrawOverOtherAppsRuntimePermissionStatusPrefs(context: Context?): String {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.RUNTIME_PERMISSION_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getString("draw_over_other_apps_permission", "") ?: ""
    }

    fun getEPGFutureDays(context: Context?): Int? {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getInt("future_days", AppConst.DEFAULT_EPG_FUTURE_DAYS)
    }

    fun getEPGPastDays(context: Context?): Int? {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getInt("past_days", AppConst.DEFAULT_EPG_PAST_DAYS)
    }

    fun getEnableBackgroundPlay(context: Context): Boolean {
        val key = context.getString(R_2.string.pref_key_enable_background_play)
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    fun getEnableDetachedSurfaceTextureView(context: Context?): Boolean {
        try {
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            val key = context?.getString(R_2.string.pref_key_enable_detached_surface_texture)
            return sharedPreferences?.getBoolean(key, false) ?: false
        } catch (e: Exception) {
            return false
        }
    }

    fun getEnableNoView(context: Context): Boolean {
        try {
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(context.getString(R_2.string.pref_key_enable_no_view), false)
        } catch (e: Exception) {
            return false
        }
    }

    fun getEnableSurfaceView(context: Context): Boolean {
        try {
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(context.getString(R_2.string.pref_key_enable_surface_view), false)
        } catch (e: Exception) {
            return false
        }
    }

    fun getEnableTextureView(context: Context): Boolean {
        try {
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(context.getString(R_2.string.pref_key_enable_texture_view), false)
        } catch (e: Exception) {
            return false
        }
    }

    fun getFinalPlaylistPictureDirectoryForCurrentUser(context: Context?): String {
        try {
            val dbDirectory = context?.filesDir ?: return ""
            if (dbDirectory.exists()) {
                return dbDirectory.toString() + "/playlist_pictures/"
            }
        } catch (e: Exception) {
        }
        return ""
    }

    // Builds the account node key from the stored credentials (letters and digits only)
    // and the server URL without dots, prefixed with its protocol.
    fun getFirebaseRootNodeAddress(context: Context?, useMD5: Boolean): String {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val username = sharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        val password = sharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!
        val url = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")!!
        val serverProtocol = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")!!
        val sb = StringBuilder()
        username.iterator().forEach {
            if (it.isLetterOrDigit()) {
                sb.append(it)
            }
        }
        val updatedUsername = sb.toString()
        val sb1 = StringBuilder()
        password.iterator().forEach {
            if (it.isLetterOrDigit()) {
                sb1.append(it)
            }
        }
        val updatedPassword = sb1.toString()
        var updatedUrl = url.replace(".", "")
        if (serverProtocol == AppConst.HTTP) {
            if (!updatedUrl.startsWith("http:")) {
                updatedUrl = "http:$updatedUrl"
            }
        } else if (serverProtocol == AppConst.HTTPS) {
            if (!updatedUrl.startsWith("https:")) {
                updatedUrl = "https:$updatedUrl"
            }
        } else if (serverProtocol == AppConst.RMTP) {
            if (!updatedUrl.startsWith("rmtp:")) {
                updatedUrl = "rmtp:$updatedUrl"
            }
        } else {
            if (!updatedUrl.startsWith("http:") && !updatedUrl.startsWith("https:")) {
                updatedUrl = "http:$updatedUrl"
            }
        }
        return if (useMD5) {
            val updatedUsernameMD5 = md5(updatedUsername)
            val updatedPasswordMD5 = md5(updatedPassword)
            val updatedUrlMD5 = md5(updatedUrl)
            val onestreamPanelMD5 = md5("one-stream-panel")
            SmartersLog.e("loggg", "root node address encrypted")
            if (context?.let { getCurrentAPPType(it) }?.contains(AppConst.TYPE_ONESTREAM_API) == true) {
                val threeStringWithOneStream = "$updatedUsernameMD5-$updatedPasswordMD5-$updatedUrlMD5-$onestreamPanelMD5"
                threeStringWithOneStream
            } else {
                val threeString = "$updatedUsernameMD5-$updatedPasswordMD5-$updatedUrlMD5"
                threeString
            }
        } else {
            SmartersLog.e("loggg", "root node address no encryption")
            if (context?.let { getCurrentAPPType(it) }?.contains(AppConst.TYPE_ONESTREAM_API) == true) {
                val threeStringWithOneStream = "$updatedUsername-$updatedPassword-$updatedUrl-one-stream-panel"
                threeStringWithOneStream
            } else {
                val threeString = "$updatedUsername-$updatedPassword-$updatedUrl"
                threeString
            }
        }
    }

     fun getFirebaseToken(context: Context?): String? {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getString("firebase_token", "")
    }
}
