/*
 * Loads channels for a category. ID "-1" selects favourites, and any other ID, including null or
 * empty, reads from the database.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

suspend fun MultiScreenIJKActivity.loadChannels(catID: String?) {
    try {
        if (catID != null && catID.isNotEmpty() && catID == "-1") {
            getFavouriteChannels()
        } else {
            getAllChannelsFromDB(catID)
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation still propagates.
        throw e
    } catch (e: Exception) {
        Log.e("MultiScreenIJKActivity", "Failed to load channels", e)
    }
}
