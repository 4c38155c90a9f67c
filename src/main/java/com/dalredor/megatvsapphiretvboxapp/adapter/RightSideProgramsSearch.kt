/*
 * Shows XMLTV programme search results in a RecyclerView, one row per entry, with the title, start
 * and stop times, and a progress bar while the programme is on air. Clicks work in two steps,
 * driven by selected_list_position. The first click on a row moves the highlight there and sends
 * its details to the DashboardTVActivity side box. A second click on the highlighted row starts
 * LiveTVChannelPlayerActivityIJK. If the category flag is "true", a password dialog opens first,
 * with this adapter as its callback, and the channel starts from the selected* fields in
 * onSubmitButtonPressed. Focus changes pause the activity's list animation, toggle the title
 * marquee and record the focused index in AppConst.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.LiveTVChannelPlayerActivityIJK
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The adapter keeps the caller's ArrayList by reference, so changes made through clearDataSet also
 * empty the caller's list. isCurrentCategoryAdult is a string compared with "true", not a Boolean.
 */
class RightSideProgramsSearch(
    private val context: Context,
    private val programsList: ArrayList<XMLTVProgrammePojo>,
    private val timeFormat: String?,
    private val programTimeFormat: SimpleDateFormat,
    private val isCurrentCategoryAdult:String,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<RightSideProgramsSearch.ViewHolder>(), CustomKeyboardCallbackListener {
    /**
     * Starts at 0, so the first row is drawn highlighted before any click, and a first click on
     * row 0 plays at once instead of loading the description.
     */
    private var selected_list_position = 0
    /**
     * These fields hold the values of the row clicked last, because onSubmitButtonPressed takes no
     * arguments and must start that same channel.
     */
    private var selectedLogo: String = ""
    private var selectedName: String = ""
    private var selectedStreamId: Int = -1
    private var selectedCategoryId: String = ""
    private var selectedNum: String = ""
    private var selectedUrl: String = ""
    private var selectedPosition: Int = -1

    /**
     * Forwards only when the context is a DashboardTVActivity; under any other context the
     * description is dropped.
     */
    private fun loadProgramDescriptionInSideBox(
        name: String,
        desc: String,
        startTimeString: String,
        stopTimeString: String,
        epgPercentage: Int
    ) {
        if (context is DashboardTVActivity) {
            context.loadDescriptionInSideBox(
                name,
                desc,
                startTimeString,
                stopTimeString,
                epgPercentage
            )
        }
    }

    /**
     * Only the logo, name, stream id and category id go into the intent, with the Int stream id
     * sent as a String, and nothing starts unless the context is a DashboardTVActivity.
     */
    private fun playLiveChannel(
        logo: String,
        name: String,
        stream_id: Int,
        categoryId: String,
        num: String,
        url: String,
        position: Int
    ) {
        if (context is DashboardTVActivity) {
            val intent = Intent(context, LiveTVChannelPlayerActivityIJK::class.java)
                .putExtra("channel_icon", logo)
                .putExtra("channel_name", name)
                .putExtra("streamID", stream_id.toString())
                .putExtra("categoryID", categoryId)
            context.startActivity(intent)
        }
    }

    /* method to clear data set */
    fun clearDataSet() {
        // Empties the list and redraws; any exception is swallowed, leaving the list as it was.
        try {
            programsList.clear()
            notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /* method returns item count */
    override fun getItemCount(): Int {
        return programsList.size
    }

    /**
     * Cancelling the dialog leaves the selection unchanged and starts nothing.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Reached through the adapter, which passes itself to Common.showPasswordDialog as the
     * listener; it plays whatever row the last click stored.
     */
    override fun onSubmitButtonPressed() {
        playLiveChannel(
            selectedLogo,
            selectedName,
            selectedStreamId,
            selectedCategoryId,
            selectedNum,
            selectedUrl,
            selectedPosition
        )
    }

    //------------------ bind view holder method start -------------------//
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The whole bind is in one try, so an exception partway leaves the row partly updated.
        try {
            val pojo: XMLTVProgrammePojo = programsList[position]
            // The predicate trims every char up to and including space, so control characters go
            // along with blanks.
            val title: String = (pojo.title ?: "").trim { it <= ' ' }
            val desc: String = pojo.desc ?: ""
            val categoryId: String = pojo.liveCategoryId ?: ""
            val url: String = pojo.url ?: ""
            val logo: String = pojo.liveLogo ?: ""
            val num: String = pojo.liveNum ?: ""
            val streamId: Int = Common.parseIntZero(pojo.liveStreamID ?: "")
            // Apostrophes become spaces, e.g. "Today's News" becomes "Today s News", and this text
            // is both shown and passed as the channel name.
            val programTitle: String = title.replace("'", " ")
            holder.tvProgramTitle?.text = programTitle

            val start: String = pojo.start ?: ""
            val stop: String = pojo.stop ?: ""
            // These stay empty and 0 on paths that never set them, and the click listener hands
            // those defaults to the side box.
            var startTimeString: String = ""
            var stopTimeString: String = ""
            var percentage = 0
            // The results are passed to SimpleDateFormat.format, which reads a Number as epoch
            // milliseconds.
            val startDate: Long = Common.epgTimeConverter(start, context)
            val stopDate: Long = Common.epgTimeConverter(stop, context)

            // method to get program visibility
            val isVisible: Boolean = Common.isEventVisible(startDate, stopDate, context)
            if (isVisible) {
                // method to get completed progress
                percentage = Common.getPercentageLeft(startDate, stopDate, context)
                // The returned value is treated as the share remaining, e.g. 30 gives a progress
                // of 70; a return of 0 or 100 gives 0 and hides the bar.
                if (percentage != 0) {
                    percentage = 100 - percentage

                    // method to set completed progress
                    if (percentage != 0) {
                        startTimeString = programTimeFormat.format(startDate) ?: ""
                        stopTimeString = " - " + programTimeFormat.format(stopDate)
                        holder.tvProgramStartDate?.text = startTimeString
                        holder.tvProgramStopDate?.text = stopTimeString
                        holder.pbRecentWatch?.progress = percentage
                        holder.pbRecentWatch?.visibility = View.VISIBLE
                    } else {
                        holder.pbRecentWatch?.visibility = View.GONE
                    }
                } else {
                    holder.pbRecentWatch?.visibility = View.GONE
                }
            } else {
                // Programmes outside the visible window get no progress, so percentage stays 0 for
                // the side box.
                holder.pbRecentWatch?.visibility = View.GONE

                // method to set start and stop time of program
                val currentDate: Date = Date()
                // Only the two-digit day of month is compared, e.g. "07" against "07", to decide
                // whether the date prefix is needed.
                val currentDay: String = SimpleDateFormat("dd", Locale.US).format(currentDate)
                val startDay: String = SimpleDateFormat("dd", Locale.US).format(startDate)
                // Prefills a date such as "Tue Mar 07", which the same-day branch then replaces
                // with the bare time.
                startTimeString = SimpleDateFormat("EEE MMM dd", Locale.US).format(
                    startDate
                )
                if (currentDay == startDay) {
                    startTimeString = programTimeFormat.format(startDate) ?: ""
                    stopTimeString = " - " + programTimeFormat.format(stopDate)
                    holder.tvProgramStartDate?.text = startTimeString
                    holder.tvProgramStopDate?.text = stopTimeString
                } else {
                    // Appends the time to the date, e.g. "Tue Mar 07, 21:00" if programTimeFormat
                    // yields that form, with the stop text starting " - ".
                    startTimeString +=
                        ", ${programTimeFormat.format(startDate)}"
                    stopTimeString = " - " + programTimeFormat.format(stopDate)
                    holder.tvProgramStartDate?.text = startTimeString
                    holder.tvProgramStopDate?.text = stopTimeString
                }
            }

            // The lambda captures this bind's values and position, so a click reports the row as
            // it was last bound.
            holder.clContainer?.setOnClickListener {
                selectedLogo = logo
                selectedCategoryId = categoryId
                selectedName = programTitle
                selectedNum = num
                selectedPosition = position
                selectedUrl = url
                selectedStreamId = streamId
                // A click on the already highlighted row is the second step and plays; any other
                // row only moves the highlight.
                if (position == selected_list_position) {
                    if (isCurrentCategoryAdult == "true") {
                        Common.showPasswordDialog(
                            context,
                            this,
                            lifecycleScope
                        )
                    } else {
                        playLiveChannel(
                            selectedLogo,
                            selectedName,
                            selectedStreamId,
                            selectedCategoryId,
                            selectedNum,
                            selectedUrl,
                            selectedPosition
                        )
                    }
                } else {
                    // Set before notifyDataSetChanged so the rebind of every row moves the
                    // highlight to the clicked one.
                    selected_list_position = position
                    loadProgramDescriptionInSideBox(
                        programTitle,
                        desc,
                        startTimeString,
                        stopTimeString,
                        percentage
                    )
                    notifyDataSetChanged()
                }
            }

            // method to set selector on below views when item is selected
            if (selected_list_position == position) {
                // to give white color to text views
                holder.clContainer?.setBackgroundResource(R.drawable.selector_live_selected_item)
                holder.tvProgramTitle?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
                holder.tvProgramStartDate?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
                holder.tvProgramStopDate?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
            } else {
                // to give theme color to text views
                holder.clContainer?.setBackgroundResource(R.drawable.selector_live_channels_box)
                // Unselected rows take the text colour from the theme attribute, so rebinding
                // restores it after a row loses the highlight.
                val color: Int =
                    Common.getColorAccordingToTheme(context, R.attr.text_color)
                holder.tvProgramTitle?.setTextColor(color)
                holder.tvProgramStartDate?.setTextColor(color)
                holder.tvProgramStopDate?.setTextColor(color)
            }

            // method on focus change listener
            holder.clContainer?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
        } catch (e: Exception) {

        }
    }
    //------------------ bind view holder method end -------------------//

    //------------------ create view holder method start -------------------//
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies layout params.
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.custom_layout_programs_search,
            parent,
            false
        )
        return ViewHolder(view)
    }
    //------------------ create view holder method end -------------------//

    //------------------ on focus change item holder class start -------------------//
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder, private val itemIndex: Int) :
        View.OnFocusChangeListener {
        /**
         * ResourceType lint is suppressed here; the handler runs on focus gain and loss alike.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            /* activity instance check */
            if (context is DashboardTVActivity) {
                // The activity is told to pause its search-list animation on each focus change,
                // whether focus is gained or lost.
                context.pauseRecyclerviewAnimationInMasterSearch(true)
            }

            // AppConst.CURRENT_ITEM_INDEX is shared global state, holding the index of whichever
            // row gained focus last.
            if (hasFocus) {
                // store index of the focused item
                AppConst.CURRENT_ITEM_INDEX = itemIndex

                //Run Marquee effect
                holder.tvProgramTitle?.isSelected = true
            } else {
                //Stop Marquee effect
                holder.tvProgramTitle?.isSelected = false
            }
        }
    }
    //------------------ on focus change item holder class end -------------------//

    //------------------ view holder start -------------------//
    inner class ViewHolder : RecyclerView.ViewHolder {

        /**
         * The views are nullable because findViewById returns null for an id the layout lacks, and
         * every use goes through ?.
         */
        var tvProgramTitle: TextView?
        var tvProgramStartDate: TextView?
        var tvProgramStopDate: TextView?
        var pbRecentWatch: SeekBar?
        var clContainer: ConstraintLayout?

        /* constructor of the class */
        constructor(itemView: View) : super(itemView) {
            // The lookups run once per holder, and the holder is reused across binds.
            tvProgramTitle = itemView.findViewById(R.id.tv_program_title)
            tvProgramStartDate = itemView.findViewById(R.id.tv_program_start_date)
            tvProgramStopDate = itemView.findViewById(R.id.tv_program_stop_date)
            pbRecentWatch = itemView.findViewById(R.id.pb_recent_watch)
            clContainer = itemView.findViewById(R.id.cl_container_program)
        }
    }
    //------------------ view holder end -------------------//
}
