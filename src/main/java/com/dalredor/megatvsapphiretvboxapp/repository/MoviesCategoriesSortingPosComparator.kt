/*
 * Orders movie categories by ascending sortingPos for sorting category lists.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

//sorting Movie categories
class MoviesCategoriesSortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * Missing positions default to 0, so null against 5 returns a negative value.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos ?: 0,
        t1.sortingPos ?: 0
    )
}
