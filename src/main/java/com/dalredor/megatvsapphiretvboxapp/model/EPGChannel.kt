package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A channel row of the TV guide with its programmes, linked to the channels before and after it.
 */
class EPGChannel(
    val imageURL: String?,
    val name: String?,
    val channelID: Int,
    val streamID: String?,
    val num: String?,
    val epgChannelID: String?,
    val catID: String?,
    val url: String?,
    val selectedCategoryID: String?,
    val tvArchive: String?,
    val tvArchiveDuration: String?,
) {
    var previousChannel: EPGChannel? = null
        private set
    var nextChannel: EPGChannel? = null
        private set
    val events: ArrayList<EPGEvent> = ArrayList()

    fun setPreviousChannel(channel: EPGChannel?) {
        previousChannel = channel
    }

    fun setNextChannel(channel: EPGChannel?) {
        nextChannel = channel
    }

    fun addEvent(event: EPGEvent) {
        events.add(event)
    }
}
