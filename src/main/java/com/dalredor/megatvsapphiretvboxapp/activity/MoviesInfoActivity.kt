/*
 * Shows one movie's details, first from the launching intent's extras and then from the portal's
 * info reply, which can overwrite them. onCreate reads the extras and picks Firebase or the local
 * repository for favourites. It then starts independent loads for portal info, TMDB cast,
 * favourite state and related movies, each updating its own views on the main thread. The TMDB id
 * comes from the extras or, failing that, from the info reply, which then starts the cast request.
 * Favourite toggles update this screen's button and mark the stream in shared AppConst lists, and
 * onResume refreshes the play/resume button from the watch history.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.RelatedMoviesAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBCastsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMoviesInfoBinding
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.jvm.internal.Ref

/**
 * Details of one movie: info from the portal (get_vod_info, or the OneStream content call),
 * its cast from TMDB's credits (when it has a TMDB id), related movies of its category,
 * favourite toggle, and play/resume through the VOD player.
 * Extras: cover, title, streamID, streamType, containerExtension, categoryID, num, url,
 * movieRating, tmdbID, isAdult, genre.
 */
class MoviesInfoActivity : BaseActivity() {

    var binding: ActivityMoviesInfoBinding? = null
    var context: Context? = null

    /**
     * Key for the watch history lookup, favourites and the related list filtering; empty when the
     * extra is missing.
     */
    var streamID: String = ""
    var categoryID: String = ""
    var title: String = ""
    var num: String = ""
    private var cover: String = ""
    private var streamType: String = ""
    private var containerExtension: String = ""
    private var url: String = ""
    private var tmdbID: String = ""
    /**
     * Running time in seconds from the info reply, handed to the player; stays 0 until that reply
     * arrives, or when it fails.
     */
    private var movieDurationSec: Int = 0
    /**
     * Mirrors the favourite button; toggleFavourite reads it to choose between delete and add.
     */
    private var isFavourite = false

    var relatedMoviesList: ArrayList<LiveStreamsDBModel> = ArrayList()
    var adapterRelatedMovies: RelatedMoviesAdapter? = null
    var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null

