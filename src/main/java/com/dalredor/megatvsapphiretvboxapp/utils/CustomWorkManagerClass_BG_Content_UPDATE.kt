package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler

/**
 * Fills the worker's fields from preferences, clears backup tables, then starts with live TV
 * categories.
 */
suspend fun CustomWorkManagerClass_BG_Content_UPDATE.startContentUpdate() {

    try {

        SmartersLog.e("Work Manager", "entered in withContext()")

        loginType = Common.getCurrentAPPType(context) ?: ""
        loginSharedPreferences =
            context.getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
        settingsPreferencesSharedPref =
            context.getSharedPreferences(
                AppConst.SETTINGS_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )

        // If the preferences are null, !! throws and the catch below logs it, so no fetch starts.
        username =
            loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!

        password =
            loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!

        // Case-sensitive match. The token is loaded only for OneStream API logins.
        if (Common.getCurrentAPPType(context)
                .contains(AppConst.TYPE_ONESTREAM_API, ignoreCase = false)
        ) {
            oneStreamToken = Common.getOneStreamToken(context)
        }

        userID = Common.getUserID(context)
        liveStreamDBHandlerActivity = LiveStreamDBHandler(context)

        SmartersLog.e("Work Manager", "clearing recent movies info table")

        // Backup tables and the background status are reset before the first fetch.
        Common.clearBackupTables()

        Common.setPlaylistUpdateStatusInBackground(context, "")

        fetchLiveTVCategories()

    } catch (e: Exception) {
        SmartersLog.e("Work Manager", "in exception " + e.message)
        SmartersLog.e("Work Manager", "result failure")
    }

}
