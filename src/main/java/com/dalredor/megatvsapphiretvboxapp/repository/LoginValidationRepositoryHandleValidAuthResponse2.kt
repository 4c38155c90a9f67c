package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/**
 * Checks whether the playlist is already registered
 */
private suspend fun LoginValidationRepository.handleValidAuthResponseRegistration(
    alreadyExists: Ref.BooleanRef,
    playlist: MultiUserDBModel
) {
    // The flag is overwritten with the repository's answer; its prior value is ignored.
    alreadyExists.element = repo.checkRegistration(playlist)
}
