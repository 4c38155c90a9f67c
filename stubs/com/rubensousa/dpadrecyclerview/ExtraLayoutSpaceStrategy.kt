// Stand-in for the DpadRecyclerView library (com.rubensousa.dpadrecyclerview), not served by any registry here.
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

/** Extra space (px) laid out before the start and after the end of the visible area. */
interface ExtraLayoutSpaceStrategy {
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int = 0
    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
}
