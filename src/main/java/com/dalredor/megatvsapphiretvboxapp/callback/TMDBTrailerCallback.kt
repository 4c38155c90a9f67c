package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of TMDB videos. No field of it is read.
 */
class TMDBTrailerCallback
