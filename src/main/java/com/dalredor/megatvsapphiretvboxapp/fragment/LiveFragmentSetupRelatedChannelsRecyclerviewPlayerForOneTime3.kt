package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class LiveFragmentSetupRelatedChannelsRecyclerviewPlayerForOneTime3() : DpadRecyclerView.OnLayoutCompletedListener {
    /**
     * Empty body: finishing a layout changes no state here.
     */
    override fun onLayoutCompleted(state: RecyclerView.State) {

    }

}
