package com.dalredor.megatvsapphiretvboxapp.activity

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityWebViewBinding

/**
 * Shows the page whose address AboutFragment passes in the "url" extra (terms of use, privacy
 * policy).
 */
class WebViewActivity : AppCompatActivity() {

    private var binding: ActivityWebViewBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding?.webView?.webViewClient = WebViewClient()
        intent?.getStringExtra("url")?.let { binding?.webView?.loadUrl(it) }
    }
}
