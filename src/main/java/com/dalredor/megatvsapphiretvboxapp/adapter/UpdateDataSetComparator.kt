/*
 * Orders continue-watching entries by ascending timestamp, compared after conversion to Int; a
 * null entry or timestamp on either side throws.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass

import java.util.Comparator

class UpdateDataSetComparator : Comparator<ContinueWatchingMoviesSeriesClass?> {
    override fun compare(o1: ContinueWatchingMoviesSeriesClass?, o2: ContinueWatchingMoviesSeriesClass?): Int {
        return o1?.timestamp?.toInt()?.compareTo(o2?.timestamp!!.toInt())!!
    }
}
