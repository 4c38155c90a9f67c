/*
 * Fetches one channel's EPG via showEPGAsync into the caller's Ref holder, storing an empty map on
 * any exception, so the holder is replaced either way.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import kotlin.jvm.internal.Ref

internal class FetchEpgFromDbTask(private val fragment: LiveFragment, private val currentEpgChannelID: String?, private val map: Ref.ObjectRef<HashMap<String, ArrayList<String?>>>) {
    suspend fun run() {
        try {
            map.element = fragment.showEPGAsync(currentEpgChannelID)
        } catch (e: Exception) {
            map.element = HashMap()
        }
    }
}
