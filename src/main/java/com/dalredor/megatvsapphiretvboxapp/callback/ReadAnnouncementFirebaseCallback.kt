/*
 * Gson maps the three top-level text keys result, sc and message. Each is null when absent, and no
 * nested data is modelled.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of the panel's read-announcement call.
 */
class ReadAnnouncementFirebaseCallback {
    @SerializedName("result")
    @Expose
    var result: String? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
