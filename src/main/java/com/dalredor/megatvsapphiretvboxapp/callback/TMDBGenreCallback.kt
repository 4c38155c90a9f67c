package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of TMDB movie/{id}. No field of it is read.
 */
class TMDBGenreCallback
