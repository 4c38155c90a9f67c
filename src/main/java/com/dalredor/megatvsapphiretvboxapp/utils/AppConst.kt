/*
 * Gathers the strings and numbers the rest of the app agrees on, together with the global state
 * its screens pass to each other. Each const val is copied into every caller when that caller is
 * compiled, so changing one means rebuilding the callers. Each @JvmField member is a plain static
 * field that Java and Kotlin code read and write directly, with no accessor in between. Screens
 * signal each other by setting one of the flags or lists here for another screen to read later,
 * and nothing here resets a flag once it is set. The is-named properties and the @JvmStatic set
 * functions only forward to fields declared just above them.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.pojo.FirebaseRecentSeriesEpisodesModel
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo

/**
 * App-wide constants (preference names and keys, request actions, app types, defaults) and the
 * in-memory state the screens share (favourites/recent lists, refresh flags).
 */
object AppConst {

    // ---------------------------------------------------------------- build switches
    /** Licence check stays in force: never hardcoded. */
    const val HARDCODED = false
    /**
     * Each switch is a compile-time Boolean, so any branch on it is fixed when the app is built;
     * turning a feature on or off means rebuilding, not changing a setting.
     */
    const val MULTIUSER_ACTIVE = true
    const val MULTIDNS_ACTIVE = false
    const val ENABLE_VPN = true
    const val ENABLE_PROFILE_PICTURE_FEATURE = true
    const val ENABLE_AUTO_UPDATE_CONTENT_FEATURE = true
    const val SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS = true
    const val SPLASH_SCREEN_VIDEO = false
    const val useColorPickerEffect = true
    const val useCustomAppBackgrounds = true
    /**
     * Unlike the switches above, these two are mutable static fields, so code can flip them while
     * the app runs, and every later reader sees the new value.
     */
    @JvmField var useMD5forFirebaseEncryption = true
    @JvmField var CODE_ACTIVATOR = false

    // ---------------------------------------------------------------- maker's secrets (empty placeholders)
    const val SBP_PANEL_API_USERNAME = ""
    /**
     * These are compile-time constants, so their values are copied into every class that reads
     * them and cannot be set at run time.
     */
    const val SBP_PANEL_API_PASSWORD = ""
    const val SBP_PANEL_SALT = ""
    const val FIREBASE_SALT_RETURNED = ""
    const val SCA_PANEL_API_USERNAME = ""
    const val SCA_PANEL_API_PASSWORD = ""
    const val TMDB_API_KEY = ""

    // ---------------------------------------------------------------- servers (no fixed host: set at run time)
    @JvmField var SBP_PANEL_BASE_URL = ""
    /**
     * These addresses are vars that are assigned while the app runs, so any request built from one
     * must come after that assignment.
     */
    @JvmField var ACTIVATION_URL = ""
    @JvmField var ACTIVATION_URL1 = ""
    @JvmField var TMDB_BASE_URL = ""
    @JvmField var TMDB_IMAGE_BASE_URL_SMALL = ""
    @JvmField var SERVER_URL_FOR_MULTI_USER = ""

    // ---------------------------------------------------------------- app / login types
    const val TYPE_API = "api"
    /**
     * Login type values are plain strings, so a check against them is an equals on the text.
     */
    const val TYPE_ONESTREAM_API = "onestream"
    const val TYPE_M3U = "m3u"
    const val TYPE_CODES = "codes"
    /**
     * Starts as TYPE_API; it is a plain String, so nothing limits it to the four values above.
     */
    @JvmField var LOGIN_TYPE: String = TYPE_API

    /**
     * Scheme names kept as lowercase strings, so callers compare or store them as text.
     */
    const val HTTP = "http"
    const val HTTPS = "https"
    const val RMTP = "rmtp"

    /**
     * Storage modes are strings and are likely to be saved, so keep the values unchanged once in
     * use.
     */
    const val APP_STORAGE_PREF_MODE_LOCAL = "local"
    const val APP_STORAGE_PREF_MODE_FIREBASE = "firebase"

