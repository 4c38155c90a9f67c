package com.dalredor.megatvsapphiretvboxapp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.model.ParamsGetter
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import org.joda.time.LocalDateTime
import org.json.JSONObject

// Preference readers and helpers for URL formatting, time offsets, language codes,
// MAC addresses and playlist icons.
@SuppressLint("StaticFieldLeak")
object Common {


    private var getterList: java.util.ArrayList<ParamsGetter>

    private var repo: MyCustomRepositoryClass? = null

    fun getFormattedURL(context: Context?): String {
        val sharedPreferences =
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        var str = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")
            ?.lowercase(Locale.getDefault())
        SmartersLog.e("URl before formatting", "=== $str ===")
        // A null context leaves str null, and this throws.
        if (!str!!.startsWith("http://") && !str.startsWith("https://")) {
            str = "http://$str"
        }
        if (!str.endsWith("/")) {
            str = "$str/"
        }
        SmartersLog.e("URl after formatting", "=== $str ===")
        return str
    }

    fun getFormattedUrl(url: String): String? {
        // Only spaces are escaped. Every other character passes through unchanged.
        return url.replace(" ".toRegex(), "%20")
    }

    fun getGetterList(): java.util.ArrayList<ParamsGetter> {
        return getterList
    }

    private var globalScopeJob: Job? = null

    fun getGlobalScopeJob(): Job? {
        return globalScopeJob
    }
    private var jsonObj: JSONObject? = null

    fun getJsonObj(): JSONObject? {
        return jsonObj
    }

    fun getLanguageAccordingToSelectedLocale(selectedlang: String): String {
        // Matching is exact and case-sensitive. Any other name falls back to "en". "in" is the
        // code java.util.Locale uses for Indonesian.
        return when (selectedlang) {
            "Albanian" -> "sq"
            "Arabic" -> "ar"
            "Croatian" -> "hr"
            "Dutch" -> "nl"
            "French" -> "fr"
            "German" -> "de"
            "Hebrew" -> "he"
            "Hungary" -> "hu"
            "Indonesian" -> "in"
            "Italian" -> "it"
            "Korean" -> "ko"
            "Malay" -> "ms"
            "Polish" -> "pl"
            "Portuguese" -> "pt"
            "Romanian" -> "ro"
            "Spanish" -> "es"
            "Swedish" -> "sv"
            "Turkish" -> "tr"
            "Ukrainian" -> "uk"
            else -> "en"
        }
    }

    private val LastAddedMoviesInfoCountOnImportScreen: Int
    fun getLastAddedMoviesInfoCountOnImportScreen(): Int {
        return LastAddedMoviesInfoCountOnImportScreen
    }

    private val LastAddedSeriesInfoCountOnImportScreen: Int
    fun getLastAddedSeriesInfoCountOnImportScreen(): Int {
        return LastAddedSeriesInfoCountOnImportScreen
    }

    fun getLastDirectory(context: Context): String? {
        val sharedPref =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPref.getString(
            context.getString(R.string.pref_key_last_directory),
            "/"
        )
    }

    fun getLastUpdateTime(context: Context?): String? {
        return context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getString("last_publish_panel", "")
    }

    fun getLastUpdatedSBPPanelTimeInMillis(context: Context?): Long {
        // Returns 0 for a null context, a missing key or a value stored under another type.
        return try {
            context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                ?.getLong("last_update_time_in_millis", 0)
                ?:0
        } catch (_: Exception) {
            return 0
        }
    }

    private var liveCategoriesList: kotlin.collections.ArrayList<LiveStreamCategoryIdDBModel>? =
        null

    fun getLiveCategoriesList(): kotlin.collections.ArrayList<LiveStreamCategoryIdDBModel>? {
        return liveCategoriesList
    }

    private var liveStreamDBHandler: LiveStreamDBHandler? = null

    fun getLiveStreamDBHandler(): LiveStreamDBHandler? {
        return liveStreamDBHandler
    }

