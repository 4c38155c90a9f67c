package com.dalredor.megatvsapphiretvboxapp.repository

import com.google.gson.JsonElement
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ImportDataRepository(internal val userRepo: UserRepository) {

    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private var seriesRequestCountNumber = 0
    private var currentSeriesNumOneStream = 0

    /**
     * With no replay and no buffer, emit suspends until every current collector takes the event,
     * and an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<RepoEvent>()

    private var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()
    private var lastAddedSeriesListXtreamCodes = ArrayList<SeriesDBModel>()
    private var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>()
    private var lastAddedSeriesListOneStream = ArrayList<SeriesDBModelOneStream>()

    /**
     * Distinct season numbers of the series being parsed; its size becomes the stored season
     * count.
     */
    private val seasonsArray = ArrayList<Int>()
    /**
     * Series details for the current item; an empty string means not set yet, and parsing fills
     * only those still empty.
     */
    private var currentSeriesInfoBackdropOneStream: String = ""
    private var currentSeriesInfoNameOneStream: String = ""
    private var currentSeriesInfoCoverOneStream: String = ""
    private var currentSeriesInfoTrailerOneStream: String = ""
    private var currentSeriesInfoGenreOneStream: String = ""
    private var currentSeriesInfoPlotOneStream: String = ""
    private var currentSeriesInfoCastOneStream: String = ""
    private var currentSeriesInfoRatingOneStream: String = ""
    private var currentSeriesInfoDirectorOneStream: String = ""
    private var currentSeriesInfoTmdbIDOneStream: String = ""
    private var currentSeriesReleaseDateOneStream: String = ""
    private var currentSeriesInfoEpisodeRuntimeOneStream: String = ""
    private var currentSeriesInfoLastModifiedOneStream: String = ""
    private var currentSeriesInfoCategoryIDOneStream: String = ""
    private var currentSeriesInfoSeriesIDOneStream: String = ""

    /**
     * Parses a series-info response, fills missing series details, counts the distinct seasons,
     * stores a recent-info record, then continues through proceedFromSeriesInfo.
     */
    private suspend fun seriesInfoSuccessOneStreamAPI(seriesID: String, username: String, password: String, userID: Int, loginType: String, oneStreamToken: String, jsonElement: JsonElement?) {
        _events.emit(RepoEvent.UpdateCurrentStreamTypeResponse("series", seriesRequestCountNumber, lastAddedMoviesListXtreamCodes.size, lastAddedSeriesListXtreamCodes.size, lastAddedMoviesListOneStream.size, lastAddedSeriesListOneStream.size, loginType))
        // The event above is emitted before this 700 ms pause, so collectors receive it before
        // parsing starts.
        delay(700)
        // Cleared on every call so season numbers from an earlier series are not counted again.
        seasonsArray.clear()
        // A null response skips the stored record but still continues the flow, with seasonsArray
        // left empty.
        if (jsonElement == null) {
            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
            return
        } else {
            // If parsing fails, jsonObj is null, every lookup below is skipped, and a record is
            // still stored with the values already held.
            val jsonObj = try {
                JSONObject(jsonElement.toString())
            } catch (e: Exception) {
                null
            }

            //Series Info
            var seasons: String? = null
            var episodes: String? = null
            var infoObj: JSONObject? = null
            try {
                if (jsonObj?.has("seasons") == true) {
                    seasons = jsonObj.getString("seasons")
                }
            } catch (e: Exception) {
            }
            try {
                if (jsonObj?.has("episodes") == true) {
                    episodes = jsonObj.getString("episodes")
                }
            } catch (e: Exception) {
            }
            try {
                infoObj = if (jsonObj?.has("info") == true && jsonObj.get("info") is JSONObject) {
                    jsonObj.getJSONObject("info")
                } else  null

            } catch (e: Exception) {
            }

            try {
                // Each info field is filled only while still empty, so a value already held wins
                // over the response, and this method never resets these fields.
                if (currentSeriesInfoCoverOneStream.isEmpty()) {
                    // getString throws when "cover" is missing, unlike the has() checks below; the
                    // catch then leaves the cover unchanged.
                    if (infoObj?.getString("cover") != null) {
                        val str = infoObj.getString("cover")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoCoverOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoTrailerOneStream.isEmpty()) {
                    if (infoObj?.has("youtube_trailer") == true) {
                        val str = infoObj.getString("youtube_trailer")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoTrailerOneStream = str
                        }

                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoGenreOneStream.isEmpty()) {
                    if (infoObj?.has("genre") == true) {
                        val str = infoObj.getString("genre")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoGenreOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }


            try {
                if (currentSeriesReleaseDateOneStream.isEmpty()) {
                    if (infoObj?.has("release_date") == true) {
                        val str = infoObj.getString("release_date")
                        if (str.isNotEmpty()) {
                            currentSeriesReleaseDateOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoPlotOneStream.isEmpty()) {
                    if (infoObj?.has("plot") == true) {
                        val str = infoObj.getString("plot")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoPlotOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoCastOneStream.isEmpty()) {
                    if (infoObj?.has("cast") == true) {
                        val str = infoObj.getString("cast")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoCastOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoRatingOneStream.isEmpty()) {
                    if (infoObj?.has("rating") == true) {
                        val rawObj = infoObj.get("rating")
                        // Numeric ratings are truncated to a whole number, so 7.8 is stored as
                        // "7", while a string such as "7.8" is kept as is.
                        val str = if (rawObj is Number) {
                            rawObj.toInt().toString()
                        } else {
                            rawObj.toString()
                        }
                        if (str.isNotEmpty()) {
                            currentSeriesInfoRatingOneStream = str
                        }

                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoDirectorOneStream.isEmpty()) {
                    if (infoObj?.has("director") == true) {
                        val str = infoObj.getString("director")
                        if (str.isNotEmpty()) {
                            currentSeriesInfoDirectorOneStream = str
                        }

                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoBackdropOneStream.isEmpty()) {
                    if (infoObj?.has("backdrop_path") == true) {
                        // Only an array is accepted and only its first entry is kept; a plain
                        // string value is ignored.
                        val backdrops = infoObj.get("backdrop_path") as? JSONArray
                        if (backdrops != null && backdrops.length() > 0) {
                            currentSeriesInfoBackdropOneStream = backdrops.getString(0)
                        }
                    }
                }
            } catch (e: Exception) {
            }

            try {
                if (currentSeriesInfoTmdbIDOneStream.isEmpty()) {
                    if (infoObj?.has("tmdb_id") == true) {
                        val rawObj = infoObj.get("tmdb_id")
                        // A numeric id is truncated to an int, so 1234.0 becomes "1234"; a string
                        // id is kept unchanged.
                        val str = if (rawObj is Number) {
                            rawObj.toInt().toString()
                        } else {
                            rawObj.toString()
                        }

                        if (str.isNotEmpty()) {
                            currentSeriesInfoTmdbIDOneStream = str
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Episodes come either as an array of per-season arrays or as an object keyed by season
            if (episodes != null && episodes != "[]") {
                try {
                    if (jsonObj?.get("episodes") is JSONArray) {
                        val jsonArrayEpisodes = jsonObj.getJSONArray("episodes") ?: JSONArray()
                        val episodesCount = jsonArrayEpisodes.length()
                        episdoeDetailsCallbacksList.clear()
                        try {
                            // One failing entry ends the loop, so later seasons in this response
                            // are skipped.
                            for (d in 0 until episodesCount) {
                                val jsonValue = jsonArrayEpisodes.get(d)
                                if (jsonValue is JSONArray) {
                                    // The season array is parsed again from its text, giving a
                                    // separate copy.
                                    val jsonArrayEpisode = JSONArray(jsonValue.toString())
                                    episodeSetFromJson(
                                        jsonArrayEpisode, jsonArrayEpisode.length()
                                    )
                                }

                            }
                        } catch (e: Exception) {
                        }
                    } else if (jsonObj?.get("episodes") is JSONObject) {
                        val jsonEpisodes = jsonObj.getJSONObject("episodes") ?: JSONObject()
                        episdoeDetailsCallbacksList.clear()
                        // Seasons are visited in the key iteration order of the JSON object.
                        val keys = jsonEpisodes.keys()
                        try {
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val jsonValue = jsonEpisodes.get(key)
                                if (jsonValue is JSONArray) {
                                    val jsonArrayEpisode =
                                        JSONArray(jsonEpisodes.get(key).toString())
                                    episodeSetFromJson(
                                        jsonArrayEpisode, jsonArrayEpisode.length()
                                    )
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                } catch (e: Exception) {
                }
            }
            // Collects distinct season numbers, skipping null and -1; seasons 1, 1, 2 and -1 give
            // [1, 2], and the model records 2 seasons.
            if (episdoeDetailsCallbacksList.isNotEmpty()) {
                for (i in 0 until episdoeDetailsCallbacksList.size) {
                    if (episdoeDetailsCallbacksList[i].seasonNumber != null) {
                        if (episdoeDetailsCallbacksList[i].seasonNumber != -1 && (!seasonsArray.contains(
                                episdoeDetailsCallbacksList[i].seasonNumber
                            ))
                        ) {
                            seasonsArray.add(episdoeDetailsCallbacksList[i].seasonNumber!!)
                        }
                    }
                }
            }

            // The table write runs on the IO dispatcher; withContext suspends until it finishes.
            withContext(Dispatchers.IO) {
                val model = RecentMoviesInfoModel()
                model.name = currentSeriesInfoNameOneStream
                model.director = currentSeriesInfoDirectorOneStream
                model.backdropPath = currentSeriesInfoBackdropOneStream
                model.cast = currentSeriesInfoCastOneStream
                model.streamID = currentSeriesInfoSeriesIDOneStream
                model.description = currentSeriesInfoPlotOneStream
                model.genre = currentSeriesInfoGenreOneStream
                model.categoryID = currentSeriesInfoCategoryIDOneStream
                model.releaseDate = currentSeriesReleaseDateOneStream
                model.rating = currentSeriesInfoRatingOneStream
                model.type = "series"
                // This is the number of distinct seasons, not the highest season number.
                model.seasons = seasonsArray.size
                model.cover = currentSeriesInfoCoverOneStream
                model.youtubeTrailer = currentSeriesInfoTrailerOneStream
                model.lastModified = currentSeriesInfoLastModifiedOneStream
                model.tmdbID = currentSeriesInfoTmdbIDOneStream
                model.duration = currentSeriesInfoEpisodeRuntimeOneStream
                model.num = currentSeriesNumOneStream
                userRepo.addToRecentMoviesSeriesInfoTableOneStream(model)
            }

            // Runs only after the record has been written.
            proceedFromSeriesInfo(username, password, userID, oneStreamToken, loginType)
        }
    }
}
