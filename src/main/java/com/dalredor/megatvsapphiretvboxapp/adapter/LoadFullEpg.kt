/*
 * Loads a channel's EPG through the repository into one Ref and records in a second Ref whether
 * the load succeeded.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import kotlin.jvm.internal.Ref

suspend fun loadFullEpg(
    epgList: Ref.ObjectRef<Any?>,
    adapter: LiveTVChannelsAdapter,
    currentEpgChannelID: String,
    isEPGAvailable: Ref.ObjectRef<String>
) {
    try {
        epgList.element = adapter.repo?.getEPG(currentEpgChannelID)
        // A null repo still counts as success, so epgList becomes null while the flag reads
        // "true".
        isEPGAvailable.element = "true"
    } catch (e: Exception) {
        // epgList keeps its old value here.
        isEPGAvailable.element = "false"
    }
}
