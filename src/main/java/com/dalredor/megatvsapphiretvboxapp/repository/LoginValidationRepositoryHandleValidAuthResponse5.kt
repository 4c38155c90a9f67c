package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/** Looks up the logged-in user's id and details, falling back to an empty model */
private suspend fun LoginValidationRepository.handleValidAuthResponseUserDetail(
    autoId: Ref.IntRef,
    alreadyExistedPlaylist: MultiUserDBModel,
    currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    // The details lookup on the next line uses this id, so this line must run first.
    autoId.element = repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
    // When no details are found, a new empty model is stored, never null.
    currentUserDetail.element = (repo.getUserDetails(autoId.element)) ?: MultiUserDBModel()
}
