package com.dalredor.megatvsapphiretvboxapp.activity

suspend fun MultiScreenIJKActivity.loadChannels(catID: String?) {
    try {
        // Only "-1" selects favourites. Any other ID, including null, queries the DB.
        if (catID != null && catID.isNotEmpty() && catID == "-1") {
            getFavouriteChannels()
        } else {
            getAllChannelsFromDB(catID)
        }
    } catch (_: Exception) {

    }
}
