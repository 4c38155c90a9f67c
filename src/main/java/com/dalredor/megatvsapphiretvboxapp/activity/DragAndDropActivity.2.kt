package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Switches between tabs 0 (live), 1 (movies) and 2 (series), showing at most one category list at
 * a time.
 */
class DragAndDropActivity : BaseActivity() {
    private var binding: ActivityDragAndDropBinding? = null

    private var currentlyFocusedTabIndex: Int = 0

    // 0: livetv
    // 1: movies
    // 2: series

    private var totalHiddenCountInLive: Int = 0
    private var totalHiddenCountInMovies: Int = 0



    private fun currentFocusLiveTab() {
        // The block runs on the main thread after this method returns, so the view updates below
        // are made on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {

            //check hidden categories are there or not to show HINT
            var isHiddenCategoriesLive = false
            withContext(Dispatchers.IO) {
                isHiddenCategoriesLive = totalHiddenCountInLive > 0
            }
            // The hint shows only for a positive count; zero or a negative count hides it.
            if (isHiddenCategoriesLive) {
                showHint()
            } else {
                hideHint()
            }


            // Set before setShowHideButtonText() runs at the end of this block.
            currentlyFocusedTabIndex = 0
            binding?.tvHiddenItensCount?.text =
                getString(R.string.total_hidden_item_s, totalHiddenCountInLive.toString())

            // The focused tab gets the highlight selector and the other two go back to the plain
            // one, so only one tab looks selected.
            binding?.tabbLive?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
            binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbLive?.requestFocus()

            // The loading container is hidden in both branches. With an empty list, every list is
            // hidden and only the no-record message shows.
            if (getLiveCategoryList().isNotEmpty()) {
                binding?.tvNoRecordFound?.visibility = View.GONE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.VISIBLE
                binding?.rvCategoriesMovies?.visibility = View.GONE
                binding?.rvCategoriesSeries?.visibility = View.GONE
            } else {
                binding?.tvNoRecordFound?.visibility = View.VISIBLE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.GONE
                binding?.rvCategoriesMovies?.visibility = View.GONE
                binding?.rvCategoriesSeries?.visibility = View.GONE
            }
            setShowHideButtonText()
        }
    }

    private fun currentFocusMoviesTab() {
        lifecycleScope.launch(Dispatchers.Main) {
            //check hidden categories are there or not to show HINT
            var isHiddenCategoriesMovies = false
            withContext(Dispatchers.IO) {
                isHiddenCategoriesMovies = totalHiddenCountInMovies > 0
            }
            if (isHiddenCategoriesMovies) {
                showHint()
            } else {
                hideHint()
            }

            // 1 is the movies tab in the index mapping above.
            currentlyFocusedTabIndex = 1
            binding?.tvHiddenItensCount?.text =
                getString(R.string.total_hidden_item_s, totalHiddenCountInMovies.toString())

            binding?.tabbMovies?.setBackgroundResource(R.drawable.selector_titles_drag_drop_show_hide_categories)
            binding?.tabbLive?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbSeries?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            binding?.tabbMovies?.requestFocus()

            if (getMovieCategoryList().isNotEmpty()) {
                binding?.tvNoRecordFound?.visibility = View.GONE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.GONE
                binding?.rvCategoriesMovies?.visibility = View.VISIBLE
                binding?.rvCategoriesSeries?.visibility = View.GONE
            } else {
                binding?.tvNoRecordFound?.visibility = View.VISIBLE
                binding?.containerLoading?.visibility = View.GONE
                binding?.rvCategoriesLive?.visibility = View.GONE
                binding?.rvCategoriesMovies?.visibility = View.GONE
                binding?.rvCategoriesSeries?.visibility = View.GONE
            }
            setShowHideButtonText()
        }

    }


}
