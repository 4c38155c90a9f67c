package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel

/** Looks up the logged-in user's id and details, falling back to an empty model */
private suspend fun LoginValidationRepository.handleOneStreamValidAuthResponseUserDetail(
    autoId: Ref.IntRef,
    alreadyExistedPlaylist: MultiUserDBModel,
    currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    // The id must be stored before the next line, which looks up details by it.
    autoId.element = repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
    // A null lookup result is replaced by a new empty model rather than stored.
    currentUserDetail.element = (repo.getUserDetails(autoId.element)) ?: MultiUserDBModel()
}
