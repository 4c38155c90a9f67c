/*
 * Tells a DpadRecyclerView how much extra space to lay out beyond its visible area. It bases the
 * start side on the width of rvCategories in the categories dialog.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

internal class CategoriesLayoutSpaceCallback(private val categories: MoviesFragment.CustomDialogMovieCategories) :
    ExtraLayoutSpaceStrategy {

    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
        // Half the current width in pixels, so 400 gives 200. The !! throws if rvCategories is
        // null, and an unmeasured view gives 0.
        return categories.rvCategories?.width!! / 2
    }

    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
        return 0
    }
}
