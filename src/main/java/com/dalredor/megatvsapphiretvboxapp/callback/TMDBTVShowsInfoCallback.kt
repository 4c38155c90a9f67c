package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of TMDB tv/{id}. No field of it is read.
 */
class TMDBTVShowsInfoCallback
