package com.dalredor.megatvsapphiretvboxapp.utils

import L7.z_2
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.u_2
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK
import d8.D_2
import d8.E_2
import o7.W_2
import o7.i_2
import v3.d_2
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit

// Helpers that open the player activities, build the network clients,
// and store settings in shared preferences.
class Common {

    /**
     * Starts the built-in player only when the series player package is the default one; for any
     * other package nothing is launched. A null context is also a no-op.
     */
    fun playWithPlayerSeries(
        context: Context?,
        selectedPlayer: String?,
        streamId: String,
        streamType: String?,
        containerExtension: String?,
        num: String?,
        name: String?,
        dataSet: List<GetEpisdoeDetailsCallback>?,
        videoURL: String?
    ) {

        if (context != null) {
            if (getSeriesPlayerPkgName(context) == AppConst.DEFAULT_PACKAGE_NAME) {
                val intent = Intent(context, SmartersPlayerIJK::class.java)
                intent.putExtra("type", "series")
                intent.putExtra("OPENED_STREAM_ID", streamId)
                intent.putExtra("STREAM_TYPE", streamType)
                // Series always pass a total duration of 0. Only the VOD path forwards a real
                // length.
                intent.putExtra("STREAM_TOTAL_DURATION", 0)
                // A null or empty num sends 0; any other text goes through parseIntZero.
                intent.putExtra("VIDEO_NUM", if (num != null && num != "") parseIntZero(num) else 0)
                intent.putExtra("VIDEO_TITLE", name)
                intent.putExtra("CONTAINER_EXTENSION", containerExtension)
                // The cast needs a Serializable list, such as an ArrayList. Any other List
                // implementation makes the cast throw ClassCastException before the activity
                // starts.
                intent.putExtra("EPISODES", dataSet as Serializable?)
                intent.putExtra("VIDEO_URL", videoURL)
                context.startActivity(intent)

            }
        }
    }

    /**
     * Same launch rule as the series variant: only the default VOD player package opens
     * SmartersPlayerIJK. Unlike the series variant, the duration and calledFrom are forwarded.
     */
    fun playWithPlayerVOD(
        context: Context?,
        selectedPlayer: String?,
        streamId: String?,
        streamType: String?,
        containerExtension: String?,
        num: String?,
        name: String?,
        videoURL: String?,
        movieTotalDurationSec:Int,
        calledFrom: String
    ) {
        if (context != null) {
            getVODPlayerAppName(context)
            if (getVODPlayerPkgName(context) == AppConst.DEFAULT_PACKAGE_NAME) {
                val intent = Intent(context, SmartersPlayerIJK::class.java)
                intent.putExtra("type", "movies")
                intent.putExtra("OPENED_STREAM_ID", streamId)
                intent.putExtra("calledFrom", calledFrom)
                intent.putExtra("STREAM_TYPE", streamType)
                intent.putExtra("STREAM_TOTAL_DURATION", movieTotalDurationSec)
                intent.putExtra("VIDEO_NUM", if (num != null && num != "") parseIntZero(num) else 0)
                intent.putExtra("VIDEO_TITLE", name)
                intent.putExtra("CONTAINER_EXTENSION", containerExtension)
                intent.putExtra("VIDEO_URL", videoURL)
                context.startActivity(intent)

            }
        }

    }

    fun retrofitObject(context: Context?): E_2? {
        return if (context != null) {
            try {
                val sharedPreference = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                // The whole URL is lowercased, path included, using the device locale.
                var baseUrl: String? = sharedPreference.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")?.lowercase(Locale.getDefault())
                SmartersLog.e("URl from Back", ">>>>>>>>" + baseUrl)
                // A missing URL throws here and ends in the catch below
                if (!baseUrl!!.startsWith("http://") && !baseUrl.startsWith("https://")) {
                    baseUrl = "http://$baseUrl"
                }
                // Retrofit needs a base URL that ends in "/", so the slash is appended when it is
                // missing.
                if (!baseUrl.endsWith("/")) baseUrl += "/"
                // This shared value is set before the client is built. If a later builder step
                // throws, it keeps the new URL even though null is returned.
                AppConst.SERVER_URL_FOR_MULTI_USER = baseUrl

                val okHttpClient = z_2.a_2()
                    .e(30, TimeUnit.SECONDS)
                    .S(30, TimeUnit.SECONDS)
                    .K(30, TimeUnit.SECONDS)
                    .f(true).c()

                return E_2.b_2()
                    .c(baseUrl)
                    .f(okHttpClient)
                    .a(e8.a_2.f())
                    .d()

            } catch (e:Exception) {
                // Any failure while reading preferences or building the client gives null, so
                // callers must handle null.
                return null
            }
        } else {
            null
        }
    }

