package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Unlike LoadImageRequestListener, the title stays visible after a success as well, unless the
 * stream is blocked.
 */
class ShowAddToFavPopupRequestListener(val isStreamBlocked: Boolean,val tvMovieNameSecondary: TextView?) : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    /**
     * Called if an [ErrorResult] is produced.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        // Any exception while setting visibility is swallowed. For blocked streams the secondary
        // title is left alone.
        try {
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

    /**
     * Called if a [SuccessResult] is produced.
     */
    override fun onSuccess(
        request: ImageRequest,
        result: SuccessResult
    ) {
        super.onSuccess(request, result)
        try {
            if (isStreamBlocked) {
            } else {
                tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (e: java.lang.Exception) {
        }
    }
}
