/*
 * Tells the D-pad list to keep extra items laid out before its start edge, half the row's width,
 * and none past its end.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class RelatedMoviesLayoutSpaceCalculator(private val activity: MoviesInfoActivity) :
    ExtraLayoutSpaceStrategy {

    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
        // A 1920-pixel-wide row gives 960. An unmeasured row gives 0. Throws if the binding or the
        // row is null.
        return activity.binding?.rvRelatedMovies?.width!! / 2
    }

    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
        return 0
    }
}
