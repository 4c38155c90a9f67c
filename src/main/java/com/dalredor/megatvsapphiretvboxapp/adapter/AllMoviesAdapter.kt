/*
 * Binds a grid of movie or series posters, picked by adapterType, and handles remote-control
 * focus, text filtering, opening a details screen and adding or removing favourites through a
 * popup. Binding reads the current filtered list, loads posters with Coil unless the item's
 * category is adult, and sets the rating and favourite marks. Favourites come from the in-memory
 * AppConst lists in Firebase mode, or from MyApplication.database's streamDao in local mode.
 * Database work runs on Dispatchers.IO inside lifecycleScope, and results are applied on Main,
 * guarded by holderShowsStream where a recycled row may show another item.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.dispose
import coil.request.ImageRequest
import coil.size.Scale
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.utils.MyCustomApplicationClass as MyApplication
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * adapterType "movie" selects movieList and filteredMovieList. Binding, filtering and counting
 * treat every other value as series, while the click paths also accept "vod" and "movies" as
 * movies. The no-content view and the focus index are updated only when context is a
 * ViewAllVODActivity; for other contexts those steps are skipped. firebaseDBReference and rootNode
 * are used only in Firebase storage mode. currentlySelectedParentCategoryID decides whether
 * removing a local favourite removes the row.
 */
