package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.TimeZone
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import org.joda.time.LocalDateTime

class MultiScreenIJKActivity : BaseActivity() {

    var context: Context? = null

    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>? = null

    // Reloads the favourite live channels into the channel list, adding the current
    // programme title and elapsed percentage from the EPG when enabled.
    fun getFavouriteChannels() {
        val liveStreamDBModelTempCategories = java.util.ArrayList<LiveStreamsDBModel>()
        try {
            liveListDetailAvailableChannels?.clear()
            val appPref = Common.getAppStoragePreferenceMode(context)
            if (appPref == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                liveListDetailAvailableChannels = AppConst.liveFavouritesList
            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                if (liveListDetailAvailableChannels == null) {
                    liveListDetailAvailableChannels = ArrayList()
                }
                val myFavourites = Common.repo?.getAllFavourites("live", Common.getUserID(context!!)) ?: ArrayList()

                try {
                    for (i in myFavourites) {
                        val favouriteChannel: LiveStreamsDBModel? = Common.repo?.getLiveStreamFavouriteRow(
                            i.categoryID,
                            i.streamID.toString()
                        )
                        if (favouriteChannel != null) {
                            liveListDetailAvailableChannels?.add(favouriteChannel)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            val simpleDateFormatForApp = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            simpleDateFormatForApp.timeZone =
                TimeZone.getTimeZone(Common.getTimeZoneName(context))
            val mEPGTime = simpleDateFormatForApp.format(
                (LocalDateTime.now().toDateTime().millis + Common.getTimeShiftMilliSeconds(
                    context
                ))
            )
            val showEPGInChannelsList = Common.getShowEPGInChannelsList(context)
            var xmltvProgrammePojo: java.util.ArrayList<XMLTVProgrammePojo>? = null
            if (showEPGInChannelsList) {
                xmltvProgrammePojo = Common.repo?.getEPGTesting(null, mEPGTime)
            }
            var percentage: Int
            if (liveListDetailAvailableChannels != null && liveListDetailAvailableChannels!!.isNotEmpty()) {
                for (i in liveListDetailAvailableChannels!!.indices) {
                    val liveStreamDB = LiveStreamsDBModel()
                    liveStreamDB.num = liveListDetailAvailableChannels?.get(i)?.num
                    liveStreamDB.name = liveListDetailAvailableChannels?.get(i)?.name
                    liveStreamDB.streamType = liveListDetailAvailableChannels?.get(i)?.streamType
                    liveStreamDB.streamId = liveListDetailAvailableChannels?.get(i)?.streamId
                    liveStreamDB.streamIcon = liveListDetailAvailableChannels?.get(i)?.streamIcon
                    liveStreamDB.epgChannelId = liveListDetailAvailableChannels?.get(i)?.epgChannelId
                    liveStreamDB.added = liveListDetailAvailableChannels?.get(i)?.added!!
                    liveStreamDB.categoryId = liveListDetailAvailableChannels?.get(i)?.categoryId
                    liveStreamDB.tsLink = liveListDetailAvailableChannels?.get(i)?.tsLink
                    liveStreamDB.m3u8Link = liveListDetailAvailableChannels?.get(i)?.m3u8Link
                    liveStreamDB.customSid = liveListDetailAvailableChannels?.get(i)?.customSid
                    liveStreamDB.tvArchive = liveListDetailAvailableChannels?.get(i)?.tvArchive
                    liveStreamDB.directSource = liveListDetailAvailableChannels?.get(i)?.directSource
                    liveStreamDB.tvArchiveDuration =
                        liveListDetailAvailableChannels?.get(i)?.tvArchiveDuration
                    liveStreamDB.typeName = liveListDetailAvailableChannels?.get(i)?.typeName
                    liveStreamDB.categoryName = liveListDetailAvailableChannels?.get(i)?.categoryName
                    liveStreamDB.seriesNo = liveListDetailAvailableChannels?.get(i)?.seriesNo
                    liveStreamDB.live = liveListDetailAvailableChannels?.get(i)?.live
                    liveStreamDB.contaiinerExtension =
                        liveListDetailAvailableChannels?.get(i)?.contaiinerExtension
                    liveStreamDB.url = liveListDetailAvailableChannels?.get(i)?.url
                    if (showEPGInChannelsList && xmltvProgrammePojo != null && xmltvProgrammePojo.size > 0) {
                        val noOfProgrammes = xmltvProgrammePojo.size
                        for (j in 0 until noOfProgrammes) {
                            val epgChannelID = liveListDetailAvailableChannels?.get(i)?.epgChannelId
                            if (epgChannelID.equals(xmltvProgrammePojo[j].channel)) {
                                val epgPer: Int = Common.getPercentageLeft(
                                    Common.epgTimeConverter(xmltvProgrammePojo[j].start, context),
                                    Common.epgTimeConverter(xmltvProgrammePojo[j].stop, context),
                                    context
                                )
                                percentage =
                                    if (epgPer != 0) 100 - epgPer else epgPer
                                liveStreamDB.epgPercentage = percentage
                                liveStreamDB.programName = xmltvProgrammePojo[j].title
                                break
                            }
                        }
                    }
                    liveStreamDBModelTempCategories.add(liveStreamDB)
                }
            }
            liveListDetailAvailableChannels?.clear()
            liveListDetailAvailableChannels?.addAll(liveStreamDBModelTempCategories)
        } catch (ignored: java.lang.Exception) {
        }

    }
}
