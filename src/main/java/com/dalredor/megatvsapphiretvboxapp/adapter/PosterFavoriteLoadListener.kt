/*
 * Toggles the popup's secondary title as a fallback for the poster image: once the image loads the
 * title is hidden, and if loading fails it is shown. When isStreamBlocked is true, both callbacks
 * leave the title's visibility as it is.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
// Image request listener that toggles the secondary title in the favorite popup
class PosterFavoriteLoadListener(
    private val isStreamBlocked: Boolean,
    private val tvMovieNameSecondary: TextView
) : ImageRequest.Listener {
    
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        // Errors from the view change are swallowed.
        try {
            if (!isStreamBlocked) {
                tvMovieNameSecondary.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
    
    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            if (!isStreamBlocked) {
                tvMovieNameSecondary.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }
}
