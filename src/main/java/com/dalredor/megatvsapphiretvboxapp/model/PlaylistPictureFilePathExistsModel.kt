/*
 * Pairs a picture file with a flag recording whether that file exists.
 */
package com.dalredor.megatvsapphiretvboxapp.model

import java.io.File

data class PlaylistPictureFilePathExistsModel(val filePath: File, val isFileExists: Boolean)
