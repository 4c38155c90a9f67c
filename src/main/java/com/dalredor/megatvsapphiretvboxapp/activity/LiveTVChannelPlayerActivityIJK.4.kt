package com.dalredor.megatvsapphiretvboxapp.activity

import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import java.util.Locale

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null

    /* ---------------- UTILS ---------------- */
    private var blockLeftRightDPADEvent = false

    private fun isLeftRightDPADEventBlocked(): Boolean {
        return blockLeftRightDPADEvent
    }

    // Shows the speed views if hidden and puts the measured speed into the text view
    private fun updateNetworkSpeed(speed: Double) {
        try {
            // The speed is treated as bytes per second, so the unit letter is "B".
            val speedText = parseSpeed(speed, false)
            // Visibility is only set when it differs, so repeated updates don't reassign it.
            if (binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility != View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility != View.VISIBLE) {
                binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.visibility = View.VISIBLE
            }
            binding?.layoutSmartersPlayerLiveIjk?.tvNetworkSpeed?.text = speedText
        } catch (e: Exception) {}
    }

    /**
     * Besides formatting, this tints the speed icon by band: red below 1024, yellow below 1024²,
     * green from 1024² up. Thresholds are binary, so 1536.0 bytes gives "1.5 KB/s" in yellow. With
     * inBits, the value is multiplied by 8 first, so 1536.0 gives "12.0 Kb/s".
     */
    private fun parseSpeed(bytes: Double, inBits: Boolean): String {
        val kb: Long = 1024
        val mb = kb * 1024
        val gb = mb * 1024
        var newBytes = bytes
        if (inBits)
            newBytes *= 8
        // Values below 1024, including negatives, land in the red band.
        if (newBytes < kb) {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources, R_2.color.signal_red, null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            // The default locale decides the decimal separator, so the text may show "1,5" instead
            // of "1.5".
            return String.format(
                Locale.getDefault(),
                "%.1f " + (if (inBits) "b" else "B") + "/s",
                newBytes
            )
        } else if (newBytes < mb) {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources,
                        R_2.color.signal_yellow,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            return String.format(
                Locale.getDefault(),
                "%.1f K" + (if (inBits) "b" else "B") + "/s",
                newBytes / kb
            )
        } else if (newBytes < gb) {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources,
                        R_2.color.signal_green,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            return String.format(
                Locale.getDefault(),
                "%.1f M" + (if (inBits) "b" else "B") + "/s",
                newBytes / mb
            )
        } else {
            try {
                binding?.layoutSmartersPlayerLiveIjk?.ivNetworkSpeed?.setColorFilter(
                    ResourcesCompat.getColor(
                        resources,
                        R_2.color.signal_green,
                        null
                    ), PorterDuff.Mode.SRC_IN
                )
            }catch (e:Exception){}
            // This band alone shows two decimals, e.g. "1.50 GB/s".
            return String.format(
                Locale.getDefault(),
                "%.2f G" + (if (inBits) "b" else "B") + "/s",
                newBytes / gb
            )
        }
    }
}
