/*
 * Glide bitmap listener that observes load results without acting; returning false from both
 * callbacks lets Glide set the loaded bitmap or the error placeholder on the target as usual.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import android.graphics.Bitmap
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
class PlaylistIconRequestListener : RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        return false
    }

}
