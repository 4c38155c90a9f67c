/*
 * Coil image request listener that toggles a secondary title text: it is shown when the poster
 * fails to load and hidden when the poster loads, so a title stays visible in place of a missing
 * image.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class LoadImageRequestListener(val isStreamBlocked: Boolean,val tvMovieNameSecondary: TextView?) : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            // For a blocked stream the text's visibility is left as it is on both error and
            // success, and exceptions while setting visibility are swallowed.
            if (isStreamBlocked) {
            } else {
                tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {

        }
    }

    override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    override fun onSuccess(
        request: ImageRequest,
        result: SuccessResult
    ) {
        super.onSuccess(request, result)
        try {
            if (isStreamBlocked) {
            } else {
                tvMovieNameSecondary?.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {

        }
    }
}
