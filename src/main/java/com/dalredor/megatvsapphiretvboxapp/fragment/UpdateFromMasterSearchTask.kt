package com.dalredor.megatvsapphiretvboxapp.fragment

/** Reloads the favourites from the local database after a master search update. */
internal class UpdateFromMasterSearchTask(
    private val fragment: SeriesFragment
) {
    /**
     * This only delegates to the fragment and adds no state or checks.
     */
    operator fun invoke() = fragment.getFavouritesFromDB()
}
