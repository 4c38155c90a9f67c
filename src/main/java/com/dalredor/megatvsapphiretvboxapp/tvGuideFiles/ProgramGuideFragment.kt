/*
 * Hosts the guide grid together with a live preview player. onCreateView builds the grid, sets the
 * time window for currentDate and asks the subclass for data. The subclass answers with one or
 * more setData calls, and these accumulate in programGuideManager. The adapter's cells and the
 * timeline both read the window bounds from the manager, so a window change goes through
 * setWindowStart and is followed by an adapter refresh. Choosing a day clears the grid and reloads
 * it, while choosing a time of day only moves the window over the data already loaded. The preview
 * player's view is moved between the preview frame and the root to show it in full screen.
 */
package com.dalredor.megatvsapphiretvboxapp.tvGuideFiles

import android.app.Dialog
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.EPGDayTimeAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.EPGDaysAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentProgramGuideBinding
import com.dalredor.megatvsapphiretvboxapp.entity.ProgramGuideChannel
import com.dalredor.megatvsapphiretvboxapp.entity.ProgramGuideSchedule
import com.dalredor.megatvsapphiretvboxapp.fragment.TVGuideOptionsFragment
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.row.ProgramGuideRowAdapter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FilterOption
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * The TV-guide screen's base: details of the focused programme with the channel preview on top,
 * the day and time-of-day filters (in the options sidebar), the time line, and a grid with a row
 * per channel showing its programmes in a time window of the chosen day. Subclasses load the
 * channels and programmes ([requestingProgramGuideFor], [setData]) and react to the grid.
 */
abstract class ProgramGuideFragment<T> : Fragment(), ProgramGuideRowAdapter.Listener {

    /**
     * A companion var is static, so one flag is shared by every guide fragment. setData turns it
     * back on, and onCellSelected checks it before passing focus on.
     */
    companion object {
        /** While false, focus events of the grid are not passed on (set while the guide reloads). */
        @JvmStatic
        var shouldListenToFocusChangeEvent: Boolean = true

        /**
         * With a 3-hour window and 30-minute steps the timeline shows six labels. A D-pad edge
         * press moves the window by one hour.
         */
        private const val WINDOW_HOURS = 3L
        private const val HOUR_MILLIS = 3_600_000L
        private const val HALF_HOUR_MILLIS = 1_800_000L
        /**
         * Indices 0 to 3 follow the order of timeOfDayOptions, whose values are the same hours as
         * text.
         */
        private val TIME_OF_DAY_HOURS = intArrayOf(0, 6, 12, 18)
    }

    /** What the grid area shows. */
    sealed class State {
        object Loading : State()
        object Content : State()
        data class Error(val errorMessage: String?) : State()
    }

    /**
     * Also the index of today in the day options, because the options begin at offset
     * −SELECTABLE_DAYS_IN_PAST. For example, with 3 past days, index 3 is today.
     */
    @JvmField
    var SELECTABLE_DAYS_IN_PAST: Int = AppConst.DEFAULT_EPG_PAST_DAYS

    @JvmField
    var SELECTABLE_DAYS_IN_FUTURE: Int = AppConst.DEFAULT_EPG_FUTURE_DAYS

    /**
     * binding is null outside the view's lifetime, so most methods read it as `?: return`.
     */
    var binding: FragmentProgramGuideBinding? = null
    lateinit var programGuideGrid: RecyclerView
    /**
     * The same manager instance is handed to the row adapter, so data added here appears in the
     * grid after a notify.
     */
    val programGuideManager = ProgramGuideManager<T>()

    /** The day the grid shows. */
    var currentDate: LocalDate = LocalDate.now()

    /** Index into the day options; SELECTABLE_DAYS_IN_PAST is today. */
    var currentlySelectedFilterIndex: Int = -1
    /**
     * −1 means no time of day is chosen. The label then reads "now", and on today the window
     * starts at the current half hour.
     */
    private var currentlySelectedTimeOfDayFilterIndex: Int = -1

    /**
     * The category name is shown by updateFields; nothing in this class reads the id.
     */
    var getActiveLiveStreamCategoryId: String = "0"
    var getActiveLiveStreamCategoryName: String = ""

