/*
 * Holds a parsed VPN server list response: a status flag, an sc string and VPNServerPojo entries,
 * each null when its JSON key is missing.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalredor.megatvsapphiretvboxapp.model.VPNServerPojo

class VPNServersCallback {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null

    @SerializedName("servers")
    @Expose
    var servers: List<VPNServerPojo>? = null
}