    fun retrofitObjectFirebase(context: Context?): E_2? {
        return if(context != null) {
            try {
                var okHttpClient = z_2.a_2()
                // The interceptor is added before the builder is built. Each builder call's result
                // is reassigned so the chain continues on the returned builder.
                okHttpClient = okHttpClient.a(FirebaseRetrofitClientInterceptor(context))
                okHttpClient = okHttpClient.e(30, TimeUnit.SECONDS).S(30, TimeUnit.SECONDS).K(30, TimeUnit.SECONDS).f(false)
                E_2.b_2().c(AppConst.SBP_PANEL_BASE_URL).f(okHttpClient.c()).a(e8.a_2.f()).d()
            } catch (_: Exception) {
                null
            }
        } else null
    }

    fun retrofitObjectTMDB(context: Context?): E_2? {
        return if (context != null) {
            try {
                val baseUrl = AppConst.TMDB_BASE_URL
                val okHttpClient = z_2.a_2()
                    .e(30, TimeUnit.SECONDS)
                    .S(30, TimeUnit.SECONDS)
                    .K(30, TimeUnit.SECONDS)
                    .f(false)
                    .c()
                E_2.b_2().c(baseUrl).f(okHttpClient).a(e8.a_2.f()).d()
            } catch (_: Exception) {
                null
            }
        } else
            null
    }

    /**
     * apiCall may be invoked twice. Any 301 or 302 with onRedirect returning true triggers exactly
     * one retry, and a second redirect is reported as an Error, not followed.
     */
    suspend fun <T> safeApiCall(apiCall: suspend () -> D_2<T>?, onRedirect: (D_2<T>?) -> Boolean): APIResult<T> {
        return try {
            val response = apiCall.invoke()

            // A null response falls through to the else branch and becomes Error(null, null).
            when (response?.b()) {
                200 -> {
                    response.a()?.let { body ->
                        APIResult.Success(body)
                    } ?: APIResult.Error(200, "Empty response body")
                }
                301, 302 -> {
                    if (onRedirect(response)) {
                        val retryResponse = apiCall.invoke()
                        if (retryResponse?.b() == 200 && retryResponse.a() != null) {
                            APIResult.Success(retryResponse.a()!!)
                        } else {
                            APIResult.Error(retryResponse?.b(), "Redirect retry failed")
                        }
                    } else {
                        // When onRedirect declines, the raw response is handed back for the caller
                        // to deal with.
                        APIResult.Redirect(response)
                    }
                }
                else -> APIResult.Error(response?.b(), response?.e())
            }
        } catch (e: Exception) {
            // Exceptions thrown by apiCall, including on the retry, end here. Nothing propagates
            // to the caller.
            APIResult.Exception(e)
        }
    }

