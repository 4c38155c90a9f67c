/*
 * Asks a remote endpoint for the newest app version and tells a listener whether to download an
 * update or carry on. The single method builds a Retrofit service, signs a JSON request with an
 * md5 over credentials, a random number and the current month, and enqueues it asynchronously. The
 * callback compares the returned version with the installed version code and calls either
 * startDownloading with the download link or alreadyInstalled. On most paths it also stores the
 * returned data, or null, through Common.setApkVersion.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context
import com.google.gson.JsonObject
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnAPKDownloadListener
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Both constructor values are nullable, so listener calls are skipped when no listener is given.
 */
class APKDownloadPresenter(
    private val context: Context?,
    private val mDownloadListener: OnAPKDownloadListener?
) {
    fun checkApkVersion() {

        // A null Retrofit object skips the request entirely and falls through to the
        // alreadyInstalled branch at the end.
        val retrofit = Common.retrofitObjectFirebase(context)
        if (retrofit != null) {
            val mAPIService = retrofit.create(
                RetrofitPost::class.java
            )

            val now = Date()
            // The month string, such as 2024-05, goes both into the hash input and into the d
            // field, so the two always match.
            val dateString = SimpleDateFormat("yyyy-MM").format(now)

            // GetRandomNumber is called before getRandomNumber is read for both the hash input and
            // the r field.
            Common.GetRandomNumber()

            // Request signature: md5 of username, salt, random number and month
            val toHash =
                (AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*"
                        + Common.getRandomNumber() + "*" + dateString)
            // The md5 digest is sent as sc alongside the plain values it was computed from.
            val md5StringToHash = Common.md5(toHash)


            val fields = JsonObject()
            fields.addProperty("a", AppConst.SBP_PANEL_API_USERNAME)
            fields.addProperty("s", AppConst.SBP_PANEL_API_PASSWORD)
            fields.addProperty("r", Common.getRandomNumber())
            fields.addProperty("d", dateString)
            fields.addProperty("sc", md5StringToHash)
            fields.addProperty("action", AppConst.ACTION_DOWNLOAD)


            val data = mAPIService.getDownloadInfo(fields)
            if (data != null) {
                data.enqueue(object : Callback<GetApkVersionCallback?> {
                    // A network failure reports alreadyInstalled and clears the stored version.
                    override fun onFailure(call: Call<GetApkVersionCallback?>, t: Throwable) {
                        mDownloadListener?.alreadyInstalled()
                        Common.setApkVersion(context, null)
                    }

                    override fun onResponse(
                        call: Call<GetApkVersionCallback?>,
                        response: Response<GetApkVersionCallback?>
                    ) {
                        if (response.isSuccessful) {
                            if (response.body() != null && response.body()?.data != null) {

                                var liveVersion = ""
                                var downLink = ""
                                var currentVersion : Int = 0
                                // The catch repeats the version-code lookup so that currentVersion
                                // is set even if reading the body throws.
                                try {
                                    liveVersion = response.body()?.data?.appversion ?: ""
                                    downLink = response.body()?.data?.appdownloadlink ?: ""

                                    currentVersion = Common.getAppVersionCode(context).getVersionCode()
                                }catch (e:Exception){
                                    currentVersion = Common.getAppVersionCode(context).getVersionCode()
                                }
                                // An empty version string means no comparison is possible, so no
                                // download starts.
                                if (!liveVersion.isEmpty()) {
                                    // Only plain integer version codes are compared; a value such
                                    // as 1.2 contains a dot and is treated as already installed.
                                    if (!liveVersion.contains(".")) {
                                        // For example, a live version of 42 against an installed
                                        // code of 40 starts the download, while 40 or a
                                        // non-numeric value such as abc (read as 0) reports
                                        // alreadyInstalled.
                                        if ((liveVersion.toIntOrNull() ?: 0) > currentVersion) {
                                            Common.setApkVersion(context, response.body()?.data)
                                            mDownloadListener?.startDownloading(downLink)
                                        } else {
                                            Common.setApkVersion(context, response.body()?.data)
                                            mDownloadListener?.alreadyInstalled()
                                        }
                                    } else {
                                        Common.setApkVersion(context, response.body()?.data)
                                        mDownloadListener?.alreadyInstalled()
                                    }
                                } else {
                                    mDownloadListener?.alreadyInstalled()
                                    Common.setApkVersion(context, response.body()?.data)
                                }
                            } else {
                                Common.setApkVersion(context, response.body()?.data)
                                mDownloadListener?.alreadyInstalled()
                            }
                        } else {
                            // When the response is unsuccessful but still has a body, neither
                            // listener method runs and nothing is stored.
                            if (response.body() == null) {
                                mDownloadListener?.alreadyInstalled()
                                Common.setApkVersion(context, response.body()?.data)
                            }
                        }
                    }
                })
            }
        }else {
            mDownloadListener?.alreadyInstalled()
            Common.setApkVersion(context, null)
        }
    }
}
