/*
 * Coil image-request listener that toggles a secondary name text view. The view is shown when the
 * image fails to load and hidden when it loads. For blocked streams the view is never touched, and
 * cancel and start only defer to the default listener methods.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class LoadImageListener(
    private val isStreamBlocked: Boolean, 
    private val tvMovieNameSecondary: TextView?
) : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            // A null view is skipped by the safe call. Any exception from changing visibility is
            // ignored, so it never reaches Coil's request handling.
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
                tvMovieNameSecondary?.visibility = View.GONE
        } catch (ignored: Exception) {
        }
    }
}
