package com.dalredor.megatvsapphiretvboxapp.utils

/** Preference keys of the selected playlist's login, read with Common.getSharePrefStringData. */
object Variables {
    const val SELECTED_USER_NAME = "selected_user_name"
    const val SELECTED_USER_PASSWORD = "selected_user_password"
    const val SELECTED_USER_SERVER_URL = "selected_user_server_url"
}
