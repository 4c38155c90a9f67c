package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Same as the vod check but with type "series", and a failure keeps the previous element.
 */
private suspend fun checkSeriesFavourite(checkFavourite: Ref.ObjectRef<Any?>, adapter: TopPicksAdapter) {
    try {
        checkFavourite.element = adapter.repo?.checkFavourite(adapter.currentlySelectedStreamID, adapter.selectedCategoryID, "series", Common.getUserID(adapter.context))
    } catch (e: Exception) {
    }
}
