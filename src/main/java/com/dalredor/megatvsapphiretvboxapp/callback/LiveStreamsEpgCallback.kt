/*
 * Wraps the "epg_listings" array for Gson. The list is null when that key is missing, and each
 * entry is an EpgListingPojo.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalredor.megatvsapphiretvboxapp.pojo.EpgListingPojo

/**
 * Reply of player_api.php?action=get_simple_data_table (and get_short_epg): "epg_listings".
 */
class LiveStreamsEpgCallback {
    @SerializedName("epg_listings")
    @Expose
    var epgListingPojos: List<EpgListingPojo>? = null
}
