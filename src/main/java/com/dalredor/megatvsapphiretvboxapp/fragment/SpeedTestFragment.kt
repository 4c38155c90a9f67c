/*
 * Measures download speed by fetching the playlist's XMLTV guide with the stored login. A click
 * runs startSpeedTest, which reads the credentials from the login preferences, shows the progress
 * bar and disables the button. It then downloads on the IO dispatcher and writes the speed or a
 * failure message back on the main thread. Any exception during the download becomes the failure
 * message.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSpeedTestBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Settings › Speed test: downloads the playlist's XMLTV guide from the playlist's own server
 * (the server URL stored at login) and shows the measured download speed in Mbps.
 */
class SpeedTestFragment : Fragment() {

    var binding: FragmentSpeedTestBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSpeedTestBinding.inflate(inflater, container, false)
        binding?.btnStartSpeedTest?.setOnClickListener { startSpeedTest() }
        return binding?.root
    }

    fun requestFocusFirstItem() {
        binding?.btnStartSpeedTest?.requestFocus()
    }

    private fun startSpeedTest() {
        val ctx = context ?: return
        // Missing credentials become empty strings rather than stopping the test.
        val prefs = ctx.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val username = prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        val password = prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""
        binding?.pbSpeedTest?.visibility = View.VISIBLE
        // The button stays disabled until a result is shown, so a second test can't start while
        // one is running.
        binding?.btnStartSpeedTest?.isEnabled = false
        lifecycleScope.launch {
            val mbps = withContext(Dispatchers.IO) {
                try {
                    // The credentials are URL-encoded so characters such as & or spaces can't
                    // break the query. The path is appended directly, so the base from
                    // Common.getUrlEPG must end with a slash.
                    val url = Common.getUrlEPG(ctx) + "xmltv.php?username=" + URLEncoder.encode(username, "UTF-8") +
                        "&password=" + URLEncoder.encode(password, "UTF-8")
                    measureDownload(url)
                } catch (e: Exception) {
                    null
                }
            }
            // Success and failure alike hide the progress bar and re-enable the button.
            binding?.pbSpeedTest?.visibility = View.GONE
            binding?.btnStartSpeedTest?.isEnabled = true
            binding?.tvSpeed?.text = if (mbps != null) getString(R.string.speed_test_result, mbps)
            else getString(R.string.speed_test_failed)
        }
    }

    /**
     * Reads the whole body of url and returns the rate in megabits per second, or null when
     * nothing could be read.
     */
    private fun measureDownload(url: String): Double? {
        val connection = URL(url).openConnection() as HttpURLConnection
        // A connect or read stall longer than 15 s throws, and startSpeedTest shows the failure
        // message.
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        try {
            val start = SystemClock.elapsedRealtime()
            var bytes = 0L
            // The clock starts before inputStream is first touched, and that access opens the
            // connection. The measured time therefore covers connecting and waiting for the server
            // as well as the transfer.
            connection.inputStream.use { input ->
                val buffer = ByteArray(16 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    bytes += n
                }
            }
            // At least 1 ms, so the division below never divides by zero.
            val millis = (SystemClock.elapsedRealtime() - start).coerceAtLeast(1)
            if (bytes == 0L) return null
            // Bytes become megabits, divided by seconds: 5,000,000 bytes in 4000 ms gives 40
            // megabits over 4 s, or 10 Mbps.
            return bytes * 8.0 / 1_000_000.0 / (millis / 1000.0)
        } finally {
            connection.disconnect()
        }
    }
}
