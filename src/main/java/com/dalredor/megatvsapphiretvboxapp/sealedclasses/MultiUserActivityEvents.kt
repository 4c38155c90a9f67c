/*
 * Sealed event set where refreshAdapter carries a flag and a caller string, and
 * CheckAndDeletePlaylistPictureIfExists carries a picture ID.
 */
package com.dalredor.megatvsapphiretvboxapp.sealedclasses

import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

sealed class MultiUserActivityEvents {
    data class refreshAdapter(val isFirstTime : Boolean, val calledFrom : String): MultiUserActivityEvents()
    /**
     * The playlist is nullable, so handlers must cope with a null value.
     */
    data class OnDeletePlaylistClicked(val playlist : MultiUserDBModel?): MultiUserActivityEvents()
    data class CheckAndDeletePlaylistPictureIfExists(val pictureID : String): MultiUserActivityEvents()
    data object Nothing : MultiUserActivityEvents()
}
