package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import java.io.File

/**
 * Stores a picture picked in the file chooser as the playlist picture of a user: the file is
 * copied to the playlist pictures directory under the name Common.checkPlaylistPictureFileExists
 * gives for the user and the current user ID, replacing an older picture.
 */
class MultiUserManager(private val context: Context) {

    fun saveUserAvatarAndDetails(path: String, user: MultiUserDBModel?, listener: OnUserAvatarUpdateListener) {
        var saved = false
        try {
            val source = File(path)
            val directory = Common.getFinalPlaylistPictureDirectoryForCurrentUser(context)
            if (source.isFile && directory.isNotEmpty()) {
                File(directory).mkdirs()
                val target = Common.checkPlaylistPictureFileExists(
                    context, user?.username, Common.getUserID(context)
                ).filePath
                if (target.isFile) target.delete()
                source.copyTo(target, overwrite = true)
                saved = true
            }
        } catch (_: Exception) {
        }
        listener.onAvatarDetailsSaved(saved)
    }
}
