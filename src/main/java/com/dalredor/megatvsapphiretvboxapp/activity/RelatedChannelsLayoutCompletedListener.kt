/*
 * Provides a layout-completed callback for the related-channels DpadRecyclerView that does nothing
 * when it fires.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RelatedChannelsLayoutCompletedListener : DpadRecyclerView.OnLayoutCompletedListener {
    /**
     * The empty body means registering this listener adds no work after each layout pass.
     */
    override fun onLayoutCompleted(state: RecyclerView.State) {
        // Nothing to do once layout completes
    }
}
