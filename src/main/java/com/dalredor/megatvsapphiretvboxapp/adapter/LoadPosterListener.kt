package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviePosterAdapter.PosterViewHolder

/**
 * Shows the title text only when the poster fails to load, so a missing image still has a label;
 * adult titles keep their text visibility untouched.
 */
class LoadPosterListener (private var isMovieAdult: Boolean, private var holder: PosterViewHolder): ImageRequest.Listener {

    //implements coils listener to handle logic of success or error in loading poster image
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        // Exceptions while changing visibility are ignored so the image callback does not throw.
        try {
            if(!isMovieAdult) {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE // showing name on error if movie is not adult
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
            if(!isMovieAdult) {
                holder.tvMovieNameSecondary?.visibility = View.GONE // hiding movie name on success if movie is not adult
            }
        }catch (_:Exception){

        }
    }

}
