package com.dalredor.megatvsapphiretvboxapp.adapter

import kotlin.jvm.internal.Ref
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common

fun updateFavouriteCheck(holder: Ref.ObjectRef<Any?>, adapter: SeriesPosterAdapter){
    // Any exception leaves holder.element at its previous value. A null repo sets it to null.
    try {
        var mcrc: MyCustomRepositoryClass? = adapter.repo
        holder.element = mcrc?.checkFavourite(
            adapter.selectedStreamID,
            adapter.selectedCategoryID,
            "series",
            Common.getUserID(adapter.context))
    } catch (ignored: java.lang.Exception){}
}

/** The local favourites matching the popup's selected series (null without a repository). */
internal fun loadLocalSeriesFavourites(adapter: SeriesPosterAdapter): ArrayList<*>? {
    val holder = Ref.ObjectRef<Any?>()
    updateFavouriteCheck(holder, adapter)
    return holder.element as ArrayList<*>?
}
