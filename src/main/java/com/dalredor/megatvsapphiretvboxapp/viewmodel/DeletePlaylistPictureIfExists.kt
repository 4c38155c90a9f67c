/*
 * Deletes a playlist's saved picture file, found by picture ID and user ID, and can emit
 * OnPlaylistPictureDeleted so the screen can react.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel.UiEvent

internal suspend fun MultiUserViewModel.deletePlaylistPictureIfExists(
    pictureID: String,
    userID: Int,
    shouldInformCallerActivity: Boolean
) {
    if (pictureID.isNotEmpty()) {
        val existModel = userRepo.checkPlaylistPictureExists(pictureID, userID)
        // No event is emitted when the ID is empty or the repository reports no file, even if
        // shouldInformCallerActivity is true.
        if (existModel.isFileExists) {
            userRepo.deletePlaylistPicturePath(existModel.filePath)
            if (shouldInformCallerActivity){
                _uiEventAction.emit(UiEvent.OnPlaylistPictureDeleted)
            }

        }
    }
}
