/*
 * Auto-import outcomes as payload-free data objects, letting callers branch exhaustively with
 * when.
 */
package com.dalredor.megatvsapphiretvboxapp.layerresponses

sealed class PlaylistAutoImportStatusResult {
    data object ProceedToImport : PlaylistAutoImportStatusResult()
    data object ProceedToDashboard : PlaylistAutoImportStatusResult()

    data object NoContentDownloadedInPlaylist : PlaylistAutoImportStatusResult()

}
