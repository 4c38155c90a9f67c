package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.joda.time.LocalDateTime

class MultiScreenIJKActivity : BaseActivity() {

    var context: Context? = null
    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>? = ArrayList()
    private var loginSharedPreferences: SharedPreferences? = null

    // Loads the live channels of a category from the database, fills each entry with its
    // current EPG programme details and stores the resulting list back in the activity.
    fun getAllChannelsFromDB(catID: String) {
        var timeFormatEPG =
            loginSharedPreferences?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
        // Throws if loginSharedPreferences is null, because the safe call then yields null.
        val sdfEPG = SimpleDateFormat(timeFormatEPG!!, Locale.US)
        val finalList = ArrayList<LiveStreamsDBModel>()
        // Empties the previous list object before the field is replaced; the repository result may
        // be null.
        liveListDetailAvailableChannels?.clear()
        liveListDetailAvailableChannels =
            Common.repo?.getAllLiveStreasWithCategoryId(catID, "live", false)

        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        formatter.setTimeZone(TimeZone.getTimeZone(Common.getTimeZoneName(context)))
        val nowDateTime = LocalDateTime.now()
        val dd = nowDateTime.toDateTime()
        // Adds the user's time shift to the current time, then formats it as yyyyMMddHHmmss in the
        // configured time zone to use as "now" for the EPG lookup.
        val milli = dd.millis + Common.getTimeShiftMilliSeconds(context)
        val inputString2 = formatter.format(milli)
        val epgListData: ArrayList<XMLTVProgrammePojo>?


        val showEPGInChannelsList = Common.getShowEPGInChannelsList(context)

        // EPG rows are loaded only when the setting is on; otherwise no programme fields are
        // filled.
        epgListData = if (showEPGInChannelsList) {
            Common.repo?.getEPGTesting(null, inputString2)
        } else {
            null
        }

        // A null or empty result returns here, leaving the field as the repository returned it.
        if (liveListDetailAvailableChannels.isNullOrEmpty()) {
            return
        }
        for (i in liveListDetailAvailableChannels!!.indices) {

            val itemModel = LiveStreamsDBModel()
            itemModel.num = liveListDetailAvailableChannels?.get(i)?.num
            itemModel.name = liveListDetailAvailableChannels?.get(i)?.name
            itemModel.streamType = liveListDetailAvailableChannels?.get(i)?.streamType
            itemModel.streamId = liveListDetailAvailableChannels?.get(i)?.streamId
            itemModel.streamIcon = liveListDetailAvailableChannels?.get(i)?.streamIcon
            itemModel.epgChannelId = liveListDetailAvailableChannels?.get(i)?.epgChannelId
            // Throws if a stored channel has a null added value.
            itemModel.added = liveListDetailAvailableChannels?.get(i)?.added!!
            itemModel.categoryId = liveListDetailAvailableChannels?.get(i)?.categoryId
            itemModel.customSid = liveListDetailAvailableChannels?.get(i)?.customSid

            itemModel.tvArchive = liveListDetailAvailableChannels?.get(i)?.tvArchive
            itemModel.directSource = liveListDetailAvailableChannels?.get(i)?.directSource
            itemModel.tvArchiveDuration = liveListDetailAvailableChannels?.get(i)?.tvArchiveDuration

            itemModel.typeName = liveListDetailAvailableChannels?.get(i)?.typeName
            itemModel.categoryName = liveListDetailAvailableChannels?.get(i)?.categoryName
            itemModel.seriesNo = liveListDetailAvailableChannels?.get(i)?.seriesNo

            itemModel.live = liveListDetailAvailableChannels?.get(i)?.live
            itemModel.contaiinerExtension = liveListDetailAvailableChannels?.get(i)?.contaiinerExtension

            itemModel.url = liveListDetailAvailableChannels?.get(i)?.url

            itemModel.tsLink = liveListDetailAvailableChannels?.get(i)?.tsLink
            itemModel.m3u8Link = liveListDetailAvailableChannels?.get(i)?.m3u8Link

            itemModel.isAdult = liveListDetailAvailableChannels?.get(i)?.isAdult
            itemModel.genre = liveListDetailAvailableChannels?.get(i)?.genre

            itemModel.links = liveListDetailAvailableChannels?.get(i)?.links

            if (showEPGInChannelsList && epgListData != null && epgListData.size > 0) {
                for (j in epgListData.indices) {
                    // A channel whose epgChannelId is null matches EPG rows whose channel is also
                    // null.
                    if (liveListDetailAvailableChannels?.get(i)?.epgChannelId.equals(
                            epgListData[j].channel
                        )
                    ) {

                        val stDate = Common.epgTimeConverter(epgListData[j].start, context)
                        val enDate = Common.epgTimeConverter(epgListData[j].stop, context)

                        if (Common.isEventVisible(stDate, enDate, context)) {
                            var percentage = Common.getPercentageLeft(stDate, enDate, context)
                            // Turns time left into time elapsed, e.g. 30 left gives 70; 0 stays 0
                            // rather than becoming 100.
                            if (percentage != 0) {
                                percentage = 100 - percentage
                            }
                            itemModel.epgPercentage = percentage
                            itemModel.programName = epgListData[j].title
                            itemModel.programTime =
                                sdfEPG.format(stDate) + " - " + sdfEPG.format(enDate)
                        }
                        // Only the first EPG row for a channel is checked, even when its event is
                        // not visible.
                        break
                    }

                }
            }

            finalList.add(itemModel)
        }

        // Refills the same list object, so anything holding a reference to it sees the rebuilt
        // entries.
        liveListDetailAvailableChannels?.clear()
        liveListDetailAvailableChannels?.addAll(finalList)


    }

}
