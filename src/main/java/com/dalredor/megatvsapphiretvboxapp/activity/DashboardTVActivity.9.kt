package com.dalredor.megatvsapphiretvboxapp.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SpeechOrbViewCustom
import com.dalredor.megatvsapphiretvboxapp.viewmodel.CustomViewModelClass
import com.google.gson.JsonElement
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog, FirstTimeParentalCodeSetupDialogCallback,
    FirebaseInterface {
    private var binding: ActivityDashboardTvBinding? = null
    var ref: DatabaseReference? = null
    var singleValueEventListener: ValueEventListener? = null
    var context: Context? = null
    var fadeIn: Animation? = null
    var fadeOut: Animation? = null
    var isLoadingMoviesContent = true
    var isLoadingSeriesContent = true

    /**
     * Fixed adapter positions: the live, movie and series lookups below assume tabs 2, 3 and 4
     * hold those fragments, and fall back to default values when they do not.
     */
    private var liveTabIndex = 2
    private var moviesTabIndex = 3
    private var seriesTabIndex = 4

    private var childFragment: ProfileFragment? = null


    private lateinit var mSpeechOrbView: SpeechOrbViewCustom

    private var mSearchTextEditor: EditText? = null

    private var loginPreferencesSharedPref: SharedPreferences? = null

    var myAdapter: DashboardTVAdapter? = null
    private val loadedFragments: ArrayList<String> = ArrayList()


    lateinit var userName: String
    lateinit var password: String
    lateinit var serverURL: String
    lateinit var serverProtocol: String
    lateinit var serverPortHttpS: String
    lateinit var serverPortHttp: String
    lateinit var serverPortRMTP: String
    lateinit var rootNode: String
    private lateinit var localBroadcastReceiverFromPlayerScreen: BroadcastReceiver
    override fun getLastUpdateChanges(body: GetLastUpdatedTimeCallback?) {
        if (body != null) {
            // Only a success result, in any letter case, with a non-empty last-update value
            // reaches the comparison.
            if (body.result.equals("success", ignoreCase = true)) {
                if (!body.lastupdate.isNullOrEmpty()) {
                    if (!Common.getLastUpdateTime(context).isNullOrEmpty()) {
                        // The comparison result is not acted on.
                        Common.getLastUpdateTime(context).contains(body.lastupdate!!)
                    }
                }
            }
        }
    }

    override fun getSBPVPNUrl(jsonElement: JsonElement?) {

    }


    fun getSelectedChannelStreamID(): String? {
        // Returns an empty string, not null, when the live tab holds no LiveFragment.
        return if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment)
                .getCurrrentlyPlayingChannelStreamID()
        } else {
            ""
        }
    }

    fun getSelectedLiveCategoryID(): String {
        // The fallback category ID is "0" when the live tab holds no LiveFragment.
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

    fun handleCategoryClick(
        liveStreamCategoryID: String?,
        liveStreamCategoryName: String?,
        shouldLockCategory: String,
        adapterType: String
    ) {
        try {
            // Only the exact value "vod" goes to the movies tab; any other adapter type, including
            // an unknown one, goes to the series tab.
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

    fun hideDialogShadow() {
        if (binding?.viewDialogShadow != null) {
            // Changes visibility only when the shadow is currently visible.
            if (binding?.viewDialogShadow!!.visibility == View.VISIBLE) {
                binding?.viewDialogShadow?.visibility = View.GONE
            }
        }
    }

    fun hideHeaderSection() {
        binding?.containerHeader?.visibility = View.GONE
        binding?.cvProfile?.visibility = View.GONE
        binding?.ivLogo?.visibility = View.GONE
        binding?.cvAnnouncement?.visibility = View.GONE
        binding?.cvVpn?.visibility = View.GONE
        binding?.cvRefresh?.visibility = View.GONE
        binding?.announcementDot?.visibility = View.GONE
    }

    fun hideLoader() {
        try {
            // Only movie and series tabs have a loader to hide; a null binding throws on the
            // forced unwrap and is swallowed by the catch.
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

    fun hideProfileFragment() {
        // Focus is restored before the removal, so if childFragment is null the focus stays
        // unblocked while the full shadow stays visible.
        try {
            makeTopRightIconsFocusableOnProfileFragmentOpening(true)
            Common.unBlockFocus(binding?.viewPager2)
            Common.unBlockFocus(binding?.containerHeader)
            // Right-to-left locales slide the profile panel out to the left; others slide it out
            // to the right.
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

    fun initializeSpeechRecognizer(mSearchText: EditText, searchOrb: SpeechOrbViewCustom) {
        mSpeechOrbView = searchOrb
        mSearchTextEditor = mSearchText
        // Check if user has given RECORD_AUDIO permission
        if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Below Android M, permissions are granted at install time, so no runtime request is
            // possible.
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

    fun isChannelsRecycelerviewLoadedCompletely(): String {
        // Returns the string "false" rather than a Boolean, so callers must compare text.
        return if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).isChannelsRecyclerviewLoadedSuccessfully()
        } else {
            "false"
        }
    }

    fun isFragmentLoadedCompletely(str: String) {
        loadedFragments.add(str)
        // Fires only when the list holds exactly two entries and neither is empty; a third report,
        // or an empty name among the first two, means the callback never runs, and repeated names
        // count toward the two.
        if (loadedFragments.size == 2 && !loadedFragments.contains("")) {
            // Runs on the main looper after 200 ms rather than right away.
            Handler(Looper.getMainLooper()).postDelayed({ onFragmentsLoadedDelayed() }, 200)
        }
    }

    fun isPlayerInFullScreen(): Boolean {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            return (myAdapter?.getItem(liveTabIndex) as LiveFragment)
                .isPlayerInFullScreen()
        }
        return false
    }

    fun loadAppContent() {
        val appStoragePrefMode: String? = Common.getAppStoragePreferenceMode(context)
        // The player-screen receiver is registered only in local storage mode and must be
        // initialized before this call.
        if (appStoragePrefMode == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            val intentFilter1 = IntentFilter(AppConst.ACTION_UPDATE_RECENTLY_PLAYED_MOVIE_INFO)

            LocalBroadcastManager.getInstance(this)
                .registerReceiver(localBroadcastReceiverFromPlayerScreen, intentFilter1)
        }

        // Posted so content loading runs on a later main-loop turn, after the current work
        // finishes.
        Handler(Looper.getMainLooper()).post { onAppContentPosted() }
    }

    fun loadDescriptionInSideBox(
        name: String, desc: String, startTimeString: String,
        stopTimeString: String, epgPercentage: Int
    ) {
        // Unlike hideLoader, nothing catches the forced unwrap here, so binding must be set.
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment)
                .loadDescriptionInSideBox(name, desc, startTimeString, stopTimeString, epgPercentage)
        }
    }
}
