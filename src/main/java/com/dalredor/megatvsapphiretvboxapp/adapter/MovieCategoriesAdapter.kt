/*
 * Drives the dashboard's movie screen as a vertical list of category rows, each with a title and
 * an inner DpadRecyclerView of posters backed by a fresh MoviePosterAdapter built on every bind.
 * Row 0 may be a favorites row, marked by category ID "-1", and several methods insert it, rewrite
 * it in place or remove it. After changing categoriesList, they tell RecyclerView what changed
 * and, depending on rowIndex, calledFrom or AppConst.isMoviesFragmentResumedFrom, ask
 * DashboardTVActivity to refresh its top-picks, continue-watching and per-stream lists.
 * categoriesList is the caller's ArrayList, so every change here also shows up for whoever else
 * holds it.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.MoviesModelClass
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

/**
 * Works on the list object it is given, with no copy, and relies on the context being a
 * DashboardTVActivity for all its cross-list refreshes.
 */
class MovieCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<MoviesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val repo: MyCustomRepositoryClass?
) : RecyclerView.Adapter<MovieCategoriesAdapter.ViewHolder>() {

    /**
     * Caches the row's title, the container hidden for empty rows, and the inner poster list that
     * receives a new adapter on each bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }

    /**
     * Counts every category, including those whose movies list is empty; those rows are still
     * bound but collapsed to GONE.
     */
    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * Scans from the top and refreshes only the first row whose category ID matches, then stops;
     * if nothing matches, no row is touched.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        val size = categoriesList.size
        for (i in 0 until size) {
            if (categoriesList.get(i).liveStreamCategoryID == categoryID) {
                notifyItemChanged(i)
                return
            }
        }
    }

    // The row with category ID "-1" is the favorites row.
    fun addFavoritesInAdapter(
        favoriteMovieModelClass: MoviesModelClass,
        rowIndex: Int,
        calledFrom: String?,
        categoryID: String?,
        streamID: String?
    ) {
        // With an empty list nothing happens, so a favorites row can only be added once at least
        // one category exists.
        if (categoriesList.size > 0) {
            // Row 0 must have a non-null category ID; the `!!` is evaluated before the try below,
            // so a null here is not swallowed.
            val liveStreamCategoryID = categoriesList[0].liveStreamCategoryID!!
            // If row 0 is not favorites yet, the given model becomes a new top row; otherwise the
            // existing favorites row is rewritten from it further down.
            if (liveStreamCategoryID != "-1") {
                try {
                    // The caller's instance itself is stored, so later changes made to that object
                    // appear in the row on its next bind.
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyItemInserted(0)
                    // rowIndex 1 is checked before calledFrom, so for rowIndex 1 the calledFrom
                    // value is only forwarded to the activity and selects no branch here.
                    if (rowIndex == 1) {
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(calledFrom)
                                (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                            }
                        }
                    } else if (calledFrom == "top_picks") {
                        // Rebinds every row, the new favorites row included, after the single-item
                        // insert above.
                        notifyDataSetChanged()
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                            }
                        }
                    } else if (calledFrom == "continue_watching") {
                        notifyDataSetChanged()
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                            }
                        }
                    } else if (calledFrom == "updateFromfirebase") {
                        // rowIndex 1 was handled first, so this branch sees any other value, and
                        // `< 2` selects 0 and negatives, while 2 and above take the else branch.
                        if (rowIndex < 2) {
                            // Collects the stream IDs of the favorite movies, skipping null ones,
                            // so the top-picks list can mark those items; an exception while
                            // reading them leaves a partial list.
                            val stringArray = ArrayList<String>()
                            try {
                                if (favoriteMovieModelClass.moviesList.size > 0) {
                                    for (i in favoriteMovieModelClass.moviesList) {
                                        if (i.streamId != null) {
                                            stringArray.add(i.streamId.toString())
                                        }
                                    }
                                }
                            } catch (e: Exception) {

                            }

                            (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(stringArray)
                            (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(calledFrom)
                            (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                            // The activity receives a new ArrayList filled from the shared
                            // AppConst.moviesStreamIDsToNotify rather than that collection itself.
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDsToNotify = ArrayList<String>()
                                streamIDsToNotify.addAll(AppConst.moviesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(streamIDsToNotify)
                            }
                        } else {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDsToNotify = ArrayList<String>()
                                streamIDsToNotify.addAll(AppConst.moviesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(streamIDsToNotify)
                            }
                        }
                    } else if (calledFrom == "resumed") {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                        (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(calledFrom)
                    } else if (calledFrom == "popup") {
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(calledFrom)
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                            }
                        }
                    } else {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                    }
                } catch (e: Exception) {

                }
            } else {
                // Favorites already exist: the existing row object keeps its place and identity,
                // and only its name, ID, movies list and counter are taken from the given model.
                val mmc = categoriesList[0]
                mmc.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                mmc.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                mmc.moviesList = favoriteMovieModelClass.moviesList
                // The counter is set to the movie count, e.g. 4 favorites give 4; the title built
                // for the poster adapter uses this counter.
                mmc.liveStreamCounter = favoriteMovieModelClass.moviesList.size

                categoriesList[0] = mmc
                // Rebinding row 0 makes onBindViewHolder build a new MoviePosterAdapter over the
                // replaced movies list.
                notifyItemChanged(0)
                // calledFrom values with no branch here, such as "resumed" or null, stop after the
                // row-0 refresh above and make no activity call.
                when (calledFrom) {
                    "popup" -> {
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                            }
                        }
                    }

                    "top_picks" -> {
                        notifyDataSetChanged()
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                            }
                        }
                    }

                    "continue_watching" -> {
                        notifyDataSetChanged()
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                            }
                        }
                    }

                    "" ->{
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                    }

                    "updateFromfirebase" -> {
                        // Any exception from the activity calls below is caught and ignored, so a
                        // failure here leaves the other lists unrefreshed without notice.
                        try {
                            if (context!=null) {
                                if (context is DashboardTVActivity) {
                                    (context as DashboardTVActivity).notifyTopPicksAdapter(streamID)
                                    (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(streamID)
                                }
                            }
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDsToNotify = ArrayList<String>()
                                streamIDsToNotify.addAll(AppConst.moviesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(streamIDsToNotify)
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Removes row 0 only if it is the favorites row; with rowIndex 1 the activity is also told,
     * with indexPosition, that the row is gone.
     */
    fun removeFavoritesRowFromAdapter(rowIndex: Int, indexPosition: Int) {
        if (categoriesList.size > 0) {
            val liveStreamCategoryID = categoriesList.get(0).liveStreamCategoryID
            if (liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                if (rowIndex == 1) {
                    notifyItemRemoved(0)
                    (context as DashboardTVActivity).favoriteRowRemovedMovies(indexPosition)
                } else {
                    notifyItemRemoved(0)
                }
            }
        }
    }

    /**
     * Returns true only when a favorites row was at the top and got removed, letting the caller
     * know whether the list shrank.
     */
    fun removeFavoriteRow(): Boolean {
        if (categoriesList.size > 0) {
            val liveStreamCategoryID = categoriesList.get(0).liveStreamCategoryID
            if (liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                return true
            }
        }
        return false
    }

    /**
     * Same removal as above, but signalled as a full data change, so every row rebinds.
     */
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            val liveStreamCategoryID = categoriesList.get(0).liveStreamCategoryID
            if (liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Appends a page of categories; the insert range starts at the old size, e.g. 10 rows plus 5
     * new gives notifyItemRangeInserted(10, 5). The activity's loader is then hidden.
     */
    fun addMoreData(newMoviesList: ArrayList<MoviesModelClass>) {
        try {
            val sizeToAppend = categoriesList.size
            categoriesList.addAll(newMoviesList)
            notifyItemRangeInserted(sizeToAppend, newMoviesList.size)
            val context = context
            if (context is DashboardTVActivity) {
                context.hideLoader()
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Resume-time counterpart of addFavoritesInAdapter, where AppConst.isMoviesFragmentResumedFrom
     * takes precedence over rowIndex when choosing what to refresh.
     */
    fun updateAdapterAfterResume(
        favoriteMovieModelClass: MoviesModelClass,
        rowIndex: Int,
        categoryID: String?,
        streamIDList : ArrayList<String>
    ) {
        if (categoriesList.size > 0) {
            val liveStreamCategoryID = categoriesList[0].liveStreamCategoryID!!
            if (liveStreamCategoryID != "-1") {
                // The model is inserted before any branch is chosen; each branch below sends its
                // own change signal.
                categoriesList.add(0, favoriteMovieModelClass)
                // A resume from "search" or "Top_Picks_Adapter" is checked before rowIndex, so in
                // those cases rowIndex has no effect.
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    if (context is DashboardTVActivity) {
                        (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIDList)
                        (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                        notifyDataSetChanged()
                    }
                } else if (rowIndex == 1) {
                    notifyItemInserted(0)
                    if (context != null) {
                        if (context is DashboardTVActivity) {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                            (context as DashboardTVActivity).notifyMoviesRowWithCategoryID(categoryID!!)
                            (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime("")
                        }
                    }
                } else {
                    // After the insert above, categoriesList[0] is favoriteMovieModelClass itself,
                    // so these lines copy its fields onto the same object, with the counter set to
                    // its movie count.
                    val mmc = categoriesList[0]
                    mmc.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                    mmc.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                    mmc.moviesList = favoriteMovieModelClass.moviesList
                    mmc.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                    categoriesList[0] = mmc
                    // rowIndex 0 gets a full rebind; any other value except 1 gets an item insert
                    // at 0 plus a per-stream refresh with streamIDList.
                    if (rowIndex == 0) {
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                                notifyDataSetChanged()
                            }
                        }
                    } else {
                        notifyItemInserted(0)
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(streamIDList)
                            }
                        }
                    }
                }
            } else {
                // Favorites already exist: the existing row is rewritten in place from the given
                // model, in the same way as in addFavoritesInAdapter.
                val mmc = categoriesList[0]
                mmc.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                mmc.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                mmc.moviesList = favoriteMovieModelClass.moviesList
                mmc.liveStreamCounter = favoriteMovieModelClass.moviesList.size

                categoriesList[0] = mmc
                // As above, a resume from search or top picks is checked first and rebinds every
                // row.
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIDList)
                    (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    notifyDataSetChanged()
                } else if (rowIndex == 0) {
                    // For rowIndex 0, only row 0 is refreshed and the activity updates the row
                    // matching categoryID, which must be non-null for the `!!` that follows.
                    if (context != null) {
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            (context as DashboardTVActivity).notifyMoviesRowWithCategoryID(categoryID!!)
                        }
                    }
                } else if (AppConst.isMoviesFragmentResumedFrom == "") {
                    // Reached when the resume source is empty and rowIndex is not 0; for any other
                    // resume source with rowIndex not 0, the in-place update above is made with no
                    // change signal.
                    if (context != null) {
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                            (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(streamIDList)
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts or rewrites the favorites row like the methods above, but makes no activity
     * callbacks and always rebinds the whole list.
     */
    fun updateAdapterFromTopPicks(favoriteMovieModelClass: MoviesModelClass) {
        if (categoriesList.size > 0) {
            val liveStreamCategoryID = categoriesList.get(0).liveStreamCategoryID!!
            if (liveStreamCategoryID != "-1") {
                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyDataSetChanged()
                } catch (e: Exception) {

                }

            } else {
                val mmc = categoriesList[0]
                mmc.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                mmc.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                mmc.moviesList = favoriteMovieModelClass.moviesList
                mmc.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                categoriesList[0] = mmc
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Each bind creates a new poster adapter and re-applies all inner-list settings. Any exception
     * is swallowed, which can leave a recycled row showing the title or adapter of the row it last
     * displayed.
     */
    override fun onBindViewHolder(holder: MovieCategoriesAdapter.ViewHolder, position: Int) {
        try {
            if (categoriesList[position].moviesList.size > 0) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                // The right-to-left format string takes the count before the name, and the
                // left-to-right one takes it after the name.
                if (Common.isSelectedLocaleRTL(context)) {
                    // Favorites show the size of their loaded list, while other categories show
                    // the stored liveStreamCounter, or 0 when it is null; e.g. a counter of 42
                    // with 20 loaded movies shows 42.
                    val count = if (categoriesList[position].liveStreamCategoryID.equals("-1")) {
                        categoriesList[position].moviesList.size
                    } else {
                        val counter = categoriesList[position].liveStreamCounter ?: 0
                        counter
                    }

                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count_rtl,
                        count.toString(),
                        categoriesList[position].liveStreamCategoryName
                    )
                } else {
                    val count = if (categoriesList[position].liveStreamCategoryID.equals("-1")) {
                        categoriesList[position].moviesList.size
                    } else {
                        val counter = categoriesList[position].liveStreamCounter ?: 0
                        counter
                    }
                    holder.categoryName.text = context.getString(R.string.vod_title_count,
                        categoriesList[position].liveStreamCategoryName,
                        count.toString())
                }

                // Lays out extra posters before the start, equal to half the inner list's width,
                // e.g. 960 px for a 1920 px row, and none past the end.
                holder.mainRecyclerView
                    .setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                        override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                            return holder.mainRecyclerView.width / 2
                        }

                        override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                            return 0
                        }
                    })
                // currentIndexPosition must be non-null, since the `!!` throws otherwise and the
                // outer catch skips the rest of the setup. The last argument is the row title with
                // the raw counter in parentheses.
                val moviePosterAdapter = MoviePosterAdapter(
                    context,
                    categoriesList[position].moviesList,
                    posterBGColorPalleteView,
                    categoriesList[position].currentIndexPosition!!,
                    repo,
                    lifecycleScope, firebaseDBReference, rootNode,
                    categoriesList[position].liveStreamCategoryName + " (" + categoriesList[position].liveStreamCounter + ")"
                )
                // The value returned for 35 is used as the pixel offset of the focus alignment
                // below.
                val marginPixel =
                    Common.convertPixeltoDp(35, context)

                // Keeps the focused poster about 45% of the way across the row, offset by
                // marginPixel, with the MIN edge setting governing the first items.
                val decoration = ParentAlignment(
                    ParentAlignment.Edge.MIN,
                    marginPixel, 0.45f, true, false
                )
                holder.mainRecyclerView.setParentAlignment(decoration, true)
                val interpolator: Interpolator = LinearInterpolator()
                // Every scroll started through the dpad uses a linear 200 ms animation, whatever
                // the distance.
                holder.mainRecyclerView.setSmoothScrollBehavior(object :
                    DpadRecyclerView.SmoothScrollByBehavior {
                    override fun configSmoothScrollByInterpolator(
                        dx: Int,
                        dy: Int
                    ): Interpolator {
                        return interpolator
                    }

                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return 200
                    }
                })
                holder.mainRecyclerView.setHasFixedSize(true)
                // Focus cannot leave through either end of the row, but it can leave sideways to
                // the rows above and below.
                holder.mainRecyclerView.setFocusOutAllowed(
                    false,
                    false
                )
                holder.mainRecyclerView.setFocusOutSideAllowed(
                    true,
                    true
                )
                // Keeps up to 7 poster views cached off-screen so they can return without being
                // bound again.
                holder.mainRecyclerView.setItemViewCacheSize(7)
                // Replaces whatever poster adapter this recycled holder had from its previous row.
                holder.mainRecyclerView.setAdapter(moviePosterAdapter)
            } else {
                // An empty category keeps its slot in the list but takes no space, because its
                // views are set to GONE.
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }
        } catch (e: Exception) {

        }

    }

    /**
     * The layout is chosen by locale when the holder is created, while the title format is chosen
     * again on each bind, so both checks must agree for the title to fit its layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): MovieCategoriesAdapter.ViewHolder {
        return if (Common.isSelectedLocaleRTL(
                context
            )
        ) {
            ViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.poster_layout_rtl, parent, false
                )
            )
        } else {
            ViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.poster, parent, false
                )
            )
        }

    }
}