    // ---------------------------------------------------------------- Xtream player_api.php
    const val CONTENT_TYPE = "application/x-www-form-urlencoded"
    /**
     * Request bodies are sent form-encoded under this type; the action values below travel as
     * ordinary form fields.
     */
    const val ACTION_GET_LIVE_CATEGORIES = "get_live_categories"
    const val ACTION_GET_LIVE_STREAMS = "get_live_streams"
    const val ACTION_GET_VOD_CATEGORIES = "get_vod_categories"
    const val ACTION_GET_VOD_STREAMS = "get_vod_streams"
    const val ACTION_GET_SERIES_CATEGORIES = "get_series_categories"
    /**
     * The constant's name and its value differ here (the value is get_series), so anything
     * matching on the wire value must use the value.
     */
    const val ACTION_GET_SERIES_STREAMS = "get_series"
    const val ACTION_GET_SERIES_INFO = "get_series_info"
    const val ACTION_GET_VOD_INFO = "get_vod_info"
    const val ACTION_GET_SIMPLE_DATA_TABLE = "get_simple_data_table"

    // ---------------------------------------------------------------- SBP panel actions
    const val ACTION_GET_APP_DNS = "get-app-dns"
    /**
     * These actions use hyphens, unlike the underscore-separated ones above, so the two sets
     * cannot be swapped for one another.
     */
    const val ACTION_GET_PUBLISHED_DATA = "get-all-published-data"
    const val ACTION_GENERATE_CODE_TV = "generate-code-tv"
    const val ACTION_VERIFY_CODE_TV = "verify-code-tv"
    const val ACTION_DOWNLOAD = "download"
    const val FIREBASE_ACTION_ADD_DEVICE = "add-device"
    const val FIREBASE_ACTION_READ_ANNOUNCEMENT = "read-announcement"
    const val FIREBASE_ACTION_VPN = "get-vpn"

    // ---------------------------------------------------------------- broadcast actions, intent extras, tags
    const val ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND = "com.dalredor.megatvsapphiretvboxapp.RECEIVE_NOTIFICATION_APP_FOREGROUND"
    /**
     * Broadcast actions carry the package as a prefix; the sender and the receiver must both use
     * the same constant for a broadcast to match.
     */
    const val ACTION_UPDATE_SBP_ANNOUNCEMENTS = "com.dalredor.megatvsapphiretvboxapp.UPDATE_SBP_ANNOUNCEMENTS"
    const val ACTION_UPDATE_SLIDER_CONTENT_ON_HOME_MOVIES_SERIES = "com.dalredor.megatvsapphiretvboxapp.UPDATE_SLIDER_CONTENT_ON_HOME_MOVIES_SERIES"
    const val ACTION_UPDATE_RECENTLY_PLAYED_MOVIE_INFO = "com.dalredor.megatvsapphiretvboxapp.UPDATE_RECENTLY_PLAYED_MOVIE_INFO"
    /**
     * Intent extra keys: the side that puts a value and the side that reads it must use the same
     * key, or the reader gets nothing.
     */
    const val INTENT_TITLE = "title"
    const val INTENT_MESSAGE = "message"
    const val INTENT_IMAGE = "image"
    const val URL = "url"
    const val YOUTUBE_TRAILER = "youtube_trailer"
    /**
     * A work tag, so the same string is needed both to enqueue this one-time work and to find or
     * cancel it later.
     */
    const val ONE_TIME_WORK_MANAGER_TAG_DOWNLOAD_SLIDERS_CONTENT = "one_time_work_manager_tag_download_sliders_content"
    const val VPN_DIRECTORY = "vpn"
    const val DEFAULT_PACKAGE_NAME = "default"
    const val USER_AGENT = "MegaTVSapphireTVBox"

    // ---------------------------------------------------------------- request results
    const val VALIDATE_LOGIN = "validate_login"
    const val INVALID_REQUEST = "Invalid Request"
    const val NETWORK_ERROR_OCCURED = "Network error occured"

