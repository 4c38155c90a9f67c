/*
 * Gson-mapped APK version response: status fields plus a nested object with version name, version
 * and download link, all strings and null when absent.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetApkVersionCallback {
    @SerializedName("data")
    @Expose
    var data: ApkVersionPreference? = null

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
     * Inner class, so creating one outside Gson needs an outer GetApkVersionCallback instance.
     */
    inner class ApkVersionPreference() {
        @SerializedName("apkversionname")
        @Expose
        var apkversionname: String? = null

        @SerializedName("appdownloadlink")
        @Expose
        var appdownloadlink: String? = null

        @SerializedName("appversion")
        @Expose
        var appversion: String? = null
    }
}
