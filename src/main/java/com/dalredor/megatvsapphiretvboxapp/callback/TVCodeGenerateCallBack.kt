package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of the panel's generate-TV-code call; sc is the panel's signature of the reply; data the playlist when verified (encoded fields).
 */
class TVCodeGenerateCallBack {
    @SerializedName("result")
    @Expose
    var result: String? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /** The playlist granted to the TV code. */
    class Data {
        @SerializedName("username")
        @Expose
        var username: String? = null

        @SerializedName("password")
        @Expose
        var password: String? = null

        @SerializedName("any_name")
        @Expose
        var anyName: String? = null

        @SerializedName("dns")
        @Expose
        var dns: String? = null

        @SerializedName("type")
        @Expose
        var type: String? = null

        @SerializedName("m3ulink")
        @Expose
        var m3ulink: String? = null
    }
}
