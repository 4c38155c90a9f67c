/*
 * Loads EPG listings for one channel into a shared reference, so the caller can read the result
 * after this returns.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import kotlin.jvm.internal.Ref

import java.util.HashMap

internal fun LiveTVChannelPlayerActivityIJK.fetchEpgIntoMap(
        epgListingMap: Ref.ObjectRef<Any?>,
        currentEpgChannelID: String?,
    ) {
        try {
            epgListingMap.element = showEPGAsync(currentEpgChannelID)
        } catch (e: Exception) {
            // On any exception the reference gets an empty map, so the caller reads an empty
            // listing rather than handling the error.
            epgListingMap.element = HashMap<Any, Any>()
        }
    }
