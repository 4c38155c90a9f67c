/*
 * Activates the device against a server by two routes and reports each outcome to the login
 * screen. validateActivationCode posts an activation JSON body through Requests, from the
 * LoginActivity's lifecycle scope, and the reply goes back to that activity as a
 * Requests.IRequestListener. validateActClient sends a Retrofit request with the panel
 * credentials, the activation code and the device id, then passes the result to
 * ActivationInterface. A successful reply that carries credentials stores them before
 * validateActiveLoginClient is called. Every other case ends in msgFailedtoLogin.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.Requests
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity
import com.dalredor.megatvsapphiretvboxapp.callback.ActivationClientCallBack
import com.dalredor.megatvsapphiretvboxapp.interfaces.ActivationInterface
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.NetworkInterface
import java.util.Collections

class ActivationPresenter(
    var activationInterface: ActivationInterface,
    var context: Context
) {
    private var jsonObject: JSONObject? = null
    var loginPreferencesSharedPref: SharedPreferences? = null
    var username: String? = null
    private var macAddr: String = ""

    companion object {
        /**
         * Formats the wlan0 hardware address as uppercase hex pairs joined by colons, so bytes
         * 0x0A, 0x1B give "0A:1B". The result is empty if no wlan0 interface exists, it has no
         * hardware address, or enumeration throws.
         */
        @JvmName(name = "getMacAddr")
        fun getMacAddr(): String {
            var macAddr = ""
            try {
                Collections.list(NetworkInterface.getNetworkInterfaces())
                    .forEach { networkInterface ->
                        if (networkInterface.name.equals("wlan0", ignoreCase = true)) {
                            // forEach is inline, so this return exits getMacAddr itself, not just
                            // the lambda.
                            val macBytes = networkInterface.hardwareAddress ?: return ""

                            val res1 = StringBuilder()
                            for (b in macBytes) {
                                res1.append(String.format("%02X:", b))
                            }

                            // drop the trailing separator
                            if (res1.isNotEmpty()) {
                                res1.deleteCharAt(res1.length - 1)
                            }
                            macAddr = res1.toString()
                            return macAddr
                        }
                    }
            } catch (ex: java.lang.Exception) {
            }

            return macAddr
        }

        /**
         * SystemProperties is reached by reflection and each property is tried only while the
         * result is still empty. An exception, including a failed cast of a null result, returns
         * an empty string.
         */
        fun getSerialNumber(): String {
            var serialNumber: String
            try {
                // try the known system properties in turn, then fall back to Build.SERIAL
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                serialNumber = get.invoke(c, "gsm.sn1") as String
                if (serialNumber == "") serialNumber = get.invoke(c, "ril.serialnumber") as String
                if (serialNumber == "") serialNumber = get.invoke(c, "ro.serialno") as String
                if (serialNumber == "") serialNumber = get.invoke(c, "sys.serialnumber") as String
                if (serialNumber == "") serialNumber = Build.SERIAL
                if (serialNumber == "") {
                    return ""
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                return ""
            }
            return serialNumber
        }
    }

    /**
     * Each credential is saved with its own apply call, and these run before the reply is passed
     * on with the VALIDATE_LOGIN mode.
     */
    private fun proceedWithUsernamePassword(
        username: String,
        password: String,
        finalResult: ActivationClientCallBack
    ) {
        loginPreferencesSharedPref =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, username)
            ?.apply()
        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, password)
            ?.apply()
        activationInterface.validateActiveLoginClient(finalResult, AppConst.VALIDATE_LOGIN)
    }

    /**
     * Uses the given value as the activation code and fills the remaining device fields with fixed
     * values. The request goes to ACTIVATION_URL1 on the IO dispatcher, and it is sent only when
     * the context is a LoginActivity, because that activity also receives the response.
     */
    fun validateActivationCode(username: String?) {
        try {
            jsonObject = JSONObject()
            jsonObject?.put("mode", "active")
            jsonObject?.put("code", username)
            jsonObject?.put("mac", "dc6c6c86d6c27aca")
            jsonObject?.put("sn", "unknown")
            jsonObject?.put("chipid", "")
            jsonObject?.put("model", "Emulator")
            jsonObject?.put("firmware_ver", "7")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (context is LoginActivity) {
            (context as LoginActivity).lifecycleScope.launch(Dispatchers.IO) {
                val instance = Requests.getInstance()
                try {
                    jsonObject?.let {
                        instance.postRequest(
                            AppConst.ACTIVATION_URL1, it,
                            context as Requests.IRequestListener
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Reads Common.getMacAddr on every access. If that call throws or returns null (the !!
     * throws), the last stored macAddr is returned, which starts as an empty string.
     */
    private val deviceMac: String
        get() {
            try {
                macAddr = Common.getMacAddr(context)!!
            } catch (ignored: Exception) {
            }
            return macAddr
        }

    /**
     * Builds a Gson body for the panel. When no Retrofit instance is available, something_wrong is
     * reported at once and no request is sent.
     */
    fun validateActClient(playlistModel: MultiUserDBModel, deviceUUID: String?) {
        val retrofit = Common.getActivationRetrofit(context)
        val requestBody = JsonObject()
        requestBody.addProperty("api_key", AppConst.SCA_PANEL_API_USERNAME)
        requestBody.addProperty("api_secret", AppConst.SCA_PANEL_API_PASSWORD)
        requestBody.addProperty("activationcode", playlistModel.activationCode)
        requestBody.addProperty("deviceid", deviceMac)
        if (retrofit != null) {
            val api = retrofit.create(
                RetrofitPost::class.java
            )
            api.validateActClient(requestBody)?.enqueue(object : Callback<ActivationClientCallBack> {
                override fun onResponse(
                    call: Call<ActivationClientCallBack>,
                    response: Response<ActivationClientCallBack>
                ) {
                    try {
                        val finalResult = response.body()
                        // A successful HTTP response with a body, a "success" result and non-empty
                        // username and password logs in. Without credentials, the server message
                        // is shown, or an empty string if there is none. Any other result shows
                        // the expired-code text, and an unsuccessful response or a null body shows
                        // invalid_activation_code.
                        if (response.isSuccessful && finalResult != null) {
                            if (finalResult.result == "success") {
                                val message: String =
                                    if (!finalResult.message.isNullOrEmpty() && finalResult.message?.isNotEmpty()!!) finalResult.message.toString() else ""

                                if (!finalResult.username.isNullOrEmpty() && finalResult.username?.isNotEmpty()!! && !finalResult.password.isNullOrEmpty() && finalResult.password?.isNotEmpty()!!) {
                                    proceedWithUsernamePassword(
                                        finalResult.username ?: "",
                                        finalResult.password ?: "", finalResult
                                    )
                                } else {
                                    activationInterface.msgFailedtoLogin(message)
                                }


                            } else {
                                activationInterface.msgFailedtoLogin(context.getString(R.string.activation_code_has_been_expired))
                            }

                        } else {
                            activationInterface.msgFailedtoLogin(context.getString(R.string.invalid_activation_code))
                        }
                    } catch (ignored: Exception) {
                        // This also catches exceptions thrown during the login step, because
                        // proceedWithUsernamePassword runs inside this try.
                        activationInterface.msgFailedtoLogin(context.getString(R.string.invalid_request))
                    }
                }

                override fun onFailure(
                    call: Call<ActivationClientCallBack>,
                    t: Throwable
                ) {
                    // Transport failures arrive here instead of in onResponse and show the same
                    // message as the case with no Retrofit instance.
                    activationInterface.msgFailedtoLogin(context.getString(R.string.something_wrong))
                }
            })
        } else {
            activationInterface.msgFailedtoLogin(context.getString(R.string.something_wrong))
        }
    }
}
