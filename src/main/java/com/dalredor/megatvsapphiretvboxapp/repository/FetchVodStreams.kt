package com.dalredor.megatvsapphiretvboxapp.repository

import U5.A_2

/**
 * Overwrites response.a with the fetched list; an exception skips the assignment entirely.
 */
internal suspend fun ImportDataRepository.fetchVodStreams(
    response: A_2<List<ImportDataModelResponse.VodStream>>,
    username: String,
    password: String
) {
    response.a = authRepo.getVodStreams(username, password)
}
