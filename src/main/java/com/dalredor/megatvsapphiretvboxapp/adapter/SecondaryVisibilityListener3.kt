/*
 * Listens to a Coil ImageRequest for an AddStreamsIntoCustomCategoryAdapter row and sets its
 * secondary movie-name text from the outcome: VISIBLE after an error, GONE after success. Nothing
 * changes when the shared isStreamBlocked flag holds true at the moment the callback runs, and
 * exceptions thrown while updating the view are caught and dropped. Start and cancel keep the
 * defaults.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlin.jvm.internal.Ref

class SecondaryVisibilityListener3(private val isStreamBlocked: Ref.BooleanRef, private val holder: AddStreamsIntoCustomCategoryAdapter.ViewHolder) : ImageRequest.Listener {
    public override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    public override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            if (!isStreamBlocked.element) {
                holder.tvMovieNameSecondary?.setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
        }
    }

    public override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    public override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        try {
            if (!isStreamBlocked.element) {
                holder.tvMovieNameSecondary?.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
        }
    }
}
