package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    private var context: Context? = null

    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null
    private var fadeIn: Animation? = null

    fun showHeaderFooterMobile() {
        // Only runs while the whole bar is GONE (INVISIBLE does not count). Each inner panel then
        // fades in only if it is also GONE, so panels already showing do not replay the animation.
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fadeIn)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility = View.VISIBLE
            if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.startAnimation(fadeIn)
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.startAnimation(fadeIn)
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.startAnimation(fadeIn)
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility = View.VISIBLE
            }
        }
    }

    fun ux(): Int {
        return 0
    }

    fun showShadowBehindDialog() {
        binding?.layoutSmartersPlayerLiveIjk?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun stopHeaderFooterRunnable() {
        val myHandler = binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler
        if (myHandler != null)
            // A null token clears every pending callback and message on the handler, so no queued
            // auto-hide or show runs after this.
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler?.removeCallbacksAndMessages(
                null
            )
    }

    /**
     * A null or empty logo URL skips the network load and shows the local placeholder instead.
     */
    fun updateChannelLogo(currentChannelLogo: String?) {
        // Falls back to no drawable (0) when the night mode lookup fails
        val currentDrawable = try {
            if (Common.getNightMode(context)) R.drawable.logo_announcements else R.drawable.logo_announcements_dark
        } catch (e: Exception) {
            0
        }

        try {
            if (currentChannelLogo != null && currentChannelLogo != "") {

                // The logo is loaded at 80x55 px. If the load fails, Glide shows the placeholder.
                val requestOptions = Glide.with(context!!)
                    .load(currentChannelLogo)
                    .override(80, 55)
                    .error(currentDrawable)

                // A null context or logo view throws here. The catch below then tries to show the
                // placeholder instead.
                requestOptions.into(binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo!!)
            } else {
                binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context?.resources!!,
                        currentDrawable,
                        null
                    )
                )
            }
        } catch (_: Exception) {
            binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context?.resources!!,
                    currentDrawable,
                    null
                )
            )
        }
    }

    private fun setupClickListenersLambda4(view: View) {
    }

    private fun setupClickListenersLambda6(view: View) {
    }

    private fun setupClickListenersLambda8(view: View) {
    }
}