    // ---------------------------------------------------------------- realtime database paths
    const val PARENT_PATH_FAV = "favourites"
    /**
     * These are path segments in stored data; changing a value does not move entries already saved
     * under the old segment.
     */
    const val PARENT_PATH_RECENT = "recent"
    const val CHILD_PATH_LIVE = "live"
    const val CHILD_PATH_MOVIES = "movies"
    const val CHILD_PATH_SERIES = "series"

    // ---------------------------------------------------------------- import / EPG source states
    const val DOWNLOADED_STATUS = "downloaded"
    /**
     * Status strings are compared as text, so a changed spelling no longer matches a status that
     * was written with the old one.
     */
    const val NOT_DOWNLOADED_STATUS = "not_downloaded"
    const val PROCESSING_STATUS = "processing"
    const val FAILED_STATUS = "failed"
    const val EPG_SOURCE_TYPE_PANEL = "panel"
    const val EPG_SOURCE_TYPE_CUSTOM = "custom"
    const val ACTIVE = "active"

    // ---------------------------------------------------------------- list/adapter markers
    const val POSTER_TYPE_VIEW_ALL = "view_all"
    const val FAVOURITE_MOVIES_ADAPTER = "favourite_movies_adapter"
    const val FAVOURITE_SERIES_ADAPTER = "favourite_series_adapter"
    const val DELETE_RECENT_MOVIE = "delete_recent_movie"
    const val DELETE_RECENT_SERIES_EPISODE = "delete_recent_series_episode"
    /**
     * Sort orders are the strings "1" to "3", not integers, so compare them with equals, not
     * numerically.
     */
    const val SORT_ORDER_RECENT = "1"
    const val SORT_ORDER_ASC = "2"
    const val SORT_ORDER_DESC = "3"
    /**
     * Category ids are kept as strings so they compare directly against other category id strings.
     */
    const val RECENTS_CATEGORY_ID = "-6"
    const val CATCHUP_CATEGORY_ID = "-4"
    const val CATCHUP_INSTALLED_NO = "no"
    const val FONT_STYLE_NAME = "normal"
    /**
     * Zero is the index of the first row.
     */
    const val rowIndexContinueWatching = 0
    /**
     * Both fields hold the id of a theme attribute, not a colour; the actual colour comes from
     * resolving that id against the current theme.
     */
    @JvmField val themeCode: Int = R.attr.text_color
    @JvmField val TEXT_VIEW_COLOR_DEFAULT: Int = R.attr.text_color

    // ---------------------------------------------------------------- shared preference files
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    /**
     * Each value names a SharedPreferences file; changing one opens a new, empty file and leaves
     * the values stored under the old name unread.
     */
    const val LOGIN_SHARED_PREFERENCE_SERVER_URL = "loginPrefsServerUrl"
    const val SETTINGS_SHARED_PREFERENCE = "settingsPrefs"
    const val SBP_SHARED_PREFERENCE = "sbpPrefs"
    const val PLAYLIST_ICON_PREFERENCES = "playlistIconPrefs"
    const val RUNTIME_PERMISSION_SHARED_PREFERENCE = "runtimePermissionPrefs"
    const val CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE = "contentUpdateInBackgroundPrefs"

