package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

// Completion listener for favorite database operations
class FavoriteCompletionListener(private val holder: SeriesPosterAdapter.PosterViewHolder) : DatabaseReference.CompletionListener {
    /**
     * Called once the database write completes; if it succeeded, the favorite icon is then made
     * visible on this holder.
     */
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error == null) {
            holder.ivFavorite?.visibility = View.VISIBLE
        }
    }
}
