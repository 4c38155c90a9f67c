package com.dalredor.megatvsapphiretvboxapp.activity

import android.os.Build
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DragAndDropCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.DpadDragHelper
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

/**
 * Screen for reordering and showing or hiding categories on three tabs: live, movies and series.
 * Drag and drop is wired only on the live list, and every tab's data is pushed through the live
 * adapter.
 */
class DragAndDropActivity : BaseActivity() {

    internal var binding: ActivityDragAndDropBinding? = null
    private lateinit var movieCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    private lateinit var seriesCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    private lateinit var liveCategoryList: ArrayList<LiveStreamCategoryIdDBModel>

    private lateinit var totalHiddenCategoriesLive: ArrayList<PasswordStatusDBModel>
    private lateinit var totalHiddenCategoriesMovies: ArrayList<PasswordStatusDBModel>
    private lateinit var totalHiddenCategoriesSeries: ArrayList<PasswordStatusDBModel>

    /**
     * Any value other than 0 or 1 is handled as series by setShowHideButtonText.
     */
    private var currentlyFocusedTabIndex = 0  // 0,1,2 = live,movies,series

    private var selectedViewHolder: DragAndDropCategoriesAdapter.DragAndDropViewHolder? = null

    private var dragAndDropCategoriesAdapterLive: DragAndDropCategoriesAdapter? = null
    private var areAllCategoriesHiddenInLive = false
    private var areAllCategoriesHiddenInSeries = false
    private var areAllCategoriesHiddenInMovies = false

    private var isLiveContentUpdatedByUser = false
    private var isMoviesContentUpdatedByUser = false
    private var isSeriesContentUpdatedByUser = false

    private var showHideAllJob: Job? = null


    private var dragHelperLive: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null

    /**
     * The label reads "show all" only when the hidden count equals the category count. For
     * example, 10 categories with 10 hidden gives "show all", and 9 hidden gives "hide all". An
     * empty tab with nothing hidden also counts as all hidden. The lateinit lists must be assigned
     * before this runs, or Kotlin throws UninitializedPropertyAccessException.
     */
    internal fun setShowHideButtonText() {
        when (currentlyFocusedTabIndex) {
            0 -> {
                if (totalHiddenCategoriesLive.size != liveCategoryList.size) {
                    binding?.tvShowHideAll?.text = getString(R.string.hide_all)
                    areAllCategoriesHiddenInLive = false
                } else {
                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                    areAllCategoriesHiddenInLive = true
                }
            }

            1 -> {
                if (totalHiddenCategoriesMovies.size != movieCategoryList.size) {
                    binding?.tvShowHideAll?.text = getString(R.string.hide_all)
                    areAllCategoriesHiddenInMovies = false
                } else {
                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                    areAllCategoriesHiddenInMovies = true
                }
            }

            else -> {
                if (totalHiddenCategoriesSeries.size != seriesCategoryList.size) {
                    binding?.tvShowHideAll?.text = getString(R.string.hide_all)
                    areAllCategoriesHiddenInSeries = false
                } else {
                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                    areAllCategoriesHiddenInSeries = true
                }
            }
        }

    }

