/*
 * Extension on ImportDataViewModel that waits 700 ms, then requests the category list for the
 * content type named by requestType.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import kotlinx.coroutines.delay

suspend fun ImportDataViewModel.loadCategories(
    requestType: String,
    username: String,
    password: String,
    loginType: String,
    oneStreamToken: String,
    userID: Int
) {
    // short pause before the request
    delay(700)
    // Only "live", "vod" and "series" match; any other value, or a different case, runs the delay
    // and then fetches nothing.
    if (requestType == "live") {
        getLiveCategories(username, password, loginType, oneStreamToken, userID)
    } else if (requestType == "vod") {
        getMovieCategories(
            username, password, loginType, oneStreamToken, userID
        )
    } else if (requestType == "series") {
        getSeriesCategories(username, password, loginType, oneStreamToken, userID)
    }
}
