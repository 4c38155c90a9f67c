package com.dalredor.megatvsapphiretvboxapp.model

/** A VPN server entry of VPNServersCallback.servers. */
class VPNServerPojo
