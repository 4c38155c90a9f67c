/*
 * Returns the result of the activity's allChannelsWithCatLeftSideAsync unchanged.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

internal fun LiveTVChannelPlayerActivityIJK.loadAllChannelsWithCatLeftSide(): String? {
        return allChannelsWithCatLeftSideAsync()
    }
