package com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess

/** A VPN profile entry of the profile list (no field of it is read). */
class VPNProfileModelClasss
