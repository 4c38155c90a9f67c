package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler

/**
 * Same setup as the content update, but missing preferences become empty strings. The DB handler
 * gets the application context.
 */
suspend fun CustomWorkManagerDownloadSlidersContent.startSlidersDownload() {

    try {
        loginPreferencesSharedPref =
            context.getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )

        loginType =
            Common.getCurrentAPPType(context) ?: ""
        username =
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_USERNAME,
                ""
            ) ?: ""

        password =
            loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_PASSWORD,
                ""
            ) ?: ""

        // Case-sensitive match. The token is loaded only for OneStream API logins.
        if (Common.getCurrentAPPType(context)
                .contains(AppConst.TYPE_ONESTREAM_API, ignoreCase = false)
        ) {
            oneStreamToken = Common.getOneStreamToken(context)
        }

        userID = Common.getUserID(context)

        //init db handler
        liveStreamDBHandler = LiveStreamDBHandler(context.applicationContext)

        // Runs only after every field above is set. Its exceptions are caught below without
        // logging.
        startMoviesInfoRequest()

    } catch (e: Exception) {
    }

}
