package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.TrafficSpeedMeasure

/**
 * Fragment with the live TV category and channel lists beside a player, which receives traffic
 * speed updates through ITrafficSpeedListener.
 */
class LiveFragment : Fragment(),ITrafficSpeedListener {

    private val constraintSetMain = ConstraintSet()
    private val constraintSetPlayer = ConstraintSet()
    var binding: FragmentLiveBinding? = null

    private var epgRunnable: Runnable? = null

    var currentAPPType: String? = null
    var contextt: Context? = null

    var loginPreferencesSharedPref: SharedPreferences? = null
    private lateinit var showNetworkConnectionSpeedInPlayerScreen: String
    private var trafficSpeedMeasure: TrafficSpeedMeasure? = null



    private var firebaseDBReference: DatabaseReference? = null
    private lateinit var rootNode: String


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentLiveBinding.inflate(inflater, container, false)
        try {
            // The first available context is kept, and later calls never overwrite it.
            if (contextt == null && context != null) {
                contextt = context
            }
        } catch (ignored: Exception) {
        }

        if (AppConst!!.useCustomAppBackgrounds) {
            if (binding != null && binding!!.layout2 != null) {
                binding!!.layout2.setBackgroundResource(R.drawable.custom_bg)
            }
        }

        // The first matching type wins in this order: M3U, then ONESTREAM_API, then API. A value
        // that matches none of them falls back to TYPE_API.
        currentAPPType = if (Common.getCurrentAPPType(requireContext())!!.contains(
                AppConst!!.TYPE_M3U)) {
            AppConst!!.TYPE_M3U
        } else if (Common.getCurrentAPPType(requireContext())!!.contains(
                AppConst!!.TYPE_ONESTREAM_API)) {
            AppConst!!.TYPE_ONESTREAM_API

        } else if (Common.getCurrentAPPType(requireContext())!!.contains(
                AppConst!!.TYPE_API)) {
            AppConst!!.TYPE_API

        } else {
            AppConst!!.TYPE_API
        }

