package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of TMDB credits. No field of it is read.
 */
class TMDBCastsCallback
