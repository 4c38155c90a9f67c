package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of play/b2c/v1/auth: the token the other OneStream calls take.
 */
class LoginCallbackOneStreamAuthToken {
    @SerializedName("token")
    @Expose
    var authTokenOneStream: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
