package com.dalredor.megatvsapphiretvboxapp.repository

import kotlin.jvm.internal.Ref
/**
 * Writes into response.element only after getSeriesCategories returns; a throw leaves response.element
 * untouched.
 */
internal suspend fun ImportDataRepository.fetchSeriesCategories(
    response: Ref.ObjectRef<Any?>,
    username: String,
    password: String
) {
    response.element = authRepo.getSeriesCategories(username, password)
}
