/*
 * Orders series categories by ascending sortingPos, with null treated as 0.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

//sorting series categories
class SeriesCategoriesLambda32SortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * For example, positions 4, null, 1 sort as null, 1, 4.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos ?: 0,
        t1.sortingPos ?: 0
    )
}
