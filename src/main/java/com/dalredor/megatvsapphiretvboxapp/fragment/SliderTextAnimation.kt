package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.View

/**
 * The home slider's title block enters from the right (as R.anim.slide_left2 does), slowly,
 * growing to full size while it fades in.
 */
fun View.slideLeftSlowWithZoom() {
    animate().cancel()
    translationX = width * 0.2f
    scaleX = 0.9f
    scaleY = 0.9f
    alpha = 0f
    animate()
        .translationX(0f)
        .scaleX(1f)
        .scaleY(1f)
        .alpha(1f)
        .setDuration(900L)
        .start()
}