    /** Stream id of the archive programme started from the guide (empty when none). */
    var currentProgramStreamID: String = ""
    /**
     * Compared with a clicked channel's stream id to tell a repeat click from a new channel;
     * release resets it to an empty string.
     */
    var currentlyPlayingChannelStreamID: String? = ""

    /** "true" while returning from the archive player should replay the live channel. */
    var shouldResumePlayback: String = "false"
    var currentlySelectedSchedule: ProgramGuideSchedule<T>? = null

    private var rowAdapter: ProgramGuideRowAdapter? = null
    private var currentState: State = State.Loading
    private var playerInFullScreen = false
    private var categoriesDialog: Dialog? = null
    private var filterDialog: Dialog? = null
    /**
     * The row that last reported focus, a click or a long press. Focus is restored to this row
     * after reloads, window moves and closing full screen.
     */
    private var focusedRow = 0

    abstract fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<T>)
    abstract fun onScheduleLongHoldPressed(programGuideSchedule: ProgramGuideSchedule<T>)
    /**
     * position is the adapter row of the cell. This is called only while
     * shouldListenToFocusChangeEvent is true.
     */
    abstract fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<T>?, position: Int)

    /** Load the channels and programmes of the day, then hand them over with [setData]. */
    abstract fun requestingProgramGuideFor(localDate: LocalDate)
    abstract fun requestRefresh()
    abstract fun resetOffset()

    /** Told the number of rows the grid holds after each [setData]. */
    abstract fun getTotalLoadedItems(totalItems: Int)

    /** Whether the filter row stays visible above the grid (else the filters live in the sidebar). */
    abstract fun isTopMenuVisible(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentProgramGuideBinding.inflate(inflater, container, false)
        val b = binding!!
        programGuideGrid = b.programguideGrid
        programGuideGrid.layoutManager = LinearLayoutManager(requireContext())
        // With the item animator removed, the frequent notifyDataSetChanged calls rebind rows
        // without change animations.
        programGuideGrid.itemAnimator = null
        rowAdapter = ProgramGuideRowAdapter(requireContext(), programGuideManager, this)
        programGuideGrid.adapter = rowAdapter

        // −1 means no day has been chosen yet, so it defaults to today's index. A day chosen
        // earlier survives a recreated view because the field lives on the fragment.
        if (currentlySelectedFilterIndex < 0) currentlySelectedFilterIndex = SELECTABLE_DAYS_IN_PAST
        b.programguideFilters.visibility = if (isTopMenuVisible()) View.VISIBLE else View.GONE
        b.programguideJumpToLive.setOnClickListener { autoScrollToBestProgramme() }
        b.programguideDayFilter.setOnClickListener { showEPGDaysDialog() }
        b.programguideTimeOfDayFilter.setOnClickListener { showEPGTimeOfDayDialog() }
        b.programguideCategory.setOnClickListener { showCategoriesDialog() }
        b.programguideMenu.setOnClickListener { showOptionsSidebar() }
        b.programguideMenu.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                showOptionsSidebar()
                true
            } else false
        }
        // The preview player stays hidden until a channel is clicked.
        b.layoutSmartersPlayerLiveIjk.root.visibility = View.GONE

        // The window is set before updateFields, so the timeline it redraws uses the new bounds.
        // updateFields then empties the grid and shows the loader before the data is requested.
        setWindowStart(defaultWindowStart(currentDate))
        updateFields()
        setState(State.Loading)
        requestingProgramGuideFor(currentDate)
        return b.root
    }

    override fun onDestroyView() {
        // release runs before binding is cleared because it reaches the player through the
        // binding.
        release()
        dismissCategoriesDialog()
        filterDialog?.dismiss()
        binding = null
        super.onDestroyView()
    }

    // ---------------------------------------------------------------- data and state

    /** Adds a chunk of channels with their programmes of [localDate] to the grid. */
    fun setData(
        channels: List<ProgramGuideChannel>,
        schedule: Map<String, List<ProgramGuideSchedule<T>>>,
        localDate: LocalDate,
    ) {
        // A chunk for a different day replaces everything and resets the window for that day;
        // chunks for the same day are added to what is already loaded.
        if (localDate != currentDate) {
            programGuideManager.clear()
            currentDate = localDate
            setWindowStart(defaultWindowStart(localDate))
        }
        programGuideManager.addData(channels, schedule)
        rowAdapter?.notifyDataSetChanged()
        getTotalLoadedItems(programGuideManager.getChannelCount())
        // Re-enables focus reporting once new rows are in place.
        shouldListenToFocusChangeEvent = true
        // Takes focus only when the grid has none and the sidebar is closed. The row is capped at
        // the last loaded one: with focusedRow 12 and only 5 channels, row 4 is focused.
        if (!programGuideGrid.hasFocus() && programGuideManager.getChannelCount() > 0 && !checkSidebarIsOpen()) {
            programGuideGrid.post { focusBestCellOfRow(focusedRow.coerceAtMost(programGuideManager.getChannelCount() - 1)) }
        }
    }

    fun setState(state: State) {
        currentState = state
        val b = binding ?: return
        when (state) {
            is State.Loading -> {
                b.programguideLoadingIndicator.visibility = View.VISIBLE
                b.programguideErrorMessage.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the grid's space in the layout while the loader
                // or error shows.
                b.programguideGrid.visibility = View.INVISIBLE
            }
            is State.Content -> {
                b.programguideLoadingIndicator.visibility = View.GONE
                b.programguideErrorMessage.visibility = View.GONE
                b.programguideGrid.visibility = View.VISIBLE
            }
            is State.Error -> {
                b.programguideLoadingIndicator.visibility = View.GONE
                b.programguideErrorMessage.text = state.errorMessage
                b.programguideErrorMessage.visibility = View.VISIBLE
                b.programguideGrid.visibility = View.INVISIBLE
            }
        }
    }

    /** Shows the category and filter labels for the current state and empties the grid. */
    fun updateFields() {
        val b = binding ?: return
        b.programguideCategory.text = getActiveLiveStreamCategoryName
        b.programguideDayFilter.text = getProgramGuideSelectedDate()
        b.programguideTimeOfDayFilter.text = getProgramGuideSelectedTimeOfDay()
        // Clearing the manager and resetting focusedRow leaves an empty grid in the loading state.
        // The caller must request data afterwards, or the loader stays up.
        programGuideManager.clear()
        focusedRow = 0
        rowAdapter?.notifyDataSetChanged()
        updateTimeline()
        setState(State.Loading)
    }

    fun checkLoaderisVisible(): Boolean =
        binding?.programguideLoadingIndicator?.visibility == View.VISIBLE

    /**
     * The lateinit property already produces a JVM getter named getProgramGuideGrid, so this
     * function is renamed for Java to avoid a clashing signature; Java callers use
     * programGuideGridView().
     */
    @JvmName("programGuideGridView")
    fun getProgramGuideGrid(): RecyclerView = programGuideGrid

    // ---------------------------------------------------------------- time window

    private fun defaultWindowStart(day: LocalDate): Long {
        // On today with no time of day chosen, the window starts at the current half hour: at
        // 14:47 it starts at 14:30. Otherwise it starts at the chosen hour, or at 00:00 when none
        // is chosen; index 2 gives 12:00.
        val today = LocalDate.now()
        return if (day == today && currentlySelectedTimeOfDayFilterIndex !in TIME_OF_DAY_HOURS.indices) {
            floorToHalfHour(System.currentTimeMillis())
        } else {
            val hour = TIME_OF_DAY_HOURS.getOrNull(currentlySelectedTimeOfDayFilterIndex) ?: 0
            day.atTime(LocalTime.of(hour, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }
    }

    /**
     * Rounds down in the device's time zone and drops seconds: 14:47:12 becomes 14:30:00 and 14:12
     * becomes 14:00.
     */
    private fun floorToHalfHour(millis: Long): Long {
        val zone = ZoneId.systemDefault()
        val time = Instant.ofEpochMilli(millis).atZone(zone)
        val floored = time.withMinute(if (time.minute >= 30) 30 else 0).withSecond(0).withNano(0)
        return floored.toInstant().toEpochMilli()
    }

    /**
     * The end is always three hours after the start, so 14:30 gives 17:30. This redraws the
     * timeline only; callers must notify the adapter to rebuild the cells.
     */
    private fun setWindowStart(start: Long) {
        programGuideManager.windowStartMillis = start
        programGuideManager.windowEndMillis = start + WINDOW_HOURS * HOUR_MILLIS
        updateTimeline()
    }

    /** Labels each half hour of the window above the programme columns. */
    private fun updateTimeline() {
        val timeline = binding?.programguideTimeline ?: return
        timeline.removeAllViews()
        val spacer = View(requireContext())
        // The spacer matches the channel column width, so the first label starts where the
        // programme strip starts.
        timeline.addView(spacer, LinearLayout.LayoutParams(dp(ProgramGuideRowAdapter.CHANNEL_COLUMN_WIDTH_DP), 1))
        val formatter = DateTimeFormatter.ofPattern("HH:mm")
        var t = programGuideManager.windowStartMillis
        // Each label has weight 1 and covers 30 minutes, which matches the minute weights of the
        // cells: 6 labels over a 180-minute window.
        while (t < programGuideManager.windowEndMillis) {
            val label = TextView(requireContext())
            label.text = formatter.format(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()))
            label.setTextColor(Color.WHITE)
            label.gravity = Gravity.CENTER_VERTICAL
            timeline.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            t += HALF_HOUR_MILLIS
        }
    }

    /**
     * Returns whether the key is consumed. Inside the day the window moves and the method returns
     * true. At the left end of the day it returns true without moving, so focus stays put. At the
     * right end it returns false.
     */
    override fun onWindowEdge(direction: Int, rowPosition: Int): Boolean {
        val dayStart = currentDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val dayEnd = currentDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Example: a window at 23:00 moving right gives 00:00 of the next day, which equals dayEnd
        // and is refused. A window at 00:00 moving left lands before dayStart and is also refused.
        val newStart = programGuideManager.windowStartMillis + direction * HOUR_MILLIS
        // The window stays inside the selected day (a programme starting late runs past it).
        if (newStart < dayStart || newStart >= dayEnd) return direction < 0
        // The rows are rebuilt for the new window, so the old cell views, including the focused
        // one, are gone.
        setWindowStart(newStart)
        rowAdapter?.notifyDataSetChanged()
        // Posted so the rows have been rebuilt. Moving right focuses the new last cell and moving
        // left the new first cell, which keeps the cursor at the edge it pressed against.
        programGuideGrid.post {
            val holder = programGuideGrid.findViewHolderForAdapterPosition(rowPosition) as? ProgramGuideRowAdapter.RowViewHolder
            (if (direction > 0) holder?.lastCell() else holder?.firstCell())?.requestFocus()
        }
        return true
    }

    /** Brings the window to now on today's guide and focuses the programme on air. */
    fun autoScrollToBestProgramme() {
        // On another day this resets the time of day and switches to today through the day filter,
        // which reloads the guide; setData then focuses a cell once data arrives. On today it only
        // moves the window and focuses the programme on air.
        val todayIndex = SELECTABLE_DAYS_IN_PAST
        if (currentDate != LocalDate.now()) {
            currentlySelectedTimeOfDayFilterIndex = -1
            setCurrentlySelectedEPGDaysFilterIndex(todayIndex)
            return
        }
        setWindowStart(floorToHalfHour(System.currentTimeMillis()))
        rowAdapter?.notifyDataSetChanged()
        programGuideGrid.post { focusBestCellOfRow(focusedRow.coerceAtLeast(0)) }
    }

    /**
     * Ignores rows that are not loaded. It scrolls first, then posts the focus, because the row's
     * holder exists only after layout. If the holder is still missing, nothing is focused.
     */
    private fun focusBestCellOfRow(row: Int) {
        if (row < 0 || row >= programGuideManager.getChannelCount()) return
        programGuideGrid.scrollToPosition(row)
        programGuideGrid.post {
            val holder = programGuideGrid.findViewHolderForAdapterPosition(row) as? ProgramGuideRowAdapter.RowViewHolder
            holder?.bestCell(System.currentTimeMillis())?.requestFocus()
        }
    }

    // ---------------------------------------------------------------- grid callbacks

    @Suppress("UNCHECKED_CAST")
    override fun onCellSelected(schedule: ProgramGuideSchedule<*>, rowPosition: Int) {
        // Focus changes caused by rebuilding the grid during a reload are dropped here while the
        // flag is off. Clicks and long presses below are not gated.
        if (!shouldListenToFocusChangeEvent) return
        focusedRow = rowPosition
        onScheduleSelected(schedule as ProgramGuideSchedule<T>, rowPosition)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCellClicked(schedule: ProgramGuideSchedule<*>, rowPosition: Int) {
        focusedRow = rowPosition
        onScheduleClicked(schedule as ProgramGuideSchedule<T>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCellLongPressed(schedule: ProgramGuideSchedule<*>, rowPosition: Int) {
        focusedRow = rowPosition
        onScheduleLongHoldPressed(schedule as ProgramGuideSchedule<T>)
    }

    // ---------------------------------------------------------------- day and time-of-day filters

    private fun dayOptions(): List<FilterOption> {
        val today = LocalDate.now()
        val formatter = DateTimeFormatter.ofPattern("EEE d MMM")
        return (-SELECTABLE_DAYS_IN_PAST..SELECTABLE_DAYS_IN_FUTURE).map { offset ->
            val day = today.plusDays(offset.toLong())
            val title = when (offset) {
                0 -> getString(R.string.programguide_day_today)
                -1 -> getString(R.string.programguide_day_yesterday)
                1 -> getString(R.string.programguide_day_tomorrow)
                else -> formatter.format(day)
            }
            // The value is the ISO date text from LocalDate.toString, which LocalDate.parse reads
            // back when a day is chosen. The last argument is true only for today.
            FilterOption(title, day.toString(), offset == 0)
        }
    }

    private fun timeOfDayOptions(): List<FilterOption> = listOf(
        FilterOption(getString(R.string.programguide_night), "0", false),
        FilterOption(getString(R.string.programguide_morning), "6", false),
        FilterOption(getString(R.string.programguide_afternoon), "12", false),
        FilterOption(getString(R.string.programguide_evening), "18", false),
    )

    /**
     * Returns an empty string when the fragment has no context, or when the index is outside the
     * options.
     */
    fun getProgramGuideSelectedDate(): String =
        if (context == null) "" else dayOptions().getOrNull(currentlySelectedFilterIndex)?.displayTitle ?: ""

    /**
     * An index of −1 or out of range shows the "now" label.
     */
    fun getProgramGuideSelectedTimeOfDay(): String =
        if (context == null) "" else timeOfDayOptions().getOrNull(currentlySelectedTimeOfDayFilterIndex)?.displayTitle
            ?: getString(R.string.now)

    fun getCurrentlySelectedEPGDaysFilterIndex(): Int = currentlySelectedFilterIndex

    fun getCurrentlySelectedEPGTimeOfDayFilterIndex(): Int = currentlySelectedTimeOfDayFilterIndex

    /** Chooses a day (index into the day options) and reloads the guide for it. */
    fun setCurrentlySelectedEPGDaysFilterIndex(position: Int) {
        filterDialog?.dismiss()
        val options = dayOptions()
        if (position !in options.indices) return
        currentlySelectedFilterIndex = position
        val day = LocalDate.parse(options[position].value)
        currentDate = day
        setWindowStart(defaultWindowStart(day))
        hideOptionsSidebar(false)
        updateFields()
        requestingProgramGuideFor(day)
    }

    /** Moves the window to the chosen part of the day. */
    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(position: Int) {
        filterDialog?.dismiss()
        if (position !in TIME_OF_DAY_HOURS.indices) return
        currentlySelectedTimeOfDayFilterIndex = position
        val start = currentDate.atTime(LocalTime.of(TIME_OF_DAY_HOURS[position], 0))
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        setWindowStart(start)
        binding?.programguideTimeOfDayFilter?.text = getProgramGuideSelectedTimeOfDay()
        rowAdapter?.notifyDataSetChanged()
        hideOptionsSidebar(false)
        programGuideGrid.post { focusBestCellOfRow(focusedRow) }
    }

    fun showEPGDaysDialog() {
        showFilterDialog(EPGDaysAdapter(requireActivity(), dayOptions()), currentlySelectedFilterIndex)
    }

    fun showEPGTimeOfDayDialog() {
        showFilterDialog(EPGDayTimeAdapter(requireActivity(), timeOfDayOptions()), currentlySelectedTimeOfDayFilterIndex)
    }

    /**
     * Only one filter dialog is open at a time. The shadow behind it follows the dialog's show and
     * dismiss, and scrolling to the current choice is posted until the list has laid out.
     */
    private fun showFilterDialog(adapter: RecyclerView.Adapter<*>, selected: Int) {
        filterDialog?.dismiss()
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        list.setBackgroundColor(Color.parseColor("#FF1C2128"))
        val dialog = Dialog(requireActivity())
        dialog.setContentView(list)
        dialog.setOnShowListener { showShadowBehindDialog() }
        dialog.setOnDismissListener { hideShadowBehindDialog() }
        dialog.show()
        filterDialog = dialog
        if (selected >= 0) list.post { list.scrollToPosition(selected) }
    }

    fun showShadowBehindDialog() {
        binding?.programguideShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.programguideShadow?.visibility = View.GONE
    }

    // ---------------------------------------------------------------- options sidebar

    private fun showOptionsSidebar() {
        // commitNow attaches the options fragment at once. Each call replaces any options fragment
        // already in the container with a new one.
        val b = binding ?: return
        b.programguideOptionsSidebar.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .replace(R.id.programguide_options_sidebar, TVGuideOptionsFragment())
            .commitNow()
    }

    fun checkSidebarIsOpen(): Boolean =
        binding?.programguideOptionsSidebar?.visibility == View.VISIBLE

    /**
     * Does nothing when the sidebar is already hidden. commitAllowingStateLoss lets the removal
     * run even after the state has been saved. Focus returns to the grid only when the caller
     * asks.
     */
    fun hideOptionsSidebar(requestFocusOnGrid: Boolean) {
        val b = binding ?: return
        if (b.programguideOptionsSidebar.visibility != View.VISIBLE) return
        b.programguideOptionsSidebar.visibility = View.GONE
        childFragmentManager.findFragmentById(R.id.programguide_options_sidebar)?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        if (requestFocusOnGrid) programGuideGrid.post { focusBestCellOfRow(focusedRow) }
    }

    fun setHamburgerIconFocusable(focusable: Boolean) {
        binding?.programguideMenu?.isFocusable = focusable
    }

    fun setCategoriesBoxFocusable(focusable: Boolean) {
        binding?.programguideCategory?.isFocusable = focusable
    }

    // ---------------------------------------------------------------- categories

    private fun showCategoriesDialog() {
        // Does nothing unless the host is a TVGuideActivity with a category list. A click passes
        // the category's id and name to the activity; the listener here does not close the dialog.
        val activity = activity as? TVGuideActivity ?: return
        val categories = activity.liveListDetailAvailable ?: return
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.categories_popup_tv_guide)
        dialog.findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.programguide_categories)
        dialog.findViewById<View>(R.id.container_loading_categories)?.visibility = View.GONE
        val list = dialog.findViewById<RecyclerView>(R.id.rv_categories)
        list?.layoutManager = LinearLayoutManager(activity)
        list?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = categories.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val item = TextView(parent.context)
                item.setTextColor(Color.WHITE)
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                item.setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
                item.isFocusable = true
                item.isClickable = true
                item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                item.setOnFocusChangeListener { v, hasFocus ->
                    v.setBackgroundColor(if (hasFocus) Color.parseColor("#FF3D7BD9") else Color.TRANSPARENT)
                }
                return object : RecyclerView.ViewHolder(item) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val category = categories[position]
                (holder.itemView as TextView).text = category.liveStreamCategoryName
                holder.itemView.setOnClickListener {
                    activity.handleCategoryClick(category.liveStreamCategoryID, category.liveStreamCategoryName)
                }
            }
        }
        dialog.setOnDismissListener { hideShadowBehindDialog() }
        showShadowBehindDialog()
        dialog.show()
        categoriesDialog = dialog
    }

    /**
     * Any exception from dismissing is swallowed, and the reference is cleared in either case.
     */
    fun dismissCategoriesDialog() {
        try {
            categoriesDialog?.dismiss()
        } catch (_: Exception) {
        }
        categoriesDialog = null
    }

    // ---------------------------------------------------------------- preview player

    /**
     * Plays the channel in the preview; choosing the channel already playing opens the player in
     * full screen.
     */
    fun handleLiveChannelClick(liveStreamsDBModel: LiveStreamsDBModel?) {
        // A channel whose non-empty id matches the one playing opens full screen instead of
        // restarting the stream. An empty id never matches.
        val model = liveStreamsDBModel ?: return
        val b = binding ?: return
        if (!model.streamId.isNullOrEmpty() && model.streamId == currentlyPlayingChannelStreamID) {
            setPlayerFullScreen(true)
            return
        }
        // Takes the first non-empty of the channel's m3u8, ts and plain URLs, and builds a live
        // URL from the stream id only when all three are empty. If that also gives null, nothing
        // plays.
        val link = listOf(model.m3u8Link, model.tsLink, model.url).firstOrNull { !it.isNullOrEmpty() }
            ?: Common.getUrlLive(context, Common.parseIntZero(model.streamId ?: ""), "", "live")
            ?: return
        val player = b.layoutSmartersPlayerLiveIjk
        player.root.visibility = View.VISIBLE
        player.tempView.visibility = View.GONE
        b.programguideDetailImage.visibility = View.GONE
        // If setting up or starting the player throws, the preview is torn down and the programme
        // image comes back.
        try {
            player.videoView.setVideoURI(
                Uri.parse(link),
                false,
                model.name,
                0L,
                model.streamId ?: "",
                "live",
                null,
                0,
                Common.parseIntZero(model.num ?: ""),
                Common.getCurrentAPPType(requireContext())
            )
            player.videoView.start()
        } catch (_: Exception) {
            release()
            b.programguideDetailImage.visibility = View.VISIBLE
            return
        }
        // The id is stored only after playback has started, so a failed start does not turn the
        // next click into a full-screen request.
        currentlyPlayingChannelStreamID = model.streamId
        (activity as? TVGuideActivity)?.isChannelPlaying = true
    }

    /** Stops the preview player and leaves full screen. */
    fun release() {
        // Works when binding is null; then only the stored id and the activity's playing flag are
        // reset. Exceptions from stopping the player are swallowed so the rest of the reset still
        // runs.
        val b = binding
        try {
            b?.layoutSmartersPlayerLiveIjk?.videoView?.stopPlayback()
            b?.layoutSmartersPlayerLiveIjk?.videoView?.release(true)
        } catch (_: Exception) {
        }
        if (playerInFullScreen) setPlayerFullScreen(false)
        b?.layoutSmartersPlayerLiveIjk?.root?.visibility = View.GONE
        currentlyPlayingChannelStreamID = ""
        (activity as? TVGuideActivity)?.isChannelPlaying = false
    }

    private fun setPlayerFullScreen(fullScreen: Boolean) {
        val b = binding ?: return
        playerInFullScreen = fullScreen
        val player = b.layoutSmartersPlayerLiveIjk.root
        val parentNow = player.parent as? ViewGroup
        val target: ViewGroup = if (fullScreen) b.programguideRoot else b.programguidePreview
        // A view can have only one parent, and Android's addView throws for a child that is still
        // attached, so the player is detached first and moved only when the target differs.
        if (parentNow !== target) {
            parentNow?.removeView(player)
            target.addView(
                player,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
        // The guide content is made invisible, not gone, so its layout is kept for the return from
        // full screen.
        b.programguideContent.visibility = if (fullScreen) View.INVISIBLE else View.VISIBLE
        try {
            b.layoutSmartersPlayerLiveIjk.videoView.fullScreenValue(fullScreen)
        } catch (_: Exception) {
        }
        // Leaving full screen posts focus back to the last focused row of the grid.
        if (fullScreen) player.requestFocus() else programGuideGrid.post { focusBestCellOfRow(focusedRow) }
    }

    fun isPlayerInFullScreen(): Boolean = playerInFullScreen

    /** Back from the full-screen player returns to the guide. */
    fun onBackPress() {
        if (playerInFullScreen) setPlayerFullScreen(false)
    }

    /** Keys while the player is in full screen: back leaves it, the rest is consumed. */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key is consumed: back leaves full screen, and the center, enter and all other keys
        // do nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (keyCode == KeyEvent.KEYCODE_BACK) onBackPress()
            return true
        }
        return true
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean = true

    /**
     * Converts dp to pixels for the current display, truncating the result; for example, 16 dp at
     * density 1.5 gives 24 px.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
