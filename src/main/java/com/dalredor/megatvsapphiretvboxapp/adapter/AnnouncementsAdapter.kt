/*
 * Shows the announcements from Common.getAnnouncementsList as a RecyclerView list, in one of two
 * layouts chosen by calledFrom, where "popup" uses a compact layout and caps the count at four.
 * Each bind reads the list again at the given position. It fills the title, the HTML-rendered
 * message, an unseen badge and a relative-day label, and wires a click that opens
 * AnnouncementAlertActivity with those values as extras. A per-row focus listener records the
 * focused position and switches the text between white and the theme text color. Exceptions while
 * counting or binding are swallowed.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.AnnouncementAlertActivity
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AnnouncementsAdapter(private val context: Context?, private val calledFrom: String) :
    RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder>() {

    /**
     * Set only when a row gains focus and never cleared on blur, so it keeps the last focused
     * position; it starts at 0.
     */
    var currentlyFocusedItemIndex: Int = 0

    override fun getItemCount(): Int {
        // The list is fetched again for each check, and any exception gives 0 rows. For example,
        // seven announcements give 4 rows in the popup and 7 elsewhere.
        return try {
            // The popup shows at most four announcements
            if (calledFrom == "popup") {
                if (Common.getAnnouncementsList(context).isEmpty())
                    0
                else {
                    if (Common.getAnnouncementsList(context).size > 4)
                        4
                    else
                        Common.getAnnouncementsList(context).size
                }
            } else {
                if (Common.getAnnouncementsList(context).isEmpty())
                    0
                else
                    Common.getAnnouncementsList(context).size
            }
        } catch (e: Exception) {
            0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (Common.getAnnouncementsList(context).isNotEmpty()) {
                // Indexes the same list that getItemCount sized, so the popup only ever binds the
                // first four items.
                val item = Common.getAnnouncementsList(context)[position]
                var id: String? = null
                if (item != null) {
                    id = item.id
                }
                var title: String? = null
                if (item != null) {
                    title = item.title
                }
                if (title.isNullOrEmpty()) {
                    holder.messageHeaderTV?.text = ""
                } else {
                    holder.messageHeaderTV?.text = title
                }
                var message: String? = null
                if (item != null) {
                    message = item.message
                }
                if (message.isNullOrEmpty()) {
                    holder.messageTV?.text = ""
                } else {
                    holder.messageTV?.text = Common.getTextSequenceFromHTML(message)
                }
                var seen: Int? = null
                if (item != null) {
                    seen = item.seen
                }
                // The badge marks unseen items and shows only when seen is exactly 0; null or any
                // other value such as 1 hides it.
                if (seen == null || seen != 0) {
                    holder.ivBadge?.visibility = View.GONE
                }
                else{
                    holder.ivBadge?.visibility = View.VISIBLE
                }
                var createdOn: String? = null
                if (item != null) {
                    createdOn = item.createdOn
                }
                // The result is a count of whole days as a string. "0" and "1" get words, an empty
                // result clears the label, and every other value goes through the last branch.
                val dateDifference: String = getdataDifference(createdOn)
                if (dateDifference == "0") {
                    holder.createdDateTV?.text = "Today"
                } else if (dateDifference == "1") {
                    holder.createdDateTV?.text = "Yesterday"
                } else if (dateDifference.isEmpty()) {
                    holder.createdDateTV?.text = ""
                } else {
                    holder.createdDateTV?.text = "$dateDifference days ago"
                }
                // The listener captures the values from this bind. The date extra is the label as
                // displayed (for example "Yesterday"), not the raw createdOn. isSeen becomes the
                // string "null" when seen is null.
                holder.container?.setOnClickListener {
                    val intent = Intent(context, AnnouncementAlertActivity::class.java)
                    intent.putExtra("title", title)
                    intent.putExtra("description", message)
                    intent.putExtra("date", holder.createdDateTV?.text.toString())
                    intent.putExtra("announcementID", id)
                    intent.putExtra("isSeen", seen.toString())
                    context?.startActivity(intent)
                }
                // A new listener is set on every bind, so a recycled view reports its current
                // position and not an old one.
                holder.container?.onFocusChangeListener =
                    OnFocusChangeAccountListener(holder, position)
            }
        } catch (e: Exception) {
            // On failure the row keeps whatever its views held before this bind.
            return
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementsAdapter.ViewHolder {
        // The same ViewHolder type serves both layouts, so both must use the view ids looked up in
        // ViewHolder or the missing fields stay null.
        return if(calledFrom == "popup") {
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_announcements_popup, parent, false)
            ViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.layout_announcements, parent, false)
            ViewHolder(view)
        }
    }

    // Whole days between now and createdDate, or an empty string if the date can't be parsed
    private fun getdataDifference(createdDate: String?): String {
        // A null or unparsable createdDate throws inside parse and lands in the catch, which gives
        // the empty result.
        return try {
            val currentCal = Calendar.getInstance()
            // Created dates must match yyyy-MM-dd HH:mm:ss. The current time is formatted and
            // reparsed with the same pattern, so both sides go through the same field handling in
            // the default time zone.
            val sdformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val currentDate = sdformat.format(currentCal.time)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateObj2 = sdf.parse(currentDate)
            val dateObj1 = sdf.parse(createdDate)
            // The absolute value makes a created time in the future count the same as one in the
            // past.
            val diffInMills = Math.abs(dateObj2.time - dateObj1.time)
            // The conversion truncates. For example, 47 hours is 169,200,000 ms, which becomes 1
            // and so shows as "Yesterday"; 23 hours becomes 0 and shows as "Today".
            val numberOfDays =
                TimeUnit.DAYS.convert(diffInMills, TimeUnit.MILLISECONDS)
            numberOfDays.toString()
        } catch (e: java.lang.Exception) {
            ""
        }
    }

    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        private val index: Int
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val color: Int
            if (hasFocus) {
                // Records the position given at bind time, which is readable through
                // currentlyFocusedItemIndex.
                currentlyFocusedItemIndex = index
                // The header's selected state follows focus: it is set here and cleared on blur.
                holder?.messageHeaderTV?.isSelected = true
                holder?.messageHeaderTV?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
                holder?.createdDateTV?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
                holder?.messageTV?.setTextColor(
                    ResourcesCompat.getColor(
                        context?.resources!!,
                        R.color.white,
                        null
                    )
                )
            } else {
                holder?.messageHeaderTV?.isSelected = false
                // On blur the color comes from the theme's text_color attribute rather than a
                // fixed resource, so it follows the active theme.
                color = Common.getColorAccordingToTheme(
                    context,
                    R.attr.text_color
                )
                holder?.messageHeaderTV?.setTextColor(color)
                holder?.createdDateTV?.setTextColor(color)
                holder?.messageTV?.setTextColor(color)
            }
        }
    }

    /**
     * Looks up the views once per inflated row; any id the layout lacks leaves its field null, and
     * the safe calls then skip that view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var messageHeaderTV: TextView? = null
        var messageTV: TextView? = null
        var createdDateTV:TextView? = null
        var container: ConstraintLayout? = null
        var ivBadge:ImageView? = null

        init {
            messageHeaderTV = itemView.findViewById(R.id.tv_message_header)
            messageTV = itemView.findViewById(R.id.tv_message)
            createdDateTV = itemView.findViewById(R.id.tv_created_date)
            container = itemView.findViewById(R.id.container_announcement)
            ivBadge = itemView.findViewById(R.id.iv_badge)
        }
    }
}
