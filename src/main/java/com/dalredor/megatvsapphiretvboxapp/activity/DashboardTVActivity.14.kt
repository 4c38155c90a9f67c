package com.dalredor.megatvsapphiretvboxapp.activity

import okhttp3.OkHttpClient
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.speech.SpeechRecognizer
import android.view.View
import android.view.animation.Animation
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.model.PasswordDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogSetupParentalPin

import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class DashboardTVActivity : BaseActivity(),
    OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback,
    FirebaseInterface {

    var APK_UPDATED_ON_FIRST_TIME: Boolean = false

    var binding: ActivityDashboardTvBinding? = null

    @JvmField
    var context:Context?=null
    var ref: DatabaseReference? = null
    lateinit var userName: String
    lateinit var password: String
    lateinit var serverURL: String
    lateinit var serverProtocol: String
    lateinit var serverPortHttpS: String
    lateinit var serverPortHttp: String
    lateinit var serverPortRMTP: String
    lateinit var rootNode: String

    var singleValueEventListener: ValueEventListener? = null

    var isLoadingMoviesContent: Boolean = true

    var isLoadingSeriesContent: Boolean = true

    var fadeIn: Animation? = null
    var fadeOut: Animation? = null

    /**
     * These are fixed adapter positions; the is-checks below turn a mismatch into a no-op rather
     * than a cast failure.
     */
    private var homeTabIndex: Int = 1
    private var liveTabIndex: Int = 2
    private var customDialogSetupParentalPin: CustomDialogSetupParentalPin? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var retrofit: Retrofit? = null
    private var okHttpClient: OkHttpClient? = null

    private var deviceName: String? = null
    private var mSpeechRecognizer: SpeechRecognizer? = null

    @JvmField
    var myAdapter: DashboardTVAdapter? = null

    @SuppressLint("LongLogTag")
    override fun onStop() {
        super.onStop()

        // The recognizer is destroyed on stop but the field keeps its reference.
        if (mSpeechRecognizer != null) {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer!!.destroy()
            }
        }
    }

    fun pauseRecyclerviewAnimationInMasterSearch(shouldPause: Boolean) {
        // The current page index is force-unwrapped, so binding and viewPager2 must be set before
        // this is called.
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).pauseRecyclerviewAnimation(
                shouldPause
            )
        }
    }

    fun registerDeviceOnSBPPanel() {
        // Read before the token request so the completion callback can use the stored username.
        deviceName = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        try {
            // Token retrieval is asynchronous; only exceptions thrown while starting the request
            // are caught here.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> registerDeviceOnSBPPanelLambda14(this, task) }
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

            // This is stored even when the retrofit instance already exists, so it can differ from
            // the base URL that instance was built with.
            AppConst.SERVER_URL_FOR_MULTI_USER = rawURL ?: ""

            // ── Build OkHttp client (once) ─────────────────────────────────────────
            if (okHttpClient == null) {
                // The client is built once and reused by later calls.
                okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .build()
            }

            // ── Build Retrofit client (once) ──────────────────────────────────────
            if (retrofit == null) {
                // Built only on the first successful call, so only the URL resolved at that moment
                // is used; later calls return the cached instance.
                retrofit = Retrofit.Builder()
                    .baseUrl(rawURL ?: "")
                    .client(okHttpClient!!)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build()
            }

            return retrofit

        } catch (e: Exception) {
            // Any exception during setup yields null, so callers must handle a null return.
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

    fun setupDefaultParentalPinCode() {

        // getString with a default only returns null if the stored value is null, but the !!
        // throws when the preferences object itself is null.
        val user: String =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        val obj = PasswordDBModel()
        // The default parental PIN is "0000", stored as enabled for the current user.
        obj.userPassword =
            "0000"
        obj.userDetail = user
        obj.passwordStatus = "true"
        // Requires context to be set; the !! throws otherwise.
        obj.userId = Common.getUserID(context!!)
        Common.repo?.addParentalPassword(obj)
        // Adult content blocking is switched on together with the default PIN, and the adapters
        // are refreshed to match.
        loginPreferencesSharedPref?.edit()?.putBoolean(AppConst.BLOCK_ADULT_CONTENT, true)
            ?.apply()
        hideDialogShadow()
        blockCategoriesAndNotifyAdapters(true)
    }

    fun setupParentalCodeFirstTimeDialog() {
        // The shadow is shown before the dialog so it sits behind it; the visibility check avoids
        // setting it again.
        if (binding != null && binding!!.viewDialogShadow != null
            && binding!!.viewDialogShadow!!.visibility != View.VISIBLE
        ) {
            if (binding != null) {
                binding!!.viewDialogShadow?.setVisibility(View.VISIBLE)
            }
        }
        customDialogSetupParentalPin = CustomDialogSetupParentalPin(this, this)
        // The dialog cannot be dismissed by cancel, so the key listener below decides how keys
        // such as back are handled.
        customDialogSetupParentalPin!!.setCancelable(false)
        customDialogSetupParentalPin!!.show()
        if (customDialogSetupParentalPin != null) {
            // The dismiss listener is set after show(), so it still runs for the later dismissal.
            customDialogSetupParentalPin!!.setOnDismissListener(DialogInterface.OnDismissListener { di: DialogInterface ->
                setupParentalCodeFirstTimeDialogLambda5(this, di)
            })
        }
        if (customDialogSetupParentalPin != null) {
            customDialogSetupParentalPin!!.setOnKeyListener(SetupParentalCodeFirstTimeDialogKeyListener())
        }
    }

    fun showDialogShadow() {
        if (binding != null) {
            binding!!.viewDialogShadow?.setVisibility(View.VISIBLE)
        }
    }
}
