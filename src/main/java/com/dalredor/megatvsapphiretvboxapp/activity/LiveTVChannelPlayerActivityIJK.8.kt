package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.view.View
import android.view.animation.Animation
import android.widget.ProgressBar
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.joda.time.LocalDateTime

/**
 * Live TV channel player activity.
 */
class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {
    //region Variables
    private var trans_right_in: Animation? = null
    private var opened_vlc_id: Int = 0
    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null
    private var currentAPPType: String? = null
    private var fade_out: Animation? = null
    private var episodesBoxSlideUp: Animation? = null
    private var app_video_loading: ProgressBar? = null
    private var context: Context? = null
    private var selectedPositionOfLeftSideChannel = 0
    private lateinit var choosedCatFromLeftList: String
    private var programTimeFormat: SimpleDateFormat? = null
    private lateinit var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>
    private var liveChannelsAdapter: LiveTVChannelsAdapter? = null
    private var currentlyPlayingChannelStreamID: String? = null

    private var loginPreferencesSharedPref: SharedPreferences? = null

    //endregion

    //region Methods
    private fun showCurrentCategoryChannelsPopup() {
        // Hides the header and footer so they do not sit over the channel popup.
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_out)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.GONE
        }
        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.startAnimation(episodesBoxSlideUp)
        binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility = View.VISIBLE
        if (liveListDetailAvailableChannels.size > 0) {
            try {
                if (binding?.layoutSmartersPlayerLiveIjk?.rvChannels != null && liveChannelsAdapter != null) {
                    var indexToScroll = -1
                    val channelCount = liveListDetailAvailableChannels.size
                    // Stops at the first channel whose stream ID equals the playing one. When none
                    // match, the list is shown without scrolling.
                    for (i in 0..<channelCount) {
                        val streamId = liveListDetailAvailableChannels[i].streamId
                        if (streamId == currentlyPlayingChannelStreamID) {
                            indexToScroll = i
                            break
                        }
                    }
                    if (indexToScroll != -1) {
                        // Scroll to and focus the playing channel once the list has been laid out
                        binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.postDelayed({
                            try {
                                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.layoutManager
                                    ?.scrollToPosition(indexToScroll)
                                binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
                            } catch (_: Exception) {
                            }
                        }, 100)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Always returns keys "0" to "3". Only "0" (titles) and "3" (elapsed percentage) are ever
     * filled; "1" and "2" stay empty. With no channel ID or no EPG rows, all four lists are empty.
     */
    fun showEPGAsync(epgChannelID: String?): HashMap<String, ArrayList<String>> {
        val epgTitles = ArrayList<String>()
        val epgNowPlayingPosterImages = ArrayList<String>()
        val epgListIDs = ArrayList<String>()
        val epgListUpNowTime = ArrayList<String>()

        val hashMap = HashMap<String, ArrayList<String>>()
        if (!epgChannelID.isNullOrEmpty()) {
            var epgPos = 0
            val epgArrayList = Common.getRepo()?.getEPG(epgChannelID)
            if (!epgArrayList.isNullOrEmpty()) {
                val epgCount = epgArrayList.size
                for (i in 0..<epgCount) {
                    val epgStartTime = epgArrayList[i].start
                    val epgStopTime = epgArrayList[i].stop
                    val epgTitle = epgArrayList[i].title
                    val epgDescription = epgArrayList[i].desc
                    val categoryCleanStart = Common.epgTimeConverter(epgStartTime, context)
                    val categoryCleanStop = Common.epgTimeConverter(epgStopTime, context)
                    if (Common.isEventVisible(categoryCleanStart, categoryCleanStop, context)) {
                        var recallHealthRateEventPercentage = Common.getPercentageLeft(categoryCleanStart, categoryCleanStop, context)
                        // getPercentageLeft gives the share still to run, so it is flipped to the
                        // share elapsed (30 left shows as 70). A result of 0 stays 0 and
                        // suppresses the entries below.
                        if (recallHealthRateEventPercentage != 0) recallHealthRateEventPercentage =
                                100 - recallHealthRateEventPercentage

                        if (recallHealthRateEventPercentage != 0 && !epgTitle.isNullOrEmpty()) {
                            // Fills slots 0 to 2 of the titles as now-title, time range,
                            // description, so the next programme starts at slot 3.
                            epgListUpNowTime.add(epgPos, recallHealthRateEventPercentage.toString())
                            epgTitles.add(epgPos, this.resources?.getString(R.string.now) + " " + epgTitle)

                            epgTitles.add(
                                epgPos + 1,
                                programTimeFormat?.format(categoryCleanStart)
                                    .toString() + " - " + programTimeFormat?.format(categoryCleanStop)
                            )
                            epgTitles.add(epgPos + 2, epgDescription)
                            epgPos = 3
                        }

                        val i1 = i + 1
                        if (i1 < epgArrayList.size) {
                            val nextStartTime = epgArrayList[i1].start
                            val nextStopTime = epgArrayList[i1].stop
                            val nextTitle = epgArrayList[i1].title
                            val nextDescription = epgArrayList[i1].desc

                            val nextCleanStart = Common.epgTimeConverter(nextStartTime, context)
                            val nextCleanStop = Common.epgTimeConverter(nextStopTime, context)

                            // The next programme is only added under the same checks that added
                            // the current one, so titles never hold a next entry without a now
                            // entry.
                            if (recallHealthRateEventPercentage != 0 && 100 - recallHealthRateEventPercentage != 0 && !epgTitle.isNullOrEmpty()) {
                                epgTitles.add(
                                    epgPos,
                                    this.resources?.getString(R.string.next) + " " + nextTitle
                                )
                                epgTitles.add(
                                    epgPos + 1,
                                    programTimeFormat?.format(nextCleanStart)
                                        .toString() + " - " + programTimeFormat?.format(nextCleanStop)
                                )
                                epgTitles.add(epgPos + 2, nextDescription)
                            }
                        }
                        // Only the first visible programme and the one after it are used.
                        break
                    }
                }
            }
        }
        hashMap["0"] = epgTitles
        hashMap["1"] = epgNowPlayingPosterImages
        hashMap["2"] = epgListIDs
        hashMap["3"] = epgListUpNowTime
        return hashMap
    }

    private fun showSettingsBox() {
        // Runs only while the box is GONE, so repeated presses do not replay the slide-in.
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox != null && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE) {
            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.startAnimation(trans_right_in)
            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility = View.VISIBLE
            // Moves focus into the box so remote navigation starts at its back button.
            binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.requestFocus()
        }
    }

    private fun toggleHeaderAndFooter() {
        // Cancels any pending auto-hide first, so an older timer cannot hide a freshly shown
        // header.
        stopHeaderFooterRunnable()

        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null &&
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            hideHeaderFooter()
        } else {
            showHeaderFooter()
            // Shown header and footer hide again after 5000 ms.
            autoHideAfterFewSeconds(5000)
        }
    }

    /**
     * Any exception is swallowed and the same tag is still returned. Because the list is cleared
     * first, a failed repository call leaves it empty.
     */
    fun allChannelsWithCatLeftSideAsync(): String {
        try {
            val prepareList = ArrayList<LiveStreamsDBModel>()
            selectedPositionOfLeftSideChannel = 0
            liveListDetailAvailableChannels.clear()
            liveListDetailAvailableChannels = Common.getRepo()?.getAllLiveStreasWithCategoryId(
                    choosedCatFromLeftList,
                "live", false
            )!!
            val timeFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            timeFormat.timeZone = TimeZone.getTimeZone(Common.getTimeZoneName(context!!))
            // Current time as "yyyyMMddHHmmss" in the configured time zone, shifted by the user
            // time offset, e.g. 20240101203000 for 20:30.
            val currentTime = timeFormat.format(LocalDateTime.now().toDateTime().millis + Common.getTimeShiftMilliSeconds(context))
            val showEPGInChannelsList = Common.getShowEPGInChannelsList(context!!)
            val epgListAllChannels: ArrayList<XMLTVProgrammePojo>? = if (showEPGInChannelsList) {
                Common.getRepo()?.getEPGTesting(null, currentTime)
            } else {
                null
            }
            // M3U logins remember the playing channel by URL, other logins by stream ID. Both are
            // matched below with contains, so a substring also counts.
            val currentPlayPlaying = if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_M3U)) {
                loginPreferencesSharedPref?.getString("LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_M3U", "")!!
            } else {
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "")!!
            }
            if (liveListDetailAvailableChannels.size > 0) {
                // There is no break, so when several channels match, the last match sets the
                // selected position.
                for (i in liveListDetailAvailableChannels.indices) {
                    if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_M3U)) {
                        if (liveListDetailAvailableChannels[i].url.contains(currentPlayPlaying)) {
                            selectedPositionOfLeftSideChannel = i
                            opened_vlc_id = i
                        }
                    } else {
                        if (liveListDetailAvailableChannels[i].streamId.contains(currentPlayPlaying)) {
                            selectedPositionOfLeftSideChannel = i
                            opened_vlc_id = i
                        }
                    }
                    // Each channel is copied into a new model so the EPG fields can be set without
                    // touching the repository's objects.
                    val liveStreamDBModel = LiveStreamsDBModel()

// Sets the values of the live stream detail model
                    liveStreamDBModel.num = liveListDetailAvailableChannels[i].num
                    liveStreamDBModel.name = liveListDetailAvailableChannels[i].name
                    liveStreamDBModel.streamType = liveListDetailAvailableChannels[i].streamType
                    liveStreamDBModel.streamId = liveListDetailAvailableChannels[i].streamId
                    liveStreamDBModel.streamIcon = liveListDetailAvailableChannels[i].streamIcon
                    liveStreamDBModel.epgChannelId = liveListDetailAvailableChannels[i].epgChannelId
                    liveStreamDBModel.added = liveListDetailAvailableChannels[i].added
                    liveStreamDBModel.categoryId = liveListDetailAvailableChannels[i].categoryId
                    liveStreamDBModel.customSid = liveListDetailAvailableChannels[i].customSid
                    liveStreamDBModel.tvArchive = liveListDetailAvailableChannels[i].tvArchive
                    liveStreamDBModel.directSource = liveListDetailAvailableChannels[i].directSource
                    liveStreamDBModel.tvArchiveDuration = liveListDetailAvailableChannels[i].tvArchiveDuration
                    liveStreamDBModel.typeName = liveListDetailAvailableChannels[i].typeName
                    liveStreamDBModel.categoryName = liveListDetailAvailableChannels[i].categoryName
                    liveStreamDBModel.seriesNo = liveListDetailAvailableChannels[i].seriesNo
                    liveStreamDBModel.live = liveListDetailAvailableChannels[i].live
                    liveStreamDBModel.contaiinerExtension = liveListDetailAvailableChannels[i].contaiinerExtension
                    liveStreamDBModel.url = liveListDetailAvailableChannels[i].url
                    liveStreamDBModel.tsLink = liveListDetailAvailableChannels[i].tsLink
                    liveStreamDBModel.m3u8Link = liveListDetailAvailableChannels[i].m3u8Link
                    liveStreamDBModel.links = liveListDetailAvailableChannels[i].links
                    liveStreamDBModel.isAdult = liveListDetailAvailableChannels[i].isAdult
                    if (showEPGInChannelsList) {
                        if (epgListAllChannels != null && epgListAllChannels.size > 0) {
                            for (j in epgListAllChannels.indices) {
                                // Takes the first EPG row whose channel is contained in this
                                // channel's EPG ID, then stops searching.
                                if (liveListDetailAvailableChannels[i].epgChannelId.contains(epgListAllChannels[j].channel)) {
                                    val categoryCleanStart1 =
                                        Common.epgTimeConverter(epgListAllChannels[j].start, context)
                                    val categoryCleanStop1 = Common.epgTimeConverter(epgListAllChannels[j].stop, context)
                                    var recallHealthRateEventPercentage =
                                        Common.getPercentageLeft(categoryCleanStart1, categoryCleanStop1, context)
                                    if (recallHealthRateEventPercentage != 0) recallHealthRateEventPercentage =
                                            100 - recallHealthRateEventPercentage
                                    liveStreamDBModel.epgPercentage = recallHealthRateEventPercentage
                                    liveStreamDBModel.programName = epgListAllChannels[j].title
                                    break
                                }
                            }
                        }
                    }
                    prepareList.add(liveStreamDBModel)
                }
            }
            // The same list instance is refilled rather than replaced, so holders of the reference
            // see the new contents.
            liveListDetailAvailableChannels.clear()
            liveListDetailAvailableChannels.addAll(prepareList)
        } catch (_: Exception) {
        }

        return "all_channels_with_cat"
    }

    fun checkLoaderisVisible(): Boolean {
        // False when no loader view has been set.
        return app_video_loading != null && app_video_loading?.visibility == View.VISIBLE
    }

    /**
     * Returns the package's first install time in epoch milliseconds, or 0 when the package lookup
     * throws NameNotFoundException.
     */
    fun cit(context: Context): Long {
        try {
            val info = packageManager.getPackageInfoCompat(context.packageName, 0)
            return info.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    //endregion
}
