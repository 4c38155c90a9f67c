/*
 * Coil image-request listener that shows the secondary name TextView when the image fails to load
 * and hides it when the image loads, so the text appears only where no picture does.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * When isAdultContent is true, both callbacks leave the label's visibility untouched.
 */
internal class AddToFavPopupNameListener(
    private val isAdultContent: Boolean,
    private val tvMovieNameSecondary: TextView
) : ImageRequest.Listener {

    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            if (!isAdultContent) {
                tvMovieNameSecondary.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        try {
            if (!isAdultContent) {
                tvMovieNameSecondary.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }
}