    fun getLiveSubCatSort(context: Context?): String? {
        return context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getString("LiveSort", "0")
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getMacAddr(context: Context): String? {
            try {
                val androidId = Settings.Secure.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
                )
                if (androidId != null && androidId != "") {
                return androidId
                }
                val networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                val networkInterface = networkInterfaces.firstOrNull {
                    it.name.equals("wlan0", ignoreCase = true)
                } ?: return ""
                val hardwareAddress = networkInterface.hardwareAddress
                if (hardwareAddress != null) {
                    val stringBuilder = StringBuilder()
                    for (b in hardwareAddress) {
                        // Each byte becomes two uppercase hex digits and a colon, e.g. "0A:1B:". A
                        // negative byte still prints as two digits.
                        stringBuilder.append(String.format("%02X:", *arrayOf<Any>(b)))
                    }
                    if (stringBuilder.isNotEmpty()) {
                        // Drops the trailing colon after the last byte.
                        stringBuilder.deleteCharAt(stringBuilder.length - 1)
                    }
                    return stringBuilder.toString()
                }
            } catch (e: Exception) {
                return ""
            }
            // wlan0 has no hardware address: fall back to the Wi-Fi connection info.
            return try {
                val wifiMan: WifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInf = wifiMan.connectionInfo
                wifiInf.macAddress
            } catch (e: Exception) {
                ""
            }

    }

    fun getMediaCodecHandleResolutionChange(context: Context): Boolean {
        val sharedPref =
            context.getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
        return sharedPref.getBoolean(
            context.getString(R.string.pref_key_media_codec_handle_resolution_change),
            false
        )
    }

