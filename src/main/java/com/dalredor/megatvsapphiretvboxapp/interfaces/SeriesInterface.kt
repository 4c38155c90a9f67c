package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.google.gson.JsonElement
interface SeriesInterface : BaseInterface {
    /**
     * Both info callbacks take the same JsonElement type, and errors arrive as plain messages.
     */
    fun getSeriesEpisodeInfo(jsonElement: JsonElement?)
    fun seriesError(message: String?)
    fun getSeriesEpisodeInfoOneStream(jsonElement: JsonElement?)
    fun seriesErrorOneStream(message: String?)
}
