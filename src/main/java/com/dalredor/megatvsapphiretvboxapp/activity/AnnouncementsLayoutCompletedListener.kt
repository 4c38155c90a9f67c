package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class AnnouncementsLayoutCompletedListener : DpadRecyclerView.d_2 {
    /**
     * Layout completion triggers no action; the override is empty.
     */
    override fun onLayoutCompleted(state: RecyclerView.C_2) {

    }

}
