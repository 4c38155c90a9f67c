/*
 * Layout-completed listener for a DpadRecyclerView whose callback does nothing, so registering it
 * adds no behavior after layout passes.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SliderLayoutCompletedListener : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(
        state: RecyclerView.State
    ) {
    }

}