        //replicate the main layout's settings into the ConstraintSet
        constraintSetMain.clone(binding?.layout2)
        //replicate the player layout's settings into the ConstraintSet
        constraintSetPlayer.clone(activity, R.layout.fragment_live_2)
        // A failure to get the database reference or root node is ignored. The favourite and
        // recent listeners are still initialised.
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst!!.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst!!.useMD5forFirebaseEncryption)!!
            } catch (ignored: Exception) {
            }

            // Pointing down-focus at the field itself keeps D-pad focus in the search box. This
            // happens only in Firebase storage mode.
            binding?.etSearchChannels?.nextFocusDownId = R.id.et_search_channels
            binding?.etSearchCategories?.nextFocusDownId = R.id.et_search_categories
            initializeLiveFavoriteValueEventListener()
            initializeLiveRecentValueEventListener()
        }

        initializeVariables()
        setupCategoryRecyclerviewForOneTime()
        setupChannelsRecyclerviewForOneTime()
        setupRelatedChannelsRecyclerviewPlayerForOneTime()

        epgRunnable = Runnable {
            if (isVisible && binding != null && binding!!.layoutRootBottomInfo.visibility == View.VISIBLE) {
                if (channelsListAdapter != null) {
                    channelsListAdapter!!.notifyDataSetChanged()
                }
                try {
                    val epgTimetableNumbersList =
                        Common.getTimeTableNumberListLiveStreamForLandscape(requireActivity())
                    if (binding != null) {
                        if (binding!!.tvChannelTitle != null) {
                            Common.setTextViewTypefaceNomral(
                                requireContext(),
                                binding!!.tvChannelTitle)
                            Common.setTextViewStyle(requireContext(),
                                binding!!.tvChannelTitle,
                                AppConst!!.FONT_STYLE_NAME)
                            // A title that is empty or made only of whitespace is replaced by the
                            // dash placeholder. Any other title is kept as is.
                            binding!!.tvChannelTitle.text =
                                if (binding!!.tvChannelTitle.text.toString().replace("\\s".toRegex(), "")
                                        .isNotEmpty()
                                ) binding!!.tvChannelTitle.text.toString() else "- - - - - -"
                        }
                        if (binding!!.tvProgramSchedule != null) {
                            Common.setTextViewTypefaceNomral(
                                requireContext(),
                                binding!!.tvProgramSchedule)
                            Common.setTextViewStyle(requireContext(),
                                binding!!.tvProgramSchedule,
                                AppConst!!.FONT_STYLE_NAME)

                            // A position of -1 means no channel is selected in the player, so the
                            // schedule shows the nil EPG text.
                            if (currentlySelectedPositionLivePlayer != -1) {

                                // Recents and catch-up read the programme data from the stored
                                // current stream and EPG event rather than from a list position.
                                // If either is null, the schedule text is left unchanged.
                                if (currentLiveCategoryID == AppConst!!.RECENTS_CATEGORY_ID || currentLiveCategoryID == AppConst!!.CATCHUP_CATEGORY_ID) {
                                    if (currentLiveStreamDBModel != null && currentEPGEvent != null) {
                                        try {
                                            Common.getProgramsData(currentLiveStreamDBModel!!.xmltvId,
                                                epgTimetableNumbersList,
                                                requireContext(),
                                                currentLiveStreamDBModel,
                                                binding!!.tvProgramSchedule,
                                                currentAPPType,
                                                currentEPGEvent,
                                                currentLiveCategoryID,
                                                AppConst!!.CATCHUP_INSTALLED_NO
                                            )
                                        } catch (_: java.lang.Exception) {
                                            // Any failure while looking up programme data falls
                                            // back to the nil EPG text instead of leaving stale
                                            // text.
                                            binding!!.tvProgramSchedule.text =
                                                getString(R.string.epg_nil)
                                        }
                                    }
                                } else if (displayedChannelsList != null && displayedChannelsList!!.size > currentlySelectedPositionLivePlayer) {

                                    try {
                                        Common.getProgramsData(
                                                displayedChannelsList!![currentlySelectedPositionLivePlayer].xmltvId,
                                                epgTimetableNumbersList,
                                            requireContext(),
                                                displayedChannelsList!![currentlySelectedPositionLivePlayer],
                                                binding!!.tvProgramSchedule,
                                                currentAPPType,
                                                currentEPGEvent,
                                                currentLiveCategoryID,
                                                AppConst!!.CATCHUP_INSTALLED_NO
                                        )
                                    } catch (_: java.lang.Exception) {
                                        binding!!.tvProgramSchedule.text = getString(R.string.epg_nil)
                                    }
                                }
                            } else {
                                binding!!.tvProgramSchedule.text = getString(R.string.epg_nil)
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
                // The runnable re-posts itself only while the fragment is visible and the bottom
                // info panel is shown. Otherwise it refreshes the channel list once and stops. The
                // interval is the sidebar auto-hide timeout.
                handler!!.postDelayed(epgRunnable!!, Common.getLiveStreamSidebarInfoAutoHideTimeout(requireActivity())
                    .toLong())
            } else {
                if (channelsListAdapter != null) {
                    channelsListAdapter!!.notifyDataSetChanged()
                }
            }
        }

        // fetch live TV categories from the database
        fetchLiveTVCategoriesFromDB()

        clearEPGInfoFromSidebar()

        // The speed readout starts empty and hidden whether or not measuring is enabled below.
        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = ""
        binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility = View.GONE

        binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility = View.GONE

        // A missing preference store or a null stored value both fall back to the default. Only
        // the exact string "true" turns measuring on.
        showNetworkConnectionSpeedInPlayerScreen = if (loginPreferencesSharedPref != null) loginPreferencesSharedPref!!.getString(
            AppConst!!.LOGIN_PREF_NETWORK_SPEED, AppConst!!.defaultNetworkSpeed)
            ?: AppConst!!.defaultNetworkSpeed
        else AppConst!!.defaultNetworkSpeed

        if (showNetworkConnectionSpeedInPlayerScreen == "true") {
            trafficSpeedMeasure = TrafficSpeedMeasure(TrafficSpeedMeasure.TrafficType.ALL)
            trafficSpeedMeasure!!.startMeasuring()
        }

        // In RTL locales, left and right are mirrored. Moving from channel search toward the
        // categories goes right instead of left, and the opposite side stays on the field.
        if (Common.isSelectedLocaleRTL(contextt)) {
            binding?.etSearchChannels?.nextFocusRightId = R.id.rv_categories
            binding?.etSearchChannels?.nextFocusLeftId = R.id.et_search_channels
            binding?.etSearchCategories?.nextFocusLeftId = R.id.cl_player
            binding?.etSearchCategories?.nextFocusRightId = R.id.et_search_categories

        } else {
            binding?.etSearchChannels?.nextFocusRightId = R.id.et_search_channels
            binding?.etSearchChannels?.nextFocusLeftId = R.id.rv_categories
            binding?.etSearchCategories?.nextFocusLeftId = R.id.et_search_categories
            binding?.etSearchCategories?.nextFocusRightId = R.id.cl_player
        }

        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // This check must match the one that started measuring. The try also absorbs the error
            // from reading the lateinit flag if onCreateView never assigned it.
            if (showNetworkConnectionSpeedInPlayerScreen == "true") {
                if (trafficSpeedMeasure != null) {
                    trafficSpeedMeasure!!.stopMeasuring()
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