class AllMoviesAdapter(val context: Context,
                       private var movieList: ArrayList<LiveStreamsDBModel>,
                       private val seriesList: ArrayList<SeriesDBModel>,
                       private val posterBGColorPalleteView: View?,
                       private val firebaseDBReference: DatabaseReference?,
                       private val rootNode: String,
                       val adapterType: String,
                       private val lifecycleScope: LifecycleCoroutineScope,
                       private val currentlySelectedParentCategoryID: String?): RecyclerView.Adapter<AllMoviesAdapter.ViewHolder>(), Filterable,
    CustomKeyboardCallbackListener {

    /**
     * Starts as the very same list object as movieList, not a copy. Filtering replaces it with a
     * new list, and loadAllContent puts the alias back. deleteFavoriteFromLocalDB compares the two
     * by identity to know whether the item must also be removed from movieList.
     */
    private var filteredMovieList: ArrayList<LiveStreamsDBModel>? = movieList
    /**
     * Same aliasing rule as filteredMovieList, for series.
     */
    private var filteredSeriesList: ArrayList<SeriesDBModel>? = seriesList
    /**
     * One filter instance, returned by every getFilter call.
     */
    private val mFilter = ItemFilter()
    /**
     * Both handlers are shared by every row's focus listener, and each focus change clears all
     * their pending tasks, so only the delays started by the latest focus change can still run.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Carries the 400 ms lift task; handler carries the later title-selection and colour-fade
     * tasks that this task schedules.
     */
    private val handlerGetBitmap = Handler(Looper.getMainLooper())
    /**
     * Holds the popup shown last. It stays non-null after dismissal, so
     * updateFavoriteStatusInPopUpWindow also checks isShowing.
     */
    private var popupWindow: PopupWindow?= null
    /**
     * Set on click and long press and read by onSubmitButtonPressed once the password is accepted,
     * so they hold the item the dialog was opened for.
     */
    private var selectedMovie: LiveStreamsDBModel? = null
    private var selectedSeries: SeriesDBModel? = null
    /**
     * Holds "add" or "remove" after a status check. The popup's favourite button removes only on
     * "remove", so the initial empty value acts as add.
     */
    var addOrRemoveFavorite = ""
    /**
     * Holds the item's own streamType, which updateFavoriteStatusInPopUpWindow matches against
     * "movies", "movie" and "vod". selectedStreamID and selectedCategoryID identify the item for
     * that method and for notifyStreamIDs.
     */
    private var selectedStreamType = ""
    var selectedStreamID = ""
    var selectedCategoryID = ""
    /**
     * These four point into the latest popup's layout. The async local-database check, the popup
     * focus listener and updateFavoriteStatusInPopUpWindow use them to change the label and icons
     * after showAddToFavPopup returns.
     */
    var tv_add_to_fav: TextView ?= null
    private var tv_view_details: TextView ?= null
    private var iv_add_to_fav: ImageView ?= null
    private var iv_view_details: ImageView ?= null

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread. The source lists are therefore read off the main thread, and only publishResults
     * swaps the list the adapter shows.
     */
    inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {

            // Lower-casing both sides makes the match case-insensitive. For example, the
            // constraint "Star" becomes "star", and a name "STAR WARS" lowers to "star wars" and
            // matches. An empty constraint is contained in every name, so every item with a
            // non-null name passes.
            val filterPattern = constraint.toString().lowercase(Locale.ROOT)

            val results = FilterResults()

            // Any adapterType other than "movie" filters the series list.
            if (adapterType == "movie") {

                // Each search reads the full movieList, never the earlier filtered result, so it
                // starts from all items.
                val movieFilterList = ArrayList<LiveStreamsDBModel>(movieList.size)

                for (item in movieList) {

                    // Items with a null name are left out of every result, including the one for
                    // an empty constraint.
                    if (item.name!= null) {

                        if (item.name!!.lowercase(Locale.ROOT).contains(filterPattern) || item.name!!.contains(
                                filterPattern
                            )
                        ) {
                            movieFilterList.add(item)
                        }
                    }
                }

                results.values = movieFilterList
                results.count = movieFilterList.size

            } else {

                val seriesFilterList = ArrayList<SeriesDBModel>(seriesList.size)

                for (item in seriesList) {

                    if (item.name != null) {

                        if (item.name!!.lowercase(Locale.ROOT)
                                .contains(filterPattern) || item.name!!.contains(filterPattern)
                        ) {
                            seriesFilterList.add(item)
                        }
                    }
                }

                results.values = seriesFilterList
                results.count = seriesFilterList.size
            }

            return results

        }

        /**
         * Replaces the shown list with the filter result and shows or hides the activity's
         * no-content view. If the cast or the activity call throws, the exception is swallowed,
         * and no step after the failing one runs.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {

            try {

                val ctx = context

                if (adapterType == "movie") {

                    // The cast is unchecked. For the same adapterType, performFiltering stores a
                    // list of the matching element type.
                    filteredMovieList = results.values as ArrayList<LiveStreamsDBModel>

                    if (!filteredMovieList.isNullOrEmpty()) {

                        if (ctx is ViewAllVODActivity) {
                            ctx.hideNoContentFound()
                        }

                    } else {

                        if (ctx is ViewAllVODActivity) {
                            ctx.showNoContentFound()
                        }

                    }

                } else {

                    filteredSeriesList = results.values as ArrayList<SeriesDBModel>

                    if (!filteredSeriesList.isNullOrEmpty()) {

                        if (ctx is ViewAllVODActivity) {
                            ctx.hideNoContentFound()
                        }

                    } else {

                        if (ctx is ViewAllVODActivity) {
                            ctx.showNoContentFound()
                        }

                    }

                }

                // The whole list object changed, so a full refresh is used rather than item-level
                // notifications.
                notifyDataSetChanged()

            } catch (_: Exception) {
            }
        }
    }

    /**
     * Every row uses the single poster_sub layout; viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {

        // Counts the filtered list, not the source. A null list counts as zero rows.
        return if (adapterType == "movie") {
            filteredMovieList?.size ?: 0
        } else {
            filteredSeriesList?.size ?: 0
        }
    }

    override fun getFilter(): Filter {
        return mFilter
    }

    /**
     * Looks each view up once per holder. The as casts and !! make construction throw if
     * poster_sub lacks one of those ids. shadowTop and containerLock may be null and are always
     * used with ?.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var iv_playlist_icon: ImageView? = itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
        var iv_channel_icon: ImageView? = itemView.findViewById<View>(R.id.iv_channel_icon) as ImageView
        var rlOuter: ConstraintLayout? = itemView.findViewById<View>(R.id.rl_outer) as ConstraintLayout
        var cardView: CardView? = itemView.findViewById<View>(R.id.cardView) as CardView
        var tvMovieName: TextView? = itemView.findViewById<View>(R.id.tv_movie_name) as TextView
        var tvMovieNameSecondary: TextView? = itemView.findViewById<TextView>(R.id.tv_movie_name_secondary)!!
        var ivFavorite: ImageView ?= itemView.findViewById<ImageView>(R.id.iv_add_to_fav)!!
        var shadowTop: View?= itemView.findViewById(R.id.shadow_top)
        var tvRating: TextView?= itemView.findViewById<TextView>(R.id.tv_rating)!!
        var containerLock: LinearLayout?= itemView.findViewById(R.id.container_lock)
    }

    /**
     * Each bind resets every row field it uses (rating, lock overlay, poster, favourite mark),
     * because the holder may still show values from an earlier item. The click, long-press and
     * focus listeners are replaced each time and capture this bind's item, position and lock flag.
     * An exception anywhere leaves the row with whatever was set before it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            // For a valid position exactly one of movie and series is non-null. The other stays
            // null and is passed along as such.
            val movie = if (adapterType == "movie") filteredMovieList?.get(position) else null
            val series = if (adapterType != "movie") filteredSeriesList?.get(position) else null

            // Captured by the listeners below; for a null item it stays empty.
            var streamID = ""
            var isAdultContent = false

            when (adapterType) {

                "movie" -> {

                    // Also sets the lock overlay and the secondary title for this row. It runs
                    // before the poster load, which depends on the returned flag.
                    isAdultContent = checkAdultStatus(movie?.categoryId ?: "", movie?.customSid ?: "", holder, movie?.name ?: "")

                    val coverImage = movie?.streamIcon

                    streamID = movie?.streamId ?: ""

                    holder.tvMovieName?.text = movie?.name

                    // Ratings are shown with one decimal: "7" becomes "7.0" and "7.5" is kept.
                    // "0", an empty rating or a null rating hides the badge.
                    try {
                        if (movie?.ratingFromTen != null && movie.ratingFromTen?.isNotEmpty() == true) {
                            if (movie.ratingFromTen == "0") {
                                holder.tvRating?.visibility = View.GONE
                            } else {
                                if (movie.ratingFromTen?.length == 1) {
                                    holder.tvRating?.text = "${movie.ratingFromTen}.0"
                                } else {
                                    holder.tvRating?.text = movie.ratingFromTen
                                }
                                holder.tvRating?.visibility = View.VISIBLE
                            }
                        } else {
                            holder.tvRating?.visibility = View.GONE
                        }
                    } catch (_: Exception) {}

                    // Locked items never request their poster. dispose() cancels any request still
                    // running from an earlier bind of this recycled view, so that request cannot
                    // overwrite the placeholder set next.
                    if (!isAdultContent) {
                        try {
                            holder.iv_playlist_icon?.apply {
                                // One drawable serves as placeholder, error and fallback; the
                                // fallback is used for null data. allowHardware(false) asks Coil
                                // for software bitmaps, and size(750) requests a 750 by 750 pixel
                                // target filled with Scale.FILL.
                                val imageLoader = Coil.imageLoader(context)
                                val imageRequestBuilder = ImageRequest.Builder(context).data(coverImage).target(this)
                                imageRequestBuilder.placeholder(R.drawable.bg_poster_loading_failed)
                                imageRequestBuilder.error(R.drawable.bg_poster_loading_failed)
                                imageRequestBuilder.fallback(R.drawable.bg_poster_loading_failed)
                                imageRequestBuilder.scale(Scale.FILL)
                                imageRequestBuilder.size(750)
                                imageRequestBuilder.allowHardware(false)
                                imageRequestBuilder.crossfade(true)

                                // This branch runs only when isAdultContent is false, so both
                                // callbacks make the secondary title visible once the poster
                                // succeeds or fails.
                                imageRequestBuilder.listener(onSuccess = { _, _ ->

                                    if (isAdultContent) {
                                        holder.tvMovieNameSecondary?.visibility = View.GONE
                                    } else {
                                        holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                    }

                                }, onError = { _, _ ->
                                    try {
                                        if (isAdultContent) {
                                            holder.tvMovieNameSecondary?.visibility = View.GONE
                                        } else {
                                            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                        }
                                    } catch (_: Exception) {}
                                })

                                val imageLoaderRequest = imageRequestBuilder.build()
                                // enqueue returns at once; the image and the listener callbacks
                                // arrive later.
                                imageLoader.enqueue(imageLoaderRequest)
                            }
                        } catch (_: Exception) {
                        }
                    } else {
                        holder.iv_playlist_icon?.dispose()
                        holder.iv_playlist_icon?.setImageResource(R.drawable.bg_poster_loading_failed)
                    }

                    // Firebase mode reads the in-memory AppConst.movieFavouritesList synchronously
                    // and stops at the first streamId match. An empty list hides the mark without
                    // scanning.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        if (AppConst.movieFavouritesList.isNotEmpty()) {

                            try {

                                var isAvailableInFav = "not_available"

                                for (k in AppConst.movieFavouritesList.indices) {
                                    if (AppConst.movieFavouritesList[k].streamId == streamID) {
                                        isAvailableInFav = "available"
                                        break
                                    }
                                }

                                if (isAvailableInFav == "available") {
                                    holder.ivFavorite?.visibility = View.VISIBLE
                                } else {
                                    holder.ivFavorite?.visibility = View.GONE
                                }

                            } catch (_: Exception) {
                            }

                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }

                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                        // Local mode asks the database asynchronously. calledFrom "" makes the
                        // result set this row's mark, and only if the holder still shows the same
                        // stream by then. Until the query returns, the mark keeps whatever the
                        // previous bind left.
                        checkFavoriteStatusFromLocalDB(movie?.streamId, movie?.categoryId, holder, "")
                    }
                }

                else -> {

                    val coverImage = series?.cover

                    // Series pass refCatId where movies pass customSid; it is used for categories
                    // whose id starts with "custom".
                    isAdultContent = checkAdultStatus(series?.categoryId ?: "", series?.refCatId ?: "", holder, series?.name ?: "")

                    holder.tvMovieName?.text = series?.name

                    streamID = series?.seriesID ?: ""

                    try {

                        // Same formatting as for movies, but only the rating field is read.
                        if (series?.rating?.isNotEmpty() == true) {
                            if (series.rating == "0") {
                                holder.tvRating?.visibility = View.GONE
                            } else {
                                if (series.rating?.length == 1) {
                                    holder.tvRating?.text = "${series.rating}.0"
                                } else {
                                    holder.tvRating?.text = series.rating
                                }
                                holder.tvRating?.visibility = View.VISIBLE
                            }
                        } else {
                            holder.tvRating?.visibility = View.GONE
                        }

                    } catch (_: Exception) {}

                    if (!isAdultContent) {
                        try {
                            holder.iv_playlist_icon?.apply {
                                val imageLoader = Coil.imageLoader(context)
                                val imageRequestBuilder = ImageRequest.Builder(context).data(coverImage).target(this)
                                imageRequestBuilder.placeholder(R.drawable.bg_poster_loading_failed)
                                imageRequestBuilder.error(R.drawable.bg_poster_loading_failed)
                                imageRequestBuilder.fallback(R.drawable.bg_poster_loading_failed)
                                imageRequestBuilder.scale(Scale.FILL)
                                imageRequestBuilder.size(750)
                                imageRequestBuilder.allowHardware(false)
                                imageRequestBuilder.crossfade(true)

                                imageRequestBuilder.listener(onSuccess = { _, _ ->

                                    if (isAdultContent) {
                                        holder.tvMovieNameSecondary?.visibility = View.GONE
                                    } else {
                                        holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                    }

                                }, onError = { _, _ ->
                                    try {
                                        if (isAdultContent) {
                                            holder.tvMovieNameSecondary?.visibility = View.GONE
                                        } else {
                                            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                        }
                                    } catch (_: Exception) {}
                                })

                                val imageLoaderRequest = imageRequestBuilder.build()

                                imageLoader.enqueue(imageLoaderRequest)
                            }
                        } catch (_: Exception) {
                        }
                    } else {
                        holder.iv_playlist_icon?.dispose()
                        holder.iv_playlist_icon?.setImageResource(R.drawable.bg_poster_loading_failed)
                    }

                    // Same in-memory scan as for movies, matched by seriesID.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                        if (AppConst.seriesFavouritesList.isNotEmpty()) {

                            try {

                                var isAvailableInFav = "not_available"

                                for (k in AppConst.seriesFavouritesList.indices) {
                                    if (AppConst.seriesFavouritesList[k].seriesID
                                        == streamID
                                    ) {
                                        isAvailableInFav = "available"
                                        break
                                    }
                                }

                                if (isAvailableInFav == "available") {
                                    holder.ivFavorite?.visibility = View.VISIBLE
                                } else {
                                    holder.ivFavorite?.visibility = View.GONE
                                }

                            } catch (_: Exception) {
                            }

                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }

                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                        checkFavoriteStatusFromLocalDB(series?.seriesID, series?.categoryId, holder, "")

                        // A second lookup by this seriesID alone, separate from the
                        // category-qualified one just started. Both write holder.ivFavorite, so
                        // whichever finishes last decides the mark.
                        lifecycleScope.launch(Dispatchers.Main) {

                            // Reads the rows returned for this streamID into a local list, leaving
                            // the shared AppConst.seriesFavouritesList untouched. When series is
                            // null the shared list is read as it is.
                            val favourites = if (series != null) {
                                withContext(Dispatchers.IO) {
                                    val db = MyApplication.database
                                    // A null database or a null DAO result gives an empty list,
                                    // which hides the mark below.
                                    db?.streamDao()?.getAllFavouriteSeriesByCategoryId(streamID)
                                        ?: ArrayList()
                                }
                            } else AppConst.seriesFavouritesList

                            // Runs on Main after the IO step finishes, and only while the holder
                            // still shows this series.
                            if (!holderShowsStream(holder, streamID)) return@launch

                            if (favourites.any { it.seriesID == streamID }) {
                                holder.ivFavorite?.visibility = View.VISIBLE
                            } else {
                                holder.ivFavorite?.visibility = View.GONE
                            }
                        }

                    }

                }
            }

            // Returning true marks the long press as consumed, so no click follows it.
            holder.rlOuter?.setOnLongClickListener {

                try {

                    // Unlike binding, this test also accepts "vod" and "movies" as movie types.
                    if (adapterType == "movie" || adapterType == "vod" || adapterType == "movies") {

                        selectedMovie = movie
                        selectedStreamType = movie?.streamType ?: ""
                        selectedCategoryID = movie?.categoryId ?: ""
                        selectedStreamID = movie?.streamId ?: ""

                    } else {
                        selectedSeries = series
                        selectedStreamType = series?.streamType ?: ""
                        selectedCategoryID = series?.categoryId ?: ""
                        selectedStreamID = series?.seriesID ?: ""
                    }

                    // position is the one from this bind; deleteFavoriteFromLocalDB uses it to
                    // remove the row.
                    showAddToFavPopup(streamID, holder, movie, series, position, isAdultContent)

                } catch (_: Exception) {
                }

                return@setOnLongClickListener true

            }

            // Both selections are stored, one of them null, so onSubmitButtonPressed can open the
            // item after the password dialog.
            holder.rlOuter?.setOnClickListener {

                selectedMovie = movie
                selectedSeries = series

                if (isAdultContent) {
                    showPasswordDialog()
                } else {
                    proceedToMovieInfoActivity(movie, series)
                }
            }

            // A new listener is created on each bind, so its index and views match the item just
            // bound.
            holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)

        }  catch (_: Exception) {
        }

    }

    /**
     * Sets the shared favourite-changed flags and queues the stream id for other screens, then
     * deletes the database row on IO. Back on Main, it removes the row from the list when
     * currentlySelectedParentCategoryID is "-1", or otherwise only hides the row's mark. Example:
     * in a filtered list [A, B, C], removing B at position 1 leaves [A, C]. notifyItemRemoved(1)
     * and notifyItemRangeChanged(1, 2) then rebind C, so its listeners capture position 1.
     */
    private fun deleteFavoriteFromLocalDB(adapterType: String, movie: LiveStreamsDBModel?, series: SeriesDBModel?, holder: ViewHolder, position: Int) {

        when (adapterType) {

            "movie" -> {

                AppConst.favoriteStatusUpdatedInAllMoviesAdapter = "true"

                AppConst.shouldCheckFavoriteStatusInMovies = true


                // Adds the id only when it is not already queued, so the list holds no duplicates.
                if (AppConst.moviesStreamIDsToNotify.isEmpty()) {
                    AppConst.moviesStreamIDsToNotify.add(movie?.streamId ?: "")
                } else {
                    if (!AppConst.moviesStreamIDsToNotify.contains(movie?.streamId ?: "")) {
                        AppConst.moviesStreamIDsToNotify.add(movie?.streamId ?: "")
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {

                    withContext(Dispatchers.IO) {

                        try {
                            val db = MyApplication.database
                            // A null database throws at !! and is swallowed here; the list changes
                            // below still run.
                            db!!.streamDao().removeFromFavoriteMovie(movie?.streamId, movie?.categoryId)
                        } catch (_: Exception) {
                        }

                    }

                    if (currentlySelectedParentCategoryID == "-1") {

                        // When the shown list is a separate filtered list, the item is also
                        // removed from movieList, so loadAllContent does not bring it back. When
                        // both names point to the same object, removeAt alone updates both.
                        if (filteredMovieList !== movieList) movie?.let { movieList.remove(it) }
                        filteredMovieList?.removeAt(position)

                        // Removing the last row switches the activity to its no-content view.
                        if (filteredMovieList?.isEmpty() == true) {

                            notifyItemRemoved(position)

                            if (context is ViewAllVODActivity) {
                                context.showNoContentFound()
                            }

                        } else {
                            notifyItemRemoved(position)
                            notifyItemRangeChanged(position, itemCount)
                        }

                    } else {
                        holder.ivFavorite?.visibility = View.GONE
                    }

                }
            }

            else -> {

                // Same steps as the movie branch, keyed by seriesID.
                AppConst.favoriteStatusUpdatedInAllSeriesAdapter = "true"
                AppConst.shouldCheckFavoriteStatusInSeries = true

                if (AppConst.seriesStreamIDsToNotify.isEmpty()) {
                    AppConst.seriesStreamIDsToNotify.add(series?.seriesID ?: "")
                } else {
                    if (!AppConst.seriesStreamIDsToNotify.contains(series?.seriesID ?: "")) {
                        AppConst.seriesStreamIDsToNotify.add(series?.seriesID ?: "")
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {

                    withContext(Dispatchers.IO) {

                        try {

                            val db = MyApplication.database
                            db!!.streamDao().removeFromFavoriteSeries(series?.seriesID, series?.categoryId)

                        } catch (_: Exception) {
                        }
                    }

                    // equals on a null id returns false, so a null parent category only hides the
                    // mark.
                    if (currentlySelectedParentCategoryID.equals("-1")) {

                        if (filteredSeriesList !== seriesList) series?.let { seriesList.remove(it) }
                        filteredSeriesList?.removeAt(position)

                        if (filteredSeriesList?.isEmpty() == true) {

                            notifyItemRemoved(position)

                            if (context is ViewAllVODActivity) {
                                context.showNoContentFound()
                            }

                        } else {
                            notifyItemRemoved(position)
                            notifyItemRangeChanged(position, itemCount)
                        }

                    } else {
                        holder.ivFavorite?.visibility = View.GONE
                    }

                    holder.ivFavorite?.visibility = View.GONE

                }
            }
        }
    }

    /**
     * Keeps the bound holder's views and position, so focus changes can lift the card, select the
     * title and tint the shared background from the poster.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder, private val index: Int) : View.OnFocusChangeListener {

        private var view: View?= null
        private var tvMovieName: TextView?= null
        private var iv_playlist_icon:  ImageView?= null
        private var cardView: CardView?= null

        init {
            view = viewHolder.rlOuter
            tvMovieName = viewHolder.tvMovieName
            iv_playlist_icon = viewHolder.iv_playlist_icon
            cardView = viewHolder.cardView
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {

            try {
                // Cancels every pending task from any row. A lift or colour change scheduled for
                // an item that lost focus therefore does not run after focus moves on.
                handler.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }

            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }

            // Reports this row's bind-time position to the activity on every focus change, whether
            // focus is gained or lost.
            try {
                val ctx = context
                if (ctx is ViewAllVODActivity) {
                    ctx.setCurrentlyFocusedItemIndex(index)
                }
            } catch (e: Exception) {
            }

            if (hasFocus) {

                // Timeline after gaining focus: at 400 ms the card lifts by
                // poster_focused_translation_y. With the colour-picker effect, the palette is then
                // generated asynchronously, and 1000 ms later the title is selected and the
                // background fades to the dominant colour. Without the effect, the title is
                // selected at 1400 ms. Moving focus earlier cancels whatever has not run yet.
                handlerGetBitmap.postDelayed({

                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y).toFloat())

                    if (AppConst.useColorPickerEffect) {

                        // Reads the image view's drawing cache as a bitmap. If it is null, !!
                        // throws and the catch skips both the colour fade and the title selection.
                        iv_playlist_icon?.isDrawingCacheEnabled = true
                        val drawable = iv_playlist_icon?.drawingCache

                        try {

                            Palette.from(drawable!!)
                                .generate { palette ->

                                    handler.postDelayed({

                                        try {
                                            tvMovieName!!.isSelected = true
                                        } catch (e: Exception) {
                                        }

                                        try {
                                            posterBGColorPalleteView?.also { view ->

                                                if (view.alpha == 0.0f) {
                                                    view.alpha = 1.0f
                                                }

                                                // Fades over 1000 ms through the view's
                                                // backgroundColor property. It starts from the
                                                // current solid colour, or from transparent when the
                                                // background is not a ColorDrawable.
                                                val colorFrom =
                                                    if (view.background is ColorDrawable) (view.background as ColorDrawable).color else Color.TRANSPARENT
                                                val colorTo = palette?.getDominantColor(1)

                                                ObjectAnimator.ofObject(
                                                    posterBGColorPalleteView,
                                                    "backgroundColor",
                                                    ArgbEvaluator(),
                                                    colorFrom,
                                                    colorTo
                                                ).apply {
                                                    duration = 1000
                                                    start()
                                                }

                                            }
                                        } catch (e: Exception) {
                                        }

                                    }, 1000)
                                }

                        } catch (e: Exception) {
                        }

                    } else {

                        handler.postDelayed({

                            try {
                                tvMovieName!!.isSelected = true
                            } catch (e: Exception) {
                            }

                        }, 1000)
                    }

                }, 400)

            } else {

                // Losing focus acts at once: translationY is animated to 1 px and the title is
                // deselected.
                performScaleYAnimation(1.0f)

                try {
                    tvMovieName!!.isSelected = false
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Animates the row's rlOuter translationY to the given pixel value over 200 ms. A null
         * rlOuter makes !! throw.
         */
        private fun performScaleYAnimation(to: Float) {

            val scalYAnimation = ObjectAnimator.ofFloat(view!!, View.TRANSLATION_Y, to)
            scalYAnimation.duration = 200
            scalYAnimation.start()

        }
    }

    /**
     * Tells whether the holder still shows streamID, so async results for a recycled row are
     * dropped. Example: a holder bound to id "42" at position 3 is rebound to id "57"; a late
     * result for "42" sees "57" and returns false. A removed holder has position -1, so getOrNull
     * gives null, and any non-null streamID then returns false.
     */
    private fun holderShowsStream(holder: ViewHolder, streamID: String?): Boolean {
        val pos = holder.adapterPosition
        val currentID = if (adapterType == "movie") filteredMovieList?.getOrNull(pos)?.streamId else filteredSeriesList?.getOrNull(pos)?.seriesID
        return currentID == streamID
    }

    /**
     * With calledFrom "long_click", sets the popup label and addOrRemoveFavorite; otherwise it
     * sets the row's favourite icon while the holder still shows that item. On any exception
     * neither is changed.
     */
    private fun checkFavoriteStatusFromLocalDB(streamID: String?, categoryID: String?, holder: ViewHolder, calledFrom: String) {

        // The query runs on IO and the result is applied on Main, so the view writes below happen
        // on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {

            try {

                val isFavourite = withContext(Dispatchers.IO) {
                    val db = MyApplication.database
                    if (adapterType == "movie") {
                        // A non-empty row list for this stream and category means favourite; a
                        // null result counts as not favourite.
                        db!!.streamDao().getMovieByStreamIDAndCategoryID(streamID, categoryID)?.isNotEmpty() == true
                    } else {
                        db!!.streamDao().getSeriesBySeriesIDAndCategoryID(streamID, categoryID)?.isNotEmpty() == true
                    }
                }

                // The long-click path writes the popup's label and flag, not the row, so it needs
                // no holder check.
                if (calledFrom == "long_click") {

                    if (isFavourite) {
                        tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    } else {
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"
                    }

                } else if (holderShowsStream(holder, streamID)) {

                    if (isFavourite) {
                        holder.ivFavorite?.visibility = View.VISIBLE
                    } else {
                        holder.ivFavorite?.visibility = View.GONE
                    }
                }

            } catch (_: Exception) {
            }

        }

    }

    /**
     * Cancelling leaves selectedMovie and selectedSeries as they are; the next click or long press
     * overwrites them.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Builds a new full-screen popup on each long press and points popupWindow at it. In Firebase
     * mode the label and addOrRemoveFavorite are set synchronously. In local mode they are set
     * asynchronously, and until the query returns the button reads the earlier flag value. The
     * favourite button routes to the Firebase or local method for the current storage mode; view
     * details opens the item or the password dialog.
     */
    private fun showAddToFavPopup(
        streamID: String,
        holder: ViewHolder,
        movieModel: LiveStreamsDBModel?,
        seriesModel: SeriesDBModel?,
        position: Int,
        isAdultContent: Boolean) {

        val inflater: LayoutInflater = LayoutInflater.from(context)
        val popupView: View = inflater.inflate(R.layout.show_add_to_fav_popup, null)

        popupWindow = PopupWindow(context)
        popupWindow?.contentView = popupView
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = LinearLayout.LayoutParams.MATCH_PARENT
        popupWindow?.height = LinearLayout.LayoutParams.MATCH_PARENT
        // With isTouchable false, touch events are not sent to the popup, so moving between its
        // buttons relies on focus.
        popupWindow?.isTouchable = false

        popupWindow?.isFocusable = true //Custom view has button, so it has to be focusable.

        val cl_watch_now = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_watch_trailer = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val cl_add_to_fav = popupView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details = popupView.findViewById<ConstraintLayout>(R.id.cl_view_details)

        val shadow_top = popupView.findViewById<View>(R.id.shadow_top)

        tv_add_to_fav = popupView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = popupView.findViewById(R.id.tv_view_details)
        iv_add_to_fav = popupView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = popupView.findViewById(R.id.iv_view_details)
        val iv_poster = popupView.findViewById<ImageView>(R.id.iv_poster)
        val tvMovieName = popupView.findViewById<TextView>(R.id.tv_movie_name)
        val tvMovieNameSecondary = popupView.findViewById<TextView>(R.id.tv_movie_name_secondary)

        // One listener serves all four buttons and tells them apart by view id.
        val onFocusChangeListenerPopup = OnFocusChangeAccountListenerPopup()
        cl_watch_now.onFocusChangeListener = onFocusChangeListenerPopup
        cl_watch_trailer.onFocusChangeListener = onFocusChangeListenerPopup
        cl_add_to_fav.onFocusChangeListener = onFocusChangeListenerPopup
        cl_view_details.onFocusChangeListener = onFocusChangeListenerPopup

        if (adapterType == "movie") {
            tvMovieName.text = movieModel?.name
        } else {
            tvMovieName.text = seriesModel?.name
        }

        // A locked item shows the shade and never loads its poster. The secondary title's
        // visibility is then left as the layout sets it.
        if (isAdultContent) {
            shadow_top.visibility = View.VISIBLE
        } else {
            shadow_top.visibility = View.GONE

            var coverImage = ""

            if (adapterType == "movie") {
                coverImage = movieModel?.streamIcon ?: ""
            } else {
                coverImage = seriesModel?.cover ?: ""
            }

            try {

                iv_poster.apply {

                    val imageLoader = Coil.imageLoader(iv_poster.context)
                    val imageRequestBuilder = ImageRequest.Builder(iv_poster.context).data(coverImage).target(this)
                    imageRequestBuilder.placeholder(R.drawable.bg_poster_loading_failed)
                    imageRequestBuilder.error(R.drawable.bg_poster_loading_failed)
                    imageRequestBuilder.fallback(R.drawable.bg_poster_loading_failed)
                    imageRequestBuilder.scale(Scale.FILL)
                    imageRequestBuilder.size(750)
                    imageRequestBuilder.allowHardware(false)
                    imageRequestBuilder.crossfade(true)

                    imageRequestBuilder.listener(onSuccess = { request, metdata ->

                        if (isAdultContent) {
                            tvMovieNameSecondary.visibility = View.GONE
                        } else {
                            tvMovieNameSecondary.visibility = View.VISIBLE
                        }

                    }, onError = { a, b ->
                        try {
                            if (isAdultContent) {
                                tvMovieNameSecondary.visibility = View.GONE
                            } else {
                                tvMovieNameSecondary.visibility = View.VISIBLE
                            }
                        } catch (_: Exception) {}
                    })

                    val imageLoaderRequest = imageRequestBuilder.build()
                    imageLoader.enqueue(imageLoaderRequest)

                }

            } catch (_: Exception) {
            }
        }

        // Firebase mode decides add or remove at once from the in-memory list. Local mode hands
        // the decision to checkFavoriteStatusFromLocalDB with "long_click", which updates the
        // label and flag later.
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                var isAvailableInFav = "not_available"

                if (adapterType == "movie") {

                    for (k in AppConst.movieFavouritesList.indices) {
                        if (AppConst.movieFavouritesList[k].streamId == streamID) {
                            isAvailableInFav = "available"
                            break
                        }
                    }
                } else {

                    for (k in AppConst.seriesFavouritesList.indices) {
                        if (AppConst.seriesFavouritesList[k].seriesID
                            == streamID
                        ) {
                            isAvailableInFav = "available"
                            break
                        }
                    }
                }

                if (isAvailableInFav == "available") {

                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)

                    addOrRemoveFavorite = "remove"

                } else {

                    tv_add_to_fav?.text = context.getString(R.string.add_fav)

                    addOrRemoveFavorite = "add"
                }

            } catch (_: Exception) {
            }

        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

            val categoryID = if (adapterType == "movie") movieModel?.categoryId else seriesModel?.categoryId

            checkFavoriteStatusFromLocalDB(streamID, categoryID, holder, "long_click")
        }

        // Only "remove" removes; any other flag value adds. The popup is dismissed right after the
        // request starts, so the result shows on the row's mark, not in the popup.
        cl_add_to_fav.setOnClickListener {

            if (addOrRemoveFavorite == "remove") {

                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder)

                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    deleteFavoriteFromLocalDB(adapterType, movieModel, seriesModel, holder, position)

                }
            } else {

                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder)

                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    addFavoriteInLocalDB(adapterType, movieModel, seriesModel, holder)

                }
            }

            popupWindow?.dismiss()
        }

        // For an unlocked item, performClick runs the row's own click listener, which opens the
        // details screen. A locked item asks for the password and leaves the popup open.
        cl_view_details.setOnClickListener {

            if (isAdultContent) {
                showPasswordDialog()
            } else {
                holder.rlOuter?.performClick()
                popupWindow?.dismiss()
            }
        }

        // Removes default background.
        popupWindow?.setBackgroundDrawable(null)

        // Displaying the popup at the specified location, + offsets.
        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)

    }

    /**
     * On gaining focus, the add and details buttons' icon and text turn white, and any button
     * grows to 1.15 on both axes over 300 ms. On losing focus, they take the theme's focused
     * colour and shrink back to 1.0. The two watch buttons only scale.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        override fun onFocusChange(view: View, hasFocus: Boolean) {

            if (hasFocus) {

                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {


                } else if (view.id == R.id.cl_add_to_fav) {

                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )

                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (view.id == R.id.cl_view_details) {

                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )

                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                }

                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)

            } else {

                // Resolved from the theme attribute R.attr.focused on every focus loss.
                val selectedFocusedColor = Common.getColorAccordingToTheme(context, R.attr.focused)

                if (view.id == R.id.cl_watch_now) {

                } else if (view.id == R.id.cl_watch_trailer) {

                } else if (view.id == R.id.cl_add_to_fav) {

                    // setColorFilter with a colour int uses ImageView's default SRC_ATOP mode,
                    // while the focused tint above uses SRC_IN.
                    iv_add_to_fav?.setColorFilter(selectedFocusedColor)

                    tv_add_to_fav?.setTextColor(selectedFocusedColor)

                } else if (view.id == R.id.cl_view_details) {

                    iv_view_details?.setColorFilter(selectedFocusedColor)

                    tv_view_details?.setTextColor(selectedFocusedColor)
                }

                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
            }

        }

        /**
         * Lasts 300 ms, the same as the Y animation, so both axes change together.
         */
        private fun performScaleXAnimation(to: Float, view: View?) {

            val scalYAnimation = ObjectAnimator.ofFloat(
                view, View.SCALE_X, to
            )
            scalYAnimation.duration = 300
            scalYAnimation.start()

        }

        private fun performScaleYAnimation(to: Float, view: View) {
            val scalYAnimation = ObjectAnimator.ofFloat(view, View.SCALE_Y, to)
            scalYAnimation.duration = 300
            scalYAnimation.start()

        }

    }

    /**
     * Mirrors deleteFavoriteFromLocalDB: it sets the flags and queues the id, inserts the database
     * row on IO, then shows the row's mark on Main. The mark is shown even when the insert threw,
     * because that exception is swallowed inside withContext.
     */
    private fun addFavoriteInLocalDB(adapterType: String, movie: LiveStreamsDBModel?, series: SeriesDBModel?, holder: ViewHolder) {

        when (adapterType) {
            "movie" -> {

                AppConst.favoriteStatusUpdatedInAllMoviesAdapter = "true"
                AppConst.shouldCheckFavoriteStatusInMovies = true

                if (AppConst.moviesStreamIDsToNotify.isEmpty()) {
                    AppConst.moviesStreamIDsToNotify.add(movie?.streamId ?: "")
                } else {
                    if (!AppConst.moviesStreamIDsToNotify.contains(movie?.streamId ?: "")) {
                        AppConst.moviesStreamIDsToNotify.add(movie?.streamId ?: "")
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {

                    withContext(Dispatchers.IO) {
                        try {
                            val db = MyApplication.database
                            db!!.streamDao().addToFavoriteMovie(movie?.streamId, movie?.categoryId)
                        } catch (_: Exception) {
                        }
                    }

                    // Runs after withContext returns, so the mark appears only once the insert
                    // attempt has ended.
                    holder.ivFavorite?.visibility = View.VISIBLE
                }
            }
            else -> {

                AppConst.favoriteStatusUpdatedInAllSeriesAdapter = "true"
                AppConst.shouldCheckFavoriteStatusInSeries = true

                if (AppConst.seriesStreamIDsToNotify.isEmpty()) {
                    AppConst.seriesStreamIDsToNotify.add(series?.seriesID ?: "")
                } else {
                    if (!AppConst.seriesStreamIDsToNotify.contains(series?.seriesID ?: "")) {
                        AppConst.seriesStreamIDsToNotify.add(series?.seriesID ?: "")
                    }
                }

                lifecycleScope.launch(Dispatchers.Main) {

                    withContext(Dispatchers.IO) {
                        try {
                            val db = MyApplication.database
                            db!!.streamDao().addToFavoriteSeries(series?.seriesID, series?.categoryId)
                        } catch (_: Exception) {
                        }
                    }

                    holder.ivFavorite?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Writes streamID with the current time in seconds under rootNode/PARENT_PATH_FAV, then
     * CHILD_PATH_MOVIES or CHILD_PATH_SERIES. AppConst.movieFavouritesList and
     * seriesFavouritesList are not changed here. The changed flag is set before the write and
     * stays set even if the write fails.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder) {

        try {

            var firebaseDatabase: DatabaseReference?= null

            if (adapterType == "movie") {

                AppConst.favoriteStatusUpdatedInAllMoviesAdapter = "true"

                firebaseDatabase = firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_MOVIES)

            } else {

                AppConst.favoriteStatusUpdatedInAllSeriesAdapter = "true"

                firebaseDatabase = firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
            }

            val map: MutableMap<String, Any> = HashMap()
            // Integer division truncates milliseconds to whole seconds: 5,999 ms is stored as 5.
            map[streamID] = System.currentTimeMillis() / 1000

            // updateChildren writes only the streamID key, leaving other favourites under the same
            // node untouched. The completion listener shows the icon only when error is null. A
            // null firebaseDBReference makes the !! throw, and the catch then skips the write.
            firebaseDatabase!!.updateChildren(map, object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    try {
                        if (error == null && holder.ivFavorite?.visibility == View.GONE) {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        }
                    } catch (_: Exception) {
                    }
                }
            })

        } catch (_: Exception) {}

    }

    /**
     * Re-reads the favourite state of the item stored by the last click or long press and updates
     * the open popup's label and flag; it does nothing when no popup is showing. Movie types use
     * the in-memory list in Firebase mode and the database in local mode. Series use the database
     * in local mode and the in-memory list otherwise.
     */
    fun updateFavoriteStatusInPopUpWindow() {

        try {

            if (popupWindow != null) {

                // popupWindow was checked non-null just above, so !! only unwraps isShowing.
                if (popupWindow?.isShowing!!) {

                    var isAvailableInFav = "not_available"

                    // Matches the stored stream type, not adapterType, so a movie stored as "vod"
                    // or "movies" also takes this branch.
                    if (selectedStreamType == "movies" || selectedStreamType == "movie" || selectedStreamType == "vod") {

                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                            for (k in AppConst.movieFavouritesList.indices) {
                                if (AppConst.movieFavouritesList[k].streamId == selectedStreamID
                                ) {
                                    isAvailableInFav = "available"
                                    break
                                }
                            }

                            if (isAvailableInFav == "available") {
                                tv_add_to_fav?.text = context.getString(R.string.remove_fav)

                                addOrRemoveFavorite = "remove"

                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)

                                addOrRemoveFavorite = "add"

                            }

                        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            lifecycleScope.launch(Dispatchers.Main) {

                                var isFavourite: ArrayList<LiveStreamsDBModel>? = null

                                withContext(Dispatchers.IO) {
                                    val db = MyApplication.database
                                    // Replaces the shared AppConst.movieFavouritesList with this
                                    // query's rows, which the Firebase-mode scans also read. Any
                                    // returned row makes the label read remove.
                                    AppConst.movieFavouritesList = db!!.streamDao().getAllFavouriteMoviesByCategoryId(selectedStreamID)
                                    isFavourite = AppConst.movieFavouritesList
                                }

                                if ((isFavourite?.size ?: 0) > 0) {
                                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                    addOrRemoveFavorite = "remove"

                                } else {
                                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                    addOrRemoveFavorite = "add"

                                }

                            }
                        }

                    } else {

                        // In local storage mode series are looked up in the local database.
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            // Copies are taken before launching, so a later long press that
                            // changes the selected fields does not change which series is queried.
                            val seriesID = selectedStreamID
                            val categoryID = selectedCategoryID
                            lifecycleScope.launch(Dispatchers.Main) {
                                try {
                                    val isFavourite = withContext(Dispatchers.IO) {
                                        val db = MyApplication.database
                                        db!!.streamDao().getSeriesBySeriesIDAndCategoryID(seriesID, categoryID)?.isNotEmpty() == true
                                    }
                                    if (isFavourite) {
                                        tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                        addOrRemoveFavorite = "remove"
                                    } else {
                                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                        addOrRemoveFavorite = "add"
                                    }
                                } catch (_: Exception) {
                                }
                            }
                            // Returns before the in-memory scan below; the launched coroutine
                            // finishes on its own later.
                            return
                        }

                        // Otherwise series read the in-memory list.
                        for (k in AppConst.seriesFavouritesList.indices) {

                            if (AppConst.seriesFavouritesList[k].seriesID == selectedStreamID) {
                                isAvailableInFav = "available"
                                break
                            }
                        }

                        if (isAvailableInFav == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)

                            addOrRemoveFavorite = "remove"

                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)

                            addOrRemoveFavorite = "add"

                        }
                    }

                }
            }

        } catch (_: Exception) {
        }
    }

    /**
     * Stores the item as the selection and sets the AppConst values other screens read. It then
     * starts MoviesInfoActivity or SeriesInfoActivity with the item's fields as extras and
     * dismisses any popup. Any exception, such as a failed startActivity, is swallowed and nothing
     * opens.
     */
    private fun proceedToMovieInfoActivity(movie: LiveStreamsDBModel?, series: SeriesDBModel?) {

        try {

            if (adapterType == "movie" || adapterType == "vod" || adapterType == "movies") {

                selectedStreamType = movie?.streamType ?: ""
                selectedCategoryID = movie?.categoryId ?: ""
                selectedStreamID = movie?.streamId ?: ""

                AppConst.moviesFragmentResumedFrom = ""
                AppConst.moviesCategoryIDToNotify = movie?.categoryId ?: ""

                // Exposes the current filtered movie list, not the full source, through
                // Common.vodList.
                Common.vodList = filteredMovieList

                Intent(context, MoviesInfoActivity::class.java).also { intent ->

                    intent.putExtra("cover", movie?.streamIcon)
                    intent.putExtra("title", movie?.name)
                    intent.putExtra("streamID", movie?.streamId)
                    intent.putExtra("streamType", movie?.streamType)
                    intent.putExtra("containerExtension", movie?.contaiinerExtension)
                    intent.putExtra("categoryID", movie?.categoryId)
                    intent.putExtra("num", movie?.num)

                    // OneStream API apps pass links as the url extra; every other app type passes
                    // url.
                    if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                        intent.putExtra("url", movie?.links)
                    } else {
                        intent.putExtra("url", movie?.url)
                    }

                    intent.putExtra("movieRating", movie?.ratingFromTen)
                    intent.putExtra("tmdbID", movie?.tmdbID)
                    intent.putExtra("isAdult", movie?.isAdult)
                    intent.putExtra("genre", movie?.genre)

                    context.startActivity(intent)

                    popupWindow?.dismiss()

                }


            } else {

                AppConst.seriesFragmentResumedFrom = ""

                selectedStreamType = series?.streamType ?: ""
                selectedCategoryID = series?.categoryId ?: ""
                selectedStreamID = series?.seriesID ?: ""

                AppConst.seriesCategoryIDToNotify = series?.categoryId ?: ""

                Intent(context, SeriesInfoActivity::class.java).also { intent ->

                    intent.putExtra("num", series?.num)
                    intent.putExtra("name", series?.name)
                    intent.putExtra("streamType", series?.streamType)
                    // toString on a null seriesID, or on a null series, puts the text "null" in
                    // this extra, whereas the other extras may be null.
                    intent.putExtra("seriesID", series?.seriesID.toString())
                    intent.putExtra("cover", series?.cover)
                    intent.putExtra("plot", series?.plot)
                    intent.putExtra("cast", series?.cast)
                    intent.putExtra("director", series?.director)
                    intent.putExtra("genre", series?.genre)
                    intent.putExtra("releaseDate", series?.releaseDate)
                    intent.putExtra("lastModified", series?.last_modified)
                    intent.putExtra("rating", series?.rating)
                    intent.putExtra("categoryID", series?.categoryId)
                    intent.putExtra("youtubeTrailer", series?.youTubeTrailer)
                    intent.putExtra("backdrop", series?.backdrop)
                    intent.putExtra("tmdbID", series?.tmdbID)

                    context.startActivity(intent)

                    popupWindow?.dismiss()

                }
            }

        } catch (_: Exception) {
        }
    }

    /**
     * Opens the item stored by the last click or long press; adapterType picks which of the two
     * selections is used.
     */
    override fun onSubmitButtonPressed() {
        proceedToMovieInfoActivity(selectedMovie, selectedSeries)
    }

    /**
     * Removes the streamID child under the movie or series favourites node. The completion
     * callback is empty, so the row's mark and the in-memory lists are left unchanged after the
     * removal.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder) {

        try {

            var firebaseDatabase: DatabaseReference?= null

            if (adapterType == "movie") {

                AppConst.favoriteStatusUpdatedInAllMoviesAdapter = "true"

                firebaseDatabase = firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_MOVIES)
                    ?.child(streamID)

            } else {

                AppConst.favoriteStatusUpdatedInAllSeriesAdapter = "true"

                firebaseDatabase = firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.child(streamID)
            }


            firebaseDatabase!!.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                }
            })

        } catch (_: Exception) {}

    }

    /**
     * Works for movie adapters only. For each favourite in AppConst.movieFavouritesList whose
     * categoryId equals selectedCategoryID, it rebinds the first movieList row with the same
     * streamId. Positions come from movieList, so they line up with the shown rows only while no
     * filter is applied. Series adapters do nothing here.
     */
    fun notifyStreamIDs() {

        if (adapterType == "movie") {
            for (i in AppConst.movieFavouritesList.indices) {
                for (j in movieList.indices) {
                    if (AppConst.movieFavouritesList[i].streamId == movieList[j].streamId
                        && AppConst.movieFavouritesList[i].categoryId == selectedCategoryID) {
                        notifyItemChanged(j)
                        break
                    }
                }
            }

        }
    }

    /**
     * Drops any filter by pointing the shown list back at the source list object. The no-content
     * view is not updated here.
     */
    fun loadAllContent() {

        try {

            if (adapterType == "movie") {
                filteredMovieList = movieList
            } else {
                filteredSeriesList = seriesList
            }

            notifyDataSetChanged()

        }  catch (_: Exception) {}
    }

    /**
     * Decides the lock from customSid for categories whose id starts with "custom", and from
     * categoryId otherwise. It then shows or hides the shade and lock, and sets the secondary
     * title to the name or to blank. Example: categoryId "custom_5" with customSid "12" checks
     * "12".
     */
    private fun checkAdultStatus(categoryId: String, customSid: String, holder: ViewHolder, name: String): Boolean {

        val isAdultContent: Boolean

        // Custom categories carry the original category id separately.
        if (categoryId.startsWith("custom")) {
            isAdultContent = Common.isAdultContent(customSid)
        } else {
            isAdultContent = Common.isAdultContent(categoryId)
        }

        if (isAdultContent) {
            holder.shadowTop?.visibility = View.VISIBLE
            holder.containerLock?.visibility = View.VISIBLE
        } else {
            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        if (isAdultContent) holder.tvMovieNameSecondary?.text = "" else holder.tvMovieNameSecondary?.text = name

        if (isAdultContent) {
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
        }

        return isAdultContent
    }

    /**
     * Passes this adapter as the CustomKeyboardCallbackListener, together with lifecycleScope, to
     * Common.showPasswordDialog.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

}
