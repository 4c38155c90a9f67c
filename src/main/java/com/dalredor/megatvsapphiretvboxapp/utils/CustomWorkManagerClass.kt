/*
 * Fetches published settings from the panel and stores them in app preferences, running as a
 * WorkManager coroutine worker. doWork calls fetchPublishedData on Dispatchers.IO. That call
 * builds its client with retrofitObjectFirebase and passes a successful body to
 * allPublishedDataResponseFromPanel. That method records the update time and clears the
 * pending-update flag, then passes the announcements, storage preferences and last-updated
 * sections to three private handlers. Each handler checks its own result field for "success", in
 * any case, before writing. Errors inside the handlers are swallowed, and doWork returns
 * Result.success() once the fetch returns, whatever its outcome.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalredor.megatvsapphiretvboxapp.callback.GetAllPublishedDataFromSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppStoragePreferencesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date
import java.util.concurrent.TimeUnit

class CustomWorkManagerClass(val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Moves to Dispatchers.IO because fetchPublishedData sends its request with a blocking
     * execute() on the calling thread.
     */
    override suspend fun doWork(): Result {
        return coroutineScope {
            SmartersLog.e("Work Manager", "doWork() started")
            withContext(Dispatchers.IO) {
                fetchPublishedData()
            }
            Result.success()
        }
    }

    //Retrofit Panel object
    fun retrofitObjectFirebase(context: Context?): Retrofit? {
        // A null context gives null, and fetchPublishedData then sends nothing. Each call builds a
        // new client with 60 s timeouts, no retry on connection failure and the User-Agent
        // interceptor. Any builder exception, such as a malformed base URL, also gives null.
        if (context == null)
            return null
        return try {
            val client = OkHttpClient.Builder()
                .addInterceptor(UserAgentInterceptor(context))
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build()
            // This return leaves the function from inside the try, so the try's value is only used
            // when the catch runs.
            return Retrofit.Builder()
                .baseUrl(AppConst.SBP_PANEL_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Applies one panel response. Nothing is stored unless result equals "success" ignoring case
     * and "sc" is non-empty. Errors in the three handlers, or in lastUpdatedTimeResponseFromPanel
     * which has no try of its own, end here silently.
     */
    fun allPublishedDataResponseFromPanel(getAllPublishedDataFromSBPPanelCallback: GetAllPublishedDataFromSBPPanelCallback?) {
        try {

            if (getAllPublishedDataFromSBPPanelCallback?.result != null
                && getAllPublishedDataFromSBPPanelCallback.result.equals("success", true)
            ) {
                // With "sc" null or empty, the timestamp, the status flag and all three sections
                // keep their previous values.
                if (getAllPublishedDataFromSBPPanelCallback.sc.isNullOrEmpty())
                    return

                // Epoch milliseconds of this successful fetch. It is written only after both
                // checks have passed.
                Common.setLastUpdatedSBPPanelTimeInMillis(
                    context,
                    Date().time
                )

                SmartersLog.e("Work Manager", "setSBPPanelAPIUpdateStatus = false")

                // false clears the flag that fetchPublishedData sets to true when the request or
                // its processing fails.
                Common.setSBPPanelAPIUpdateStatus(context, false)

                // Each section is handled even when the others are null, because every handler
                // checks its own argument.
                newAnnouncementsReceivedFromPanel(getAllPublishedDataFromSBPPanelCallback.announcements)
                appStoragePreferencesResponseFromPanel(getAllPublishedDataFromSBPPanelCallback.appStoragePreferences)
                lastUpdatedTimeResponseFromPanel(getAllPublishedDataFromSBPPanelCallback.lastUpdatedTime)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * nextRequestTime is stored as the raw string. A null or empty value leaves the stored value
     * as it was.
     */
    private fun lastUpdatedTimeResponseFromPanel(getLastUpdatedTimeCallback: GetLastUpdatedTimeCallback?) {
        if (getLastUpdatedTimeCallback != null && getLastUpdatedTimeCallback.result.equals(
                "success",
                true
            )
        ) {
            if (!getLastUpdatedTimeCallback.nextRequestTime.isNullOrEmpty()) {
                SmartersLog.e(
                    "Work Manager",
                    "setNextRequestTimeInHoursFromPanel - " + getLastUpdatedTimeCallback.nextRequestTime + " "
                )

                Common.setNextRequestTimeInHoursFromPanel(
                    context,
                    getLastUpdatedTimeCallback.nextRequestTime
                )
            }
        }
    }

    private fun appStoragePreferencesResponseFromPanel(getAppStoragePreferencesCallback: GetAppStoragePreferencesCallback?) {
        try {
            if (getAppStoragePreferencesCallback?.result != null && getAppStoragePreferencesCallback.result.equals(
                    "success",
                    true
                )
            ) {

                // Reset to "" whenever this section succeeds, before the mode is compared.
                Common.setAppStoragePreferencesModifiedAndAcceptStatus(context, "")

                //check if app storage preference changed
                if (Common.getAppStoragePreferenceMode(context) != getAppStoragePreferencesCallback.data?.mode) {

                    //App storage preference is changed now
                    Common.setAppStoragePreferenceMode(
                        context,
                        getAppStoragePreferencesCallback.data?.mode
                            ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL
                    )

                }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * A non-empty list replaces the stored announcements. An empty or null list stores null, so
     * earlier announcements are cleared. Nothing changes unless result is "success".
     */
    private fun newAnnouncementsReceivedFromPanel(getAnnouncementsSBPPanelCallback: GetAnnouncementsSBPPanelCallback?) {
        try {
            if (getAnnouncementsSBPPanelCallback?.result != null && getAnnouncementsSBPPanelCallback.result.equals(
                    "success",
                    true
                )
            ) {

                //check if announcements available
                if (!getAnnouncementsSBPPanelCallback.data.isNullOrEmpty()) {
                    Common.setAnnouncementsList(context, getAnnouncementsSBPPanelCallback.data)
                } else {
                    Common.setAnnouncementsList(context, null)
                }
            }
        } catch (e: Exception) {
        }
    }

}
