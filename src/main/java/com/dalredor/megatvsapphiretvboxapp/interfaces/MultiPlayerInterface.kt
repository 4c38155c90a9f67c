/*
 * Reports a selected channel as its URL and channel number, both possibly null.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface MultiPlayerInterface {
    fun selectedChannelDetails(url: String?, channelNum: String?)
}