    // ---------------------------------------------------------------- preference keys
    const val LOGIN_PREF_USERNAME = "login_pref_username"
    /**
     * The key strings are what gets persisted. A constant can be renamed freely, but its value
     * must stay exactly as spelled (for example login_pref_brigtness), or saved settings stop
     * being found.
     */
    const val LOGIN_PREF_PASSWORD = "login_pref_password"
    const val LOGIN_PREF_SERVER_URL = "login_pref_server_url"
    const val LOGIN_PREF_SERVER_URL_MAG = "login_pref_server_url_mag"
    const val LOGIN_PREF_SERVER_PORT = "login_pref_server_port"
    const val LOGIN_PREF_SERVER_HTTPS_PORT = "login_pref_server_https_port"
    const val LOGIN_PREF_SERVER_RTMP_PORT = "login_pref_server_rtmp_port"
    const val LOGIN_PREF_SERVER_PROTOCOL = "login_pref_server_protocol"
    const val LOGIN_PREF_SERVER_TIME_ZONE = "login_pref_server_time_zone"
    const val LOGIN_PREF_ACTIVE_CODE = "login_pref_active_code"
    const val LOGIN_PREF_ACTIVE_CONS = "login_pref_active_cons"
    const val LOGIN_PREF_MAX_CONNECTIONS = "login_pref_max_connections"
    const val LOGIN_PREF_CREATE_AT = "login_pref_create_at"
    const val LOGIN_PREF_EXP_DATE = "login_pref_exp_date"
    const val LOGIN_PREF_IS_TRIAL = "login_pref_is_trial"
    const val LOGIN_PREF_ALLOWED_FORMAT = "login_pref_allowed_format"
    const val LOGIN_PREF_PLAYLIST_NAME = "login_pref_playlist_name"
    const val LOGIN_PREF_PLAYLIST_ICON = "login_pref_playlist_icon"
    const val LOGIN_PREF_ACTIVE_SUBTITLES = "login_pref_active_subtitles"
    const val LOGIN_PREF_AUTOMATION_EPG = "login_pref_automation_epg"
    const val LOGIN_PREF_AUTOMATION_EPG_DAYS = "login_pref_automation_epg_days"
    const val LOGIN_PREF_AUTOPLAY_EPISODE_SECONDS = "login_pref_autoplay_episode_seconds"
    const val LOGIN_PREF_AUTOPLAY_VIDEOS = "login_pref_autoplay_videos"
    const val LOGIN_PREF_AUTOUPDATE_CONTENT = "login_pref_autoupdate_content"
    const val LOGIN_PREF_AUTO_CLEAR_CACHE = "login_pref_auto_clear_cache"
    const val LOGIN_PREF_BRIGTNESS = "login_pref_brigtness"
    const val LOGIN_PREF_BUFFER_SIZE = "login_pref_buffer_size"
    const val LOGIN_PREF_CURRENTLY_PLAYING_VIDEO = "login_pref_currently_playing_video"
    const val LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_POSITION = "login_pref_currently_playing_video_position"
    const val LOGIN_PREF_CURRENT_AUDIO_TRACK = "login_pref_current_audio_track"
    const val LOGIN_PREF_CURRENT_VIDEO_TRACK = "login_pref_current_video_track"
    const val LOGIN_PREF_CURRENT_SUBTITLE_TRACK = "login_pref_current_subtitle_track"
    const val LOGIN_PREF_CURRENT_SEEK_TIME = "login_pref_current_seek_time"
    const val LOGIN_PREF_EPG_TIMELINE_OPTION = "login_pref_epg_timeline_option"
    const val LOGIN_PREF_INF_BUF = "login_pref_inf_buf"
    const val LOGIN_PREF_MEDIA_CODEC = "login_pref_media_codec"
    const val LOGIN_PREF_NETWORK_SPEED = "login_pref_network_speed"
    const val LOGIN_PREF_OPENGL = "login_pref_opengl"
    const val LOGIN_PREF_OPENSL_ES = "login_pref_opensl_es"
    const val LOGIN_PREF_RECENTLY_ADDED_LIMIT = "login_pref_recently_added_limit"
    const val LOGIN_PREF_RECENTLY_WATCHED_LIMIT_LIVE = "login_pref_recently_watched_limit_live"
    const val LOGIN_PREF_SELECTED_EPG_SHIFT = "login_pref_selected_epg_shift"
    const val LOGIN_PREF_SELECTED_LANGUAGE = "login_pref_selected_language"
    const val LOGIN_PREF_SELECTED_PLAYER = "login_pref_selected_player"
    const val LOGIN_PREF_SHOW_EPG_IN_CHANNELS_LIST = "login_pref_show_epg_in_channels_list"
    const val LOGIN_PREF_SMARTERS_EPG = "login_pref_smarters_epg"
    const val LOGIN_PREF_SUB_FONT_SIZE = "login_pref_sub_font_size"
    const val LOGIN_PREF_TIME_FORMAT = "login_pref_time_format"
    const val LOGIN_PREF_USER_AGENT = "login_pref_user_agent"
    /**
     * These two keys lack the login_pref_ prefix that the rest of this group carries, so they
     * cannot be found by searching for that prefix.
     */
    const val ASPECT_RATIO = "aspect_ratio"
    const val BLOCK_ADULT_CONTENT = "block_adult_content"

