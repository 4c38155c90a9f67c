/*
 * Models the outcome of verifying a DNS from a panel response as a closed set, so callers can
 * branch exhaustively with when.
 */
package com.dalredor.megatvsapphiretvboxapp.layerresponses

import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

sealed class DNSAvailabilityResultFromPanelResponse {
    data class OnDNSVerifiedFromPanelResponseSuccess(
        val currentAppType : String,
        val requestedFrom : String,
        val playlistModel : MultiUserDBModel
    ) : DNSAvailabilityResultFromPanelResponse()

    /**
     * Failure carries only an Int messageRes, with no playlist.
     */
    data class OnDNSVerifiedFromPanelResponseFailed(
        val messageRes : Int
    ) : DNSAvailabilityResultFromPanelResponse()

}
