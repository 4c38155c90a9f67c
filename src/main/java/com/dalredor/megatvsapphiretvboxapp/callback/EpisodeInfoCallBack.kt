/*
 * Maps only the movie_image key; the field is private with no accessors, so only reflection such
 * as Gson's can set or read it.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EpisodeInfoCallBack {
    @SerializedName("movie_image")
    @Expose
    private var movieImage: String? = null
}