    private fun setupCLickListeners() {
        binding?.btnResetOrder?.setOnClickListener {
            showConfirmationDialog("reset")
        }

        binding?.btnShowHideAll?.setOnClickListener {
            // A press marks only the focused tab as changed. Flags set by earlier presses on other
            // tabs keep their values, and the job below processes every flagged tab.
            when (currentlyFocusedTabIndex) {
                0 -> {
                    isLiveContentUpdatedByUser = true
                }

                1 -> {
                    isMoviesContentUpdatedByUser = true
                }

                2 -> {
                    isSeriesContentUpdatedByUser = true
                }

                else -> {
                    isLiveContentUpdatedByUser = false
                    isMoviesContentUpdatedByUser = false
                    isSeriesContentUpdatedByUser = false
                }
            }

            // Blocks repeated presses while the job runs. It is re-enabled on the main thread as
            // the job's last step.
            binding?.btnShowHideAll?.isClickable = false

            // Stops any earlier show/hide run before a new one is started and stored in
            // showHideAllJob.
            try {
                showHideAllJob?.cancelChildren()
                showHideAllJob?.cancel()
            } catch (e: Exception) {

            }

            try {
                // Database writes run inside this coroutine. Label and adapter changes switch to
                // the main thread with withContext.
                showHideAllJob = lifecycleScope.launch(Dispatchers.Main) {
                    if (isLiveContentUpdatedByUser) {
                        val catsToUpdateLive: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
                        // The current label decides the direction, so setShowHideButtonText must
                        // already have run for the focused tab.
                        if (binding?.tvShowHideAll?.text == getString(R.string.show_all)) {
                            //show all
                            areAllCategoriesHiddenInLive = false
                            // On this screen, videoRating 1 means hidden and 0 means shown. Only
                            // categories that were hidden are collected for writing.
                            liveCategoryList.forEach { cat ->
                                if (cat.videoRating == 1) {
                                    cat.videoRating = 0
                                    catsToUpdateLive.add(cat)
                                }
                            }
                            // Clears the in-memory hidden list so the next label check counts zero
                            // hidden for this tab.
                            totalHiddenCategoriesLive = ArrayList()

                            if (catsToUpdateLive.isNotEmpty()) {
                                // Both branches give the same split into lists of at most 500,
                                // with a shorter last list. For example, 1203 categories become
                                // 500, 500 and 203.
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateLive
                                        .chunked(500)

                                } else {
                                    catsToUpdateLive
                                        .windowed(500, 500, true)
                                }
                                // Each chunk is written with its own updateSelectedData call.
                                chunks.forEach { chunk ->
                                    appDatabase.liveStreamCategoryDao()
                                        .updateSelectedData(chunk)
                                }
                                // Password status records are refreshed only when at least one
                                // category was written.
                                viewModelLive.updatePasswordStatusRecords()
                            }
                            // In the show branch the label and list update even when nothing
                            // changed. In the hide branch they update only if something was
                            // hidden.
                            withContext(Dispatchers.Main) {
                                binding?.tvShowHideAll?.text = getString(R.string.hide_all)

                                // The adapter gets a copy, so later changes to liveCategoryList's
                                // membership do not change the adapter's list.
                                dragAndDropCategoriesAdapterLive?.setData(
                                    ArrayList(liveCategoryList),
                                    currentlyAppliedOrderId
                                )

                            }
                        } else {
                            // hide all
                            liveCategoryList.forEach { cat ->
                                if (!isLiveLocked(
                                        cat,
                                        viewModelLive,
                                        userHashPassword,
                                        isNeedToObserve = false
                                    )
                                ) {
                                    // Categories for which isLiveLocked returns true are skipped
                                    // and keep their current videoRating.
                                    cat.videoRating = 1
                                    catsToUpdateLive.add(cat)
                                }

                            }

                            if (catsToUpdateLive.isNotEmpty()) {
                                // If every category is locked, nothing is written, and the flag
                                // and label stay as they were.
                                areAllCategoriesHiddenInLive = true
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateLive
                                        .chunked(500)

                                } else {
                                    catsToUpdateLive
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.liveStreamCategoryDao()
                                        .updateSelectedData(chunk)
                                }

                                viewModelLive.updatePasswordStatusRecords()

                                withContext(Dispatchers.Main) {
                                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                                    dragAndDropCategoriesAdapterLive?.setData(
                                        ArrayList(liveCategoryList),
                                        currentlyAppliedOrderId
                                    )
                                }

                            }

                        }


                    }

                    // Same steps as live, using movieCategoryDao and viewModelMovies.
                    if (isMoviesContentUpdatedByUser) {
                        val catsToUpdateMovies: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
                        if (binding?.tvShowHideAll?.text == getString(R.string.show_all)) {
                            //show all
                            areAllCategoriesHiddenInMovies = false
                            movieCategoryList.forEach { cat ->
                                if (cat.videoRating == 1) {
                                    cat.videoRating = 0
                                    catsToUpdateMovies.add(cat)
                                }
                            }

                            totalHiddenCategoriesMovies = ArrayList()

                            if (catsToUpdateMovies.isNotEmpty()) {
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateMovies
                                        .chunked(500)

                                } else {
                                    catsToUpdateMovies
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.movieCategoryDao()
                                        .updateSelectedData(chunk)
                                }
                                viewModelMovies.updatePasswordStatusRecords()
                            }
                            withContext(Dispatchers.Main) {
                                binding?.tvShowHideAll?.text = getString(R.string.hide_all)

                                // The live adapter also receives the movie list here.
                                dragAndDropCategoriesAdapterLive?.setData(
                                    ArrayList(movieCategoryList),
                                    currentlyAppliedOrderId
                                )

                            }
                        } else {
                            // hide all
                            movieCategoryList.forEach { cat ->

                                if (!isMoviesLocked(
                                        cat,
                                        viewModelMovies,
                                        userHashPassword,
                                        isNeedToObserve = false
                                    )
                                ) {
                                    cat.videoRating = 1
                                    catsToUpdateMovies.add(cat)
                                }
                            }

                            if (catsToUpdateMovies.isNotEmpty()) {
                                areAllCategoriesHiddenInMovies = true
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateMovies
                                        .chunked(500)

                                } else {
                                    catsToUpdateMovies
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.movieCategoryDao()
                                        .updateSelectedData(chunk)
                                }

                                viewModelMovies.updatePasswordStatusRecords()

                                withContext(Dispatchers.Main) {
                                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                                    dragAndDropCategoriesAdapterLive?.setData(
                                        ArrayList(movieCategoryList),
                                        currentlyAppliedOrderId
                                    )

                                }

                            }

                        }

                    }

