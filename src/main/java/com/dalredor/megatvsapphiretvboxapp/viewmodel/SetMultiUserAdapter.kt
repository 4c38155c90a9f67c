/*
 * Builds the entries for the multi-user list and hands them to the UI. Every stored user is
 * appended to tempUsersList. multiUserList is then rebuilt from copies of those users, each with a
 * picture path worked out on disk, followed by a fixed "add playlist" tile. The result is emitted
 * as SetAdapter. Both lists are supplied by the caller and changed in place.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel.UiEvent

import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

internal suspend fun MultiUserViewModel.setMultiUserAdapterSuspend(tempUsersList: ArrayList<MultiUserDBModel>,
                                                  multiUserList: ArrayList<MultiUserDBModel>,
                                                  isFirstTime: Boolean,
                                                  calledFrom: String){
        // A null result from getAllUsers is treated as empty. tempUsersList is appended to and not
        // cleared, so anything already in it is copied as well.
        tempUsersList.addAll(
            userRepo.getAllUsers() ?: ArrayList()
        )

        // Cleared first so the emitted list holds only this pass's copies plus the trailing tile.
        multiUserList.clear()
        try {
            if (tempUsersList.isNotEmpty()) {

                tempUsersList.forEach {

                    // An entry that throws is left out, and the loop goes on with the remaining
                    // users.
                    try {

                        val item = MultiUserDBModel()
                        item.name = it.name
                        item.username = it.username
                        item.password = it.password
                        item.magportal = it.magportal
                        item.magportal2 = it.magportal2
                        item.loggedInUsing = it.loggedInUsing
                        item.type = it.type
                        item.playlistIcon = it.playlistIcon
                        item.activationCode = it.activationCode

                        if (AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                            // A lookup model that carries only the identifying fields lets
                            // getLoggedInUserAutoID resolve the row's auto ID. The picture is then
                            // looked up by username and that ID.
                            val playlist = MultiUserDBModel()
                            playlist.name = it.name
                            playlist.username = it.username
                            playlist.password = it.password
                            playlist.magportal = it.magportal
                            playlist.loggedInUsing = it.loggedInUsing
                            playlist.magportal2 = it.magportal2

                            val autoID = userRepo.getLoggedInUserAutoID(playlist)
                            val picturePathExistsModel = userRepo.checkPlaylistPictureExists(
                                it.username ?: "",
                                autoID
                            )

                            if (picturePathExistsModel.isFileExists) {
                                // The picture path is kept only when it is a regular file. If the
                                // path exists but is not a file, or the feature is off,
                                // playlistPicture becomes an empty string.
                                if (picturePathExistsModel.filePath.isFile) {
                                    item.playlistPicture =
                                        picturePathExistsModel.filePath.path ?: ""
                                } else {
                                    item.playlistPicture = ""
                                }
                            } else {
                                item.playlistPicture = ""
                            }
                        } else {
                            item.playlistPicture = ""
                        }


                        multiUserList.add(item)

                    } catch (e: Exception) {
                        // skip entries that fail to load
                    }

                }

            }
        } catch (e: Exception) {

        }


        // trailing "add playlist" entry
        val addUserModel = MultiUserDBModel(
            "", "", "", "", "add_playlist", "", "", "",
            "box_add_playlist", "", ""
        )
        // Added even when no users load, so the adapter always receives at least this one entry,
        // and it is always last.
        multiUserList.add(addUserModel)


        // isFirstTime and calledFrom are passed through unchanged for the receiver to use.
        _uiEventAction.emit(UiEvent.SetAdapter(multiUserList, isFirstTime, calledFrom))



}
