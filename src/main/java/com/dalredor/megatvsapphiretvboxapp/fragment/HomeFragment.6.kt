package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.io.File

/**
 * Home screen fragment. It builds the continue-watching rows for movies and series from database
 * snapshots and shows the top-picks title, details and backdrop.
 */
class HomeFragment : Fragment(), CustomKeyboardCallbackListener {

    internal var contextt: Context? = null
    internal var binding: FragmentHomeBinding? = null

    private var blockDPAD: Boolean = false
    var ukd: String? = null
        private set
    var unad: String? = null
        private set
    internal var adapterContinueWatchingMovies: ContinueWatchingMoviesSeriesAdapter? = null
    private var MovieRecentlyWatchedValueEventListener: ValueEventListener? = null
    private var movieRecentlyWatchedListenerJob: Job? = null
    internal var adapterContinueWatchingSeries: ContinueWatchingMoviesSeriesAdapter? = null
    private var SeriesRecentlyWatchedValueEventListener: ValueEventListener? = null
    private var seriesRecentlyWatchedListenerJob: Job? = null
    private var onCreate: Boolean = false

    /**
     * Separate handlers let each update type cancel its own pending posts without dropping the
     * other's.
     */
    private var handlerMovieNameFade = Handler(Looper.getMainLooper())
    private var handlerSeriesInfo = Handler(Looper.getMainLooper())

