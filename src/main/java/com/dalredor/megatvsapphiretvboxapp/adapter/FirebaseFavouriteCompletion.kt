/*
 * Firebase Realtime Database completion listener bound to one row's view holder, revealing that
 * row's favourite icon once a write finishes.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

internal class FirebaseFavouriteCompletion(
    private val holder: AllMoviesAdapter.ViewHolder
) : DatabaseReference.CompletionListener {
    /**
     * Shows the icon only when the write reported no error.
     */
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        // On error the icon keeps whatever visibility it already had.
        if (error == null) {
            holder.ivFavorite?.visibility = View.VISIBLE
        }
    }
}
