/*
 * Shows a channel's archived XMLTV programmes as rows in a RecyclerView and starts catch-up
 * playback when a row is clicked. onBindViewHolder decodes each Base64 title, formats the start
 * and stop times, works out the length in minutes and a start string for the timeshift URL, and
 * stores them in a click listener that calls playArchive with the channel fields given to the
 * constructor. playArchive plays at once through Common.playWithPlayerArchive, or first shows a
 * popup when ExternalPlayerDataBase lists external players. A focus listener recolours the row and
 * reports the focused index to TVArchiveActivity. Preferences opened in init supply the selected
 * player at bind time.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.TVArchiveActivity
import com.dalredor.megatvsapphiretvboxapp.database.ExternalPlayerDataBase
import com.dalredor.megatvsapphiretvboxapp.model.ExternalPlayerModelClass
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TVArchiveProgramsAdapter(
    private val context: Context?,
    private val dataSet: ArrayList<XMLTVProgrammePojo>?,
    private val nowPlaying: Int?,
    private val nowPlayingFlag: Boolean?,
    private val getActiveLiveStreamCategoryId: String?,
    private val streamID: String?,
    private val streamNum: String?,
    private val streamName: String?,
    private val streamIcon: String?,
    private val streamChannelID: String?,
    private val streamChannelDuration: String?
) : RecyclerView.Adapter<TVArchiveProgramsAdapter.MyViewHolder>() {

    /**
     * Null when context is null, and then selectedPlayer comes out as the string "null", because
     * toString is called on a null String?.
     */
    private var loginSharedPreferences: SharedPreferences? = null
    /**
     * Today's date as "dd MMM yyyy" in the default locale, worked out once when the adapter is
     * built; the now-playing highlight appears only when getActiveLiveStreamCategoryId equals this
     * exact string.
     */
    private var currentFormatDateAfter =
        SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())

    init {
        loginSharedPreferences = context?.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
    }

    // Duration between start and stop in minutes, or -1 on a parse failure
    private fun datediffernce(getStart: String?, getStop: String?): Long {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val currentDateTime: Date = Date(System.currentTimeMillis())
        val currentDateFormatTheNow: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd", Locale.US)
        var currentFormatDate2: Date = Date()
        var currentDate: Date = Date()

        var diff: Long = -1

        try {
            // Stop is parsed first and diff is assigned only after both parses succeed, so a
            // failure in either leaves diff at -1.
            currentFormatDate2 = sdf.parse(getStop ?: "")
            currentDate = sdf.parse(getStart ?: "")
            diff = currentFormatDate2.time - currentDate.time
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Integer division drops any part of a minute and turns the -1 left by a failed parse into
        // 0. A start of 20:00:00 and a stop of 21:30:00 on the same day give 5,400,000 ms, so 90.
        return diff / 1000 / 60
    }

    /**
     * Holds the views of one layout_catchup_programs row; each lookup is nullable and every later
     * use goes through ?., so a missing id only skips that view.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tvChannelName: TextView? = itemView?.findViewById(R.id.tv_channel_name)
        var tvDateTime: TextView? = itemView?.findViewById(R.id.tv_date_time)
        var ll_main_layout: ConstraintLayout? = itemView?.findViewById(R.id.ll_main_layout)
        var ivArchiveClock: ImageView? = itemView?.findViewById(R.id.iv_archive_clock)
    }

    /**
     * Returns without doing anything when context or v is null; any exception while building or
     * showing the menu is swallowed.
     */
    private fun playArchive(
        v: View?,
        context: Context?,
        selectedPlayer: String?,
        parseStreamID: String?,
        streamNum: String?,
        streamName: String?,
        streamChannelID: String?,
        streamIcon: String?,
        getStartFormatedTime: String?,
        streamChannelDuration: String?,
        getStoptimeDifference: String?,
        pos: Int?
    ) {

        var players: ArrayList<Any?> = ArrayList<Any?>()
        var copyExternalPlayer: ArrayList<ExternalPlayerModelClass?> = ArrayList()
        if (context != null && v != null) {
            var popupMenu = PopupMenu(context, v)
            popupMenu.menuInflater.inflate(R.menu.menu_players_hp, popupMenu.menu)
            val sqLiteManager = ExternalPlayerDataBase(context)
            val externalPlayer = sqLiteManager.externalPlayer
            try {
                if (externalPlayer.size > 0) {
                    // Item id 0 is the plain play entry, handled by Common.playWithPlayerArchive
                    // with the selected player.
                    popupMenu.menu
                        .add(0, 0, 0, context.resources.getString(R.string.nav_play))
                    val epmc = ExternalPlayerModelClass()
                    epmc.id = 0
                    epmc.appName = context.resources.getString(R.string.play_with)
                    (copyExternalPlayer as? MutableList<ExternalPlayerModelClass?>)?.add(epmc)
                    for (i in externalPlayer.indices) {
                        // Id i + 1 for external player i. With two stored players the ids are 0, 1
                        // and 2, and clicking id 2 opens copyExternalPlayer[2], which is
                        // externalPlayer[1].
                        popupMenu.menu
                            .add(
                                0,
                                i + 1,
                                0,
                                context.resources.getString(R.string.play_with) + " " + externalPlayer[i].appName
                            );
                        copyExternalPlayer.add(externalPlayer[i])
                    }
                    popupMenu.setOnMenuItemClickListener { item ->
                        try {
                            if (copyExternalPlayer.size > 0) {

                                // Compares the clicked item id with the list indices. Id 0 calls
                                // playWithPlayerArchive; any other id opens the timeshift stream in
                                // that external player.
                                for (i in copyExternalPlayer.indices) {
                                    if (item.itemId == i) {
                                        if (item.itemId == 0) {
                                            Common.playWithPlayerArchive(
                                                context,
                                                selectedPlayer,
                                                parseStreamID ?: "",
                                                streamNum,
                                                streamName,
                                                streamChannelID,
                                                streamIcon,
                                                getStartFormatedTime,
                                                streamChannelDuration,
                                                getStoptimeDifference.toString(),
                                                -1,
                                                "catchup",
                                                pos ?: -1
                                            )
                                        } else {
                                            // Built from the stream id as an Int, the start in
                                            // "yyyy-MM-dd:HH-mm" form and the length in minutes as
                                            // text.
                                            val url = Common.getTimeshiftUrl(context, Common.parseIntZero(parseStreamID ?: ""), getStartFormatedTime ?: "", getStoptimeDifference ?: "")
                                            // setPackage sends the intent only to that player's
                                            // package; if no activity there accepts it,
                                            // startActivity throws ActivityNotFoundException and
                                            // the empty catch swallows it.
                                            context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").setPackage(copyExternalPlayer[i]?.packageName))
                                        }

                                        // The click is reported as not handled, false, whether or
                                        // not an id matched.
                                        return@setOnMenuItemClickListener false
                                    }

                                }
                            }
                        } catch (e: Exception){

                        }
                        false
                    }
                    popupMenu.setOnDismissListener {
                    }
                    popupMenu.show()
                } else {
                    // With no external players stored, playback starts at once without a menu, as
                    // type "catchup" with -1 as the second-to-last argument.
                    Common.playWithPlayerArchive(
                        context,
                        selectedPlayer,
                        parseStreamID ?: "",
                        streamNum,
                        streamName,
                        streamChannelID,
                        streamIcon,
                        getStartFormatedTime,
                        streamChannelDuration,
                        getStoptimeDifference.toString(),
                        -1,
                        "catchup",
                        pos ?: -1
                    )

                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd:HH-mm" and drops the seconds, so a start at
     * 20:05:00 ends in ":20-05". A null or unparsable start is caught and gives "".
     */
    private fun startDateFormated(getStart: String?): String {
        val sdf: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val currentDateTime: Date = Date(System.currentTimeMillis())
        val currentDateFormatTheNow: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
        var currentFormatDate2: Date = Date()
        var date: String = ""
        try {
            currentFormatDate2 = sdf.parse(getStart!!)
            date = currentDateFormatTheNow.format(currentFormatDate2!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return date
    }

    override fun getItemCount(): Int {
        return dataSet?.size ?: 0;
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        try {
            if (context != null) {

                // Read again on every bind, so a change to the selected player is picked up by
                // rows bound after it.
                val selectedPlayer = loginSharedPreferences?.getString(
                    AppConst.LOGIN_PREF_SELECTED_PLAYER,
                    ""
                ).toString()
                val getStart = dataSet?.get(position)?.start
                val getStop = dataSet?.get(position)?.stop
                val getTimeFormat = loginSharedPreferences?.getString(
                    AppConst.LOGIN_PREF_TIME_FORMAT,
                    ""
                )
                val getStartFormatedTime = Common.getNewTime(getStart, context)
                val getStopTime = Common.getNewTime(getStop, context)
                // The minute count from datediffernce, as text; a failed parse shows up here as
                // "0".
                val getStoptimeDifference = datediffernce(getStart, getStop).toString()
                val getStartFormatedTimeWithDate = startDateFormated(getStart)
                val title = dataSet?.get(position)?.title
                // Titles are stored as Base64 and read as UTF-8. Bad Base64 throws
                // IllegalArgumentException, which the outer catch takes, so the rest of this bind
                // is skipped and the row keeps its earlier text and listeners.
                val dataBase64 = Base64.decode(title, Base64.DEFAULT)
                val text = String(dataBase64, StandardCharsets.UTF_8)

                holder.tvDateTime?.text = "$getStartFormatedTime - $getStopTime"
                holder.tvChannelName?.text = text
                // Each branch sets a background explicitly, because a recycled holder would
                // otherwise keep the highlight from its last position.
                if (currentFormatDateAfter == getActiveLiveStreamCategoryId) {

                    // nowPlaying is compared to the adapter position, so the highlight needs both
                    // the position to match and nowPlayingFlag to be true.
                    if (position == nowPlaying && nowPlayingFlag == true) {
                        holder.ll_main_layout?.setBackgroundResource(R.drawable.selector_catchup_program_currently_playing)
                    } else {
                        holder.ll_main_layout?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
                    }
                } else {
                    holder.ll_main_layout?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
                }

                // The listener captures the values worked out for this position at bind time and
                // does not read them again on click.
                holder.ll_main_layout?.setOnClickListener { v ->
                    playArchive(
                        v,
                        context,
                        selectedPlayer,
                        streamID,
                        streamNum,
                        streamName,
                        streamChannelID,
                        streamIcon,
                        getStartFormatedTimeWithDate,
                        streamChannelDuration,
                        getStoptimeDifference,
                        position
                    )
                }


                // A new listener is set on every bind, so the focused index it reports always
                // belongs to the latest binding of this holder.
                holder.ll_main_layout?.setOnFocusChangeListener(
                    OnFocusChangeListener(
                        holder,
                        position
                    )
                )
            }

        } catch (e: Exception) {
        }
    }

    /**
     * On focus, reports position to TVArchiveActivity and turns the title, time and clock icon
     * white; on losing focus, resets them to the theme colour.
     */
    inner class OnFocusChangeListener(
        private val holder: MyViewHolder?,
        private val position: Int
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (context is TVArchiveActivity) {
                        // Only set when the adapter was built with a TVArchiveActivity as its
                        // context; with any other context the focus is not reported.
                        context.currentlyFocusedCatchupProgramItemIndex = position
                    }
                } catch (e: Exception) {
                }

                holder?.tvChannelName?.setTextColor(
                    ResourcesCompat.getColor(
                        context!!.resources,
                        R.color.white,
                        null
                    )
                )
                holder?.tvDateTime?.setTextColor(
                    ResourcesCompat.getColor(
                        context!!.resources,
                        R.color.white,
                        null
                    )
                )

                // SRC_IN replaces the icon's colour with white while keeping its shape.
                holder?.ivArchiveClock?.setColorFilter(
                    ResourcesCompat.getColor(
                        context!!.resources,
                        R.color.white,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )


            } else {
                // Worked out from AppConst.themeCode each time focus is lost, so a theme change
                // shows on the next focus change.
                val tintColorTextView =
                    Common.getColorAccordingToTheme(context, AppConst.themeCode)

                holder?.tvChannelName?.setTextColor(tintColorTextView)
                holder?.tvDateTime?.setTextColor(tintColorTextView)

                // setColorFilter(int) uses SRC_ATOP, not the SRC_IN used on focus.
                holder?.ivArchiveClock?.setColorFilter(tintColorTextView);

            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to parent itself; context must be
     * non-null here or !! throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val listItem =
            LayoutInflater.from(context!!)
                .inflate(R.layout.layout_catchup_programs, parent, false)
        return MyViewHolder(listItem)
    }
}
