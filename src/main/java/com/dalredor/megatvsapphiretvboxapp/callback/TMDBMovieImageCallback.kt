/*
 * Reads the "logos" array, each item keeping only file_path. Both classes pair a property with an
 * explicit getter, using @get:JvmName so the two do not collide on the JVM.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of TMDB movie/{id}/images or tv/{id}/images: the logos.
 */
class TMDBMovieImageCallback {
    @SerializedName("logos")
    @Expose
    @get:JvmName("logosValue")
    var logos: List<Logo>? = null

    fun getLogos(): List<Logo>? = logos

    /** A logo image. */
    class Logo {
        @SerializedName("file_path")
        @Expose
        @get:JvmName("filePathValue")
        var filePath: String? = null

        fun getFilePath(): String? = filePath
    }
}
