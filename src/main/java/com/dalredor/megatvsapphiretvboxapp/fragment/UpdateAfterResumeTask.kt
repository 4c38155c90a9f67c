package com.dalredor.megatvsapphiretvboxapp.fragment

/** Reloads the favourites from the local database after resume. */
internal class UpdateAfterResumeTask(
    private val fragment: SeriesFragment
) {
    /**
     * This only delegates to the fragment and adds no state or checks.
     */
    operator fun invoke() = fragment.getFavouritesFromDB()
}
