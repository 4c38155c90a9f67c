/*
 * Splits the login reply into two nested objects that Gson fills from "user_info" and
 * "server_info". Either stays null when its key is missing, so both need a null check before use.
 * Most values are kept as text, even numeric ones such as ports, connection counts and exp_date.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of player_api.php with username and password only (Xtream login): user_info and server_info.
 */
class LoginCallback {
    @SerializedName("user_info")
    @Expose
    var userLoginInfo: UserLoginInfo? = null

    @SerializedName("server_info")
    @Expose
    var serverInfo: ServerInfo? = null

    /** The account: auth 1 when the credentials are valid, status "Active" when usable. */
    class UserLoginInfo {
        @SerializedName("username")
        @Expose
        var username: String? = null

        @SerializedName("password")
        @Expose
        var password: String? = null

        @SerializedName("message")
        @Expose
        var message: String? = null

        /**
         * An Int, unlike the other account values. A missing key leaves null, which is not the
         * same as 0.
         */
        @SerializedName("auth")
        @Expose
        var auth: Int? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        /**
         * Kept as text, so it must be parsed before it can be compared with a time.
         */
        @SerializedName("exp_date")
        @Expose
        var expDate: String? = null

        @SerializedName("is_trial")
        @Expose
        var isTrial: String? = null

        @SerializedName("active_cons")
        @Expose
        var activeCons: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("max_connections")
        @Expose
        var maxConnections: String? = null

        /**
         * A JSON array of format names. It is null when the key is absent and empty when the
         * server sends [].
         */
        @SerializedName("allowed_output_formats")
        @Expose
        var allowedOutputFormats: List<String>? = null
    }

    /** The server: host, ports, protocol and time zone. */
    class ServerInfo {
        @SerializedName("url")
        @Expose
        var url: String? = null

        @SerializedName("port")
        @Expose
        var port: String? = null

        @SerializedName("https_port")
        @Expose
        var httpsPort: String? = null

        /**
         * Filled from "server_protocol", despite how the property name is spelled.
         */
        @SerializedName("server_protocol")
        @Expose
        var serverProtocal: String? = null

        @SerializedName("rtmp_port")
        @Expose
        var rtmpPort: String? = null

        @SerializedName("timezone")
        @Expose
        var timezone: String? = null

        /**
         * Text here too, so it needs parsing before any time arithmetic.
         */
        @SerializedName("timestamp_now")
        @Expose
        var timestampNow: String? = null

        @SerializedName("time_now")
        @Expose
        var timeNow: String? = null
    }
}
