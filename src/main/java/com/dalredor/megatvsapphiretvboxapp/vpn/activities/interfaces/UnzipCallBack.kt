package com.dalredor.megatvsapphiretvboxapp.vpn.activities.interfaces

/**
 * Told how the extraction of a downloaded or picked VPN profile archive ended: the extracted
 * path on success, the failure message otherwise.
 */
interface UnzipCallBack {
    fun getUnziped(path: String?)

    fun getfailurZip(message: String?)
}
