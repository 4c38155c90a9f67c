package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class LiveFragment : Fragment(), ITrafficSpeedListener {
    private var from_radio: String = ""
    var choosedCatFromLeftList: String = ""
    var firstplayedCatNumber: String = ""
    var binding: FragmentLiveBinding? = null
    private var liveChannelsAdapterPlayer: LiveTVChannelsAdapter? = null
    var contextt: Context? = null
    private var fade_out: Animation? = null
    private var trans_right_in: Animation? = null
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private var epgHandler: Handler = Handler(Looper.getMainLooper())
    private var currentlyPlayingChannelStreamID: String? = null
    /**
     * 24-hour pattern, formatted in the default time zone, e.g. "21:05 - 22:00".
     */
    private var programTimeFormat: SimpleDateFormat? = SimpleDateFormat("HH:mm")

    private var epgRunnable: Runnable? = null

    var selectedCatID: String = ""

    var leftSideCategoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter? = null

    // Scrolls the channel list to the given position and focuses it; failures are ignored.
    private fun scrollChannelsToPositionAndFocus(position: Int) {
        try {
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.layoutManager?.scrollToPosition(position)
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
        } catch (e: Exception) {
        }
    }

    // Marks the playing channel as selected, scrolls the channel list to the top and focuses it; failures are ignored.
    private fun selectPlayingChannelAndFocus() {
        try {
            liveChannelsAdapterPlayer?.setSelectedChannelStreamID(currentlyPlayingChannelStreamID ?: "")
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.layoutManager?.scrollToPosition(0)
            binding?.layoutSmartersPlayerLiveIjk?.rvChannels?.requestFocus()
        } catch (e: Exception) {
        }
    }

    private fun showCurrentSeasonEpisodes(
        isEpisodeSelected: Boolean,
    ) {
        if (isEpisodeSelected) {
            // The fade only runs when the bar is visible, so a hidden bar is not animated again.
            if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(
                    fade_out
                )
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.GONE
            }
        }
        // Only these three IDs replace firstplayedCatNumber; for any other ID the previous value
        // is kept.
        if (selectedCatID == "-1" || selectedCatID == "0" || selectedCatID == "-6") {
            firstplayedCatNumber = selectedCatID
            choosedCatFromLeftList = firstplayedCatNumber
        }
        // A new adapter is built on every call, so earlier adapter state is not carried over.
        leftSideCategoriesAdapter =
        PlayerLiveAllDataLeftSideCategoriesAdapter(
            contextt,
            firstplayedCatNumber,
            "",
            from_radio,
            Common.repo,
            lifecycleScope,
        ).also {
            // RecyclerView throws IllegalStateException if stable IDs are changed after the
            // adapter has observers, so this is set before the adapter is attached.
            it.setHasStableIds(true)
        }

        choosedCatFromLeftList = firstplayedCatNumber

        setLiveCategoriesRecyclerview()
        loadSelectedCategoryChannels()
    }


    /**
     * Returns four lists keyed "0" to "3": "0" holds the now/next lines, "1" up to four programmes
     * as time, title and description triples, "2" the EPG status and "3" the percentage left. All
     * four keys are always present, and a null or empty channel ID leaves every list empty except
     * "2".
     */
    fun showEPGAsync(epgChannelID: String?): HashMap<String, ArrayList<String?>> {

        val epgHmap = HashMap<String, ArrayList<String?>>()
        val epgList1: ArrayList<String?> = ArrayList()
        val epgList2: ArrayList<String?> = ArrayList()
        val statusEPG: ArrayList<String?> = ArrayList()
        val epgListAll: ArrayList<String?> = ArrayList()

        val epg_source: java.util.ArrayList<EPGSourcesModel>? =
            Common.repo?.getActiveEPGSource()
        // Only the first active EPG source is checked.
        if (epg_source != null && epg_source.isNotEmpty()) {

            val dBStatus =
                Common.repo?.getDateDBStatus(
                    "epg",
                    epg_source[0].idAuto.toString()
                )

            // The active source's EPG is reported as "not_installed" while its date DB status
            // contains PROCESSING_STATUS; with no active source it counts as "installed".
            if (dBStatus != null && dBStatus.status != "" && (dBStatus.status.contains(
                    AppConst.PROCESSING_STATUS
                ))) {
                statusEPG.add(0, "not_installed")
            } else {
                statusEPG.add(0, "installed")
            }

        } else {
            statusEPG.add(0, "installed")
        }

        if (epgChannelID != null && epgChannelID != "") {

            val epgList = Common.repo?.getEPG(epgChannelID)

            if (epgList!=null && epgList.isNotEmpty()) {

                for (i in epgList.indices) {
                    val start: String = epgList[i].start
                    val stop: String = epgList[i].stop
                    val epg_title: String? = epgList[i].title
                    val epg_desc: String? = epgList[i].desc

                    val epgTime: Long = Common.epgTimeConverter(start,contextt)
                    val epgEndTime: Long = Common.epgTimeConverter(stop,contextt)

                    if (Common.isEventVisible(epgTime,epgEndTime, contextt)) {
                        val progress = Common.getPercentageLeft(epgTime,epgEndTime, contextt)

                        // Example: getPercentageLeft returning 30 gives percentageLeft 70, which
                        // is stored as "70" in list "3".
                        val percentageLeft = 100 - progress

                        // The now/next lines are skipped when the value is exactly 0 or 100, but
                        // the event is still added to list "1".
                        if (percentageLeft != 0 && percentageLeft != 100) {
                            if ((epg_title != null) && (epg_title != "")) {
                                epgList2.add(0, percentageLeft.toString())
                                epgList1.add(0,contextt?.resources?.getString(R.string.now) + " " +epg_title)
                                epgList1.add(1, "${(programTimeFormat?.format(epgTime))} - ${(programTimeFormat?.format(epgEndTime))}")
                                epgList1.add(2, epg_desc)
                            }

                        }

                        epgListAll.add(0, "${(programTimeFormat?.format(epgTime))} - ${(programTimeFormat?.format(epgEndTime))}")
                        epgListAll.add(1, epg_title)
                        epgListAll.add(2, epg_desc)

                        if ((i + 1 < epgList.size)) {
                            val start_next: String = epgList[i + 1].start
                            val end_next: String = epgList[i + 1].stop
                            val epg_next_title: String? = epgList[i + 1].title
                            val epg_next_desc: String? = epgList[i + 1].desc

                            val epgTimeNext: Long = Common.epgTimeConverter(start_next,contextt)
                            val epgEndTimeNext: Long = Common.epgTimeConverter(end_next,contextt)

                            // This is the same test as the one above (100 - percentageLeft != 0 is
                            // percentageLeft != 100), and the title check repeats too, so indexes
                            // 3 to 5 are only filled after 0 to 2 exist; otherwise add(3, ...)
                            // would throw IndexOutOfBoundsException.
                            if (percentageLeft != 0 &&
                                100 - percentageLeft != 0) {
                                if ((epg_title != null) && (epg_title != "")) {
                                    epgList1.add(3,contextt?.resources?.getString(R.string.next) + " " +epg_next_title)
                                    epgList1.add(4, "${(programTimeFormat?.format(epgTimeNext))} - ${(programTimeFormat?.format(epgEndTimeNext))}")
                                    epgList1.add(5, epg_next_desc)
                                }
                            }

                            epgListAll.add(3, "${(programTimeFormat?.format(epgTimeNext))} - ${(programTimeFormat?.format(epgEndTimeNext))}")
                            epgListAll.add(4, epg_next_title)
                            epgListAll.add(5, epg_next_desc)
                        }

                        // Index 6 needs indexes 3 to 5 already filled; i + 2 < size implies i + 1
                        // < size, so the block above has always run.
                        if ((i + 2 < epgList.size)) {
                            val start_next2: String =
                                epgList[i + 2].start
                            val end_next2: String = epgList[i + 2].stop
                            val epg_next_title2: String? = epgList[i + 2].title
                            val epg_next_desc2: String? = epgList[i + 2].desc

                            val epgTimeNext2: Long = Common.epgTimeConverter(start_next2,contextt)
                            val epgEndTimeNext2: Long = Common.epgTimeConverter(end_next2,contextt)

                            epgListAll.add(6, "${(programTimeFormat?.format(epgTimeNext2))} - ${(programTimeFormat?.format(epgEndTimeNext2))}")
                            epgListAll.add(7, epg_next_title2)
                            epgListAll.add(8, epg_next_desc2)
                        }

                        if ((i + 3 < epgList.size)) {
                            val start_next3: String =
                                epgList[i + 3].start
                            val end_next3: String = epgList[i + 3].stop
                            val epg_next_title3: String? = epgList[i + 3].title
                            val epg_next_desc3: String? = epgList[i + 3].desc

                            val epgTimeNext3: Long = Common.epgTimeConverter(start_next3,contextt)
                            val epgEndTimeNext3: Long = Common.epgTimeConverter(end_next3,contextt)

                            epgListAll.add(9, "${(programTimeFormat?.format(epgTimeNext3))} - ${(programTimeFormat?.format(epgEndTimeNext3))}")
                            epgListAll.add(10, epg_next_title3)
                            epgListAll.add(11, epg_next_desc3)
                        }

                        // Only the first visible event and the up to three entries after it are
                        // used; list order is taken as programme order.
                        break
                    }
                }

            }
        }

        epgHmap["0"] = epgList1
        epgHmap["1"] = epgListAll
        epgHmap["2"] = statusEPG
        epgHmap["3"] = epgList2
        return epgHmap

    }

    private fun showSettingsBox() {
        // Acts only when the box is GONE, so repeated calls do not replay the slide-in. Focus then
        // moves to the back button so remote navigation starts inside the box.
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox != null && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE) {

            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.startAnimation(trans_right_in)
            binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility = View.VISIBLE

            binding?.layoutSmartersPlayerLiveIjk?.ivBackSettings?.requestFocus()

        }
    }

    private fun startEPGHandler() {
        // The runnable is posted once, one minute (60000 ms) later. It must be set before this
        // call, or the !! throws NullPointerException.
        epgHandler.postDelayed(epgRunnable!!, 60000)
    }

    private fun toggleHeaderAndFooter() {
        // Cancels any pending auto-hide first, so an older timer cannot hide a bar that was just
        // shown again.
        stopHeaderFooterRunnable()
        //If header and footer are visible then we gonna hide it
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
            hideHeaderFooter()
        }else { //or else we gonna show the header and footer
            showHeaderFooter()
            autoHideAfterFewSeconds(5000) // 5 seconds delay to hide Header and footer
        }
    }

    fun updateFavoriteHeart(displayHeart: String?) {
        // Any value other than "available", including null, shows the favorite heart, in its night
        // or day variant.
        if (displayHeart == "available")
            binding?.ivFavUnfav?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.add_to_fav_heart, null))
        else {

            if (Common.getNightMode(contextt)) {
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

    }

}
