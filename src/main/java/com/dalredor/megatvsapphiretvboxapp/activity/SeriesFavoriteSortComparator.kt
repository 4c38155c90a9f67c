/*
 * Orders pairs by their Long second value, ascending, ignoring the string.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

class SeriesFavoriteSortComparator<T> : Comparator<Pair<String, Long>> {
    override fun compare(o1: Pair<String, Long>, o2: Pair<String, Long>): Int {
        return o1.second.compareTo(o2.second)
    }
}
