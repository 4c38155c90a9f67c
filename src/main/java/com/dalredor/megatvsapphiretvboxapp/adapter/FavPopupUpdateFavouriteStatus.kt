/*
 * Looks up the local favourite records for the adapter's selected movie and the current user under
 * type "vod", handing the result back through a Ref.ObjectRef that the caller reads once run()
 * returns.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

class FavPopupUpdateFavouriteStatus(
    private val checkFavourite: Ref.ObjectRef<Any?>,
    private val adapter: MoviePosterAdapter
) {
    fun run() {
        checkFavourite.element = adapter.repo?.checkFavourite(
            adapter.selectedStreamID,
            adapter.selectedCategoryID, "vod", Common.getUserID(
                adapter.context
            )
        )

    }
}

/** The local favourites matching the popup's selected movie (null without a repository). */
internal fun updateFavoriteStatusInPopUpWindowLocal(adapter: MoviePosterAdapter): ArrayList<*>? {
    val checkFavourite = Ref.ObjectRef<Any?>()
    FavPopupUpdateFavouriteStatus(checkFavourite, adapter).run()
    // The cast accepts null, so an absent repository yields null here rather than an exception.
    return checkFavourite.element as ArrayList<*>?
}
