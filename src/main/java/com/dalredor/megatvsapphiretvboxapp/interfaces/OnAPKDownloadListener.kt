/*
 * Reports either a download link to fetch or that the app is already installed.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface OnAPKDownloadListener {
    fun startDownloading(appDownloadLink: String?)
    fun alreadyInstalled()
}
