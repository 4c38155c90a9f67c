/*
 * Returns the EPG map from showEPGAsync, or an empty map if the call or the cast throws.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import java.util.HashMap

suspend fun MultiScreenIJKActivity.fetchEpgMap(currentEpgChannelID: String?): HashMap<String, ArrayList<String>>? {
    return try {
        @Suppress("UNCHECKED_CAST")
        (showEPGAsync(currentEpgChannelID) as HashMap<String, ArrayList<String>>)
    } catch (_: Exception) {
        HashMap()
    }
}
