/*
 * Gson-mapped DNS list response with status fields and a separate count.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAppDNSCallback {
    @SerializedName("dns")
    @Expose
    var dns: ArrayList<String>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: String? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null

    /**
     * Non-null with a default of 0, so a payload without totaldns yields 0, not null; it is not
     * derived from the size of dns.
     */
    @SerializedName("totaldns")
    @Expose
    var totalDNS: Int = 0
}
