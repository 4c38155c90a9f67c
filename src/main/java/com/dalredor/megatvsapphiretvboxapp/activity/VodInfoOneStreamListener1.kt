/*
 * An ImageRequest.Listener for Coil requests. Its start, success, error and cancel handlers all
 * delegate straight to the interface defaults and keep no state.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
class VodInfoOneStreamListener1 : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) { super.onCancel(request) }
    override fun onError(request: ImageRequest, result: ErrorResult) { super.onError(request, result) }
    override fun onStart(request: ImageRequest) { super.onStart(request) }
    override fun onSuccess(request: ImageRequest, result: SuccessResult) { super.onSuccess(request, result) }
}
