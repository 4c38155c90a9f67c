package com.dalredor.megatvsapphiretvboxapp.model

/**
 * The installed app's version code and name.
 */
class GetAppVersionCodeAndNameModel {
    var versionCode: Long = 0L
    var versionName: String? = ""
}
