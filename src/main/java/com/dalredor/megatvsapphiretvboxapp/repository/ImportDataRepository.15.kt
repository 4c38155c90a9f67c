package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class ImportDataRepository {


    private var currentMovieNumOneStream = 0
    internal val userRepo = UserRepository()
    private var moviesRequestCountNumber = 0

    // Events
    private val _events = MutableSharedFlow<RepoEvent>()

    private var lastAddedMoviesListXtreamCodes =
        arrayListOf<LiveStreamsDBModel>()
    private var lastAddedSeriesListXtreamCodes =
        arrayListOf<SeriesDBModel>()

    // OneStream-specific lists
    private var lastAddedMoviesListOneStream =
        arrayListOf<VodStreamDBModelOneStream>()
    private var lastAddedSeriesListOneStream =
        arrayListOf<SeriesDBModelOneStream>()



    /////for OneStream
    //for recent movies
    private var currentMovieInfoNameOneStream: String = ""
    private var currentMovieInfoLinksOneStream: String = ""
    private var currentMovieCoverOneStream: String = ""
    private var currentMovieInfoStreamIDOneStream: String = ""
    private var currentMovieInfoCategoryIDOneStream: String = ""
    private var currentMovieInfoTMDBIDOneStream: String = ""
    private var currentMovieInfoIsAdultOneStream: String = ""
    private var currentMovieInfoRatingOneStream: String = ""
    private var currentMovieInfoGenreOneStream = ""




    //Callback when the the requested vod info is received
    private suspend fun vodInfoSuccessOneStreamAPI(
        streamID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String,
        vodInfoCallback: VODSingleStreamInfoCallback?
    ) {
        // Counts every call, including those whose info is null.
        moviesRequestCountNumber++

        // Emit the movie request event with the current list counters
        _events.emit(
            RepoEvent.UpdateCurrentStreamTypeResponse(
                "movies",
                moviesRequestCountNumber,
                lastAddedMoviesListXtreamCodes.size,
                lastAddedSeriesListXtreamCodes.size,
                lastAddedMoviesListOneStream.size,  // OneStream movies count
                lastAddedSeriesListOneStream.size,  // OneStream series count
                loginType
            )
        )
        // Waits 700 ms after the event before touching any metadata or moving on.
        delay(700)



        // Without info no recent-movie row is written. The counter was still incremented and the
        // event still emitted, and the flow simply moves on.
        if (vodInfoCallback?.info == null)
        {

            proceedFromVodInfo(
                username,
                password,
                userID,
                oneStreamToken,
                loginType
            )
            return
        }

            // The metadata is assembled and saved on the IO dispatcher. proceedFromVodInfo below
            // runs only after this block returns, so the recent-movie row is added first.
            withContext(Dispatchers.IO) {


                // Every field is read inside its own try with an empty catch. A failure leaves
                // that one field as it was and never stops the row from being saved.
                try {
                    // Each current* field is only filled while it is empty. A value already set is
                    // kept, and info only supplies blanks.
                    if (currentMovieCoverOneStream.isNullOrEmpty()  ) {
                        val temp =
                            vodInfoCallback.info?.movieImage ?: ""
                        if (temp.isNotEmpty() ) {
                            currentMovieCoverOneStream = temp
                        }
                    }
                } catch (e: Exception) {



                }





                try {

                    if (currentMovieInfoTMDBIDOneStream.isNullOrEmpty()  ) {
                        val temp =
                            vodInfoCallback.info?.tmdbID
                                ?: ""
                        // tmdbID may not be a String, so it is compared and stored as its
                        // toString() form.
                        if (temp.toString().isNotEmpty() ) {
                            currentMovieInfoTMDBIDOneStream = temp.toString()
                        }

                    }
                } catch (e: Exception) {


                }


                var backdropPath = ""

                try {
                    backdropPath =
                        vodInfoCallback.info?.backdrop ?: ""

                    try {

                        // Fall back to the first backdrop path entry
                        if (backdropPath.isNullOrEmpty()) {

                            // An empty backdropPath list makes get(0) throw. The inner catch then
                            // leaves backdropPath as "".
                            backdropPath =
                                vodInfoCallback.info?.backdropPath?.get(0) ?: ""

                        }


                    } catch (e: Exception) {

                    }

                } catch (e: Exception) {


                }

                var  youtubeTrailer = ""
                try {
                    youtubeTrailer =
                        vodInfoCallback.info?.youtubeTrailer ?: ""
                } catch (e: Exception) {


                }


                try {
                    if (
                        currentMovieInfoGenreOneStream.isNullOrEmpty()
                    ) {
                        val temp = vodInfoCallback.info?.genre ?: ""


                        if (temp.isNotEmpty()   ) {
                            currentMovieInfoGenreOneStream = temp
                        }


                    }
                } catch (e: Exception) {

                }

                var plot = ""
                try {

                    plot =
                        vodInfoCallback.info?.plot ?: ""
                } catch (e: Exception) {


                }




                var cast = ""
                try {
                    cast =
                        vodInfoCallback.info?.cast ?: ""
                } catch (e: Exception) {


                }



                try {
                    if (
                        currentMovieInfoRatingOneStream.isNullOrEmpty()
                    ) {
                        val temp = vodInfoCallback.info?.rating ?: ""


                        if (temp.isNotEmpty()  ) {
                            currentMovieInfoRatingOneStream = temp
                        }


                    }
                } catch (e: Exception) {

                }




                var director = ""
                try {
                    director =
                        vodInfoCallback.info?.director ?: ""
                } catch (e: Exception) {


                }

                var relaseDate = ""
                try {
                    relaseDate =
                        vodInfoCallback.info?.releaseDate ?: ""
                } catch (e: Exception) {


                }

                var duration = ""
                try {
                    duration =
                        vodInfoCallback.info?.durationSecs?.toString() ?: ""
                } catch (e: Exception) {


                }


                try {
                    if ( currentMovieInfoIsAdultOneStream.isNullOrEmpty() ) {
                        // isAdult is kept as its string form, so the blank check applies to that
                        // text.
                        val temp = vodInfoCallback.info?.isAdult?.toString() ?: ""
                        if ( temp.isNotEmpty() ) {
                            currentMovieInfoIsAdultOneStream = temp
                        }


                    }
                } catch (e: Exception) {


                }



                try {
                    if (
                        currentMovieInfoCategoryIDOneStream.isNullOrEmpty()
                        ) {
                        // Only the first category is stored, converted with toString().
                        val temp = vodInfoCallback.info?.categories
                        if (  !temp.isNullOrEmpty()   ) {
                            currentMovieInfoCategoryIDOneStream =
                                (vodInfoCallback.info?.categories?.get(0)).toString()
                        }


                    }
                } catch (e: Exception) {


                }


                try {
                    if ( currentMovieInfoStreamIDOneStream.isNullOrEmpty()  ) {
                        val temp = vodInfoCallback.vod?.streamID ?: ""


                        if (temp.isNotEmpty()   ) {
                            currentMovieInfoStreamIDOneStream = temp
                        }


                    }
                } catch (e: Exception) {


                }

                try {
                    if (
                        currentMovieInfoNameOneStream.isNullOrEmpty()
                    ) {
                        val temp = vodInfoCallback.vod?.name ?: ""


                        if (temp.isNotEmpty()   ) {
                            currentMovieInfoNameOneStream = temp
                        }


                    }
                } catch (e: Exception) {


                }

                // Format the duration in seconds as "Xh Ym" or "Ym"
                try {
                    // Converts seconds to text. For example, 5400 gives hours 1.5 and minutes 30,
                    // so "1h 30m", and 2700 gives "45m". An empty or non-numeric duration makes
                    // toFloat throw, so duration stays unchanged (often ""). Rounding can yield
                    // "60m", as with 3599 giving "60m".
                    val hours = duration.toFloat() / 3600
                    val minutes = Math.round((duration.toFloat() % 3600) / 60)

                    duration = if (hours.toInt() == 0) "${minutes}m" else "${hours.toInt()}h ${minutes}m"

                } catch (e: Exception) {


                }


                try {
                    if ( currentMovieInfoLinksOneStream.isNullOrEmpty() ) {


                        // mp4 is preferred over mkv. If both are null or empty the link stays as
                        // it was.
                        val temp2 = if ( !vodInfoCallback.vod?.links?.mp4.isNullOrEmpty() ) {
                            vodInfoCallback.vod?.links?.mp4 ?: ""

                        } else if (  !vodInfoCallback.vod?.links?.mkv.isNullOrEmpty() ){
                            vodInfoCallback.vod?.links?.mkv ?: ""
                        } else {
                            ""
                        }

                        if ( temp2.isNotEmpty() ) {
                            currentMovieInfoLinksOneStream = temp2
                        }


                    }

                } catch (e: Exception) {


                }

                var url = currentMovieInfoLinksOneStream




                // Name, stream ID, genre, TMDB ID, adult flag, category, rating, cover and URL
                // come from the kept current* fields. Director, cast, plot, backdrop, trailer,
                // release date and duration come from this response only.
                val movie = RecentMoviesInfoModel()
                movie.name = currentMovieInfoNameOneStream
                movie.director = director
                movie.backdropPath = backdropPath
                movie.cast = cast
                movie.streamID = currentMovieInfoStreamIDOneStream
                movie.description = plot
                movie.genre = currentMovieInfoGenreOneStream
                movie.tmdbID = currentMovieInfoTMDBIDOneStream
                movie.adult = currentMovieInfoIsAdultOneStream
                movie.categoryID = currentMovieInfoCategoryIDOneStream
                movie.releaseDate = relaseDate
                movie.youtubeTrailer = youtubeTrailer
                movie.rating = currentMovieInfoRatingOneStream
                movie.duration = duration
                movie.type = "movie"
                movie.cover = currentMovieCoverOneStream
                movie.url = url
                movie.num = currentMovieNumOneStream

                userRepo.addToRecentMoviesSeriesInfoTableOneStream(movie)



            }






        proceedFromVodInfo(
            username,
            password,
            userID,
            oneStreamToken,
            loginType
        )

    }




}
