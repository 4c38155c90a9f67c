package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Main TV dashboard. It also serves as the callback target for back presses from dialogs, the
 * first-time parental code setup, and Firebase events.
 */
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog, FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {

    companion object {
        /**
         * Runs once the fragment has fully loaded. hideShimmer() already sets
         * shouldDPADListenEvents, so the second assignment here changes nothing.
         */
        private fun onFragmentLoadedCompletely(activity: DashboardTVActivity) {
            activity.hideShimmer()
            activity.shouldDPADListenEvents = true
        }

        /**
         * Firebase is used only in Firebase storage mode. Its errors are swallowed so that the
         * local fetch below always runs.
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
    }

    private var binding: ActivityDashboardTvBinding?=null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    private var ref: DatabaseReference? = null
    var myAdapter: DashboardTVAdapter? = null
    var isHomeFragmentEmpty = false
    var context: Context? = null
    private var shouldDPADListenEvents: Boolean = false
    /**
     * Adapter position of the home page. The getItem(homeTabIndex) results are type-checked, so a
     * non-HomeFragment at this position is skipped rather than cast.
     */
    private var homeTabIndex = 1


    /**
     * Reveals the pager and enables header focus only after loading. Focus listeners are attached
     * here so they do not fire while the shimmer is showing.
     */
    private fun hideShimmer() {
        binding?.shimmerLayout?.visibility = View.GONE
        binding?.shimmerLayout?.stopShimmer()
        shouldDPADListenEvents = true
        binding?.viewPager2?.visibility = View.VISIBLE
        binding?.cvProfile?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        binding?.containerHeader?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        makeDashboardTopRightIconsFocusable(true)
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
        // With no home content, initial focus goes to the Live tab instead of Home.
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
            // A slider failure is swallowed so that the Home tab still gets focus.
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
            // Refs let the IO block hand results back. The defaults (empty code, "set" = true)
            // mean the setup dialog appears only if the load reports that no code is set.
            val parentalCodeStored = Ref.ObjectRef<String>()
            parentalCodeStored.element = ""
            val isParentalCodeSet = Ref.BooleanRef()
            isParentalCodeSet.element = true
            // The load runs on IO. The dialogs below are shown only after returning to Main.
            withContext(Dispatchers.IO) {
                loadParentalCodeState(activity, loginUsername, parentalCodeStored, isParentalCodeSet)
            }
            if (!isParentalCodeSet.element) {
                activity.dialogParentalCodeSetupConfirmation()
            } else {
                activity.askNotificationPermission()
            }
            // This runs in both branches, after the parental dialog or the permission request has
            // been started.
            activity.checkIntentDataAndShow()
        }
    }


    private fun logoutUser() {
        val activity = this@DashboardTVActivity
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Requires a non-null app type. A null here throws before the loader is shown.
            val appType = Common.getCurrentAPPType(activity)!!
            val userId = Common.getUserID(activity)
            activity.showProgressLoader(activity, activity.getString(R.string.please_wait))
            withContext(Dispatchers.IO) {
                requestLogout(userId, appType)
            }
            // Login, settings and playlist-icon preferences are cleared once the request returns,
            // whatever its outcome.
            loginPreferencesSharedPref?.edit()?.clear()?.apply()
            settingsPreferencesSharedPref?.edit()?.clear()?.apply()
            val sharedPreferences = activity.getSharedPreferences(AppConst.PLAYLIST_ICON_PREFERENCES, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.clear()?.apply()
            Common.setCacheClearCount(0, activity.context)
            // A count of 0 means the user is no longer stored, which is the only case that counts
            // as a logout. A null repo or a non-zero count shows an error, with the preferences
            // already cleared.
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
     * Unlike makeDashboardTopRightIconsFocusable, this never changes the profile card. The
     * announcement icon is changed only when HARDCODED is false. Each value is written only when
     * it differs.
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


}
