/*
 * Runs the TV dashboard: a ViewPager2 with five fragment pages (search, home, live, movies and
 * series), switched by tab views as they gain focus, under a header holding profile, announcement,
 * VPN and refresh icons. onCreate reads the login preferences and shows a shimmer. It then either
 * calls loadAppContent or first calls fetchAllPublishedDataFromSBPPanel. loadAppContent can check
 * a Firebase root node, loads recently added titles into the view model and finally builds the
 * pager. When two fragments report that they have loaded, the shimmer goes away, DPAD keys are
 * accepted and a chain of dialogs runs: parental code, then notification permission, then overlay
 * permission, ending in an optional update dialog. Most public methods forward calls from adapters
 * and other screens to the matching fragment, which they find by its fixed page index.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.AnnouncementsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.addToFavPopupMovies
import com.dalredor.megatvsapphiretvboxapp.adapter.addToFavPopupSeries
import com.dalredor.megatvsapphiretvboxapp.callback.AddDeviceFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.callback.ReadAnnouncementFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.presenter.FirebasePresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogSetupParentalPin
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.utils.SpeechOrbViewCustom
import com.dalredor.megatvsapphiretvboxapp.utils.VPNConnectivityHelper
import com.dalredor.megatvsapphiretvboxapp.viewmodel.CustomViewModelClass
import com.dalredor.megatvsapphiretvboxapp.database.AppDatabase
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonElement
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import de.blinkt.openvpn.core.VpnStatus
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit

@Suppress(
    "DEPRECATION",
    "NAME_SHADOWING",
    "unused",
    "LocalVariableName",
    "SENSELESS_COMPARISON",
    "UNCHECKED_CAST"
)
/**
 * Acts as its own dialog listener: OnBackClickListenerFromDialog receives the exit dialog's
 * buttons, FirstTimeParentalCodeSetupDialogCallback receives the PIN setup result, and
 * FirebaseInterface receives the presenter's replies, several of which have empty bodies here.
 */
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {
    /**
     * Static helpers that take the activity as a parameter; lambdas and listeners in the class
     * call them with this.
     */
    companion object {
        /**
         * Same value as the literal 100 used by initializeSpeechRecognizer and checked in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_RECORD_PERMISSION = 100
    

        /**
         * Ends the loading state. It is posted by isFragmentLoadedCompletely 200 ms after the
         * second fragment report, and it opens onKeyDown and onKeyUp to real key handling.
         */
        private fun onFragmentLoadedCompletely(activity: DashboardTVActivity) {
            activity.hideShimmer()
            activity.shouldDPADListenEvents = true
        }

        /**
         * In Firebase storage mode this takes the database root and builds
         * singleValueEventListener before fetchLastAddedMoviesSeriesFromDB(true) runs, because
         * that coroutine attaches the listener with !!. A Firebase setup failure is swallowed and
         * loading of recent titles still goes on.
         */
        private fun onLoadAppContent(activity: DashboardTVActivity) {
            if (Common.getAppStoragePreferenceMode(activity.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                try {
                    activity.ref = FirebaseDatabase.getInstance().reference
                    activity.createSingleValueEventListenerFirebaseDB()
                }catch (_: Exception) {

                }
            }
            activity.fetchLastAddedMoviesSeriesFromDB(true)
        }
    

        /**
         * Dismiss listener of the first-time PIN dialog. The DialogInterface argument is not read;
         * only the shared shadow view is hidden.
         */
        private fun hideDialogShadow(activity: DashboardTVActivity, p1: DialogInterface) {
            if (activity.binding?.viewDialogShadow != null &&
                activity.binding?.viewDialogShadow?.visibility == View.VISIBLE
            ) {
                activity.binding?.viewDialogShadow?.visibility = View.GONE
            }
        }

        /**
         * Callback of the POST_NOTIFICATIONS request. Whether it was granted or denied, the chain
         * continues with the overlay-permission step.
         */
        private fun handlePermissionResult(activity: DashboardTVActivity, p0: Boolean): Unit {
            if (p0) {

                activity.askDrawOverOtherAppsPermissions()

            } else {

                activity.askDrawOverOtherAppsPermissions()
            }
        }

        /**
         * exitProcess does not return, so finishing the affinity must come before it and nothing
         * can follow it.
         */
        private fun finishAppAndExit(activity: DashboardTVActivity) {
            activity.finishAffinity()
            exitProcess(0)
        }

        /**
         * Completion handler for the token request made by registerDeviceOnSBPPanel. A failed task
         * is only logged. On success with a non-empty token, the device may be registered on the
         * panel through firebasePresenter. The request carries the year-month string, an MD5 key
         * built from the panel username, salt, a random number and that same string, then the
         * token and the deviceName stored just before the request.
         */
        private fun handleFcmTokenResult(activity: DashboardTVActivity, p1: Task<String>) {
            if (!p1.isSuccessful) {
                SmartersLog.w(
                    "loggg",
                    "Fetching FCM registration token failed - " + p1.exception
                )
                return
            }

            // Get new FCM registration token
            val token: String? = p1.result

            if (!token.isNullOrEmpty() && (!Common.getFirebaseToken(activity)
                    .isNullOrEmpty() || Common.getFirebaseToken(activity) != token)
            ) {
                // Only year and month are formatted, using the device's default locale and time
                // zone; the same string goes into the key and is also sent on its own.
                val currentDate = Date()

                // Specify the format you want
                val dateFormat = SimpleDateFormat("yyyy-MM")

                // Format the date according to the specified format
                val formattedDate = dateFormat.format(currentDate)

                Common.GetRandomNumber()
                // The four parts are joined with "*" in this order before Common.md5 hashes them.
                val authKey = Common.md5(
                    AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + Common.getRandomNumber() + "*" + formattedDate
                )

                // With a null firebasePresenter the safe call sends nothing.
                activity.firebasePresenter?.addDeviceFirebase(
                    AppConst.SBP_PANEL_API_USERNAME,
                    AppConst.SBP_PANEL_API_PASSWORD,
                    formattedDate,
                    authKey,
                    token,
                    activity.deviceName
                )

            }
        }
    

        /**
         * Moves the selection in the announcements popup list to the adapter's currently focused
         * index, clamped to the last item, then focuses the list. Example: with 3 items and a
         * focused index of 5, position 2 is selected. Nothing happens when there is no adapter or
         * the list is empty, and errors are swallowed.
         */
        private fun focusAnnouncementSelection(activity: DashboardTVActivity) {
            try {
                val announcementsCount = activity.announcementsAdapterPopupWindow?.itemCount ?: 0
                if (announcementsCount != 0) {
                    // keep the selection inside the list
                    if (activity.announcementsAdapterPopupWindow?.currentlyFocusedItemIndex ?: 0 >= announcementsCount) {
                        activity.rvAnnouncements?.setSelectedPosition(
                            announcementsCount - 1
                        )
                    } else {
                        val otherIndex = activity.announcementsAdapterPopupWindow?.currentlyFocusedItemIndex ?: 0
                        activity.rvAnnouncements?.setSelectedPosition(
                            otherIndex
                        )
                    }

                    //focus
                    activity.rvAnnouncements?.requestFocus()
                }
            } catch (e: Exception) {

            }
        }
    
    }

    /**
     * View binding, inflated in onCreate and null before that. Most view access goes through safe
     * calls, but currentPageFragment and the many viewPager2?.currentItem!! reads need it set.
     */
    var binding: ActivityDashboardTvBinding? = null

    // The live category last opened from the left-side category list, the one whose row is
    // selected there, and the focused row's position (set by PlayerLiveAllDataLeftSideCategoriesAdapter).
    @get:JvmName("readSelectedLiveCategoryID")
    var selectedLiveCategoryID: String? = ""
    /**
     * The setter gets a JVM name so it does not clash with the public
     * setSelectedCategoryID(String) below, which forwards to LiveFragment and does not write this
     * field.
     */
    @set:JvmName("assignSelectedCategoryID")
    var selectedCategoryID: String = ""
    /**
     * Renamed for the same reason: setCurrentlyFocusedCategoryIndex(Int) below is a separate
     * method that forwards to LiveFragment.
     */
    @set:JvmName("assignCurrentlyFocusedCategoryIndex")
    var currentlyFocusedCategoryIndex: Int = 0

    /**
     * Set to this in onCreate. Many Common helpers take it, so it is null in anything that runs
     * before onCreate.
     */
    var context: Context? = null

    private var sharedPreferenceRuntimePermissions: SharedPreferences? = null

    /**
     * The latest series request. Each series fetch cancels it first, and a cancelled Retrofit call
     * reports through onFailure, so a reply from an older request never reaches onResponse.
     */
    private var callSeries: Call<JsonElement?>? = null

    /**
     * Pending VOD-info request for the top-picks movie; fetchMovieInfo cancels it before making a
     * new one.
     */
    private var callMovies: Call<VodInfoCallback>? = null

    /**
     * OneStream counterpart of callMovies, cancelled by fetchMovieInfoOneStream before each new
     * request.
     */
    private var callMoviesOneStream: Call<VODSingleStreamInfoCallback>? = null

    /**
     * Coroutine of fetchLastAddedMoviesSeriesFromDB. Each call cancels the previous run, so that
     * run stops at its next suspension point and does not push its lists to the view model after
     * the newer one has started.
     */
    private var lastAddedMoviesSeriesJob: Job? = null

    /**
     * Built by createSingleValueEventListenerFirebaseDB and attached for one read of the root node
     * in fetchLastAddedMoviesSeriesFromDB. It stays null outside Firebase mode.
     */
    var singleValueEventListener: ValueEventListener? = null

    /**
     * Set back to true in onResume just before the movies page re-sorts.
     */
    var isLoadingMoviesContent = true

    /**
     * Set back to true in onResume just before the series page re-sorts.
     */
    var isLoadingSeriesContent = true

    /**
     * Names reported through isFragmentLoadedCompletely. The shimmer ends when the list holds
     * exactly two non-empty entries, and onResume clears it when movies or series are re-sorted.
     */
    private var loadedFragments = ArrayList<String>()

    /**
     * The first-time PIN dialog, kept so that blockCategoriesAndNotifyAdapters(true) can dismiss
     * it after setup.
     */
    private var customDialogSetupParentalPin: CustomDialogSetupParentalPin? = null

    /**
     * Closes the announcements popup and hides the shadow; the popup's own dismiss listener also
     * resets the icon elevations. It does nothing when the popup was never built or is already
     * closed.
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

    /**
     * False until the fragments finish loading. While it is false, onKeyDown shows a loading toast
     * and consumes every key, and onKeyUp consumes every key.
     */
    private var shouldDPADListenEvents = false

    /**
     * Page positions in DashboardTVAdapter. They must match the order in which setupViewPager adds
     * the fragments: search 0, home 1, live 2, movies 3, series 4.
     */
    private var liveTabIndex = 2

    private var moviesTabIndex = 3

    private var seriesTabIndex = 4

    private var homeTabIndex = 1

    private var masterSearchTabIndex = 0

    /**
     * Read once by checkNextDialog, which resets it before showing the update dialog, so the
     * dialog appears at most once per setting.
     */
    private var APK_UPDATED_ON_FIRST_TIME = false

    /** BaseActivity.apkResponseFromPanel sets it: true when the app version came with the first (onCreate) panel call. */
    fun setAPK_UPDATED_ON_FIRST_TIME(updatedOnFirstTime: Boolean) {
        APK_UPDATED_ON_FIRST_TIME = updatedOnFirstTime
    }

    /**
     * The getter gets a JVM name so it does not clash with the private getViewModel(), which reads
     * viewModelLazy rather than this delegate.
     */
    @get:JvmName("viewModelByDelegate")
    private val viewModel: CustomViewModelClass by viewModels()

    /**
     * Created during the first load of recent titles. startRecognizer puts its extras on it on
     * each start, overwriting the same keys.
     */
    private var recognizerIntent: Intent? = null

    /**
     * Set by initializeSpeechRecognizer. stopSearchOrb catches the error raised when it was never
     * set; recognitionListener only runs after a start that followed initialization.
     */
    private lateinit var mSpeechOrbView: SpeechOrbViewCustom

    /**
     * Index into R.array.profile_icons, parsed from the playlist-icon preference in onCreate. It
     * stays 0 if parsing throws.
     */
    private var drawablePositionInt: Int = 0

    /**
     * Destroyed and set to null in onStop; startRecognizer creates a new one when it finds null.
     */
    private var mSpeechRecognizer: SpeechRecognizer? = null

    /**
     * Filled by episodeSetFromJson with one entry per episode, holding that episode's season
     * number.
     */
    private val episdoeDetailsCallbacksList: ArrayList<GetEpisdoeDetailsCallback?> =
        ArrayList<GetEpisdoeDetailsCallback?>()

    /**
     * The best final recognition result from onResults.
     */
    private var mSearchQuery: String? = null

    /**
     * Search box passed to initializeSpeechRecognizer; both partial and final speech results are
     * written into it.
     */
    private var mSearchTextEditor: EditText? = null

    /**
     * The login username, read in registerDeviceOnSBPPanel and sent as the device name when the
     * FCM token is registered.
     */
    private var deviceName: String? = null

    /**
     * Pager adapter, null until setupViewPager runs, so every forwarding method does nothing
     * before then.
     */
    var myAdapter: DashboardTVAdapter? = null

    /**
     * Built once in retrofitObject with 60-second timeouts. The fetch methods call
     * dispatcher.cancelAll on it, which cancels every request made through this client, not only
     * the one being replaced.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Built on the first retrofitObject call and reused afterwards with the base URL read at that
     * time.
     */
    private var retrofit: Retrofit? = null

    /**
     * Created in onCreate with this activity as both the context and the FirebaseInterface
     * callback.
     */
    private var firebasePresenter: FirebasePresenter? = null

    /**
     * Read in onCreate only when the login type equals TYPE_ONESTREAM_API; it is passed to the
     * OneStream API calls.
     */
    private var oneStreamToken: String? = null

    /**
     * Login details copied from the login preferences in onCreate. userName and password go into
     * the API requests, and userName is also used to look up the playlist picture.
     */
    private var userName: String = ""

    private var password: String = ""

    private var serverURL: String = ""

    private var serverProtocol: String = ""

    private var serverPortHttpS: String = ""

    private var serverPortHttp: String = ""

    private var serverPortRMTP: String = ""

    /**
     * Cleared at the start of each load of recent titles and handed to the view model's updateList
     * once the loader class, which receives this activity, has run.
     */
    internal var recentMoviesInfoModelList = ArrayList<RecentMoviesInfoModel>()

    /**
     * Login preferences holding credentials, the playlist icon and the username; logoutUser clears
     * them.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null

    /**
     * Settings preferences, also cleared on logout.
     */
    private var settingsPreferencesSharedPref: SharedPreferences? = null

    /**
     * App type from Common.getCurrentAPPType; onCreate reads the OneStream token only when it
     * equals TYPE_ONESTREAM_API.
     */
    private var loginType: String? = null

    /**
     * The ProfileFragment last added. onKeyDown forwards keys to it while the panel is open, and
     * hideProfileFragment removes it.
     */
    private var childFragment: ProfileFragment? = null

    //Online announcements
    private var announcementsAdapterPopupWindow: AnnouncementsAdapter? = null

    /**
     * A new popup is built on every open; backPressed on the series page closes it when it is
     * showing.
     */
    private var popupWindowAnnouncements: PopupWindow? = null

    /**
     * Shown only when more than four announcements are stored.
     */
    private var btnViewAll: TextView? = null

    /**
     * Shown instead of the list when no announcements are stored.
     */
    private var tvEmptyAnnouncements: TextView? = null

    /**
     * When true, focus goes to the live tab instead of home and the home page shows its no-content
     * view. It is read after loading, after parental setup and after a sort reload.
     */
    internal var isHomeFragmentEmpty: Boolean = false

    /**
     * Drives the VPN icon; onResume refreshes its status, and onDestroy cleans it up and sets it
     * to null.
     */
    private var vpnConnectivityHelper: VPNConnectivityHelper? = null

    /**
     * Fade animations for the unseen-announcements dot, loaded in onCreate.
     */
    private var fadeOut: Animation? = null

    private var fadeIn: Animation? = null

    /**
     * The last loader shown by showProgressLoader; dismissProgressLoader closes only this one.
     */
    private var progressDialog: CustomDialogProgressLoader? = null

    /**
     * List inside the current announcements popup, reassigned each time a popup is built.
     */
    private var rvAnnouncements: DpadRecyclerView? = null

    /**
     * Firebase root reference, set only in Firebase storage mode.
     */
    var ref: DatabaseReference? = null

    /**
     * Child path under ref that is being checked. It switches to the fallback address when the
     * first node does not exist.
     */
    var rootNode: String = ""

    /**
     * Built in onCreate from the app name; empty before that.
     */
    private var drawOverOtherAppsMessage: String = ""

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            handlePermissionResult(this, isGranted)
        }

    /**
     * Step of the permission chain reached after parental-code handling. Without Play Services it
     * skips straight to checkNextDialog. On Android 13 and above, a missing POST_NOTIFICATIONS
     * grant is requested, and the launcher's callback then moves on to the overlay step. Other
     * cases either show a rationale dialog or go to the overlay step directly. Below Android 13
     * there is no runtime grant to ask for, so the overlay step follows at once.
     */
    private fun askNotificationPermission() {
        if (Common.checkGooglePlayServicesAvailability(this)) {
            try {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (
                        androidx.core.content.ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        SmartersLog.e("permission", "asking permission")
                        // Whatever the user answers, handlePermissionResult continues with
                        // askDrawOverOtherAppsPermissions.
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
                        askDrawOverOtherAppsPermissions()
                    }
                } else {
                    askDrawOverOtherAppsPermissions()
                }
            } catch (e: Exception) {
            }
        } else {
            checkNextDialog()
        }


    }

    /**
     * Overlay step; the permission exists from API 23. When it is not granted and the stored
     * status is still empty, meaning the user has not pressed either button before, a confirmation
     * dialog explains it and checkNextDialog runs when that dialog closes. In every other case
     * checkNextDialog runs directly. Each button stores "accepted" or "denied", so the dialog is
     * not shown again after a button press.
     */
    private fun askDrawOverOtherAppsPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    val drawOverOtherAppsStatus =
                        Common.getDrawOverOtherAppsRuntimePermissionStatusPrefs(this)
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

    /**
     * Shows a dialog with push-notification content carried by the launching intent: the title and
     * message extras must both be non-empty, and img is optional. hideShimmer calls it after the
     * parental-code step has started.
     */
    private fun checkIntentDataAndShow() {
        try {
            if (intent != null) {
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
        if (APK_UPDATED_ON_FIRST_TIME) {
            APK_UPDATED_ON_FIRST_TIME = false
            // Both callbacks are empty, so the chain ends after the update dialog, or right away
            // when no newer version is stored.
            updateDialog(onUpdateConfirmed = {

            }, onCancelConfirmed = {

            })
        }
    }

    /**
     * Builds the listener that checks whether the user's Firebase root node exists. If the node
     * exists, the pager is built and the listener is detached. If not, rootNode becomes the
     * address from Common.getFirebaseRootNodeAddress(context, false), and that node is read once
     * through SingleValueFallbackListener. If the read is cancelled,
     * AppConst.useMD5forFirebaseEncryption is cleared and the pager is built anyway.
     */
    private fun createSingleValueEventListenerFirebaseDB() {
        singleValueEventListener = object : ValueEventListener {
            override fun onDataChange(rootSnapshot: DataSnapshot) {
                when {
                    rootSnapshot.exists() -> {
                        setupViewPager()
                        try {
                            ref?.child(rootNode)
                                ?.removeEventListener(singleValueEventListener!!)
                        } catch (e: Exception) {
                        }
                    }

                    else -> {
                        // The first attempt used AppConst.useMD5forFirebaseEncryption as the
                        // second argument; the fallback always passes false.
                        rootNode = Common.getFirebaseRootNodeAddress(context, false)
                        ref?.child(rootNode)
                            ?.addListenerForSingleValueEvent(SingleValueFallbackListener(this@DashboardTVActivity))
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                AppConst.useMD5forFirebaseEncryption = false
                setupViewPager()
            }
        }
    }

    /**
     * Asks whether to set a parental code now; hideShimmer calls it when none is stored. The
     * dialog cannot be cancelled, closed by touching outside or closed with Back, so one of its
     * buttons must be chosen. Yes, a cancelled PIN dialog and No all lead to
     * blockCategoriesAndNotifyAdapters(true), which continues the permission chain.
     */
    private fun dialogParentalCodeSetupConfirmation() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val dialog = CustomDialogParentalCodeSetupConfirmation(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnDismissListener {
            binding?.viewDialogShadow?.visibility = View.GONE
        }

        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                val keyAction = event.action
                // Back is consumed on key down only; every other key falls through to the dialog's
                // default handling.
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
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
     * Plain progress dialog using the custom_progress_loader layout. The message replaces the
     * layout's text only when it is non-empty.
     */
    class CustomDialogProgressLoader(activity: Activity, message: String) :
        Dialog(activity) {
        val message: String

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val progress = findViewById<View>(R.id.progress_message) as TextView
            if (message.isNotEmpty() || message != "") progress.text = message
        }

        init {
            this.message = message
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the screen is
     * paused do not arrive. onResume checks AppConst.isSliderContentDownloadedInWorkerSuccessfully
     * to catch those.
     */
    private val localBroadcastReceiverSliderContentDownloadStatus: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                updateSliderContentInHomeMoviesSeries()
            }
        }

    /**
     * Registered in loadAppContent and unregistered in onDestroy, both only in local storage mode.
     * It refreshes the home page's continue-watching movies row.
     */
    private val localBroadcastReceiverFromPlayerScreen = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AppConst.isBackPressedFromPlayerScreen) {
                AppConst.isBackPressedFromPlayerScreen = false
            }
            SmartersLog.e("loggg", "movie continue watching adapter notified from broadcast")
            if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
                (myAdapter?.getItem(homeTabIndex) as HomeFragment).updateContinueWatchingMoviesAdapter(
                    "resume"
                )
            }
        }

    }

    /**
     * Built in onCreate from ViewModelLazy and the two producer classes. getViewModel reads it, so
     * it must be set before any view-model use.
     */
    private lateinit var viewModelLazy: Lazy<CustomViewModelClass>

    /**
     * Loads recently added titles on the IO dispatcher through
     * DashboardTVActivityFetchLastAddedMoviesSeriesFromDB, then pushes the home, recent,
     * movie-slider and series-slider lists to the view model on the main thread. With isFirstTime,
     * from onLoadAppContent, it also sets up speech recognition, counts launches for cache
     * clearing, makes sure a panel token exists and starts building the pager. Otherwise, after a
     * sort change in onResume, it only restores focus and the home no-content state.
     */
    private fun fetchLastAddedMoviesSeriesFromDB(isFirstTime : Boolean) {
        try {
            lastAddedMoviesSeriesJob?.cancel()
        } catch (e: Exception) {
        }
        lastAddedMoviesSeriesJob =
            lifecycleScope.launch(Dispatchers.Main) {
                // Cleared before loading so entries from an earlier run are not repeated.
                recentMoviesInfoModelList.clear()
                AppConst.homeFragmentPosterList.clear()

                val recentlyAddedMoviesList: ArrayList<RecentMoviesInfoModel> = ArrayList()
                val recentlyAddedSeriesList: ArrayList<RecentMoviesInfoModel> = ArrayList()
                val recentlyAddedMovies_SeriesList: ArrayList<RecentMoviesInfoModel> = ArrayList()
                withContext(Dispatchers.IO) {
                    DashboardTVActivityFetchLastAddedMoviesSeriesFromDB(this@DashboardTVActivity, recentlyAddedMoviesList, recentlyAddedSeriesList, recentlyAddedMovies_SeriesList).load()
                }

                getViewModel().updateHomeSliderList(recentlyAddedMovies_SeriesList)
                getViewModel().updateList(recentMoviesInfoModelList)


                // Keeps the last three items in their original order by reversing, taking three
                // and reversing back. Example: [a,b,c,d,e] becomes [e,d,c,b,a], then [e,d,c], then
                // [c,d,e].
                recentlyAddedMoviesList.reverse()
                val first15Movies: ArrayList<RecentMoviesInfoModel> = ArrayList()
                if (recentlyAddedMoviesList.size > 3) {
                    first15Movies.addAll(recentlyAddedMoviesList.take(3))
                } else {
                    first15Movies.addAll(recentlyAddedMoviesList)
                }
                first15Movies.reverse()
                getViewModel().updateMovieSliderList(first15Movies)


                // Same last-three selection for series.
                recentlyAddedSeriesList.reverse()
                val first15Series: ArrayList<RecentMoviesInfoModel> = ArrayList()
                if (recentlyAddedSeriesList.size > 3) {
                    first15Series.addAll(recentlyAddedSeriesList.take(3))
                } else {
                    first15Series.addAll(recentlyAddedSeriesList)
                }
                first15Series.reverse()
                getViewModel().updateSeriesSliderList(first15Series)

                if(isFirstTime){
                    try{
                        // Created here on the first load. A failure to create the recognizer is
                        // ignored, and startRecognizer tries again because it finds the field
                        // null.
                        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
                    } catch (e: Exception) {
                    }
                    //////////////////  Handle Cache Size ////////////////////////
                    if(Common.getAutoClearCache(context)){
                        // With auto-clear on, each first load counts one launch; when the count
                        // reaches 20 it goes back to 0 and the cache is deleted. Example: stored
                        // 19 is written as 20, read back as 20, then reset and cleared. A null
                        // count is neither incremented nor checked.
                        var cacheClearCount: Int? = Common.getCacheClearCount(context)
                        if(cacheClearCount != null){
                            Common.setCacheClearCount(cacheClearCount + 1, context)
                        }
                        cacheClearCount = Common.getCacheClearCount(context)
                        if(cacheClearCount != null){
                            if(cacheClearCount >= 20){
                                Common.setCacheClearCount(0, context)
                                Common.deleteCache(context)
                            }
                        }
                    }

                    /////////////////// Check if new token needs to be generated or not ////////////////////
                    var panelDeviceToken: String? = Common.getSBPPanelAnnouncementsToken(context)
                    // A random UUID is generated once and stored as the panel announcements token;
                    // later loads reuse it.
                    if(panelDeviceToken == null || panelDeviceToken.isEmpty()){
                        panelDeviceToken = UUID.randomUUID().toString()
                        Common.setSBPPanelAnnouncementsToken(panelDeviceToken, context)
                    }
                    // In Firebase mode the pager is built from the root-node listener once the
                    // read answers; in local mode it is built here and now.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        try {
                            // The first address uses the current
                            // AppConst.useMD5forFirebaseEncryption setting.
                            rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
                            ref?.child(rootNode)?.addListenerForSingleValueEvent(singleValueEventListener!!)
                        } catch (e: Exception) {
                        }
                    } else {
                        setupViewPager()
                    }
                }else{
                    // A later run only resets focus: to the live tab if home has nothing to show,
                    // otherwise to the home tab.
                    if(isHomeFragmentEmpty){
                        binding?.tabLive?.requestFocus()
                        if(myAdapter?.getItem(homeTabIndex) is HomeFragment){
                            (myAdapter?.getItem(homeTabIndex) as HomeFragment).showNoContentAvailable()
                        }
                    }else{
                        if(myAdapter?.getItem(homeTabIndex) is HomeFragment){
                            (myAdapter?.getItem(homeTabIndex) as HomeFragment).hideNoContentAvailable()
                        }
                        binding?.tabHome?.requestFocus()
                    }
                }
            }
    }

    /**
     * OneStream variant of fetchMovieInfo. It cancels the pending request and every call on the
     * shared client, then calls vodInfoOneStreamAPI with the stream ID and token;
     * FetchMovieInfoOneStreamCallback handles the reply together with the name and blocked flag.
     */
    private fun fetchMovieInfoOneStream(finalStreamID: String, movieName: String, isStreamBlocked: Boolean){
        try {
            callMoviesOneStream?.cancel()
            okHttpClient?.dispatcher?.cancelAll()
        } catch (e: Exception) {
        }
        callMoviesOneStream = retrofitObject()?.create(RetrofitPost::class.java)!!.vodInfoOneStreamAPI(finalStreamID, oneStreamToken)
        callMoviesOneStream?.enqueue(FetchMovieInfoOneStreamCallback(isStreamBlocked, this, movieName))
    }

    /**
     * Sends no request itself. After cancelling pending series calls, it hands the name, backdrop
     * and string ID to the home page when that page is current. A blocked stream gets an empty
     * backdrop.
     */
    private fun fetchSeriesInfoOneStream(
        finalStreamID: String, seriesName: String,
        backdrop: String?, isStreamBlocked: Boolean,
    ){
        try {
            callSeries?.cancel()
            okHttpClient?.dispatcher?.cancelAll()
        } catch (e: Exception) {
        }
        if(myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment){
            val newBackDrop = if (isStreamBlocked) "" else backdrop
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment)
                .loadTopPicksSeriesInfoPosterAndNameOneStream(seriesName, newBackDrop ?: "", finalStreamID)
        }
    }

    /**
     * Same as fetchSeriesInfoOneStream but with a numeric ID and the home page's non-OneStream
     * loader.
     */
    private fun fetchSeriesInfo(
        finalStreamID: Int, seriesName: String?,
        backdrop: String?, isStreamBlocked: Boolean,
    ){
        try {
            callSeries?.cancel()
            okHttpClient?.dispatcher?.cancelAll()
        } catch (e: Exception) {
        }
        if(myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment){
            val newBackDrop = if (isStreamBlocked) "" else backdrop
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment)
                .loadTopPicksSeriesInfoPosterAndName(seriesName, newBackDrop ?: "", finalStreamID)
        }
    }

    // Series details (release date, number of seasons) of the top-picks series shown on the home page.
    fun fetchSeriesDetails(seriesID: Int) {
        try {
            callSeries?.cancel()
        } catch (e: Exception) {
        }
        // The previous call is cancelled first, so only the newest request stays active. A null
        // Retrofit leaves callSeries null and nothing is sent.
        callSeries = retrofitObject()?.create(RetrofitPost::class.java)
            ?.seasonsEpisode(AppConst.CONTENT_TYPE, userName, password, AppConst.ACTION_GET_SERIES_INFO, seriesID.toString())
        callSeries?.enqueue(seriesDetailsCallback())
    }

    /**
     * OneStream form of fetchSeriesDetails. It takes a string ID, where null becomes empty, plus
     * the stored token, and the reply goes through the same seriesDetailsCallback.
     */
    fun fetchSeriesDetailsOneStreamAPI(seriesId: String?) {
        try {
            callSeries?.cancel()
        } catch (e: Exception) {
        }
        callSeries = retrofitObject()?.create(RetrofitPost::class.java)
            ?.seasonsEpisodeOneStream(seriesId ?: "", oneStreamToken)
        callSeries?.enqueue(seriesDetailsCallback())
    }

    // Reads info.releaseDate (or release_date) and the number of seasons from a series-info reply.
    private fun seriesDetailsCallback() = object : retrofit2.Callback<JsonElement?> {
        override fun onResponse(call: Call<JsonElement?>, response: retrofit2.Response<JsonElement?>) {
            try {
                // A null body returns early. A body that is not a JSON object throws, and the
                // catch below absorbs it.
                val root = response.body()?.asJsonObject ?: return
                val info = root.getAsJsonObject("info")
                // Tries three key spellings in order and takes the first present one, treating a
                // JSON null as missing. Example: {"release_date":"x"} gives "x"; with none of them
                // present the result is "".
                val releaseDate = listOf("releaseDate", "release_date", "releasedate")
                    .firstNotNullOfOrNull { key -> info?.get(key)?.takeIf { !it.isJsonNull }?.asString } ?: ""
                // Counts seasons as the size of the seasons array; failing that, the number of
                // keys in the episodes object; otherwise 0. Example: no seasons, and episodes
                // {"1":[...],"2":[...]}, gives 2.
                val seasons = root.get("seasons")?.takeIf { it.isJsonArray }?.asJsonArray?.size()
                    ?: root.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject?.size() ?: 0
                // The reply is dropped unless the home page is the current page when it arrives.
                val fragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)
                if (fragment is HomeFragment) {
                    fragment.loadTopPicksSeriesInfo(releaseDate, seasons.toString())
                }
            } catch (e: Exception) {
            }
        }

        // Failures, including cancellation by a newer request, are ignored.
        override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
        }
    }

    /////////////////////////////////////// Other functionality ///////////////////////
    /**
     * Method to get first 15 items of movie list, or an empty list when the given list is null or empty
     */
    internal fun getFirst15Movies(recentlyAddedMoviesList: ArrayList<LiveStreamsDBModel>?): ArrayList<LiveStreamsDBModel> {
        var recentlyAddedMoviesModelList: ArrayList<LiveStreamsDBModel> = ArrayList()
        try {
            if (recentlyAddedMoviesList == null || recentlyAddedMoviesList.isEmpty()) {

            } else {
                // Over 15 items, take(15) builds a new list of the first 15, cast to ArrayList. Up
                // to 15 items, the input list itself is returned rather than a copy.
                if (recentlyAddedMoviesList.size > 15) {
                    recentlyAddedMoviesModelList =
                        recentlyAddedMoviesList.take(15) as ArrayList<LiveStreamsDBModel>

                } else{
                    recentlyAddedMoviesModelList = recentlyAddedMoviesList
                }
            }
        } catch (e: Exception) {
        }
        return recentlyAddedMoviesModelList
    }

    /**
     * Method to get first 15 items of series list, or an empty list when the given list is null or empty
     */
    internal fun getFirst15Series(recentlyAddedSeriesList: ArrayList<SeriesDBModel>?): ArrayList<SeriesDBModel> {
        var recentlyAddedSeriesModelList: ArrayList<SeriesDBModel> = ArrayList()
        try {
            if (recentlyAddedSeriesList == null || recentlyAddedSeriesList.isEmpty()) {

            } else {
                // Same rule as getFirst15Movies: a new list of 15, or the input list itself.
                if (recentlyAddedSeriesList.size > 15) {
                    recentlyAddedSeriesModelList =
                        recentlyAddedSeriesList.take(15) as ArrayList<SeriesDBModel>

                } else{
                    recentlyAddedSeriesModelList = recentlyAddedSeriesList
                }
            }
        } catch (e: Exception) {
        }
        return recentlyAddedSeriesModelList
    }

    /**
     * Reads viewModelLazy, and throws if it is called before onCreate has set that field.
     */
    private fun getViewModel(): CustomViewModelClass {
        return viewModelLazy.value
    }

    /**
     * On Android 13 and above, Back arrives through OnBackInvokedDispatcher and runs backPressed;
     * on older versions nothing is registered here.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 33
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                backPressed()
            }
        }
    }

    /**
     * Switches from loading to ready. It hides the shimmer, shows the pager, lets the header and
     * profile take focus again and attaches one OnFocusChangeAccountListener to every tab and
     * icon, so that focusing a tab switches the page. It then chooses the starting tab and the
     * home state and calls Common.installEPGIfRequired. A coroutine reads the stored parental
     * code: with none set it asks to set one, otherwise it starts the notification step. In both
     * cases it then shows any push content found in the intent.
     */
    private fun hideShimmer() {
        binding?.shimmerLayout?.visibility = View.GONE
        binding?.shimmerLayout?.stopShimmer()
        shouldDPADListenEvents = true
        binding?.viewPager2?.visibility = View.VISIBLE
        binding?.cvProfile?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        binding?.containerHeader?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        // The icons have been unfocusable since onCreate, so DPAD could not reach them while
        // content loaded.
        makeDashboardTopRightIconsFocusable(true)
        // One listener instance serves every view; it tells them apart by view tag.
        val focusListenerForAccountContainer = OnFocusChangeAccountListener()
        binding?.tabSearch?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.tabHome?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.tabLive?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.tabMovies?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.tabSeries?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.cvProfile?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.cvAnnouncement?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.cvVpn?.onFocusChangeListener = focusListenerForAccountContainer
        binding?.cvRefresh?.onFocusChangeListener = focusListenerForAccountContainer
        if (isHomeFragmentEmpty) {
            binding?.tabLive?.requestFocus()
            val homeFragment = myAdapter?.getItem(homeTabIndex)
            if (homeFragment is HomeFragment) {
                homeFragment.showNoContentAvailable()
            }
        } else {
            val homeFragment = myAdapter?.getItem(homeTabIndex)
            if (homeFragment is HomeFragment) {
                homeFragment.hideNoContentAvailable()
            }
            try {
                (myAdapter?.getItem(homeTabIndex) as? HomeFragment)?.startSlider()
            }catch (_: Exception) {

            }
            binding?.tabHome?.requestFocus()
        }
        Common.installEPGIfRequired(context)
        lifecycleScope.launch(Dispatchers.Main) {
            val activity = this@DashboardTVActivity
            val loginUsername = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
            // The Ref holders let the IO block write results that the main thread reads
            // afterwards. isParentalCodeSet starts as true, so if loadParentalCodeState leaves it
            // unchanged no setup dialog appears.
            val parentalCodeStored = Ref.ObjectRef<String>()
            parentalCodeStored.element = ""
            val isParentalCodeSet = Ref.BooleanRef()
            isParentalCodeSet.element = true
            withContext(Dispatchers.IO) {
                loadParentalCodeState(activity, loginUsername, parentalCodeStored, isParentalCodeSet)
            }
            if (!isParentalCodeSet.element) {
                activity.dialogParentalCodeSetupConfirmation()
            } else {
                activity.askNotificationPermission()
            }
            activity.checkIntentDataAndShow()
        }
    }

    /**
     * Shows a loader, clears user data on the IO dispatcher, then clears the login, settings and
     * playlist-icon preferences and resets the cache counter. Logout counts as successful when
     * checkUserExists returns 0 for the user ID: the login screen then opens and this activity
     * finishes. Any other count, or a null repository result, only shows an error toast, and the
     * preferences have already been cleared by then.
     */
    private fun logoutUser() {
        val activity = this@DashboardTVActivity
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val appType = Common.getCurrentAPPType(activity)!!
            val userId = Common.getUserID(activity)
            activity.showProgressLoader(activity, activity.getString(R.string.please_wait))
            withContext(Dispatchers.IO) {
                clearUserData(userId, appType)
            }
            loginPreferencesSharedPref?.edit()?.clear()?.apply()
            settingsPreferencesSharedPref?.edit()?.clear()?.apply()
            val sharedPreferences = activity.getSharedPreferences(AppConst.PLAYLIST_ICON_PREFERENCES, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.clear()?.apply()
            Common.setCacheClearCount(0, activity.context)
            val originalUserCount = Common.getRepo()?.checkUserExists(userId)
            activity.dismissProgressLoader()
            if (originalUserCount != null) {
                if (originalUserCount == 0) {
                    Common.showToast(activity, activity.getString(R.string.logged_out))
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    activity.finish()
                } else {
                    Common.showToast(activity, activity.getString(R.string.something_wrong))
                }
            } else {
                Common.showToast(activity, activity.getString(R.string.something_wrong))
            }
        }
    }

    /**
     * The VPN icon is touched only when ENABLE_VPN is true. Otherwise it keeps its layout
     * focusability.
     */
    // Highlights one top-right icon (announcements, refresh, VPN): selected and slightly enlarged
    // while focused, back to normal otherwise.
    private fun focusOnTopRightIcon(icon: View?, focused: Boolean) {
        icon?.isSelected = focused
        // A focused icon grows to 115% over 150 ms; an unfocused one animates back to 100%.
        val scale = if (focused) 1.15f else 1.0f
        icon?.animate()?.scaleX(scale)?.scaleY(scale)?.setDuration(150L)?.start()
    }

    /**
     * Shortcuts used by OnFocusChangeAccountListener to highlight one icon and reset the other
     * two.
     */
    private fun focusOnAnnouncementIcon(focused: Boolean) = focusOnTopRightIcon(binding?.cvAnnouncement, focused)

    private fun focusOnRefreshIcon(focused: Boolean) = focusOnTopRightIcon(binding?.cvRefresh, focused)

    private fun focusOnVPNIcon(focused: Boolean) = focusOnTopRightIcon(binding?.cvVpn, focused)

    /**
     * Called with false in onCreate and with true in hideShimmer, so the profile and the top-right
     * icons cannot be reached by DPAD while content loads.
     */
    private fun makeDashboardTopRightIconsFocusable(isFocusable: Boolean) {
        if (isFocusable) {
            binding?.cvProfile?.isFocusable = true
            if (AppConst.ENABLE_VPN) {
                binding?.cvVpn?.isFocusable = true
            }
            binding?.cvAnnouncement?.isFocusable = true
            binding?.cvRefresh?.isFocusable = true
        }else {
            binding?.cvProfile?.isFocusable = false
            if (AppConst.ENABLE_VPN) {
                binding?.cvVpn?.isFocusable = false
            }
            binding?.cvAnnouncement?.isFocusable = false
            binding?.cvRefresh?.isFocusable = false
        }
    }

    /**
     * Toggles focusability of the announcement icon (skipped when AppConst.HARDCODED), the VPN
     * icon (when enabled) and the refresh icon, leaving the profile view alone. It receives false
     * when the profile view gains focus, and true when the panel closes or the series tab gains
     * focus. Each property is written only when its value differs.
     */
    private fun makeTopRightIconsFocusableOnProfileFragmentOpening(isFocusable: Boolean) {
        if (isFocusable) {
            if (!AppConst.HARDCODED) {
                if (binding?.cvAnnouncement?.isFocusable != true) {
                    binding?.cvAnnouncement?.isFocusable = true
                }
            }
            if (AppConst.ENABLE_VPN) {
                if (binding?.cvVpn?.isFocusable != true) {
                    binding?.cvVpn?.isFocusable = true
                }
            }
            if (binding?.cvRefresh?.isFocusable != true) {
                binding?.cvRefresh?.isFocusable = true
            }
        }else {
            if (!AppConst.HARDCODED) {
                if (binding?.cvAnnouncement?.isFocusable == true) {
                    binding?.cvAnnouncement?.isFocusable = false
                }
            }
            if (AppConst.ENABLE_VPN) {
                if (binding?.cvVpn?.isFocusable == true) {
                    binding?.cvVpn?.isFocusable = false
                }
            }
            if (binding?.cvRefresh?.isFocusable == true) {
                binding?.cvRefresh?.isFocusable = false
            }
        }
    }

    /**
     * Refreshes every list that shows lock state after the adult-category data changes: the home
     * top picks and both continue-watching rows, all live adapters, and the full and slider
     * adapters of movies and series. Pages that do not exist yet are skipped by the type checks.
     */
    private fun notifyAllAdaptersForParentalStatusChanged() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyTopPicksAdapterFull()
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyMoviesContinueWatchingAdapterFull()
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySeriesContinueWatchingAdapterFull()
        }

        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).notifyAllLiveAdapters()
        }

        if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifySliderAdapter()
        }

        if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFullAdapter()
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifySliderAdapter()
        }

    }

    /**
     * Removes the first six items in place, but only from lists longer than 15. Example: 20 items
     * leave 14; 15 items stay as they are.
     */
    internal fun removeFirst6Movies(recentlyAddedMoviesList: ArrayList<LiveStreamsDBModel>?) {
        try {
            if (recentlyAddedMoviesList != null && !recentlyAddedMoviesList.isEmpty()) {
                if (recentlyAddedMoviesList.size > 15) {
                    for (i in 0..5) {

                        recentlyAddedMoviesList.removeAt(0)
                    }
                }
            }


        } catch (e: Exception) {
        }
    }

    /**
     * Same as removeFirst6Movies, for series.
     */
    internal fun removeFirst6Series(recentlyAddedSeriesList: ArrayList<SeriesDBModel>?) {
        try {
            if (recentlyAddedSeriesList != null && !recentlyAddedSeriesList.isEmpty()) {
                if (recentlyAddedSeriesList.size > 15) {
                    for (i in 0..5) {

                        recentlyAddedSeriesList.removeAt(0)
                    }
                }
            }


        } catch (e: Exception) {
        }
    }

    /**
     * Configures the popup's DpadRecyclerView before its adapter is set: extra layout space before
     * the start, spacing from dimension resources, centred alignment of the selected item, a
     * linear smooth scroll, and focus kept inside the list. Each popup has a new list, so the
     * decoration is added once per list.
     */
    private fun setupAnnouncementsRecyclerViewInsidePopupWindow() {
        try {


            // 1) Extra layout space at the start: half of the list width
            rvAnnouncements?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    val width = rvAnnouncements?.width ?: 0
                    return width / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

            // 2) Vertical spacing & edge padding
            rvAnnouncements?.addItemDecoration(
                DpadLinearSpacingDecoration.create(
                    rvAnnouncements?.resources?.getDimensionPixelOffset(
                        R.dimen.vertical_item_spacing_announcements
                    ) ?: 0,
                    rvAnnouncements?.resources?.getDimensionPixelOffset(
                        R.dimen.edge_spacing_announcements
                    ) ?: 0
                )
            )


            // 3) Parent alignment
            val marginPx = Common.convertPixeltoDp(0, context)

            // Edge MIN_MAX with a 0.5 ratio keeps the selected row at the middle of the list's
            // visible height.
            val alignment = ParentAlignment(
                ParentAlignment.Edge.MIN_MAX,
                marginPx,
                0.5f, // centered
                true,
                false
            )
            rvAnnouncements?.setParentAlignment(alignment, true)

            val interpolator = android.view.animation.LinearInterpolator()
            rvAnnouncements?.setSmoothScrollBehavior(AnnouncementsSmoothScrollConfig(interpolator))

            rvAnnouncements?.setHasFixedSize(true)
            // Focus may not leave the list through its front edge but may through its back edge,
            // and may not leave it sideways in either direction.
            rvAnnouncements?.setFocusOutAllowed(false, true)
            rvAnnouncements?.setFocusOutSideAllowed(false, false)

            rvAnnouncements?.addOnLayoutCompletedListener(AnnouncementsLayoutCompletedListener())


        } catch (ex: Exception) {

        }

    }

    /**
     * The announcement icon opens the popup only when stored announcements exist, and shows a
     * toast otherwise. Refresh asks for confirmation before re-importing. VPN clicks go to
     * VPNConnectivityHelper.
     */
    private fun setupClickListeners() {
        binding?.cvAnnouncement?.setOnClickListener {
            val announcementsList = Common.getAnnouncementsList(context)
            if (!announcementsList.isNullOrEmpty()) {
                showAnnouncementsPopupView(binding?.cvAnnouncement)
            } else {
                Common.showLongToast(context, getString(R.string.no_announcement_available))
            }
        }

        binding?.cvRefresh?.setOnClickListener {
            // context is this activity once onCreate has run, which happens before any click can
            // arrive.
            if (context != null && context is DashboardTVActivity) {
                (context as DashboardTVActivity).showRefreshAllContentDialog()
            }
        }
        binding?.cvVpn?.setOnClickListener {
            vpnConnectivityHelper?.handleVPNButtonClickOnDashboard()
        }
    }

    /**
     * Chooses the header avatar. When profile pictures are enabled and a picture file exists for
     * this user, Glide loads that file into ivProfileImage. Otherwise ivProfile shows the
     * profile_icons entry at drawablePositionInt. onResume runs it again when
     * AppConst.shouldNotifyAboutPlaylistPictureChange is set.
     */
    private fun setupPlaylistIcon() {
        try {
            val array = resources.obtainTypedArray(R.array.profile_icons)
            val actual = array.getDrawable(drawablePositionInt)
            array.recycle()
            if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                if (Common.checkPlaylistPictureFileExists(
                        this,
                        userName,
                        Common.getUserID(this)
                    )?.isFileExists == true
                    && Common.checkPlaylistPictureFileExists(
                        this,
                        userName,
                        Common.getUserID(this)
                    )?.filePath?.isFile == true
                ) {
                    binding?.ivProfile?.visibility = View.GONE
                    binding?.ivProfileImage?.visibility = View.VISIBLE
                    Glide.with(this)
                        .asDrawable()
                        .load(
                            Common.checkPlaylistPictureFileExists(
                                this,
                                userName,
                                Common.getUserID(this)
                            )?.filePath?.path
                        )
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .listener(object : RequestListener<Drawable> {
                            // Returning false from both callbacks lets Glide set the image, or
                            // handle the failure, in its usual way.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }
                        })
                        .into(binding?.ivProfileImage!!)

                } else {


                    binding?.ivProfile?.visibility = View.VISIBLE
                    binding?.ivProfileImage?.visibility = View.GONE
                    binding?.ivProfile?.setImageDrawable(actual)
                }

            } else {
                binding?.ivProfile?.visibility = View.VISIBLE
                binding?.ivProfileImage?.visibility = View.GONE
                binding?.ivProfile?.setImageDrawable(actual)

            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Builds a new pager adapter with five pages in index order: search 0, home 1, live 2, movies
     * 3, series 4, the order the tab index fields rely on. It runs from the Firebase listener or
     * from the first load of recent titles, so myAdapter stays null, and forwarding does nothing,
     * until then.
     */
    @SuppressLint("ClickableViewAccessibility", "CutPasteId", "UseCompatLoadingForDrawables")
    internal fun setupViewPager() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
            }
            myAdapter = DashboardTVAdapter(supportFragmentManager, lifecycle)
            val searchFragment = MasterSearchFragment()
            myAdapter?.addFragment(searchFragment)
            binding?.tabHome?.visibility = View.VISIBLE
            binding?.tabLive?.visibility = View.VISIBLE
            binding?.tabMovies?.visibility = View.VISIBLE
            binding?.tabSeries?.visibility = View.VISIBLE

            // home
            val homeFragment = HomeFragment()
            myAdapter?.addFragment(homeFragment)
            // live
            val liveFragment = LiveFragment()
            myAdapter?.addFragment(liveFragment)
            // movies
            val moviesFragment = MoviesFragment()
            myAdapter?.addFragment(moviesFragment)
            // series
            val seriesFragment = SeriesFragment()
            myAdapter?.addFragment(seriesFragment)

            // A limit of 5 lets ViewPager2 create and keep all five pages rather than only the
            // visible one.
            binding?.viewPager2?.offscreenPageLimit = 5
            binding?.viewPager2?.setAdapter(myAdapter)
        }
    }

    /**
     * Builds a new popup on each call. It starts with a shimmer, then shows either the list (plus
     * View all for more than four items) or the empty text, based on the stored announcements.
     * While the popup is open the icon and its dot are raised above the shadow; dismissal lowers
     * them and hides the shadow. Position 0 is selected and focused 250 ms after the popup is set
     * up.
     */
    private fun showAnnouncementsPopupView(cvAnnouncement: LinearLayout?) {
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.custom_layout_announcements_popup, null)
        val width = resources.getDimensionPixelSize(R.dimen.announcements_popup_width)
        val height = resources.getDimensionPixelSize(R.dimen.announcements_popup_height)
        // The last argument makes the popup focusable, so DPAD keys go to it while it is open.
        popupWindowAnnouncements = PopupWindow(popupView, width, height, true)
        rvAnnouncements = popupView.findViewById(R.id.rv_announcements)
        val shimmerLayout = popupView.findViewById<ShimmerFrameLayout?>(R.id.shimmer_layout)
        tvEmptyAnnouncements = popupView.findViewById(R.id.empty_announcements)
        btnViewAll = popupView.findViewById(R.id.btn_view_all)
        val btnExit = popupView.findViewById<TextView>(R.id.btn_exit)
        btnViewAll?.visibility = View.GONE
        tvEmptyAnnouncements?.visibility = View.GONE
        shimmerLayout?.visibility = View.VISIBLE
        shimmerLayout?.startShimmer()
        btnViewAll?.setOnClickListener {
            startActivity(Intent(this, AllAnnouncementsSBPPanelActivity::class.java))
        }
        btnExit.setOnClickListener {
            dismissPopupWindowAnnouncements()
        }

        val getAnnouncementsSBPPanelList = Common.getAnnouncementsList(context)

        setupAnnouncementsRecyclerViewInsidePopupWindow()

        if (!getAnnouncementsSBPPanelList.isNullOrEmpty()) {
            shimmerLayout?.stopShimmer()
            shimmerLayout?.visibility = View.GONE

            rvAnnouncements?.visibility = View.VISIBLE
            tvEmptyAnnouncements?.visibility = View.GONE
            if (getAnnouncementsSBPPanelList.size > 4) {
                btnViewAll?.visibility = View.VISIBLE
            } else {
                btnViewAll?.visibility = View.GONE
            }

            announcementsAdapterPopupWindow = AnnouncementsAdapter(context, "popup")
            rvAnnouncements?.adapter = announcementsAdapterPopupWindow

            try {
                rvAnnouncements?.postDelayed({
                    rvAnnouncements?.setSelectedPosition(0)
                    rvAnnouncements?.requestFocus()
                }, 250)
            } catch (ex: Exception) {
            }
        } else {
            shimmerLayout?.stopShimmer()
            shimmerLayout?.visibility = View.GONE

            tvEmptyAnnouncements?.visibility = View.VISIBLE
            btnViewAll?.visibility = View.GONE

        }
        if (!AppConst.HARDCODED) {
            binding?.cvAnnouncement?.elevation = 5f
            binding?.announcementDot?.elevation = 5f
        }
        binding?.viewDialogShadow?.visibility = View.VISIBLE

        popupWindowAnnouncements?.setOnDismissListener {
            binding?.cvAnnouncement?.elevation = 0f
            binding?.announcementDot?.elevation = 0f
            binding?.viewDialogShadow?.visibility = View.GONE
        }
        // The popup is placed 250 dp to the left of the icon, converted to pixels for
        // showAsDropDown.
        val xOffsetInDp = 250f
        val xOffsetInPx =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                xOffsetInDp,
                resources.displayMetrics
            )
        val yOffsetInDp = 20f
        val gravity = Gravity.CENTER
        popupWindowAnnouncements?.showAsDropDown(
            cvAnnouncement,
            -(xOffsetInPx.toInt()),
            (yOffsetInDp.toInt()),
            (gravity)
        )

    }

    /**
     * Shows the shared exit dialog with this activity as its button listener.
     * onPositiveButtonClickedFromDialog exits the app, and onCancelButtonClickedFromDialog hides
     * the shadow.
     */
    private fun showAppExitDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        Common.showAppExitDialog(this@DashboardTVActivity, this)
    }

    // for show runtime permission
    private fun showDialogRuntimePermissionConfirmation(
        permissionMessage: String?,
        permissionType: String?,
        onNextConfirmed: () -> Unit
    ) {
        // The callback runs on dismissal, whichever way the dialog closes (a button, or Back on
        // key up), so the permission chain continues in every case.
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val constraintExitDialog =
            CustomDialogRuntimePermissionConfirmation(
                this@DashboardTVActivity,
                permissionMessage ?: "",
                permissionType ?: ""
            )
        constraintExitDialog.setCancelable(false)
        constraintExitDialog.setCanceledOnTouchOutside(false)
        constraintExitDialog.show()
        constraintExitDialog.setOnDismissListener {
            binding?.viewDialogShadow?.visibility = View.GONE
            onNextConfirmed()
        }
        constraintExitDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                    dialog?.dismiss()
                    return true
                }
                return false
            }
        })
    }

    // show shimmer
    private fun showShimmer() {
        // Blocks focus in the profile area and the header while loading; hideShimmer restores
        // FOCUS_AFTER_DESCENDANTS. The pager is made INVISIBLE rather than GONE, so it keeps its
        // layout size.
        binding?.cvProfile?.descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding?.containerHeader?.descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS

        binding?.viewPager2?.visibility = View.INVISIBLE
        binding?.shimmerLayout?.visibility = View.VISIBLE
        binding?.shimmerLayout?.startShimmer()
    }

    /**
     * Starts free-form listening with partial results. recognitionListener writes the recognised
     * text into the search box and stops the orb, which plays until speech ends or an error
     * occurs. The orb must have been set by initializeSpeechRecognizer.
     */
    private fun startRecognizer() {
        recognizerIntent?.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )

        recognizerIntent?.putExtra(
            RecognizerIntent.EXTRA_PARTIAL_RESULTS,
            true
        )

        // A recognizer released on stop is created again here.
        if (mSpeechRecognizer == null) {
            try {
                mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
            } catch (e: Exception) {
            }
        }

        mSpeechRecognizer?.setRecognitionListener(recognitionListener)

        mSpeechRecognizer?.startListening(recognizerIntent)
        if (!mSpeechOrbView.isPlaying()) {
            mSpeechOrbView.play()
        }
    }

    /**
     * Maps SpeechRecognizer error codes to the toast text shown by onError; any other code gets a
     * generic retry message.
     */
    private fun getErrorText(errorCode: Int): String {
        return when (errorCode) {
            SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
            SpeechRecognizer.ERROR_CLIENT -> "Client side error"
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
            SpeechRecognizer.ERROR_NETWORK -> "Network error"
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
            SpeechRecognizer.ERROR_NO_MATCH -> "No match"
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "RecognitionService busy"
            SpeechRecognizer.ERROR_SERVER -> "error from server"
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
            else -> "Didn't understand, please try again."
        }
    }

    /**
     * Only end of speech, errors, final results and partial results act; the other callbacks are
     * empty.
     */
    private val recognitionListener: RecognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle) {
        }

        override fun onBeginningOfSpeech() {
        }

        override fun onRmsChanged(rmsdB: Float) {

        }

        override fun onBufferReceived(buffer: ByteArray) {
        }

        override fun onEndOfSpeech() {
            mSpeechOrbView.stop()
        }

        override fun onError(errorCode: Int) {
            val errorMessage = getErrorText(errorCode)
            if (mSpeechOrbView.isPlaying()) {
                mSpeechOrbView.stop()
            }
            Common.showToast(this@DashboardTVActivity, errorMessage)
        }

        override fun onResults(results: Bundle) {
            // Only the first recognition candidate is used as the query.
            val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (matches != null) {
                mSearchQuery = matches[0]
                mSearchTextEditor?.setText(mSearchQuery)
            }
        }

        // Each partial result replaces the box's text, so the phrase grows as the user speaks, and
        // the final result then overwrites it.
        override fun onPartialResults(partialResults: Bundle) {
            val partialText = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (partialText.isNullOrEmpty()) {
                return
            }

            val text = partialText[0] ?: ""
            mSearchTextEditor?.setText(text)
        }

        override fun onEvent(eventType: Int, params: Bundle) {
        }
    }

    /**
     * Shows the APK update dialog only when the stored panel version parses as an integer greater
     * than the installed versionCode. A panel value one higher than the installed code shows it;
     * an equal value, a non-numeric one such as "abc", or a missing one runs onCancelConfirmed at
     * once.
     */
    private fun updateDialog(
        onUpdateConfirmed: () -> Unit,
        onCancelConfirmed: () -> Unit
    ) {
        val versionData = Common.getApkVersionData(this)

        val latestVersionCode = versionData
            ?.appversion?.toIntOrNull()

        if (latestVersionCode != null && latestVersionCode > Common.getAppVersionCode(this).versionCode) {
            showApkUpdateDialog(Common.getApkVersionData(this), onUpdateConfirmed, onCancelConfirmed)
        } else {
            onCancelConfirmed.invoke()
        }
    }

    /**
     * Runs when the background worker reports new slider content, either through the broadcast or
     * through the onResume flag. It clears the downloaded flag and asks the home slider to resume
     * at once, reloads the three lists on IO, then pushes the home list and up to three randomly
     * chosen movies and series to the view model. Finally it resumes the home slider if home is
     * the current page.
     */
    private fun updateSliderContentInHomeMoviesSeries() {
        // The flags are strings: "false" marks the content as consumed, so onResume, which tests
        // for "true", does not run this again.
        AppConst.setSliderContentDownloadedInWorkerSuccessfully("false")
        AppConst.setResumeHomeSliderInstantly("true")

        lifecycleScope.launch(Dispatchers.Main) {
            val movieSliderList = ArrayList<RecentMoviesInfoModel>()
            val seriesSliderList = ArrayList<RecentMoviesInfoModel>()
            val homeSliderList = ArrayList<RecentMoviesInfoModel>()

            withContext(Dispatchers.IO) {
               loadSliderLists(movieSliderList, seriesSliderList, homeSliderList)
            }

            try {
                //update viewModels
                getViewModel().updateHomeSliderList(homeSliderList)

                // movie and series sliders show at most three random items
                movieSliderList.shuffle()
                val movieSliderItemsList = ArrayList<RecentMoviesInfoModel>()
                if (movieSliderList.size > 3) {
                    movieSliderItemsList.addAll(movieSliderList.subList(0, 3))
                } else {
                    movieSliderItemsList.addAll(movieSliderList)
                }

                // Shuffling the chosen three again changes only their display order.
                movieSliderItemsList.shuffle()
                getViewModel().updateMovieSliderList(movieSliderItemsList)

                seriesSliderList.shuffle()
                val seriesSliderItemsList = ArrayList<RecentMoviesInfoModel>()
                if (seriesSliderList.size > 3) {
                    seriesSliderItemsList.addAll(seriesSliderList.subList(0, 3))
                } else {
                    seriesSliderItemsList.addAll(seriesSliderList)
                }

                seriesSliderItemsList.shuffle()
                getViewModel().updateSeriesSliderList(seriesSliderItemsList)
            } catch (e: Exception) {

            }

            try {
                val currentFragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)
                if (currentFragment is HomeFragment) {
                    val homeFragmentNew =
                        myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment
                    homeFragmentNew.resumeSliderHandler()
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Back handling, also reached through OnBackInvokedDispatcher on Android 13 and above. An open
     * profile panel is closed and focus returns to the current page's tab. Otherwise the current
     * page decides by its screenNumber: 0 usually shows the exit dialog, and deeper screens step
     * up through the fragment's screenNo*_dpadUP methods. On the live page, Back instead leaves
     * full-screen playback or moves focus from its lists back to the tab.
     */
    fun backPressed() {
        val isProfileFragmentVisible =
            supportFragmentManager.findFragmentById(R.id.profileFragmentContainer) is ProfileFragment
        if (isProfileFragmentVisible) {
            hideProfileFragment()
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment) {
                binding?.tabHome?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment) {
                binding?.tabLive?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment) {
                binding?.tabMovies?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment) {
                binding?.tabSeries?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
                binding?.tabSearch?.requestFocus()
                return
            }
        } else {
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment) {
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 0) {
                    showAppExitDialog()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo0_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo1_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo2_dpadUP(true)
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 4) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo4_dpadUP(true)
                    return
                }
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment) {

                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).screenNumber == 1) {
                    // On the live page's screen 1, Back acts only in full screen; otherwise
                    // nothing here handles it.
                    if (isPlayerInFullScreen()) {
                        (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).onBackPress()
                        return
                    }
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).screenNumber == 0 && currentFocus != null) {
                    // in case of categories
                    if (currentFocus != null && currentFocus?.id == R.id.cl_live_category) {
                        // Indexes above 11 jump back to the first category, and nearer the top
                        // focus goes straight to the tab. Example: focused index 15 moves to the
                        // first category, index 5 moves to the tab.
                        if ((myAdapter?.getItem(liveTabIndex) as LiveFragment).getCurrentlyFocusedCategoryIndex() > 11) { // focus on first category category based on number of categories to be displayed from 0
                            if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).setFocusOnFirstCategoryIndex()
                                return
                            }
                        } else { // focus on tab header
                            binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                            binding?.tabLive?.requestFocus()
                            return
                        }
                    } else if (currentFocus != null && currentFocus?.id == R.id.cl_live_channel) {
                        // Same rule for channels with a threshold of 12: index 13 moves to the
                        // first channel, index 12 moves to the tab.
                        if ((myAdapter?.getItem(liveTabIndex) as LiveFragment).getCurrentlyFocusedChannelIndex() > 12) { // focus on first channel category based on number of channels to be displayed from 0
                            if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).setFocusOnFirstChannelIndex()
                                return
                            }
                        } else { // focus on tab header
                            binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                            binding?.tabLive?.requestFocus()
                            return
                        }
                    } else if ((currentFocus != null && currentFocus?.id == R.id.et_search_categories) || (currentFocus != null && currentFocus?.id == R.id.et_search_channels)) {
                        binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                        binding?.tabLive?.requestFocus()
                        return

                    } else if ((currentFocus != null && currentFocus?.id == R.id.cl_player)) {
                        binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                        binding?.tabLive?.requestFocus()
                        return
                    } else {
                        // OPEN APP EXIT DIALOG
                        showAppExitDialog()
                        return
                    }
                }

            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment) {

                // Movies: screen 0 opens the exit dialog, screens 1 and 2 step up one level, and
                // screen 3 resets the row-title animation, then runs the screen 2 and then the
                // screen 1 handlers.
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 0) {
                    showAppExitDialog()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo0_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo1_dpadUP(true)
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo2_dpadUP(true)
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo1_dpadUP(true)
                    return
                }
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment) {
                // Series follows the movies pattern, except that at screen 0 an open announcements
                // popup is closed instead of showing the exit dialog.
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 0) {
                    // when announcement popup open
                    if (popupWindowAnnouncements != null && popupWindowAnnouncements?.isShowing == true) {
                        // close announcement popup
                        binding?.viewDialogShadow?.visibility = View.GONE
                        popupWindowAnnouncements?.dismiss()
                        return
                    } else {
                        showAppExitDialog()
                        return
                    }
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo0_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo1_dpadUP(true)
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo2_dpadUP(true)
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo1_dpadUP(true)
                    return
                }
            }  else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
                // Search: screen 0 opens the exit dialog; screens 1 to 3 call the screenNo0,
                // screenNo1 and screenNo2 handlers.
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 0) {
                    showAppExitDialog()
                    return

                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNo0_dpadUP()
                    return

                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNo1_dpadUP()
                    return

                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNo2_dpadUP(true)
                    return

                }
            }
        }

    }

    /**
     * Fills AppConst.adultContentMap (category ID to name) with the live, movie and series
     * categories whose names hold one of the words of Common.getAdultBlockCategoryNamesToBlock().
     */
    private fun updateCategoryBlockStatus() {
        // Category words are compared exactly, after lowercasing, with these comma-separated
        // entries, so an entry only matches if it is a lowercase word with no surrounding spaces.
        val adultWords = Common.getAdultBlockCategoryNamesToBlock().split(",")
        val categories = ArrayList<LiveStreamCategoryIdDBModel>()
        categories.addAll(Common.repo?.getAllLiveCategoriesFromMainTable() ?: ArrayList())
        categories.addAll(Common.repo?.getAllMovieCategoriesFromMainTable() ?: ArrayList())
        categories.addAll(Common.repo?.getAllSeriesCategoriesFromMainTable() ?: ArrayList())
        for (category in categories) {
            // Names are lowercased and split on runs of characters that are not letters, digits or
            // "+". Example: "Kids & Family-HD" gives ["kids", "family", "hd"].
            val words = (category.liveStreamCategoryName ?: "").lowercase().split(Regex("[^\\p{L}\\p{N}+]+"))
            if (words.any { it in adultWords }) {
                AppConst.adultContentMap[category.liveStreamCategoryID ?: ""] = category.liveStreamCategoryName ?: ""
            }
        }
    }

    /**
     * Takes a movie (DELETE_RECENT_MOVIE) or a series (DELETE_RECENT_SERIES_EPISODE) off the home
     * tab's continue-watching row at position, through that row's adapter.
     */
    suspend fun channelIsRecentWatching(position: Int, streamID: String, action: String) {
        // Returns at once when the home page does not exist yet. The adapter change runs on the
        // main dispatcher, since this suspend function can be called from any dispatcher.
        val homeFragment = myAdapter?.getItem(homeTabIndex) as? HomeFragment ?: return
        withContext(Dispatchers.Main) {
            if (action == AppConst.DELETE_RECENT_MOVIE) {
                homeFragment.adapterContinueWatchingMovies?.let { addToFavPopupMovies(it, position, streamID) }
            } else if (action == AppConst.DELETE_RECENT_SERIES_EPISODE) {
                homeFragment.adapterContinueWatchingSeries?.let { addToFavPopupSeries(it, position, streamID) }
            }
        }
    }

    /**
     * Updates the block status of the categories in the background, then notifies
     * all adapters. On the first setup it also restores focus, hides the dialog
     * shadow and the parental pin dialog and asks for the notification permission.
     */
    fun blockCategoriesAndNotifyAdapters(isFirstTime: Boolean) {

        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // Runs on IO because it reads all three category tables through the repository.
                updateCategoryBlockStatus()
            }

            // Adapters are refreshed only after the map has been fully rebuilt.
            notifyAllAdaptersForParentalStatusChanged()

            if (isFirstTime) {
                dismissProgressLoader()
                if (isHomeFragmentEmpty) {
                    binding?.tabLive?.requestFocus()
                } else {
                    binding?.tabHome?.requestFocus()
                }
                binding?.viewDialogShadow?.visibility = View.GONE
                try {
                    if (customDialogSetupParentalPin != null && customDialogSetupParentalPin?.isShowing!!) customDialogSetupParentalPin?.dismiss()
                } catch (e: Exception) {
                }

                askNotificationPermission()
            }
        }
    }

    /** Returns whether the loader of the live tab is visible. */
    fun checkLoaderisVisible(): Boolean {
        val fragment: Fragment? = myAdapter?.getItem(liveTabIndex)
        return if (fragment is LiveFragment) {
            (fragment).checkLoaderisVisible()
        } else false
    }

    /** Tells the live tab whether the Left/Right DPAD keys should be blocked. */
    fun blockLeftRightDPADEvent(blockStatus: Boolean) {
        val fragment: Fragment? = myAdapter?.getItem(liveTabIndex)
        if (fragment is LiveFragment) {
            (fragment).shouldBlockLeftRightDPADEvent(blockStatus)
        }
    }

    /**
     * True when the profile container holds a ProfileFragment; a lookup error gives false. The
     * result is never null despite the nullable return type.
     */
    fun checkProfileFragmentIsOpen(): Boolean? {
        val opened: Boolean = try {
            supportFragmentManager.findFragmentById(R.id.profileFragmentContainer) is ProfileFragment
        } catch (e: Exception) {
            java.lang.Boolean.FALSE
        }
        return opened
    }

    /**
     * Does nothing when no loader is showing; errors are ignored.
     */
    fun dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /** Adds an episode entry with its season number for each of the first [length] items; stops at the first error. */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, length: Int) {
        for (i in 0 until length) {
            try {
                val jsonObject: JSONObject = jsonArrayEpisode.getJSONObject(i)
                val callback = GetEpisdoeDetailsCallback()
                if (jsonObject.getInt("season") != -1) {
                    callback.seasonNumber = jsonObject.getInt("season")
                } else {
                    callback.seasonNumber = -1
                }
                episdoeDetailsCallbacksList.add(callback)
            } catch (e: Exception) {
                break
            }
        }
    }

    /** Forwards the program request to the search tab when it is the current page. */
    fun fetchChannelPrograms(streamID: String?, isCategoryAdult:String) {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
            val fragment: Fragment? =
                myAdapter?.getItem(binding?.viewPager2?.currentItem!!)
            (fragment as MasterSearchFragment).fetchChannelPrograms(
                streamID,
                isCategoryAdult
            )
        }
    }

    /** Removes the favorites row of the movies tab. */
    fun favoriteRowRemovedMovies(indexPostion: Int) {
        val fragment: Fragment? = myAdapter?.getItem(moviesTabIndex)
        if (fragment is MoviesFragment) {
            AppConst.movieFavoritesRowShowing = false
            (fragment).favoriteRowRemoved(indexPostion)
        }
    }

    /** Removes the favorites row of the series tab. */
    fun favoriteRowRemovedSeries(indexPostion: Int) {
        val fragment: Fragment? = myAdapter?.getItem(seriesTabIndex)
        if (fragment is SeriesFragment) {
            AppConst.seriesFavoritesRowShowing = false
            (fragment).favoriteRowRemoved(indexPostion)
        }
    }

    /** Inserts the favorites row of the series tab for the first time. */
    fun favoriteRowInsertedSeriesFirstTime(calledFrom: String?) {
        val fragment: Fragment? = myAdapter?.getItem(seriesTabIndex)
        if (fragment is SeriesFragment) {
            (fragment).favoriteRowInsertedFirstTime(calledFrom)
        }
    }

    /** Inserts the favorites row of the movies tab for the first time. */
    fun favoriteRowInsertedMoviesFirstTime(calledFrom: String?) {
        val fragment: Fragment? = myAdapter?.getItem(moviesTabIndex)
        if (fragment is MoviesFragment) {
            (fragment).favoriteRowInsertedFirstTime(calledFrom)
        }
    }

    /**
     * Requests VOD info for a numeric stream ID with the stored username and password, after
     * cancelling the previous request and every call on the shared client. The reply goes to
     * DashboardTVActivityFetchMovieInfoCallback with the movie name (null becomes "") and the
     * blocked flag.
     */
    fun fetchMovieInfo(finalStreamID: Int, movieName: String?, isStreamBlocked: Boolean) {
        try {
            callMovies?.cancel()
            okHttpClient?.dispatcher?.cancelAll()
        } catch (e: Exception) {
        }
        val retrofitClient = retrofitObject()
        val post = retrofitClient!!.create(
            RetrofitPost::class.java
        ) as RetrofitPost
        callMovies = post.vodInfo(
            AppConst.CONTENT_TYPE,
            userName,
            password,
            AppConst.ACTION_GET_VOD_INFO,
            finalStreamID
        )
        callMovies?.enqueue(DashboardTVActivityFetchMovieInfoCallback(isStreamBlocked, this, movieName ?: ""))
    }

    /**
     * Looks only at a successful reply with a non-empty lastupdate, and only when a last-update
     * time is stored.
     */
    override fun getLastUpdateChanges(body: GetLastUpdatedTimeCallback?) {
        if (body != null) {
            if (body.result.equals("success", ignoreCase = true)) {
                if (!body.lastupdate.isNullOrEmpty()) {
                    if (!Common.getLastUpdateTime(context).isNullOrEmpty()) {
                        // The comparison result is not acted on.
                        Common.getLastUpdateTime(context)!!.contains(body.lastupdate!!)
                    }
                }
            }
        }
    }

    override fun getSBPVPNUrl(jsonElement: JsonElement?) {

    }

    /**
     * Returns "" when the live page does not exist yet; otherwise whatever the live fragment
     * reports.
     */
    fun getSelectedChannelStreamID(): String? {
        return if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment)
                .getCurrrentlyPlayingChannelStreamID()
        } else {
            ""
        }
    }

    /**
     * Falls back to "0" when the live page is missing. It reads the fragment, not the
     * selectedLiveCategoryID field.
     */
    fun getSelectedLiveCategoryID(): String {
        return if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment)
                .getSelectedCategoryID()
        } else {
            "0"
        }
    }

    fun getSharedPrefs(): SharedPreferences? {
        return loginPreferencesSharedPref
    }

    fun getViewModelClass(): CustomViewModelClass {
        return getViewModel()
    }

    /**
     * adapterType "vod" goes to the movies page and any other value to series; errors are
     * swallowed.
     */
    fun handleCategoryClick(
        liveStreamCategoryID: String?,
        liveStreamCategoryName: String?,
        shouldLockCategory: String,
        adapterType: String
    ) {
        try {
            if (adapterType == "vod") {
                if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
                    (myAdapter?.getItem(moviesTabIndex) as MoviesFragment)
                        .handleCategoryClick(liveStreamCategoryID, liveStreamCategoryName, shouldLockCategory)
                }
            } else {
                if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
                    (myAdapter?.getItem(seriesTabIndex) as SeriesFragment)
                        .handleCategoryClick(liveStreamCategoryID, liveStreamCategoryName, shouldLockCategory)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun handleChannelClick(position: Int, liveChannel: LiveStreamsDBModel?) {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).handleChannelClick(position, liveChannel)
        }
    }

    /**
     * Hides the full-screen dimming view used behind dialogs; it does nothing when that view is
     * already hidden or missing.
     */
    fun hideDialogShadow() {
        if (binding?.viewDialogShadow != null) {
            if (binding?.viewDialogShadow!!.visibility == View.VISIBLE) {
                binding?.viewDialogShadow?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the header and every icon; showHeaderSection restores them under the same HARDCODED
     * and ENABLE_VPN rules.
     */
    fun hideHeaderSection() {
        binding?.containerHeader?.visibility = View.GONE
        binding?.cvProfile?.visibility = View.GONE
        binding?.ivLogo?.visibility = View.GONE
        binding?.cvAnnouncement?.visibility = View.GONE
        binding?.cvVpn?.visibility = View.GONE
        binding?.cvRefresh?.visibility = View.GONE
        binding?.announcementDot?.visibility = View.GONE
    }

    /**
     * Only the movies and series pages have a loader to hide here.
     */
    fun hideLoader() {
        try {
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment) {
                (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).hideLoader()
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment) {
                (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).hideLoader()
            }
        } catch (e: Exception) {
        }
    }

    fun hideNoCategoryFound() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).hideNoCategoryFound()
        }
    }

    fun hideNoChannelFound() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).hideNoChannelFound()
        }
    }

    /**
     * Reverses showProfileFragment: the icons become focusable again, the pager and header accept
     * focus, the panel slides out in the locale's direction and the full shadow is hidden.
     * onResume also calls it after sorting changes even when no panel is open; the focus steps
     * still run then, and a failed removal is caught.
     */
    fun hideProfileFragment() {
        try {
            makeTopRightIconsFocusableOnProfileFragmentOpening(true)
            Common.unBlockFocus(binding?.viewPager2)
            Common.unBlockFocus(binding?.containerHeader)
            if (Common.isSelectedLocaleRTL(context)) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_out_left, R.anim.slide_out_left)
                    .remove(childFragment!!).commit()
            } else {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_out_right, R.anim.slide_out_right)
                    .remove(childFragment!!).commit()
            }
            binding?.viewFullShadow?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps the search box and orb for the listener. Without RECORD_AUDIO it requests the
     * permission with code 100, and onRequestPermissionsResult starts listening once it is
     * granted; with the permission it starts at once. Before API 23 the permission is granted at
     * install time, so no request is made.
     */
    fun initializeSpeechRecognizer(mSearchText: EditText, searchOrb: SpeechOrbViewCustom) {
        mSpeechOrbView = searchOrb
        mSearchTextEditor = mSearchText
        // Check if user has given RECORD_AUDIO permission
        if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    100
                )
            }
        } else {
            startRecognizer()
        }
    }

    /**
     * Returns a string flag; "false" when the live page is missing.
     */
    fun isChannelsRecycelerviewLoadedCompletely(): String {
        return if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).isChannelsRecyclerviewLoadedSuccessfully()
        } else {
            "false"
        }
    }

    /**
     * Fragments report in by name. The report that brings the list to exactly two entries ends
     * loading 200 ms later on the main thread, provided neither name is empty. Example: "home"
     * then "live" hides the shimmer; an empty name, or a third report (size 3), does not.
     */
    fun isFragmentLoadedCompletely(str: String) {
        loadedFragments.add(str)
        if (loadedFragments.size == 2 && !loadedFragments.contains("")) {
            Handler(Looper.getMainLooper()).postDelayed({ onFragmentLoadedCompletely(this) }, 200)
        }
    }

    /**
     * False when the live page is missing.
     */
    fun isPlayerInFullScreen(): Boolean {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            return (myAdapter?.getItem(liveTabIndex) as LiveFragment)
                .isPlayerInFullScreen()
        }
        return false
    }

    /**
     * In local storage mode it listens for the player screen's recently-played-movie update. The
     * loading itself is posted to the main looper, so it starts after the current call, such as
     * onCreate, has returned.
     */
    fun loadAppContent() {
        val appStoragePrefMode: String? = Common.getAppStoragePreferenceMode(context)
        if (appStoragePrefMode == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            val intentFilter1 = IntentFilter(AppConst.ACTION_UPDATE_RECENTLY_PLAYED_MOVIE_INFO)

            LocalBroadcastManager.getInstance(this)
                .registerReceiver(localBroadcastReceiverFromPlayerScreen, intentFilter1)
        }

        Handler(Looper.getMainLooper()).post { onLoadAppContent(this) }
    }

    fun loadDescriptionInSideBox(
        name: String, desc: String, startTimeString: String,
        stopTimeString: String, epgPercentage: Int
    ) {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment)
                .loadDescriptionInSideBox(name, desc, startTimeString, stopTimeString, epgPercentage)
        }
    }

    fun loadLiveCategoryData(catID: String){
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).loadLiveCategoryData(catID)
        }
    }

    /**
     * Chooses the request by app type. A type containing TYPE_API sends a numeric ID, 0 when it
     * cannot be parsed; a type containing TYPE_ONESTREAM_API sends the string ID.
     */
    fun loadTopPicksMovieInfo(movieName : String?, streamId: String?,isStreamBlocked: Boolean) {
        if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_API)) {
            // An id that cannot be parsed falls back to 0
            var streamIdInt = 0
            try {
                streamIdInt = Common.parseIntZero(streamId!!)
            } catch (e: Exception) { }
            fetchMovieInfo(streamIdInt,movieName,isStreamBlocked)
        } else if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
            fetchMovieInfoOneStream(streamId?: "",movieName ?: "",isStreamBlocked)
        }
    }

    /**
     * Same dispatch for series; both branches hand the data to the home page rather than sending a
     * request.
     */
    fun loadTopPicksSeriesInfo(seriesName : String?, streamId: String?, backdrop: String?,isStreamBlocked: Boolean) {
        if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_API)) {
            // An id that cannot be parsed falls back to 0
            var streamIdInt = 0
            try {
                streamIdInt = Common.parseIntZero(streamId!!)
            } catch (e: Exception) { }
            fetchSeriesInfo(streamIdInt,seriesName,backdrop,isStreamBlocked)
        } else if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
            fetchSeriesInfoOneStream(streamId?: "",seriesName ?: "",backdrop,isStreamBlocked)
        }
    }

    fun noCategoryFound() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).noCategoryFound()
        }
    }

    fun noChannelFound() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).noChannelFound()
        }
    }

    /**
     * Refreshes the home continue-watching movies row with the "resume" mode, as the player-screen
     * broadcast does.
     */
    fun notifyContinueWatchingMoviesAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).updateContinueWatchingMoviesAdapter("resume")
        }
    }

    fun notifyContinueWatchingMoviesAdapterAfterResume(streamIDList: ArrayList<String>) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyMoviesContinueWatchingAtPositionAfterResume(
                streamIDList
            )
        }
    }

    fun notifyContinueWatchingSeriesAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).updateContinueWatchingSeriesAdapter("resume")
        }
    }

    fun notifyContinueWatchingSeriesAdapterAfterResume(streamIDList: ArrayList<String>) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySeriesContinueWatchingAtPositionAfterResume(
                streamIDList
            )
        }
    }

    fun notifyFavoriteRowTitleMovies(size: Int) {
        try {
            if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
                (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFavoriteRowTitle(size)
            }
        } catch (e: Exception) {
        }
    }

    fun notifyFavoriteRowTitleSeries(size: Int) {
        try {
            if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
                (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFavoriteRowTitle(size)
            }
        } catch (e: Exception) {
        }
    }

    fun notifyItemRemoveFromContinueWatchingAdapter(position: Int) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyItemRemoveFromContinueWatchingAdapter(position)
        }
    }

    fun notifyItemRemoveFromSeriesContinueWatchingAdapter(position: Int) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyItemRemoveFromSeriesContinueWatchingAdapter(
                position
            )
        }
    }

    fun notifyLeftSideCategoriesAdapter(position: Int) {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).notifyLeftSideCategoriesAdapter(position)
        }
    }

    fun notifyLiveTVChannelsAdapterForAllChannelsRemoved() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).allChannelsRemovedFromAdapter()
        }
    }

    fun notifyMoviesAdapterFull() {
        if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
        }
    }

    fun notifyMoviesContinueWatchingAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyMoviesContinueWatchingAdapterFull()
        }
    }

    fun notifyMoviesContinueWatchingAdapterFavorites(streamID: String?) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyMoviesContinueWatchingAdapterFavoritesItem(
                streamID
            )
        }
    }

    fun notifyMoviesRowWithCategoryID(categoryID: String) {
        if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyRowWithCategoryID(categoryID)
        }
    }

    fun notifySeriesAdapterFull() {
        if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFullAdapter()
        }
    }

    fun notifySeriesContinueWatchingAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySeriesContinueWatchingAdapterFull()
        }
    }

    fun notifySeriesContinueWatchingAdapterFavorites(streamID: String?) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySeriesContinueWatchingAdapterFavoritesItem(
                streamID
            )
        }
    }

    fun notifySeriesRowWithCategoryID(categoryID: String) {
        if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyRowWithCategoryID(categoryID)
        }
    }

    fun notifySubAdapterWithStreamIDAfterResumeMovies(streamIDList: ArrayList<String>) {
        try {
            if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
                (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifySubAdapterWithStreamIDAfterResume(
                    streamIDList
                )
            }
        } catch (e: Exception) {
        }
    }

    fun notifySubAdapterWithStreamIDAfterResumeSeries(streamIDList: ArrayList<String>) {
        try {
            if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
                (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifySubAdapterWithStreamIDAfterResume(
                    streamIDList
                )
            }
        } catch (e: Exception) {
        }
    }

    fun notifyTopPicksAdapter(streamID: String?) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySubAdapterAtPosition(streamID)
        }
    }

    fun notifyTopPicksAdapterAfterResume(streamIDList: ArrayList<String>) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySubAdapterAtPositionAfterResume(streamIDList)
        }
    }

    /**
     * The exit dialog was cancelled, so only the shadow shown by showAppExitDialog is hidden.
     */
    override fun onCancelButtonClickedFromDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * The order matters: viewModelLazy, the binding and context come first because later steps use
     * them. The icons stay unfocusable and the shimmer shows until loading ends. Credentials are
     * copied from preferences and shared lists are reset before the panel-or-local decision at the
     * end chooses how content is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // No transition animation for entering this screen.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // Built by hand from the producer classes. getViewModel depends on it, so it must come
        // before any view-model use.
        viewModelLazy = androidx.lifecycle.ViewModelLazy(CustomViewModelClass::class, ViewModelStoreProducer(this), ViewModelFactoryProducer(this))
        binding = ActivityDashboardTvBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        context = this@DashboardTVActivity

        try {
            if (Common.getNightMode(this))
                binding?.ivLogo?.setImageResource(R.drawable.logo_dashboard)
            else
                binding?.ivLogo?.setImageResource(R.drawable.logo_dashboard_dark)
        } catch (e: Exception) {
        }

        // The announcement icon is hidden when AppConst.HARDCODED is set, and the VPN icon is
        // shown only with ENABLE_VPN.
        binding?.cvAnnouncement?.visibility = if (!AppConst.HARDCODED) View.VISIBLE else View.GONE
        binding?.cvVpn?.visibility = if (!AppConst.ENABLE_VPN) View.GONE else View.VISIBLE

        drawOverOtherAppsMessage = getString(R.string.draw_over_other_apps_message, getString(R.string.app_name))

        try {
            // A pending "later" answer about the storage preference flips the mode between local
            // and Firebase once and clears the answer, but only when Play Services are available.
            if (Common.checkGooglePlayServicesAvailability(context) && Common.getAppStoragePreferencesModifiedAndAcceptStatus(this) == "later"){
                if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                    Common.setAppStoragePreferenceMode(this, AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
                } else Common.setAppStoragePreferenceMode(this, AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                Common.setAppStoragePreferencesModifiedAndAcceptStatus(this, "")
            }
        }catch (e:Exception){}

        vpnConnectivityHelper = VPNConnectivityHelper(this, binding?.ivVpn, VPNProfileDatabase(this), lifecycleScope, binding?.cvVpn,binding?.viewDialogShadow)
        if (AppConst.useCustomAppBackgrounds)
            binding?.root?.setBackgroundResource(R.drawable.custom_bg)
        makeDashboardTopRightIconsFocusable(false)
        fadeIn = AnimationUtils.loadAnimation(this,R.anim.fade_in)
        fadeOut = AnimationUtils.loadAnimation(this,R.anim.fade_out)
        loginType = Common.getCurrentAPPType(this)
        if (loginType.equals(AppConst.TYPE_ONESTREAM_API))
            oneStreamToken = Common.getOneStreamToken(context!!)
        firebasePresenter = FirebasePresenter(this, this)
        // Favourite rows start flagged as hidden each time the dashboard is created.
        AppConst.movieFavoritesRowShowing = false
        AppConst.seriesFavoritesRowShowing = false
        showShimmer()
        loginPreferencesSharedPref = getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE)
        settingsPreferencesSharedPref=
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
        sharedPreferenceRuntimePermissions = getSharedPreferences(AppConst.RUNTIME_PERMISSION_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // getString falls back to the "" default for a missing key.
        userName = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        password = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!
        serverURL = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")!!
        serverProtocol = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")!!
        serverPortHttpS = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")!!
        serverPortHttp = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")!!
        serverPortRMTP = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")!!

        // Shared AppConst lists are emptied so entries from an earlier dashboard instance do not
        // carry over.
        AppConst.homeFragmentPosterList.clear()
        AppConst.movieFavouritesList.clear()
        AppConst.seriesFavouritesList.clear()
        AppConst.liveFavouritesList.clear()
        AppConst.movieRecentList.clear()
        AppConst.seriesRecentList.clear()
        val playlistIcon = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PLAYLIST_ICON, "")!!
        try {
            drawablePositionInt = Common.parseIntZero(playlistIcon)
        } catch (e:Exception) {
        }
        setupPlaylistIcon()
        handleBackPress()
        setupClickListeners()

        try {
            // A device UUID is created once and kept afterwards.
            if (Common.getDeviceUUID(this).isNullOrEmpty())
                Common.setDeviceUUID(UUID.randomUUID().toString(), this)
        } catch (e:Exception) { }

        try {
            // Without Play Services, onCreate calls fetchAllPublishedDataFromSBPPanel and stops
            // here, skipping FCM registration and the timing check.
            if (!Common.checkGooglePlayServicesAvailability(this)) {
                fetchAllPublishedDataFromSBPPanel("onCreate")
                return
            }
            try {
                // FCM registration runs only while no token is stored.
                if (Common.getFirebaseToken(this).isNullOrEmpty())
                    registerDeviceOnSBPPanel()
            } catch (e:Exception) { }

            // Hours since the last panel refresh. Example, with a next-request interval of 24 and
            // no pending update: 5 hours calls loadAppContent, 30 hours fetches from the panel. A
            // stored time of 0 also loads directly.
            val timeDifference = Common.getTimeDifference(Date().time, Common.getLastUpdatedSBPPanelTimeInMillis(this), "hours")
            try {
                // Refresh from the panel only when an update is pending or the request interval has passed
                if (!Common.getSBPPanelAPIUpdateStatus(this)
                    && (Common.getLastUpdatedSBPPanelTimeInMillis(this) == 0L
                            || timeDifference <= Common.getNextRequestTimeInHoursFromPanel(this).toLong())) {
                    loadAppContent()
                } else fetchAllPublishedDataFromSBPPanel("onCreate")
            }catch (e:Exception){
                // If the timing check throws, content loads from what is stored locally.
                loadAppContent()
            }
        } catch (e:Exception)  {
            println("error ${e.message}")
        }
    }

    /**
     * Unregisters the player receiver under the same local-mode test used when it was registered.
     * The VPN helper drops its references and is released before super.onDestroy.
     */
    override fun onDestroy() {
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
            try {
                LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(localBroadcastReceiverFromPlayerScreen)
            }catch (e:Exception){}
        }
        vpnConnectivityHelper?.apply {
            cleanUpRefs()
            vpnConnectivityHelper = null
        }
        super.onDestroy()
    }

    /**
     * Until loading ends, every key is consumed with a loading toast. An open profile panel gets
     * the key together with the current focus. Otherwise the current page's fragment handles it
     * and its answer is returned. Keys reach super only when the current page is none of the five
     * types, for example before the pager exists.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!shouldDPADListenEvents) {
            Common.showToast(this,getString(R.string.loading_playlist))
            return true
        }
        if (checkProfileFragmentIsOpen()!!) {
            return try {
                childFragment?.onKeyDown(keyCode, event, currentFocus) ?: false
            } catch (e: Exception) {
                false
            }
        }

        // Pass the key on to the fragment of the page currently shown
        if (currentPageFragment() is HomeFragment) {
            return (currentPageFragment() as HomeFragment).onKeyDown(keyCode,event)
        }else if (currentPageFragment() is MasterSearchFragment) {
            return (currentPageFragment() as MasterSearchFragment).onKeyDown(keyCode,event)
        }else if (currentPageFragment() is LiveFragment) {
            return (currentPageFragment() as LiveFragment).onKeyDown(keyCode,event)
        }else if (currentPageFragment() is MoviesFragment) {
            return (currentPageFragment() as MoviesFragment).onKeyDown(keyCode,event)
        }else if (currentPageFragment() is SeriesFragment) {
            return (currentPageFragment() as SeriesFragment).onKeyDown(keyCode,event)
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Fragment at the pager's current position; null while myAdapter is null.
     */
    private fun currentPageFragment() = myAdapter?.getItem(binding!!.viewPager2.currentItem)

    /**
     * Only the live page receives key-up events, and super still runs afterwards whatever the page
     * does.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (!shouldDPADListenEvents) return true

        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment)
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).onKeyUp(
                keyCode,
                event
            )

        return super.onKeyUp(keyCode, event)

    }

    /**
     * After a PIN is saved, this clears the adult-category map and the pending re-check flag, then
     * rebuilds blocking. blockCategoriesAndNotifyAdapters(true) later dismisses this loader and
     * the PIN dialog and continues with the notification permission.
     */
    override fun onParentalCodeSetupSuccess() {
        showProgressLoader(this, getString(R.string.please_wait))

        AppConst.needToCheckAdultBlockStatus = false

        AppConst.adultContentMap.clear()

        Common.showLongToast(
            this,
            getString(R.string.pin_code_updated_successfully)
        )

        blockCategoriesAndNotifyAdapters(true)
    }

    /**
     * A cancelled PIN setup stores the default code through setupDefaultParentalPinCode, which
     * rebuilds blocking, and focus then moves to the starting tab.
     */
    override fun onParentalCodeSetupCancel() {
        AppConst.adultContentMap.clear()
        setupDefaultParentalPinCode()

        if (isHomeFragmentEmpty) {
            binding?.tabLive?.requestFocus()
        } else {
            binding?.tabHome?.requestFocus()

        }
    }

    /**
     * Removes the slider receiver registered in onResume; errors from unregistering are ignored.
     */
    override fun onPause() {
        super.onPause()

        try {
            binding?.shimmerLayout?.stopShimmer()
        } catch (e: Exception) {

        }

        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localBroadcastReceiverSliderContentDownloadStatus)
        } catch (e: Exception) {
        }
    }

    /**
     * Exit confirmed: any running VPN is disconnected before the delayed exit.
     */
    override fun onPositiveButtonClickedFromDialog() {
        Common.disconnectVPNIfRunning(context)

        // As on the other screens: every activity in the task is finished and the process exits.
        Handler(Looper.getMainLooper()).postDelayed({
            finishAppAndExit(this)
        }, 300L)
    }

    /**
     * type "movies" goes to the movies page and anything else to series, and only when that page
     * is the current one.
     */
    fun onReceiveFocusedItemIndexFromSliderAdapter(index: Int, type: String) {

        if (type == "movies") {
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment)
                (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).onReceiveFocusedItemIndexFromSliderAdapter(
                    index
                )
        } else {
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment)
                (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).onReceiveFocusedItemIndexFromSliderAdapter(
                    index
                )
        }
    }

    /**
     * The row index goes to whichever of home, movies or series is current; other pages ignore it.
     */
    fun onReceiveRowIndex(index: Int) {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment)
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).onReceiveRowIndex(
                index
            )
        else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment)
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).onReceiveRowIndex(
                index
            )
        else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment)
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).onReceiveRowIndex(
                index
            )
    }

    /**
     * Handles only request code 100 from initializeSpeechRecognizer. An empty result array, as
     * after an interrupted request, counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecognizer()
            } else {
                Common.showToast(this, getString(R.string.permission_denied))
            }
        }
    }

    /**
     * Applies changes made on other screens, signalled through AppConst flags, and clears each
     * flag before acting on it so it takes effect once. It refreshes the VPN status, playlist
     * picture, live history, favourites, continue watching, sorting and sidebar state. It then
     * re-checks adult blocking from the database, applies downloaded slider content and registers
     * the slider receiver again.
     */
    override fun onResume() {
        super.onResume()

        vpnConnectivityHelper?.checkVPNConnectivityStatus()

        if (AppConst.shouldNotifyAboutPlaylistPictureChange){
            AppConst.shouldNotifyAboutPlaylistPictureChange = false
            setupPlaylistIcon()
        }

        if (AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistory) {
            AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistory = false
            val fragment : Fragment? = (myAdapter?.getItem(liveTabIndex))
            if (fragment is LiveFragment){
                fragment.notifyLeftSideCategoriesAdapter(2) //channel history
            }
        }

        if (AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistoryLimitChanged) {
            AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistoryLimitChanged = false
            val fragment : Fragment? = (myAdapter?.getItem(liveTabIndex))
            if (fragment is LiveFragment){
                fragment.channelsHistoryLimitChangedLive()

            }
        }

        if (AppConst.shouldCheckFavoriteStatusInMovies){
            AppConst.shouldCheckFavoriteStatusInMovies = false

            // In local storage mode only, the movies page updates either through its slider path
            // or for the category and stream IDs collected in AppConst.
            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                if (AppConst.isMoviesFragmentResumedFrom == "slider"){
                    val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
                    if (fragment is MoviesFragment){
                        fragment.updateMovieAdapterFromMasterSearch()
                    }
                }else {
                    val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
                    if (fragment is MoviesFragment){
                        val moviesFrag: MoviesFragment = fragment
                        // Copied before the shared list is cleared further down, so the fragment
                        // receives its own list.
                        val moviesIDs = ArrayList<String>()
                        moviesIDs.addAll(AppConst.moviesStreamIDsToNotify)
                        moviesFrag.updateMoviesAdapterAfterResume(AppConst.moviesCategoryIDToNotify,moviesIDs)
                    }
                }


            }

            // Open favourites popups on the current page are refreshed in every storage mode.
            try {
                if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsMovies?.notifyDataSetChanged()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsMovies?.updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).updateFavoriteStatusInPopUpWindow()
                }
            }catch (e: Exception){

            }

            AppConst.moviesStreamIDsToNotify.clear()

        }


        if (AppConst.shouldCheckFavoriteStatusInSeries){
            AppConst.shouldCheckFavoriteStatusInSeries = false


            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                if (AppConst.isSeriesFragmentResumedFrom == "slider"){
                    val fragment : Fragment? = (myAdapter?.getItem(seriesTabIndex))
                    if (fragment is SeriesFragment){
                        fragment.updateSeriesAdapterFromMasterSearch()
                    }
                }else {
                    val fragment : Fragment? = (myAdapter?.getItem(seriesTabIndex))
                    if (fragment is SeriesFragment){
                        val seriesFrag: SeriesFragment = fragment
                        val seriesIDs = ArrayList<String>()
                        // Copied before AppConst.seriesStreamIDsToNotify is cleared, as for
                        // movies.
                        seriesIDs.addAll(AppConst.seriesStreamIDsToNotify)
                        seriesFrag.updateSeriesAdapterAfterResume(AppConst.seriesCategoryIDToNotify,seriesIDs)
                    }
                }


            }

            try {
                if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsSeries?.notifyDataSetChanged()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).adapterSearchedRecordsSeries?.updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).updateFavoriteStatusInPopUpWindow()
                }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).updateFavoriteStatusInPopUpWindow()
                }
            }catch (e: Exception){ }


            AppConst.seriesStreamIDsToNotify.clear()

        }

        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){

            if (AppConst.shouldNotifyContinueWatchingMoviesAdapter){
                AppConst.shouldNotifyContinueWatchingMoviesAdapter = false

                if (AppConst.isBackPressedFromPlayerScreen) {
                    AppConst.isBackPressedFromPlayerScreen = false
                }

                val fragment : Fragment? = (myAdapter?.getItem(homeTabIndex))
                if (fragment is HomeFragment){
                    val homeFrag: HomeFragment = fragment
                    homeFrag.updateContinueWatchingMoviesAdapter("resume")
                }
            }

            if (AppConst.shouldNotifyContinueWatchingSeriesAdapter){
                AppConst.shouldNotifyContinueWatchingSeriesAdapter = false

                if (AppConst.isBackPressedFromPlayerScreen) {
                    AppConst.isBackPressedFromPlayerScreen = false
                }

                val fragment : Fragment? = (myAdapter?.getItem(homeTabIndex))
                if (fragment is HomeFragment){
                    val homeFrag: HomeFragment = fragment
                    homeFrag.updateContinueWatchingSeriesAdapter("resume")
                }
            }

        }

        // Called when user changed the Movies or Series sorting
        if (AppConst.shouldNotifyMoviesSectionForSorting || AppConst.shouldNotifySeriesSectionForSorting){
            // Reloads recent titles without the first-load steps and lets the fragments' next
            // reports count again. The sort flags it tests are cleared further down, after this
            // check has read them.
            fetchLastAddedMoviesSeriesFromDB(false)
            loadedFragments.clear()
        }

        //Called when User updated LiveTV Sorting
        if (AppConst.shouldNotifyLiveSectionForSorting){
            AppConst.shouldNotifyLiveSectionForSorting = false
            val fragment : Fragment? = (myAdapter?.getItem(liveTabIndex))
            if (fragment is LiveFragment){
                val liveFrag: LiveFragment = fragment
                liveFrag.fetchLiveTVCategoriesFromDB()
            }
        }

        // Called when the Movies were sorted or reordered by dragging
        if (AppConst.shouldNotifyMoviesSectionForSorting || AppConst.shouldNotifyMoviesIfDragged) {
            // Closes any profile panel and puts focus back on the current page's tab before
            // re-sorting.
            hideProfileFragment()
            // Move the focus back to the tab of the current page
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                binding?.tabSeries?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                binding?.tabMovies?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment){
                binding?.tabLive?.requestFocus()
            }

            AppConst.shouldNotifyMoviesSectionForSorting = false
            AppConst.shouldNotifyMoviesIfDragged = false
            val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
            if (fragment is MoviesFragment){
                val moviesFrag: MoviesFragment = fragment
                // Marked as loading before the fragment re-sorts.
                isLoadingMoviesContent = true
                moviesFrag.performSorting()
            }
        }

        // Called when the Series were sorted or reordered by dragging
        if (AppConst.shouldNotifySeriesSectionForSorting || AppConst.shouldNotifySeriesIfDragged) {
            hideProfileFragment()
            // Move the focus back to the tab of the current page
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment){
                binding?.tabSeries?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment){
                binding?.tabMovies?.requestFocus()
            }else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment){
                binding?.tabLive?.requestFocus()
            }

            AppConst.shouldNotifySeriesSectionForSorting = false
            AppConst.shouldNotifySeriesIfDragged = false
            val fragment : Fragment? = (myAdapter?.getItem(seriesTabIndex))
            if (fragment is SeriesFragment){
                val seriesFrag: SeriesFragment = fragment
                isLoadingSeriesContent = true
                seriesFrag.performSorting()
            }
        }

        //its called when the User changed the collapsible SideBar Menu status
        if (AppConst.shouldCheckCollapsibleSidebarMenuStatus){
            AppConst.shouldCheckCollapsibleSidebarMenuStatus = false
            val fragment : Fragment? = (myAdapter?.getItem(moviesTabIndex))
            if (fragment is MoviesFragment){
                val moviesFrag: MoviesFragment = fragment
                moviesFrag.collapsibleSidebarMenuStatusUpdatedByUser()
            }

            val fragment1 : Fragment? = (myAdapter?.getItem(seriesTabIndex))
            if (fragment1 is SeriesFragment){
                val seriesFrag: SeriesFragment = fragment1
                seriesFrag.collapsibleSidebarMenuStatusUpdatedByUser()
            }
        }

        //it is to check adult category status on main dashboard screen
        lifecycleScope.launch(Dispatchers.Main) {

            // Reads the user's adult-block code and enabled flag on IO. Blocking is rebuilt (when
            // enabled) or adapters are just refreshed (when disabled) only when a code exists and
            // AppConst.needToCheckAdultBlockStatus is set, and that flag is cleared first.
            val username = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
            var adultBlockCode = ""
            var isAdultContentBlocked = "false"


            withContext(Dispatchers.IO) {

                // An empty result list throws at results[0] inside the try below, which leaves the
                // code as "" and the flag as "false".
                val results = AppDatabase.getDatabase(context!!).loginDao().getAll(username)

                try {

                    adultBlockCode = results[0].adultBlockCode.toString()
                    isAdultContentBlocked = results[0].isAdultBlockingEnabled.toString()

                }catch (e: Exception){

                }
            }

                if (adultBlockCode != "" && adultBlockCode.isNotEmpty()) {
                    if (AppConst.needToCheckAdultBlockStatus) {
                        AppConst.needToCheckAdultBlockStatus = false

                        AppConst.adultContentMap.clear()
                        if (isAdultContentBlocked == "true") {
                            blockCategoriesAndNotifyAdapters(false)
                        } else {
                            notifyAllAdaptersForParentalStatusChanged()
                        }
                    }
                }
        }

       //Its called when slider content is downloaded from worker class
        if (AppConst.isSliderContentDownloadedInWorkerSuccessfully  == "true"){

            // Catches content that finished downloading while the receiver was unregistered during
            // pause.
            updateSliderContentInHomeMoviesSeries()
        }

        //it listens for slider content updates on home / movies / series
        try {
            // Registered on every resume and removed in onPause, so the two callbacks stay paired.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                localBroadcastReceiverSliderContentDownloadStatus,
                IntentFilter(AppConst.ACTION_UPDATE_SLIDER_CONTENT_ON_HOME_MOVIES_SERIES)
            )
        }catch (e: Exception){

        }

    }

    @SuppressLint("LongLogTag")
    override fun onStop() {
        super.onStop()

        // The recognizer is destroyed on stop and the field is cleared, so it is created again on next use.
        if (mSpeechRecognizer != null) {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer!!.destroy()
                mSpeechRecognizer = null
            }
        }
    }

    fun pauseRecyclerviewAnimationInMasterSearch(shouldPause: Boolean) {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).pauseRecyclerviewAnimation(
                shouldPause
            )
        }
    }

    /**
     * Stores the login username as deviceName and asks Firebase Messaging for the current token;
     * handleFcmTokenResult does the rest asynchronously. onCreate calls it while no token is
     * stored.
     */
    fun registerDeviceOnSBPPanel() {
        deviceName = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> handleFcmTokenResult(this, task) }
        } catch (ignored: Exception) {
        }
    }

    fun removeContinueWatchingSection() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).removeContinueWatchingSection()
        }
    }

    fun resetFocusOnFavoritesRowRemovalMovies() {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).resetFocus()
        }
    }

    fun resetFocusOnFavoritesRowRemovalSeries() {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).resetFocus()
        }
    }

    fun retrofitObject(): Retrofit? {
        try {

            // ── Resolve server URL ─────────────────────────────────────────────────
            val prefs   = loginPreferencesSharedPref
            var rawURL: String?  = prefs?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")

            if (rawURL != null
                && !rawURL.startsWith("http://")
                && !rawURL.startsWith("https://")) {
                rawURL = "http://$rawURL"
            }
            if (rawURL != null && !rawURL.endsWith("/")) {
                rawURL = "$rawURL/"
            }

            AppConst.SERVER_URL_FOR_MULTI_USER = rawURL ?: ""

            // ── Build OkHttp client (once) ─────────────────────────────────────────
            if (okHttpClient == null) {
                okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .build()
            }

            // ── Build Retrofit client (once) ──────────────────────────────────────
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(rawURL ?: "")
                    .client(okHttpClient!!)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build()
            }

            return retrofit

        } catch (e: Exception) {
            return null
        }
    }

    fun setCurrentlyFocusedCategoryIndex(index: Int) {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).setCurrentlyFocusedCategoryIndex(
                index
            )
        }
    }

    fun setCurrentlyFocusedChannelIndex(index: Int) {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).setCurrentlyFocusedChannelIndex(index)
        }
    }

    fun setFocusOnContinueWatchingRecyclerviewMovies() {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).setFocusOnContinueWatchingRecyclerviewMovies()
        }
    }

    fun setFocusOnContinueWatchingRecyclerviewSeries() {
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).setFocusOnContinueWatchingRecyclerviewSeries()
        }
    }

    /**
     * Forwards to the live page; the selectedCategoryID field is a separate value.
     */
    fun setSelectedCategoryID(catID: String) {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).setSelectedCategoryID(catID)
        }
    }

    fun setSelectedChannelStreamID(streamID: String) {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).setSelectedChannelStreamID(
                streamID
            )
        }
    }

    /**
     * Stores a fixed default PIN with status "true" for the current user through the repository,
     * turns on BLOCK_ADULT_CONTENT in the login preferences, hides the shadow and rebuilds
     * blocking with the first-time follow-up steps. It is reached when the user declines or
     * cancels PIN setup.
     */
    fun setupDefaultParentalPinCode() {

        val user: String =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        val obj = PasswordDBModel()
        obj.userPassword =
            "0000"
        obj.userDetail = user
        obj.passwordStatus = "true"
        obj.userId = Common.getUserID(context!!)
        Common.repo?.addParentalPassword(obj)
        loginPreferencesSharedPref?.edit()?.putBoolean(AppConst.BLOCK_ADULT_CONTENT, true)
            ?.apply()
        hideDialogShadow()
        blockCategoriesAndNotifyAdapters(true)
    }

    /**
     * Shows the non-cancellable PIN dialog over the shadow. This activity receives its success or
     * cancel result, dismissal hides the shadow, and ParentalCodeFirstTimeKeyListener handles its
     * keys.
     */
    fun setupParentalCodeFirstTimeDialog() {
        if (binding != null && binding!!.viewDialogShadow != null
            && binding!!.viewDialogShadow!!.visibility != View.VISIBLE
        ) {
            if (binding != null) {
                binding!!.viewDialogShadow?.setVisibility(View.VISIBLE)
            }
        }
        customDialogSetupParentalPin = CustomDialogSetupParentalPin(this, this)
        customDialogSetupParentalPin!!.setCancelable(false)
        customDialogSetupParentalPin!!.show()
        if (customDialogSetupParentalPin != null) {
            customDialogSetupParentalPin!!.setOnDismissListener(DialogInterface.OnDismissListener { di: DialogInterface ->
                hideDialogShadow(this, di)
            })
        }
        if (customDialogSetupParentalPin != null) {
            customDialogSetupParentalPin!!.setOnKeyListener(ParentalCodeFirstTimeKeyListener())
        }
    }

    fun showDialogShadow() {
        if (binding != null) {
            binding!!.viewDialogShadow?.setVisibility(View.VISIBLE)
        }
    }

    fun showHeaderSection() {
        // Restore header, logo, refresh button
        binding?.apply {
            containerHeader?.visibility = View.VISIBLE
            // Show profile container
            cvProfile?.visibility = View.VISIBLE
            ivLogo?.visibility = View.VISIBLE
            cvRefresh?.visibility = View.VISIBLE
            if (AppConst.HARDCODED) {
                cvAnnouncement?.visibility = View.GONE
            } else cvAnnouncement?.visibility = View.VISIBLE
            cvVpn?.visibility = if (AppConst.ENABLE_VPN) View.VISIBLE else View.GONE
        }
        // The badge is recomputed because hideHeaderSection hid the dot.
        updateAnnouncementBadge()
    }

    /**
     * Opens the profile panel if it is not already open. The home slider stops if home is current,
     * pager and header focus is blocked behind a full shadow, and a new ProfileFragment that
     * shares this binding slides in from the side matching the locale. hideProfileFragment undoes
     * these steps.
     */
    fun showProfileFragment() {
        try {
            if (!checkProfileFragmentIsOpen()!!) {
                //Stop Slider Handler
                val homeFragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)
                if (homeFragment is HomeFragment) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).stopSliderHandler()
                }
                // Block focus to ViewPager entirely
                Common.blockFocus(binding?.viewPager2)
                // Block focus to the header
                Common.blockFocus(binding?.containerHeader)
                binding?.viewFullShadow?.visibility = View.VISIBLE
                val profileFragment = ProfileFragment()
                childFragment = profileFragment
                profileFragment.mainBinding = binding
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                if (Common.isSelectedLocaleRTL(context)) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_left)
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_right)
                }
                fragmentTransaction.replace(
                    R.id.profileFragmentContainer, childFragment!!
                ).commit()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Creates a new non-cancellable loader on each call and keeps it in progressDialog for
     * dismissProgressLoader.
     */
    fun showProgressLoader(
        activity: Activity, message: String
    ) {
        try {
            progressDialog = CustomDialogProgressLoader(activity, message)
            progressDialog!!.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
            progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Consume the back key while loading
                    return keyCode == KeyEvent.KEYCODE_BACK
                }
            })
        } catch (_: Exception) {
        }
    }

    /**
     * Confirmation before reloading all content. Back is consumed for every key event, so only the
     * dialog's buttons close it.
     */
    fun showRefreshAllContentDialog() {
        // Show shadow behind the dialog
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val dialog = CustomDialogRefreshAllContent(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })
    }

    /**
     * Cancellable, so Back closes it; dismissal hides the shadow.
     */
    fun showUserLogoutDialog() {
        // Show shadow behind the dialog
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val dialog = CustomDialogLogoutUser(this)
        dialog.setCancelable(true)
        dialog.show()
        dialog.setOnDismissListener {
            binding?.viewDialogShadow?.visibility = View.GONE
        }
    }

    /**
     * Called when the home tab gains focus; the catch covers an orb that was never set.
     */
    fun stopSearchOrb() {
        try {
            if (mSpeechOrbView.isPlaying) mSpeechOrbView.stop()
        } catch (_: Exception) {
        }
    }

    /**
     * Counts stored announcements whose seen is 0 and shows the count on a fading dot while the
     * icon is visible; at zero a visible dot fades out. Example: seen values [0, 1, 0] show 2.
     * When the popup is open and announcements exist, its list is refreshed and the adapter
     * recreated if it has no items; with none left, the popup closes. Nothing runs when
     * AppConst.HARDCODED is set.
     */
    fun updateAnnouncementBadge() {
        if (AppConst.HARDCODED) return
        try {
            val announcementsList = Common.getAnnouncementsList(this)
            var unseenCount = 0
            if (announcementsList.isNotEmpty()) {
                unseenCount = announcementsList.count { it?.seen == 0 }
            }
            if (unseenCount > 0) {
                if (binding?.cvAnnouncement?.visibility == View.VISIBLE) {
                    binding?.announcementDot?.startAnimation(fadeIn)
                    binding?.announcementDot?.visibility = View.VISIBLE
                    binding?.tvAnnouncementCount?.text = "$unseenCount"
                }
            } else {
                if (binding?.announcementDot?.visibility == View.VISIBLE) {
                    binding?.announcementDot?.startAnimation(fadeOut)
                    binding?.announcementDot?.visibility = View.GONE
                }
            }

            // Update popup window's RecyclerView if it's open
            if (announcementsList.isNotEmpty() && popupWindowAnnouncements?.isShowing == true) {
                rvAnnouncements?.visibility = View.VISIBLE
                tvEmptyAnnouncements?.visibility = View.GONE
                if (announcementsList.size > 4) btnViewAll?.visibility = View.VISIBLE
                else btnViewAll?.visibility = View.GONE
                if (announcementsAdapterPopupWindow?.itemCount == null || announcementsAdapterPopupWindow?.itemCount!! <= 0) {
                    val adapter = AnnouncementsAdapter(context, "popup")
                    announcementsAdapterPopupWindow = adapter
                    rvAnnouncements?.adapter = announcementsAdapterPopupWindow
                } else announcementsAdapterPopupWindow?.notifyDataSetChanged()
                Handler(Looper.getMainLooper()).postDelayed({
                }, 250)
            } else {
                if (popupWindowAnnouncements?.isShowing == true) popupWindowAnnouncements?.dismiss()
            }
        } catch (_: Exception) {
        }
    }

    fun updateCurrentChannelStatusInLiveFragmentSmallEPGWindow(liveChannel: LiveStreamsDBModel?) {
        val liveFragment = myAdapter?.getItem(liveTabIndex)
        if (liveFragment is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).updateCurrentChannelStatusInSmallEPGWindow(
                liveChannel
            )
        }
    }

    fun updateFavoriteIconSmallWindow(isFavorite: String) {
        val liveFragment = myAdapter?.getItem(liveTabIndex)
        if (liveFragment is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).updateFavoriteIconSmallWindow(
                isFavorite
            )
        }
    }

    fun updateMovieAdapterFromMasterSearch() {
        val movieFragment = myAdapter?.getItem(moviesTabIndex)
        if (movieFragment is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).updateMovieAdapterFromMasterSearch()
        }
    }

    /**
     * The argument order differs: the fragment's method takes calledFrom first.
     */
    fun updateMovieFavoritesInAdapterFromLocalDB(
        categoryID: String?, streamID: String?, calledFrom: String, position: Int
    ) {
        val movieFragment = myAdapter?.getItem(moviesTabIndex)
        if (movieFragment is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).updateMovieFavoritesInAdapterFromLocalDB(
                calledFrom, categoryID, streamID, position
            )
        }
    }

    fun updateSeriesAdapterFromMasterSearch() {
        val seriesFragment = myAdapter?.getItem(seriesTabIndex)
        if (seriesFragment is SeriesFragment) {
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).updateSeriesAdapterFromMasterSearch()
        }
    }

    /**
     * As for movies, calledFrom moves to the first argument.
     */
    fun updateSeriesFavoritesInAdapterFromLocalDB(
        categoryID: String?, streamID: String?, calledFrom: String, position: Int
    ) {
        val seriesFragment = myAdapter?.getItem(seriesTabIndex)
        if (seriesFragment is SeriesFragment) {
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).updateSeriesFavoritesInAdapterFromLocalDB(
                calledFrom, categoryID, streamID, position
            )
        }
    }

    /**
     * Only the movies and series pages have category titles to zoom.
     */
    fun zoomInCategoriesTitle(index: Int) {
        val currentFragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)

        when (currentFragment) {
            is MoviesFragment -> {
                currentFragment.zoomInCategoriesTitle(index)
            }

            is SeriesFragment -> {
                currentFragment.zoomInCategoriesTitle(index)
            }

            else -> {

            }
        }
    }

    /**
     * OnFocusChangeAccountListener calls this with 0 when the movies or series tab gains focus.
     */
    fun zoomOutCategoriesTitle(index: Int) {
        val currentFragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)

        when (currentFragment) {
            is MoviesFragment -> {
                currentFragment.zoomOutCategoriesTitle(index)
            }

            is SeriesFragment -> {
                currentFragment.zoomOutCategoriesTitle(index)
            }

            else -> {

            }
        }
    }

    /**
     * Unlike notifyTopPicksAdapter(streamID), this refreshes the whole top-picks list.
     */
    fun notifyTopPicksAdapter() {
        val currentFragment = myAdapter?.getItem(homeTabIndex)
        when (currentFragment) {
            is HomeFragment -> {
                currentFragment.notifyTopPicksAdapterFull()
            }

            else -> {

            }
        }
    }

    override fun onFailed(message: String?) {

    }

    /**
     * Reuses the exit-app layout with logout texts, and focus starts on the logout button.
     * Confirming dismisses the dialog, and the dismiss listener from showUserLogoutDialog hides
     * the shadow; logoutUser then runs.
     */
    inner class CustomDialogLogoutUser(private val c: Activity) :
        Dialog(c) {
        var btnLogout: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            btnLogout = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)

            tvTitle?.text = resources.getString(R.string.logoutt)
            tvMessage?.text = resources.getString(R.string.logout_message)
            tvPositiveButton?.text = resources.getString(R.string.logoutt)

            //Listeners
            btnLogout?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnLogout?.requestFocus()

            btnLogout?.setOnClickListener {
                this.dismiss()
                logoutUser()
            }

            btnCancel?.setOnClickListener { this.dismiss() }
        }

        /**
         * Colours the focused button's text white and the unfocused one with the theme's text
         * colour, telling the buttons apart by their layout tags "btn_exit" and "btn_cancel".
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    try {
                        val color: Int =
                            Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Yes dismisses this dialog and opens the PIN setup dialog. No stores the default PIN before
     * dismissing, and the dismiss listener from dialogParentalCodeSetupConfirmation then hides the
     * shadow.
     */
    inner class CustomDialogParentalCodeSetupConfirmation(private val c: Activity) :
        Dialog(c) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)

            tvTitle?.text = c.getString(R.string.parental_code_setup)
            tvMessage?.text = c.getString(R.string.in_order_to_restrict_block_adult_content_we_recommend_parental_pin_code_setup_do_you_want_to_set_it_now)
            tvPositiveButton?.text = c.getString(R.string.yes)
            tvNegativeButton?.text = c.getString(R.string.no)

            //Listeners
            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                this.dismiss()
                setupParentalCodeFirstTimeDialog()
            }

            btnCancel?.setOnClickListener {
                setupDefaultParentalPinCode()
                this.dismiss()
            }
        }

        /**
         * Same focus colouring as in CustomDialogLogoutUser.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    try {
                        val color: Int =
                            Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    override fun addDeviceFirebase(body: AddDeviceFirebaseCallback?) {
    }

    override fun readAnnouncementFirebase(body: ReadAnnouncementFirebaseCallback?) {
    }

    override fun getAnnouncementsFirebase(body: GetAnnouncementsSBPPanelCallback?) {
    }

    /**
     * Update dismisses the dialog, opens ImportDataActivity and finishes the dashboard. Cancel
     * hides the shadow itself, since showRefreshAllContentDialog sets no dismiss listener, and
     * moves focus to the series tab.
     */
    inner class CustomDialogRefreshAllContent(c1: Activity) : Dialog(c1) {
        private val c: Activity
        var btnRefresh: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null

        init {
            c = c1
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            //init and declare
            btnRefresh = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)

            //set static values
            if (tvTitle != null)
                tvTitle!!.text = resources.getString(R.string.update_playlist)
            if (tvMessage != null)
                tvMessage!!.text = resources.getString(R.string.are_you_sure_you_want_to_update_movies_and_series)
            if (tvPositiveButton != null)
                tvPositiveButton!!.text = resources.getString(R.string.update)

            if (btnRefresh != null)
                btnRefresh!!.onFocusChangeListener = OnFocusChangeAccountListener()
            if (btnCancel != null)
                btnCancel!!.onFocusChangeListener = OnFocusChangeAccountListener()

            if (btnRefresh != null)
                btnRefresh!!.requestFocus()

            btnRefresh?.setOnClickListener {
                this.dismiss()

                //navigate to import data screen to update list
                startActivity(Intent(this@DashboardTVActivity, ImportDataActivity::class.java))
                finish()
            }

            btnCancel?.setOnClickListener {
                binding?.viewDialogShadow?.visibility = View.GONE
                binding?.tabSeries?.requestFocus()
                this.dismiss()
            }
        }

        /**
         * Same focus colouring as in CustomDialogLogoutUser.
         */
        inner class OnFocusChangeAccountListener() : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        val primaryColor: Int = Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(primaryColor)
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(primaryColor)
                        }
                    } catch (e: Exception) {

                    }
                }
            }

        }
    }

    /**
     * OK on the notification type runs askNotificationPermission again. On the overlay type it
     * records "accepted" and opens the system overlay settings for this package. No thanks records
     * "denied" for the overlay type only. In every case the dismiss listener from
     * showDialogRuntimePermissionConfirmation continues the chain.
     */
    inner class CustomDialogRuntimePermissionConfirmation(c1: Activity, private val permissionMessage: String, private val permissionType: String) : Dialog(c1) {
        private val c: Activity
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null

        init {
            c = c1
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            //init and declare
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)

            //set static values
            tvTitle?.text = c.getString(R.string.permissionreq)
            tvMessage?.text = permissionMessage
            tvPositiveButton?.text = c.getString(R.string.ok)
            tvNegativeButton?.text = c.getString(R.string.nothanksst)

            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                this.dismiss()

                if (permissionType == "post_notifications") {
                    askNotificationPermission()
                }else if (permissionType == "draw_over_other_apps") {
                    try {
                        Common.setDrawOverOtherAppsRuntimePermissionStatusPrefs(this@DashboardTVActivity, "accepted")
                        // The action string equals Settings.ACTION_MANAGE_OVERLAY_PERMISSION, and
                        // the package URI opens this app's own entry.
                        val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + packageName))
                        startActivity(intent)
                    } catch (e: Exception) {

                    }
                }
            }

            btnCancel?.setOnClickListener {
                if (permissionType == "draw_over_other_apps") {
                    Common.setDrawOverOtherAppsRuntimePermissionStatusPrefs(this@DashboardTVActivity, "denied")
                }

                this.dismiss()
            }
        }

        /**
         * Same focus colouring as in CustomDialogLogoutUser.
         */
        inner class OnFocusChangeAccountListener() : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        val primaryColor: Int = Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(primaryColor)
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(primaryColor)
                        }
                    } catch (e: Exception) {

                    }
                }
            }

        }
    }

    /*
     * Switches the dashboard page and refreshes the fragments' adapters when a tab
     * or one of the top-right icons gains focus.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        /**
         * Dispatch is by view tag, so the layout tags must stay "search", "home", "live",
         * "movies", "series", "profile", "cv_announcement", "cv_vpn" and "cv_refresh". Pages
         * switch without smooth scrolling. Reaching a tab also refreshes neighbouring pages whose
         * AppConst refresh flags are set and resets their row indexes.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // Set on every focus gain, before any page switch.
                    AppConst.shouldAnimateFragmentOnResume = true
                    if (v?.tag == "search") {
                        AppConst.blockMasterSearchFocusFirstTime = false
                        // Search: home lists are also refreshed if
                        // AppConst.shouldRefreshHomeSectionAdapters is set.
                        binding?.viewPager2?.let { vp ->
                            vp.setCurrentItem(masterSearchTabIndex, false)
                        }
                        if (AppConst.shouldRefreshHomeSectionAdapters) {
                            AppConst.shouldRefreshHomeSectionAdapters = false
                            if (myAdapter != null && myAdapter?.getItem(homeTabIndex) != null) {
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyTopPicksAdapterFull()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterMovies()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterSeries()
                            }
                        }
                    } else if (v?.tag == "home") {
                        // Home: clears search results and the mic orb, releases the live player
                        // when AppConst.shouldReleaseLiveFragmentPlayer is set, and stops the live
                        // EPG handler.
                        binding?.viewPager2?.let { vp ->
                            vp.setCurrentItem(homeTabIndex, false)
                        }
                        try {
                            if (myAdapter != null && myAdapter?.getItem(masterSearchTabIndex) != null) {
                                (myAdapter?.getItem(masterSearchTabIndex) as MasterSearchFragment).clearMasterSearchResults(
                                    true
                                )
                                stopSearchOrb()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (AppConst.shouldReleaseLiveFragmentPlayer) {
                            try {
                                if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                    (myAdapter?.getItem(liveTabIndex) as LiveFragment).releasePlayer()
                                }
                            } catch (e: java.lang.Exception) {
                            }
                        }
                        if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                            (myAdapter?.getItem(liveTabIndex) as LiveFragment).stopEPGHandler()
                        }
                    } else if (v?.tag == "live") {
                        // Live: fetches fresh EPG and restarts its handler, refreshes the movies
                        // page when flagged, resets its row index, and refreshes home lists when
                        // flagged.
                        binding?.viewPager2?.let { vp ->
                            vp.setCurrentItem(liveTabIndex, false)
                        }
                        try {
                            if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).fetchLatestEPGAndRestartEPGHandler()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        try {
                            if (AppConst.shouldRefreshMovieFragmentAdapters) {
                                AppConst.shouldRefreshMovieFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                                    (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        try {
                            if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                                (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).resetRowIndex()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (AppConst.shouldRefreshHomeSectionAdapters) {
                            AppConst.shouldRefreshHomeSectionAdapters = false
                            if (myAdapter != null && myAdapter?.getItem(homeTabIndex) != null)
                            {
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyTopPicksAdapterFull()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterMovies()
                                (myAdapter?.getItem(homeTabIndex) as HomeFragment).refreshContinueWatchingAdapterSeries()
                            }
                        }
                    } else if (v?.tag == "movies") {
                        // Movies: zooms out category title 0, stops live playback work, refreshes
                        // the series page when flagged and resets its row index.
                        binding?.viewPager2?.let { vp ->
                            vp.setCurrentItem(moviesTabIndex, false)
                        }
                        zoomOutCategoriesTitle(0)
                        try {
                            if (AppConst.shouldReleaseLiveFragmentPlayer) {
                                try {
                                    if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                        (myAdapter?.getItem(liveTabIndex) as LiveFragment).releasePlayer()
                                    }
                                } catch (e: java.lang.Exception) {
                                }
                            }
                            if (myAdapter != null && myAdapter?.getItem(liveTabIndex) != null) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).stopEPGHandler()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        try {
                            if (AppConst.shouldRefreshSeriesFragmentAdapters) {
                                AppConst.shouldRefreshSeriesFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null)
                                {
                                    (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "series") {
                        // Series: makes the top-right icons focusable again, clears their
                        // highlight, refreshes the movies page when flagged and resets its row
                        // index.
                        binding?.viewPager2?.let { vp ->
                            vp.setCurrentItem(seriesTabIndex, false)
                        }
                        zoomOutCategoriesTitle(0)
                        makeTopRightIconsFocusableOnProfileFragmentOpening(true)
                        focusOnAnnouncementIcon(false)
                        focusOnRefreshIcon(false)
                        focusOnVPNIcon(false)
                        try {
                            if (AppConst.shouldRefreshMovieFragmentAdapters) {
                                AppConst.shouldRefreshMovieFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                                    (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (myAdapter != null && myAdapter?.getItem(moviesTabIndex) != null) {
                            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "profile") {
                        // Profile: the icons lose focusability while the panel opens, and
                        // showProfileFragment then blocks pager and header focus.
                        makeTopRightIconsFocusableOnProfileFragmentOpening(false)
                        focusOnAnnouncementIcon(false)
                        focusOnRefreshIcon(false)
                        focusOnVPNIcon(false)
                        showProfileFragment()
                        try {
                            if (AppConst.shouldRefreshSeriesFragmentAdapters) {
                                AppConst.shouldRefreshSeriesFragmentAdapters = false
                                if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                                    (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFullAdapter()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "cv_announcement") {
                        // The top-right icons only change highlight and reset the series row
                        // index; the page stays the same.
                        focusOnAnnouncementIcon(true)
                        focusOnVPNIcon(false)
                        focusOnRefreshIcon(false)
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "cv_vpn") {
                        focusOnAnnouncementIcon(false)
                        focusOnRefreshIcon(false)
                        focusOnVPNIcon(true)
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    } else if (v?.tag == "cv_refresh") {
                        focusOnRefreshIcon(true)
                        focusOnAnnouncementIcon(false)
                        focusOnVPNIcon(false)
                        if (myAdapter != null && myAdapter?.getItem(seriesTabIndex) != null) {
                            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).resetRowIndex()
                        }
                    }
                } catch (e: java.lang.Exception) {
                }
            } else if (v?.tag == "cv_announcement") {
                // When the announcement icon loses focus, all three highlights are cleared.
                focusOnAnnouncementIcon(false)
                focusOnRefreshIcon(false)
                focusOnVPNIcon(false)
            }
        }
    }

}
