package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.SharedPreferences
import com.dalredor.megatvsapphiretvboxapp.player.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Saves how far the series episode playing now (VideoInfo.myObj.episodeId) has been watched into
 * the recent-watch list, so it shows under "continue watching".
 */
class SeriesRecentClass {
    /**
     * position: elapsed time (ms) as text; durationSec: the episode's length in seconds. Only an
     * episode already in the list is updated.
     */
    fun setSeriesRecentWatched(position: String, loginPreferencesSharedPref: SharedPreferences?, scope: CoroutineScope, durationSec: Int) {
        val episodeId = VideoInfo.myObj.episodeId
        if (episodeId.isNullOrEmpty()) return
        scope.launch(Dispatchers.IO) {
            val repo = Common.repo ?: return@launch
            if ((repo.isRecentSeriesStreamAvailable(episodeId) ?: 0) > 0) {
                repo.updateSeriesEpisodeRecentWatchTime(position, episodeId, durationSec.toString())
            }
        }
    }
}
