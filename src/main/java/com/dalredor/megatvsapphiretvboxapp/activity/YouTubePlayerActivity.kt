package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

/**
 * Plays the trailer the home slider passes in the AppConst.YOUTUBE_TRAILER extra: a YouTube video
 * id (as the portal's youtube_trailer field holds it) is opened in YouTube's embedded player; a
 * full address is opened as it is. Back closes it.
 */
class YouTubePlayerActivity : AppCompatActivity() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val trailer = intent?.getStringExtra(AppConst.YOUTUBE_TRAILER)?.trim() ?: ""
        if (trailer.isEmpty()) {
            finish()
            return
        }
        webView = WebView(this).also {
            it.settings.javaScriptEnabled = true
            it.settings.mediaPlaybackRequiresUserGesture = false
            it.webViewClient = WebViewClient()
            it.webChromeClient = WebChromeClient()
            setContentView(it)
            it.loadUrl(trailerUrl(trailer))
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        fun trailerUrl(trailer: String): String =
            if (trailer.startsWith("http://") || trailer.startsWith("https://")) trailer
            else "https://www.youtube.com/embed/$trailer?autoplay=1"
    }
}
