package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.tasks.Task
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
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.presenter.FirebasePresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.utils.VPNConnectivityHelper
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlin.system.exitProcess

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {
    private var binding: ActivityDashboardTvBinding? = null
    private var deviceName: String? = null
    private var userName: String = ""

    internal var context: Context? = null

    internal var myAdapter: DashboardTVAdapter? = null

    private var homeTabIndex = 1
    private var liveTabIndex = 2
    private var moviesTabIndex = 3
    private var seriesTabIndex = 4

    private var drawablePositionInt = 0

    private var vpnConnectivityHelper: VPNConnectivityHelper? = null

    //For Firebase Push Notifications
    private var firebasePresenter: FirebasePresenter? = null
    private var rvAnnouncements: DpadRecyclerView? = null
    /**
     * Items 1 to 4 are asked for by fixed index. An item of a different type, or a null adapter,
     * is skipped so no cast can fail.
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





    internal fun removeFirst6Movies(recentlyAddedMoviesList: ArrayList<LiveStreamsDBModel>?) {
        try {
            if (recentlyAddedMoviesList != null && !recentlyAddedMoviesList.isEmpty()) {
                // Lists of 15 or fewer items are left untouched. Longer ones lose exactly six head
                // items, e.g. 20 become 14. The list is changed in place, so callers see the
                // shorter list.
                if (recentlyAddedMoviesList.size > 15) {
                    // 0..5 is inclusive, six passes. Each removes index 0, so the next item slides
                    // into the head.
                    for (i in 0..5) {

                        recentlyAddedMoviesList.removeAt(0)
                    }
                }
            }


        } catch (e: Exception) {
        }
    }

    /**
     * Same rule as removeFirst6Movies: more than 15 entries means the first six go. Null, empty or
     * short lists stay as they are, and any exception is swallowed.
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

    private fun setupAnnouncementsRecyclerViewInsidePopupWindow() {
        try {


            // 1) Extra layout space at the start: half of the list width
            rvAnnouncements?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                // Before the first layout the width is 0, so no extra start space is reserved yet.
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

            // A zero margin and a 0.5 fraction keep the focused announcement centred in the list.
            val alignment = ParentAlignment(
                ParentAlignment.Edge.MIN_MAX,
                marginPx,
                0.5.toFloat(), // centered
                true,
                false
            )
            rvAnnouncements?.setParentAlignment(alignment, true)

            val interpolator = android.view.animation.LinearInterpolator()
            rvAnnouncements?.setSmoothScrollBehavior(AnnouncementsSmoothScrollBehavior(interpolator))

            rvAnnouncements?.setHasFixedSize(true)
            rvAnnouncements?.setFocusOutAllowed(false, true)
            rvAnnouncements?.setFocusOutSideAllowed(false, false)

            rvAnnouncements?.addOnLayoutCompletedListener(AnnouncementsScrollListener())


        } catch (ex: Exception) {

        }

    }

    private fun setupClickListeners() {
        binding?.cvAnnouncement?.setOnClickListener {
            val announcementsList = Common.getAnnouncementsList(context)
            // A null or empty list shows a toast instead of opening an empty popup.
            if (!announcementsList.isNullOrEmpty()) {
                showAnnouncementsPopupView(binding?.cvAnnouncement)
            } else {
                Common.showLongToast(context, getString(R.string.no_announcement_available))
            }
        }

        binding?.cvRefresh?.setOnClickListener {
            // The refresh dialog is reached through context, so nothing happens until context is
            // set to this activity.
            if (context != null && context is DashboardTVActivity) {
                (context as DashboardTVActivity).showRefreshAllContentDialog()
            }
        }
        binding?.cvVpn?.setOnClickListener {
            vpnConnectivityHelper?.handleVPNButtonClickOnDashboard()
        }
    }


    private fun setupPlaylistIcon() {
        try {
            // drawablePositionInt picks the fallback icon from the profile_icons array.
            val array = resources.obtainTypedArray(R.array.profile_icons)
            val actual = array.getDrawable(drawablePositionInt)
            if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                // The picture file is used only when its record says it exists and its path is a
                // regular file. Otherwise the bundled icon is shown.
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
                    // Exactly one of the two profile views is visible at a time: the picture view
                    // for a stored file, the icon view otherwise.
                    binding?.ivProfile?.visibility = View.GONE
                    binding?.ivProfileImage?.visibility = View.VISIBLE
                    // The memory cache is skipped, so each call reads the picture again rather
                    // than reusing a copy held in memory. The non-null assertion throws if binding
                    // is null, and the catch below ends the call.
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
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide go on with its normal failure
                                // handling.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide put the drawable into the view
                                // itself.
                                return false
                            }
                        })
                        .into(binding?.ivProfileImage!!)

                } else {


                    binding?.ivProfile?.visibility = View.VISIBLE
                    binding?.ivProfileImage?.visibility = View.GONE
                    binding?.ivProfile?.setImageDrawable(actual)
                    array.recycle()
                }

            } else {
                binding?.ivProfile?.visibility = View.VISIBLE
                binding?.ivProfileImage?.visibility = View.GONE
                binding?.ivProfile?.setImageDrawable(actual)
                array.recycle()

            }
        } catch (ex: Exception) {
        }
    }

    companion object {

        private fun hideDialogShadow(activity: DashboardTVActivity, p1: DialogInterface) {
            // The shadow is hidden only when it is showing, and a missing binding leaves it alone.
            if (activity.binding?.viewDialogShadow != null &&
                activity.binding?.viewDialogShadow?.visibility == View.VISIBLE
            ) {
                activity.binding?.viewDialogShadow?.visibility = View.GONE
            }
        }

        /**
         * Both outcomes lead to the draw-over-other-apps request.
         */
        private fun handlePermissionResult(activity: DashboardTVActivity, p0: Boolean): Unit {
            if (p0) {

                activity.askDrawOverOtherAppsPermissions()

            } else {

                activity.askDrawOverOtherAppsPermissions()
            }
        }

        private fun finishAppAndExit(activity: DashboardTVActivity) {
            // Every activity in the task is finished before the process is killed. Exit code 0
            // marks a normal end.
            activity.finishAffinity()
            exitProcess(0)
        }

        private fun handleFcmTokenResult(activity: DashboardTVActivity, p1: Task<String>) {
            // On failure only a warning is logged, and nothing is registered until another token
            // result arrives.
            if (!p1.isSuccessful) {
                SmartersLog.w(
                    "loggg",
                    "Fetching FCM registration token failed - " + p1.exception
                )
                return
            }

            // Get new FCM registration token
            val token: String? = p1.result

            // Only a non-empty token reaches the panel. With nothing stored, the inequality holds
            // for any non-empty token. With a stored value, the first check passes.
            if (!token.isNullOrEmpty() && (!Common.getFirebaseToken(activity)
                    .isNullOrEmpty() || Common.getFirebaseToken(activity) != token)
            ) {
                // SimpleDateFormat uses the device's default time zone and locale, so the
                // year-month can differ from the server's near a month boundary.
                val currentDate = Date()

                // Specify the format you want
                val dateFormat = SimpleDateFormat("yyyy-MM")

                // Format the date according to the specified format
                val formattedDate = dateFormat.format(currentDate)

                Common.GetRandomNumber()
                // The key is the MD5 of username, salt, random number and the year-month string,
                // joined with "*". The same year-month value is sent alongside, so both use one
                // clock reading.
                val authKey = Common.md5(
                    AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + Common.getRandomNumber() + "*" + formattedDate
                )

                // deviceName may still be null here and is passed as it stands.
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
    }
}
