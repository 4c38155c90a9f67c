package com.dalredor.megatvsapphiretvboxapp.utils

import android.util.Log
import com.google.gson.JsonObject
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Sends one blocking request to the panel. An exception is logged and sets the same status as
 * an unsuccessful response.
 */
suspend fun CustomWorkManagerClass.fetchPublishedData() {
    try {
        // The hash and the "r" parameter each read getRandomNumber(), so both must see the same
        // value.
        Common.GetRandomNumber()
        //set date
        val date = Date()
        // Month precision, in the default time zone. The same d goes into the hash and the "d"
        // parameter.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM")
        val d: String = simpleDateFormat.format(date)
        // Hash input is username, salt, random number and d joined by "*".
        val myHash = Common.md5(
            AppConst.SBP_PANEL_API_USERNAME
                        + "*"
                        + AppConst.SBP_PANEL_SALT + "*" + Common.getRandomNumber() + "*" +
                        d
        )

        // prepare retrofit object with the base url and converter factory
        val retrofit = retrofitObjectFirebase(context)
        if (retrofit != null) {
            // create the API service and the request body to be posted with the request
            val retrofitPost = retrofit.create(RetrofitPost::class.java)
            val params = JsonObject()
            //set parameters in it
            params.addProperty("a", AppConst.SBP_PANEL_API_USERNAME)
            params.addProperty("s", AppConst.SBP_PANEL_API_PASSWORD)
            params.addProperty("r", Common.getRandomNumber())
            params.addProperty("d", d)
            params.addProperty("sc", myHash)
            params.addProperty("action", AppConst.ACTION_GET_PUBLISHED_DATA)
            params.addProperty("deviceid", Common.getDeviceUUID(context))

            //initiating retrofit call
            val call =
                retrofitPost.getAllPublishedDataFromSBPPanel(params)
            //getting response
            val response = call?.execute()
            try {
                // accept the response only if it is successful and has a body
                if (response != null
                    && response.body() != null
                    && response.isSuccessful
                ) {
                    allPublishedDataResponseFromPanel(response.body())
                } else {
                    // Sets the status flag to true, the opposite of what a processed response
                    // sets. A null call or response also lands here.
                    Common.setSBPPanelAPIUpdateStatus(context, true)
                }
            } catch (e: Exception) {
                Log.e("fetchPublishedData", "Processing published data failed", e)
                Common.setSBPPanelAPIUpdateStatus(context, true)
            }
        }
    } catch (e: Exception) {
        Log.e("fetchPublishedData", "Published data request failed", e)
        Common.setSBPPanelAPIUpdateStatus(context, true)
    }
}
