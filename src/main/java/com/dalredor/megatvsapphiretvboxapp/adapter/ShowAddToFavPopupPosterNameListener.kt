package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Same rule as LoadPosterListener but keyed on the blocked flag and holding only the TextView; a
 * blocked stream's name visibility is left as it was.
 */
class ShowAddToFavPopupPosterNameListener (private var isStreamBlocked: Boolean, private var tvMovieNameSecondary: TextView?): ImageRequest.Listener {

    //implements coils listener to handle logic of success or error in loading poster image
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        // Exceptions while changing visibility are ignored so the image callback does not throw.
        try {
            if(!isStreamBlocked) {
                tvMovieNameSecondary?.visibility = View.VISIBLE // showing name on error if stream is not blocked
            }
        }catch (_:Exception){

        }
    }


    override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        try {
            if(!isStreamBlocked) {
                tvMovieNameSecondary?.visibility = View.GONE // hiding movie name on success if stream is not blocked
            }
        }catch (_:Exception){

        }
    }

}
