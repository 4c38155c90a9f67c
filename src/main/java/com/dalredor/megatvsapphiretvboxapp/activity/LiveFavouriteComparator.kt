package com.dalredor.megatvsapphiretvboxapp.activity

// Orders pairs by their numeric second value
class LiveFavouriteComparator<T> : Comparator<T>
{
    override fun compare(o1: T, o2: T): Int
    {
        // Elements must be Pairs with a Number second, or the cast throws. Values compare as Long.
        return compareValues(((o1 as Pair<*, *>).second as Number).toLong(), ((o2 as Pair<*, *>).second as Number).toLong())
    }
}
