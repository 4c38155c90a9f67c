/*
 * Shows the top-picks row's add-to-favourites icon when a Firebase add-favourite write finishes.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

class TopPicksAddFavoriteCompletionListener(private val holder: TopPicksAdapter.ViewHolder) : DatabaseReference.CompletionListener {
    override fun onComplete(databaseError: DatabaseError?, databaseReference: DatabaseReference) {
        try {
            // An exception from the view update is caught and dropped.
            holder.ivAddToFav?.visibility = View.VISIBLE
        } catch (ignored: Exception) { }
    }
}
