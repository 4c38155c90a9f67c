/*
 * Firebase Realtime Database completion callback bound to one continue-watching row's holder; a
 * failed write leaves the row unchanged.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/**
 * Holds the row's holder so the icon it changes belongs to the row that issued the favourite
 * write.
 */
class AddFavoriteCompletionListener(
    private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder
) : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        // Shows the favourite icon once the database write has succeeded.
        if (error == null) {
            holder.ivFavorite?.visibility = View.VISIBLE
        }
    }
}
