package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A stored playlist (login): its name, credentials, server URL(s), login type and picture.
 * The positional order is the one the "add playlist" entry is built with.
 */
data class MultiUserDBModel(
    var name: String? = "",
    var username: String? = "",
    var password: String? = "",
    @set:JvmName("setMagportalValue")
    var magportal: String? = "",
    var type: String? = "",
    @set:JvmName("setMagportal2Value")
    var magportal2: String? = "",
    var activationCode: String? = "",
    var loggedInUsing: String? = "",
    var playlistIcon: String? = "",
    var playlistPicture: String? = "",
    var appType: String? = "",
) {
    var id: Int = 0

    fun setMagportal(url: String?) {
        magportal = url
    }

    fun setMagportal2(url: String?) {
        magportal2 = url
    }
}
