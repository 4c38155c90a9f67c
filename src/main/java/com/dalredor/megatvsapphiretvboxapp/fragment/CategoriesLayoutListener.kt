/*
 * Layout-completed listener for a DpadRecyclerView that does nothing when a layout pass finishes.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class CategoriesLayoutListener : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
    }
}
