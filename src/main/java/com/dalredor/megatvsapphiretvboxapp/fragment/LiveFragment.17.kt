package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList

/**
 * Any cast of contextt to DashboardTVActivity fails unless this fragment is attached to that
 * activity.
 */
class LiveFragment : Fragment(), ITrafficSpeedListener {

    internal var contextt: Context? = null
    internal var binding: FragmentLiveBinding? = null
    private var screenNumber = 0

    //for animation
    private var fullScreen = false
    private var fadeOut: Animation? = null
    private var currentlyFocusedChannelIndex = 0
    private val constraintSetPlayer = ConstraintSet()

    private var isChannelsRecyclerviewLoadedSuccessfully = "false"
    internal var currentCategoryIndex: Int = 0
    internal lateinit var choosedCatFromLeftList: String
    internal var leftSideCategoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter? = null
    internal lateinit var liveListDetailAvailableCategories: ArrayList<LiveStreamCategoryIdDBModel>


    /**
     * Hides the dashboard chrome and blocks focus on the side panels. Any exception silently skips
     * every step after it.
     */
    fun largeScreen() {
        try {
            fullScreen = true

            (contextt as DashboardTVActivity).binding?.containerHeader?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.containerHeader?.visibility = View.GONE

            (contextt as DashboardTVActivity).binding?.cvProfile?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.cvProfile?.visibility = View.GONE

            (contextt as DashboardTVActivity).binding?.ivLogo?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.ivLogo?.visibility = View.GONE

            // These views are only faded and blocked when their flag allows them, here and in the
            // focus blocking below.
            if (!AppConst.HARDCODED) {
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.startAnimation(fadeOut)
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.visibility = View.GONE
            }

            (contextt as DashboardTVActivity).binding?.cvRefresh?.visibility = View.GONE

            if (AppConst.ENABLE_VPN) {
                (contextt as DashboardTVActivity).binding?.cvVpn?.startAnimation(fadeOut)
                (contextt as DashboardTVActivity).binding?.cvVpn?.visibility = View.GONE
            }

            (contextt as DashboardTVActivity).binding?.announcementDot?.startAnimation(fadeOut)
            (contextt as DashboardTVActivity).binding?.announcementDot?.visibility = View.GONE

            // Focus is blocked on exactly the views hidden above, plus the category, channel and
            // EPG panels.
            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
            Common.blockFocus((contextt as DashboardTVActivity).binding?.cvProfile)
            if (!AppConst.HARDCODED) {
                Common.blockFocus((contextt as DashboardTVActivity).binding?.cvAnnouncement)
            }
            if (AppConst.ENABLE_VPN) {
                Common.blockFocus((contextt as DashboardTVActivity).binding?.cvVpn)
            }
            Common.blockFocus(binding?.clCategories)
            Common.blockFocus(binding?.clChannels)
            Common.blockFocus(binding?.clEpg)

            // 1 marks the full-screen state; fullScreen is set at the start as well.
            screenNumber = 1
            Common.animationCompleteCallback(binding?.layout)
            // Snapshots the layout's constraints at this point into constraintSetPlayer.
            constraintSetPlayer.clone(binding?.layout)
            binding?.clPlayer?.setBackgroundResource(R.color.black)

            /**
             * Rotating Icons in case of RTL
             */
            rotatePlayerIconsForRTL()

            /**
             * Show Header and Footer, then hide them after a few seconds
             */
            stopHeaderFooterRunnable()
            showHeaderFooter()

            // 5000 ms, so the header and footer stay visible for five seconds.
            autoHideAfterFewSeconds(5000)

            // Focus lands on pause while playing and on play otherwise, so the focused control
            // always changes the current state.
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.isPlaying == true) {
                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
            } else {
                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The category must be set before its channels load. The index search keeps the first match.
     * With no match or an empty list, currentCategoryIndex keeps its previous value.
     */
    fun loadLiveCategoryData(catID: String) {
        isChannelsRecyclerviewLoadedSuccessfully = "false"
        choosedCatFromLeftList = catID
        loadSelectedCategoryChannels()
        currentlyFocusedChannelIndex = 0

        try {
            if (liveListDetailAvailableCategories.isNotEmpty()) {
                for (i in 0 until liveListDetailAvailableCategories.size) {
                    if (liveListDetailAvailableCategories[i].liveStreamCategoryID == choosedCatFromLeftList) {
                        currentCategoryIndex = i
                        break
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    fun noCategoryFound() {
        // Pointing down-focus at the search field itself keeps focus there while the list is
        // hidden.
        binding?.etSearchCategories?.nextFocusDownId = R.id.et_search_categories
        binding?.noCategoryFound?.visibility = View.VISIBLE
        binding?.rvCategories?.visibility = View.GONE
    }

    fun noChannelFound() {
        // Pointing down-focus at the search field itself keeps focus there while the channel list
        // is hidden.
        binding?.etSearchChannels?.nextFocusDownId = R.id.et_search_channels
        binding?.noChannelFound?.visibility = View.VISIBLE
        binding?.rvChannels?.visibility = View.GONE
    }

    fun notifyAllLiveAdapters() {
        try {
            binding?.rvCategories?.postDelayed({
            }, 200)
        } catch (_: Exception) {
        }
    }

    fun notifyLeftSideCategoriesAdapter(position: Int) {
        try {
            // A null adapter makes this a no-op.
            leftSideCategoriesAdapter?.notifyItemChanged(position)
        } catch (_: Exception) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (_: Exception) {
        }
    }

}
