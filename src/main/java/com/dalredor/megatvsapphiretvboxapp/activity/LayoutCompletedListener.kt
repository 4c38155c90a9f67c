package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

/** No-op layout completion callback for the categories list. */
class LayoutCompletedListener : DpadRecyclerView.OnLayoutCompletedListener {
    /**
     * Does nothing after each completed layout; the state is unused.
     */
    override fun onLayoutCompleted(state: RecyclerView.State) = Unit
}
