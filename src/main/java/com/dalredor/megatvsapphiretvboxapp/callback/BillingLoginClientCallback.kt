/*
 * Gson-mapped billing client login response: the JSON keys data, message, result and sc fill
 * nullable fields, and a key missing from the payload leaves its field null.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalredor.megatvsapphiretvboxapp.pojo.BillingLoginClientPojo

class BillingLoginClientCallback {
    @SerializedName("data")
    @Expose
    var data: BillingLoginClientPojo? = null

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
