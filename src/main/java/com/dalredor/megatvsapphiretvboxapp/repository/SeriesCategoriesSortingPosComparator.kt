/*
 * Orders series categories by ascending sortingPos for sorting category lists.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

//sorting series categories
class SeriesCategoriesSortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * Null is read as 0, so it ties with an explicit 0.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos ?: 0,
        t1.sortingPos ?: 0
    )
}
