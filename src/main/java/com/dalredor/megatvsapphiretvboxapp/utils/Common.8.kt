package com.dalredor.megatvsapphiretvboxapp.utils

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.SeasonsDetailCallback
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.ParamsGetter
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import o7.t0_2
import org.json.JSONObject

/**
 * Being an object, every var below is process-wide state shared by all screens, and it lasts until
 * the process dies.
 */
object Common {

    class CustomDialogProgressLoader(c: Activity, val message:String) : Dialog(c){

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)

            val messageTV = findViewById<TextView>(R.id.progress_message)

            // An empty message leaves whatever text the layout defines for progress_message.
            if(message.isNotEmpty() || message != ""){
                messageTV.text = message
            }
        }
    }

    /**
     * A single slot, so storing a new loader replaces the reference to any earlier one.
     */
    var progressDialog : CustomDialogProgressLoader? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var getterList: ArrayList<ParamsGetter>

    var repo: MyCustomRepositoryClass? = null
    var globalScopeJob: t0_2? = null

    var jsonObj: JSONObject? = null

    var multiUserDBHandler: MultiUserDBHandler? = null
    var liveStreamDBHandler: LiveStreamDBHandler? = null
    var liveCategoriesList: ArrayList<LiveStreamCategoryIdDBModel>? = null

    //Series Specific
    var seasonsList: ArrayList<SeasonsDetailCallback>? =null
    var episodeList: List<GetEpisdoeDetailsCallback>? =null
    var currentSeasonEpisodeList: List<GetEpisdoeDetailsCallback>? = null

    /**
     * Same rule as getterList: it must be assigned before the first read.
     */
    lateinit var moviesPoster: String

    var moviesLimit: Int = 15

    var relatedMoviesLimit: Int = 100
    var relatedSeriesLimit: Int = 100

    /**
     * Same rule as getterList: it must be assigned before the first read.
     */
    lateinit var RandomNumber: String

    var chunkSize: Int = 0

    fun setLastUpdateTime(time: String?, context: Context?) {
        // With a null context nothing is written and no error is raised. apply() writes to disk
        // asynchronously.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("last_publish_panel", time)?.apply()
    }

    fun setLastDirectory(context: Context, path: String?) {
        // The key comes from a string resource, so readers must resolve the same resource id.
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.pref_key_last_directory), path).apply()
    }

    /**
     * This token goes to the LOGIN file, not the SBP file, so readers must open that same file.
     */
    fun setSBPPanelAnnouncementsToken(token: String?, context: Context?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("announcementsTokenSBP", token)?.apply()
    }

    fun setNextRequestTimeInHoursFromPanel(context: Context?, nextRequestTimeInHours: String?) {
        // Any exception is swallowed, and the value is then simply not saved.
        try {
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("last_updated_next_request", nextRequestTimeInHours)?.apply()
        } catch (exception: Exception) {}
    }

    fun setSBPPanelAPIUpdateStatus(context: Context?, status: Boolean) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putBoolean("refresh_sbp_panel_apis_status", status)?.apply()
    }

    fun setLastUpdatedSBPPanelTimeInMillis(context: Context?, time: Long?) {
        try {
            // Epoch milliseconds divided by 1000 gives seconds, so 5,000 ms becomes 5. This value
            // is stored only when time is null.
            val currentTime = System.currentTimeMillis() / 1000
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            // A caller passing a value stores it as given, so both units can land under this key.
            sharedPreferences?.edit()?.putLong("last_update_time_in_millis", time ?: currentTime)?.apply()
        } catch (exception: Exception) {}
    }

    fun setFirebaseToken(token: String?, context: Context?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("firebase_token", token)?.apply()
    }

    fun setOneStreamToken(token: String?, context: Context?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("one_stream_token", token)?.apply()
    }

    fun setDeviceUUID(token: String?, context: Context?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("device_uuid", token)?.apply()
    }

    fun setRateUsDontAskAgain(isupdate: Boolean, context: Context?) {
        // The file name is a literal, so readers must use exactly "SplashAppUpdate".
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putBoolean("RateUsDontask", isupdate)?.apply()
    }

    fun setRateUsCount(rateUsCount: Int, context: Context?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putInt("RateUsCount", rateUsCount)?.apply()
    }

    fun setCatchUpPlayer(catchupPkgName: String?, catupAppName: String?, context: Context) {
        // Both keys are staged on one editor, so a single apply() saves them together.
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString("CatchUpPkgName", catchupPkgName).putString("CatchUpAppName", catupAppName).apply()
    }

    fun setCurrentAPPType(currentType: String?, context: Context) {
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)?.edit()?.putString("current_app_type", currentType)?.apply()
    }

    fun setRecentlyAddedLimit(context: Context, recently_added_limit: Int) {
        try {
            context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.edit()?.putInt(AppConst.LOGIN_PREF_RECENTLY_ADDED_LIMIT, recently_added_limit)
                    ?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setPlaylistUpdateStatusInBackground(context: Context?, updateStatus: String) {
        try {
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("playlist_update_status", updateStatus)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setOngoingContentUpdateProgressInBackground(context: Context?, progress: String) {
        try {
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("content_update_status_progress_background", progress)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setOngoingContentUpdateTextInBackground(context: Context?, status: String) {
        try {
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("content_update_status_text_background", status)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setCacheClearCount(cacheCount: Int, context: Context?) {
        // The file and the key share the name "cacheClearCount".
        context?.getSharedPreferences("cacheClearCount", Context.MODE_PRIVATE)?.edit()?.putInt("cacheClearCount", cacheCount)?.apply()
    }

    fun setEPGPastDays(context: Context?, pastDays: Int?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // A null argument stores the default instead of removing the key, so readers always find
        // an Int here.
        sharedPreferences?.edit()?.putInt("past_days", pastDays ?: AppConst.DEFAULT_EPG_PAST_DAYS)?.apply()
    }

    fun setEPGFutureDays(context: Context?, futureDays: Int?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // A null argument stores the default instead of removing the key.
        sharedPreferences?.edit()?.putInt("future_days", futureDays ?: AppConst.DEFAULT_EPG_FUTURE_DAYS)?.apply()
    }

    fun setScreenTypeMultiScreen(screenType: String?, context: Context?) {
        try {
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("screenType", screenType)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setLiveSubCatSort(sort_value: String?, context: Context?) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("LiveSort", sort_value)?.apply()
    }

    fun setDefaultThemeBackgroundColor(view: View) {
        try {
            // If the background is a ColorDrawable, read its color.
            val from = when (val drawable = view.background) {
                is ColorDrawable -> drawable.color
                else -> Color.TRANSPARENT
            }

            val to = Color.TRANSPARENT
            // The "backgroundColor" property is set through View.setBackgroundColor. ArgbEvaluator
            // blends each ARGB channel separately, so the fade passes through in-between colors.
            val animator = ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(), from, to)
            // The fade runs for 1000 ms, which is one second.
            animator.duration = 1000

            animator.start()
        } catch (exception: Exception) {
        }
    }

    fun setDrawOverOtherAppsRuntimePermissionStatusPrefs(context: Context?, status: String) {
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.RUNTIME_PERMISSION_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("draw_over_other_apps_permission", status)?.apply()
    }

    fun setCollapsibleSidebarMenuVisibilityStatus(context: Context?, status: String) {
        try {
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("quick_actions_sidebar_status", status)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setNightMode(context: Context?, isNightMode: Boolean) {
        try {
            // Night mode lives in its own "theme_data" file, separate from the settings file.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putBoolean("night_mode", isNightMode)?.apply()
        } catch (exception: Exception) {
        }
    }

}
