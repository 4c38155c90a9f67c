/*
 * Sends JSON requests to the backend that Common.retrofitObjectFirebase builds: registering a
 * device, fetching a VPN URL, and generating and verifying a TV code. Each method builds a
 * JsonObject with the caller's credentials, a random value, a date, a code and an action constant.
 * It then enqueues an asynchronous Retrofit call and hands the outcome to one of two listeners.
 * The constructor used decides which listener exists: the FirebaseInterface one serves device
 * registration and the VPN URL, and the OnTVCodeProcessListener one serves the TV code methods, so
 * callbacks to a listener left null do nothing.
 */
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

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.Call
import retrofit2.Callback
import com.google.gson.JsonElement
import com.google.gson.JsonObject
class FirebasePresenter {
    /**
     * Passed to Common to build Retrofit and to store the token; it may be null, because every
     * constructor accepts a nullable value.
     */
    val context: Context?
    var firebaseInterface: FirebaseInterface? = null
    /**
     * Set only by the third constructor; generateTVCode and verifyTVCode report through it, so
     * with any other constructor their results reach no one.
     */
    private var onTvCodeProcessListener: OnTVCodeProcessListener? = null

    /**
     * Leaves both listeners null; the other two constructors chain here, so context is always
     * assigned before a listener.
     */
    constructor(context: Context?) {
        this.context = context
    }

    constructor(context: Context?, firebaseInterface: FirebaseInterface?) : this(context) {
        this.firebaseInterface = firebaseInterface
    }

    constructor(context: Context?, onTvCodeProcessListener: OnTVCodeProcessListener?) : this(context) {
        this.onTvCodeProcessListener = onTvCodeProcessListener
    }

    /**
     * Registers the device. Only a successful response with a body produces a callback, and it
     * first stores the device id through Common.setFirebaseToken. A null Retrofit, an error
     * status, an empty body or a transport failure ends with no callback.
     */
    fun addDeviceFirebase(apiUsername: String?,apiPassword:String?,date:String?,sc: String?,deviceId:String?,deviceUsername:String?) {
        var retrofit: Retrofit? = Common.retrofitObjectFirebase(context)
        if (retrofit == null)
            return
        val postServices = retrofit.create(RetrofitPost::class.java)

        val map = JsonObject()
        map.addProperty("a",apiUsername)
        map.addProperty("s",apiPassword)
        // Reads whatever value Common.randomNumber currently holds; this method does not refresh
        // it, while GetAppDNSPresenter calls Common.GetRandomNumber before reading it.
        map.addProperty("r", Common.randomNumber)
        map.addProperty("d", date)
        map.addProperty("sc", sc)
        map.addProperty("action",AppConst.FIREBASE_ACTION_ADD_DEVICE)
        map.addProperty("deviceid",deviceId)
        map.addProperty("deviceusername",deviceUsername)


        val call: Call<AddDeviceFirebaseCallback>? =
            postServices?.addDeviceFirebase(map)
        call?.enqueue(object : Callback<AddDeviceFirebaseCallback> {
            override fun onResponse(
                call: Call<AddDeviceFirebaseCallback>,
                response: Response<AddDeviceFirebaseCallback>
            ) {
                // A successful status can still carry a null body, so both checks guard the !!
                // below.
                if (response.body() != null && response.isSuccessful()) {
                        // Runs before the listener callback, so the stored id is already in place
                        // when the interface's addDeviceFirebase is invoked.
                        Common.setFirebaseToken(deviceId,context)
                        firebaseInterface?.addDeviceFirebase(response.body()!!)
                }
            }

            override fun onFailure(call: Call<AddDeviceFirebaseCallback>, t: Throwable) {

            }
        })
    }

        /**
         * Every failure path here calls onFailed with an empty string: no Retrofit, an error
         * status, a missing body, an exception thrown while handling the response, or a transport
         * failure.
         */
        fun getVPnUrlFromSBPPanel(apiUsername: String?,apiPassword:String?,date:String?,sc: String?) {
            var retrofit: Retrofit? = Common.retrofitObjectFirebase(context)
            if (retrofit == null) {
                firebaseInterface?.onFailed("")
                return
            }

            val postServices = retrofit!!.create(RetrofitPost::class.java)
        val map = JsonObject()
        map.addProperty("a",apiUsername)
        map.addProperty("s",apiPassword)
        map.addProperty("r", Common.randomNumber)
        map.addProperty("d", date)
        map.addProperty("sc", sc)
            map.addProperty("action", AppConst.FIREBASE_ACTION_VPN)
        val call: Call<JsonElement>? =
            postServices.getFirebaseVPNUrl(map)
        call?.enqueue(object : Callback<JsonElement> {
            override fun onResponse(
                call: Call<JsonElement>,
                response: Response<JsonElement>
            ) {
                // If getSBPVPNUrl throws, the catch reports onFailed after the success callback
                // has already started, and the loader is not dismissed.
                try {
                    if (response.body() != null && response.isSuccessful()) {
                            firebaseInterface?.getSBPVPNUrl(response.body()!!)
                            // Dismisses the Common progress loader only on success and only after
                            // the listener returns; the failure paths here do not dismiss it.
                            Common.dismissProgressLoader()
                    }else {
                        firebaseInterface?.onFailed("")
                    }
                } catch (e: Exception) {
                    firebaseInterface?.onFailed("")
                }
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    firebaseInterface?.onFailed("")
                }
        })
    }


