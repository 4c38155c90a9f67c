/*
 * Coil image listener for an AllMoviesAdapter row: a failed load shows the row's secondary name
 * label, a successful load hides it, and adult rows are left alone.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlin.jvm.internal.Ref

/**
 * The adult flag is a shared Ref, read when each callback fires, so later changes to it still
 * count.
 */
internal class BindMovieNameListener(
    private val isMovieAdult: Ref.BooleanRef,
    private val holder: AllMoviesAdapter.ViewHolder
) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
        try {
            if (!isMovieAdult.element) {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
        try {
            if (!isMovieAdult.element) {
                holder.tvMovieNameSecondary?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }
}
