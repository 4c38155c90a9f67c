/*
 * Callbacks for TMDB lookups on top of BaseInterface, where movie search, cast, trailer, genre and
 * person replies each arrive as a nullable callback object.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBMoviesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBCastsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBGenreCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBPersonInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBTrailerCallback

interface SearchMoviesInterface : BaseInterface {
    fun getMovieInfo(searchTMDBMoviesCallback: SearchTMDBMoviesCallback?)
    fun getCasts(tmdbCastsCallbacks: TMDBCastsCallback?)

    /**
     * Takes the same TMDBCastsCallback type as getCasts, so the method called tells the two
     * results apart.
     */
    fun getCastImages(tmdbCastsCallbacks: TMDBCastsCallback?)

    fun getTrailer(tmdbTrailerCallback: TMDBTrailerCallback?)
    fun getGenre(tmdbGenreCallback: TMDBGenreCallback?)
    fun getPerson(tmdbPersonInfoCallback: TMDBPersonInfoCallback?)
}
