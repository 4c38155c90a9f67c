package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/**
 * Handles user detail for multi-user mode
 */
private suspend fun LoginValidationRepository.handleValidAuthResponseUserDetail(
    autoId: Ref.IntRef,
    alreadyExistedPlaylist: MultiUserDBModel,
    currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    // Write the id first; the details lookup below depends on it.
    autoId.element = repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
    // A missing user leaves the ref holding a blank model instead of null.
    currentUserDetail.element = (repo.getUserDetails(autoId.element)) ?: MultiUserDBModel()
}
