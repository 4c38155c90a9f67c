/*
 * Shows an announcement passed in through Intent extras and, if it is not yet marked seen, reports
 * it as read to a remote endpoint. onCreate inflates the binding and fills the views through
 * checkIntentData. It then signs a request and calls announcementRead, which posts JSON through
 * Retrofit asynchronously. When the reply's result is "success", readAnnouncementFirebaseSuccess
 * reloads the stored announcements list, sets seen to 1 on matching entries and saves the list
 * back. The announcementID field, filled from the extras, is used both in the request body and in
 * that local update.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import com.google.gson.JsonObject
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.ReadAnnouncementFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityAnnouncementAlertBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date

class AnnouncementAlertActivity : BaseActivity() {

    /**
     * Null until onCreate inflates it, so every view access goes through safe calls.
     */
    private var binding: ActivityAnnouncementAlertBinding? = null
    private var title: String? = null
    private var description: String? = null
    private var date: String? = null
    private var announcementID: String? = null
    /**
     * Raw string from the extras, compared against "1" in onCreate to decide whether a read
     * request is sent.
     */
    private var isSeen: String? = null

    /**
     * The request identifies the announcement through the announcementID field rather than a
     * parameter, so checkIntentData must have run before this is called.
     */
    private fun announcementRead(
        sbpPanelApiUsername: String, sbpPanelApiPassword: String,
        modifiedDate: String, sc: String, deviceUUID: String?
    ) {
        SmartersLog.e("anouncement","requesting announcement read")
        val retrofit = Common.retrofitObjectFirebase(this)
        if (retrofit != null) {
            val post = retrofit.create(
                RetrofitPost::class.java
            )
            val params = JsonObject()
            params.addProperty("a", sbpPanelApiUsername)
            params.addProperty("s", sbpPanelApiPassword)
            params.addProperty("r", Common.getRandomNumber())
            params.addProperty("d", modifiedDate)
            params.addProperty("sc", sc)
            params.addProperty("action", AppConst.FIREBASE_ACTION_READ_ANNOUNCEMENT)
            params.addProperty("deviceid", deviceUUID)
            params.addProperty("announcement_id", announcementID)
            // the API password is kept out of the log
            val loggedParams = params.deepCopy()
            loggedParams.remove("s")
            SmartersLog.e("anouncement","announcement read params - $loggedParams")
            // Nothing is sent if Retrofit could not be built or no call is returned, and no
            // callback runs in either case.
            val call = post.readAnnouncementFirebase(params)
            if (call != null) {
                call?.enqueue(object : Callback<ReadAnnouncementFirebaseCallback?> {
                    override fun onFailure(
                        call: Call<ReadAnnouncementFirebaseCallback?>,
                        t: Throwable
                    ) {
                        SmartersLog.e("anouncement","announcement read response failure - " + t.message)
                    }

                    override fun onResponse(
                        call: Call<ReadAnnouncementFirebaseCallback?>,
                        response: Response<ReadAnnouncementFirebaseCallback?>
                    ) {
                        // A null body or a non-2xx status is only logged, so the stored seen flag
                        // stays unchanged.
                        if (response.body() != null && response.isSuccessful) {
                            SmartersLog.e("anouncement","announcement read response success")
                            readAnnouncementFirebaseSuccess(response.body())
                        } else {
                            SmartersLog.e("anouncement","announcement read response not success")
                        }
                    }
                })
            }
        }
    }

    /**
     * Each extra is optional. A missing key leaves its field null and its view as inflated.
     */
    private fun checkIntentData() {
        if (intent != null) {
            if (intent.hasExtra("title")) {
                title = intent.getStringExtra("title")
                binding?.announcementTitle?.setText(title)
            }
            if (intent.hasExtra("description")) {
                description = intent.getStringExtra("description")
                // The description is HTML. LinkMovementMethod makes the links in the converted
                // text clickable.
                binding?.announcementMessage?.setMovementMethod(LinkMovementMethod.getInstance())
                binding?.announcementMessage?.setText(Common.getTextSequenceFromHTML(description))
            }
            if (intent.hasExtra("date")) {
                date = intent.getStringExtra("date")
                binding?.announcementDate?.setText(date)
            }
            if (intent.hasExtra("announcementID")) {
                announcementID = intent.getStringExtra("announcementID")
            }
            if (intent.hasExtra("isSeen")) {
                isSeen = intent.getStringExtra("isSeen")
            }
        }
    }

    private fun readAnnouncementFirebaseSuccess(body: ReadAnnouncementFirebaseCallback?) {
        try {
            // Only an exact "success" result updates local state; any other value is silently
            // ignored.
            if (body != null && body.result != null && body.result.equals("success")) {
                val announcementsList = Common.getAnnouncementsList(this@AnnouncementAlertActivity)
                // An empty stored list is not written back.
                if (announcementsList.isNotEmpty()) {
                    for (i in announcementsList.indices) {
                        // Every entry whose id matches is marked, so duplicate ids are all set to
                        // seen.
                        if (announcementsList[i]?.id.equals(announcementID)) {
                            announcementsList[i]?.seen = 1
                        }
                    }
                    Common.setAnnouncementsList(this@AnnouncementAlertActivity, announcementsList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAnnouncementAlertBinding.inflate(getLayoutInflater())
        // The binding must exist before checkIntentData runs; otherwise its safe calls would skip
        // every view update.
        setContentView(binding?.root);

        if (AppConst.useCustomAppBackgrounds)
            binding?.clRoot?.setBackgroundResource(R.drawable.custom_bg)

        AppConst.shouldAnimateFragmentOnResume = false
        checkIntentData()
        SmartersLog.e("anouncement","isSeen value - $isSeen")
        // Only a non-empty value other than "1" triggers the request. For example "0" sends it,
        // while null, "" or "1" do not.
        if (isSeen != null && isSeen.isNullOrEmpty() != true && isSeen != "1") {
            // mark as read
            val date = Date()
            // Only year and month are formatted, so for a date in March 2024 the value is
            // "2024-03". It is sent as the "d" parameter and is also hashed into the signature.
            val nowAsISO = SimpleDateFormat("yyyy-MM").format(date)
            Common.GetRandomNumber()
            // The "sc" signature is an MD5 over username, salt, random number and year-month
            // joined with "*". The random number is fetched separately here and again at request
            // time.
            val md5 = Common.md5(
                AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" +
                        Common.getRandomNumber() + "*" + nowAsISO
            )
            announcementRead(
                AppConst.SBP_PANEL_API_USERNAME,
                AppConst.SBP_PANEL_API_PASSWORD,
                nowAsISO,
                md5,
                Common.getDeviceUUID(AnnouncementAlertActivity@this)
            )
        }
        // Set on every creation, whether or not a read request was sent.
        AppConst.backPressedFromAnnouncementsDetailScreen = true
    }

    override fun onResume() {
        super.onResume()
    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }
}
