/*
 * Layout-completed callback for DpadRecyclerView whose body takes no action when a layout pass
 * finishes.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class EPGSourceFragmentRecyclerviewLayoutListener: DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {

    }
}