    // ---------------------------------------------------------------- defaults
    const val DEFAULT_LANGUAGE = "English"
    /**
     * Several defaults here are String-typed ("0", "20", "10"), so a caller needs toInt() before
     * using one as a number.
     */
    const val defaultTimeFormat = "HH:mm"
    const val defaultTimeZone = ""
    const val defaultEPGTimeShift = "0"
    const val defaultDecoder = "Hardware Decoder"
    /**
     * The string "false", not a Boolean; use toBoolean() or compare it with "false".
     */
    const val defaultNetworkSpeed = "false"
    const val defaultSubtitleFontSize = "20"
    const val defaultAutoPlayEpisodeTime = "10"
    const val defaultActiveSubtitles = true
    const val defaultAutoClearCache = false
    const val defaultAutoPlayVideos = true
    const val defaultShowEPGInChannelsList = true
    const val useSmartersEPG = false
    const val defaultAutoUpdateEPGTime = 1
    const val defaultBrigthness = 50
    const val defaultBufferSize = 10
    const val recentlyAddedLimit = 20
    /**
     * Unlike recentlyAddedLimit, this limit is a var, so it can change at run time; both start at
     * 20.
     */
    @JvmField var recentlyWatchedLimitLive = 20
    const val Default_EPG_TIMELINE_OPTION = "all"
    /**
     * An alias with the same value, "all", under a second name, so callers can use either
     * spelling.
     */
    const val default_EPG_TIMELINE_OPTION = Default_EPG_TIMELINE_OPTION
    /**
     * Taken together, the defaults span 1 past day plus 3 future days, for example four days of
     * programme data in all.
     */
    const val DEFAULT_EPG_PAST_DAYS = 1
    const val DEFAULT_EPG_FUTURE_DAYS = 3
    const val CHUNK_SIZE_DEFAULT = 50
    const val DEFAULT_AUTO_UPDATE_CONTENT_STATUS = false
    /**
     * The duration 1 and the unit "days" go together: change one and check the other.
     */
    const val DEFAULT_AUTO_UPDATE_CONTENT_DURATION = 1
    const val DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS = "days"
    /**
     * The arithmetic works out as 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes; the L
     * suffixes make the whole constant a Long.
     */
    const val KILL_APP_IN_BACKGROUND_AFTER_MILLISECONDS = 30L * 60L * 1000L

    // ---------------------------------------------------------------- notification shown on the dashboard
    @JvmField var NOTIFICATION_TITLE = ""
    /**
     * These are mutable, so an incoming notification can be stored here and shown later by
     * whichever screen reads them.
     */
    @JvmField var NOTIFICATION_MESSAGE = ""
    @JvmField var NOTIFICATION_IMAGE = ""

    // ---------------------------------------------------------------- shared in-memory lists
    @JvmField var EPGList: HashMap<String, XMLTVProgrammePojo> = HashMap()
    /**
     * A val list is one fixed object that is changed in place. A var list can be replaced, and any
     * code still holding the old list then no longer sees later updates.
     */
    @JvmField val adultContentMap: HashMap<String, String> = HashMap()
    @JvmField val homeFragmentPosterList: ArrayList<Any> = ArrayList()
    @JvmField val liveFavouritesList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField val liveRecentList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField var movieFavouritesList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField var seriesFavouritesList: ArrayList<SeriesDBModel> = ArrayList()
    @JvmField var movieRecentList: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
    @JvmField var seriesRecentList: ArrayList<FirebaseRecentSeriesEpisodesModel> = ArrayList()
    @JvmField val continueWatchingSeriesListFromFirebase: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
    /**
     * IDs of streams whose rows need updating, kept as strings.
     */
    @JvmField val moviesStreamIDsToNotify: ArrayList<String> = ArrayList()
    @JvmField val seriesStreamIDsToNotify: ArrayList<String> = ArrayList()

