/*
 * Builds a six-column grid for one category from its intent extras. onCreate reads the extras and,
 * when the app stores data in Firebase, gets the database reference and root node. loadContent
 * then fetches the list on the IO dispatcher and attaches a new AllMoviesAdapter on the main
 * thread. For the favourites category with a Firebase reference, a value listener on the
 * favourites path re-renders on every change, and onDestroy removes that same listener. type,
 * rootNode, firebaseDBReference and allMoviesAdapter are shared by these paths, so onCreate sets
 * the Firebase fields before loadContent and the listener start.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.dalredor.megatvsapphiretvboxapp.adapter.AllMoviesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityViewAllVodBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * All movies or all series of one category ("view all"). Opened with the extras category_id,
 * is_adult, category_name and type ("movie" or "series"); category "-1" is the favourites.
 */
class ViewAllVODActivity : BaseActivity() {

    var binding: ActivityViewAllVodBinding? = null
    var context: Context? = null
    /**
     * "-1" selects the favourites; the id is also handed to every AllMoviesAdapter this activity
     * builds.
     */
    var currentlySelectedCategoryID: String = ""
    var allMoviesAdapter: AllMoviesAdapter? = null

    private var type: String = "movie"
    private var categoryName: String = ""
    private var isAdult: String = "false"
    private var currentlyFocusedItemIndex = 0
    /**
     * Stays null unless the storage mode is Firebase and getInstance succeeds; while it is null no
     * favourites listener is attached and the adapter receives null.
     */
    private var firebaseDBReference: DatabaseReference? = null
    private var rootNode: String = ""
    /**
     * Kept so onDestroy can remove the very instance that was attached.
     */
    private var favoritesValueEventListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        binding = ActivityViewAllVodBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        currentlySelectedCategoryID = intent.getStringExtra("category_id") ?: ""
        categoryName = intent.getStringExtra("category_name") ?: ""
        isAdult = intent.getStringExtra("is_adult") ?: "false"
        type = intent.getStringExtra("type") ?: "movie"
        binding?.tvCategoryName?.text = categoryName
        binding?.rvAllVod?.layoutManager = GridLayoutManager(this, 6)
        // Any exception while getting the reference or the root address is swallowed, leaving
        // whatever was set before it.
        if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                // The address follows useMD5forFirebaseEncryption as it stands at this moment,
                // which SingleValueFallbackListener clears when only the plain node exists.
                rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
            } catch (ignored: Exception) {
            }
        }
        loadContent()
        // Only the favourites view, and only with Firebase, gets live updates; other categories
        // show the single load.
        if (currentlySelectedCategoryID == "-1" && firebaseDBReference != null) {
            startFavoritesListener()
        }
    }

    /** Reads the category (or the favourites) from the DB and shows it in a grid. */
    private fun loadContent() {
        binding?.progressBar?.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.Main) {
            if (type == "movie") {
                // The holder starts with an empty list and is what fetchMoviesInto receives, so
                // whatever list it leaves in element is shown; if the call throws, the empty list
                // gives a count of 0 and the no-content label.
                val moviesList = Ref.ObjectRef<ArrayList<LiveStreamsDBModel>>()
                moviesList.element = ArrayList()
                withContext(Dispatchers.IO) {
                    try {
                        fetchMoviesInto(moviesList)
                    } catch (ignored: Exception) {
                    }
                }
                // Movies go in the first list and the series list stays empty; the series branch
                // below swaps the two.
                allMoviesAdapter = AllMoviesAdapter(
                    this@ViewAllVODActivity, moviesList.element, ArrayList(),
                    binding?.posterBGColorPalleteView, firebaseDBReference, rootNode, "movie",
                    lifecycleScope, currentlySelectedCategoryID
                )
                binding?.tvCount?.text = moviesList.element.size.toString()
                if (moviesList.element.isEmpty()) showNoContentFound() else hideNoContentFound()
            } else {
                val seriesList = Ref.ObjectRef<ArrayList<SeriesDBModel>>()
                seriesList.element = ArrayList()
                withContext(Dispatchers.IO) {
                    try {
                        fetchSeriesInto(seriesList)
                    } catch (ignored: Exception) {
                    }
                }
                allMoviesAdapter = AllMoviesAdapter(
                    this@ViewAllVODActivity, ArrayList(), seriesList.element,
                    binding?.posterBGColorPalleteView, firebaseDBReference, rootNode, "series",
                    lifecycleScope, currentlySelectedCategoryID
                )
                binding?.tvCount?.text = seriesList.element.size.toString()
                if (seriesList.element.isEmpty()) showNoContentFound() else hideNoContentFound()
            }
            // The adapter is attached only after the IO work has returned; then the progress bar
            // shown at the start is hidden and focus moves into the grid for remote navigation.
            binding?.rvAllVod?.adapter = allMoviesAdapter
            binding?.progressBar?.visibility = View.GONE
            binding?.rvAllVod?.requestFocus()
        }
    }

    /** Favourites kept in the realtime database: the list is rebuilt on every change. */
    private fun startFavoritesListener() {
        // onDestroy rebuilds this same path from the same type and rootNode to remove the
        // listener.
        val childPath = if (type == "movie") AppConst.CHILD_PATH_MOVIES else AppConst.CHILD_PATH_SERIES
        favoritesValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                lifecycleScope.launch(Dispatchers.Main) {
                    if (type == "movie") {
                        onMovieFavoritesDataChange(snapshot)
                    } else {
                        // Child keys are collected once each, in the order snapshot.children gives
                        // them; keys "12" and "40" give ["12", "40"].
                        val keysList = ArrayList<String>()
                        for (child in snapshot.children) {
                            child.key?.let { if (!keysList.contains(it)) keysList.add(it) }
                        }
                        val loadedFavourites = ArrayList<SeriesDBModel>()
                        withContext(Dispatchers.IO) { loadSeriesFavorites(keysList, loadedFavourites) }
                        // The shared AppConst.seriesFavouritesList is replaced only after loading
                        // has finished on IO, so the main thread never sees it half filled; then
                        // every row is redrawn.
                        AppConst.seriesFavouritesList.clear()
                        AppConst.seriesFavouritesList.addAll(loadedFavourites)
                        allMoviesAdapter?.notifyDataSetChanged()
                    }
                    // Runs after either branch; an adapter not yet built by loadContent counts as
                    // 0 items and shows the label.
                    if ((allMoviesAdapter?.itemCount ?: 0) == 0) showNoContentFound() else hideNoContentFound()
                }
            }

            // A cancelled read is ignored, so the grid keeps its last contents.
            override fun onCancelled(error: DatabaseError) {
            }
        }
        // Firebase delivers the current data once on attach and again on each change under
        // rootNode/PARENT_PATH_FAV/childPath.
        firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(childPath)
            ?.addValueEventListener(favoritesValueEventListener!!)
    }

    /** Favourite movies of the current playlist, newest first, from the local DB. */
    fun getFavouriteMoviesFromDB(): ArrayList<LiveStreamsDBModel> {
        val list = ArrayList<LiveStreamsDBModel>()
        // With no repository the result is an empty list.
        val favourites = Common.repo?.getAllFavourites("vod", Common.getUserID(this)) ?: return list
        for (favourite in favourites) {
            val movie = Common.repo?.getSingleLiveMovieInfoFromDB(favourite.streamID, "movie")
            // A favourite is kept only when a movie is found and its streamId equals the
            // favourite's; missing entries are skipped.
            if (movie != null && movie.streamId == favourite.streamID) list.add(movie)
        }
        // reverse turns round the order that getAllFavourites returns; [A, B, C] becomes [C, B,
        // A].
        list.reverse()
        return list
    }

    /** Favourite series of the current playlist, newest first, from the local DB. */
    fun getFavouriteSeriesFromDB(): ArrayList<SeriesDBModel> {
        val list = ArrayList<SeriesDBModel>()
        val favourites = Common.repo?.getAllFavourites("series", Common.getUserID(this)) ?: return list
        for (favourite in favourites) {
            // A null streamID is looked up as "", and because no seriesID string equals null, such
            // a favourite is then dropped.
            val series = Common.repo?.getSeriesStreamsWithSeriesId(favourite.streamID ?: "")
            if (series != null && series.seriesID.toString() == favourite.streamID) list.add(series)
        }
        list.reverse()
        return list
    }

    fun showNoContentFound() {
        binding?.tvNoRecordFound?.visibility = View.VISIBLE
    }

    fun hideNoContentFound() {
        binding?.tvNoRecordFound?.visibility = View.GONE
    }

    fun setCurrentlyFocusedItemIndex(index: Int) {
        currentlyFocusedItemIndex = index
    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * The removal runs in a try; when the listener was never started it is null and nothing is
     * removed.
     */
    override fun onDestroy() {
        try {
            val childPath = if (type == "movie") AppConst.CHILD_PATH_MOVIES else AppConst.CHILD_PATH_SERIES
            favoritesValueEventListener?.let {
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(childPath)
                    ?.removeEventListener(it)
            }
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }
}
