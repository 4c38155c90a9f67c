/*
 * Reloads favorites through the fragment's getFavouritesFromDB, with no extra steps.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

internal fun MoviesFragment.refreshFavoritesFromLocalDb() {


    getFavouritesFromDB()

}
