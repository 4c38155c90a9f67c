/*
 * Loads one channel's EPG into shared references. A null or empty channel id, or any exception,
 * sets isEPGAvailable to "false". Otherwise the repository result goes into epgList and the flag
 * becomes "true".
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

/** Loads the full EPG listing for the channel. */
internal class FullEpgLoader(
    private val currentEpgChannelID: String?,
    private val isEPGAvailable: Ref.ObjectRef<String?>,
    private val epgList: Ref.ObjectRef<Any?>
) {

    fun run() {
        try {
            if (currentEpgChannelID.isNullOrEmpty()) {
                //No EPG for this channel
                isEPGAvailable.element = "false"
            } else {
                epgList.element = Common.repo?.getEPG(currentEpgChannelID.toString())
                isEPGAvailable.element = "true"
            }
        } catch (exception: Exception) {
            // When getEPG throws, epgList keeps whatever value it held before.
            isEPGAvailable.element = "false"
        }
    }

}
