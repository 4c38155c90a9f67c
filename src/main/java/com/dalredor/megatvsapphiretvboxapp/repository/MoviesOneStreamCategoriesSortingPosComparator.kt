/*
 * Orders one-stream movie categories by ascending sortingPos with no default for null.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

//sorting Movie categories for one stream
class MoviesOneStreamCategoriesSortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * Nulls rank below every non-null value, so null comes before -3.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos, t1.sortingPos
    )
}
