/*
 * Glide bitmap listener for the add-to-favourites popup that reveals a secondary channel-name text
 * view when the image load fails.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Holds the text view passed in so the failure callback can change its visibility.
 */
class ShowAddToFavPopupListener(private val tvChannelNameSecondary: TextView) :
    RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        // Shows the text when the image fails; nothing here hides it again on a later success.
        tvChannelNameSecondary.visibility = View.VISIBLE
        // False still lets Glide apply its own error handling to the target.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Success leaves the text view's visibility as it was and lets Glide set the bitmap.
        return false
    }
}
