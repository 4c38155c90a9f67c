/*
 * Closed set of LoginActivityEvents values; because the class is sealed, a when over it can cover
 * every case without an else branch. Five data classes carry the MultiUserDBModel playlist to act
 * on, and StoreServerUrls also carries a urls string.
 */
package com.dalredor.megatvsapphiretvboxapp.sealedclasses

import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

sealed class LoginActivityEvents {

    data class ActivateCode(val playlistModel: MultiUserDBModel) : LoginActivityEvents()
    data class ValidateLogin(val playlistModel: MultiUserDBModel) : LoginActivityEvents()
    data class StoreServerUrls(val urls: String, val playlistModel: MultiUserDBModel) :
        LoginActivityEvents()

    data class RequestDNSFromSBPPanel(val playlistModel: MultiUserDBModel) : LoginActivityEvents()
    data class ValidateOneStream(val playlistModel: MultiUserDBModel) : LoginActivityEvents()
    /**
     * These five data objects carry no data; each is a single instance, so equality is by type
     * alone.
     */
    data object hideKeyboard : LoginActivityEvents()
    data object hideShowIconPressed : LoginActivityEvents()
    data object LaunchVPNProfile : LoginActivityEvents()
    data object LaunchMultiUserScreen : LoginActivityEvents()
    data object LaunchLoginWithMobileScreen : LoginActivityEvents()


}
