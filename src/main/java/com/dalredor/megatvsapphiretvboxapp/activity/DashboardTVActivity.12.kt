package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {

    var context: Context? = null
    private var binding: ActivityDashboardTvBinding? = null

    private lateinit var localBroadcastReceiverSliderContentDownloadStatus: BroadcastReceiver

    private var shouldDPADListenEvents = true

    var myAdapter: DashboardTVAdapter? = null

    var isHomeFragmentEmpty = false


    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // While this flag is false every key-up is consumed here, so neither the current fragment
        // nor the superclass sees it.
        if (!shouldDPADListenEvents) return true

        // Only a LiveFragment page gets key-ups forwarded. A null binding or ViewPager2 throws at
        // the !! before any forwarding.
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment)
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).onKeyUp(
                keyCode,
                event
            )

        // The superclass still handles the key even after LiveFragment has, because the fragment's
        // return value is ignored.
        return super.onKeyUp(keyCode, event)

    }


    override fun onParentalCodeSetupSuccess() {
        showProgressLoader(this, getString(R.string.please_wait))

        // The flag and the map are reset before the block step below, so it starts from an empty
        // map.
        AppConst.needToCheckAdultBlockStatus = false

        AppConst.adultContentMap.clear()

        Common.showLongToast(
            this,
            getString(R.string.pin_code_updated_successfully)
        )

        blockCategoriesAndNotifyAdapters(true)
    }

    override fun onParentalCodeSetupCancel() {
        AppConst.adultContentMap.clear()
        // A cancelled setup still leaves a default PIN in place.
        setupDefaultParentalPinCode()

        // With an empty home page, focus goes to the Live tab so it does not land on a page with
        // nothing in it.
        if (isHomeFragmentEmpty) {
            binding?.tabLive?.requestFocus()
        } else {
            binding?.tabHome?.requestFocus()

        }
    }

    override fun onPause() {
        super.onPause()

        // Each cleanup step has its own try, so a failure in one never skips the other.
        try {
            binding?.shimmerLayout?.stopShimmer()
        } catch (e: Exception) {

        }

        // If the receiver was never assigned, the lateinit access throws and is swallowed here.
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localBroadcastReceiverSliderContentDownloadStatus)
        } catch (e: Exception) {
        }
    }


    override fun onPositiveButtonClickedFromDialog() {
        Common.disconnectVPNIfRunning(context)

        val activity: DashboardTVActivity = this

        // The dashboard finishes after the next screen starts, so Back does not return to it.
        Handler(Looper.getMainLooper()).postDelayed({
            Intent(activity, ActivateInitialActivity::class.java).also {
                startActivity(it)
            }
            finish()
        }, 300L)
    }

    fun onReceiveFocusedItemIndexFromSliderAdapter(index: Int, type: String) {

        // Any type other than "movies" takes the series branch. The index is dropped unless the
        // current page matches.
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
     * Only Home, Movies and Series pages take row indexes; other pages ignore them.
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

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // An empty result, as when the request is interrupted, counts as denied. Only the
            // first permission is checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecognizer()
            } else {
                Common.showToast(this, getString(R.string.permission_denied))
            }
        }
    }


}
