package com.dalredor.megatvsapphiretvboxapp.interfaces

import v3.f_2

interface SeriesInterface : BaseInterface {
    /**
     * Both info callbacks take the same f_2 type, and errors arrive as plain messages.
     */
    fun getSeriesEpisodeInfo(jsonElement: f_2?)
    fun seriesError(message: String?)
    fun getSeriesEpisodeInfoOneStream(jsonElement: f_2?)
    fun seriesErrorOneStream(message: String?)
}
