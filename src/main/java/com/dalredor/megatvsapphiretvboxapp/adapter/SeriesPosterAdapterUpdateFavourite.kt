package com.dalredor.megatvsapphiretvboxapp.adapter

import U5.A_2

import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common

fun updateFavouriteCheck(holder: A_2<Any?>, adapter: SeriesPosterAdapter){
    // Any exception leaves holder.a at its previous value. A null repo sets it to null.
    try {
        var mcrc: MyCustomRepositoryClass? = adapter.repo
        holder.a = mcrc?.checkFavourite(
            adapter.selectedStreamID,
            adapter.selectedCategoryID,
            "series",
            Common.getUserID(adapter.context))
    } catch (ignored: java.lang.Exception){}
}
