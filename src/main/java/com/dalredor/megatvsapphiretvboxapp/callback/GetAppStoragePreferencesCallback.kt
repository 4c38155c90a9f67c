/*
 * Gson-mapped storage preference response: status fields plus a nested object holding a mode and
 * its mode name as strings.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAppStoragePreferencesCallback {
    @SerializedName("data")
    @Expose
    var data: StoragePreference? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: String? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null

    inner class StoragePreference() {
        @SerializedName("mode")
        @Expose
        var mode: String? = null
            /**
             * Private setters let Kotlin callers only read mode and modeName; only the class
             * itself or reflection such as Gson's can assign them.
             */
            private set

        @SerializedName("modename")
        @Expose
        var modeName: String? = null
            private set
    }
}
