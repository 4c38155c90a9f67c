package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class LiveFragment : Fragment(), ITrafficSpeedListener {

    private var liveRecentValueEventListener: ValueEventListener? = null
    private var liveFavoriteValueEventListener: ValueEventListener? = null
    private var liveRecentlyWatchedListenerJob: Job? = null
    private var liveFavoriteListenerJob: Job? = null

    private fun initializeLiveFavoriteValueEventListener() {


        liveFavoriteValueEventListener = object : ValueEventListener {
            override fun onDataChange(rootSnapshot: DataSnapshot) {
                // Stop the previous loading job before starting a new one
                try {
                    // Cancelling the earlier load first stops an older snapshot from finishing
                    // after a newer one and overwriting the favorites row.
                    liveFavoriteListenerJob?.cancel()
                    liveFavoriteListenerJob?.cancelChildren()
                } catch (_: Exception) { }
                try {
                    if (rootSnapshot.exists()) {
                        // Launched in lifecycleScope, so the load is also cancelled when the
                        // fragment's lifecycle is destroyed. The job is kept so that the next
                        // snapshot can cancel it.
                        liveFavoriteListenerJob = lifecycleScope.launch(Dispatchers.Main) {
                            loadLiveFavorites(rootSnapshot, this@LiveFragment)
                        }
                    } else {
                        // A missing or empty node means there are no favorites, so the row is
                        // removed instead of loaded.
                        removeFavoriteRowAndNotifyAdapter()
                    }
                } catch (_: Exception) { }
            }

            // Read errors are ignored, so the current favorites row stays as it is.
            override fun onCancelled(error: DatabaseError) {

            }
        }
    }

    private fun initializeLiveRecentValueEventListener() {
        liveRecentValueEventListener = object : ValueEventListener {
            override fun onDataChange(rootSnapshot: DataSnapshot) {
                // Stop the previous loading job before starting a new one
                try {
                    // Cancelling the earlier load first stops a stale snapshot from overwriting
                    // the recently watched row.
                    liveRecentlyWatchedListenerJob?.cancel()
                    liveRecentlyWatchedListenerJob?.cancelChildren()
                } catch (_: Exception) { }
                try {
                    if (rootSnapshot.exists()) {
                        liveRecentlyWatchedListenerJob = lifecycleScope.launch(Dispatchers.Main) {
                            loadLiveRecent(rootSnapshot, this@LiveFragment)
                        }
                    } else {
                        // With no data under the node, the recent row is removed.
                        removeRecentRowAndNotifyAdapter()
                    }
                } catch (_: Exception) { }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
            }
        }
    }
}
