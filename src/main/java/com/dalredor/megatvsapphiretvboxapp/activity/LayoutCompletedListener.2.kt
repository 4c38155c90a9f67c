/*
 * Implements the DpadRecyclerView layout-completed callback with an empty body, so each completed
 * layout is ignored.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class LayoutCompletedListener : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
    }
}
