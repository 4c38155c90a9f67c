package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of TMDB person/{id}. No field of it is read.
 */
class TMDBPersonInfoCallback
