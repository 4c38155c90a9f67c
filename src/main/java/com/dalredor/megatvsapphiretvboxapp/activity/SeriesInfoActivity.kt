/*
 * Shows one series' details, filled from the launching intent's extras and then from the portal's
 * series reply. The reply comes back through the SeriesInterface callbacks of SeriesPresenter. It
 * is parsed by hand into a flat episode list, the sorted season numbers and, when the extras
 * lacked one, a TMDB id for the cast request. refreshEpisodesAndPlayButton then runs a history
 * step on IO that gives the play/resume button's text and progress, then shows the season's
 * episodes, and it runs again on every resume once episodes exist. A seasons popup swaps the shown
 * episodes, and favourites go to Firebase or the local repository, also marking the series in
 * shared AppConst lists.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.RelatedSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesEpisodesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesSeasonsAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBCastsCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivitySeriesInfoBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.SeriesInterface
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.presenter.SeriesPresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Details of one series: seasons and episodes from the portal (get_series_info, or the OneStream
 * content call), the play/resume button for the last watched (or first) episode, related series
 * of its category, the favourite toggle and its cast from TMDB's credits (when it has a TMDB id).
 * Extras: num, name, streamType, seriesID, cover, plot,
 * cast, director, genre, releaseDate, lastModified, rating, categoryID, youtubeTrailer, backdrop,
 * tmdbID.
 */
class SeriesInfoActivity : BaseActivity(), SeriesInterface {

    var binding: ActivitySeriesInfoBinding? = null
    var context: Context? = null

    /**
     * Key for favourites, for leaving this series out of the related list, and for each parsed
     * episode's seriesId.
     */
    var seriesID: String = ""
    var categoryID: String = ""
    var title: String = ""
    var num: String = ""
    private var cover: String = ""
    private var tmdbID: String = ""

    /**
     * Season whose episodes are shown. It starts at 1, becomes the smallest season after parsing,
     * and becomes the picked season after the popup.
     */
    var FirstSeasonNumber: Int = 1
    /**
     * Every parsed episode of every season. parseSeriesInfo replaces it as a whole, and onResume
     * checks it to tell whether a reply has been parsed.
     */
    var episdoeDetailsCallbacksListRefined: ArrayList<GetEpisdoeDetailsCallback>? = ArrayList()
    /**
     * Episodes the episodes adapter shows. It is reassigned to new lists rather than cleared, so
     * showEpisodes has to hand each new list to the adapter.
     */
    var singleSeasonEpisodes: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    /**
     * Distinct season numbers, sorted ascending; for example keys 3 and 1 give [1, 3].
     */
    private val seasonsList = ArrayList<Int>()

    /**
     * Stream address handed to the player together with the play/resume button's episode.
     */
    var episodeURLToPlay: String? = ""
    /**
     * While empty, the play button does nothing.
     */
    var play_resume_button_episodeID: String = ""
    var play_resume_button_containerExtension: String = ""
    var play_resume_button_episodeName: String = ""
    var play_resume_button_streamIcon: String = ""
    var play_resume_button_seasonNumber: Int = 0
    var play_resume_button_seek_time: Int = 0

    var adapterRelatedSeries: RelatedSeriesAdapter? = null
    private var relatedSeriesList = ArrayList<SeriesDBModel?>()
    private var seriesEpisodesAdapter: SeriesEpisodesAdapter? = null
    private var seasonsPopupWindow: PopupWindow? = null
    private var isFavourite = false

    private var loginSharedPrefs: SharedPreferences? = null
    private var firebaseDBReference: DatabaseReference? = null
    private var rootNode: String = ""

