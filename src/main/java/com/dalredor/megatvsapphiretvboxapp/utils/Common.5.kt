package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.callback.SeasonsDetailCallback
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

object Common {

    /**
     * Reading any lateinit field here before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var RandomNumber: String
    var progressDialog: CustomDialogProgressLoader? = null
    lateinit var storage_permissions_33_notification: Array<String>
    lateinit var storage_permissions: Array<String>
    /**
     * These are process-wide values shared by every caller of Common.
     */
    var repo: MyCustomRepositoryClass? = null
    var sourceRefEPG: String? = null
    var seasonsList: ArrayList<SeasonsDetailCallback>? = null
    /**
     * These defaults of 100 apply until a caller assigns a different value.
     */
    var relatedMoviesLimit = 100
    var relatedSeriesLimit = 100

    class CustomDialogProgressLoader(
        c: Activity,
        val message: String
    ) : Dialog(c) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R_2.layout.custom_progress_loader)
            val progressMessage: TextView = findViewById(R_2.id.progress_message)
            // With an empty message the text from the layout stays as it is.
            if (message.isNotEmpty() || message != "") {
                progressMessage.text = message
            }
        }

    }

    fun getRecentlyAddedLimit(context: Context): Int {
        // When no limit is saved, AppConst.recentlyAddedLimit is returned.
        return context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getInt(AppConst.LOGIN_PREF_RECENTLY_ADDED_LIMIT, AppConst.recentlyAddedLimit)
    }

    fun getThemeName(context: Context?): String {
        return try {
            // A null context makes the !! throw, and the catch turns that into an empty name.
            // getTheme, getScreenTypeMultiScreen, getShowEPGInChannelsList, getSmartersEPGStatus,
            // getRecentlyWatchedLimitLive and getUniqueDeviceID fall back to their defaults the
            // same way.
            context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
                ?.getString("themeName", "")!!
        } catch (e: Exception) {
            ""
        }
    }

    fun getTheme(context: Context?): Int {
        return try {
            val type = context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
                ?.getInt("theme", R_2.style.AppTheme)!!
            type
        } catch (e: Exception) {
            R_2.style.AppTheme
        }
    }

    fun getType(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("type", "")
    }

    fun getScreenTypeMultiScreen(context: Context?): String {
        return try {
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                ?.getString("screenType", "screen1")!!
        } catch (e: Exception) {
            "screen1"
        }
    }

    fun getTextSequenceFromHTML(htmlString: String?): Spanned? {
        try {
            // From Android N the string goes straight to Html.fromHtml. Below N a null input is
            // replaced with an empty string first. The method returns null only when parsing
            // throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
            } else {
                return HtmlCompat.fromHtml(htmlString ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        } catch (e: Exception) {

        }
        return null
    }

    fun getRateUsCount(context: Context?): Int {
        var appCount = 0
        // A null context gives a count of 0.
        val settingsSP = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        appCount = settingsSP?.getInt("RateUsCount", 0) ?: 0
        return appCount
    }

    fun getRateUsDontAskAgain(context: Context?): Boolean {
        var appCount = false
        val settingsSP = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        appCount = settingsSP?.getBoolean("RateUsDontask", false) ?: false
        return appCount
    }

    fun getShowEPGInChannelsList(context: Context?): Boolean {
        return try {
            val isShowEPGInChannelsList =
                context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getBoolean(
                        AppConst.LOGIN_PREF_SHOW_EPG_IN_CHANNELS_LIST,
                        AppConst.defaultShowEPGInChannelsList
                    )
            isShowEPGInChannelsList!!
        } catch (e: Exception) {
            AppConst.defaultShowEPGInChannelsList
        }
    }

    fun getSBPPanelAPIUpdateStatus(context: Context?): Boolean {
        // The refresh status is true unless it was stored as false. A null context also gives
        // true.
        var isSBPPanelAPIUpdateStatus = true
        val settingsSP =
            context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        isSBPPanelAPIUpdateStatus =
            settingsSP?.getBoolean("refresh_sbp_panel_apis_status", true) ?: true
        return isSBPPanelAPIUpdateStatus
    }

    fun getSeqURL(context: Context?): String? {
        return try {
            // A null context returns null here, not the empty string from the catch.
            val seqUrl =
                context?.getSharedPreferences("shared_prefs_aws", Context.MODE_PRIVATE)?.getString(
                    "seq_url",
                    ""
                )
            seqUrl
        } catch (e: Exception) {
            ""
        }
    }

    fun getSeriesSubCatSort(context: Context?): String? {
        // The default sort type is "1". A null context returns null rather than "1".
        var isSortType: String? = "1"
        val settingsSP =
            context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        isSortType = settingsSP?.getString("SeriesSort", "1")
        return isSortType
    }

    fun getSeriesPlayerPkgName(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("SeriesPkgName", "default")
    }

    fun getSeriesPlayerAppName(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("SeriesAppName", "")
    }

    fun getRecentlyWatchedLimitLive(context: Context?): Int {
        return try {
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)!!
                .getInt(
                    AppConst.LOGIN_PREF_RECENTLY_WATCHED_LIMIT_LIVE,
                    AppConst.recentlyWatchedLimitLive
                )

        } catch (e: Exception) {
            AppConst.recentlyWatchedLimitLive
        }
    }

    /**
     * Each unit is cut down by integer division from the one below it, so parts are dropped. For
     * example, 90,061,000 ms gives 90061 seconds, 1501 minutes, 25 hours and 1 day. The result is
     * negative when time2 is later than time1, and 0 for any unit name not listed.
     */
    fun getTimeDifference(time1: Long, time2: Long, differenceIn: String): Long {
        var returnToMethod = 0L
        try {
            val milliseconds = time1 - time2
            val seconds = milliseconds / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24

            when (differenceIn) {
                "seconds" -> returnToMethod = seconds
                "minutes" -> returnToMethod = minutes
                "hours" -> returnToMethod = hours
                "days" -> returnToMethod = days
            }
        } catch (e: Exception) {

        }
        return returnToMethod
    }

    // Prints the full difference and returns only the hours left over after whole days
    fun getTimeDifferenceBetweenTwoDates(date1Temp: String?, date2Temp: String?): Long {
        return try {
            // Month names are parsed in the device's default locale. Any parse failure, or a null
            // input, returns 0.
            val format: DateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss")
            val date1: Date = format.parse(date1Temp)
            val date2: Date = format.parse(date2Temp)
            // A gap of 29.5 hours gives days = 1, remainingHours = 5 and 30 leftover minutes.
            val seconds = (date2.time - date1.time) / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24
            val remainingHours = hours % 24
            println("Difference: " + days + " days, " + remainingHours + " hours, " + minutes % 60 + " minutes")
            remainingHours
        } catch (e: Exception) {
            0L
        }
    }

    fun getTimeShiftMilliSeconds(context: Context?): Long {
        return try {
            val epgShift =
                context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getString(AppConst.LOGIN_PREF_SELECTED_EPG_SHIFT, AppConst.defaultEPGTimeShift)
            // The stored shift string is turned into milliseconds. A null context or a conversion
            // failure returns 0, meaning no shift.
            getMilliSeconds(epgShift!!).toLong()
        } catch (e: Exception) {
            0L
        }
    }

    fun getTimeZoneName(context: Context?): String? {
        val sharedPreferences =
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // A null context returns null instead of AppConst.defaultTimeZone.
        return sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, AppConst.defaultTimeZone)
    }

    // Builds the timeshift stream URL from the saved server and login settings
    fun getTimeshiftUrl(
        context: Context,
        i: Int,
        stream_start_time: String,
        stream_stop_time: String
    ): String? {
        val loginPreferences =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val settingsPreferences =
            context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val username = loginPreferences.getString(AppConst.LOGIN_PREF_USERNAME, "")
        val password = loginPreferences.getString(AppConst.LOGIN_PREF_PASSWORD, "")
        var allowedFormat = settingsPreferences.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
        val urlArg = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
        val serverProtocol = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
        val httpsPort = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        val serverPort = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")
        val rtmpPort = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")
        // A stored format of "default" is sent as "ts". Any other value, including an empty
        // string, is used as the file extension unchanged.
        if (allowedFormat != null && allowedFormat == "default") {
            allowedFormat = "ts"
        }
        // With no stored protocol the method returns null and builds no URL.
        if (serverProtocol != null) {
            if (serverProtocol == AppConst.HTTP) {
                return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("http://")) "http://$urlArg" else urlArg) + ":" + serverPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
            }
            if (serverProtocol == AppConst.HTTPS) {
                return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("https://")) "https://$urlArg" else urlArg) + ":" + httpsPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
            }
            if (serverProtocol == AppConst.RMTP) {
                return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("rmtp://")) "rmtp://$urlArg" else urlArg) + ":" + rtmpPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
            }
            return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("http://") && !urlArg.startsWith("https://")) "http://$urlArg" else urlArg) + ":" + serverPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
        }
        return null
    }

    fun getUniqueDeviceID(context: Context?): String {
        return try {
            // ANDROID_ID can differ between apps, users and factory resets. If it cannot be read,
            // the result is an empty string.
            Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)!!
        } catch (e: Exception) {
            ""
        }
    }

    fun getSmartersEPGStatus(context: Context?): Boolean {
        return try {
            val isSmartersStyle =
                context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getBoolean(AppConst.LOGIN_PREF_SMARTERS_EPG, AppConst.useSmartersEPG)
            isSmartersStyle!!
        } catch (e: Exception) {
            AppConst.useSmartersEPG
        }
    }

    fun getShowPopup(context: Context?): Boolean? {
        return try {
            // This has no !!, so a null context returns null rather than the default true.
            val showPopup = context?.getSharedPreferences("showPopup", Context.MODE_PRIVATE)
                ?.getBoolean("popshow", true)
            showPopup
        } catch (e: java.lang.Exception) {
            true
        }
    }

    fun getUrlEPG(context: Context?): String? {
        val sharedPreferences = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val urlArg = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
        val serverProtocol = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
        val httpsPort = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        val serverPort = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")
        val rtmpPort = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")
        var returnToMethod: String? = ""
        // There is no try here. A null context, or a missing server URL, makes the !! throw
        // instead of returning an empty string.
        if (serverProtocol == AppConst.HTTP) {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("http://")!!).let { if (it) urlArg else "http://$urlArg" } + ":" + serverPort + "/")
        } else if (serverProtocol == AppConst.HTTPS) {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("https://")!!).let { if (it) urlArg else "https://$urlArg" } + ":" + httpsPort + "/")
        } else if (serverProtocol == AppConst.RMTP) {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("rmtp://")!!).let { if (it) urlArg else "rmtp://$urlArg" } + ":" + rtmpPort + "/")
        } else {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("http://")!! || urlArg?.startsWith("https://")!!).let { (if (it) urlArg else "http://$urlArg") + ":" + serverPort + "/" })
        }
        return returnToMethod
    }

    fun getSBPPanelAnnouncementsToken(context: Context?): String? {
        var sbpToken: String? = ""
        val spAnnouncementToken =
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sbpToken = spAnnouncementToken?.getString("announcementsTokenSBP", "")
        return sbpToken
    }
}
