// Stand-in for the DpadRecyclerView library's spacing decorations (com.rubensousa.dpadrecyclerview.spacing),
// not served by any registry here: even spacing between the cells of a grid list.
package com.rubensousa.dpadrecyclerview.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [itemSpacing] between rows along the scroll axis, [perpendicularItemSpacing] between the cells of a row,
 * [edgeSpacing] before the first and after the last row.
 */
class DpadGridSpacingDecoration private constructor(
    private val itemSpacing: Int,
    private val perpendicularItemSpacing: Int,
    private val edgeSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val manager = parent.layoutManager
        val spans = (manager as? GridLayoutManager)?.spanCount ?: 1
        val vertical = (manager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL
        val count = state.itemCount
        val row = position / spans
        val lastRow = (count - 1) / spans
        val column = position % spans
        val before = if (row == 0) edgeSpacing else itemSpacing / 2
        val after = if (row == lastRow) edgeSpacing else itemSpacing - itemSpacing / 2
        // Each cell takes its share of the gaps so all cells keep the same size.
        val sideStart = column * perpendicularItemSpacing / spans
        val sideEnd = perpendicularItemSpacing - (column + 1) * perpendicularItemSpacing / spans
        if (vertical) {
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.set(sideEnd, before, sideStart, after)
            else outRect.set(sideStart, before, sideEnd, after)
        } else {
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.set(after, sideStart, before, sideEnd)
            else outRect.set(before, sideStart, after, sideEnd)
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            itemSpacing: Int,
            perpendicularItemSpacing: Int = itemSpacing,
            edgeSpacing: Int = 0
        ): DpadGridSpacingDecoration =
            DpadGridSpacingDecoration(itemSpacing, perpendicularItemSpacing, edgeSpacing)
    }
}