    /**
     * Re-enables DPAD handling and restores the home sections. The continue-watching headers
     * return only for rows whose adapter has items.
     */
    fun hideNoContentAvailable() {
        blockDPAD = false
        binding?.containerNoContent?.visibility = View.GONE
        binding?.containerSliderText?.visibility = View.VISIBLE
        binding?.indicatorGroup?.visibility = View.VISIBLE
        binding?.buttonContainer?.visibility = View.VISIBLE
        binding?.tvTopPicks?.visibility = View.VISIBLE
        // A missing adapter counts as 0 items, so the movies header stays as it is.
        if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                ?: 0) > 0
        ) {
            binding?.tvContinueWatchingMovies?.text = getString(R.string.continue_watching_movies)
            try {
                // A failure in the count update is swallowed so that the header below still
                // becomes visible.
                showContinueWatchingMoviesSeriesCount(
                    "movie",
                    binding?.rvMainContent?.adapter?.itemCount ?: 0
                )
            } catch (e: Exception) {
            }
            binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
        }
        if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount
                ?: 0) > 0
        ) {
            binding?.tvContinueWatchingSeries?.text = getString(R.string.continue_watching_series)
            try {
                showContinueWatchingMoviesSeriesCount(
                    "series",
                    binding?.rvContinueWatchingSeries?.adapter?.itemCount ?: 0
                )
            } catch (e: Exception) {
            }
            binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds each listener only once, guarded by the null checks. Nothing here registers them with
     * a database reference.
     */
    fun initializeRecentlyWatchedMoviesSeriesEventListeners() {

        if (MovieRecentlyWatchedValueEventListener == null) {
            MovieRecentlyWatchedValueEventListener = object : ValueEventListener {
                override fun onDataChange(rootSnapshot: DataSnapshot) {
                    try {
                        // A newer snapshot cancels the rebuild still running from an older one, so
                        // two coroutines never clear and refill the shared list at the same time.
                        movieRecentlyWatchedListenerJob?.cancel()
                        movieRecentlyWatchedListenerJob?.cancelChildren()
                    } catch (e: Exception) {
                    }
                    try {
                        if (rootSnapshot.exists()) {
                            // lifecycleScope ties the rebuild to the fragment's lifecycle, so it
                            // is cancelled when that lifecycle is destroyed.
                            movieRecentlyWatchedListenerJob =
                                lifecycleScope.launch(Dispatchers.Main) {

                                    try {
                                        // The list is rebuilt from scratch on every snapshot, so
                                        // entries removed from the database disappear on the next
                                        // change.
                                        AppConst.movieRecentList.clear()

                                        var keyfound = false
                                        var filePath = ""

                                        if (AppConst.activePlaylist?.type == "onestream_api") {
                                            // With no movie categories on the playlist nothing is
                                            // read. The list stays empty and the current view is
                                            // not touched.
                                            if (AppConst.activePlaylist?.categoriesMovies?.isNotEmpty() == true){
                                                var containRecentArray = false

                                                // Decides the source node. If a "recent" child
                                                // exists it is read; otherwise the "movies" child is
                                                // read.
                                                for (ziri in rootSnapshot.children) {
                                                    if (ziri.key != null && ziri.key == "recent") {
                                                        containRecentArray = true
                                                        break
                                                    }
                                                }

                                                if (containRecentArray){
                                                    if (rootSnapshot.hasChild("recent")){
                                                        // Snapshot keys are unique among siblings, so the
                                                        // body below runs at most once.
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "recent") {

                                                                //movies
                                                                rootSnapshot.child("recent").children.forEachIndexed { recentIndex, recentItem ->
                                                                    try {
                                                                        var idkey: String? = null

                                                                        idkey = recentItem.key
                                                                        // The result is discarded. A value that cannot be
                                                                        // read as Int throws here, and the catch below drops
                                                                        // that entry, so only entries with integer values
                                                                        // reach the list.
                                                                        recentItem.getValue(Int::class.java)

                                                                        idkey?.let {
                                                                            // Inserting at index 0 reverses the snapshot's child
                                                                            // order. Children a, b, c end up in the list as c,
                                                                            // b, a.
                                                                            AppConst.movieRecentList.add(
                                                                                0, Category(
                                                                                    id = it, title = it,
                                                                                    parentId = "0", categoryId = "0"
                                                                                ))
                                                                        }

                                                                    } catch (e: Exception) {
                                                                        print("")
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }else{
                                                    // Reached only when there is no "recent" child. A
                                                    // snapshot with neither "recent" nor "movies" leaves
                                                    // the list empty.
                                                    if (rootSnapshot.hasChild("movies")){
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "movies") {

                                                                //movies
                                                                rootSnapshot.child("movies").children.forEachIndexed { recentIndex, recentItem ->
                                                                    try {
                                                                        var idkey: String? = null

                                                                        idkey = recentItem.key
                                                                        recentItem.getValue(Int::class.java)

                                                                        idkey?.let {
                                                                            AppConst.movieRecentList.add(
                                                                                0, Category(
                                                                                    id = it, title = it,
                                                                                    parentId = "0", categoryId = "0"
                                                                                ))
                                                                        }

                                                                    } catch (e: Exception) {
                                                                        print("")
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }

                                                // An empty result leaves the adapter already on
                                                // screen as it is. Only a non-empty list replaces
                                                // it.
                                                if (AppConst.movieRecentList.isNotEmpty()) {

                                                    try {
                                                        // The no-argument Handler binds to the current
                                                        // thread's looper. The coroutine runs on
                                                        // Dispatchers.Main, so this is the main looper, and
                                                        // the adapter swap runs after the current coroutine
                                                        // step finishes.
                                                        android.os.Handler()
                                                            .post(Runnable {
                                                                try {
                                                                    // A new adapter is created on each snapshot. The
                                                                    // second argument is true for this movies row and
                                                                    // false for the series row.
                                                                    adapterContinueWatchingMovies =
                                                                        ContinueWatchingMoviesSeriesAdapter(
                                                                            requireActivity(),
                                                                            true,
                                                                            this@HomeFragment
                                                                        )
                                                                    binding?.rvMainContent?.adapter =
                                                                        adapterContinueWatchingMovies
                                                                    // The header and count are shown only when the new
                                                                    // adapter reports at least one item.
                                                                    if (binding?.rvMainContent?.adapter != null && binding?.rvMainContent?.adapter?.itemCount!! > 0) {
                                                                        binding?.tvContinueWatchingMovies?.text =
                                                                            getString(R.string.continue_watching_movies)
                                                                        try {
                                                                            showContinueWatchingMoviesSeriesCount(
                                                                                "movie",
                                                                                binding?.rvMainContent?.adapter?.itemCount
                                                                                    ?: 0
                                                                            )
                                                                        } catch (e: Exception) {
                                                                        }
                                                                        binding?.tvContinueWatchingMovies?.visibility =
                                                                            View.VISIBLE
                                                                    }
                                                                } catch (e: Exception) {
                                                                }

                                                            })

                                                        // This check runs immediately. The adapter setup
                                                        // posted above runs later, so it executes after
                                                        // hideShowMoviesContinueWatching.
                                                        try {
                                                            val isLoggedIn =
                                                                Common.isLoggedInToServerForVodAPIs()

                                                            if (!isLoggedIn) {
                                                                hideShowMoviesContinueWatching(true)
                                                            }
                                                        } catch (e: Exception) {
                                                        }

                                                    } catch (e: Exception) {
                                                    }
                                                }

                                            }

                                        }else {

                                            if (AppConst.activePlaylist?.type == "folder") {
                                                // filePath is set only for folder playlists. It
                                                // stays "" otherwise, but it is read only by the
                                                // folder-only filter below.
                                                filePath =
                                                    requireContext().filesDir.absolutePath + "/DalreDor/" + AppConst.activePlaylist?.id + "/movies"
                                            }

                                            // A current VOD category id of "-5" forces keyfound
                                            // without checking any snapshot key.
                                            if (AppConst.currentCategoryVOD?.categoryId == "-5") {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(
                                                    Common.getDeviceFbId(
                                                        requireActivity()
                                                    )
                                                )
                                            ) {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(Common.getEscapedPathFromUserInput(AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username))) {
                                                keyfound = true
                                            }

                                            if (keyfound) {

                                                for (zirIndex in rootSnapshot.children.withIndex()) {
                                                    // Only root children at even positions (0, 2, 4, …)
                                                    // are considered, and only if their key equals the
                                                    // device id or the escaped url/username key. A
                                                    // matching key at an odd position is skipped even
                                                    // when keyfound is true.
                                                    if (zirIndex.index % 2 == 0
                                                        && (zirIndex.value.key == Common.getDeviceFbId(
                                                            requireActivity()
                                                        ) || zirIndex.value.key == Common.getEscapedPathFromUserInput(
                                                            AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username
                                                        ))
                                                    ) {

                                                        //movies
                                                        zirIndex.value.children.forEachIndexed { recentIndex, recentItem ->
                                                            try {
                                                                var idkey: String? = null

                                                                idkey = recentItem.key

                                                                // The result is discarded. A value that cannot be
                                                                // read as Int throws, and the catch drops the entry
                                                                // before it is added.
                                                                recentItem.getValue(Int::class.java)

                                                                idkey?.let {
                                                                    // Appends at the end, so this branch keeps the
                                                                    // snapshot's child order, unlike the index-0 inserts
                                                                    // in the other branches.
                                                                    AppConst.movieRecentList.add(
                                                                        Category(
                                                                            id = it,
                                                                            title = it,
                                                                            parentId = "0",
                                                                            categoryId = "0"
                                                                        )
                                                                    )
                                                                }
                                                            } catch (e: Exception) {
                                                            }
                                                        }

                                                    }
                                                }

                                                if (AppConst.movieRecentList.isNotEmpty()){
                                                    if (AppConst.activePlaylist?.type == "folder") {
                                                        //filter only cached streams

                                                        val updatedMovies =
                                                            AppConst.movieRecentList.filterTo(ArrayList()) { stream ->
                                                                try {
                                                                    val streamID = stream.id
                                                                    val name = stream.title ?: ""
                                                                    val extension = "mp4"
                                                                    // The path is filePath, the title plus one space as
                                                                    // a directory, and the id with an mp4 extension. For
                                                                    // id "42" (title is also "42") this gives
                                                                    // ".../movies/42 /42.mp4".
                                                                    val streamURL ="$filePath/$name /$streamID.$extension"
                                                                    val file = File(streamURL)
                                                                    // Only entries whose mp4 exists as a regular file
                                                                    // are kept. Any exception while building the path
                                                                    // drops the entry.
                                                                    streamURL.isNotBlank() && file.exists() && file.isFile
                                                                } catch (e: Exception) {
                                                                    false
                                                                }
                                                            }

                                                        // Replaces the list reference with the filtered copy
                                                        // instead of mutating the existing list in place.
                                                        AppConst.movieRecentList =
                                                            updatedMovies
                                                    }

                                                    // For non-onestream playlists, the movies row is
                                                    // handed off to this method instead of building the
                                                    // adapter inline as the series path does.
                                                    addRecentlyWatchedMoviesToRecycler()
                                                }
                                            }

                                        }

                                    } catch (e: Exception) {
                                    }

                                }
                        } else {
                            // A missing snapshot means no recently watched movies, so the row is
                            // removed.
                            removeContinueWatchingMoviesAndNotifyAdapter()
                        }
                    } catch (e: Exception) {
                    }
                }

                // Read errors are ignored. The list keeps whatever the last successful snapshot
                // built.
                override fun onCancelled(error: DatabaseError) {
                }
            }
        }

        if (SeriesRecentlyWatchedValueEventListener == null) {
            SeriesRecentlyWatchedValueEventListener = object : ValueEventListener {
                override fun onDataChange(rootSnapshot: DataSnapshot) {
                    try {
                        // A newer snapshot cancels the rebuild still running from an older one, so
                        // only the latest snapshot fills the shared list.
                        seriesRecentlyWatchedListenerJob?.cancel()
                        seriesRecentlyWatchedListenerJob?.cancelChildren()
                    } catch (e: Exception) {
                    }

                    try {
                        if (rootSnapshot.exists()) {
                            seriesRecentlyWatchedListenerJob =
                                lifecycleScope.launch(Dispatchers.Main) {
                                    try {
                                        // The list is rebuilt from scratch on every snapshot, so
                                        // entries removed from the database disappear on the next
                                        // change.
                                        AppConst.seriesRecentList.clear()

                                        var filePath = ""

                                        var keyfound = false

                                        if (AppConst.activePlaylist?.type == "onestream_api") {
                                            // With no TV show categories on the playlist nothing
                                            // is read. The list stays empty and the current view
                                            // is not touched.
                                            if (AppConst.activePlaylist?.categoriesTVShows?.isNotEmpty() == true){
                                                var containRecentArray = false

                                                // Decides the source node. If a "recent" child
                                                // exists it is read; otherwise the "series" child is
                                                // read.
                                                for (ziri in rootSnapshot.children) {
                                                    if (ziri.key != null && ziri.key == "recent") {
                                                        containRecentArray = true
                                                        break
                                                    }
                                                }

                                                if (containRecentArray){
                                                    if (rootSnapshot.hasChild("recent")){
                                                        // Snapshot keys are unique among siblings, so the
                                                        // body below runs at most once.
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "recent") {
                                                                //series
                                                                rootSnapshot.child("recent").children.forEachIndexed { seriesIndex, seriesItem ->
                                                                    try {
                                                                        val idkey = seriesItem.key
                                                                        idkey?.let {
                                                                            // Keys are expected as "<id>_<season>". For example
                                                                            // "123_2" gives name "123", seriesId 123 and
                                                                            // seasonNumber "2". A key without "_" fails on index
                                                                            // 1, and a non-numeric first part fails toInt().
                                                                            // Either way the catch skips the entry.
                                                                            val seriesNameSeasonEpi = idkey.split("_")
                                                                            AppConst.seriesRecentList.add(
                                                                                0, SeriesStream(
                                                                                    name  = seriesNameSeasonEpi[0],
                                                                                    seriesId = seriesNameSeasonEpi[0].toInt(),
                                                                                    seasonNumber = seriesNameSeasonEpi[1],
                                                                                ))
                                                                        }
                                                                    } catch (e: Exception) {
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }else{
                                                    // Reached only when there is no "recent" child. A
                                                    // snapshot with neither "recent" nor "series" leaves
                                                    // the list empty.
                                                    if (rootSnapshot.hasChild("series")){
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "series") {
                                                                //series
                                                                rootSnapshot.child("series").children.forEachIndexed { seriesIndex, seriesItem ->
                                                                    try {
                                                                        val idkey = seriesItem.key
                                                                        idkey?.let {
                                                                            val seriesNameSeasonEpi = idkey.split("_")
                                                                            AppConst.seriesRecentList.add(
                                                                                0, SeriesStream(
                                                                                    name  = seriesNameSeasonEpi[0],
                                                                                    seriesId = seriesNameSeasonEpi[0].toInt(),
                                                                                    seasonNumber = seriesNameSeasonEpi[1],
                                                                                ))
                                                                        }
                                                                    } catch (e: Exception) {
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }

                                            // An empty result leaves the adapter already on screen
                                            // as it is. Only a non-empty list replaces it.
                                            if (AppConst.seriesRecentList.isNotEmpty()) {

                                                try {
                                                    // Same deferral as the movies path: the posted block
                                                    // runs on the main looper after this coroutine step
                                                    // finishes.
                                                    android.os.Handler()
                                                        .post(Runnable {
                                                            try {
                                                                adapterContinueWatchingSeries =
                                                                    ContinueWatchingMoviesSeriesAdapter(
                                                                        requireActivity(),
                                                                        false,
                                                                        this@HomeFragment
                                                                    )
                                                                binding?.rvContinueWatchingSeries?.adapter =
                                                                    adapterContinueWatchingSeries
                                                                // The header and count are shown only when the new
                                                                // adapter reports at least one item.
                                                                if (binding?.rvContinueWatchingSeries?.adapter != null && binding?.rvContinueWatchingSeries?.adapter?.itemCount!! > 0) {
                                                                    binding?.tvContinueWatchingSeries?.text =
                                                                        getString(R.string.continue_watching_series)
                                                                    try {
                                                                        showContinueWatchingMoviesSeriesCount(
                                                                            "series",
                                                                            binding?.rvContinueWatchingSeries?.adapter?.itemCount
                                                                                ?: 0
                                                                        )
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    binding?.tvContinueWatchingSeries?.visibility =
                                                                        View.VISIBLE
                                                                }
                                                            } catch (e: Exception) {
                                                            }
                                                        })
                                                } catch (e: Exception) {
                                                }
                                            }

                                            }

                                        }else {

                                            if (AppConst.activePlaylist?.type == "folder") {
                                                // filePath is set only for folder playlists. It
                                                // stays "" otherwise, but it is read only by the
                                                // folder-only filter below.
                                                filePath =
                                                    requireContext().filesDir.absolutePath + "/DalreDor/" + AppConst.activePlaylist?.id + "/series"
                                            }

                                            // A current series category id of "-5" forces keyfound
                                            // without checking any snapshot key.
                                            if (AppConst.currentCategorySeries?.categoryId == "-5") {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(
                                                    Common.getDeviceFbId(
                                                        requireActivity()
                                                    )
                                                )
                                            ) {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(Common.getEscapedPathFromUserInput(AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username))) {
                                                keyfound = true
                                            }

                                            if (keyfound) {

                                                for (zirIndex in rootSnapshot.children.withIndex()) {
                                                    if (zirIndex.index % 2 == 0
                                                        && (zirIndex.value.key == Common.getDeviceFbId(
                                                            requireActivity()
                                                        ) || zirIndex.value.key == Common.getEscapedPathFromUserInput(
                                                            AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username
                                                        ))
                                                    ) {

                                                        //series
                                                        zirIndex.value.children.forEachIndexed { seriesIndex, seriesItem ->
                                                            try {
                                                                val idkey = seriesItem.key

                                                                idkey?.let {
                                                                    // The result is discarded. A non-numeric key throws
                                                                    // here, so the catch skips it before anything is
                                                                    // added.
                                                                    idkey.toInt()
                                                                    // Inserting at index 0 reverses the snapshot order.
                                                                    // Keys 10, 20, 30 end up as 30, 20, 10.
                                                                    AppConst.seriesRecentList.add(0,
                                                                        SeriesStream(
                                                                            seriesId = idkey.toInt()
                                                                        )
                                                                    )
                                                                }
                                                            } catch (e: Exception) {
                                                            }
                                                        }

                                                    }
                                                }

                                                if (AppConst.seriesRecentList.isNotEmpty()) {
                                                    if (AppConst.activePlaylist?.type == "folder") {
                                                        //filter only cached streams

                                                        val updatedSeries =
                                                            AppConst.seriesRecentList.filterTo(
                                                                ArrayList()
                                                            ) { stream ->
                                                                try {
                                                                    val streamID = stream.seriesId
                                                                    val name = stream.name ?: ""
                                                                    val extension = "mp4"
                                                                    // The path is filePath, then name followed by two
                                                                    // spaces as a directory, then seriesId with an mp4
                                                                    // extension. For name "7" and id 7 this gives
                                                                    // ".../series/7  /7.mp4".
                                                                    val streamURL ="$filePath/$name  /$streamID.$extension"
                                                                    val file = File(streamURL)
                                                                    streamURL.isNotBlank() && file.exists() && file.isFile
                                                                } catch (e: Exception) {
                                                                    false
                                                                }
                                                            }

                                                        // Replaces the list reference with the filtered copy
                                                        // instead of mutating the existing list in place.
                                                        AppConst.seriesRecentList =
                                                            updatedSeries
                                                    }

                                                    // For non-onestream playlists, the series adapter is
                                                    // built inline after the optional folder filter.
                                                    try {
                                                        android.os.Handler()
                                                            .post(Runnable {
                                                                adapterContinueWatchingSeries =
                                                                    ContinueWatchingMoviesSeriesAdapter(
                                                                        requireActivity(),
                                                                        false,
                                                                        this@HomeFragment
                                                                    )
                                                                binding?.rvContinueWatchingSeries?.adapter =
                                                                    adapterContinueWatchingSeries
                                                                if (binding?.rvContinueWatchingSeries?.adapter != null && binding?.rvContinueWatchingSeries?.adapter?.itemCount!! > 0) {
                                                                    binding?.tvContinueWatchingSeries?.text =
                                                                        getString(R.string.continue_watching_series)
                                                                    try {
                                                                        showContinueWatchingMoviesSeriesCount(
                                                                            "series",
                                                                            binding?.rvContinueWatchingSeries?.adapter?.itemCount
                                                                                ?: 0
                                                                        )
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    binding?.tvContinueWatchingSeries?.visibility =
                                                                        View.VISIBLE
                                                                }
                                                            })
                                                    } catch (e: Exception) {
                                                    }
                                                }
                                            }
                                        }

                                    } catch (e: Exception) {
                                    }

                                }
                        } else {
                            // The list is emptied before the removal call so the row has nothing
                            // left to show.
                            AppConst.seriesRecentList.clear()
                            removeContinueWatchingSeriesAndNotifyAdapter()
                        }
                    } catch (e: Exception) {
                    }
                }

                // Read errors are ignored. The list keeps whatever the last successful snapshot
                // built.
                override fun onCancelled(error: DatabaseError) {
                }
            }
        }
    }

    fun loadTopPicksMovieInfo(movieName: String?,genere: String,releaseDate: String,
                              duration: String, backdropPathFinal: String) {
        try {
            // Drops pending text updates, so only the latest call's title and details are shown.
            handlerMovieNameFade.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        handlerMovieNameFade.post{
            try {

                binding?.containerSliderText?.visibility = View.VISIBLE
                binding?.containerSliderText?.slideLeftSlowWithZoom()

                binding?.titleTv?.text = movieName

                try {
                    // If the date cannot be adjusted, the raw release date is shown instead.
                    binding?.yearTv?.text = YouTubeHelper.adjustTMDBReleaseDate(releaseDate)
                } catch (e: Exception) {
                    binding?.yearTv?.text = releaseDate
                }
                try {
                    // A duration containing ":" is treated as a time value. Otherwise it is parsed
                    // as whole minutes, for example "95" → 95. Text that is not numeric falls back
                    // to the raw string.
                    binding?.ratingTv?.text = if (duration.contains(":")){
                        Common.utcToLocalTimeDurationWatchedConverterSimple(duration)
                    }else{
                        YouTubeHelper.durationMinutesToHoursConverter(duration.toInt())
                    }
                } catch (e: Exception) {
                    binding?.ratingTv?.text = duration
                }
                try {
                    binding?.gerneTv?.text = genere
                } catch (e: Exception) {
                    binding?.gerneTv?.text = genere
                }
            } catch (e: Exception) {
            }
        }

        if (AppConst.useCustomAppBackgrounds) {
            if (Common.getNightMode(contextt)) {
                try {
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                try {
                                    // A failed backdrop hides the view instead of showing a
                                    // placeholder, since no placeholder or error drawable is set
                                    // in this branch.
                                    binding?.imageView2?.visibility = View.INVISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                try {
                                    binding?.imageView2?.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }
                        })
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            } else {
                try {
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                try {
                                    binding?.imageView2?.visibility = View.INVISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                try {
                                    binding?.imageView2?.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }
                        })
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            }
        }else{
            if (Common.getNightMode(contextt)) {
                try {
                    // Without custom backgrounds, the placeholder and error colour follow the
                    // night mode: black here, white in the else branch.
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .placeholder(R.color.black)
                        .error(R.color.black)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            }else{
                try {
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }

            }
        }
    }

    fun loadTopPicksSeriesInfo(releaseDate: String, seasons: String) {
        try {
            // Cancelling only this handler leaves a pending name/poster update in place.
            handlerSeriesInfo.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        handlerSeriesInfo.post{
            try {

                try {
                    binding?.yearTv?.text = YouTubeHelper.adjustTMDBReleaseDate(releaseDate)
                } catch (e: Exception) {
                    binding?.yearTv?.text = releaseDate
                }
                try {
                    binding?.ratingTv?.text = getString(R.string.season)+ ": $seasons"
                } catch (e: Exception) {
                    binding?.ratingTv?.text = seasons
                }
            } catch (e: Exception) {
            }
        }
    }

    fun loadTopPicksSeriesInfoPosterAndName(seriesName: String?,
                                            backdropPathFinal: String,finalStreamID: Int) {
        try {
            // Shares this handler with loadTopPicksMovieInfo, so a movie-info call cancels a
            // pending series poster/name update and the reverse.
            handlerMovieNameFade.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        // Delays the update by 500 ms. Calls at 0 ms and 300 ms leave only the second, which runs
        // at 800 ms.
        handlerMovieNameFade.postDelayed({
            try {

                binding?.containerSliderText?.visibility = View.VISIBLE
                binding?.containerSliderText?.slideLeftSlowWithZoom()

                binding?.titleTv?.text = seriesName

                try {
                    binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                } catch (e: Exception) {
                    binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                }
                try {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                } catch (e: Exception) {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                }
                try {
                    binding?.ddd?.text = ""
                } catch (e: Exception) {
                    binding?.ddd?.text = ""
                }

                if (AppConst.useCustomAppBackgrounds) {
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }
                }else{
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.black)
                                .error(R.color.black)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }else{
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.white)
                                .error(R.color.white)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }

                    }
                }
            } catch (e: Exception) {
            }
        }, 500)
    }

    fun loadTopPicksSeriesInfoPosterAndNameOneStream(seriesName: String?,
                                            backdropPathFinal: String,finalStreamID: String) {
        try {
            handlerMovieNameFade.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        // Same 500 ms debounce as the Int variant, and it shares the handler, so only the newest
        // call renders.
        handlerMovieNameFade.postDelayed({
            try {

                binding?.containerSliderText?.visibility = View.VISIBLE
                binding?.containerSliderText?.slideLeftSlowWithZoom()

                binding?.titleTv?.text = seriesName

                try {
                    // A blank id or the literal text "null" clears the field instead of showing an
                    // id label.
                    if (finalStreamID.isNotBlank() && finalStreamID != "null"){
                        binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                    }else{
                        binding?.yearTv?.text = ""
                    }
                } catch (e: Exception) {
                    binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                }
                try {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                } catch (e: Exception) {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                }
                try {
                    binding?.ddd?.text = ""
                } catch (e: Exception) {
                    binding?.ddd?.text = ""
                }

                if (AppConst.useCustomAppBackgrounds) {
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }
                }else{
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.black)
                                .error(R.color.black)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }else{
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.white)
                                .error(R.color.white)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }

                    }
                }
            } catch (e: Exception) {
            }
        }, 500)
    }

    fun makeOnCreateTrue(){
        onCreate = true
    }

    fun notifyItemRemoveFromContinueWatchingAdapter(position: Int) {
        val adapter = adapterContinueWatchingMovies


        // A null adapter makes this a no-op.
        adapter?.notifyItemRemoval(position)
    }

    fun notifyItemRemoveFromSeriesContinueWatchingAdapter(position: Int) {
        val adapter = adapterContinueWatchingSeries

        adapter?.notifyItemRemoval(position)
    }

    fun notifyMoviesContinueWatchingAdapterFavoritesItem(streamID: String?) {
        val adapter = adapterContinueWatchingMovies

        // A null id is passed on as the text "null".
        adapter?.notifyItem(streamID.toString())
    }

    fun notifyMoviesContinueWatchingAdapterFull() {
        try {
            if (adapterContinueWatchingMovies != null){

                // An empty adapter returns without a refresh. A null adapter makes the call below
                // a no-op.
                if (adapterContinueWatchingMovies?.itemCount == 0) {
                    return
                }


            }

            adapterContinueWatchingMovies?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    fun notifyMoviesContinueWatchingAtPositionAfterResume(streamIDList: ArrayList<String>) {
        try {
            // An empty id list falls back to refreshing the whole adapter instead of targeted
            // updates.
            if (streamIDList.isEmpty()) {
                val adapter = adapterContinueWatchingMovies

                adapter?.notifyDataSetChanged()
                return
            }

            adapterContinueWatchingMovies?.notifyStreamIDs(streamIDList)
        } catch (e: Exception) {
        }
    }
}
