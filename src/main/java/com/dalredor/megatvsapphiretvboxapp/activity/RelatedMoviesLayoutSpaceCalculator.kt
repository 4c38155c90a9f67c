package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView
import o4.e_2

class RelatedMoviesLayoutSpaceCalculator(private val activity: MoviesInfoActivity) :
    e_2 {

    /**
     * Extra start space is half the list width, e.g. 1920 px gives 960; this throws if binding or
     * the list is null.
     */
    override fun calculateStartExtraLayoutSpace(state: RecyclerView.C_2): Int {
        return activity.binding?.rvRelatedMovies?.width!! / 2
    }

    /**
     * No extra space is laid out past the end.
     */
    override fun calculateEndExtraLayoutSpace(state: RecyclerView.C_2): Int {
        return 0
    }
}
