package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText

import com.google.gson.reflect.TypeToken
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveEPGEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import java.io.File
import java.util.concurrent.CancellationException

object Common {

    /**CustomDialogAskParentalPin dialog for ask parental code from user to enter password*/
    class CustomDialogAskParentalPin(var c: Activity, var listener: CustomKeyboardCallbackListener?) : Dialog(c) {

        var submitBtnCP: Button? = null
        var cancelBtnCP: Button? = null
        var password: EditText? = null
        var username: EditText? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            setContentView(R.layout.activity_set_parental_pin)

            password = findViewById(R.id.password)
            username = findViewById(R.id.username)

            submitBtnCP = findViewById(R.id.submitBtnCP)
            // Focus starts on submit so a remote's D-pad lands on it first.
            submitBtnCP!!.requestFocus()
            cancelBtnCP = findViewById(R.id.cancelBtnCP)

            submitBtnCP!!.setOnClickListener {
                if (username!!.text.toString().isEmpty()) {
                    val string = c.getString(R.string.enter_login_username)
                    showToast(c, string)
                } else if (password!!.text.toString().isEmpty()) {
                    val string = c.getString(R.string.enter_login_password)
                    showToast(c, string)
                } else {
                    // Both texts are read here on the main thread, before the coroutine starts,
                    // and the coroutine uses only these copies.
                    val firstPassword = password!!.text.toString()
                    // The local username shadows the property, so this.username is needed to reach
                    // the EditText.
                    val username = this.username!!.text.toString()
                    try {
                        UIScope.launch {
                            var userPasswordDB = ""

                            /**Read the stored parental pin of this user from the DB*/
                            withContext(Dispatchers.IO) {
                                try {
                                    // If repo is null, dbData!! throws. The catch below swallows
                                    // that, so userPasswordDB stays empty and the pin check fails.
                                    val dbData = repo?.getAllPassword(getUserID(c))
                                    for (item in dbData!!) {
                                        // This is a substring match on userDetail. If several rows
                                        // match, the last one with a non-empty password wins.
                                        if (item.userDetail.contains(username)) {
                                            if (item.userPassword?.isNotEmpty()!!) {
                                                userPasswordDB = item.userPassword!!
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }

                            // The fields above are already checked to be non-empty, so when no
                            // stored pin is found the empty userPasswordDB never matches and the
                            // user sees the incorrect pin message.
                            if (firstPassword == userPasswordDB) {
                                // The listener runs before dismiss(), while the dialog is still
                                // showing.
                                listener?.onSubmitButtonPressed()
                                dismiss()
                            } else {
                                val str = c.getString(R.string.incorrect_pin)
                                showToast(c, str)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            cancelBtnCP!!.setOnClickListener { dismiss() }
        }
    }

    /**
     * Subclassing TypeToken keeps the generic list type available to Gson at runtime despite type
     * erasure.
     */
    private class AnnouncementsListType :
        TypeToken<java.util.ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo?>?>()

    /**Install the EPG data into the DB when the download of EPG started*/
    fun installEPGProcess(context: Context?, sourceRef: String) {

        var helper: XMLHelper? = null
        var postValueArrayList: ArrayList<LiveEPGEntity>? = null
        var isCompleted = false

        /**
         * This scope is created here and is not bound to the caller, so leaving the screen does
         * not stop the install.
         */
        CoroutineScope(Dispatchers.IO).launch {

            /**Init the live stream db to store the data of channels and categories in db while install EPG*/
            try {
                initLiveStreamDBHandler(context?.applicationContext)
                setSourceRefEPG(sourceRef)
            } catch (e: Exception) {

            }

            /**Handle the exception that occurs while running the EPG install status function*/
            try {
                /**check the global job instance is active or not if not return the function*/
                if (globalScopeJob == null || globalScopeJob?.isActive != true) return@launch

                /**Delete all the older EPG from the provider reference as we just started the download from new URL*/
                if (sourceRef != "0") {
                    // A sourceRef of "0" skips this delete, so rows stored for it are kept.
                    repo?.makeEmptyEPGWithSourceRef(sourceRef)
                }

                /**Parse the XML data*/
                helper = XMLHelper()
                // A null context throws here and is handled by the generic catch below, which sets
                // the status to failed.
                helper?.get(context!!)
                postValueArrayList = helper?.postsList

                /**Check if the array list is empty or not, if not then set isCompleted to true*/
                if (!postValueArrayList.isNullOrEmpty() && postValueArrayList?.size!! > 0) {
                    isCompleted = true
                } else {
                    /**Otherwise check whether EPG of this source is already stored in the DB*/
                    try {
                        val epgCount = repo?.getEPGCountWithSourceRef(sourceRef)
                        // A non-zero count means this source already has EPG rows from an earlier
                        // import. It is then marked downloaded even though nothing new was parsed.
                        if (epgCount == null || epgCount != 0) {
                            repo?.updateImportStatus("epg", AppConst.DOWNLOADED_STATUS, sourceRef)
                            isCompleted = true
                        } else {
                            isCompleted = false
                        }
                    } catch (e: Exception) {
                        isCompleted = false
                    }
                }

                if (isCompleted) {
                    /**Reset the thread status*/
                    AppConst.XML_Process_running = false
                    // When isCompleted came from rows already in the DB, the list is empty. The
                    // flag is reset and the coroutine returns without inserting anything.
                    if (postValueArrayList.isNullOrEmpty()) return@launch
                    if (postValueArrayList?.size!! <= 0) {
                        return@launch
                    }

                    /**Insert data into the DB and set the status to downloaded*/
                    try {
                        repo?.addEPGTesting2(postValueArrayList)
                        // The parsed list is cleared once the rows are stored, so it no longer
                        // holds the entries.
                        postValueArrayList?.clear()
                        repo?.updateImportStatus("epg", AppConst.DOWNLOADED_STATUS, sourceRef)
                        SmartersLog.e("dashboard", "epg downloaded successfully")
                    } catch (e: Exception) {
                        /**If any exception occurs while storing the EPG then set the status to not downloaded*/
                        try {
                            repo?.updateImportStatus("epg", AppConst.NOT_DOWNLOADED_STATUS, sourceRef)
                        } catch (e: Exception) {

                        }
                    }
                } else {
                    /**Nothing was stored, set the status to failed*/
                    try {
                        repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
                    } catch (e: Exception) {

                    }
                }
            } catch (e: CancellationException) {
                /**If the job is cancelled while installing the EPG then set the status to failed*/
                try {
                    repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
                } catch (e: Exception) {

                }
            } catch (e: Exception) {
                /**If any exception occurs while installing the EPG then set the status to failed*/
                try {
                    repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
                } catch (e: Exception) {

                }
            }
        }
    }

    class AppExitKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(p0: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Only the back key is consumed, so the dialog cannot be closed with back. Every other
            // key falls through to the default handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    private class UserAgentInterceptor(private val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {

            // header() replaces any User-Agent already on the request. For app_name "Foo" the
            // value is " TV - (Foo)", with a leading space.
            val requestWithUserAgent: Request = chain.request().newBuilder()
                .header(
                    "User-Agent", " TV - (" + context.getString(R.string.app_name) + ")"
                )
                .build()

            return chain.proceed(requestWithUserAgent)
        }
    }

    fun deleteStaleApk(context: Context) {
        try {

            // A context that is not a BaseActivity throws ClassCastException, which the catch
            // below logs.
            val apkFile = File(
                (context as BaseActivity).getExternalFilesDir(null),
                context.getString(R.string.app_name) + ".apk"
            )

            if (apkFile.exists()) {
                apkFile.delete()
                SmartersLog.e("apk status: ", "file deleted")
            } else {
                SmartersLog.e("apk status: ", "file not exists")
            }

        } catch (ex: Exception) {
            SmartersLog.e("apk status: ", "ex: " + ex.message)
        }
    }

    fun deleteStaleApk2(context: Context) {
        try {

            val apkFile = File(
                (context as BaseActivity).getExternalFilesDir(null),
                context.getString(R.string.app_name) + ".apk"
            )

            if (apkFile.exists()) {
                apkFile.delete()
                SmartersLog.e("apk status: ", "file deleted")
            } else {
                SmartersLog.e("apk status: ", "file not exists")
            }

        } catch (ex: Exception) {
            SmartersLog.e("apk status: ", "ex: " + ex.message)
        }
    }

    fun deleteStaleApk3(context: Context) {
        try {

            val apkFile = File(
                (context as BaseActivity).getExternalFilesDir(null),
                context.getString(R.string.app_name) + ".apk"
            )

            if (apkFile.exists()) {
                apkFile.delete()
                SmartersLog.e("apk status: ", "file deleted")
            } else {
                SmartersLog.e("apk status: ", "file not exists")
            }

        } catch (ex: Exception) {
            SmartersLog.e("apk status: ", "ex: " + ex.message)
        }
    }
}
