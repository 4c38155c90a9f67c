/*
 * Shows series grouped into category rows, where each row holds its own horizontal
 * DpadRecyclerView of posters backed by a new SeriesPosterAdapter. A favorites row, marked by
 * category ID "-1", is kept at index 0 of categoriesList. The public methods insert, overwrite or
 * remove that row in place, notify this adapter, and then call DashboardTVActivity so that its
 * top-picks, continue-watching and other rows refresh too. Which branch runs depends on rowIndex,
 * calledFrom and the global AppConst.isSeriesFragmentResumedFrom and
 * AppConst.seriesStreamIDsToNotify. Several branches cast context to DashboardTVActivity without
 * an is-check, so those paths need that activity as context.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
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
import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

/**
 * The outer adapter owns categoriesList and mutates it in place, so callers that keep the same
 * list see every insert or removal. The poster-related arguments are not used here except to pass
 * them unchanged into each row's SeriesPosterAdapter.
 */
@Suppress("NAME_SHADOWING")
class SeriesCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<SeriesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val repo: MyCustomRepositoryClass?
) :
    RecyclerView.Adapter<SeriesCategoriesAdapter.ViewHolder>() {
    /**
     * Counts every category, including rows with an empty seriesList, which onBindViewHolder
     * collapses to GONE instead of dropping.
     */
    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * Looks up the three views once per inflated row; both the LTR and RTL layouts must contain
     * these IDs, or construction throws.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }

    /**
     * The layout is chosen from the selected locale each time a holder is created, and viewType is
     * ignored, so every row in one adapter uses the same layout direction.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (Common.isSelectedLocaleRTL(context)) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false)
            return ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.poster, parent, false)
            return ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any exception thrown while binding is swallowed, and the recycled holder then keeps
        // whatever state it was last bound with.
        try {

            // Holders are recycled, so visibility is set back to VISIBLE here, because an earlier
            // bind of an empty category may have set it to GONE.
            if (categoriesList[position].seriesList.isNotEmpty()) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                // The RTL string takes the count before the name, and the LTR string takes the
                // name first. For the favorites row ("-1") the count is the live seriesList size;
                // other rows show the stored liveStreamCounter, or 0 when it is null. For example,
                // a favorites row holding 3 series shows 3 even if its counter is stale.
                if (Common.isSelectedLocaleRTL(context)) {
                    holder.categoryName.text =
                        context.getString(
                            R.string.vod_title_count_rtl,
                            if (categoriesList[position].liveStreamCategoryID == "-1") {
                                categoriesList[position].seriesList.size
                            } else {
                                categoriesList[position].liveStreamCounter ?: 0
                            }.toString(),
                            categoriesList[position].liveStreamCategoryName
                        )
                } else {
                    holder.categoryName.text =
                        context.getString(
                            R.string.vod_title_count,
                            categoriesList[position].liveStreamCategoryName,
                            if (categoriesList[position].liveStreamCategoryID == "-1") {
                                categoriesList[position].seriesList.size
                            } else {
                                categoriesList[position].liveStreamCounter ?: 0
                            }.toString()
                        )

                }


                // Lays out extra off-screen posters before the start of the row, equal to half the
                // row's current width (a row 1920 px wide gets 960 px), and none after the end.
                // The width is read at each call, so it is 0 before the row has been measured.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return holder.mainRecyclerView.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })

                // A new poster adapter is built on every bind. currentIndexPosition!! throws when
                // null, and the outer catch then leaves the row unbound. The title passed in uses
                // liveStreamCounter as is, unlike the header above, which uses the list size for
                // favorites.
                val posterAdapter =
                    SeriesPosterAdapter(
                        context,
                        categoriesList[position].seriesList,
                        posterBGColorPalleteView,
                        categoriesList[position].currentIndexPosition!!,
                        lifecycleScope,
                        repo,
                        firebaseDBReference,
                        rootNode,
                        "${categoriesList[position].liveStreamCategoryName} (${categoriesList[position].liveStreamCounter})"
                    )
                // A single interpolator instance is created per bind and returned for every smooth
                // scroll of this row.
                val interpolator = LinearInterpolator()
                // Aligns the focused poster against the row's MIN edge, using a 35 offset
                // converted by Common.convertPixeltoDp and a 0.45 ratio, together with the two
                // flags as given.
                val pivotPoint =
                    com.rubensousa.dpadrecyclerview.ParentAlignment(
                        com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN,
                        Common.convertPixeltoDp(35, context),
                        0.45f,
                        true,
                        false
                    )
                holder.mainRecyclerView.setParentAlignment(pivotPoint, true)
                // Every smooth scroll uses linear timing and the same fixed duration of 200,
                // whatever the scroll distance dx/dy.
                holder.mainRecyclerView.setSmoothScrollBehavior(object :
                    DpadRecyclerView.SmoothScrollByBehavior {
                    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                        return interpolator
                    }

                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return 200
                    }

                })
                // Keeps D-pad focus from leaving the row through either of its ends, so left and
                // right presses stay inside the poster list.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)
                // The adapter is attached only after alignment, layout space and scroll behavior
                // are configured, so the first layout already uses them.
                holder.mainRecyclerView.adapter = posterAdapter
            } else {

                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE


            }

        } catch (e: Exception) {

        }

    }

    /**
     * Applies a new favorites row after the screen resumes. An empty categoriesList makes this a
     * no-op. If index 0 is not favorites, the row is inserted; otherwise the existing row is
     * overwritten. AppConst.isSeriesFragmentResumedFrom and rowIndex then decide between a full
     * refresh and single-item notifications, and which DashboardTVActivity refresh calls are made.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateAdapterAfterResume(
        favoriteSeriesModelClass: SeriesModelClass,
        rowIndex: Int,
        categoryID: String?,
        streamIDList: ArrayList<String>
                                ) {


        if (categoriesList.size > 0) {
            // The !! throws when the first row's category ID is null, and no catch surrounds this
            // method.
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                categoriesList.add(0, favoriteSeriesModelClass)

                // For a resume from search or Top_Picks_Adapter, the list is refreshed fully only
                // when context is DashboardTVActivity. With any other context the row is inserted
                // but no notification is sent.
                if (AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter") {
                    if (context is DashboardTVActivity) {
                        (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIDList)
                        (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                        notifyDataSetChanged()


                    }
                } else {

                    // rowIndex 1 announces the insert with notifyItemInserted and then tells the
                    // activity, passing "" as the caller, that the favorites row was inserted for
                    // the first time.
                    if (rowIndex == 1) {


                        notifyItemInserted(0)
                        if (context is DashboardTVActivity) {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                            (context as DashboardTVActivity).notifySeriesRowWithCategoryID(
                                categoryID!!
                                                                                          )
                            (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime("")
                        }
                    } else {
                        // After the insert at index 0, categoriesList[0] is
                        // favoriteSeriesModelClass itself, so these assignments copy the object
                        // onto itself. The only change is that liveStreamCounter becomes its
                        // seriesList size, for example 4 when it holds 4 series.
                        categoriesList[0] = categoriesList[0].apply {
                            liveStreamCategoryName =
                                favoriteSeriesModelClass.liveStreamCategoryName
                            liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                            seriesList = favoriteSeriesModelClass.seriesList
                            liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                        }
                        // rowIndex 0 redraws everything. Any other rowIndex announces the inserted
                        // row and then asks the activity to refresh sub-rows for streamIDList.
                        if (rowIndex == 0) {

                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                                notifyDataSetChanged()
                            }
                        } else {
                            notifyItemInserted(0)
                            if (context is DashboardTVActivity) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDList
                                                                                                               )
                            }
                        }
                    }
                }
            } else {

                // The existing favorites object is overwritten field by field. apply returns the
                // same instance, so index 0 keeps its reference, and the counter is recomputed
                // from the new list size.
                categoriesList[0] = categoriesList[0].apply {
                    liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                    liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                    seriesList = favoriteSeriesModelClass.seriesList
                    liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                }
                // Outside search/top-picks resumes, rowIndex 0 changes only row 0 and the matching
                // category row. Any other rowIndex acts only when the resume source is "", and any
                // other value leaves the overwrite un-notified.
                if (AppConst.isSeriesFragmentResumedFrom != "search" && AppConst.isSeriesFragmentResumedFrom != "Top_Picks_Adapter") {
                    if (rowIndex == 0) {
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            (context as DashboardTVActivity).notifySeriesRowWithCategoryID(
                                categoryID!!
                                                                                          )
                        }
                    } else {
                        if (AppConst.isSeriesFragmentResumedFrom == "") {
                            if (context is DashboardTVActivity) {
                                notifyItemChanged(0)
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDList
                                                                                                               )
                            }
                        }

                    }
                } else {
                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIDList)
                    (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                    // This branch casts context without an is-check, then redraws the whole list
                    // after the activity refreshes its top picks for streamIDList.
                    notifyDataSetChanged()
                }


            }


        }

    }

    /**
     * Returns true only when a favorites row was at index 0 and has been removed. An empty list,
     * or a first row with any other ID, returns false and changes nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun removeFavoriteRow(): Boolean {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                return true
            }
        }
        return false
    }

    /**
     * Scans in list order and redraws only the first row whose category ID matches; with no match
     * nothing is notified.
     */
    fun notifyRowWithCategoryID(categoryID: String) {

        for (i in categoriesList.indices) {
            if (categoriesList[i].liveStreamCategoryID == categoryID) {
                notifyItemChanged(i)
                break
            }
        }

    }

    /**
     * Appends a further page of categories. lastPosition is captured before addAll so that the
     * range starts at the old size: 10 existing rows plus 5 new ones gives
     * notifyItemRangeInserted(10, 5). An exception before hideLoader leaves the loader showing.
     */
    fun addMoreData(newSeriesList: ArrayList<SeriesModelClass>) {
        try {
            val lastPosition = categoriesList.size

            categoriesList.addAll(newSeriesList)
            notifyItemRangeInserted(lastPosition, newSeriesList.size)
            if (context is DashboardTVActivity) {
                (context as DashboardTVActivity).hideLoader()
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Inserts or overwrites the favorites row the same way as the resume path, but always redraws
     * the whole list and makes no activity calls. An empty list is left untouched.
     */
    fun updateAdapterFromTopPicks(favoriteSeriesModelClass: SeriesModelClass) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {
                    categoriesList.add(0, favoriteSeriesModelClass)
                    notifyDataSetChanged()
                } catch (e: Exception) {


                }
            } else {
                categoriesList[0] = categoriesList[0].apply {
                    liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                    liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                    seriesList = favoriteSeriesModelClass.seriesList
                    liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                }
                notifyDataSetChanged()

            }


        }
    }


    /**
     * Same removal rule as removeFavoriteRow, but it redraws the whole list and reports nothing
     * back.
     */
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyDataSetChanged()

            }
        }
    }

    /**
     * Removes a leading favorites row. Only rowIndex 1 also tells the activity, passing
     * indexPosition, and that call casts context without an is-check.
     */
    fun removeFavoritesRowFromAdapter(rowIndex: Int, indexPosition: Int) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                if (rowIndex == 1) {
                    notifyItemRemoved(0)
                    (context as DashboardTVActivity).favoriteRowRemovedSeries(indexPosition)
                } else {

                    notifyItemRemoved(0)
                }

            }
        }
    }

    /**
     * Adds or updates the favorites row from several callers. calledFrom selects which activity
     * views are refreshed and how. An empty list is left untouched. Insert-path failures are
     * swallowed by the try below; the overwrite path has only a narrower catch around its
     * "updateFromfirebase" case.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addFavoritesInAdapter(
        favoriteSeriesModelClass: SeriesModelClass,
        rowIndex: Int,
        calledFrom: String?,
        categoryID: String?,
        streamID: String?
                             ) {


        if (categoriesList.size > 0) {
            // The !! throws when the first row's category ID is null. The try opens only after
            // this check, so that exception is not caught here.
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {

                    categoriesList.add(0, favoriteSeriesModelClass)
                    notifyItemInserted(0)
                    // rowIndex 1 is checked before calledFrom, so a first insertion takes this
                    // branch whatever the caller string is.
                    if (rowIndex == 1) {

                        if (context is DashboardTVActivity) {
                            (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(
                                calledFrom
                                                                                               )
                            (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                            (
                                    context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                                streamID
                                                                                                                )
                        }

                    } else if (calledFrom == "top_picks") {

                        // Follows the single-item insert with a full redraw. Continue-watching is
                        // refreshed here, and top picks is not, since this call came from top
                        // picks.
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()

                        }


                    } else if (calledFrom == "continue_watching") {

                        // Mirrors the top_picks case: redraws everything and refreshes only top
                        // picks, the caller's own list being continue-watching.
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()

                        }


                    } else if (calledFrom == "updateFromfirebase") {


                        // rowIndex 1 was already handled above, so this branch runs for rowIndex 0
                        // or below. It collects the string form of each non-null seriesID in the
                        // new favorites and hands the list to the activity's top-picks refresh.
                        if (rowIndex < 2) {
                            val model = ArrayList<String>()
                            try {
                                if (favoriteSeriesModelClass.seriesList.isNotEmpty()) {



                                    favoriteSeriesModelClass.seriesList.forEach {
                                        if (it.seriesID != null) {
                                            model.add(
                                                it.seriesID.toString()
                                                     )
                                        }
                                    }
                                }
                            } catch (e: Exception) {

                            }
                            (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(model)
                            (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(
                                calledFrom
                                                                                               )
                            (context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                                streamID
                                                                                                                )
                            // Copies the shared AppConst.seriesStreamIDsToNotify into a new
                            // ArrayList before handing it to the activity, and skips the call when
                            // that collection is empty.
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDArrayList = ArrayList<String>()
                                streamIDArrayList.addAll(AppConst.seriesStreamIDsToNotify)

                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDArrayList
                                                                                                              )

                            }

                        } else {

                            (context as DashboardTVActivity).notifyTopPicksAdapter()

                            (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()

                            // Same copy-and-notify step as the rowIndex < 2 path, reached here for
                            // rowIndex 2 and above.
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDArrayList = ArrayList<String>()
                                streamIDArrayList.addAll(AppConst.seriesStreamIDsToNotify)

                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDArrayList
                                                                                                              )

                            }


                        }
                    } else if (calledFrom == "resumed") {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())

                        (
                                context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                            streamID
                                                                                                            )

                        (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime("resumed")

                    } else if (calledFrom == "popup") {


                        // For the popup caller the activity calls are made only when context is
                        // DashboardTVActivity. The catch-all branch after this one casts without
                        // checking.
                        if (context is DashboardTVActivity) {
                            (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(
                                calledFrom
                                                                                               )
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                        }
                    } else {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        (
                                context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                            streamID
                                                                                                            )
                    }
                } catch (e: Exception) {

                }
            } else {

                // The existing favorites row is overwritten in place and redrawn. The checks below
                // then refresh other views for the known callers only; "resumed", null or any
                // other string stops after the redraw.
                categoriesList[0] = categoriesList[0].apply {
                    liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                    liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                    seriesList = favoriteSeriesModelClass.seriesList
                    liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                }
                notifyItemChanged(0)

                // The popup caller refreshes top picks and continue-watching without a stream ID.
                // The "" caller instead passes streamID to both.
                if (calledFrom == "popup") {
                    if (context is DashboardTVActivity) {
                        (context as DashboardTVActivity).notifyTopPicksAdapter()
                        (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                    }
                } else if (calledFrom == "") {
                    (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())

                    (
                            context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                        streamID
                                                                                                        )
                } else if (calledFrom == "continue_watching") {

                    // The continue_watching caller gets a full redraw, even though row 0 was
                    // already notified, and only top picks is refreshed in the activity.
                    notifyDataSetChanged()

                    if (context is DashboardTVActivity) {
                        (context as DashboardTVActivity).notifyTopPicksAdapter()

                    }


                } else if (calledFrom == "updateFromfirebase") {


                    // Failures in the activity calls or in copying the shared stream-ID set are
                    // swallowed, so the overwrite stays applied even if these refreshes fail.
                    try {
                        if (context is DashboardTVActivity) {
                            (context as DashboardTVActivity).notifyTopPicksAdapter(streamID)

                            (
                                    context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(
                                streamID
                                                                                                                )

                        }

                        // Refreshes sub-rows only when the shared stream-ID collection holds
                        // entries, working on a fresh copy of it.
                        if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {

                            val streamIDArrayList = ArrayList<String>()
                            streamIDArrayList.addAll(AppConst.seriesStreamIDsToNotify)

                            (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                streamIDArrayList
                                                                                                          )

                        }
                    } catch (e: Exception) {


                    }
                } else if (calledFrom == "top_picks") {
                    // For the top_picks caller everything is redrawn and only continue-watching is
                    // refreshed.
                    notifyDataSetChanged()
                    if (context is DashboardTVActivity) {
                        (context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                    }

                }

            }


        }

    }
}
