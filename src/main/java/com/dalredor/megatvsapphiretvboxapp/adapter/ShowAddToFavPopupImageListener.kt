/*
 * Coil listener with the same logic as LoadImageListener. An error result makes the secondary name
 * view visible and a success hides it. When isStreamBlocked is true, the view is left unchanged in
 * both cases.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class ShowAddToFavPopupImageListener(
    private val isStreamBlocked: Boolean, 
    private val tvMovieNameSecondary: TextView?
) : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            if (!isStreamBlocked)
                tvMovieNameSecondary?.visibility = View.VISIBLE
        } catch (ignored: Exception) { }
    }

    override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        try {
            if (!isStreamBlocked)
                // Hiding the view only happens after a successful load, so the name stays visible
                // while the request is pending only if it was already visible.
                tvMovieNameSecondary?.visibility = View.GONE
        } catch (ignored: Exception) {
        }
    }
}
