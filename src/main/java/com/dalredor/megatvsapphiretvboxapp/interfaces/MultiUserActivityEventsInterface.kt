/*
 * Single callback through which multi-user screen events arrive as MultiUserActivityEvents values.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.sealedclasses.MultiUserActivityEvents

interface MultiUserActivityEventsInterface {
    fun onEvent(event: MultiUserActivityEvents)
}
