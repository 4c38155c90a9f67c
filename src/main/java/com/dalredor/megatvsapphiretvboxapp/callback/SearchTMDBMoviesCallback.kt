package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of TMDB search/movie. No field of it is read.
 */
class SearchTMDBMoviesCallback