    private var loginSharedPrefs: SharedPreferences? = null
    /**
     * Non-null only in Firebase storage mode after a successful init; every favourite method
     * checks it to choose Firebase over the local repository.
     */
    private var firebaseDBReference: DatabaseReference? = null
    /**
     * Per-user node that the favourite paths sit under; stays empty when Firebase is not used.
     */
    private var rootNode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        binding = ActivityMoviesInfoBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        loginSharedPrefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        cover = intent.getStringExtra("cover") ?: ""
        title = intent.getStringExtra("title") ?: ""
        streamID = intent.getStringExtra("streamID") ?: ""
        // Defaults to "movie", so the player gets a type even when the caller leaves this extra
        // out.
        streamType = intent.getStringExtra("streamType") ?: "movie"
        containerExtension = intent.getStringExtra("containerExtension") ?: ""
        categoryID = intent.getStringExtra("categoryID") ?: ""
        num = intent.getStringExtra("num") ?: ""
        url = intent.getStringExtra("url") ?: ""
        tmdbID = intent.getStringExtra("tmdbID") ?: ""
        binding?.tvTitle?.text = title
        binding?.tvGenre?.text = intent.getStringExtra("genre") ?: ""
        binding?.tvRating?.text = intent.getStringExtra("movieRating") ?: ""
        if (cover.isNotEmpty()) binding?.ivCover?.load(cover)
        // Must run before checkFavoriteStatus below: a null reference sends favourites to the
        // local repository, which is also where a failed Firebase init ends up.
        if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
            } catch (ignored: Exception) {
            }
        }
        // The loads below can finish in any order. At most one cast request is made: here when the
        // extras carry a TMDB id, otherwise from showInfo once the reply supplies one.
        setupRelatedMoviesRecyclerView()
        setupClickListeners()
        fetchMovieInfo()
        fetchCasts()
        checkFavoriteStatus()
        loadRelatedMovies()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return from the player, so a position stored while
        // playing turns the button into Resume.
        updatePlayResumeButton()
    }

    private fun setupRelatedMoviesRecyclerView() {
        // Related movies scroll sideways in one row.
        binding?.rvRelatedMovies?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.rvRelatedMovies?.addOnLayoutCompletedListener(RelatedMoviesLayoutListener(this))
        binding?.rvRelatedMovies?.setExtraLayoutSpaceStrategy(RelatedMoviesLayoutSpaceCalculator(this))
        binding?.rvRelatedMovies?.setSmoothScrollBehavior(RelatedMoviesScrollConfig(LinearInterpolator()))
    }

    private fun setupClickListeners() {
        binding?.containerPlay?.setOnClickListener { playMovie() }
        binding?.containerAddToFav?.setOnClickListener { toggleFavourite() }
        // Focus starts on Play, so the remote's first select press plays the movie.
        binding?.containerPlay?.requestFocus()
    }

    /** Opens the VOD player; it resumes from the stored position of this movie. */
    private fun playMovie() {
        // movieDurationSec can still be 0 here if the info reply has not arrived yet or failed.
        Common.playWithPlayerVOD(
            this, "", streamID, streamType, containerExtension, num, title, url,
            movieDurationSec, "movie_info"
        )
    }

    /** "Resume" with the watched part when a position is stored for this movie, else "Play". */
    private fun updatePlayResumeButton() {
        // The history lookup runs on IO and the views are touched only back on Main; a failed or
        // empty lookup leaves elapsed at 0, which shows Play.
        lifecycleScope.launch(Dispatchers.Main) {
            var elapsed = 0L
            var duration = 0L
            withContext(Dispatchers.IO) {
                try {
                    // Only the first row returned for this stream is read.
                    val recent = Common.repo?.getRecentWatchedByStreamID(streamID)
                    if (!recent.isNullOrEmpty()) {
                        elapsed = recent[0]?.movieElapsedTime ?: 0L
                        duration = recent[0]?.movieDuration ?: 0L
                    }
                } catch (ignored: Exception) {
                }
            }
            if (elapsed > 0) {
                binding?.tvPlay?.text = getString(R.string.vod_resume)
                // Durations are stored in seconds, positions in milliseconds.
                if (duration > 0) {
                    binding?.pbResume?.max = 100
                    // Milliseconds divided by 10, then by seconds, gives a percentage: 600000 ms
                    // watched of 1200 s gives 60000 / 1200 = 50. Integer division truncates, and
                    // coerceIn caps a position past the end at 100. A zero duration shows Resume
                    // with the bar hidden.
                    binding?.pbResume?.progress = ((elapsed / 10) / duration).toInt().coerceIn(0, 100)
                    binding?.pbResume?.visibility = View.VISIBLE
                }
            } else {
                binding?.tvPlay?.text = getString(R.string.vod_play)
                // Hides the bar in case an earlier call on this screen showed it.
                binding?.pbResume?.visibility = View.GONE
            }
        }
    }

    /** get_vod_info (Xtream) or content/vod/{id} (OneStream); shows plot, cast, backdrop. */
    private fun fetchMovieInfo() {
        // Without a Retrofit client no request is made and the spinner never shows.
        val retrofitPost = Common.retrofitObject(this)?.create(RetrofitPost::class.java) ?: return
        binding?.progressBar?.visibility = View.VISIBLE
        // OneStream portals are asked with a token; other portals get the saved login username and
        // password with the get_vod_info action.
        if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API) {
            retrofitPost.vodInfoOneStreamAPI(streamID, Common.getOneStreamToken(this))
                .enqueue(object : Callback<VODSingleStreamInfoCallback> {
                    override fun onResponse(call: Call<VODSingleStreamInfoCallback>, response: Response<VODSingleStreamInfoCallback>) {
                        binding?.progressBar?.visibility = View.GONE
                        // A reply without a body or info hides the spinner and keeps the extras'
                        // values.
                        val info = response.body()?.info ?: return
                        // OneStream gives the backdrop both as a list and as a single field, and
                        // the list's first entry wins. Its seconds value may be decimal, so the
                        // part before '.' is kept: 5400.0 becomes 5400.
                        showInfo(
                            info.genre, info.releaseDate, info.duration, info.rating?.toString(),
                            info.director, info.cast, info.plot,
                            info.backdropPath?.firstOrNull() ?: info.backdrop, info.movieImage,
                            Common.parseIntZero(info.durationSecs?.toString()?.substringBefore('.') ?: "0"),
                            info.tmdbID
                        )
                    }

                    override fun onFailure(call: Call<VODSingleStreamInfoCallback>, t: Throwable) {
                        // A failure only hides the spinner; the screen keeps what the extras
                        // filled in.
                        binding?.progressBar?.visibility = View.GONE
                    }
                })
        } else {
            val username = loginSharedPrefs?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
            val password = loginSharedPrefs?.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""
            // The portal takes the stream id as a number, so the string extra goes through
            // parseIntZero.
            retrofitPost.vodInfo(AppConst.CONTENT_TYPE, username, password, AppConst.ACTION_GET_VOD_INFO, Common.parseIntZero(streamID))
                .enqueue(object : Callback<VodInfoCallback> {
                    override fun onResponse(call: Call<VodInfoCallback>, response: Response<VodInfoCallback>) {
                        binding?.progressBar?.visibility = View.GONE
                        val info = response.body()?.info ?: return
                        // The first entry of the backdrop_path list is the backdrop; a missing
                        // seconds value becomes 0.
                        showInfo(
                            info.genre, info.releasedate, info.duration, info.rating, info.director,
                            info.cast, info.plot, info.backdropPath?.firstOrNull(), info.movieImage,
                            info.durationSec ?: 0, info.tmdb_id
                        )
                    }

                    override fun onFailure(call: Call<VodInfoCallback>, t: Throwable) {
                        binding?.progressBar?.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Fills the details from either portal's reply. Genre and rating replace the extras' values
     * only when non-empty. Release date, duration, director, cast and plot are always overwritten
     * and become blank when null. A cover from the extras wins over the reply's movie image.
     */
    private fun showInfo(
        genre: String?, releaseDate: String?, duration: String?, rating: String?, director: String?,
        cast: String?, plot: String?, backdrop: String?, movieImage: String?, durationSec: Int, tmdbId: Any?
    ) {
        if (!genre.isNullOrEmpty()) binding?.tvGenre?.text = genre
        binding?.tvReleaseDate?.text = releaseDate ?: ""
        binding?.tvDuration?.text = duration ?: ""
        if (!rating.isNullOrEmpty()) binding?.tvRating?.text = rating
        binding?.tvDirector?.text = director ?: ""
        binding?.tvCast?.text = cast ?: ""
        binding?.tvPlot?.text = plot ?: ""
        if (!backdrop.isNullOrEmpty()) binding?.ivBackdrop?.load(backdrop)
        if (cover.isEmpty() && !movieImage.isNullOrEmpty()) binding?.ivCover?.load(movieImage)
        movieDurationSec = durationSec
        // Without a TMDB id from the poster, the portal's one (a number reads as 1001.0) fetches the cast.
        if (tmdbID.isEmpty() && tmdbId != null) {
            // A non-number id is used in its string form.
            tmdbID = (tmdbId as? Number)?.toLong()?.toString() ?: tmdbId.toString()
            fetchCasts()
        }
    }

    /** TMDB's credits of this movie (movie/{id}/credits), on the TMDB server of AppConst.TMDB_BASE_URL. */
    private fun fetchCasts() {
        // With no TMDB id no request is made; showInfo calls this again once the info reply
        // supplies one.
        if (tmdbID.isEmpty()) return
        val authAPI = Common.retrofitObjectTMDB(this)?.create(AuthAPI::class.java) ?: return
        // Runs in the lifecycle scope, so it stops with the screen; any exception leaves the cast
        // list as it was.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                getCasts(authAPI.getCasts(tmdbID, AppConst.TMDB_API_KEY).body())
            } catch (ignored: Exception) {
            }
        }
    }

    /** Lists the cast of the credits reply under the details. */
    private fun getCasts(tmdbCastsCallbacks: TMDBCastsCallback?) {
        binding?.rvCast?.showCasts(tmdbCastsCallbacks, this)
    }

    private fun loadRelatedMoviesAdapter() {
        // A new adapter is built on each call over relatedMoviesList, and the header is hidden
        // when that list is empty.
        adapterRelatedMovies = RelatedMoviesAdapter(this, relatedMoviesList, loginSharedPrefs, lifecycleScope, Common.repo)
        binding?.rvRelatedMovies?.adapter = adapterRelatedMovies
        binding?.tvRelatedMovies?.visibility = if (relatedMoviesList.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun loadRelatedMovies() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Handed to the IO step as a Ref; it starts true only when the movie has a category.
            val isCategoryAvailable = Ref.BooleanRef()
            isCategoryAvailable.element = categoryID.isNotEmpty()
            // Exceptions in the IO step are swallowed, and whatever relatedMoviesList holds is
            // still filtered and shown.
            withContext(Dispatchers.IO) {
                try {
                    fetchRelatedMoviesCoroutine(isCategoryAvailable)
                } catch (ignored: Exception) {
                }
            }
            // The movie shown here is not its own related movie.
            relatedMoviesList.removeAll { it.streamId == streamID }
            loadRelatedMoviesAdapter()
        }
    }

    private fun checkFavoriteStatus() {
        // Firebase mode reads fav/movies/streamID once, and its existence alone marks the
        // favourite. A cancelled read leaves the button as it is.
        if (firebaseDBReference != null) {
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamID)
                ?.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        updateFavoriteStatusOfCurrentMovie(snapshot.exists(), streamID)
                    }

                    override fun onCancelled(error: DatabaseError) {
                    }
                })
            // Keeps the local repository from being queried as well.
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // Filled on IO; it stays null when the query fails, which counts as not favourite.
            val checkFavourite = Ref.ObjectRef<ArrayList<FavouriteDBModel>?>()
            withContext(Dispatchers.IO) {
                try {
                    checkFavoriteStatusCoroutine(checkFavourite)
                } catch (ignored: Exception) {
                }
            }
            // Any matching row marks the movie as favourite; for example a list of size 1 gives
            // true.
            updateFavoriteStatusOfCurrentMovie((checkFavourite.element?.size ?: 0) > 0, streamID)
        }
    }

    /**
     * Records that the favourite state of this stream changed, so the movie rows refresh it when
     * the dashboard resumes.
     */
    fun addRemoveFavoriteButtonClicked(streamID: String) {
        // App-wide state: only the last category is kept, while stream ids collect without
        // duplicates, and this method never removes one.
        AppConst.shouldCheckFavoriteStatusInMovies = true
        AppConst.moviesCategoryIDToNotify = categoryID
        if (!AppConst.moviesStreamIDsToNotify.contains(streamID)) {
            AppConst.moviesStreamIDsToNotify.add(streamID)
        }
    }

    /** The favourite button of this screen: toggles this movie in local or realtime storage. */
    private fun toggleFavourite() {
        // The change is recorded before the write, so it stays recorded even if the write then
        // fails.
        addRemoveFavoriteButtonClicked(streamID)
        if (firebaseDBReference != null) {
            // isFavourite, set by the status check or a previous toggle, decides between delete
            // and add.
            if (isFavourite) deleteFavoriteFromFirebaseRealtimeDatabase(streamID)
            else addFavoriteIntoFirebaseRealtimeDatabase(streamID)
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    // isFavourite flips only after this call returns; if the call throws, the flag
                    // stays as it was.
                    setupClickListenersCoroutine()
                    isFavourite = !isFavourite
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun updateFavoriteStatusOfCurrentMovie(isFavourite: Boolean, streamID: String) {
        // Results for other ids, such as a related movie's stream, leave this screen's button
        // alone.
        if (streamID != this.streamID) return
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
     * Writes the stream id under fav/movies. updateChildren merges it with the existing children,
     * so other favourites stay. The button and the matching related item update at once, without
     * waiting for the server.
     */
    fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String) {
        try {
            val map: MutableMap<String, Any> = HashMap()
            // The value is the time in whole seconds, so 123456789 ms stores 123456.
            map[streamID] = System.currentTimeMillis() / 1000
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_MOVIES)?.updateChildren(map)
            if (streamID == this.streamID) updateFavoriteStatusOfCurrentMovie(true, streamID)
            adapterRelatedMovies?.notifySingleStreamID(streamID)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes the whole fav/movies/streamID node; the button and related row update without
     * waiting for the server.
     */
    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String) {
        try {
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamID)?.removeValue()
            if (streamID == this.streamID) updateFavoriteStatusOfCurrentMovie(false, streamID)
            adapterRelatedMovies?.notifySingleStreamID(streamID)
        } catch (ignored: Exception) {
        }
    }

    fun showShadowBehindDialog() {
        // Dims the screen while a dialog is open; hideShadowBehindDialog undoes it.
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }
}
