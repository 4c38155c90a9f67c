package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.facebook.shimmer.ShimmerFrameLayout
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.AnnouncementsAdapter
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
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dashboard screen that hosts the tabbed pager, the announcements popup and the dimming shadow
 * behind dialogs and popups.
 */
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog, FirstTimeParentalCodeSetupDialogCallback,
    FirebaseInterface{

    private var binding: ActivityDashboardTvBinding? = null
    private var myAdapter: DashboardTVAdapter? = null
    private var context: Context? = null

    // for display announcements
    private var announcementsAdapterPopupWindow: AnnouncementsAdapter? = null
    private var popupWindowAnnouncements: PopupWindow? = null
    private var rvAnnouncements: DpadRecyclerView? = null
    private var tvEmptyAnnouncements: TextView? = null
    private var btnViewAll: TextView? = null

    @SuppressLint("ClickableViewAccessibility", "CutPasteId", "UseCompatLoadingForDrawables")
    private fun setupViewPager() {
        // Runs on the main thread because the adapter and the binding views are touched after the
        // coroutine resumes.
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
            }
            // Pages are added in a fixed order, so page indexes are search 0, home 1, live 2,
            // movies 3 and series 4. Reordering these calls changes which page each index opens.
            myAdapter = DashboardTVAdapter(supportFragmentManager, getLifecycle())
            val searchFragment = MasterSearchFragment()
            myAdapter?.addFragment(searchFragment)
            getBinding()?.tabHome?.visibility = View.VISIBLE
            getBinding()?.tabLive?.visibility = View.VISIBLE
            getBinding()?.tabMovies?.visibility = View.VISIBLE
            getBinding()?.tabSeries?.visibility = View.VISIBLE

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

            // Five pages with a limit of 5 keeps every fragment alive, so switching tabs never
            // recreates one.
            getBinding()?.viewPager2?.offscreenPageLimit = 5
            getBinding()?.viewPager2?.setAdapter(myAdapter)
        }
    }

    private fun showAnnouncementsPopupView(cvAnnouncement: LinearLayout) {
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.custom_layout_announcements_popup, null)
        val width = resources.getDimensionPixelSize(R.dimen.announcements_popup_width)
        val height = resources.getDimensionPixelSize(R.dimen.announcements_popup_height)
        // The last argument makes the popup focusable, so D-pad and back keys go to it rather than
        // to the dashboard.
        popupWindowAnnouncements = PopupWindow(popupView, width, height, true)
        rvAnnouncements = popupView.findViewById(R.id.rv_announcements)
        val shimmerLayout = popupView.findViewById<ShimmerFrameLayout?>(R.id.shimmer_layout)
        tvEmptyAnnouncements = popupView.findViewById(R.id.empty_announcements)
        btnViewAll = popupView.findViewById(R.id.btn_view_all)
        val btnExit = popupView.findViewById<TextView>(R.id.btn_exit)
        // Both views start hidden, and only the shimmer shows until the list has been checked.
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
            // "View all" appears only when there are more than four items. For example, 5 items
            // show it and 4 items hide it.
            if (getAnnouncementsSBPPanelList.size > 4) {
                btnViewAll?.visibility = View.VISIBLE
            } else {
                btnViewAll?.visibility = View.GONE
            }

            announcementsAdapterPopupWindow = AnnouncementsAdapter(context, "popup")
            rvAnnouncements?.adapter = announcementsAdapterPopupWindow

            try {
                // This is delayed 250 ms so the list has laid out its rows before the first one is
                // selected and focused.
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
        // Elevation is raised only when not hardcoded, but the dismiss listener resets it to 0 in
        // every case.
        if (!AppConst.HARDCODED) {
            binding?.cvAnnouncement?.elevation = 5f
            binding?.announcementDot?.elevation = 5f
        }
        binding?.viewDialogShadow?.visibility = View.VISIBLE

        // Every dismissal path, including the exit button and the back key, hides the shadow shown
        // above.
        popupWindowAnnouncements?.setOnDismissListener {
            binding?.cvAnnouncement?.elevation = 0f
            binding?.announcementDot?.elevation = 0f
            binding?.viewDialogShadow?.visibility = View.GONE
        }
        val xOffsetInDp = 250f
        // The x offset is converted from dp. At density 2.0, 250 dp is 500 px, and the negated
        // value shifts the popup 500 px to the left of the anchor.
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
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val constraintExitDialog =
            CustomDialogRuntimePermissionConfirmation(
                this@DashboardTVActivity,
                permissionMessage,
                permissionType
            )
        // The dialog cannot be cancelled by touch, so the key listener below is the only back-key
        // path.
        constraintExitDialog.setCancelable(false)
        constraintExitDialog.setCanceledOnTouchOutside(false)
        constraintExitDialog.show()
        // This runs on any dismissal, so pressing back also continues to onNextConfirmed.
        constraintExitDialog.setOnDismissListener {
            binding?.viewDialogShadow?.visibility = View.GONE
            onNextConfirmed()
        }
        constraintExitDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // This acts only on key release, so the dialog does not also receive the key-down.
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
        // Focus is blocked in the header and profile while loading, so the D-pad cannot reach
        // controls that are not ready.
        binding?.cvProfile?.descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding?.containerHeader?.descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // INVISIBLE keeps the pager's layout space, so the shimmer takes its place without
        // shifting the layout.
        binding?.viewPager2?.visibility = View.INVISIBLE
        binding?.shimmerLayout?.visibility = View.VISIBLE
        binding?.shimmerLayout?.startShimmer()
    }

}
