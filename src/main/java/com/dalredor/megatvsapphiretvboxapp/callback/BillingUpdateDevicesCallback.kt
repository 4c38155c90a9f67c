/*
 * Gson-mapped response for a billing device update, shaped like the login response: data, message,
 * result and sc land in nullable fields and stay null when absent.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalredor.megatvsapphiretvboxapp.pojo.BillingUpdateDevicesPojo

class BillingUpdateDevicesCallback {
    @SerializedName("data")
    @Expose
    var data: BillingUpdateDevicesPojo? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("result")
    @Expose
    var result: String? = null

    @SerializedName("sc")
    @Expose
    var sc: String? = null
}
