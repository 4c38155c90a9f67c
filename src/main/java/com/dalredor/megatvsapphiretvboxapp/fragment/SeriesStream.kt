package com.dalredor.megatvsapphiretvboxapp.fragment

/**
 * One recently watched series read from the realtime database (AppConst.seriesRecentList): the key
 * "<seriesId>_<season>" gives the series id (also its name) and the season.
 */
data class SeriesStream(
    var name: String? = null,
    var seriesId: Int? = null,
    var seasonNumber: String? = null
)
