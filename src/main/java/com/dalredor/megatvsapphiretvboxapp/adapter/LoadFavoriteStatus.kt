/*
 * Stores the adapter's favourite-status check for one stream in the caller's shared Ref holder.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import kotlin.jvm.internal.Ref

suspend fun loadFavoriteStatus(
    isFavorite: Ref.ObjectRef<String>,
    adapter: LiveTVChannelsAdapter,
    holder: LiveTVChannelsAdapter.ViewHolder,
    streamID: String,
    streamType: String,
    catID: String
) {
    // The holder's element is a non-null String, so a null status is stored as an empty string.
    isFavorite.element =
        (adapter.checkFavoriteStatus(
            holder,
            streamID,
            streamType,
            catID
        ) ?: "")
}
