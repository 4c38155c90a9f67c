/*
 * Asks the adapter's repository whether a channel is a favourite and writes the answer into the
 * caller's shared Ref holder.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

suspend fun loadChannelFavourites(
    checkFavourite: Ref.ObjectRef<Any?>,
    adapter: LiveTVChannelsAdapter,
    streamID: String,
    position: Int
) {
    // If repo is null, no arguments are evaluated and the element becomes null; otherwise a null
    // context throws here.
    checkFavourite.element =
        adapter.repo?.checkFavourite(
            streamID,
            adapter.filteredData?.get(position)?.categoryId, adapter.filteredData?.get(position)?.streamType,
            Common.getUserID(adapter.context!!)
        )
}
