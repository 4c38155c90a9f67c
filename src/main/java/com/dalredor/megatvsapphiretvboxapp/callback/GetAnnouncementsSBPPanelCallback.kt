/*
 * Gson-mapped announcements response: status fields, a list of announcement entries in data, and a
 * record count reported separately in totalrecords.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAnnouncementsSBPPanelCallback {
    @SerializedName("data")
    @Expose
    var data: ArrayList<GetAnnouncementsSBPPanelPojo>? = null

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
     * Read from the payload as sent, not computed from data, so it can differ from data's size;
     * null when the key is absent.
     */
    @SerializedName("totalrecords")
    @Expose
    var totalrecords: Int? = null

    /**
     * Declared inner, so each entry is bound to an outer GetAnnouncementsSBPPanelCallback
     * instance.
     */
    inner class GetAnnouncementsSBPPanelPojo {
        @SerializedName("created_on")
        @Expose
        var createdOn: String? = null

        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("message")
        @Expose
        var message: String? = null

        @SerializedName("seen")
        @Expose
        var seen: Int? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("updated_on")
        @Expose
        var updatedOn: String? = null
    }
}
