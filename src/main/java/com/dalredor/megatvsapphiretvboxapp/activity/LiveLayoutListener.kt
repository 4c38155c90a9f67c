package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class LiveLayoutListener : DpadRecyclerView.d_2 {
    /**
     * Completed layouts trigger no action in this listener.
     */
    override fun onLayoutCompleted(state: RecyclerView.C_2) {

    }
}
