package com.dalredor.megatvsapphiretvboxapp.entity

import org.threeten.bp.Instant

/**
 * One cell of the TV-guide grid: a programme of a channel between two instants.
 * Gaps (no programme) have a null program.
 */
data class ProgramGuideSchedule<T>(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: T?,
    val channelIndex: Int,
    val date: String,
) {
    val duration: Long get() = endsAtMillis - startsAtMillis

    /** True when the cell is on air at the given moment. */
    fun isCurrentProgram(nowMillis: Long = System.currentTimeMillis()): Boolean =
        nowMillis in startsAtMillis until endsAtMillis

    companion object {
        fun <T> createScheduleWithProgram(
            id: Long,
            startsAt: Instant,
            endsAt: Instant,
            isClickable: Boolean,
            displayTitle: String?,
            program: T,
            channelIndex: Int,
            date: String,
        ): ProgramGuideSchedule<T> = ProgramGuideSchedule(
            id,
            startsAt.toEpochMilli(),
            endsAt.toEpochMilli(),
            isClickable,
            displayTitle,
            program,
            channelIndex,
            date
        )

        /** A filler cell for a stretch of time without programme information. */
        fun <T> createGap(from: Long, to: Long, channelIndex: Int, date: String): ProgramGuideSchedule<T> =
            ProgramGuideSchedule(-1L, from, to, false, null, null, channelIndex, date)
    }
}
