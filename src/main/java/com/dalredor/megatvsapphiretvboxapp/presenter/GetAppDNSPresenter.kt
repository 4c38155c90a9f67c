/*
 * Asks the backend for the app's DNS and signs the request itself with the AppConst panel
 * credentials. checkAndValidateDNSFromPanel refreshes Common's random value and derives a month
 * stamp and an MD5 code from it. It posts these with the device UUID. It then gives
 * GetAppDNSInterface either the parsed body or a failure message from string resources; the
 * listener and the context are fixed at construction.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppDNSCallback
import com.dalredor.megatvsapphiretvboxapp.interfaces.GetAppDNSInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.Call
import retrofit2.Callback
import java.text.SimpleDateFormat
import java.util.Date

import com.google.gson.JsonObject
class GetAppDNSPresenter {
    val context: Context?
    val getAppDNSInterface: GetAppDNSInterface?


    constructor(getAppDNSInterface: GetAppDNSInterface?,context: Context?) {
        this.getAppDNSInterface = getAppDNSInterface
        this.context = context
    }

    /**
     * Every failure ends in onDNSReceivedFailed, including exceptions while the request is built.
     * Only an error status or an empty body uses the invalid_server_url message; every other
     * failure uses something_wrong.
     */
    fun checkAndValidateDNSFromPanel() {
        try {
            // Runs before Common.randomNumber is read twice below, so the hash input and the "r"
            // field carry the same number.
            Common.GetRandomNumber()
            // Year and month only, so the "d" field and the hash input change once a month;
            // formatting uses the device's default locale and time zone.
            val dateFormat = SimpleDateFormat("yyyy-MM")
            val date = dateFormat.format(Date())
            // Joins four parts with "*": username, salt, random number and month. Its MD5 becomes
            // sc, and the salt itself is never sent.
            val dd = AppConst.SBP_PANEL_API_USERNAME+"*"+AppConst.SBP_PANEL_SALT+"*"+Common.randomNumber+"*"+date
            val dateCode = Common.md5(dd)

            var retrofit: Retrofit? = Common.retrofitObjectFirebase(context)
            if (retrofit == null) {
                // context?.getString yields null when context is null, so the listener can receive
                // a null message.
                getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
                return
            }
            val postServices = retrofit!!.create(RetrofitPost::class.java)

            val map = JsonObject()
            map.addProperty("a", AppConst.SBP_PANEL_API_USERNAME)
            map.addProperty("s", AppConst.SBP_PANEL_API_PASSWORD)
            map.addProperty("r", Common.randomNumber)
            map.addProperty("d", date)
            map.addProperty("sc", dateCode)
            map.addProperty("action",AppConst.ACTION_GET_APP_DNS)
            map.addProperty("deviceid", Common.getDeviceUUID(context))

            val call: Call<GetAppDNSCallback>? =
                postServices.getAppDNS(map)

            call?.enqueue(object : Callback<GetAppDNSCallback> {
                override fun onResponse(
                    call: Call<GetAppDNSCallback>,
                    response: Response<GetAppDNSCallback>
                ) {
                    try {
                        if (response.body() != null && response.isSuccessful()) {
                            getAppDNSInterface?.onDNSReceivedSuccessfully(response.body()!!)
                        } else {
                            getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.invalid_server_url))
                        }
                    } catch (e: Exception) {
                        // Also catches exceptions thrown by onDNSReceivedSuccessfully, so a
                        // listener that throws then receives a failure as well.
                        getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
                    }

                }

                override fun onFailure(call: Call<GetAppDNSCallback>, t: Throwable) {
                        getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
                }
            })
        } catch (e: Exception) {
            // Catches exceptions raised while hashing, building Retrofit, creating the service or
            // enqueueing; exceptions inside onResponse are handled there.
            getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
        }
    }
}
