package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

class DeleteFavoriteCompletionListener(
    private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder
) : DatabaseReference.CompletionListener {
    /**
     * Hides the favourite icon once the database write has completed successfully.
     */
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) return
        holder.ivFavorite?.visibility = View.GONE
    }
}