    /** The playlist the home screen reads (type, server url and user, OneStream categories). */
    class ActivePlaylist(
        var id: String? = null,
        var type: String? = null,
        var url: String? = null,
        var username: String? = null,
        var categoriesMovies: ArrayList<String>? = null,
        var categoriesTVShows: ArrayList<String>? = null
    )

    /**
     * Null until a playlist is assigned, so every reader must handle null; the two categories
     * below are null in the same way.
     */
    @JvmField var activePlaylist: ActivePlaylist? = null
    @JvmField var currentCategoryVOD: com.dalredor.megatvsapphiretvboxapp.fragment.Category? = null
    @JvmField var currentCategorySeries: com.dalredor.megatvsapphiretvboxapp.fragment.Category? = null

    // ---------------------------------------------------------------- focus / screen state
    @JvmField var CURRENT_ITEM_INDEX = 0
    /**
     * Both indexes start at 0, the first item or category.
     */
    @JvmField var CURRENT_LIVE_CATEGORY_INDEX = 0
    /**
     * Plain Boolean flags: one screen sets them and another reads them, with no locking here.
     */
    @JvmField var XML_Process_running = false
    @JvmField var tVGuideLoadedFirstTime = false
    @JvmField var streamPlaying = false
    @JvmField var requestCompleted = false
    @JvmField var blockMasterSearchFocusFirstTime = true
    @JvmField var backPressedFromAnnouncementsDetailScreen = false
    @JvmField var backPressedFromPlayerScreen = false

    /** Same flag as [backPressedFromPlayerScreen]. */
    var isBackPressedFromPlayerScreen: Boolean
        get() = backPressedFromPlayerScreen
        set(value) {
            // Kotlin names this property's Java accessors isBackPressedFromPlayerScreen() and
            // setBackPressedFromPlayerScreen(), so Java calls through them change the same field
            // as direct access does.
            backPressedFromPlayerScreen = value
        }

    @JvmField var movieFavoritesRowShowing = false
    @JvmField var seriesFavoritesRowShowing = false

    /** Same flag as [movieFavoritesRowShowing]. */
    var isMovieFavoritesRowShowing: Boolean
        get() = movieFavoritesRowShowing
        set(value) {
            // The accessors are named isMovieFavoritesRowShowing() and
            // setMovieFavoritesRowShowing(), both working on the field above.
            movieFavoritesRowShowing = value
        }

    /** Same flag as [seriesFavoritesRowShowing]. */
    var isSeriesFavoritesRowShowing: Boolean
        get() = seriesFavoritesRowShowing
        set(value) {
            // The accessors are named isSeriesFavoritesRowShowing() and
            // setSeriesFavoritesRowShowing(), both working on the field above.
            seriesFavoritesRowShowing = value
        }

    @JvmField var moviesFragmentResumedFrom = ""
    @JvmField var seriesFragmentResumedFrom = ""

    /** Same value as [moviesFragmentResumedFrom]. */
    var isMoviesFragmentResumedFrom: String
        get() = moviesFragmentResumedFrom
        set(value) {
            // It is named like a Boolean but holds a String; Java sees
            // isMoviesFragmentResumedFrom() and setMoviesFragmentResumedFrom().
            moviesFragmentResumedFrom = value
        }

    /** Same value as [seriesFragmentResumedFrom]. */
    var isSeriesFragmentResumedFrom: String
        get() = seriesFragmentResumedFrom
        set(value) {
            // A String as well; the setter name drops the "is" and becomes
            // setSeriesFragmentResumedFrom().
            seriesFragmentResumedFrom = value
        }

