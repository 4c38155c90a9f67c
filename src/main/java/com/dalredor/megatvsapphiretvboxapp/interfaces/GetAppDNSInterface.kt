/*
 * Reports a DNS list fetch: the nullable parsed result on success, or a message on failure.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.GetAppDNSCallback

interface GetAppDNSInterface {
    fun onDNSReceivedSuccessfully(callback: GetAppDNSCallback?)
    fun onDNSReceivedFailed(message: String?)
}
