package com.dalredor.megatvsapphiretvboxapp.repository

import com.google.gson.JsonObject
import kotlin.jvm.internal.Ref

/**
 * Fetches DNS from SBP panel API
 */
private suspend fun LoginValidationRepository.fetchDNSFromSBPPanel(
    response: Ref.ObjectRef<Any?>,
    jsObject: JsonObject
) {
    // The result is handed back through the ref, replacing any value it held before.
    response.element = authRepo.getDNSFromPanel(jsObject)
}
