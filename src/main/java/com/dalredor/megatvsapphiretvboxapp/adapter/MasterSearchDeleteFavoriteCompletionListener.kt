/*
 * Hides the master-search row's favourite icon once a favourite is deleted from the Firebase
 * database without error.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

class MasterSearchDeleteFavoriteCompletionListener(
    private val holder: MasterSearchAdapter.ViewHolder
) : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        // Handle completion of the delete favorite operation
        if (error == null) {
            // A failed delete leaves the icon as it was.
            holder.ivFavorite?.visibility = View.GONE
        }
    }
}
