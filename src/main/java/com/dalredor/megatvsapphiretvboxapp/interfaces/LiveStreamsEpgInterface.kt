/*
 * Delivers live-stream EPG results together with the channel details they were requested for. It
 * extends BaseInterface, so implementers also get start, finish and failure callbacks.
 * liveStreamsEpgNew adds player, category, archive and selected-event details, and all of its
 * parameters are nullable except the Int streamID.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback

interface LiveStreamsEpgInterface : BaseInterface {
    fun liveStreamsEpg(liveStreamsEpgCallback: LiveStreamsEpgCallback?, opened_channel_id: String?, opened_stream_id: String?, opened_num: String?, opened_channel_name: String?, opened_channel_icon: String?, opened_channel_duration: String?)
    fun liveStreamsEpgNew(body: LiveStreamsEpgCallback?,selectedPlayer: String?,streamID: Int,num:String?,name:String?,epgChannelId:String?,channelLogo:String?,openedCategoryID:String?,videoURL:String?,catID:String?,tvArchive:String?,tvArchiveDuration:String?,eventTitle: String?,eventDescription: String?,eventId: String?,selectedEventStartTimeStamp: Long?,selectedEventEndTimeStamp: Long?)
}
