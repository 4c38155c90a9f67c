/*
 * Immutable parameters; each defaults to zero, false or empty, so callers may set only some.
 */
package com.dalredor.megatvsapphiretvboxapp.model

data class PlaylistValidationSuccessParams(
    val playlistID: Int = 0,
    val currentAppType: String = "",
    val checkPlaylistAutoUpdateStatus: Boolean = false,
    val playlistAddedFirstTimeAddedMessageRes: Int = 0,
    val routeToScreen: String = ""
)
