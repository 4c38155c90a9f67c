/*
 * Retrofit callback for a movie-info request that feeds the home page's top-picks panel. On
 * success it formats the duration, adds separator suffixes to the release date and genre, and
 * picks a random backdrop unless the stream is blocked. It then hands these values to the
 * HomeFragment, but only if that fragment is the page showing in the ViewPager2 when the response
 * arrives. On failure it sends just the movie name, with empty strings for the rest. Exceptions
 * raised while parsing the response are caught and dropped.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Random

/**
 * isStreamBlocked only suppresses the backdrop, and movieName is forwarded unchanged.
 */
class DashboardTVActivityFetchMovieInfoCallback(
    private val isStreamBlocked: Boolean,
    private val activity: DashboardTVActivity,
    private val movieName: String
) : Callback<VodInfoCallback> {
    /**
     * If the visible page is not a HomeFragment, a failure has no visible effect.
     */
    override fun onFailure(call: Call<VodInfoCallback>, t: Throwable) {
        val currentFragment =
            activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!)
        if (currentFragment is HomeFragment)
            (activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!) as HomeFragment).loadTopPicksMovieInfo(
                movieName,
                "",
                "",
                "",
                ""
            )
    }

    override fun onResponse(
        call: Call<VodInfoCallback>,
        response: Response<VodInfoCallback>,
    ) {
        // An error status or empty body returns without calling the fragment at all, unlike
        // onFailure, which still sends the name.
        if (!response.isSuccessful || response.body() == null) {
            return
        }
        try {
            val callback = response.body()
            if (callback?.info == null) {
                return
            }
            var tempBackdropPathList: ArrayList<String?> = ArrayList()

            // A missing durationSec leaves duration at 0, which is shown as "0m".
            var duration = 0
            var tempDuration = ""
            try {
                duration = callback.info?.durationSec!!
            } catch (e: Exception) {

            }
            try {
                val durationSecFloat = duration.toFloat()
                // For example, 5400 s gives "1h 30m". 3599 s rounds to 60 minutes,
                // so it shows "1h 0m".
                val totalMinutes = Math.round(durationSecFloat / 60f)
                val hr = totalMinutes / 60
                val min = totalMinutes % 60
                // Under an hour the hours are dropped: for example, 1500 s rounds to 25 minutes
                // and gives "25m".
                tempDuration = if (hr == 0) min.toString() + "m"
                else hr.toString() + "h " + min.toString() + "m"
            } catch (e: Exception) {
                tempDuration = duration.toString()
            }

            try {
                callback.info?.director!!
            } catch (e: Exception) {

            }
            try {
                callback.info?.cast!!

            } catch (e: Exception) {

            }
            var releaseDate = ""
            try {
                releaseDate = callback.info?.releasedate!!
                // A value such as "2020" becomes "2020  | " so it can be joined in front of other
                // text. A lone space is left as is, and a null gives "".
                if (releaseDate.isNotEmpty() && releaseDate != "" && releaseDate != " ")
                    releaseDate = "$releaseDate  | "

            } catch (e: Exception) {
                releaseDate = ""
            }
            try {
                callback.info?.rating!!

            } catch (e: Exception) {

            }
            try {
                callback.info?.plot!!

            } catch (e: Exception) {

            }
            var genre = ""
            try {
                genre = callback.info?.genre!!
                // Genre gets the same "  | " suffix; a null genre gives "".
                if (genre.isNotEmpty() && genre != "" && genre != " ")
                    genre = "$genre  | "

            } catch (e: Exception) {
                genre = ""
            }

            var backdrop_path = ""
            if (!isStreamBlocked) try {

                // A null backdrop list leaves the list empty, so the path is "". A null entry
                // picked at random throws at !!, and the catch also gives "".
                if (callback.info?.backdropPath != null) {
                    tempBackdropPathList = callback.info?.backdropPath as ArrayList<String?>
                }
                // Pick a random backdrop image
                backdrop_path =
                    if (tempBackdropPathList.size > 0) tempBackdropPathList[Random().nextInt(
                        tempBackdropPathList.size
                    )]!! else ""
            } catch (e: Exception) {
                backdrop_path = ""
            }

            // The current page is read again here, so the result goes to whichever page is visible
            // when the response arrives.
            val currentFragment =
                activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!)
            if (currentFragment is HomeFragment)
                (activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!) as HomeFragment).loadTopPicksMovieInfo(
                    movieName,
                    genre, releaseDate, tempDuration, backdrop_path
                )

        } catch (e: Exception) {
        }
    }

}
