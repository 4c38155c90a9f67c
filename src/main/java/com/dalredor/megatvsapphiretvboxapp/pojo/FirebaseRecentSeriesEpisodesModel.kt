package com.dalredor.megatvsapphiretvboxapp.pojo

/**
 * A watched series episode as stored in the realtime database (last position and length in ms).
 */
class FirebaseRecentSeriesEpisodesModel {
    var seriesID: String? = null
    var episodeID: String? = null
    var episodeName: String? = null
    var episodeThumbnail: String? = null
    var seasonNum: String? = null
    var episodeElapsedTime: Long? = null
    var episodeTotalDuration: Long? = null
    var isLastWatched: String? = null
}
