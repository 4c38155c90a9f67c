package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

class DeleteFavoriteCompletionListener(
    private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder
) : DatabaseReference.CompletionListener {
    /**
     * Hides the favourite icon once the database write has completed.
     */
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        holder.ivFavorite?.visibility = View.GONE
    }
}
