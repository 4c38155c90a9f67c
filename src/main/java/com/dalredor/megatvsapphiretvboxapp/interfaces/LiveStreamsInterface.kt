/*
 * Callbacks a live TV screen receives when category, stream and EPG requests complete, on top of
 * BaseInterface; every payload is nullable, so implementers must cope with a missing result.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import java.util.ArrayList

interface LiveStreamsInterface : BaseInterface {
    fun liveStreamCategories(liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>?)
    fun liveStreams(liveStreamsCallback: List<LiveStreamsCallback>?, allFavourites:ArrayList<FavouriteDBModel>?)
    /**
     * The target TextViews travel with the EPG reply, and either may be null.
     */
    fun liveStreamsEpg(liveStreamsEpgCallback: LiveStreamsEpgCallback?,tvActiveChannel: TextView?,tvNextChannel: TextView?)
}
