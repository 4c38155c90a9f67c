package com.dalredor.megatvsapphiretvboxapp.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One cast member of a TMDB credits reply.
 */
class TMDBCastsPojo {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("profile_path")
    @Expose
    var profilePath: String? = null
}
