package com.dalredor.megatvsapphiretvboxapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.PopupWindow
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.AnnouncementsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SpeechOrbViewCustom
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog, FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {

    private var binding: ActivityDashboardTvBinding? = null
    private lateinit var mSpeechOrbView: SpeechOrbViewCustom
    var context: Context? = null
    var myAdapter: DashboardTVAdapter? = null
    private var progressDialog: CustomDialogProgressLoader? = null
    /**
     * These are adapter positions for the live, movies and series tabs. They must match the page
     * order in DashboardTVAdapter or the forwarding methods below become no-ops.
     */
    private var liveTabIndex: Int = 2
    private var moviesTabIndex: Int = 3
    private var seriesTabIndex: Int = 4
    private var tvEmptyAnnouncements: TextView? = null
    private var rvAnnouncements: DpadRecyclerView? = null
    private var btnViewAll: TextView? = null
    private var popupWindowAnnouncements: PopupWindow? = null
    private var announcementsAdapterPopupWindow: AnnouncementsAdapter? = null
    private var childFragment: ProfileFragment? = null
    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null

    class CustomDialogProgressLoader(c: Activity, val message: String) :
        Dialog(c) {
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val progressMessage = findViewById<TextView>(R.id.progress_message)
            // An empty message keeps the layout's default text.
            if (message.isNotEmpty()) progressMessage.text = message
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
        // This must run after cvAnnouncement is made visible, because updateAnnouncementBadge only
        // shows the dot while that button is visible.
        updateAnnouncementBadge()
    }

    fun showProfileFragment() {
        try {
            // The profile opens only when it is not already open, so repeated calls do not stack
            // profile fragments.
            if (!checkProfileFragmentIsOpen()!!) {
                //Stop Slider Handler
                val homeFragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)
                // The home slider is stopped before the overlay covers it, so it does not keep
                // cycling behind the profile.
                if (homeFragment is HomeFragment) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).stopSliderHandler()
                }
                // Block focus to ViewPager entirely
                Common.blockFocus(binding?.viewPager2)
                // Block focus to the header
                Common.blockFocus(binding?.containerHeader)
                // The shadow and the focus blocks keep D-pad navigation from reaching the pager or
                // header behind the profile panel.
                binding?.viewFullShadow?.visibility = View.VISIBLE
                val profileFragment = ProfileFragment()
                childFragment = profileFragment
                profileFragment.setMainBinding(binding)
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                // In RTL locales the panel slides in from the left, otherwise from the right. The
                // same animation is used for enter and exit.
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

    fun showProgressLoader(
        activity: Activity, message: String
    ) {
        try {
            // Each call replaces the stored dialog reference, so only the most recent loader is
            // kept.
            progressDialog = CustomDialogProgressLoader(activity, message)
            progressDialog!!.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
            // Returning true for BACK consumes it while loading. Other keys pass through.
            progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Consume the back key while loading
                    return keyCode == KeyEvent.KEYCODE_BACK
                }
            })
        } catch (_: Exception) {
        }
    }

    fun showRefreshAllContentDialog() {
        // Show shadow behind the dialog
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val dialog = CustomDialogRefreshAllContent(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // BACK is consumed, and the dialog is also non-cancelable, so it cannot be dismissed with
        // the remote's back key.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })
    }

    fun showUserLogoutDialog() {
        // Show shadow behind the dialog
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val dialog = CustomDialogLogoutUser(this)
        // The dialog is cancelable, so BACK closes it. The dismiss listener then hides the shadow.
        dialog.setCancelable(true)
        dialog.show()
        dialog.setOnDismissListener {
            binding?.viewDialogShadow?.visibility = View.GONE
        }
    }

    fun stopSearchOrb() {
        try {
            // stop() is called only while the orb is playing.
            if (mSpeechOrbView.isPlaying) mSpeechOrbView.stop()
        } catch (_: Exception) {
        }
    }

    fun updateAnnouncementBadge() {
        // In HARDCODED mode the announcement button is hidden, so the badge is never touched.
        if (AppConst.HARDCODED) return
        try {
            val announcementsList = Common.getAnnouncementsList(this)
            var unseenCount = 0
            if (announcementsList.isNotEmpty()) {
                // Only entries whose seen is 0 count as unseen. Null entries are never counted.
                unseenCount = announcementsList.count { it?.seen == 0 }
            }
            if (unseenCount > 0) {
                if (binding?.cvAnnouncement?.visibility == View.VISIBLE) {
                    binding?.announcementDot?.startAnimation(fadeIn)
                    binding?.announcementDot?.visibility = View.VISIBLE
                    binding?.tvAnnouncementCount?.text = "$unseenCount"
                }
            } else {
                // The fade-out only plays when the dot is currently visible, so repeated calls
                // with zero unseen do not replay the animation.
                if (binding?.announcementDot?.visibility == View.VISIBLE) {
                    binding?.announcementDot?.startAnimation(fadeOut)
                    binding?.announcementDot?.visibility = View.GONE
                }
            }

            // Update popup window's RecyclerView if it's open
            if (announcementsList.isNotEmpty() && popupWindowAnnouncements?.isShowing == true) {
                rvAnnouncements?.visibility = View.VISIBLE
                tvEmptyAnnouncements?.visibility = View.GONE
                // "View all" appears only above four entries. For example, 5 announcements show it
                // and 4 hide it.
                if (announcementsList.size > 4) btnViewAll?.visibility = View.VISIBLE
                else btnViewAll?.visibility = View.GONE
                // A new adapter is built only when none exists or the current one reports zero
                // items. Otherwise the existing adapter is refreshed in place.
                if (announcementsAdapterPopupWindow?.itemCount == null || announcementsAdapterPopupWindow?.itemCount!! <= 0) {
                    val adapter = AnnouncementsAdapter(context, "popup")
                    announcementsAdapterPopupWindow = adapter
                    rvAnnouncements?.adapter = announcementsAdapterPopupWindow
                } else announcementsAdapterPopupWindow?.notifyDataSetChanged()
                Handler(Looper.getMainLooper()).postDelayed({
                }, 250)
            } else {
                // If the list becomes empty while the popup is open, the popup is closed rather
                // than left showing an empty list.
                if (popupWindowAnnouncements?.isShowing == true) popupWindowAnnouncements?.dismiss()
            }
        } catch (_: Exception) {
        }
    }

    fun updateCurrentChannelStatusInLiveFragmentSmallEPGWindow(liveChannel: LiveStreamsDBModel?) {
        // The call is forwarded only if the page at that index really is a LiveFragment. Otherwise
        // nothing happens.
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

    fun updateMovieFavoritesInAdapterFromLocalDB(
        categoryID: String?, streamID: String?, calledFrom: String, position: Int
    ) {
        // MoviesFragment takes calledFrom first, so the arguments are reordered here.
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

    fun updateSeriesFavoritesInAdapterFromLocalDB(
        categoryID: String?, streamID: String?, calledFrom: String, position: Int
    ) {
        // SeriesFragment takes calledFrom first, so the arguments are reordered here.
        val seriesFragment = myAdapter?.getItem(seriesTabIndex)
        if (seriesFragment is SeriesFragment) {
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).updateSeriesFavoritesInAdapterFromLocalDB(
                calledFrom, categoryID, streamID, position
            )
        }
    }
}
