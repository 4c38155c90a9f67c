package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Told how an app update (APK) download ended.
 */
interface ApkDownloadListenerInterface {
    fun onDownloadSuccess()

    fun onDownloadFailed()
}
