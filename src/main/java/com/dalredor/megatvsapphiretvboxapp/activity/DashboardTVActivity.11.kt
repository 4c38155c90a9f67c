package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.presenter.FirebasePresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.VPNConnectivityHelper
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase
import java.util.Date
import java.util.UUID

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {
    private var binding: ActivityDashboardTvBinding? = null
    private var childFragment: ProfileFragment? = null
    var context: Context? = null
    private var drawablePositionInt: Int = 0
    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null
    private var firebasePresenter: FirebasePresenter? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var loginType: String? = null
    var myAdapter: DashboardTVAdapter? = null
    private var oneStreamToken: String? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    private var sharedPreferenceRuntimePermissions: SharedPreferences? = null
    private var shouldDPADListenEvents: Boolean = false
    private var vpnConnectivityHelper: VPNConnectivityHelper? = null
    private var userName: String = ""
    private var password: String = ""
    private var serverURL: String = ""
    private var serverProtocol: String = ""
    private var serverPortHttpS: String = ""
    private var serverPortHttp: String = ""
    private var serverPortRMTP: String = ""
    private var drawOverOtherAppsMessage: String = ""
    private val localBroadcastReceiverFromPlayerScreen: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the dashboard opens with no transition animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardTvBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        context = this@DashboardTVActivity

        try {
            // Failing to read the mode leaves the layout's default logo in place.
            if (Common.getNightMode(this))
                binding?.ivLogo?.setImageResource(R.drawable.logo_dashboard)
            else
                binding?.ivLogo?.setImageResource(R.drawable.logo_dashboard_dark)
        } catch (e: Exception) {
        }

        binding?.cvAnnouncement?.visibility = if (!AppConst.HARDCODED) View.VISIBLE else View.GONE
        binding?.cvVpn?.visibility = if (!AppConst.ENABLE_VPN) View.GONE else View.VISIBLE

        drawOverOtherAppsMessage = getString(R.string.draw_over_other_apps_message, getString(R.string.app_name))

        try {
            // A storage choice deferred as "later" flips the mode between local and Firebase once.
            // The status is then cleared so the next launch does not flip it back.
            if (Common.checkGooglePlayServicesAvailability(context) && Common.getAppStoragePreferencesModifiedAndAcceptStatus(this) == "later"){
                if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
                    Common.setAppStoragePreferenceMode(this, AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
                } else Common.setAppStoragePreferenceMode(this, AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                Common.setAppStoragePreferencesModifiedAndAcceptStatus(this, "")
            }
        }catch (e:Exception){}

        vpnConnectivityHelper = VPNConnectivityHelper(this, binding?.ivVpn, VPNProfileDatabase(this), lifecycleScope, binding?.cvVpn,binding?.viewDialogShadow)
        if (AppConst.useCustomAppBackgrounds)
            binding?.layout?.setBackgroundResource(R.drawable.custom_bg)
        makeDashboardTopRightIconsFocusable(false)
        fadeIn = AnimationUtils.loadAnimation(this,R.anim.fade_in)
        fadeOut = AnimationUtils.loadAnimation(this,R.anim.fade_out)
        loginType = Common.getCurrentAPPType(this)
        if (loginType.equals(AppConst.TYPE_ONESTREAM_API))
            // The token is read only for the OneStream login type and stays null otherwise.
            oneStreamToken = Common.getOneStreamToken(context!!)
        firebasePresenter = FirebasePresenter(this, this)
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
        // A missing key gives an empty string, not null.
        userName = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        password = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!
        serverURL = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")!!
        serverProtocol = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")!!
        serverPortHttpS = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")!!
        serverPortHttp = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")!!
        serverPortRMTP = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")!!

        // These shared lists are emptied so entries from an earlier session are not shown before
        // this dashboard reloads them.
        AppConst.homeFragmentPosterList.clear()
        AppConst.movieFavouritesList.clear()
        AppConst.seriesFavouritesList.clear()
        AppConst.liveFavouritesList.clear()
        AppConst.movieRecentList.clear()
        AppConst.seriesRecentList.clear()
        val playlistIcon = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PLAYLIST_ICON, "")!!
        try {
            // If parsing throws, drawablePositionInt keeps 0.
            drawablePositionInt = Common.parseIntZero(playlistIcon)
        } catch (e:Exception) {
        }
        setupPlaylistIcon()
        handleBackPress()
        setupClickListeners()

        try {
            // The device UUID is created once and kept, so later launches reuse the same id.
            if (Common.getDeviceUUID(this).isNullOrEmpty())
                Common.setDeviceUUID(UUID.randomUUID().toString(), this)
        } catch (e:Exception) { }

        try {
            // Without Play Services the panel is always fetched and onCreate returns, skipping
            // device registration and the interval check below.
            if (!Common.checkGooglePlayServicesAvailability(this)) {
                fetchAllPublishedDataFromSBPPanel("onCreate")
                return
            }
            try {
                // Registers on the panel only while no Firebase token is stored, so this runs
                // until a token has been saved.
                if (Common.getFirebaseToken(this).isNullOrEmpty())
                    registerDeviceOnSBPPanel()
            } catch (e:Exception) { }

            // Measured in hours, to match the panel's request interval.
            val timeDifference = Common.getTimeDifference(Date().time, Common.getLastUpdatedSBPPanelTimeInMillis(this), "hours")
            try {
                // Refresh from the panel only when an update is pending or the request interval has passed
                if (!Common.getSBPPanelAPIUpdateStatus(this)
                    && (Common.getLastUpdatedSBPPanelTimeInMillis(this) == 0L
                            || timeDifference <= Common.getNextRequestTimeInHoursFromPanel(this).toLong())) {
                    // Uses existing content only when no update is pending and either the panel
                    // was never contacted (time 0) or the panel's interval has not passed. With an
                    // interval of 24 hours, 5 hours since the last update loads content, while 30
                    // hours fetches again.
                    loadAppContent()
                } else fetchAllPublishedDataFromSBPPanel("onCreate")
            }catch (e:Exception){
                // Any failure while deciding falls back to the content already stored rather than
                // a network fetch.
                loadAppContent()
            }
        } catch (e:Exception)  {
            println("error ${e.message}")
        }
    }

    override fun onDestroy() {
        // Unregistering happens only in local storage mode. The try keeps a failing unregister
        // from stopping the rest of teardown.
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL){
            try {
                LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(localBroadcastReceiverFromPlayerScreen)
            }catch (e:Exception){}
        }
        // References are released and the helper dropped before super.onDestroy, so nothing is
        // held after the activity goes.
        vpnConnectivityHelper?.apply {
            cleanUpRefs()
            vpnConnectivityHelper = null
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The flag starts false, so every key is swallowed with a loading toast until it is set.
        if (!shouldDPADListenEvents) {
            Common.showToast(this,getString(R.string.loading_playlist))
            return true
        }
        // An open profile fragment takes every key first. An exception there reports the key as
        // unhandled instead of crashing.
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

        // With no adapter or an unknown page type, the key gets default activity handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The shown page is the adapter item at the pager's current index. It is null when no adapter
     * is set.
     */
    private fun currentPageFragment() = myAdapter?.getItem(binding!!.viewPager2.currentItem)
}
