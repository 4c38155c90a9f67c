/*
 * Hides the holder's secondary title once its poster image loads and shows it when loading fails,
 * so the text stands in for a missing image; with isMovieAdult true, neither callback changes it.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
// Image request listener that toggles the secondary title of a poster
class PosterLoadListener(
    private val isMovieAdult: Boolean,
    private val holder: SeriesPosterAdapter.PosterViewHolder
) : ImageRequest.Listener {
    
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        try {
            if (!isMovieAdult) {
                // A null title view is skipped by the safe call, and any thrown exception is
                // swallowed.
                holder.tvMovieNameSecondary?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
    
    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            if (!isMovieAdult) {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }
}
