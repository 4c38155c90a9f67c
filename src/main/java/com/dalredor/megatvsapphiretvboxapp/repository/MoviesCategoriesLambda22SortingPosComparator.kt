/*
 * Orders movie categories by ascending sortingPos, where null counts as 0.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

//sorting Movie categories
class MoviesCategoriesLambda22SortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * So -1 sorts before null, and null ties with 0.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos ?: 0, t1.sortingPos ?: 0
    )
}
