package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context

import com.dalredor.megatvsapphiretvboxapp.callback.AddDeviceFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeGenerateCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeVerifyCallBack
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnTVCodeProcessListener
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost

import d8.D_2
import d8.E_2
import d8.b_2
import d8.d_2

import v3.f_2
import v3.i_2

/**
 * Each constructor sets at most one of the two listeners, and methods report only through their
 * own listener, so a presenter built for TV codes stays silent on device and VPN results.
 */
class FirebasePresenter {
    val context: Context?
    var firebaseInterface: FirebaseInterface? = null
    private var onTvCodeProcessListener: OnTVCodeProcessListener? = null

    constructor(context: Context?) {
        this.context = context
    }

    constructor(context: Context?, firebaseInterface: FirebaseInterface?) : this(context) {
        this.firebaseInterface = firebaseInterface
    }

    constructor(context: Context?, onTvCodeProcessListener: OnTVCodeProcessListener?) : this(context) {
        this.onTvCodeProcessListener = onTvCodeProcessListener
    }

    fun addDeviceFirebase(apiUsername: String?,apiPassword:String?,date:String?,sc: String?,deviceId:String?,deviceUsername:String?) {
        var retrofit: E_2? = Common.retrofitObjectFirebase(context)
        if (retrofit == null)
            return
        val postServices = retrofit.b(RetrofitPost::class.java)

        val map = i_2()
        // r, d and sc are sent together, and sc is expected to be built from this same r and d, as
        // GetAppDNSPresenter does with Common.randomNumber.
        map.l("a",apiUsername)
        map.l("s",apiPassword)
        map.l("r", Common.randomNumber)
        map.l("d", date)
        map.l("sc", sc)
        map.l("action",AppConst.FIREBASE_ACTION_ADD_DEVICE)
        // This action uses the key deviceid, while the TV code actions use device_id.
        map.l("deviceid",deviceId)
        map.l("deviceusername",deviceUsername)


        val call: b_2<AddDeviceFirebaseCallback>? =
            postServices?.addDeviceFirebase(map)
        call?.x0(object : d_2<AddDeviceFirebaseCallback> {
            override fun onResponse(
                call: b_2<AddDeviceFirebaseCallback>,
                response: D_2<AddDeviceFirebaseCallback>
            ) {
                // Only a present body that passes the check reaches the interface; every other
                // outcome, including onFailure, reports nothing.
                if (response.a() != null && response.d()) {
                        // The device id is stored as the token before the interface is notified.
                        Common.setFirebaseToken(deviceId,context)
                        firebaseInterface?.addDeviceFirebase(response.a()!!)
                }
            }

            override fun onFailure(call: b_2<AddDeviceFirebaseCallback>, t: Throwable) {

            }
        })
    }

        /**
         * Unlike addDeviceFirebase, every failure path here, including a missing client, calls
         * onFailed with an empty message.
         */
        fun getVPnUrlFromSBPPanel(apiUsername: String?,apiPassword:String?,date:String?,sc: String?) {
            var retrofit: E_2? = Common.retrofitObjectFirebase(context)
            if (retrofit == null) {
                firebaseInterface?.onFailed("")
                return
            }

            val postServices = retrofit!!.b(RetrofitPost::class.java)
        val map = i_2()
        map.l("a",apiUsername)
        map.l("s",apiPassword)
        map.l("r", Common.randomNumber)
        map.l("d", date)
        map.l("sc", sc)
            map.l("action", AppConst.FIREBASE_ACTION_VPN)
        val call: b_2<f_2>? =
            postServices.getFirebaseVPNUrl(map)
        call?.x0(object : d_2<f_2> {
            override fun onResponse(
                call: b_2<f_2>,
                response: D_2<f_2>
            ) {
                try {
                    if (response.a() != null && response.d()) {
                            firebaseInterface?.getSBPVPNUrl(response.a()!!)
                            // The progress loader is dismissed only on this path; failure paths
                            // leave it as it is.
                            Common.dismissProgressLoader()
                    }else {
                        firebaseInterface?.onFailed("")
                    }
                } catch (e: Exception) {
                    firebaseInterface?.onFailed("")
                }
            }

            override fun onFailure(call: b_2<f_2>, t: Throwable) {
                    firebaseInterface?.onFailed("")
                }
        })
    }


    /**
     * A missing client returns without calling onTVCodeGenerateFailed, so the listener hears
     * nothing.
     */
    fun generateTVCode(apiUsername: String?,apiPassword:String?,date:String?,sc: String?,deviceId:String?,code:String?) {
        var retrofit: E_2? = Common.retrofitObjectFirebase(context)
        if (retrofit == null) {
            return
        }
        val postServices = retrofit!!.b(RetrofitPost::class.java)
        val map = i_2()
        map.l("a",apiUsername)
        map.l("s",apiPassword)
        map.l("r", Common.randomNumber)
        map.l("d", date)
        map.l("sc", sc)
        map.l("action", AppConst.ACTION_GENERATE_CODE_TV)
        map.l("device_id",deviceId)
        map.l("code",code)

        val call: b_2<TVCodeGenerateCallBack>? =
               postServices.generateTVCode(map)
        call?.x0(object : d_2<TVCodeGenerateCallBack> {
            override fun onResponse(
                call: b_2<TVCodeGenerateCallBack>,
                response: D_2<TVCodeGenerateCallBack>
            ) {
                if (response.a() != null && response.d()) {
                        onTvCodeProcessListener?.onTVCodeGenerateSuccess(response.a()!!)
                } else {
                    onTvCodeProcessListener?.onTVCodeGenerateFailed()
                }
            }
            override fun onFailure(call: b_2<TVCodeGenerateCallBack>, t: Throwable) {
                onTvCodeProcessListener?.onTVCodeGenerateFailed()
            }
        })
    }

    fun verifyTVCode(apiUsername: String?,apiPassword:String?,date:String?,sc: String?,deviceId:String?,code:String?,randomNew:String?) {
        var retrofit: E_2? = Common.retrofitObjectFirebase(context)
        if (retrofit == null) {
            return
        }
        val postServices = retrofit!!.b(RetrofitPost::class.java)
        val map = i_2()
        map.l("a",apiUsername)
        map.l("s",apiPassword)
        // r is the caller's randomNew, not Common.randomNumber, so sc must be computed from
        // randomNew.
        map.l("r",randomNew)
        map.l("d", date)
        map.l("sc", sc)
        map.l("action", AppConst.ACTION_VERIFY_CODE_TV)
        map.l("code",code)
        map.l("device_id",deviceId)

        val call: b_2<TVCodeVerifyCallBack>? =
            postServices.verifyTVCode(map)
        call?.x0(object : d_2<TVCodeVerifyCallBack> {
            override fun onResponse(
                call: b_2<TVCodeVerifyCallBack>,
                response: D_2<TVCodeVerifyCallBack>
            ) {
                // Set before the listener runs, on both response and failure, so the listener
                // already sees it as true.
                AppConst.requestCompleted = true
                if (response.a() != null && response.d()) {
                        onTvCodeProcessListener?.onTVCodeVerificationSuccess(response.a()!!)
                } else {
                    onTvCodeProcessListener?.onTVCodeVerificationFailed()
                }
            }
            override fun onFailure(call: b_2<TVCodeVerifyCallBack>, t: Throwable) {
                AppConst.requestCompleted = true
                onTvCodeProcessListener?.onTVCodeVerificationFailed()
            }
        })
    }
}
