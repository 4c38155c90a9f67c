package com.dalredor.megatvsapphiretvboxapp.utils

/** Preference keys of the selected playlist's login, read with Common.getSharePrefStringData. */
object Variables {
    const val SELECTED_USER_NAME = AppConst.LOGIN_PREF_USERNAME
    const val SELECTED_USER_PASSWORD = AppConst.LOGIN_PREF_PASSWORD
    const val SELECTED_USER_SERVER_URL = AppConst.LOGIN_PREF_SERVER_URL
}
