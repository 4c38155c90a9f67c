/*
 * Gson fills the nested account and server objects from "user_info" and "server_info"; each is
 * null when its key is missing. The account part is like the Xtream login model but uses expire_at
 * and active_connections and has no password. The server part holds only time_zone.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of play/b2c/v1/user-info (OneStream login check): user_info and server_info.
 */
class LoginCallbackOneStream {
    @SerializedName("user_info")
    @Expose
    var userInfo: UserInfo? = null

    @SerializedName("server_info")
    @Expose
    var serverInfo: ServerInfo? = null

    /** The account: auth 1 when the token is valid, status "Active" when usable. */
    class UserInfo {
        /**
         * An Int, so a missing key gives null rather than 0.
         */
        @SerializedName("auth")
        @Expose
        var auth: Int? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("username")
        @Expose
        var username: String? = null

        @SerializedName("message")
        @Expose
        var message: String? = null

        /**
         * Kept as text; it must be parsed before comparing it with the current time.
         */
        @SerializedName("expire_at")
        @Expose
        var expireAt: String? = null

        @SerializedName("active_connections")
        @Expose
        var activeConnections: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("max_connections")
        @Expose
        var maxConnections: String? = null

        @SerializedName("allowed_output_formats")
        @Expose
        var allowedOutputFormats: List<String>? = null
    }

    /** The server: its time zone. */
    class ServerInfo {
        /**
         * Filled from "time_zone", spelled with an underscore unlike the Xtream "timezone" key.
         */
        @SerializedName("time_zone")
        @Expose
        var timeZone: String? = null
    }
}
