/*
 * Receives a file picked in a dialog; its path and name default to empty strings when omitted.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import java.io.File

interface FileSelectedListenerFromDialog {
    fun onFileSelectedFromDialog(file: File, filePath: String = "", fileName: String = "")
}