                    // Same steps as live, using seriesCategoryDao and viewModelSeries.
                    if (isSeriesContentUpdatedByUser) {
                        val catsToUpdateSeries: ArrayList<LiveStreamCategoryIdDBModel> =
                            ArrayList()
                        if (binding?.tvShowHideAll?.text == getString(R.string.show_all)) {
                            //show all
                            areAllCategoriesHiddenInSeries = false
                            seriesCategoryList.forEach { cat ->
                                if (cat.videoRating == 1) {
                                    cat.videoRating = 0
                                    catsToUpdateSeries.add(cat)
                                }
                            }

                            totalHiddenCategoriesSeries = ArrayList()

                            if (catsToUpdateSeries.isNotEmpty()) {
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateSeries
                                        .chunked(500)

                                } else {
                                    catsToUpdateSeries
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunk ->
                                    appDatabase.seriesCategoryDao()
                                        .updateSelectedData(chunk)
                                }

                                viewModelSeries.updatePasswordStatusRecords()
                            }
                            withContext(Dispatchers.Main) {
                                binding?.tvShowHideAll?.text = getString(R.string.hide_all)

                                dragAndDropCategoriesAdapterLive?.setData(
                                    ArrayList(seriesCategoryList),
                                    currentlyAppliedOrderId
                                )

                            }
                        } else {
                            // hide all
                            seriesCategoryList.forEach { cat ->
                                if (!isSeriesLocked(
                                        cat,
                                        viewModelSeries,
                                        userHashPassword,
                                        isNeedToObserve = false
                                    )
                                ) {
                                    cat.videoRating = 1
                                    catsToUpdateSeries.add(cat)
                                }
                            }

                            if (catsToUpdateSeries.isNotEmpty()) {
                                areAllCategoriesHiddenInSeries = true
                                val chunks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    catsToUpdateSeries
                                        .chunked(500)

                                } else {
                                    catsToUpdateSeries
                                        .windowed(500, 500, true)
                                }
                                chunks.forEach { chunkS ->
                                    appDatabase.seriesCategoryDao().updateSelectedData(
                                        chunkS
                                    )
                                }

                                viewModelSeries.updatePasswordStatusRecords()

                                withContext(Dispatchers.Main) {
                                    binding?.tvShowHideAll?.text = getString(R.string.show_all)
                                    dragAndDropCategoriesAdapterLive?.setData(
                                        ArrayList(seriesCategoryList),
                                        currentlyAppliedOrderId
                                    )

                                }

                            }
                        }
                    }
                    // Runs only after every flagged tab has finished. If a step above throws, this
                    // line is not reached and the button stays unclickable.
                    withContext(Dispatchers.Main)
                    {
                        binding?.btnShowHideAll?.isClickable = true
                    }

                }

            } catch (e: Exception) {

            }

        }

        binding?.btnSave?.setOnClickListener {
            showConfirmationDialog("save")
        }

        // The label depends on which tab is focused, so it is recomputed after every tab switch.
        binding?.tabbLive?.setOnClickListener {
            currentFocusLiveTab()
            setShowHideButtonText()
        }

        binding?.tabbMovies?.setOnClickListener {
            currentFocusMoviesTab()
            setShowHideButtonText()
        }

        binding?.tabbSeries?.setOnClickListener {
            currentFocusSeriesTab()
            setShowHideButtonText()

        }

    }

    /**
     * Needs dragAndDropCategoriesAdapterLive and rvCategoriesLive to be set first; the !!
     * operators throw otherwise.
     */
    private fun setupLiveDragHelper() {
        val dragCallback = object : DpadDragHelper.DragCallback {
            override fun onDragStarted(viewHolder: RecyclerView.ViewHolder) {
                // setDragging is called outside the try, so the dragging state changes even if the
                // visual steps throw.
                setDragging(true)
                try {
                    if (viewHolder is DragAndDropCategoriesAdapter.DragAndDropViewHolder) {
                        // Kept so onDragStopped resets the same holder. A holder of another type
                        // leaves the previous value in place.
                        selectedViewHolder = viewHolder
                        selectedViewHolder?.dragArrow?.visibility = View.VISIBLE

                        // The dragged card grows 3% in width and 7% in height. onDragStopped
                        // scales it back to 1.
                        performScaleXAnimation(1.03f, selectedViewHolder?.container)
                        performScaleYAnimation(1.07f, selectedViewHolder?.container)
                        makeCurrentViewSelectedFully(true)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onDragStopped(fromUser: Boolean) {
                setDragging(false)
                try {


                    selectedViewHolder?.dragArrow?.visibility = View.GONE

                    performScaleXAnimation(1f, selectedViewHolder?.container)
                    performScaleYAnimation(1f, selectedViewHolder?.container)
                    // Moves focus back to the dropped card so D-pad navigation continues from it.
                    selectedViewHolder?.containerCategory?.requestFocus()
                    makeCurrentViewSelectedFully(false)

                } catch (e: Exception) {
                }
            }
        }

        // Create the drag helper with our adapter
        val helper = DpadDragHelper(dragAndDropCategoriesAdapterLive!!, dragCallback)

        // Stored in a field so the helper stays reachable after this method returns.
        dragHelperLive = helper

        helper.attachToRecyclerView(binding?.rvCategoriesLive!!)
    }

    /**
     * Each call adds another item decoration, so spacing would stack if this ran more than once.
     */
    private fun setupLiveRecyclerviewForOneTime() {
        binding?.rvCategoriesLive?.run {
            val spacing =
                resources?.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)
            val edgeSpacing =
                binding?.rvCategoriesLive?.resources?.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
            addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    spacing!!,
                    edgeSpacing!!
                )
            )
        }

        binding?.rvCategoriesLive?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            // Lays out extra content before the start equal to half the list width, and none after
            // the end. For example, a list 1920 px wide gets 960 px.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvCategoriesLive!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        val focusSearch = (com.rubensousa.dpadrecyclerview.ParentAlignment(
            com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN,
            0,
            0.5f,
            false,
            false
        ))
        val focusSearchDown = (com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f, false, false, false))

        binding?.rvCategoriesLive?.setParentAlignment(
            focusSearch,
            true
        )
        binding?.rvCategoriesLive?.setChildAlignment(
            focusSearchDown,
            true
        )

        // One interpolator instance is reused for every smooth scroll.
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesLive?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                // UNDEFINED_DURATION lets RecyclerView compute the scroll duration from the
                // distance.
                return RecyclerView.UNDEFINED_DURATION
            }

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return interpolator
            }
        })
        // Only holds while the list's own size does not depend on its item count.
        binding?.rvCategoriesLive?.setHasFixedSize(true)
        binding?.rvCategoriesLive?.setFocusOutAllowed(
            false,
            false
        )
        // The two flags are swapped for right-to-left locales.
        if (!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesLive?.setFocusOutSideAllowed(
                true,
                false
            )
        } else {
            binding?.rvCategoriesLive?.setFocusOutSideAllowed(
                false,
                true
            )
        }


        binding?.rvCategoriesLive?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        })
    }
}
