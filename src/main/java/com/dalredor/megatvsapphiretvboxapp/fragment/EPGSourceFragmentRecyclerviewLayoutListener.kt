package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class EPGSourceFragmentRecyclerviewLayoutListener: DpadRecyclerView.d_2 {
    override fun onLayoutCompleted(state: RecyclerView.C_2) {

    }
}
