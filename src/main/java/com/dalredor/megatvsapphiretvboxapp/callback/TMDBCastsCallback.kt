package com.dalredor.megatvsapphiretvboxapp.callback

import com.dalredor.megatvsapphiretvboxapp.pojo.TMDBCastsPojo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of TMDB credits: its cast is what the detail screens list (CastAndCrewAdapter).
 */
class TMDBCastsCallback {
    @SerializedName("cast")
    @Expose
    var cast: List<TMDBCastsPojo>? = null
}
