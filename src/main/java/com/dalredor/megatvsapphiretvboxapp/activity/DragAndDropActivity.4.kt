package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.ObjectAnimator
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DragAndDropCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DragAndDropActivity : BaseActivity() {
    private lateinit var liveCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    private lateinit var movieCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    private lateinit var seriesCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    internal var binding: ActivityDragAndDropBinding? = null
    private var colorAccordingToTheme = 0

    private var dragAndDropCategoriesAdapterMovies: DragAndDropCategoriesAdapter? = null
    private var dragAndDropCategoriesAdapterSeries: DragAndDropCategoriesAdapter? = null
    private var isDragging = false
    private var dragAndDropCategoriesAdapterLive: DragAndDropCategoriesAdapter? = null
    private var selectedViewHolder: DragAndDropCategoriesAdapter.DragAndDropViewHolder? = null
    private var currentlyFocusedTabIndex = 0
    /**
     * Position 0 is live, 1 movies and 2 series. Returns null when that type's adapter was never
     * created, and an empty list when reading items throws or the position is unknown.
     */
    internal fun getReOrderedListFromFragments(position: Int): List<LiveStreamCategoryIdDBModel>? {
        when (position) {
            0 -> {
                return try {
                    dragAndDropCategoriesAdapterLive?.getMutableItems()
                } catch (e: Exception) {
                    ArrayList()
                }
            }
            1 -> {
                return try {
                    dragAndDropCategoriesAdapterMovies?.getMutableItems()

                } catch (e: Exception) {
                    ArrayList()
                }

            }
            2 -> {
                return try {
                    dragAndDropCategoriesAdapterSeries?.getMutableItems()
                } catch (e: Exception) {
                    ArrayList()
                }
            }
            else -> {
                return ArrayList()
            }
        }
    }

    private fun handleBackPress() {
        // Android 13 and later use OnBackInvokedDispatcher, older versions use
        // OnBackPressedDispatcher; both paths end in onBackKeyPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                onBackKeyPressed()
            }
        } else {
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        onBackKeyPressed()
                    }
                })

        }
    }

    private fun hideHint() {
        binding?.tvHint?.visibility = View.GONE
    }

    // Checks for the uncategorised category ID of the given type
    internal fun isUncatCategoryAlreadyExists(playlistType: String): Boolean {
        when (playlistType) {
            "live" -> {
                liveCategoryList.forEach { category ->
                    if (category.liveStreamCategoryID.contains("-2")) {
                        return true
                    }
                }
            }

            "movies" -> {
                movieCategoryList.forEach { category ->
                    if (category.liveStreamCategoryID.contains("-3")) {
                        return true
                    }
                }
            }

            "series" -> {
                seriesCategoryList.forEach { category ->
                    if (category.liveStreamCategoryID.contains("-5")) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun loadCategoriesFromDB() {
        // Spinner shows on the main thread while the database read runs on IO; the list getters
        // are read only after that read returns.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.containerLoading?.visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                readCategoriesFromDb(this@DragAndDropActivity)
            }

            try {
                // An adapter is created only for a non-empty list, so an empty type keeps a null
                // adapter and returns null from getReOrderedListFromFragments.
                if (getLiveCategoryList().isNotEmpty()) {
                    dragAndDropCategoriesAdapterLive = DragAndDropCategoriesAdapter(
                        this@DragAndDropActivity, "live", getLiveCategoryList(), lifecycleScope
                    )
                    binding?.rvCategoriesLive?.adapter = dragAndDropCategoriesAdapterLive
                    setupLiveDragHelper()
                }

                if (getMovieCategoryList().isNotEmpty()) {
                    dragAndDropCategoriesAdapterMovies = DragAndDropCategoriesAdapter(
                        this@DragAndDropActivity, "movies", getMovieCategoryList(), lifecycleScope
                    )
                    binding?.rvCategoriesMovies?.adapter = dragAndDropCategoriesAdapterMovies
                    setupMoviesDragHelper()
                }


                if (getSeriesCategoryList().isNotEmpty()) {
                    dragAndDropCategoriesAdapterSeries = DragAndDropCategoriesAdapter(
                        this@DragAndDropActivity, "series", getSeriesCategoryList(), lifecycleScope
                    )
                    binding?.rvCategoriesSeries?.adapter = dragAndDropCategoriesAdapterSeries
                    setupSeriesDragHelper()
                }

                binding?.btnSave?.visibility = View.VISIBLE

                binding?.containerLoading?.visibility = View.GONE

                binding?.tvNoRecordFound?.visibility = View.GONE


                currentFocusLiveTab()

                setShowHideButtonText()

            } catch (_: Exception) { }
        }
    }

    private fun makeCurrentViewSelectedFully(isSelected: Boolean) {
        // True shows the row in the focused style with white text and icon. False restores the
        // selector and theme colour, then returns focus to the row.
        if (isSelected) {
            selectedViewHolder?.getContainerCategory()
                ?.setBackgroundResource(R.drawable.shape_live_category_item_focused_multiscreen)
            selectedViewHolder?.getContainerEye()
                ?.setBackgroundResource(R.drawable.shape_live_category_item_focused_multiscreen)
            selectedViewHolder?.getTv_cat_name()
                ?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            selectedViewHolder?.getEyeIcon()
                ?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
        } else {
            selectedViewHolder?.getContainerCategory()
                ?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            selectedViewHolder?.getContainerEye()
                ?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            selectedViewHolder?.getTv_cat_name()?.setTextColor(colorAccordingToTheme)
            selectedViewHolder?.getEyeIcon()?.setColorFilter(colorAccordingToTheme)
            selectedViewHolder?.getContainerCategory()?.requestFocus()
        }
    }

    internal fun notifyFullAdapterInCurrentPage() {
        try {
            // Only the adapter of the focused tab is refreshed; the other tabs keep their current
            // views.
            when (currentlyFocusedTabIndex) {
                0 -> dragAndDropCategoriesAdapterLive?.notifyDataSetChanged()
                1 -> dragAndDropCategoriesAdapterMovies?.notifyDataSetChanged()
                2 -> dragAndDropCategoriesAdapterSeries?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
    }

    private fun onBackKeyPressed() {
        // While dragging, back only stops the drag and keeps the screen open; a second back
        // finishes it.
        if (isDragging) {
            try {
                stopDragging()
            } catch (_: Exception) {
            }
        } else {
            finish()
        }
    }

    private fun performScaleXAnimation(newPowerScaleValue: Float, view: View?) {
        view?.let {
            // A single target value animates from the view's current scaleX, so repeated calls
            // chain smoothly over 150 ms. A null view does nothing.
            val viewAnim = ObjectAnimator.ofFloat(
                it, "scaleX", newPowerScaleValue
            )
            viewAnim.duration = 150L
            viewAnim.start()
        }
    }

    private fun performScaleYAnimation(newPowerScaleValue: Float, view: View?) {
        view?.let {
            // Same as the scaleX animation, applied to scaleY.
            val viewAnim = ObjectAnimator.ofFloat(
                it, "scaleY", newPowerScaleValue
            )
            viewAnim.duration = 150L
            viewAnim.start()
        }
    }
}
