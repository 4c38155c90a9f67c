/*
 * Receives the VPN server list response, possibly null, alongside BaseInterface members.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.VPNServersCallback

interface VPNInterface : BaseInterface {
    fun vpnServersResponse(body: VPNServersCallback?)
}
