package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/**
 * Validates Xtream login using provided playlist credentials
 */
private suspend fun LoginValidationRepository.proceedToValidateXtreamLogin(
    response: Ref.ObjectRef<Any?>,
    playlistModel: MultiUserDBModel
) {
    // A null username or password is sent as an empty string, so the call always gets non-null
    // values.
    val username = playlistModel.username ?: ""
    val password = playlistModel.password ?: ""
    response.element = authRepo.validateLogin(username, password)
}
