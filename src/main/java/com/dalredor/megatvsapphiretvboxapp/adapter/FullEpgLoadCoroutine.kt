package com.dalredor.megatvsapphiretvboxapp.adapter

import kotlin.jvm.internal.Ref

// Loads the EPG for the channel and records whether the lookup succeeded.
internal fun MasterSearchAdapter.FullEpgLoadCoroutine(
    currentEpgChannelID: String,
    isEPGAvailable: Ref.ObjectRef<Any?>,
    epgList: Ref.ObjectRef<Any?>
) {
    try {
        epgList.element = repo?.getEPG(currentEpgChannelID)
        // The flag is a string, not a Boolean. A null repo still yields "true" with a null list.
        isEPGAvailable.element = "true"
    } catch (e: Exception) {
        // A thrown lookup leaves epgList unchanged.
        isEPGAvailable.element = "false"
    }
}
