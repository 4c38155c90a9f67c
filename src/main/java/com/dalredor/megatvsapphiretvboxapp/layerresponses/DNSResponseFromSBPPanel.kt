/*
 * Panel DNS fetch result: success holds the final DNS string, and error holds an Int messageRes.
 */
package com.dalredor.megatvsapphiretvboxapp.layerresponses

sealed class DNSResponseFromSBPPanel {
    data class OnDNSReceivedFromPanelSuccess(
        val finalDNS : String
    ) : DNSResponseFromSBPPanel()

    data class ONDNSResponseErrorFromPanel(
        val messageRes : Int
    ) : DNSResponseFromSBPPanel()
}
