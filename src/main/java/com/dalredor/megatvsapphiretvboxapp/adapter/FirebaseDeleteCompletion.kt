/*
 * Completion listener for a Firebase Realtime Database operation whose callback does nothing,
 * discarding both the error and the reference.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

internal class FirebaseDeleteCompletion : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {}
}