    /**
     * These start as empty strings and are overwritten with an id or a marker when an update has
     * to be passed on to another screen.
     */
    @JvmField var moviesCategoryIDToNotify = ""
    @JvmField var seriesCategoryIDToNotify = ""
    @JvmField var favoriteStatusUpdatedInAllMoviesAdapter = ""
    @JvmField var favoriteStatusUpdatedInAllSeriesAdapter = ""
    /**
     * These Boolean-like values are kept as the strings "true" and "false", so compare them with
     * "true" rather than treating them as Booleans.
     */
    @JvmField var resumeHomeSliderInstantly = "false"
    @JvmField var isSliderContentDownloadedInWorkerSuccessfully = "false"

    /**
     * Notification flags: one screen sets a flag true so another refreshes when it next checks,
     * and nothing here sets it back to false.
     */
    @JvmField var needToCheckAdultBlockStatus = false
    @JvmField var shouldAnimateFragmentOnResume = false
    @JvmField var shouldCheckCollapsibleSidebarMenuStatus = false
    @JvmField var shouldCheckFavoriteStatusInMovies = false
    @JvmField var shouldCheckFavoriteStatusInSeries = false
    @JvmField var shouldNotifyAboutPlaylistPictureChange = false
    @JvmField var shouldNotifyContinueWatchingMoviesAdapter = false
    @JvmField var shouldNotifyContinueWatchingSeriesAdapter = false
    @JvmField var shouldNotifyLiveCategoriesAdapterForChannelHistory = false
    @JvmField var shouldNotifyLiveCategoriesAdapterForChannelHistoryLimitChanged = false
    @JvmField var shouldNotifyLiveSectionForSorting = false
    @JvmField var shouldNotifyMoviesSectionForSorting = false
    @JvmField var shouldNotifySeriesSectionForSorting = false
    @JvmField var shouldNotifyMoviesIfDragged = false
    @JvmField var shouldNotifySeriesIfDragged = false
    @JvmField var shouldRefreshHomeSectionAdapters = false
    @JvmField var shouldRefreshMovieFragmentAdapters = false
    @JvmField var shouldRefreshSeriesFragmentAdapters = false
    @JvmField var shouldReleaseLiveFragmentPlayer = false
    /**
     * Read by whoever saves played streams; setting it true records that playback went past the
     * point its name describes.
     */
    @JvmField var shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = false

    @JvmStatic
    fun setNeedToCheckAdultBlockStatus(value: Boolean) {
        needToCheckAdultBlockStatus = value
    }

    /**
     * Takes a String, so pass "true" or "false", matching how the field is read.
     */
    @JvmStatic
    fun setResumeHomeSliderInstantly(value: String) {
        resumeHomeSliderInstantly = value
    }

    /**
     * Only writes the field; no screen is told of the change until one reads the flag.
     */
    @JvmStatic
    fun setShouldCheckCollapsibleSidebarMenuStatus(value: Boolean) {
        shouldCheckCollapsibleSidebarMenuStatus = value
    }

    /**
     * The Live, Movies and Series sorting setters each write their own separate flag.
     */
    @JvmStatic
    fun setShouldNotifyLiveSectionForSorting(value: Boolean) {
        shouldNotifyLiveSectionForSorting = value
    }

    @JvmStatic
    fun setShouldNotifyMoviesSectionForSorting(value: Boolean) {
        shouldNotifyMoviesSectionForSorting = value
    }

    @JvmStatic
    fun setShouldNotifySeriesSectionForSorting(value: Boolean) {
        shouldNotifySeriesSectionForSorting = value
    }

    /**
     * Writes isSliderContentDownloadedInWorkerSuccessfully; as with the is-named properties, the
     * setter name drops the "is".
     */
    @JvmStatic
    fun setSliderContentDownloadedInWorkerSuccessfully(value: String) {
        isSliderContentDownloadedInWorkerSuccessfully = value
    }
}
