/*
 * Retrofit callback for one movie's info request that feeds a formatted summary to the Home
 * screen. On success it formats the duration and adds separators to the genre and release date.
 * Unless the stream is blocked, it also picks a random backdrop path. It then passes these values
 * with the movie name to HomeFragment.loadTopPicksMovieInfo. On failure it calls the same method
 * with the name and empty strings. Either way the call happens only when the ViewPager2's current
 * page in the activity's adapter is a HomeFragment. Exceptions along the way are swallowed,
 * leaving the affected value at its default.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import retrofit2.Response
import retrofit2.Call
import retrofit2.Callback
import java.util.Random

class FetchMovieInfoOneStreamCallback: Callback<VODSingleStreamInfoCallback> {
    /**
     * When true the backdrop stays empty, so a blocked stream never shows its artwork.
     */
    var isStreamBlocked: Boolean
    var activity: DashboardTVActivity?
    var movieName: String
    constructor(
        isStreamBlocked: Boolean,
        activity: DashboardTVActivity,
        movieName: String
    ) {
        this.isStreamBlocked = isStreamBlocked
        this.activity = activity
        this.movieName = movieName
    }

    override fun onFailure(call: Call<VODSingleStreamInfoCallback>, t: Throwable) {
        // Looks up the fragment shown at the pager's current index; anything other than a
        // HomeFragment means no update.
        if ((if(activity?.myAdapter !=null) activity?.myAdapter?.getItem(activity?.binding?.viewPager2?.getCurrentItem()!!) else null) is HomeFragment) {
            ((if(activity?.myAdapter !=null) activity?.myAdapter?.getItem(activity?.binding?.viewPager2?.getCurrentItem()!!) else null) as HomeFragment)
                .loadTopPicksMovieInfo(movieName, "", "", "", "")
        }
    }

    override fun onResponse(
        call: Call<VODSingleStreamInfoCallback>,
        response: Response<VODSingleStreamInfoCallback>
    ) {
        // Unlike onFailure, non-2xx responses and empty bodies end here without calling
        // HomeFragment.
        if (response.isSuccessful() && response.body() != null) {
            try {
                val obj = response!!.body()
                if (obj != null && obj!!.info != null) {
                    var backdropPathList = ArrayList<String?>()
                    var strduration = ""
                    try {
                        strduration = obj.info?.durationSecs.toString()
                    } catch (e: Exception) {
                    }
                    var durationHours = 0
                    var durationMinutes = 0
                    try {
                        val fduration: Float = strduration.toFloat()
                        // Rounds seconds to whole minutes, then splits them into hours and
                        // minutes. For example, 5400 s gives 90 min, so "1h 30m". 2700 s gives 45
                        // min, and with zero hours the result is just "45m".
                        durationMinutes = Math.round(fduration / 60)
                        durationHours = durationMinutes / 60
                        durationMinutes = durationMinutes % 60
                        if (durationHours == 0) {
                            strduration = (durationMinutes).toString() + "m"
                        } else {
                            strduration =
                                (durationHours).toString() + "h " + (durationMinutes).toString() + "m"
                        }
                    } catch (e: Exception) {
                    }
                    var director: String? = ""
                    try {
                        director = obj.info?.director
                    } catch (e: Exception) {
                    }
                    var cast: String? = ""
                    try {
                        cast = obj.info?.cast
                    } catch (e: Exception) {
                    }
                    var releaseDate: String = ""
                    try {
                        releaseDate = obj.info?.releaseDate ?: ""
                    } catch (e: Exception) {
                    }
                    try {
                        // Appends a two-space pipe separator only to a real value, so an empty or
                        // single-space date gets no separator.
                        if (releaseDate.length > 0 && releaseDate != "" && releaseDate != " ") {
                            releaseDate = "$releaseDate  | "
                        }
                    } catch (e: Exception) {
                    }
                    var rating: String? = ""
                    try {
                        rating = obj.info?.rating?.toString()
                    } catch (e: Exception) {
                    }
                    var plot: String? = ""
                    try {
                        plot = obj.info?.plot
                    } catch (e: Exception) {
                    }
                    var genre: String = ""
                    try {
                        genre = obj.info?.genre ?: ""
                    } catch (e: Exception) {
                    }
                    try {
                        // Same separator rule as the release date, e.g. "Drama" becomes "Drama  |
                        // ".
                        if (genre.length > 0 && genre != "" && genre != " ") {
                            genre = "$genre  | "
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        var backdropPath = ""

                        if (!isStreamBlocked) {
                            try {
                                if(obj.info?.backdropPath!=null)
                                    backdropPathList = obj.info?.backdropPath as ArrayList<String?>
                                    // Chooses one backdrop at random from the list, so repeated
                                    // loads of the same movie can show different artwork; a null
                                    // element becomes an empty string.
                                    if (backdropPathList?.size!! > 0) {
                                        val rand = Random()
                                        val randomElement = backdropPathList[rand.nextInt(backdropPathList!!.size)]
                                        backdropPath = randomElement ?: ""
                                    }
                            } catch (e: Exception) {
                            }
                        }

                        // The current page is checked when the response arrives, so nothing is
                        // pushed if the pager is no longer on a HomeFragment.
                        if ((if(activity?.myAdapter !=null) activity?.myAdapter?.getItem(activity!!.binding?.viewPager2?.getCurrentItem()!!) else null) is HomeFragment) {

                            ((if(activity?.myAdapter !=null) activity?.myAdapter?.getItem(activity!!.binding?.viewPager2?.getCurrentItem()!!) else null) as HomeFragment)
                                .loadTopPicksMovieInfo(
                                    movieName,
                                    genre,
                                    releaseDate,
                                    strduration,
                                    backdropPath
                                )
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }


}
