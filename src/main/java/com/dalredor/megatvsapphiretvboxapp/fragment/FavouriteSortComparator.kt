/*
 * Orders favourite (id, value) pairs by their Long value, smallest first.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

internal class FavouriteSortComparator<T> : Comparator<Pair<String?, Long>> {
    override fun compare(o1: Pair<String?, Long>, o2: Pair<String?, Long>): Int {
        return (o1.second).compareTo(o2.second)
    }
}
