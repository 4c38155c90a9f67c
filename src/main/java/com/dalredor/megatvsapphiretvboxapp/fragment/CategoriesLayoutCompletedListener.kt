/*
 * Listens for DpadRecyclerView layout-completed callbacks, but onLayoutCompleted ignores the
 * layout state and does nothing.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

internal class CategoriesLayoutCompletedListener : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
    }
}
