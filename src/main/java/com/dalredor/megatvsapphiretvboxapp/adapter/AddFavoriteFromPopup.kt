/*
 * Builds a favourite record for one search result from the constructor values, the row's number
 * and the current user ID, then gives it to the adapter's repository under the "vod" type.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class AddFavoriteFromPopup(
    private val adapter: MasterSearchAdapter,
    private val categoryID: String?,
    private val streamID: String,
    private val name: String?,
    private val position: Int
) {
    fun run() {
        val m = FavouriteDBModel()
        m.categoryID = categoryID
        m.streamID = streamID
        m.name = name
        // When the list or item is null, num becomes the text "null", since toString is called on
        // a nullable value.
        m.num = (adapter.searchList?.get(position) as SearchMoviesSeriesModelClass?)?.num.toString()
        m.userID = Common.getUserID(adapter.context)

        adapter.repo?.addToFavourite(m, "vod")
    }
}
