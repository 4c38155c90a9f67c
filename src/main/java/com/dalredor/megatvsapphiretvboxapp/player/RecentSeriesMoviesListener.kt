package com.dalredor.megatvsapphiretvboxapp.player

/**
 * Told whether saving an episode into the recently watched series list worked.
 */
interface RecentSeriesMoviesListener {
    fun onSuccess()

    fun onError()
}