    /**
     * Sends the device id and the caller-chosen code with the generate action. An error status, an
     * empty body or a transport failure is reported as onTVCodeGenerateFailed, but a null Retrofit
     * still returns with no callback.
     */
    fun generateTVCode(apiUsername: String?,apiPassword:String?,date:String?,sc: String?,deviceId:String?,code:String?) {
        var retrofit: Retrofit? = Common.retrofitObjectFirebase(context)
        if (retrofit == null) {
            return
        }
        val postServices = retrofit!!.create(RetrofitPost::class.java)
        val map = JsonObject()
        map.addProperty("a",apiUsername)
        map.addProperty("s",apiPassword)
        map.addProperty("r", Common.randomNumber)
        map.addProperty("d", date)
        map.addProperty("sc", sc)
        map.addProperty("action", AppConst.ACTION_GENERATE_CODE_TV)
        // Both TV code actions send the key "device_id", while device registration sends
        // "deviceid".
        map.addProperty("device_id",deviceId)
        map.addProperty("code",code)

        val call: Call<TVCodeGenerateCallBack>? =
               postServices.generateTVCode(map)
        call?.enqueue(object : Callback<TVCodeGenerateCallBack> {
            override fun onResponse(
                call: Call<TVCodeGenerateCallBack>,
                response: Response<TVCodeGenerateCallBack>
            ) {
                if (response.body() != null && response.isSuccessful()) {
                        onTvCodeProcessListener?.onTVCodeGenerateSuccess(response.body()!!)
                } else {
                    onTvCodeProcessListener?.onTVCodeGenerateFailed()
                }
            }
            override fun onFailure(call: Call<TVCodeGenerateCallBack>, t: Throwable) {
                onTvCodeProcessListener?.onTVCodeGenerateFailed()
            }
        })
    }

    /**
     * Same request shape as generateTVCode, except that the "r" field takes randomNew instead of
     * Common.randomNumber, so the caller decides which random value is sent.
     */
    fun verifyTVCode(apiUsername: String?,apiPassword:String?,date:String?,sc: String?,deviceId:String?,code:String?,randomNew:String?) {
        var retrofit: Retrofit? = Common.retrofitObjectFirebase(context)
        if (retrofit == null) {
            return
        }
        val postServices = retrofit!!.create(RetrofitPost::class.java)
        val map = JsonObject()
        map.addProperty("a",apiUsername)
        map.addProperty("s",apiPassword)
        map.addProperty("r",randomNew)
        map.addProperty("d", date)
        map.addProperty("sc", sc)
        map.addProperty("action", AppConst.ACTION_VERIFY_CODE_TV)
        map.addProperty("code",code)
        map.addProperty("device_id",deviceId)

        val call: Call<TVCodeVerifyCallBack>? =
            postServices.verifyTVCode(map)
        call?.enqueue(object : Callback<TVCodeVerifyCallBack> {
            override fun onResponse(
                call: Call<TVCodeVerifyCallBack>,
                response: Response<TVCodeVerifyCallBack>
            ) {
                // Set before either listener call, in both onResponse and onFailure, so
                // AppConst.requestCompleted reads true however the call ends; it stays untouched
                // when Retrofit is null.
                AppConst.requestCompleted = true
                if (response.body() != null && response.isSuccessful()) {
                        onTvCodeProcessListener?.onTVCodeVerificationSuccess(response.body()!!)
                } else {
                    onTvCodeProcessListener?.onTVCodeVerificationFailed()
                }
            }
            override fun onFailure(call: Call<TVCodeVerifyCallBack>, t: Throwable) {
                AppConst.requestCompleted = true
                onTvCodeProcessListener?.onTVCodeVerificationFailed()
            }
        })
    }
}
