package com.dalredor.megatvsapphiretvboxapp.fragment

/**
 * Formats the TMDB details shown beside the home slider (release year, running time).
 */
object YouTubeHelper {

    /** TMDB dates read "yyyy-MM-dd": the slider shows the year. A date without a year is returned as it is. */
    fun adjustTMDBReleaseDate(releaseDate: String?): String {
        val date = releaseDate?.trim() ?: return ""
        return Regex("\\b(\\d{4})\\b").find(date)?.groupValues?.get(1) ?: date
    }

    /** A running time in minutes as hours and minutes, e.g. 104 -> "1h 44m", 45 -> "45m". */
    fun durationMinutesToHoursConverter(minutes: Int): String {
        val hours = minutes / 60
        val rest = minutes % 60
        return if (hours > 0) "${hours}h ${rest}m" else "${rest}m"
    }
}
