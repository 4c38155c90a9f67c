/*
 * Builds each guide row in code: a fixed-width channel column, then a horizontal strip of
 * programme cells. On every bind the strip is emptied and rebuilt from the manager's schedules for
 * the current window. Each cell's layout weight is its visible minutes, so cells split the strip
 * in proportion to time. Focus, click, long-press and D-pad edge presses on a cell go to the
 * Listener together with the row's current adapter position. The highlighted row index lives in
 * the companion, so one value is shared by every adapter instance.
 */
package com.dalredor.megatvsapphiretvboxapp.row

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.dalredor.megatvsapphiretvboxapp.entity.ProgramGuideSchedule
import com.dalredor.megatvsapphiretvboxapp.tvGuideFiles.ProgramGuideManager

/**
 * The rows of the TV-guide grid: per channel its logo and name, then its programmes in the shown
 * time window, each cell as wide as its share of the window.
 */
class ProgramGuideRowAdapter(
    private val context: Context,
    private val programGuideManager: ProgramGuideManager<*>,
    private val listener: Listener,
) : RecyclerView.Adapter<ProgramGuideRowAdapter.RowViewHolder>() {

    /** How the grid reports focus, clicks and the ends of the time window. */
    interface Listener {
        /**
         * Called only when a cell gains focus, not when it loses it.
         */
        fun onCellSelected(schedule: ProgramGuideSchedule<*>, rowPosition: Int)
        fun onCellClicked(schedule: ProgramGuideSchedule<*>, rowPosition: Int)
        fun onCellLongPressed(schedule: ProgramGuideSchedule<*>, rowPosition: Int)

        /** The D-pad moved past the first (-1) or last (+1) cell of a row. */
        fun onWindowEdge(direction: Int, rowPosition: Int): Boolean
    }

    companion object {
        /** Row of the channel playing in the preview, highlighted; −1 for none. */
        @JvmStatic
        var selectedChannelIndex: Int = -1

        /**
         * Public so that the guide's timeline can give its spacer the same width, which keeps the
         * time labels aligned over the programme cells.
         */
        const val CHANNEL_COLUMN_WIDTH_DP = 220f
        private const val ROW_HEIGHT_DP = 64f
    }

    /**
     * One row per channel that the manager holds; the row count changes as the manager gains or
     * drops channels.
     */
    override fun getItemCount(): Int = programGuideManager.getChannelCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        // Rows have a fixed height, so cells with two lines of text are ellipsized instead of
        // growing the row.
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ROW_HEIGHT_DP))
        // FOCUS_AFTER_DESCENDANTS lets the programme cells take focus before the row container
        // does.
        row.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        val channelCell = LinearLayout(context)
        channelCell.orientation = LinearLayout.HORIZONTAL
        channelCell.gravity = Gravity.CENTER_VERTICAL
        channelCell.setPadding(dp(8f), 0, dp(8f), 0)
        row.addView(channelCell, LinearLayout.LayoutParams(dp(CHANNEL_COLUMN_WIDTH_DP), ViewGroup.LayoutParams.MATCH_PARENT))

        val logo = ImageView(context)
        logo.scaleType = ImageView.ScaleType.FIT_CENTER
        channelCell.addView(logo, LinearLayout.LayoutParams(dp(48f), dp(40f)))

        val name = TextView(context)
        name.setTextColor(Color.WHITE)
        name.maxLines = 2
        name.ellipsize = TextUtils.TruncateAt.END
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        name.setPadding(dp(8f), 0, 0, 0)
        // A width of 0 with weight 1 makes the name fill whatever the logo leaves in the channel
        // column.
        channelCell.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val programmes = LinearLayout(context)
        programmes.orientation = LinearLayout.HORIZONTAL
        // The programme strip takes all the width after the channel column; its cells then divide
        // that width by weight.
        row.addView(programmes, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))

        return RowViewHolder(row, channelCell, logo, name, programmes)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val channel = programGuideManager.getChannel(position) ?: return
        holder.channelName.text = channel.name
        holder.channelCell.setBackgroundColor(
            if (position == selectedChannelIndex) Color.parseColor("#FF2E5E8C") else Color.TRANSPARENT
        )
        // The logo is cleared first because a recycled holder still shows the previous channel's
        // logo, which would stay visible while the new request loads or if it fails.
        holder.logo.setImageDrawable(null)
        if (!channel.imageUrl.isNullOrEmpty()) {
            // Any exception from queuing the image request is swallowed, and the logo then stays
            // blank.
            try {
                Coil.imageLoader(context).enqueue(
                    ImageRequest.Builder(context).data(channel.imageUrl).target(holder.logo).build()
                )
            } catch (_: Exception) {
            }
        }

        // A recycled holder still carries the cells of the channel it showed before, so they are
        // removed before new cells are added.
        holder.programmes.removeAllViews()
        val cells = programGuideManager.getSchedulesInWindow(channel.id, position)
        val windowStart = programGuideManager.windowStartMillis
        val windowEnd = programGuideManager.windowEndMillis
        for ((cellIndex, schedule) in cells.withIndex()) {
            // Each programme is clipped to the window. Example: a programme from 20:00 to 22:00 in
            // a window from 21:00 to 00:00 shows from 21:00 to 22:00, which is 60 minutes.
            val visibleFrom = maxOf(schedule.startsAtMillis, windowStart)
            val visibleTo = minOf(schedule.endsAtMillis, windowEnd)
            // The result is floored at 1 so that a programme touching the window only at its edge,
            // or one with end before start, still gets a thin cell instead of zero or negative
            // weight.
            val minutes = ((visibleTo - visibleFrom) / 60000f).coerceAtLeast(1f)

            val cell = TextView(context)
            cell.text = schedule.displayTitle ?: ""
            cell.setTextColor(Color.WHITE)
            cell.maxLines = 2
            cell.ellipsize = TextUtils.TruncateAt.END
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            cell.gravity = Gravity.CENTER_VERTICAL
            cell.setPadding(dp(8f), 0, dp(8f), 0)
            cell.isFocusable = true
            cell.isFocusableInTouchMode = true
            // bestCell reads the schedule back from this tag.
            cell.tag = schedule
            val idleColor = if (schedule.isCurrentProgram()) "#FF2A3440" else "#FF1C2128"
            cell.setBackgroundColor(Color.parseColor(idleColor))
            // The idle colour marks the programme on air and is restored when focus leaves.
            cell.setOnFocusChangeListener { view, hasFocus ->
                view.setBackgroundColor(Color.parseColor(if (hasFocus) "#FF3D7BD9" else idleColor))
                // bindingAdapterPosition is read when the event fires, not at bind time, so it
                // follows any later row moves.
                if (hasFocus) listener.onCellSelected(schedule, holder.bindingAdapterPosition)
            }
            cell.setOnClickListener { listener.onCellClicked(schedule, holder.bindingAdapterPosition) }
            cell.setOnLongClickListener {
                listener.onCellLongPressed(schedule, holder.bindingAdapterPosition)
                true
            }
            val isFirst = cellIndex == 0
            val isLast = cellIndex == cells.size - 1
            cell.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                when {
                    // Right on the last cell or left on the first asks the listener to shift the
                    // window. Its return value decides whether the key is consumed.
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isLast ->
                        listener.onWindowEdge(1, holder.bindingAdapterPosition)
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isFirst ->
                        listener.onWindowEdge(-1, holder.bindingAdapterPosition)
                    else -> false
                }
            }
            // The weight is the visible minutes. With a 3-hour window fully covered the weights
            // sum to 180, so a 30-minute cell takes one sixth of the strip.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, minutes)
            params.setMargins(1, 1, 1, 1)
            holder.programmes.addView(cell, params)
        }
    }

    /** Drops the row at the index (its channel was already removed from the manager). */
    fun removeProgramAt(index: Int) {
        // Keeps selectedChannelIndex pointing at the same channel: removing the selected row
        // clears the highlight, and removing row 2 while row 5 is selected moves the highlight to
        // 4.
        if (selectedChannelIndex == index) {
            selectedChannelIndex = -1
        } else if (selectedChannelIndex > index) {
            selectedChannelIndex--
        }
        notifyItemRemoved(index)
    }

    /**
     * Converts dp to pixels for this display, truncating the result; 220 dp at density 1.5 gives
     * 330 px.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

    class RowViewHolder(
        itemView: View,
        val channelCell: LinearLayout,
        val logo: ImageView,
        val channelName: TextView,
        val programmes: LinearLayout,
    ) : RecyclerView.ViewHolder(itemView) {

        /** The cell on air at the moment, else the first one. */
        fun bestCell(nowMillis: Long): View? {
            // Scans the cells in order and returns the first whose schedule is on air at
            // nowMillis. Cells without a schedule tag are skipped.
            for (i in 0 until programmes.childCount) {
                val cell = programmes.getChildAt(i)
                val schedule = cell.tag as? ProgramGuideSchedule<*> ?: continue
                if (schedule.isCurrentProgram(nowMillis)) return cell
            }
            return if (programmes.childCount > 0) programmes.getChildAt(0) else null
        }

        // Both ends return null for an empty strip. The window-edge handler in the fragment
        // focuses these after shifting the window.
        fun firstCell(): View? = if (programmes.childCount > 0) programmes.getChildAt(0) else null

        fun lastCell(): View? = if (programmes.childCount > 0) programmes.getChildAt(programmes.childCount - 1) else null
    }
}
