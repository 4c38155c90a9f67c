package com.dalredor.megatvsapphiretvboxapp.player

/**
 * Told whether saving a movie into the recently watched list worked.
 */
interface RecentMoviesListener {
    fun onSuccess()

    fun onError()
}
