package com.dalredor.megatvsapphiretvboxapp.activity

import P1.a_2
import R1.q_2
import android.graphics.Bitmap
import h2.e_2
import i2.h_2

/**
 * Both callbacks return false and do nothing else, so neither outcome is marked handled here.
 */
class PlaylistIconRequestListener : e_2<Bitmap> {
    override fun onLoadFailed(e: q_2?, model: Any?, target: h_2<Bitmap?>?, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: h_2<Bitmap?>?, dataSource: a_2?, isFirstResource: Boolean): Boolean {
        return false
    }

}
