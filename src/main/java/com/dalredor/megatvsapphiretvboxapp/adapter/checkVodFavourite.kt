/*
 * Stores in checkFavourite.element the repository's answer on whether the selected stream and
 * category are a "vod" favourite for the current user.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

private suspend fun checkVodFavourite(checkFavourite: Ref.ObjectRef<Any?>, adapter: TopPicksAdapter) {
    try {
        // On any exception, element keeps its earlier value.
        checkFavourite.element = adapter.repo?.checkFavourite(adapter.currentlySelectedStreamID, adapter.selectedCategoryID, "vod", Common.getUserID(adapter.context))
    } catch (e: Exception) {
    }
}
