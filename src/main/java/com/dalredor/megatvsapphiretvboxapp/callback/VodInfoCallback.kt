/*
 * Wraps the info object of a VOD details response as a VodInfoPojo, left null if absent.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalredor.megatvsapphiretvboxapp.pojo.VodInfoPojo

class VodInfoCallback {

    @SerializedName("info")
    @Expose
    var info: VodInfoPojo? = null

}
