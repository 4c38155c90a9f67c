package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.ApkDownloadListenerInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Progress dialog of the app update: downloads the APK at url into downloadDir/fileName (the
 * file BaseActivity hands to the installer) and tells the listener how it ended. The download
 * starts when the dialog is shown and the dialog closes itself when it ends.
 */
class CustomAPKDownloaderClass(
    activity: Activity,
    private val url: String,
    private val listener: ApkDownloadListenerInterface?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val downloadDir: File?,
    private val fileName: String
) : Dialog(activity) {

    private var pbDownload: ProgressBar? = null
    private var tvDownloadPercent: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_layout_apk_download)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        pbDownload = findViewById(R.id.pb_download)
        tvDownloadPercent = findViewById(R.id.tv_download_percent)
        startDownload()
    }

    private fun startDownload() {
        lifecycleScope.launch(Dispatchers.Main) {
            val downloaded = withContext(Dispatchers.IO) { downloadApk() }
            try {
                dismiss()
            } catch (_: Exception) {
            }
            if (downloaded) listener?.onDownloadSuccess() else listener?.onDownloadFailed()
        }
    }

    /**
     * Writes to a .part file first, so an interrupted download never leaves a file under the
     * final name (BaseActivity installs that file without downloading again when it exists).
     */
    private suspend fun downloadApk(): Boolean {
        if (downloadDir == null) return false
        val partFile = File(downloadDir, "$fileName.part")
        var connection: HttpURLConnection? = null
        try {
            if (!downloadDir.exists()) downloadDir.mkdirs()
            connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            connection.connect()
            if (connection.responseCode !in 200..299) return false
            val total = connection.contentLengthLong
            var done = 0L
            var shownPercent = -1
            connection.inputStream.use { input ->
                FileOutputStream(partFile).use { output ->
                    val buffer = ByteArray(8192)
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else -1
                        if (percent != shownPercent) {
                            shownPercent = percent
                            showProgress(percent)
                        }
                    }
                }
            }
            val apkFile = File(downloadDir, fileName)
            if (apkFile.exists()) apkFile.delete()
            return partFile.renameTo(apkFile)
        } catch (e: Exception) {
            SmartersLog.e("apk_download", "download failed: ${e.message}")
            partFile.delete()
            return false
        } finally {
            connection?.disconnect()
        }
    }

    private suspend fun showProgress(percent: Int) {
        withContext(Dispatchers.Main) {
            pbDownload?.progress = percent
            tvDownloadPercent?.text = "$percent%"
        }
    }
}
