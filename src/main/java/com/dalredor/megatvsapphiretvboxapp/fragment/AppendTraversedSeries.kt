/*
 * Appends the series from traverseDataAndReturnList to the given list and returns addAll's changed
 * flag.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass

fun SeriesFragment.appendTraversedSeries(tempMoviesList: ArrayList<SeriesModelClass>): Boolean =
    tempMoviesList.addAll(traverseDataAndReturnList())
