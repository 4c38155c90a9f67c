/*
 * Implements DpadRecyclerView's layout-completed callback with an empty body, so finishing a
 * layout triggers nothing.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RelatedChannelsLayoutCompletedListener() : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {

    }

}
