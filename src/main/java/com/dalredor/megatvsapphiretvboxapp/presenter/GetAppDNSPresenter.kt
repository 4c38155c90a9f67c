package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppDNSCallback
import com.dalredor.megatvsapphiretvboxapp.interfaces.GetAppDNSInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost

import d8.D_2
import d8.E_2
import d8.b_2
import d8.d_2

import java.text.SimpleDateFormat
import java.util.Date

import v3.i_2

class GetAppDNSPresenter {
    val context: Context?
    val getAppDNSInterface: GetAppDNSInterface?


    constructor(getAppDNSInterface: GetAppDNSInterface?,context: Context?) {
        this.getAppDNSInterface = getAppDNSInterface
        this.context = context
    }

    fun checkAndValidateDNSFromPanel() {
        try {
            // Refreshes Common.randomNumber first, so the value hashed into sc is the same one
            // sent as r.
            Common.GetRandomNumber()
            // Year and month only, so for a given random number d and sc stay the same for the
            // whole month.
            val dateFormat = SimpleDateFormat("yyyy-MM")
            val date = dateFormat.format(Date())
            // sc is the md5 of username, salt, random number and month joined by '*', as in
            // U*S*R*YYYY-MM; the salt itself is never sent.
            val dd = AppConst.SBP_PANEL_API_USERNAME+"*"+AppConst.SBP_PANEL_SALT+"*"+Common.randomNumber+"*"+date
            val dateCode = Common.md5(dd)

            var retrofit: E_2? = Common.retrofitObjectFirebase(context)
            if (retrofit == null) {
                getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
                return
            }
            val postServices = retrofit!!.b(RetrofitPost::class.java)

            val map = i_2()
            map.l("a", AppConst.SBP_PANEL_API_USERNAME)
            map.l("s", AppConst.SBP_PANEL_API_PASSWORD)
            map.l("r", Common.randomNumber)
            map.l("d", date)
            map.l("sc", dateCode)
            map.l("action",AppConst.ACTION_GET_APP_DNS)
            map.l("deviceid", Common.getDeviceUUID(context))

            val call: b_2<GetAppDNSCallback>? =
                postServices.getAppDNS(map)

            call?.x0(object : d_2<GetAppDNSCallback> {
                override fun onResponse(
                    call: b_2<GetAppDNSCallback>,
                    response: D_2<GetAppDNSCallback>
                ) {
                    try {
                        if (response.a() != null && response.d()) {
                            getAppDNSInterface?.onDNSReceivedSuccessfully(response.a()!!)
                        } else {
                            // A missing body or a failed check is reported as an invalid server
                            // URL; exceptions and transport failures use something_wrong.
                            getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.invalid_server_url))
                        }
                    } catch (e: Exception) {
                        getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
                    }

                }

                override fun onFailure(call: b_2<GetAppDNSCallback>, t: Throwable) {
                        getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
                }
            })
        } catch (e: Exception) {
            getAppDNSInterface?.onDNSReceivedFailed(context?.getString(R.string.something_wrong))
        }
    }
}
