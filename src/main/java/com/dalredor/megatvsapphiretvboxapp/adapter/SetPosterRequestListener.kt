/*
 * Coil listener for a row's poster image. It shows the secondary title when the poster fails to
 * load and hides it once the poster loads, so the name appears only when there is no image.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class SetPosterRequestListener(
    private val isMovieAdult: Boolean, private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder

) : ImageRequest.Listener {
    /**
     * Called if an [ErrorResult] is produced.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) {
        try {
            // For adult items the title's visibility is left as the binding code set it.
            if (!isMovieAdult) {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Called if a [SuccessResult] is produced.
     */
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        try {
            if (!isMovieAdult) {
                holder.tvMovieNameSecondary?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }
}
