package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/**
 * Validates and gets auth token for one-stream mode
 */
private suspend fun LoginValidationRepository.validateAndGetAuthTokenOneStream(
    response: Ref.ObjectRef<Any?>,
    playlistModel: MultiUserDBModel?
) {
    // A null model or a null field becomes an empty string, so both credentials passed on are
    // never null.
    val username = playlistModel?.username ?: ""
    val password = playlistModel?.password ?: ""
    response.element = authRepo.validateAndGetAuthTokenOneStream(username, password)
}
