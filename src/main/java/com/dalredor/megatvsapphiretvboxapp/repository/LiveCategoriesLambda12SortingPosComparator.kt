/*
 * Orders live categories by ascending sortingPos, for use when sorting category lists.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

/**
 * ********************  Start  SORTING CATEGORES ****************************
 */

//sorting live categories
class LiveCategoriesLambda12SortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * A null sortingPos counts as 0, so null against 3 gives a negative result.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos ?: 0, t1.sortingPos ?: 0
    )
}
