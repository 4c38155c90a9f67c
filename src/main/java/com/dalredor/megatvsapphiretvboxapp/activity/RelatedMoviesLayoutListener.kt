/*
 * After each completed layout pass of the related-movies row, copies that row's layout manager
 * into the activity's layoutManagerRelatedMovies field.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RelatedMoviesLayoutListener(private val activity: MoviesInfoActivity) : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
        // Becomes null while the binding or the row is absent.
        activity.layoutManagerRelatedMovies = activity.binding?.rvRelatedMovies?.layoutManager
    }
}
