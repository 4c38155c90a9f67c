package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RelatedMoviesLayoutListener(private val activity: MoviesInfoActivity) : DpadRecyclerView.d_2 {
    /**
     * Refreshes the cached layout manager after every layout pass; it is null when binding is
     * null.
     */
    override fun onLayoutCompleted(state: RecyclerView.C_2) {
        activity.layoutManagerRelatedMovies = activity.binding?.rvRelatedMovies?.layoutManager
    }
}
