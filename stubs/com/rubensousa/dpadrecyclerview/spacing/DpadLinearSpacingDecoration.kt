// Stand-in for the DpadRecyclerView library's spacing decorations (com.rubensousa.dpadrecyclerview.spacing),
// not served by any registry here: even spacing between the items of a one-column/one-row list.
package com.rubensousa.dpadrecyclerview.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [itemSpacing] between consecutive items, [edgeSpacing] before the first and after the last item (main axis),
 * [perpendicularEdgeSpacing] on both sides across the list.
 */
class DpadLinearSpacingDecoration private constructor(
    private val itemSpacing: Int,
    private val edgeSpacing: Int,
    private val perpendicularEdgeSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = state.itemCount
        val vertical = (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL
        val reverse = (parent.layoutManager as? LinearLayoutManager)?.reverseLayout == true
        val before = if (position == 0) edgeSpacing else itemSpacing / 2
        val after = if (position == count - 1) edgeSpacing else itemSpacing - itemSpacing / 2
        val start = if (reverse) after else before
        val end = if (reverse) before else after
        if (vertical) {
            outRect.set(perpendicularEdgeSpacing, start, perpendicularEdgeSpacing, end)
        } else if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(end, perpendicularEdgeSpacing, start, perpendicularEdgeSpacing)
        } else {
            outRect.set(start, perpendicularEdgeSpacing, end, perpendicularEdgeSpacing)
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            itemSpacing: Int,
            edgeSpacing: Int = itemSpacing,
            perpendicularEdgeSpacing: Int = 0
        ): DpadLinearSpacingDecoration =
            DpadLinearSpacingDecoration(itemSpacing, edgeSpacing, perpendicularEdgeSpacing)
    }
}
