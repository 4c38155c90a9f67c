package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import y1.f_2
import y1.h_2
import y1.s_2

// Image request listener that toggles the secondary title in the favorite popup
class PosterFavoriteLoadListener(
    private val isStreamBlocked: Boolean,
    private val tvMovieNameSecondary: TextView
) : h_2.b_2 {
    
    /**
     * Same rule as the poster listener but for the popup: hide the title once the image loads,
     * unless the stream is blocked.
     */
    override fun onSuccess(request: h_2, result: s_2) {
        super.onSuccess(request, result)
        try {
            if (!isStreamBlocked) {
                tvMovieNameSecondary.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
    
    /**
     * When the image fails, the title stays visible as the only label.
     */
    override fun onError(request: h_2, result: f_2) {
        super.onError(request, result)
        try {
            if (!isStreamBlocked) {
                tvMovieNameSecondary.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }
}
