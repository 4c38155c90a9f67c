package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class LiveFragment :
    Fragment(),
    ITrafficSpeedListener {
    var binding: FragmentLiveBinding? = null
    var contextt: Context? = null
    var currentAPPType: String? = null
    private var df: DateFormat? = null
    var loginPreferencesSharedPref: SharedPreferences? = null
    var opened_vlc_id = 0
    var selectedPositionOfLeftSideChannel = 0
    private var showStatusInTopRightCorner = false
    private var currentlyFocusedLiveStreamID = ""

    private lateinit var from_radio: String
    lateinit var choosedCatFromLeftList: String

    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel> = ArrayList()

    /**
     * Does nothing unless showStatusInTopRightCorner is set. The heart is filled only when
     * currentlyFocusedLiveStreamID equals a streamId in the list. Otherwise it shows the outline
     * icon for the current theme. A null or empty list also gives the outline icon. Any exception
     * leaves the icon as it was.
     */
    internal fun updateFavoriteStatusInTopRightCorner(dbliveListDetail: ArrayList<LiveStreamsDBModel>?) {
        if (showStatusInTopRightCorner) {
            try {
                if (dbliveListDetail != null && !dbliveListDetail.isEmpty()) {
                    var isFav = "false"
                    // The loop stops at the first match, so duplicate stream ids in the list
                    // change nothing.
                    for (vlcModel in dbliveListDetail) {
                        if (vlcModel.streamId == currentlyFocusedLiveStreamID) {
                            isFav = "true"
                            break
                        }
                    }
                    if (isFav == "true") {
                        binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.add_to_fav_heart, null))
                    } else {
                        if (Common.getNightMode(contextt)) {
                            // is on DARK THEME
                            binding?.ivFavUnfav?.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.icon_heart_livetv_favorite,
                                    null
                                )
                            )
                        } else {
                            binding?.ivFavUnfav?.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.icon_heart_livetv_favorite_black,
                                    null
                                )
                            )
                        }
                    }
                } else if (Common.getNightMode(contextt)) {
                    // is on DARK THEME
                    binding?.ivFavUnfav?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.icon_heart_livetv_favorite,
                            null
                        )
                    )
                } else {
                    binding?.ivFavUnfav?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.icon_heart_livetv_favorite_black,
                            null
                        )
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Resets the EPG side panel to its first-time state once the channel list is empty. It ends by
     * moving focus to the player.
     */
    fun allChannelsRemovedFromAdapter() {
        try {
            hideShortEPGTimeAndProgram()

            binding?.progressEpgLoading?.visibility = View.GONE

            binding?.tvChannelNameEpgSection?.text = ""

            // Resource id 0 clears the image instead of loading a drawable.
            binding?.ivChannelLogoEpgSection?.setImageResource(0)

            binding?.ivFavUnfav?.setImageResource(0)

            binding?.vHorizontalLine?.visibility = View.GONE

            binding?.tvGuideMessageFirsttime?.visibility = View.VISIBLE

            binding?.etSearchCategories?.setText("")

            binding?.etSearchChannels?.setText("")

            noChannelFound()
            binding?.rvChannels?.visibility = View.GONE

            // Focus moves to the player only after rvChannels is hidden, so it is not left on a
            // view that is gone.
            binding?.clPlayer?.requestFocus()
        } catch (e: Exception) {
        }
    }

    /**
     * Reloads the channels of choosedCatFromLeftList and marks the currently playing one. The tag
     * is returned even when loading fails. In that case the list can be left empty, because it is
     * cleared before the lateinit fields are read.
     */
    fun allChannelsWithCatLeftSideAsync(): String {
        try {
            val tempList = ArrayList<LiveStreamsDBModel>()
            selectedPositionOfLeftSideChannel = 0
            liveListDetailAvailableChannels.clear()
            // from_radio and choosedCatFromLeftList are lateinit. If either is unset, the
            // exception is caught and the list stays empty.
            if (from_radio == "true") {
                liveListDetailAvailableChannels.addAll(
                    Common.getRepo()?.getAllLiveStreasWithCategoryId(
                        choosedCatFromLeftList,
                        "radio_streams", false
                    ) ?: arrayListOf()
                )
            } else {
                liveListDetailAvailableChannels.addAll(
                    Common.getRepo()?.getAllLiveStreasWithCategoryId(
                        choosedCatFromLeftList,
                        "live", false
                    ) ?: arrayListOf()
                )
            }

            var currentlyPlayingLiveChannelIDPref = ""
            // M3U logins store the playing channel under their own key and are matched by url.
            // Other logins are matched by streamId.
            if (Common.getCurrentAPPType(requireContext()).contains(AppConst.TYPE_M3U)) {
                currentlyPlayingLiveChannelIDPref =
                    loginPreferencesSharedPref?.getString(
                        "LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U",
                        ""
                    )
                        ?: ""
            } else {
                currentlyPlayingLiveChannelIDPref =
                    loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                        ""
                    ) ?: ""
            }
            if (liveListDetailAvailableChannels.size > 0) {
                for (j in 0 until liveListDetailAvailableChannels.size) {
                    if (Common.getCurrentAPPType(requireContext())
                            .contains(AppConst.TYPE_M3U)
                    ) {
                        // This is a substring match, not equality, and the loop does not break.
                        // The last matching index wins, and both position fields get that index.
                        if (liveListDetailAvailableChannels[j].url
                                .contains(currentlyPlayingLiveChannelIDPref)
                        ) {
                            selectedPositionOfLeftSideChannel = j
                            opened_vlc_id = j
                        }
                    } else {
                        if (liveListDetailAvailableChannels[j].streamId.contains(
                                currentlyPlayingLiveChannelIDPref
                            )
                        ) {
                            selectedPositionOfLeftSideChannel = j
                            opened_vlc_id = j
                        }
                    }
                    // Each row is rebuilt as a new LiveStreamsDBModel. Only the fields assigned
                    // below are carried over; any other field keeps its default.
                    val databaseLiveTvModel = LiveStreamsDBModel()
                    databaseLiveTvModel.num =
                        liveListDetailAvailableChannels[j].num
                    databaseLiveTvModel.name =
                        liveListDetailAvailableChannels[j].name
                    databaseLiveTvModel.streamType =
                        liveListDetailAvailableChannels[j].streamType
                    databaseLiveTvModel.streamId =
                        liveListDetailAvailableChannels[j].streamId
                    databaseLiveTvModel.streamIcon =
                        liveListDetailAvailableChannels[j].streamIcon
                    databaseLiveTvModel.epgChannelId =
                        liveListDetailAvailableChannels[j].epgChannelId
                    databaseLiveTvModel.added =
                        liveListDetailAvailableChannels[j].added
                    databaseLiveTvModel.categoryId =
                        liveListDetailAvailableChannels[j].categoryId
                    databaseLiveTvModel.customSid =
                        liveListDetailAvailableChannels[j].customSid
                    databaseLiveTvModel.tvArchive =
                        liveListDetailAvailableChannels[j].tvArchive
                    databaseLiveTvModel.directSource =
                        liveListDetailAvailableChannels[j].directSource
                    databaseLiveTvModel.tvArchiveDuration =
                        liveListDetailAvailableChannels[j].tvArchiveDuration
                    databaseLiveTvModel.typeName =
                        liveListDetailAvailableChannels[j].typeName
                    databaseLiveTvModel.categoryName =
                        liveListDetailAvailableChannels[j].categoryName
                    databaseLiveTvModel.seriesNo =
                        liveListDetailAvailableChannels[j].seriesNo
                    databaseLiveTvModel.live =
                        liveListDetailAvailableChannels[j].live
                    databaseLiveTvModel.m3u8Link =
                        liveListDetailAvailableChannels[j].m3u8Link
                    databaseLiveTvModel.tsLink =
                        liveListDetailAvailableChannels[j].tsLink
                    databaseLiveTvModel.isAdult =
                        liveListDetailAvailableChannels[j].isAdult
                    databaseLiveTvModel.contaiinerExtension =
                        liveListDetailAvailableChannels[j].contaiinerExtension
                    databaseLiveTvModel.url =
                        liveListDetailAvailableChannels[j].url
                    tempList.add(databaseLiveTvModel)
                }
            }

            // The same list instance is refilled in place, so any holder of this reference sees
            // the new rows.
            liveListDetailAvailableChannels.clear()
            liveListDetailAvailableChannels.addAll(tempList)
        } catch (e: java.lang.Exception) {
        }
        return "all_channels_with_cat"
    }

    /**
     * Same as allChannelsWithCatLeftSideAsync, but the source is the recently watched list. It
     * returns the same tag string.
     */
    fun allRecentlyWatchedAsync(): String {
        try {
            selectedPositionOfLeftSideChannel = 0

            val tempList = ArrayList<LiveStreamsDBModel>()

            liveListDetailAvailableChannels.clear()
            // The source depends on the storage mode. A mode other than these two leaves the list
            // empty.
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                liveListDetailAvailableChannels.addAll(AppConst.liveRecentList)
            } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                liveListDetailAvailableChannels.addAll(Common.getRepo()?.getAllRecentlyWatchedLiveStreams() ?: arrayListOf())
            }
            // This path always uses the non-M3U key and matches by streamId only, whatever the app
            // type.
            val currentlyPlayingLiveChannelIDPref =
                loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, ""
                )
                    ?: ""
            if (liveListDetailAvailableChannels.size > 0) {
                for (j in 0 until liveListDetailAvailableChannels.size) {
                    if (liveListDetailAvailableChannels[j].streamId
                            .contains(currentlyPlayingLiveChannelIDPref)
                    ) {
                        selectedPositionOfLeftSideChannel = j
                        opened_vlc_id = j
                    }
                    val databaseLiveTvModel = LiveStreamsDBModel()
                    databaseLiveTvModel.num =
                        liveListDetailAvailableChannels[j].num
                    databaseLiveTvModel.name =
                        liveListDetailAvailableChannels[j].name
                    databaseLiveTvModel.streamType =
                        liveListDetailAvailableChannels[j].streamType
                    databaseLiveTvModel.streamId =
                        liveListDetailAvailableChannels[j].streamId
                    databaseLiveTvModel.streamIcon =
                        liveListDetailAvailableChannels[j].streamIcon
                    databaseLiveTvModel.epgChannelId =
                        liveListDetailAvailableChannels[j].epgChannelId
                    databaseLiveTvModel.added =
                        liveListDetailAvailableChannels[j].added
                    databaseLiveTvModel.categoryId =
                        liveListDetailAvailableChannels[j].categoryId
                    databaseLiveTvModel.customSid =
                        liveListDetailAvailableChannels[j].customSid
                    databaseLiveTvModel.tvArchive =
                        liveListDetailAvailableChannels[j].tvArchive
                    databaseLiveTvModel.directSource =
                        liveListDetailAvailableChannels[j].directSource
                    databaseLiveTvModel.tvArchiveDuration =
                        liveListDetailAvailableChannels[j].tvArchiveDuration
                    databaseLiveTvModel.typeName =
                        liveListDetailAvailableChannels[j].typeName
                    databaseLiveTvModel.categoryName =
                        liveListDetailAvailableChannels[j].categoryName
                    databaseLiveTvModel.seriesNo =
                        liveListDetailAvailableChannels[j].seriesNo
                    databaseLiveTvModel.live =
                        liveListDetailAvailableChannels[j].live
                    databaseLiveTvModel.m3u8Link =
                        liveListDetailAvailableChannels[j].m3u8Link
                    databaseLiveTvModel.tsLink =
                        liveListDetailAvailableChannels[j].tsLink
                    databaseLiveTvModel.isAdult =
                        liveListDetailAvailableChannels[j].isAdult
                    databaseLiveTvModel.contaiinerExtension =
                        liveListDetailAvailableChannels[j].contaiinerExtension
                    databaseLiveTvModel.url =
                        liveListDetailAvailableChannels[j].url
                    tempList.add(databaseLiveTvModel)
                }
            }

            // Unlike the category path, this swaps in a new list object. References taken earlier
            // still point at the old list.
            liveListDetailAvailableChannels = tempList
        } catch (e: Exception) {
        }
        return "all_channels_with_cat"
    }

    /**
     * Trims the stored history to the new limit before the left side refreshes, so the refresh
     * shows the trimmed entries.
     */
    fun channelsHistoryLimitChangedLive() {
        try {
            Common.getRepo()?.deleteExtraLiveRecentlyWatched()
            notifyLeftSideCategoriesAdapter(2)
        } catch (ignored: Exception) {

        }
    }

    fun checkLoaderisVisible(): Boolean {
        // Returns false when the binding or the loader view is absent, rather than failing.
        return if (binding?.layoutSmartersPlayerLiveIjk?.appVideoLoading != null) {
            binding?.layoutSmartersPlayerLiveIjk?.appVideoLoading?.getVisibility() == View.VISIBLE
        } else {
            false
        }
    }

    // First install time of this app in milliseconds, or 0 when it can't be read.
    fun cit(context: Context?): Long {
        try {
            val packageManager: PackageManager? = context?.getPackageManager()
            if (context != null && packageManager != null) {
                val packageInfo: PackageInfo =
                    getPackageInfoCompat(packageManager, context.getPackageName(), 0)
                        ?: return 0

                return packageInfo.firstInstallTime
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    // Whole days from oldDate to newDate; 0 when a date can't be parsed.
    fun df(
        format: SimpleDateFormat?,
        oldDate: String?,
        newDate: String?
    ): Long {
        try {
            // TimeUnit.convert truncates toward zero. A 47-hour gap gives 1, and newDate 47 hours
            // before oldDate gives -1. A parse failure throws, so the whole result becomes 0, not
            // a partial difference. A null format gives 0 - 0 = 0.
            val different: Long = TimeUnit.DAYS.convert(
                (format?.parse(newDate ?: "")?.time ?: 0L) -
                    (format?.parse(oldDate ?: "")?.time ?: 0L),
                TimeUnit.MILLISECONDS
            )
            return different
        } catch (e: java.lang.Exception) {
        }
        return 0L
    }
}
