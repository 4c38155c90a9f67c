/*
 * Shows the poster row's favourite icon after a Firebase add-favourite write finishes.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

class MoviePosterAddFavoriteCompletionListener(private val holder: MoviePosterAdapter.PosterViewHolder) : DatabaseReference.CompletionListener {

    /**
     * Acts on the holder given at construction.
     */
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        holder.ivFavorite?.visibility = View.VISIBLE

    }
}
