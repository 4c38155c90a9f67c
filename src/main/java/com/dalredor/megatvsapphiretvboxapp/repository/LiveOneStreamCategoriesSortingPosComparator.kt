/*
 * Orders one-stream live categories by ascending sortingPos, without substituting a default for
 * null.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

//sorting live categories for one stream
class LiveOneStreamCategoriesSortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * compareValues puts null before any non-null value, so null sorts ahead of -1.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos,
        t1.sortingPos
    )
}
