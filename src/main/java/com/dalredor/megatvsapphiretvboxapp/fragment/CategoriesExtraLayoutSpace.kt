/*
 * Makes the DpadRecyclerView lay out extra space before the visible items equal to half the
 * categories list's width, and none after.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class CategoriesExtraLayoutSpace(private val categories: SeriesFragment.CustomDialogSeriesCategories) : ExtraLayoutSpaceStrategy {
    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
        // A 1080-pixel-wide list gives 540. A null rvCategories makes the !! throw.
        return categories.rvCategories?.width?.div(2)!!
    }

    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
        return 0
    }

}
