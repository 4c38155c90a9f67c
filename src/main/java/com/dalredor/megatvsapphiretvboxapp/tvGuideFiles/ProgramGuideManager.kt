package com.dalredor.megatvsapphiretvboxapp.tvGuideFiles

import com.dalredor.megatvsapphiretvboxapp.entity.ProgramGuideChannel
import com.dalredor.megatvsapphiretvboxapp.entity.ProgramGuideSchedule

/**
 * Holds what the TV-guide grid shows: the channel rows in order, each channel's schedules, and the
 * time window (epoch milliseconds) the grid currently displays.
 */
class ProgramGuideManager<T> {

    val channels: MutableList<ProgramGuideChannel> = ArrayList()
    val channelEntriesMap: MutableMap<String, List<ProgramGuideSchedule<T>>> = HashMap()

    var windowStartMillis: Long = 0L
    var windowEndMillis: Long = 0L

    fun getChannel(index: Int): ProgramGuideChannel? = channels.getOrNull(index)

    fun getChannelCount(): Int = channels.size

    fun getSchedules(channelId: String?): List<ProgramGuideSchedule<T>> =
        channelEntriesMap[channelId ?: ""] ?: emptyList()

    /** The channel's programme on air now, else its first one. */
    fun getCurrentProgram(channelId: String?): ProgramGuideSchedule<T>? {
        val now = System.currentTimeMillis()
        val schedules = getSchedules(channelId)
        return schedules.firstOrNull { it.isCurrentProgram(now) } ?: schedules.firstOrNull()
    }

    /** Adds channels (a channel already present keeps its row and gets the new schedules). */
    fun addData(newChannels: List<ProgramGuideChannel>, schedules: Map<String, List<ProgramGuideSchedule<T>>>) {
        for (channel in newChannels) {
            if (channels.none { it.id == channel.id }) channels.add(channel)
        }
        for ((channelId, list) in schedules) {
            channelEntriesMap[channelId] = list.sortedBy { it.startsAtMillis }
        }
    }

    fun clear() {
        channels.clear()
        channelEntriesMap.clear()
    }

    /**
     * The channel's cells inside the window, in time order: programmes that overlap the window, with
     * their full times (the row adapter clips each cell's width to the window and reads the full
     * times to mark the programme on air), and gaps where nothing is known. A channel without
     * programmes in the window gets one gap.
     */
    fun getSchedulesInWindow(channelId: String?, channelIndex: Int): List<ProgramGuideSchedule<T>> {
        val from = windowStartMillis
        val to = windowEndMillis
        val cells = ArrayList<ProgramGuideSchedule<T>>()
        var cursor = from
        for (schedule in getSchedules(channelId)) {
            if (schedule.endsAtMillis <= cursor || schedule.startsAtMillis >= to) continue
            if (schedule.startsAtMillis > cursor) {
                cells.add(ProgramGuideSchedule.createGap(cursor, schedule.startsAtMillis, channelIndex, schedule.date))
            }
            cells.add(schedule)
            cursor = schedule.endsAtMillis
            if (cursor >= to) break
        }
        if (cursor < to) {
            cells.add(ProgramGuideSchedule.createGap(cursor, to, channelIndex, ""))
        }
        return cells
    }
}
