// Stand-in for the DpadRecyclerView library (com.rubensousa.dpadrecyclerview), not served by any registry here.
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

/** Told when the selected position of a DpadRecyclerView changes, and again once the selection is aligned. */
interface OnViewHolderSelectedListener {
    fun onViewHolderSelected(
        parent: RecyclerView,
        child: RecyclerView.ViewHolder?,
        position: Int,
        subPosition: Int
    ) {
    }

    fun onViewHolderSelectedAndAligned(
        parent: RecyclerView,
        child: RecyclerView.ViewHolder,
        position: Int,
        subPosition: Int
    ) {
    }
}
