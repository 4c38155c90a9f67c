/*
 * Implements DpadRecyclerView's layout-completed callback with an empty body, so finished layouts
 * trigger no action.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class LiveRecyclerviewLayoutListener : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
    }
}
