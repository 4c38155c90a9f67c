package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class LiveFragmentSetupRelatedChannelsRecyclerviewPlayerForOneTime3() : DpadRecyclerView.d_2 {
    /**
     * Empty body: finishing a layout changes no state here.
     */
    override fun onLayoutCompleted(state: RecyclerView.C_2) {

    }

}
