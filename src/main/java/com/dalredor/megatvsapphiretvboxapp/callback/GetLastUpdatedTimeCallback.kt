package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of the panel's last-updated call: when content changed and when to ask again (hours).
 */
class GetLastUpdatedTimeCallback {
    @SerializedName("result")
    @Expose
    var result: String? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("lastupdate")
    @Expose
    var lastupdate: String? = null

    @SerializedName("next_request_time")
    @Expose
    var nextRequestTime: String? = null
}
