package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

/**
 * Does nothing when layout completes. Callers only need an instance to register.
 */
class CategoryLayoutListener : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
        // nothing to do once the layout completes
    }
}
