package com.dalredor.megatvsapphiretvboxapp.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Billing API data object: one registered device, listed by DevicesListAdapter by its name. */
class BillingDeviceInfo {
    @SerializedName("devicename")
    @Expose
    var devicename: String? = null
}
