/*
 * Reloads favorites after a master search by delegating to getFavouritesFromDB.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

internal fun MoviesFragment.refreshFavoritesAfterMasterSearch() {
    getFavouritesFromDB()
}
