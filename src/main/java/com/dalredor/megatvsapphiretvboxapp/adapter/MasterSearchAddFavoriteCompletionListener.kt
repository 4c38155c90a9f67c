package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/**
 * Holds the row holder so its favourite icon is shown once the favourite write completes.
 */
class MasterSearchAddFavoriteCompletionListener(
    private val holder: MasterSearchAdapter.ViewHolder
) : DatabaseReference.CompletionListener {
    /**
     * The icon is shown only when the write completed without an error.
     */
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        // Handle completion of the add favorite operation
        if (error == null) {
            holder.ivFavorite?.visibility = View.VISIBLE
        }
    }
}
