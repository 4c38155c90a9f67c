/*
 * VOD detail callbacks in a standard pair and a OneStream pair, each with a nullable typed payload
 * and a plain error message.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback

interface VodInterface : BaseInterface {
    fun vodInfo(vodInfoCallback: VodInfoCallback?)
    fun vodInfoError(message: String?)
    fun vodInfoOneStream(vodInfoCallback: VODSingleStreamInfoCallback?)
    fun vodInfoErrorOneStream(message: String?)
}