    /**
     * Example: "+3" gives 3 * 3600000 = 10800000. The part after the first sign is parsed. "+"
     * with nothing after it throws on index 1 and yields 0. Null or empty input also yields 0.
     */
    fun getMilliSeconds(epgShift: String?): Int {
        var hours: String
        try {
            if (!(epgShift == null || epgShift.length == 0)) {
                // The "+" check runs first, so a value holding both signs is split on "+".
                if (epgShift.contains("+")) {
                    hours = Regex("\\+").split(epgShift, 0).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1]
                    return parseIntZero(hours) * 60 * 60 * 1000
                }
                if (epgShift.contains("-")) {
                    hours = Regex("\\-").split(epgShift, 0).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1]
                    return parseIntZero(hours) * 60 * 60 * 1000
                }
            }
            return 0
        } catch (e: Exception) {
            return 0
        }
    }

    private var moviesLimit: Int = 15
    fun getMoviesLimit(): Int {
        return moviesLimit
    }

    private var moviesPoster: String
    fun getMoviesPoster(): String {
        return moviesPoster
    }

    private var multiUserDBHandler: MultiUserDBHandler? = null

    fun getMultiUserDBHandler(): MultiUserDBHandler? {
        return multiUserDBHandler
    }

    fun getNewTime(ourDate: String?, context: Context?): String {
        return try {
            val str =
                context?.getSharedPreferences(
                    AppConst.LOGIN_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE
                )
                    ?.getString(
                        AppConst.LOGIN_PREF_TIME_FORMAT,
                        AppConst.defaultTimeFormat
                    )
            // Input is parsed as "yyyy-MM-dd HH:mm:ss" in the configured zone, then formatted in
            // the device default zone. Null or unparsable input returns "".
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val simpleDateFormat2 = SimpleDateFormat(str, Locale.US)
            simpleDateFormat.timeZone = TimeZone.getTimeZone(getTimeZoneName(context))
            simpleDateFormat2.format(Date(simpleDateFormat.parse(ourDate)?.time.toString().toLong()))
        } catch (e: Exception) {
            ""
        }
    }

    fun getNextRequestTimeInHoursFromPanel(context: Context?): String {
        return try {
            context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                ?.getString("last_updated_next_request", "0") ?: "0"
        } catch (_: Exception) {
            return "0"
        }
    }

    fun getNightMode(context: Context?): Boolean {
        return try {
            // A null context makes !! throw, and the catch returns the default of true.
            context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
                ?.getBoolean("night_mode", true)!!
        } catch (_: Exception) {
            true
        }
    }

    fun getOneStreamToken(context: Context?): String {
        // Empty string when no token is stored or the context is null.
        return context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getString("one_stream_token", "") ?: ""
    }

    fun getOngoingContentUpdateProgressInBackground(context: Context?): String {
        return try {
            context?.getSharedPreferences(
                AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE,
                Context.MODE_PRIVATE
            )
                ?.getString("content_update_status_progress_background", "") ?: ""
        } catch (_: Exception) {
            return ""
        }
    }

    fun getOngoingContentUpdateTextInBackground(context: Context?): String {
        return try {
            context?.getSharedPreferences(
                AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE,
                Context.MODE_PRIVATE
            )
                ?.getString("content_update_status_text_background", "") ?: ""
        } catch (_: Exception) {
            return ""
        }
    }

    private val PV_PLAYER__AndroidMediaPlayer: Int

    fun getPV_PLAYER__AndroidMediaPlayer(): Int {
        return PV_PLAYER__AndroidMediaPlayer
    }

    private val PV_PLAYER__IjkMediaPlayer: Int

    fun getPV_PLAYER__IjkMediaPlayer(): Int {
        return PV_PLAYER__IjkMediaPlayer
    }

    private val PV_PLAYER__IjkExoMediaPlayer: Int

    fun getPV_PLAYER__IjkExoMediaPlayer(): Int {
        return PV_PLAYER__IjkExoMediaPlayer
    }

    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
             getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        else
             getPackageInfo(packageName, flags)

    fun getPercentageLeft(start: Long, end: Long, context: Context?): Int {
        if (context == null) {
            return 0
        }
        // Returns the share of the interval still ahead. Example: start 0, end 1000, shifted now
        // 250 gives (750 * 100) / 1000 = 75. The product stays a Long until the division.
        return try {
            // Now is moved by the user's time shift before it is compared with the programme
            // bounds.
            val millis =
                LocalDateTime.now().toDateTime().millis + getTimeShiftMilliSeconds(
                    context
                )
            // start >= end also keeps the divisor above zero.
            if (start >= end || millis >= end) {
                0
            } else if (millis <= start) {
                100
            } else {
                (((end - millis) * 100) / (end - start)).toInt()
            }
        } catch (e: Exception) {
            0
        }
    }

    fun getPixelFormat(context: Context): String? {
        return context.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
            .getString(
                AppConst.LOGIN_PREF_OPENGL,
                ""
            )
    }

    fun getPlayer(context: Context): Int {
        val string = context.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
            .getString(
                AppConst.LOGIN_PREF_MEDIA_CODEC,
                AppConst.defaultDecoder
            )
        // Only "Native" returns 3. The hash only picks a branch and equals confirms the exact
        // text. The when result is not used, so every other value, and null, falls through to 2.
        return if (string != null) {
            when (string.hashCode()) {
                728297163 ->
                    if (!string.equals("Software Decoder")) {
                        2
                    }
                1046061580 -> {
                }
                -1968751561 -> {
                    if (string.equals("Native")) {
                    return 3
                }
                }
                else -> 2
            }
            2
        } else
            2
    }
    private var playlistImagesList: java.util.ArrayList<String> = java.util.ArrayList<String>()

    fun getPlaylistIconForCurrentUser(context: Context?): String {

        var playlistImagesIdUser: Int? = null
        var totalUserCount = 0

        val sharedPref: SharedPreferences? =
            context?.getSharedPreferences(
                AppConst.PLAYLIST_ICON_PREFERENCES,
                Context.MODE_PRIVATE
            )
        // The stored index is the count of registered users on the first call, and the stored
        // value plus one on each later call. Each call writes it back.
        playlistImagesIdUser = sharedPref?.getInt("playlist_icon_index", -1)
        val allRegisteredUsers = java.util.ArrayList<MultiUserDBModel>()
        // No stored index yet: start from the number of registered users.
        if (playlistImagesIdUser != null && playlistImagesIdUser == -1)
        {
            var allUsers = repo?.getAllUsers()

            if (allUsers == null)
                allUsers = java.util.ArrayList()
            allRegisteredUsers.addAll(allUsers)
            totalUserCount = if (allRegisteredUsers.isEmpty()) {
                0
            } else {
                allRegisteredUsers.size
            }
            sharedPref?.edit()?.putInt("playlist_icon_index", totalUserCount)?.apply()
        } else
        {
            totalUserCount =
                (sharedPref?.getInt("playlist_icon_index", -1) ?: -1) + 1
            sharedPref?.edit()?.putInt("playlist_icon_index", totalUserCount)?.apply()
        }


        // Two-digit indexes pick the image by their second digit.
        return if ((totalUserCount < 100)) {
            val indexFinal = totalUserCount.toString()
            if (indexFinal.length > 1) {
                val char = indexFinal.toCharArray()
                playlistImagesList.get(char[1].digitToInt())
            } else
                playlistImagesList.get(
                    totalUserCount
                )
        } else
            "1"
    }

    fun getPlaylistUpdateStatusInBackground(context: Context?): String {
        return try {
            context?.getSharedPreferences(
                AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE,
                Context.MODE_PRIVATE
            )
                ?.getString("playlist_update_status", "") ?: ""
        } catch (_: Exception) {
            return ""
        }
    }

}
