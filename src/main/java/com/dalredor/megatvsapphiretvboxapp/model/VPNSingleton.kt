package com.dalredor.megatvsapphiretvboxapp.model

import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel

/**
 * Holds the VPN profile last launched, so the VPN screen finds it again when opened without one.
 */
object VPNSingleton {
    private var profileData: ServerListModel? = null

    @JvmStatic
    fun setProfileData(profile: ServerListModel?) {
        profileData = profile
    }

    @JvmStatic
    fun getProfileData(): ServerListModel? = profileData
}