    fun setActiveSubtitle(context: Context, activeSubtitle: Boolean) {
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, activeSubtitle)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The same holds for every setter here.
        editor.apply()
    }

    fun setAnnouncementsList(
        context: Context?,
        announcementsFirebaseCallbacks: ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo>?
    ) {
        val sharedPreference = context?.getSharedPreferences(
            AppConst.SBP_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        val gson = d_2()
        // A null or empty list stores "" under "announcements" instead of removing the key, so
        // readers must treat "" as no announcements.
        if (!announcementsFirebaseCallbacks.isNullOrEmpty()) {
            val json = gson.q(announcementsFirebaseCallbacks)
            sharedPreference?.edit()?.putString("announcements", json)?.apply()
        } else {
            sharedPreference?.edit()?.putString("announcements", "")?.apply()
        }
    }

    /**
     * The comparison below reads the previously stored value through getApkVersionData. It must
     * run before the new JSON is saved further down, or the new and stored values would always
     * match.
     */
    fun setApkVersion(context: Context?, dashboardAdCallbacks: GetApkVersionCallback.ApkVersionPreference?) {
        val sharedPreference = context?.getSharedPreferences(
            AppConst.SBP_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        val gson = d_2()
        if (dashboardAdCallbacks != null) {
            if(!dashboardAdCallbacks.appversion.isNullOrEmpty() && !dashboardAdCallbacks.apkversionname.isNullOrEmpty()) {
                // Counts as a new APK only when both the version and the version name changed
                if(dashboardAdCallbacks.appversion != getApkVersionData(context)?.appversion
                    && dashboardAdCallbacks.apkversionname != getApkVersionData(context)?.apkversionname
                ) {
                    SmartersLog.e("apk status: ","Updated Apk file found in Panel with version: ${dashboardAdCallbacks.appversion?: ""}")
                    // The follow-up work is only scheduled when the context is a BaseActivity. For
                    // other contexts only the preference is written.
                    if (context is BaseActivity) {
                        i_2.d(
                            u_2.a(context),
                            W_2.b(),
                            null,
                            context.setApkVersionUpdateFromPanel()
                        )
                    }
                } else {
                    SmartersLog.e("apk status: ","same Apk file found in Panel with version: ${getApkVersionData(context)?.appversion ?: ""}")
                }
            } else if (context is BaseActivity) {
                i_2.d(
                    u_2.a(context),
                    W_2.b(),
                    null,
                    context.setApkVersionFallback()
                )
            }
            val json = gson.q(dashboardAdCallbacks)
            sharedPreference?.edit()?.putString("apkversion", json)?.apply()
        } else {
            if (context is BaseActivity) {
                i_2.d(
                    u_2.a(context),
                    W_2.b(),
                    null,
                    context.setApkVersionClear()
                )
            }
            // A null callback clears the stored value to "" after scheduling the clear step.
            sharedPreference?.edit()?.putString("apkversion", "")?.apply()
        }
    }

    fun setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
        context: Context?,
        status: Boolean,
        userID: Int
    ) {
        // Exceptions are swallowed and a null context writes nothing, so a failed save is silent.
        // The same holds for the setters below that use try.
        try {
            val sharedPreference = context?.getSharedPreferences(
                AppConst.SETTINGS_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            // The key is per user. For example, userID 7 gives
            // "app_import_playlist_content_status_on_home_press_app_killed_7".
            sharedPreference?.edit()
                ?.putBoolean("app_import_playlist_content_status_on_home_press_app_killed_$userID",
                status)
                ?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAppStoragePreferenceMode(context: Context?, status: String) {
        try {
            val sharedPreference = context?.getSharedPreferences(
                AppConst.SBP_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            sharedPreference?.edit()?.putString("app_storage_preferences_mode", status)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAppStoragePreferencesModifiedAndAcceptStatus(context: Context?, acceptStatus: String) {
        try {
            val sharedPreference = context?.getSharedPreferences(
                AppConst.SBP_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            sharedPreference?.edit()?.putString("app_storage_preferences_accept_status", acceptStatus)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAutoClearCache(context: Context, autoClearCache: Boolean) {
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, autoClearCache)
        editor.apply()
    }

    fun setAutoPlayEpisodeTime(context: Context, autoPlayEpisode: String?) {
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        // The seconds value is stored as a String, and null is allowed, so readers must parse it.
        editor.putString(AppConst.LOGIN_PREF_AUTOPLAY_EPISODE_SECONDS, autoPlayEpisode)
        editor.apply()
    }

    fun setAutoPlayNextEpisode(context: Context, autoPlayNextEpisode: Boolean) {
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, autoPlayNextEpisode)
        editor.apply()
    }

    fun setAutoUpdateContentDuration(context: Context?, duration: Int) {
        try {
            val sharedPreference= context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            // The number stored here is read together with "auto_update_content_hours_or_days",
            // which holds the unit.
            sharedPreference?.edit()?.putInt("auto_update_content_duration", duration)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAutoUpdateContentHoursOrDays(context: Context?, hoursOrDays: String?) {
        try {
            val sharedPreference= context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreference?.edit()?.putString("auto_update_content_hours_or_days", hoursOrDays)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAutoUpdateContentStatus(context: Context?, shouldAutoUpdate: Boolean) {
        try {
            val sharedPreference= context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreference?.edit()?.putBoolean(AppConst.LOGIN_PREF_AUTOUPDATE_CONTENT,shouldAutoUpdate)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setBrightness(context: Context, brightness: Int) {
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putInt(AppConst.LOGIN_PREF_BRIGTNESS, brightness)
        editor.apply()
    }

}
