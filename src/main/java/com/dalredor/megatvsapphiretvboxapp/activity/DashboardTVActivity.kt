package com.dalredor.megatvsapphiretvboxapp.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.AnnouncementsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.presenter.FirebasePresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogSetupParentalPin
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.utils.SpeechOrbViewCustom
import com.dalredor.megatvsapphiretvboxapp.utils.VPNConnectivityHelper
import com.dalredor.megatvsapphiretvboxapp.viewmodel.CustomViewModelClass
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import retrofit2.Retrofit
import retrofit2.Call
import java.util.ArrayList
import kotlinx.coroutines.Job
import com.google.gson.JsonElement
import okhttp3.OkHttpClient
@Suppress(
    "DEPRECATION",
    "NAME_SHADOWING",
    "unused",
    "unused",
    "LocalVariableName"
)
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {
    companion object {
        private const val REQUEST_RECORD_PERMISSION = 100
    }

    private var binding: ActivityDashboardTvBinding? = null
    var context: Context? = null
    private var sharedPreferenceRuntimePermissions: SharedPreferences? = null
    private var callSeries: Call<JsonElement?>? = null
    private var callMovies: Call<VodInfoCallback?>? = null
    private var callMoviesOneStream: Call<VODSingleStreamInfoCallback?>? = null

    private var lastAddedMoviesSeriesJob: Job? = null
    var singleValueEventListener: ValueEventListener? = null
        private set
    private var isLoadingMoviesContent = true
    private var isLoadingSeriesContent = true
    private var loadedFragments = ArrayList<String>()
    private var customDialogSetupParentalPin: CustomDialogSetupParentalPin? = null

    /**
     * The shadow is hidden only when the popup is actually showing. Exceptions thrown while
     * dismissing are ignored.
     */
    private fun dismissPopupWindowAnnouncements() {
        try {
            if (popupWindowAnnouncements != null) {
                if (popupWindowAnnouncements != null && popupWindowAnnouncements!!.isShowing) {
                    binding?.viewDialogShadow?.visibility = View.GONE
                    popupWindowAnnouncements?.dismiss()
                }
            }
        } catch (e: Exception) {
        }
    }

    private var shouldDPADListenEvents = false
    /**
     * Tab positions in the pager adapter. Lookups such as getItem(homeTabIndex) rely on these
     * matching the adapter's order: 0 search, 1 home, 2 live, 3 movies, 4 series.
     */
    private var liveTabIndex = 2
    private var moviesTabIndex = 3
    private var seriesTabIndex = 4
    private var homeTabIndex = 1
    private var masterSearchTabIndex = 0
    private var APK_UPDATED_ON_FIRST_TIME = false
    private val viewModel: CustomViewModelClass by viewModels()
    private var recognizerIntent: Intent? = null
    private lateinit var mSpeechOrbView: SpeechOrbViewCustom
    private var drawablePositionInt: Int = 0
    private var mSpeechRecognizer: SpeechRecognizer? = null
    private val episdoeDetailsCallbacksList: ArrayList<GetEpisdoeDetailsCallback?> =
        ArrayList<GetEpisdoeDetailsCallback?>()
    private var mSearchQuery: String? = null
    private var mSearchTextEditor: EditText? = null
    private var deviceName: String? = null
    var myAdapter: DashboardTVAdapter? = null
    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null

    private var firebasePresenter: FirebasePresenter? = null
    private var oneStreamToken: String? = null

    private var userName: String = ""
    private var password: String = ""
    private var serverURL: String = ""
    private var serverProtocol: String = ""
    private var serverPortHttpS: String = ""
    private var serverPortHttp: String = ""
    private var serverPortRMTP: String = ""


    internal var recentMoviesInfoModelList = ArrayList<RecentMoviesInfoModel>()

    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    private var loginType: String? = null

    private var childFragment: ProfileFragment? = null

    //Online announcements
    private var announcementsAdapterPopupWindow: AnnouncementsAdapter? = null
    private var popupWindowAnnouncements: PopupWindow? = null
    private var btnViewAll: TextView? = null
    private var tvEmptyAnnouncements: TextView? = null


    internal var isHomeFragmentEmpty: Boolean = false

    private var vpnConnectivityHelper: VPNConnectivityHelper? = null

    private var fadeOut: Animation? = null
    private var fadeIn: Animation? = null
    private var progressDialog: CustomDialogProgressLoader? = null
    private var rvAnnouncements: DpadRecyclerView? = null
    var ref: DatabaseReference? = null
        private set
    var rootNode: String = ""
    private var drawOverOtherAppsMessage: String = ""

    /**
     * Registered while the activity is being constructed, since result launchers must be
     * registered before the activity is started. The Boolean result goes to
     * onRequestPermissionResult.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            onRequestPermissionResult(isGranted)
        }

    private fun askNotificationPermission() {
        // Without Google Play Services, both permission prompts are skipped and the flow goes
        // straight to checkNextDialog.
        if (Common.checkGooglePlayServicesAvailability(this)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (
                        androidx.core.content.ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        SmartersLog.e("permission", "asking permission")
                        // The answer arrives through requestPermissionLauncher, not through this
                        // method.
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        SmartersLog.e("permission", "permission showDialogRuntimePermissionConfirmation()")
                        showDialogRuntimePermissionConfirmation(
                            getString(R.string.please_allow_notifications),
                            "post_notifications"
                        ) {
                            SmartersLog.e("abc", "onNextConfirmed ")
                            checkNextDialog()
                        }
                    } else {
                        //Permission granted already
                        SmartersLog.e("permission", "Permission granted already")
                        // Once notifications are settled, the flow moves on to the overlay
                        // permission step.
                        askDrawOverOtherAppsPermissions()
                    }
                } else {
                    // Below API 33, notifications need no runtime permission, so this step is
                    // skipped.
                    askDrawOverOtherAppsPermissions()
                }
            } catch (e: Exception) {
            }
        } else {
            checkNextDialog()
        }


    }

    /**
     * Every branch ends in checkNextDialog, directly or after the confirmation dialog, so the
     * update check always follows this step unless an exception is thrown.
     */
    private fun askDrawOverOtherAppsPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    val drawOverOtherAppsStatus =
                        Common.getDrawOverOtherAppsRuntimePermissionStatusPrefs(this)
                    // The prompt is shown only while the stored status is empty. Any stored value
                    // skips it, even if overlays are still not allowed.
                    if (drawOverOtherAppsStatus == "") {
                        showDialogRuntimePermissionConfirmation(
                            drawOverOtherAppsMessage,
                            "draw_over_other_apps"
                        ) {
                            SmartersLog.e("abc", "onNextConfirmed ")
                            checkNextDialog()
                        }
                    } else {
                        checkNextDialog()
                    }
                } else {
                    checkNextDialog()
                }
            } else {
                checkNextDialog()
            }
        } catch (e: Exception) {

        }
    }

    private fun checkIntentDataAndShow() {
        try {
            if (intent != null) {
                // A push dialog needs both a title and a message. The image is optional and
                // defaults to empty.
                if (intent.hasExtra("title") && intent.hasExtra("message")) {
                    val title = intent.getStringExtra("title") ?: ""
                    val message = intent.getStringExtra("message") ?: ""
                    val image = intent.getStringExtra("img") ?: ""

                    if (title.isNotEmpty() && message.isNotEmpty()) {
                        Common.showPushNotificationDataDialog(this, title, message, image)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }


    // Shows the update dialog once when the APK was updated
    private fun checkNextDialog() {
        // The flag is cleared before the dialog opens, so the update dialog appears at most once
        // each time the flag is set.
        if (APK_UPDATED_ON_FIRST_TIME) {
            APK_UPDATED_ON_FIRST_TIME = false
            updateDialog(onUpdateConfirmed = {

            }, onCancelConfirmed = {

            })
        }
    }


    /**
     * Checks whether rootNode has data before building the pager. If it has none, the listener
     * switches rootNode to the alternate address and hands the query to
     * SingleValueFallbackListener instead of setting up the pager itself.
     */
    private fun createSingleValueEventListenerFirebaseDB() {
        singleValueEventListener = object : ValueEventListener {
            override fun onDataChange(rootSnapshot: DataSnapshot) {
                when {
                    rootSnapshot.exists() -> {
                        // The pager is built only after a non-empty root is found, so the tabs are
                        // not created against a node with no data.
                        setupViewPager()
                        try {
                            // singleValueEventListener is assigned before any callback can run, so
                            // the non-null assertion holds here. Removal uses the current
                            // rootNode, and any failure is ignored.
                            ref?.child(rootNode)
                                ?.removeEventListener(singleValueEventListener!!)
                        } catch (e: Exception) {
                        }
                    }

                    else -> {
                        // The false argument selects the alternate root address. The fallback
                        // listener only reads once, so it needs no removal.
                        rootNode = Common.getFirebaseRootNodeAddress(context, false)
                        ref?.child(rootNode)
                            ?.addListenerForSingleValueEvent(SingleValueFallbackListener(this@DashboardTVActivity))
                    }
                }
            }

            // If the read is cancelled, MD5 is switched off for Firebase encryption and the pager
            // is still built, so the screen is not left without tabs.
            override fun onCancelled(error: DatabaseError) {
                AppConst.useMD5forFirebaseEncryption = false
                setupViewPager()
            }
        }
    }

    private fun dialogParentalCodeSetupConfirmation() {
        // The shadow view stays visible while the dialog is open. The dismiss listener hides it
        // however the dialog closes.
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val dialog = CustomDialogParentalCodeSetupConfirmation(this)
        // The dialog cannot be cancelled or closed by touching outside it. Combined with the key
        // listener below, the user has to choose one of its own options.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnDismissListener {
            binding?.viewDialogShadow?.visibility = View.GONE
        }

        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                val keyAction = event.action
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        // BACK is consumed on ACTION_DOWN, so it never closes the dialog. Every
                        // other key falls through to the default handling.
                        KeyEvent.KEYCODE_BACK -> {
                            return true
                        }
                    }
                }
                return false
            }
        })

    }

    /**
     * A progress dialog whose text comes from the message given at construction.
     */
    class CustomDialogProgressLoader(activity: Activity, message: String) :
        Dialog(activity) {
        val message: String

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val progress = findViewById<View>(R.id.progress_message) as TextView
            // An empty message leaves the layout's default text in place.
            if (message.isNotEmpty() || message != "") progress.text = message
        }

        init {
            this.message = message
        }
    }

    /**
     * Any slider download broadcast triggers a refresh of the home movies and series slider
     * content, whatever the intent carries.
     */
    private val localBroadcastReceiverSliderContentDownloadStatus = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateSliderContentInHomeMoviesSeries()

        }

    }


    /**
     * Refreshes the home tab's continue-watching movies when the player screen sends a broadcast.
     */
    private val localBroadcastReceiverFromPlayerScreen = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AppConst.isBackPressedFromPlayerScreen) {
                AppConst.isBackPressedFromPlayerScreen = false
            }
            SmartersLog.e("loggg", "movie continue watching adapter notified from broadcast")
            // Only refreshes when the adapter item at homeTabIndex is a HomeFragment. Otherwise
            // the broadcast only clears the back-pressed flag.
            if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
                (myAdapter?.getItem(homeTabIndex) as HomeFragment).updateContinueWatchingMoviesAdapter(
                    "resume"
                )
            }
        }

    }


}
