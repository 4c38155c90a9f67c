package com.dalredor.megatvsapphiretvboxapp.fragment

// Orders pairs ascending by their second (numeric) value
class SortedByComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Throws ClassCastException unless both items are Pairs with a Number second.
            return compareValues(((o1 as Pair<*, *>).second as Number).toLong(), ((o2 as Pair<*, *>).second as Number).toLong())
        }
    }
