/*
 * Orders one-stream series categories by ascending sortingPos, leaving null positions as null.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel

//sorting series categories one stream
class SeriesOneStreamCategoriesSortingPosComparator<T> : Comparator<LiveStreamCategoryIdDBModel> {
    /**
     * compareValues ranks null lowest, so positions 2, null, -1 sort as null, -1, 2, and two nulls
     * compare equal.
     */
    override fun compare(o: LiveStreamCategoryIdDBModel, t1: LiveStreamCategoryIdDBModel): Int = compareValues(
        o.sortingPos,
        t1.sortingPos
    )
}

/**
 * ********************  End  SORTING CATEGORES ****************************
 */
