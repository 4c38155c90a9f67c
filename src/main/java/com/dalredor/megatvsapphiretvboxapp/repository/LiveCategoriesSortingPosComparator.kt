/*
 * Orders live categories by ascending sortingPos, treating a missing position as 0.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

class LiveCategoriesSortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * For example, 2 against null compares 2 with 0 and returns a positive value.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos ?: 0,
        t1.sortingPos ?: 0
    )
}
