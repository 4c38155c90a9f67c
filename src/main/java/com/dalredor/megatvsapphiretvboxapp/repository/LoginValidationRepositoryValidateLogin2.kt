package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/**
 * Validates login with provided playlist credentials
 */
private suspend fun LoginValidationRepository.validateLogin(
    response: Ref.ObjectRef<Any?>,
    playlistModel: MultiUserDBModel?
) {
    // Both a null model and a null field give an empty string, so the call never receives null.
    val username = playlistModel?.username ?: ""
    val password = playlistModel?.password ?: ""
    response.element = authRepo.validateLogin(username, password)
}
