/*
 * Picks the loader from choosedCatFromLeftList: "-1" loads favourites, "-6" recently watched, any
 * other id that category's channels; a thrown exception makes the result Unit.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

suspend fun LiveFragment.loadSelectedCategoryChannelsResult(): Any {
    return try {
        if(choosedCatFromLeftList ==  "-1"){
            getFavouritesLeftSideAsync()
        }
        else {
            if(choosedCatFromLeftList == "-6") {
                allRecentlyWatchedAsync()
            }
            else {
                allChannelsWithCatLeftSideAsync()
            }
        }
    } catch (e: Exception){}
}
