/*
 * Coil listener that toggles the secondary movie-name text in an
 * AddStreamsIntoCustomCategoryAdapter row: shown when the image request fails, hidden when it
 * succeeds. Both changes are skipped while the shared isStreamBlocked flag is true; as a Ref it is
 * read at callback time, so later changes by its owner count. Any exception from the view update
 * is swallowed.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlin.jvm.internal.Ref

class SecondaryVisibilityListener(
    private val isStreamBlocked: Ref.BooleanRef,
    private val holder: AddStreamsIntoCustomCategoryAdapter.ViewHolder
) : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            if (!isStreamBlocked.element) {
                holder.tvMovieNameSecondary?.setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
        }
    }

    override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        try {
            if (!isStreamBlocked.element) {
                holder.tvMovieNameSecondary?.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
        }
    }
}
