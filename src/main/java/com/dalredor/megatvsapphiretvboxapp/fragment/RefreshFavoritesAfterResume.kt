/*
 * Reloads favorites on resume by delegating to the fragment's getFavouritesFromDB.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

internal fun MoviesFragment.refreshFavoritesAfterResume() {
    getFavouritesFromDB()
}
