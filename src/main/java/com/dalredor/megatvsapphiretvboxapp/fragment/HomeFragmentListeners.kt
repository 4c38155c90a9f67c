package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

// Listeners of the home slider and the top-picks info block of HomeFragment: an image view is shown
// once its picture is ready and hidden when loading fails; a fading text is made visible when its
// fade-in starts.

private fun showWhenLoaded(view: () -> View?): RequestListener<Drawable> = showWhenLoaded(view) {}

private fun showWhenLoaded(view: () -> View?, then: () -> Unit): RequestListener<Drawable> = object : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        try {
            view()?.visibility = View.INVISIBLE
            then()
        } catch (e: Exception) {
        }
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        try {
            view()?.visibility = View.VISIBLE
            then()
        } catch (e: Exception) {
        }
        return false
    }
}

private fun showOnFadeStart(vararg views: () -> View?): Animator.AnimatorListener = object : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        try {
            views.forEach { it()?.visibility = View.VISIBLE }
        } catch (e: Exception) {
        }
    }
}

// Once the slide's backdrop is loaded (or has failed), its details are shown and the next slide is queued.
internal fun headerSliderListener(fragment: HomeFragment) =
    showWhenLoaded({ fragment.binding?.sliderImageView1 }) { fragment.setSliderInfo(fragment.selectedIndex - 1) }

internal fun topPicksPosterNightListener(fragment: HomeFragment) = showWhenLoaded { fragment.binding?.imageView2 }

internal fun topPicksPosterDayListener(fragment: HomeFragment) = showWhenLoaded { fragment.binding?.imageView2 }

internal fun topPicksMovieInfoListener(fragment: HomeFragment) =
    showOnFadeStart({ fragment.binding?.movieNameTopPics }, { fragment.binding?.movieGenreTopPics })

internal fun topPicksSeriesInfoListener(fragment: HomeFragment) = showOnFadeStart({ fragment.binding?.movieGenreTopPics })

internal fun topPicksPosterNameListener(fragment: HomeFragment) = showOnFadeStart({ fragment.binding?.movieNameTopPics })
