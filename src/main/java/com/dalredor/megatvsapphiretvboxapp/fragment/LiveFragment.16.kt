package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class LiveFragment : Fragment(), ITrafficSpeedListener {

    private var binding: FragmentLiveBinding? = null

    private lateinit var opened_cat_id : String
    private var opened_vlc_id: Int = 0

    private lateinit var catID: String
    private lateinit var catName: String
    private var screenNumber: Int = 0

    private var fetchLiveCategoriesJob: Job? = null

    private var currentCategoryIndex: Int = 0
    private var currentlyFocusedCategoryIndex: Int = 0
    private var currentlyFocusedChannelIndex: Int = 0

    private var liveFavoriteValueEventListener: ValueEventListener? = null
    private var liveRecentValueEventListener: ValueEventListener? = null

    private lateinit var choosedCatFromLeftList: String
    private var selectedPositionOfLeftSideChannel: Int = 0


    private lateinit var allLiveCategories: ArrayList<LiveStreamCategoryIdDBModel>
    private lateinit var liveListDetailAvailableCategories: ArrayList<LiveStreamCategoryIdDBModel>

    private lateinit var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>
    private lateinit var liveListDetailAvailableChannelsPlayer: ArrayList<LiveStreamsDBModel>

    private var currentlyPlayingChannelStreamID: String? = null
    private var currentAPPType: String? = null
    private var fullScreen: Boolean = false
    private var contextt: Context? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var episodesBoxSlideDown: Animation? = null

    private var DPADLastPressTimeLiveChannels: Long = 0


    /**
     * Kept as the text "false" or another string rather than a Boolean, and returned as-is by
     * isChannelsRecyclerviewLoadedSuccessfully().
     */
    private var isChannelsRecyclerviewLoadedSuccessfully: String = "false"

    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null


    /**
     * Throws if called before choosedCatFromLeftList has been assigned.
     */
    fun getSelectedCategoryID(): String {
        return choosedCatFromLeftList
    }


    fun getFavouritesLeftSideAsync(): String{

        val tempLiveChannelsList = ArrayList<LiveStreamsDBModel>()

        try {
            // Falls back to the first channel when no entry matches the currently playing stream.
            selectedPositionOfLeftSideChannel = 0
            liveListDetailAvailableChannels.clear()
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                liveListDetailAvailableChannels.addAll(AppConst.liveFavouritesList)

            } else {

                val allFav = Common.repo?.getAllFavourites("live", Common.getUserID(requireContext())) ?: ArrayList()
                val liveChannelsList = ArrayList<LiveStreamsDBModel>()

                try {
                    for (favourite in allFav) {
                        val liveStreamFavouriteRow =
                            Common.repo?.getLiveStreamFavouriteRow(favourite.categoryID, favourite.streamID.toString())
                        // listOfNotNull drops favourites whose stream row is missing, so stale
                        // favourites are skipped rather than added as nulls.
                        liveChannelsList.addAll(listOfNotNull(liveStreamFavouriteRow))

                    }
                }catch (_: Exception){}

                if (liveChannelsList.size != 0) {
                    // Only a non-empty result replaces the list. With no favourites it stays as
                    // cleared above.
                    liveListDetailAvailableChannels = liveChannelsList
                }
             }


            val currrentlyPlayingStreamID =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "") ?: ""

            if (liveListDetailAvailableChannels.isNotEmpty()) {
                val liveChannelsList = liveListDetailAvailableChannels
                for (livestreams in liveChannelsList.indices) {
                    // contains() rather than equality, and a later match overwrites an earlier
                    // one, so the last channel whose stream ID contains the stored ID becomes the
                    // selected position.
                    if (liveChannelsList[livestreams].streamId.contains(currrentlyPlayingStreamID)) {
                        selectedPositionOfLeftSideChannel = livestreams
                    }


                    // Each row is copied field by field into a new model, so edits to this list
                    // never reach the objects in AppConst.liveFavouritesList or the repository
                    // rows.
                    val categoryinlist1 = LiveStreamsDBModel()
                    categoryinlist1.num = liveChannelsList[livestreams].num
                    categoryinlist1.name = liveChannelsList[livestreams].name

                    categoryinlist1.streamType = liveChannelsList[livestreams].streamType
                    categoryinlist1.streamId = liveChannelsList[livestreams].streamId
                    categoryinlist1.streamIcon = liveChannelsList[livestreams].streamIcon
                    categoryinlist1.epgChannelId = liveChannelsList[livestreams].epgChannelId
                    categoryinlist1.added = liveChannelsList[livestreams].added
                    categoryinlist1.categoryId = liveChannelsList[livestreams].categoryId
                    categoryinlist1.customSid = liveChannelsList[livestreams].customSid

                    categoryinlist1.tvArchive = liveChannelsList[livestreams].tvArchive
                    categoryinlist1.directSource = liveChannelsList[livestreams].directSource
                    categoryinlist1.tvArchiveDuration = liveChannelsList[livestreams].tvArchiveDuration
                    categoryinlist1.typeName = liveChannelsList[livestreams].typeName
                    categoryinlist1.categoryName = liveChannelsList[livestreams].categoryName
                    categoryinlist1.seriesNo = liveChannelsList[livestreams].seriesNo
                    categoryinlist1.live = liveChannelsList[livestreams].live
                    categoryinlist1.m3u8Link = liveChannelsList[livestreams].m3u8Link
                    categoryinlist1.tsLink = liveChannelsList[livestreams].tsLink
                    categoryinlist1.isAdult = liveChannelsList[livestreams].isAdult
                    categoryinlist1.contaiinerExtension = liveChannelsList[livestreams].contaiinerExtension
                    categoryinlist1.url = liveChannelsList[livestreams].url

                    tempLiveChannelsList.add(categoryinlist1)

                }
            }

            // Replaces the list with the copies. If anything above throws, this is skipped and the
            // list stays cleared or partly filled, because every exception is swallowed.
            liveListDetailAvailableChannels =  tempLiveChannelsList

        }catch (_:Exception){}

        // Constant marker string returned whatever the outcome. Callers cannot tell success from
        // failure by it.
        return "get_fav"
    }


    fun fetchLiveTVCategoriesFromDB()
    {
        opened_cat_id = ""
        // Resetting to 0 makes the IO block query all categories, unless opened_vlc_id changes
        // before that block runs.
        opened_vlc_id = 0
        catID = ""
        catName = ""
        currentCategoryIndex = 0
        // Requires both category lists to be initialised first. Otherwise this throws outside any
        // try block.
        allLiveCategories.clear()
        liveListDetailAvailableCategories.clear()

        try {
            // Any earlier load is cancelled before a new one starts, so an older query cannot
            // finish after a newer one.
            fetchLiveCategoriesJob?.cancelChildren()
            fetchLiveCategoriesJob?.cancel()
        } catch (_: Exception) {}

        // lifecycleScope cancels this load when the fragment's lifecycle is destroyed.
        fetchLiveCategoriesJob = lifecycleScope.launch(Dispatchers.Main) {

            // Holds the query result across the withContext boundary.
            val y = Ref.ObjectRef<Any?>()

            // Categories are read from the database off the main thread
            withContext(Dispatchers.IO) {

                y.element = if (opened_vlc_id == 0)
                    Common.repo!!.getLiveStreamCategories(Common.getUserID(requireActivity()))
                else Common.repo!!.getRowLiveStreamCategories(Common.getUserID(requireActivity()),
                    opened_cat_id
                )

            }

            showCurrentSeasonEpisodes(true)

        }

    }

    fun getScreenNumber(): Int {
        return this.screenNumber
    }


    fun getCurrentlyPlayingChannelStreamID(): String? {
        return currentlyPlayingChannelStreamID
    }

    /**
     * Unlike getCurrentlyPlayingChannelStreamID, this returns an empty string unless the video
     * view reports it is in a playback state, or if reading that state throws.
     */
    fun getCurrrentlyPlayingChannelStreamID(): String? {
        var somethingBack: String? = ""
        try{
            if(binding?.layoutSmartersPlayerLiveIjk?.videoView?.isInPlaybackState == true)
                somethingBack = currentlyPlayingChannelStreamID
        }catch (_:Exception){}

        return somethingBack
    }

    fun isPlayerInFullScreen(): Boolean{

    return  fullScreen
    }

    fun getCurrentlyFocusedCategoryIndex(): Int {
        return currentlyFocusedCategoryIndex
    }

    fun getCurrentlyFocusedChannelIndex(): Int {
        return  currentlyFocusedChannelIndex
    }

    fun getDPADLastPressTimeLiveChannels() : Long {
        return DPADLastPressTimeLiveChannels;
    }

    fun getFadeIn(): Animation? {
        return fadeIn
    }

    fun getFadeOut(): Animation? {
        return fadeOut
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(
        packageName: String,
        flags: Int
    ): PackageInfo {
        // From API 33 the flags go through PackageInfoFlags. Older releases only have the
        // deprecated Int overload. Throws NameNotFoundException when the package is not installed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }
    }

    fun getLiveFavoriteValueEventListener(): ValueEventListener? {
        return liveFavoriteValueEventListener
    }

    fun getLiveRecentValueEventListener(): ValueEventListener? {
        return liveRecentValueEventListener
    }

    /**
     * Each step has its own try block, so a failure in one step does not skip the rest. The
     * handler is stopped before the fetch and restarted only after it.
     */
    fun fetchLatestEPGAndRestartEPGHandler() {
        try {
            stopEPGHandler()
        }catch (_:Exception){}
        try {
            fetchLatestEPGFromDB()
        }catch (_:Exception){}
        try {
            startEPGHandler()
        }catch (_:Exception){}
    }


    fun handleChannelClick(
        position: Int,
        liveChannel: LiveStreamsDBModel?
    ) {
        try {
            binding?.layoutSmartersPlayerLiveIjk?.llClickToPlay?.visibility = View.GONE

            if (binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.VISIBLE) {
                // The slide-down animation starts before the box is hidden.
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(episodesBoxSlideDown)
                binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.GONE
            }

            // Outside full screen the player list is refilled with the current channels. In full
            // screen the player keeps the list it already had.
            if (!fullScreen) {
                liveListDetailAvailableChannelsPlayer.clear()
                liveListDetailAvailableChannelsPlayer.addAll(liveListDetailAvailableChannels)
            }
            // App types other than these two ignore the click.
            if (currentAPPType == AppConst.TYPE_API) {
                liveChannelSelectedXtreamCodes(
                    position,
                    liveChannel
                )
            } else if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
                liveChannelSelectedOneStream(
                    position,
                    liveChannel
                )
            }
        } catch (_: Exception) {}
    }


    fun hideNoCategoryFound() {
        binding?.rvCategories?.visibility = View.VISIBLE
        binding?.noCategoryFound?.visibility = View.GONE
    }

    fun hideNoChannelFound() {
        binding?.rvChannels?.visibility = View.VISIBLE
        binding?.noChannelFound?.visibility = View.GONE
    }


    fun isChannelsRecyclerviewLoadedSuccessfully(): String {
        return isChannelsRecyclerviewLoadedSuccessfully
    }
}
