package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class ShowAddToFavPopupRequestListener(
    private val isStreamBlocked: Boolean, private val tvMovieNameSecondary: TextView?
) : ImageRequest.Listener {
    /**
     * Called if an [ErrorResult] is produced.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) {
        try {
            // For blocked streams the secondary title is left alone. Otherwise it shows when the
            // image fails and hides when it loads.
            if (!isStreamBlocked) {
                tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Called if a [SuccessResult] is produced.
     */
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        try {
            if (!isStreamBlocked) {
                tvMovieNameSecondary?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }
}
