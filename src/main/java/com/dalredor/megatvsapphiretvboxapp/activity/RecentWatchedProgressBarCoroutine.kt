/*
 * Works out which episode the play button of SeriesInfoActivity should start or resume and how
 * much of it was watched, then builds the current season's episode list with a watched percentage
 * for each episode. It first looks up the last watched episode of this series, from
 * AppConst.seriesRecentList in Firebase mode or from the repository in local mode. When none is
 * found it falls back to episode 1 of the first season. It then walks
 * activity.episdoeDetailsCallbacksListRefined, setting resume fields on the activity and appending
 * the episodes of FirstSeasonNumber to activity.singleSeasonEpisodes. Results are returned through
 * the Ref holders and multipleItemsReturn.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.pojo.FirebaseRecentSeriesEpisodesModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit

/**
 * Holds the activity and the mutable Ref cells that invoke both reads and writes, so the caller
 * sees the results in the same Ref objects it passed in.
 */
class RecentWatchedProgressBarCoroutine(
    private val activity: SeriesInfoActivity,
    private val recentlyWatchedEpisode: Ref.ObjectRef<ArrayList<ContinueWatchingMoviesSeriesClass>>,
    private val resetAdapter: Ref.BooleanRef,
    private val playButtonText: Ref.ObjectRef<String>,
    private val recentWatchVisibility: Ref.ObjectRef<String>,
    private val watchedPercentage: Ref.ObjectRef<String>,
    private val multipleItemsReturn: ArrayList<String>
) {
    /**
     * Each stage sits in a try block with an empty catch, so a failure stops that stage and leaves
     * the Ref values as they were last set, with no error reported to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Used as the seek position only when no recently watched episode exists, and it stays "0"
        // when the first episode of the season has no elapsed_time.
        var seconds = "0"
        // Stays true while a recently watched episode of this series is known
        var removeWatchedStatus: Boolean = true
        try {
            // The storage mode is read again at every branch rather than cached. If it matches
            // neither mode, nothing is looked up and the fallback below runs.
            if (Common.getAppStoragePreferenceMode(activity.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE
            ) {
                val seriesRecentList = AppConst.seriesRecentList
                if (!seriesRecentList.isNullOrEmpty()) {
                    val iterator = seriesRecentList.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            break
                        }
                        val next: FirebaseRecentSeriesEpisodesModel = iterator.next()
                        // Only the first entry whose seriesID matches and whose isLastWatched is
                        // exactly the string "true" is used, and the break below ends the scan, so
                        // this branch adds at most one entry.
                        if (next.seriesID == activity.seriesID
                                && next.isLastWatched == "true"
                        ) {
                            val singleContinueWatchingMoviesSeriesModel =
                                ContinueWatchingMoviesSeriesClass()
                            singleContinueWatchingMoviesSeriesModel.seriesID =
                                next.seriesID
                            singleContinueWatchingMoviesSeriesModel.episodeNumber =
                                next.episodeID
                            singleContinueWatchingMoviesSeriesModel.id = next.episodeID
                            singleContinueWatchingMoviesSeriesModel.movieElapsedTime =
                                next.episodeElapsedTime
                            singleContinueWatchingMoviesSeriesModel.movieDuration =
                                next.episodeTotalDuration
                            // One thumbnail value fills all four image fields of the built model.
                            singleContinueWatchingMoviesSeriesModel.seriesCover =
                                next.episodeThumbnail
                            singleContinueWatchingMoviesSeriesModel.mainSeriesImage =
                                next.episodeThumbnail
                            singleContinueWatchingMoviesSeriesModel.streamIcon =
                                next.episodeThumbnail
                            singleContinueWatchingMoviesSeriesModel.movieImage =
                                next.episodeThumbnail
                            singleContinueWatchingMoviesSeriesModel.recentlyWatchedStatus =
                                next.isLastWatched
                            singleContinueWatchingMoviesSeriesModel.name =
                                next.episodeName
                            singleContinueWatchingMoviesSeriesModel.seasonNumber =
                                Common.parseIntZero(next.seasonNum ?: "")
                            singleContinueWatchingMoviesSeriesModel.streamType = "series"
                            // This adds to whatever the list already held, unlike the local
                            // branch, which replaces it.
                            recentlyWatchedEpisode.element.add(singleContinueWatchingMoviesSeriesModel)
                            break
                        }
                    }
                }
            } else if (Common.getAppStoragePreferenceMode(activity.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL
            ) {
                val myCommonMethod: MyCustomRepositoryClass? = Common.repo
                // The repository result is cast to ArrayList. A null repository or a null result
                // leaves an empty list, which sends control to the fallback below.
                val arrayList: ArrayList<ContinueWatchingMoviesSeriesClass>? = myCommonMethod?.getRecentWatchedBySeriesID(
                    activity.seriesID
                ) as ArrayList<ContinueWatchingMoviesSeriesClass>?
                recentlyWatchedEpisode.element = arrayList ?: ArrayList()
            }
        } catch (e: Exception) {
        }
        // With no recently watched episode, the play button targets episode 1 of the first listed
        // episode's season, so seasonNumber 2 gives "S2:E1", and the progress bar is hidden.
        if (recentlyWatchedEpisode.element.size <= 0) {
            val list = activity.episdoeDetailsCallbacksListRefined
            if (!list.isNullOrEmpty()) {
                val seasonNumber2 = list[0].seasonNumber
                // A null season on the first episode keeps the activity's current
                // FirstSeasonNumber.
                val num = seasonNumber2 ?: activity.FirstSeasonNumber
                activity.FirstSeasonNumber = num
                resetAdapter.element = true
                playButtonText.element = "S$num:E1"
                recentWatchVisibility.element = "gone"
            }
            // Clearing this flag skips the resume matching inside the loop and makes the block
            // after the loop fill the resume fields from the first episode of the season.
            removeWatchedStatus = false
        }
        try {
            val list = activity.episdoeDetailsCallbacksListRefined
            if (!list.isNullOrEmpty()) {
                // Collects progress for every recent series entry, not only this series. The loop
                // matches entries to episodes by id alone.
                val allRecentEpisodes = ArrayList<ContinueWatchingMoviesSeriesClass>()
                val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(activity.context)
                if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE
                ) {
                    val seriesRecentList2 = AppConst.seriesRecentList
                    if (!seriesRecentList2.isNullOrEmpty()) {
                        val it2 = seriesRecentList2.iterator()
                        while (it2.hasNext()) {
                            val next2: FirebaseRecentSeriesEpisodesModel = it2.next()
                            val singleContinueWatchingMoviesSeriesModel2 = ContinueWatchingMoviesSeriesClass()
                            singleContinueWatchingMoviesSeriesModel2.seriesID = next2.seriesID
                            singleContinueWatchingMoviesSeriesModel2.episodeNumber = next2.episodeID
                            singleContinueWatchingMoviesSeriesModel2.id = next2.episodeID
                            singleContinueWatchingMoviesSeriesModel2.movieElapsedTime =
                                next2.episodeElapsedTime
                            // Elapsed time and duration are copied both as numbers and as strings.
                            // The Firebase percentage uses the numbers, while elapsed_time on the
                            // episode is taken from the string.
                            singleContinueWatchingMoviesSeriesModel2.seriesElapsedTime =
                                next2.episodeElapsedTime.toString()
                            singleContinueWatchingMoviesSeriesModel2.movieDuration =
                                next2.episodeTotalDuration
                            singleContinueWatchingMoviesSeriesModel2.seriesDurationSec =
                                next2.episodeTotalDuration.toString()
                            singleContinueWatchingMoviesSeriesModel2.seriesCover =
                                next2.episodeThumbnail
                            singleContinueWatchingMoviesSeriesModel2.mainSeriesImage =
                                next2.episodeThumbnail
                            singleContinueWatchingMoviesSeriesModel2.streamIcon =
                                next2.episodeThumbnail
                            singleContinueWatchingMoviesSeriesModel2.recentlyWatchedStatus =
                                next2.isLastWatched
                            singleContinueWatchingMoviesSeriesModel2.seasonNumber =
                                Common.parseIntZero(next2.seasonNum ?: "")
                            singleContinueWatchingMoviesSeriesModel2.streamType = "series"
                            allRecentEpisodes.add(singleContinueWatchingMoviesSeriesModel2)
                        }
                    }
                } else if (Common.getAppStoragePreferenceMode(activity.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    val myCommonMethod2: MyCustomRepositoryClass? = Common.repo
                    val allStreamsFromRecentWatch: ArrayList<ContinueWatchingMoviesSeriesClass> =
                        myCommonMethod2?.getAllStreamsFromRecentWatch("all") as ArrayList<ContinueWatchingMoviesSeriesClass>? ?: ArrayList()
                    if (allStreamsFromRecentWatch.isNotEmpty()) {
                        val it3 = allStreamsFromRecentWatch.iterator()
                        while (it3.hasNext()) {
                            val next3 = it3.next()
                            // In local mode, only entries whose streamType is "series" are kept.
                            if (next3.streamType == "series") {
                                allRecentEpisodes.add(next3)
                            }
                        }
                    }
                }
                val size = list.size
                var itemPosition = 0
                // Each episode is checked twice: against the recently watched episode to set the
                // play button and resume fields, and against FirstSeasonNumber to decide whether
                // it joins the season list.
                while (itemPosition < size) {
                    // Episode ids are strings, so the stored id is converted with toString before
                    // comparing. Only element 0 of the recently watched list is ever matched.
                    if (removeWatchedStatus && recentlyWatchedEpisode.element.isNotEmpty()
                            && list[itemPosition].id == recentlyWatchedEpisode.element[0].id.toString()
                    ) {
                        val seasonNumber = list[itemPosition].seasonNumber
                        val episodeNumber = list[itemPosition].episodeNumber
                        playButtonText.element = "S$seasonNumber:E$episodeNumber"
                        // FirstSeasonNumber switches to the matched episode's season, and the
                        // season filter below uses the new value from this item on. Items earlier
                        // in the list were filtered against the value it held before.
                        activity.FirstSeasonNumber =
                            list[itemPosition].seasonNumber ?: 0

                        try {
                            activity.play_resume_button_episodeID =
                                list[itemPosition].id ?: ""
                            activity.episodeURLToPlay = list[itemPosition].links
                        } catch (e: Exception) {
                        }

                        activity.play_resume_button_containerExtension =
                            list[itemPosition].containerExtension
                                ?: ""

                        activity.play_resume_button_episodeName =
                            list[itemPosition].title ?: ""

                        activity.play_resume_button_streamIcon =
                            list[itemPosition].movieImage
                                ?: ""

                        // A null season falls back to FirstSeasonNumber, which was just set from
                        // this same item.
                        activity.play_resume_button_seasonNumber =
                            list[itemPosition].seasonNumber
                                ?: activity.FirstSeasonNumber
                        var percentCalculation = 0
                        if (Common.getAppStoragePreferenceMode(activity.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE
                        ) {
                            // These stay 0 when the lookups fail, which forces the percentage to
                            // 0.
                            var movieElapsedTimeCalculation = 0L
                            var movieDurationCalculation = 0L
                            try {
                                movieElapsedTimeCalculation =
                                    recentlyWatchedEpisode.element[0].movieElapsedTime ?: 0L
                                movieDurationCalculation =
                                    recentlyWatchedEpisode.element[0].movieDuration ?: 0L
                                try {
                                    // Converts the elapsed value from seconds to milliseconds for
                                    // the seek position, so 1200 becomes 1200000.
                                    activity.play_resume_button_seek_time =
                                        TimeUnit.SECONDS.toMillis(
                                            recentlyWatchedEpisode.element[0].movieElapsedTime ?: 0L
                                        ).toInt()
                                } catch (e: Exception) {
                                }
                            } catch (e: Exception) {
                            }
                            // Firebase stores seconds, so 1200 elapsed of 2400 gives round(1200f /
                            // 2400 * 100) = 50. A missing or zero duration gives 0.
                            percentCalculation =
                                if (movieDurationCalculation > 0) Math.round(movieElapsedTimeCalculation.toFloat() / movieDurationCalculation * 100) else 0
                        } else if (Common.getAppStoragePreferenceMode(activity.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL
                        ) {
                            var elapsedTimeSec = 0
                            var durationSec = 0
                            // The !! throws when the stored field is null. The catch then leaves
                            // elapsedTimeSec and durationSec at 0, which yields a 0 percentage and
                            // no change to the seek time.
                            try {
                                // Stored elapsed time is in milliseconds
                                val elapsedTimeMs = Common.parseIntZero(
                                    recentlyWatchedEpisode.element[0].seriesElapsedTime!!
                                )
                                // The millisecond value is rounded to whole seconds, so "90000"
                                // gives 90, while the seek time keeps the raw 90000.
                                elapsedTimeSec = Math.round(
                                    elapsedTimeMs.toFloat() / 1000
                                )
                                activity.play_resume_button_seek_time = elapsedTimeMs
                                // The episode's own duration is preferred, and the stored duration
                                // is used when it parses to 0. A null duration_sec counts as 0.
                                durationSec = Common.parseIntZero(list[itemPosition].duration_sec ?: "")
                                if (durationSec == 0) {
                                    durationSec =
                                        Common.parseIntZero(recentlyWatchedEpisode.element[0].seriesDurationSec!!)
                                }
                            } catch (e: Exception) {
                            }
                            // Taking the 90 seconds from above against a 1800 second duration
                            // gives round(90f / 1800 * 100) = 5.
                            percentCalculation = if (durationSec > 0) Math.round(
                                elapsedTimeSec
                                    .toFloat() / durationSec * 100
                            ) else 0
                        }
                        // The visibility is "visible" only for a nonzero percentage. The
                        // percentage string is written in both cases, so "0" goes together with
                        // "gone".
                        if (percentCalculation != 0) {
                            recentWatchVisibility.element = "visible"
                            watchedPercentage.element = percentCalculation.toString()
                        } else {
                            recentWatchVisibility.element = "gone"
                            watchedPercentage.element = percentCalculation.toString()
                        }
                    }
                    val episodeSeasonNumber2 = list[itemPosition].seasonNumber
                    val firstSeasonNumber = activity.FirstSeasonNumber
                    // Episodes with a null season never join the season list.
                    if (episodeSeasonNumber2 != null && episodeSeasonNumber2 == firstSeasonNumber) {
                        val mainEpisodeObject: GetEpisdoeDetailsCallback = list[itemPosition]
                        // The break stops at the first entry with the same id, so later duplicates
                        // in allRecentEpisodes are ignored.
                        for (secondItemPosition in 0 until allRecentEpisodes.size) {
                            if (list[itemPosition].id == allRecentEpisodes[secondItemPosition].id.toString()) {
                                // The stored elapsed string is copied unchanged. If nothing was
                                // recently watched, the block after the loop uses it as the seek
                                // value for the first episode of the season.
                                mainEpisodeObject.elapsed_time =
                                    allRecentEpisodes[secondItemPosition].seriesElapsedTime
                                var percentCalculation = 0
                                if (Common.getAppStoragePreferenceMode(activity.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE
                                ) {
                                    var movieElapsedTimeCalculation = 0L
                                    var movieDurationCalculation = 0L
                                    try {
                                        movieElapsedTimeCalculation =
                                            allRecentEpisodes[secondItemPosition].movieElapsedTime ?: 0L
                                        movieDurationCalculation =
                                            allRecentEpisodes[secondItemPosition].movieDuration ?: 0L
                                    } catch (e: Exception) {
                                    }
                                    // Uses the same rounding as the resume percentage. For
                                    // example, 600 of 2400 gives 25, and a zero or missing
                                    // duration gives 0.
                                    percentCalculation =
                                        if (movieDurationCalculation > 0) Math.round(movieElapsedTimeCalculation.toFloat() / movieDurationCalculation * 100) else 0
                                    mainEpisodeObject.duration_sec =
                                        allRecentEpisodes[secondItemPosition].movieDuration.toString()
                                } else if (Common.getAppStoragePreferenceMode(
                                        activity.context
                                    )
                                            == AppConst.APP_STORAGE_PREF_MODE_LOCAL
                                ) {
                                    var elapsedTimeSec = 0
                                    var durationSec = 0
                                    try {
                                        elapsedTimeSec = Math.round(
                                            Common.parseIntZero(
                                                allRecentEpisodes[secondItemPosition].seriesElapsedTime!!
                                            ).toFloat() / 1000
                                        )
                                        // The episode's own duration_sec is preferred. The stored
                                        // duration replaces it only when that parses to 0, and it
                                        // is written back only when nonzero, so a zero never
                                        // overwrites the field.
                                        durationSec = Common.parseIntZero(mainEpisodeObject.duration_sec ?: "")
                                        if (durationSec == 0) {
                                            durationSec =
                                                Common.parseIntZero(allRecentEpisodes[secondItemPosition].seriesDurationSec!!)
                                            if (durationSec != 0) {
                                                mainEpisodeObject.duration_sec = durationSec.toString()
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                    percentCalculation = if (durationSec > 0) Math.round(
                                        elapsedTimeSec.toFloat() / durationSec * 100
                                    ) else 0
                                }
                                // Episodes without a matching progress entry keep whatever
                                // percentage they already carried, because this assignment is
                                // reached only on a match.
                                mainEpisodeObject.episode_watched_percentage = percentCalculation
                                break
                            }
                        }
                        // Appends without clearing activity.singleSeasonEpisodes, so any entries
                        // it already held stay ahead of these.
                        activity.singleSeasonEpisodes.add(mainEpisodeObject)
                    }
                    itemPosition++
                }
                // When no episode of the chosen season was found, nothing is published to Common
                // or to multipleItemsReturn.
                if (activity.singleSeasonEpisodes.size > 0) {
                    // This runs only when no recently watched episode was found. It points the
                    // resume fields at the first entry of the season list.
                    if (!removeWatchedStatus) {
                        try {
                            activity.play_resume_button_episodeID =
                                activity.singleSeasonEpisodes[0].id ?: ""
                            activity.episodeURLToPlay = activity.singleSeasonEpisodes[0].links
                        } catch (e: Exception) {
                        }
                        activity.play_resume_button_containerExtension =
                            activity.singleSeasonEpisodes[0].containerExtension ?: ""

                        activity.play_resume_button_episodeName =
                            activity.singleSeasonEpisodes[0].title ?: ""

                        try {
                            val elapsedTime = activity.singleSeasonEpisodes[0].elapsed_time
                            if (elapsedTime != null) {
                                seconds = elapsedTime
                            }
                        } catch (e: Exception) {
                        }
                        // Parses the first episode's elapsed_time string, or "0" when it was null,
                        // directly into the seek time.
                        activity.play_resume_button_seek_time =
                            Common.parseIntZero(seconds)

                        activity.play_resume_button_streamIcon =
                            activity.singleSeasonEpisodes[0].movieImage ?: ""

                        activity.play_resume_button_seasonNumber =
                            activity.singleSeasonEpisodes[0].seasonNumber
                                ?: activity.FirstSeasonNumber
                    }
                    // Hands the full episode list and the current season's list to Common before
                    // the results are recorded.
                    Common.setEpisodeList(activity.episdoeDetailsCallbacksListRefined)
                    Common.setCurrentSeasonEpisodeList(activity.singleSeasonEpisodes)
                    // Added in a fixed order, so each value's position tells the caller which
                    // result it is.
                    multipleItemsReturn.add(playButtonText.element)
                    multipleItemsReturn.add(recentWatchVisibility.element)
                    multipleItemsReturn.add(watchedPercentage.element)
                }
            }
        } catch (e: Exception) {
        }
    }
}
