package com.dalredor.megatvsapphiretvboxapp.pojo

/**
 * Username and password given for one VPN profile in an imported credentials file.
 */
class VPNCredentialsPojo {
    var username: String? = null
    var password: String? = null
}
