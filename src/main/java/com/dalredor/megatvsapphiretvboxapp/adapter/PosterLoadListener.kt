package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import y1.f_2
import y1.h_2
import y1.s_2

// Image request listener that toggles the secondary title of a poster
class PosterLoadListener(
    private val isMovieAdult: Boolean,
    private val holder: SeriesPosterAdapter.PosterViewHolder
) : h_2.b_2 {
    
    /**
     * A loaded poster replaces the text title, so it is hidden; adult items keep their title
     * visibility unchanged.
     */
    override fun onSuccess(request: h_2, result: s_2) {
        super.onSuccess(request, result)
        try {
            if (!isMovieAdult) {
                holder.tvMovieNameSecondary?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
    
    /**
     * On failure the text title is shown so the poster still has a readable name.
     */
    override fun onError(request: h_2, result: f_2) {
        super.onError(request, result)
        try {
            if (!isMovieAdult) {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }
}
