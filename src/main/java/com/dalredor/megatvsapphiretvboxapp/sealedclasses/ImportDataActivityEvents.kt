/*
 * Defines a closed set of import events, each carrying the values one request needs, such as
 * credentials, login type and user ID. Because the parent is sealed, a when over these events can
 * cover every case without an else branch.
 */
package com.dalredor.megatvsapphiretvboxapp.sealedclasses

import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel

sealed class ImportDataActivityEvents {
    /**
     * The three request events share the same six fields; as data classes, two events with equal
     * field values compare equal.
     */
    data class requestCategories(
        val username: String,
        val password: String,
        val requestType: String,
        val oneStreamToken: String,
        val loginType: String,
        val userID: Int
    ) : ImportDataActivityEvents()

    data class requestStreams(
        val username: String,
        val password: String,
        val requestType: String,
        val oneStreamToken: String,
        val loginType: String,
        val userID: Int
    ) : ImportDataActivityEvents()

    data class startMoviesInfoRequest(
        val username: String,
        val password: String,
        val requestType: String,
        val oneStreamToken: String,
        val loginType: String,
        val userID: Int
    ) : ImportDataActivityEvents()

    data class addImportList(
        val importStatusList: ArrayList<ImportStatusModel>,
        val type: String
    ) : ImportDataActivityEvents()

    /**
     * Only currentAPPType, urlEPG and playlistName may be null; every other field must be
     * supplied.
     */
    data class checkAndUpdateEPGSource(
        val userid: Int,
        val currentAPPType: String?,
        val urlEPG: String?,
        val username: String,
        val password: String,
        val oneStreamToken: String,
        val formattedURL: String,
        val playlistName: String?
    ) : ImportDataActivityEvents()

    data class getImportTableCount(
        val loginType: String
    ) : ImportDataActivityEvents()

    data class deleteCurrentPlaylistData(
        val userID: Int,
        val loginType: String,
        val updatedFrom: String
    ) : ImportDataActivityEvents()

    data object onNothing : ImportDataActivityEvents()
}
