package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/**
 * Handles user detail for one-stream mode
 */
private suspend fun LoginValidationRepository.handleOneStreamValidAuthResponseUserDetail(
    autoId: Ref.IntRef,
    alreadyExistedPlaylist: MultiUserDBModel,
    currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    // Set the id first, because the details lookup below reads it from the same ref.
    autoId.element = repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
    // If no details come back, a fresh empty model is stored, so the ref never holds null.
    currentUserDetail.element = (repo.getUserDetails(autoId.element)) ?: MultiUserDBModel()
}
