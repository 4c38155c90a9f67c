package com.dalredor.megatvsapphiretvboxapp.model

/**
 * One programme of a TV-guide channel (times in epoch milliseconds), linked to the programmes
 * before and after it.
 */
class EPGEvent(
    val channel: EPGChannel?,
    val start: Long,
    val end: Long,
    val title: String?,
    val programUrl: String?,
    val desc: String?,
) {
    var previousEvent: EPGEvent? = null
        private set
    var nextEvent: EPGEvent? = null
        private set

    /** Same as end. */
    val stop: Long get() = end

    fun setPreviousEvent(event: EPGEvent?) {
        previousEvent = event
    }

    fun setNextEvent(event: EPGEvent?) {
        nextEvent = event
    }
}
