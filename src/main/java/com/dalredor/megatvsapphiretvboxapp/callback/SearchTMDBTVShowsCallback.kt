/*
 * Gson fills the total count and the list of matches. Each match keeps only id, name and
 * original_name, and Gson ignores any other keys in the JSON.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of TMDB search/tv.
 */
class SearchTMDBTVShowsCallback {
    @SerializedName("total_results")
    @Expose
    var totalResults: Int? = null

    /**
     * Null when "results" is absent and empty when the search finds nothing.
     */
    @SerializedName("results")
    @Expose
    var results: List<Result>? = null

    /** A TV show found. */
    class Result {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("original_name")
        @Expose
        var originalName: String? = null
    }
}
