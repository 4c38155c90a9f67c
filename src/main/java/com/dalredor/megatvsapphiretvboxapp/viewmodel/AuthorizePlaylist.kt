/*
 * Decides how a saved playlist gets authorized. When AppConst.HARDCODED is set, it validates
 * directly according to the playlist's login type. Otherwise it either asks the UI to run code
 * activation or fetches DNS from the panel using the device UUID.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel.UiEvent

import android.util.Log
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

internal suspend fun MultiUserViewModel.authorizePlaylistSuspend(playlist: MultiUserDBModel, deviceUUID : String?){
        // In this branch, a playlist whose loggedInUsing matches neither login type falls through
        // with no action and no event.
        if (AppConst.HARDCODED) {

            if (playlist.loggedInUsing == AppConst.TYPE_ONESTREAM_API) {
                validateOneStreamAuthToken(playlist, false, ArrayList())
            } else if (playlist.loggedInUsing == AppConst.TYPE_API) {
                validateXtreamLoginPlaylist(playlist.loggedInUsing ?: "", "multi-user", playlist)
            }

        } else {

            Log.e("abc", "playlist.activationCode : ${if (!playlist.activationCode.isNullOrEmpty()) "<set>" else "<empty>"}")
            // A non-empty activation code takes priority, so deviceUUID is used only when no code
            // is stored.
            if (!playlist.activationCode.isNullOrEmpty()) {
                _uiEventAction.emit(UiEvent.ActivateCode(playlist))
            } else {
                fetchDNSFromSBPPanel(deviceUUID, playlist)
            }
        }
}