    // Values the episodes adapter checks before it starts playback (same source as the players).
    private var rq = true
    private var dt = Date()
    private var fr: SimpleDateFormat? = null
    private var df: SimpleDateFormat? = null
    private var elv: String? = null
    private var fmw: String? = null
    private var ukd: String? = null
    private var unad: String? = null
    private var uk: String? = null
    private var una: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        binding = ActivitySeriesInfoBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        loginSharedPrefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        num = intent.getStringExtra("num") ?: ""
        title = intent.getStringExtra("name") ?: ""
        seriesID = intent.getStringExtra("seriesID") ?: ""
        cover = intent.getStringExtra("cover") ?: ""
        categoryID = intent.getStringExtra("categoryID") ?: ""
        tmdbID = intent.getStringExtra("tmdbID") ?: ""
        binding?.tvTitle?.text = title
        binding?.tvGenre?.text = intent.getStringExtra("genre") ?: ""
        binding?.tvReleaseDate?.text = intent.getStringExtra("releaseDate") ?: ""
        binding?.tvRating?.text = intent.getStringExtra("rating") ?: ""
        binding?.tvCast?.text = intent.getStringExtra("cast") ?: ""
        binding?.tvPlot?.text = intent.getStringExtra("plot") ?: ""
        if (cover.isNotEmpty()) binding?.ivCover?.load(cover)
        val backdrop = intent.getStringExtra("backdrop") ?: ""
        if (backdrop.isNotEmpty()) binding?.ivBackdrop?.load(backdrop)

        elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        unad = Common.ukde(MeasureHelper.pnm())
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        ukd = Common.ukde(FileMediaDataSource.apn())
        uk = Common.getApplicationName(context)
        una = packageName
        fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())

        // Runs before checkFavoriteStatus so the right storage is asked; a failed init leaves the
        // reference null, and favourites then fall back to the local repository.
        if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
            } catch (ignored: Exception) {
            }
        }
        // Episodes and related series each scroll sideways in one row.
        binding?.rvEpisodes?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.rvRelatedSeries?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.rvRelatedSeries?.setSmoothScrollBehavior(RelatedMoviesScrollConfig(LinearInterpolator()))
        binding?.containerPlay?.setOnClickListener { playEpisode() }
        binding?.containerSeasons?.setOnClickListener { showSeasonsPopup() }
        binding?.containerAddToFav?.setOnClickListener { toggleFavourite() }
        // Focus starts on Play, so the remote's first select press starts an episode.
        binding?.containerPlay?.requestFocus()
        // Favourite state, related series, portal info and cast load independently. At most one
        // cast request is made: at the end of onCreate when the extras carry a TMDB id, otherwise
        // from parseSeriesInfo.
        checkFavoriteStatus()
        loadRelatedSeries()
        fetchSeriesInfo()
        fetchCasts()
    }

    override fun onResume() {
        // The first resume comes before any reply is parsed, so that time parseSeriesInfo starts
        // the refresh itself.
        super.onResume()
        // Coming back from the player: the watched state and play button follow the history.
        if (!episdoeDetailsCallbacksListRefined.isNullOrEmpty()) refreshEpisodesAndPlayButton()
    }

    private fun fetchSeriesInfo() {
        // Hidden again by whichever callback ends the request: either info reply, either error,
        // onFinish or onFailed.
        binding?.progressBar?.visibility = View.VISIBLE
        // The activity is both the context and the SeriesInterface that receives the reply.
        val presenter = SeriesPresenter(this, this)
        if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API) {
            // OneStream portals are asked with a token; other portals get the saved login username
            // and password.
            presenter.getSeriesEpisodeInfoOneStream(seriesID, Common.getOneStreamToken(this))
        } else {
            presenter.getSeriesEpisode(
                loginSharedPrefs?.getString(AppConst.LOGIN_PREF_USERNAME, ""),
                loginSharedPrefs?.getString(AppConst.LOGIN_PREF_PASSWORD, ""),
                seriesID
            )
        }
    }

    /**
     * Both portal types answer in the same shape, so both go through one parser.
     */
    override fun getSeriesEpisodeInfo(jsonElement: JsonElement?) {
        binding?.progressBar?.visibility = View.GONE
        parseSeriesInfo(jsonElement)
    }

    override fun getSeriesEpisodeInfoOneStream(jsonElement: JsonElement?) {
        binding?.progressBar?.visibility = View.GONE
        parseSeriesInfo(jsonElement)
    }

    /**
     * Errors only hide the spinner; the extras' text stays and no episodes are shown.
     */
    override fun seriesError(message: String?) {
        binding?.progressBar?.visibility = View.GONE
    }

    override fun seriesErrorOneStream(message: String?) {
        binding?.progressBar?.visibility = View.GONE
    }

    override fun atStart() {
    }

    override fun onFinish() {
        binding?.progressBar?.visibility = View.GONE
    }

    override fun onFailed(errorMessage: String?) {
        binding?.progressBar?.visibility = View.GONE
    }

    /**
     * Reads a key as a string only when it holds a primitive. A missing key, JSON null, an object
     * or an array all give null, so the callers' ?: fallbacks apply.
     */
    private fun JsonObject.str(key: String): String? =
        if (has(key) && !get(key).isJsonNull && get(key).isJsonPrimitive) get(key).asString else null

    /** Reads "info" and the "episodes" map (season number to episode list) of the reply. */
    private fun parseSeriesInfo(jsonElement: JsonElement?) {
        // A malformed part throws and ends the whole parse, for example an episode entry that is
        // not an object. The episode list is assigned only at the end, so the earlier episodes and
        // seasons then stay.
        try {
            // A null reply does nothing; a reply that is not an object throws and is caught below.
            val root = jsonElement?.asJsonObject ?: return
            if (root.has("info") && root.get("info").isJsonObject) {
                val info = root.getAsJsonObject("info")
                // Non-empty info values replace the extras' text; empty or missing ones keep it.
                info.str("plot")?.let { if (it.isNotEmpty()) binding?.tvPlot?.text = it }
                info.str("genre")?.let { if (it.isNotEmpty()) binding?.tvGenre?.text = it }
                info.str("cast")?.let { if (it.isNotEmpty()) binding?.tvCast?.text = it }
                info.str("releaseDate")?.let { if (it.isNotEmpty()) binding?.tvReleaseDate?.text = it }
                // Without a TMDB id from the poster, the portal's one fetches the cast.
                if (tmdbID.isEmpty()) {
                    // The tmdb key is tried before tmdb_id. fetchCasts still returns at once
                    // unless the result parses as a whole number.
                    tmdbID = info.str("tmdb") ?: info.str("tmdb_id") ?: ""
                    fetchCasts()
                }
            }
            // Episodes of all seasons are flattened into one list, in the order the reply lists
            // them.
            val episodes = ArrayList<GetEpisdoeDetailsCallback>()
            if (root.has("episodes") && root.get("episodes").isJsonObject) {
                for ((seasonKey, value) in root.getAsJsonObject("episodes").entrySet()) {
                    // A season whose value is not an array is skipped rather than failing the
                    // parse.
                    if (!value.isJsonArray) continue
                    for (element in value.asJsonArray) {
                        val e = element.asJsonObject
                        val episode = GetEpisdoeDetailsCallback()
                        episode.id = e.str("id")
                        episode.title = e.str("title")
                        // The episode's own season field wins over the map key: key "2" with no
                        // season field gives season 2.
                        episode.seasonNumber = Common.parseIntZero(e.str("season") ?: seasonKey)
                        // A missing episode_num falls back to the string "0".
                        episode.episodeNumber = Common.parseIntZero(e.str("episode_num") ?: "0")
                        episode.containerExtension = e.str("container_extension")
                        episode.customSid = e.str("custom_sid")
                        episode.added = e.str("added")
                        episode.directSource = e.str("direct_source")
                        if (e.has("links")) {
                            val links = e.get("links")
                            // links may be an object, where the first entry's primitive value is
                            // kept, or a plain string; any other shape leaves links null.
                            episode.links = if (links.isJsonObject) {
                                links.asJsonObject.entrySet().firstOrNull()?.value?.takeIf { it.isJsonPrimitive }?.asString
                            } else if (links.isJsonPrimitive) links.asString else null
                        }
                        if (e.has("info") && e.get("info").isJsonObject) {
                            val info = e.getAsJsonObject("info")
                            // movie_image fills both image fields.
                            episode.movieImage = info.str("movie_image")
                            episode.image = info.str("movie_image")
                            episode.rating = info.str("rating")
                            episode.duration = info.str("duration")
                            episode.duration_sec = info.str("duration_secs")
                            episode.desc = info.str("plot")
                        }
                        // Series-level values are copied onto each episode, so it carries them
                        // wherever it is passed.
                        episode.categoryId = categoryID
                        episode.seriesId = seriesID
                        episode.mainSeriesImg = cover
                        episode.series_num = num
                        episode.series_name = title
                        episodes.add(episode)
                    }
                }
            }
            episdoeDetailsCallbacksListRefined = episodes
            seasonsList.clear()
            // Collects each season once; an episode with a null seasonNumber is skipped.
            for (episode in episodes) {
                val season = episode.seasonNumber ?: continue
                if (!seasonsList.contains(season)) seasonsList.add(season)
            }
            seasonsList.sort()
            // With no episodes, the season keeps its previous value, which is 1 at first.
            if (seasonsList.isNotEmpty()) FirstSeasonNumber = seasonsList[0]
            // The plural form follows the number of distinct seasons.
            binding?.tvSeasonsCount?.text = resources.getQuantityString(R.plurals.vod_seasons_count, seasonsList.size, seasonsList.size)
            // The play button and episode row are rebuilt from the history for the new list.
            refreshEpisodesAndPlayButton()
        } catch (ignored: Exception) {
        }
    }

    /** TMDB's credits of this series (tv/{id}/credits), on the TMDB server of AppConst.TMDB_BASE_URL. */
    private fun fetchCasts() {
        // Only a whole-number id is sent: "1399" gives 1399, while an empty or non-numeric id
        // skips the request.
        val showId = tmdbID.toIntOrNull() ?: return
        val authAPI = Common.retrofitObjectTMDB(this)?.create(AuthAPI::class.java) ?: return
        // Runs in the lifecycle scope, so it stops with the screen; failures leave the cast list
        // as it was.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                getCasts(authAPI.getTVShowCasts(showId, AppConst.TMDB_API_KEY).body())
            } catch (ignored: Exception) {
            }
        }
    }

    /** Lists the cast of the credits reply under the details. */
    private fun getCasts(tmdbCastsCallbacks: TMDBCastsCallback?) {
        binding?.rvCast?.showCasts(tmdbCastsCallbacks, this)
    }

    /** Works out the play/resume episode and the watched parts from the history, then shows them. */
    private fun refreshEpisodesAndPlayButton() {
        // The history step runs on IO and reports through these Refs and lists; only
        // multipleItemsReturn is read back here.
        lifecycleScope.launch(Dispatchers.Main) {
            val recentlyWatchedEpisode = Ref.ObjectRef<ArrayList<ContinueWatchingMoviesSeriesClass>>()
            recentlyWatchedEpisode.element = ArrayList()
            val resetAdapter = Ref.BooleanRef()
            val playButtonText = Ref.ObjectRef<String>()
            playButtonText.element = ""
            val recentWatchVisibility = Ref.ObjectRef<String>()
            recentWatchVisibility.element = "gone"
            val watchedPercentage = Ref.ObjectRef<String>()
            watchedPercentage.element = "0"
            val multipleItemsReturn = ArrayList<String>()
            // Replaced by a new empty list before the IO step; showEpisodes then hands the adapter
            // whatever this holds afterwards.
            singleSeasonEpisodes = ArrayList()
            withContext(Dispatchers.IO) {
                RecentWatchedProgressBarCoroutine(
                    this@SeriesInfoActivity, recentlyWatchedEpisode, resetAdapter, playButtonText,
                    recentWatchVisibility, watchedPercentage, multipleItemsReturn
                ).invoke(this)
            }
            // Index 0 is the button text, index 1 is "visible" when the bar should show, and index
            // 2 is the watched percent as text. Fewer than three items leave the button unchanged.
            if (multipleItemsReturn.size >= 3) {
                binding?.tvPlay?.text = multipleItemsReturn[0]
                if (multipleItemsReturn[1] == "visible") {
                    binding?.pbResume?.max = 100
                    binding?.pbResume?.progress = Common.parseIntZero(multipleItemsReturn[2])
                    binding?.pbResume?.visibility = View.VISIBLE
                } else {
                    binding?.pbResume?.visibility = View.GONE
                }
            }
            // The season label follows FirstSeasonNumber, which may still be the starting 1.
            binding?.tvSeasonButton?.text = getString(R.string.vod_season_number, FirstSeasonNumber.toString())
            showEpisodes()
        }
    }

    private fun showEpisodes() {
        // The adapter is built once, on the first call; later calls only hand it the new list.
        if (seriesEpisodesAdapter == null) {
            seriesEpisodesAdapter = SeriesEpisodesAdapter(
                this, cover, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una, "series_info", singleSeasonEpisodes
            )
            binding?.rvEpisodes?.adapter = seriesEpisodesAdapter
        } else {
            seriesEpisodesAdapter?.updateAdapter(singleSeasonEpisodes)
        }
    }

    /** Plays the episode of the play/resume button; the player resumes from its stored position. */
    private fun playEpisode() {
        // Nothing plays until an episode id has been set for the button.
        if (play_resume_button_episodeID.isEmpty()) return
        // Pairs the series' num with the chosen episode's id, container extension, name and stream
        // address.
        Common.playWithPlayerSeries(
            this, "", play_resume_button_episodeID, "series", play_resume_button_containerExtension,
            num, play_resume_button_episodeName, null, episodeURLToPlay
        )
    }

    private fun showSeasonsPopup() {
        // With no parsed seasons, no popup opens.
        if (seasonsList.isEmpty()) return
        // A new list and popup are built on each open, so they always show the seasons of the last
        // parse.
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = SeriesSeasonsAdapter(this, seasonsList)
        // The true flag makes the popup focusable, so remote key presses go to the season list
        // while it is open.
        seasonsPopupWindow = PopupWindow(
            recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        seasonsPopupWindow?.setBackgroundDrawable(ColorDrawable(0xEE000000.toInt()))
        // Every way of closing, whether picking a season or backing out, removes the shadow
        // through this listener.
        seasonsPopupWindow?.setOnDismissListener { hideShadowBehindDialog() }
        showShadowBehindDialog()
        seasonsPopupWindow?.showAsDropDown(binding?.containerSeasons)
    }

    /** Closes the seasons popup; with a selection, the episodes of that season are shown. */
    fun dismissPopupWindow(isSeasonSelected: Boolean, seasonNumber: Int, position: Int) {
        // Dismissing also fires the dismiss listener, which hides the shadow.
        seasonsPopupWindow?.dismiss()
        if (!isSeasonSelected) return
        FirstSeasonNumber = seasonNumber
        val list = ArrayList<GetEpisdoeDetailsCallback>()
        // Keeps only the picked season from the full list; for season 2, only episodes whose
        // seasonNumber is 2.
        episdoeDetailsCallbacksListRefined?.forEach { if (it.seasonNumber == seasonNumber) list.add(it) }
        singleSeasonEpisodes = list
        // The season's list is also stored in Common, where other code can read it.
        Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)
        binding?.tvSeasonButton?.text = getString(R.string.vod_season_number, seasonNumber.toString())
        showEpisodes()
    }

    private fun loadRelatedSeries() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // With no category, the list stays empty and the header is hidden.
                    if (categoryID.isNotEmpty()) {
                        val list = Common.repo?.getAllSeriesStreamsWithCategoryId(categoryID, true) ?: ArrayList()
                        // The current series is left out by comparing ids as strings.
                        list.removeAll { it?.seriesID.toString() == seriesID }
                        // Shuffled and then cut to 15, so 40 matches show a random 15 that can
                        // differ on each visit.
                        list.shuffle()
                        relatedSeriesList = if (list.size > 15) ArrayList(list.take(15)) else list
                    }
                } catch (ignored: Exception) {
                }
            }
            // The adapter is built even for an empty list.
            adapterRelatedSeries = RelatedSeriesAdapter(
                this@SeriesInfoActivity, relatedSeriesList, loginSharedPrefs, lifecycleScope, Common.repo
            )
            binding?.rvRelatedSeries?.adapter = adapterRelatedSeries
            binding?.tvRelatedSeries?.visibility = if (relatedSeriesList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun checkFavoriteStatus() {
        // Firebase mode reads fav/series/seriesID once, and its existence alone marks the
        // favourite. A cancelled read leaves the button unchanged.
        if (firebaseDBReference != null) {
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)?.child(seriesID)
                ?.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        updateFavoriteStatusOfCurrentSeries(snapshot.exists(), seriesID)
                    }

                    override fun onCancelled(error: DatabaseError) {
                    }
                })
            // Keeps the local query from running as well.
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            var count = 0
            withContext(Dispatchers.IO) {
                try {
                    // The local query matches the id, the category, the "series" type and the
                    // current user; a failure counts as zero rows.
                    count = Common.repo?.checkFavourite(seriesID, categoryID, "series", Common.getUserID(this@SeriesInfoActivity))?.size ?: 0
                } catch (ignored: Exception) {
                }
            }
            updateFavoriteStatusOfCurrentSeries(count > 0, seriesID)
        }
    }

    /** Records that the favourite state of this series changed, for the series rows to refresh. */
    fun addRemoveFavoriteButtonClicked(streamID: String) {
        // App-wide state: the last category wins, and ids collect without duplicates.
        AppConst.shouldCheckFavoriteStatusInSeries = true
        AppConst.seriesCategoryIDToNotify = categoryID
        if (!AppConst.seriesStreamIDsToNotify.contains(streamID)) {
            AppConst.seriesStreamIDsToNotify.add(streamID)
        }
    }

    private fun toggleFavourite() {
        // Recorded before the write, so it stays recorded even if the write fails.
        addRemoveFavoriteButtonClicked(seriesID)
        if (firebaseDBReference != null) {
            if (isFavourite) deleteFavoriteFromFirebaseRealtimeDatabase(seriesID)
            else addFavoriteIntoFirebaseRealtimeDatabase(seriesID)
        } else {
            // isFavourite flips only if updateFavouriteButton returns without throwing.
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    updateFavouriteButton()
                    isFavourite = !isFavourite
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun updateFavoriteStatusOfCurrentSeries(isFavourite: Boolean, streamID: String) {
        // Results for other ids, such as related series, leave this screen's button alone.
        if (streamID != seriesID) return
        this.isFavourite = isFavourite
        if (isFavourite) {
            binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
            binding?.tvAddToFav?.text = getString(R.string.remove_fav)
        } else {
            binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
            binding?.tvAddToFav?.text = getString(R.string.add_fav)
        }
    }

    /**
     * Merges the id under fav/series with the time in whole seconds, so other favourites stay. The
     * button and related row update without waiting for the server.
     */
    fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String) {
        try {
            val map: MutableMap<String, Any> = HashMap()
            map[streamID] = System.currentTimeMillis() / 1000
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)?.updateChildren(map)
            updateFavoriteStatusOfCurrentSeries(true, streamID)
            adapterRelatedSeries?.notifySingleStreamID(streamID)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes fav/series/streamID, then updates the button and the related row at once.
     */
    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String) {
        try {
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)?.child(streamID)?.removeValue()
            updateFavoriteStatusOfCurrentSeries(false, streamID)
            adapterRelatedSeries?.notifySingleStreamID(streamID)
        } catch (ignored: Exception) {
        }
    }

    fun showShadowBehindDialog() {
        // Dims the screen behind the seasons popup until its dismiss listener hides it.
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }
}
