/*
 * Closed set of outcomes that playlist validation can report; since the class is sealed, a when
 * over a result can cover every case without an else branch.
 */
package com.dalredor.megatvsapphiretvboxapp.layerresponses

import com.dalredor.megatvsapphiretvboxapp.model.PlaylistValidationSuccessParams

sealed class PlaylistValidationResult {

    data class OnPlaylistValidationSuccess(val playlistValidationSuccessParams: PlaylistValidationSuccessParams) : PlaylistValidationResult()

    data class OnError(val messageRes: Int) : PlaylistValidationResult()

    /**
     * A data object with no fields, so there is one instance and it equals only itself.
     */
    data object FetchDNSFromPanel : PlaylistValidationResult()

    /**
     * Carries a list of URLs together with an Int error message value.
     */
    data class magFailedToLoginMultiDNS(val urlList: ArrayList<String>, val errorMessageRes : Int) : PlaylistValidationResult()

    data class SetUserID(val userID : Int) : PlaylistValidationResult()

    data class SetCurrentAppType(val appType : String) : PlaylistValidationResult()

    data class ShowPlaylistStatusExpiresStatus(val status : String) : PlaylistValidationResult()
}
