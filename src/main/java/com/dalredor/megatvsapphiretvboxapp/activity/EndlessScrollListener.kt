package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener for the multi-screen category and channel lists: once the last visible item
 * comes within visibleThreshold items of the end of the list, onLoadMore is called with the
 * current item count (once per growth of the list).
 */
abstract class EndlessScrollListener(private val visibleThreshold: Int) : RecyclerView.OnScrollListener() {

    private var previousTotalItemCount = 0

    abstract fun onLoadMore(totalItemsCount: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager ?: return
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = when (layoutManager) {
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> {
                val last = if (layoutManager.childCount > 0) layoutManager.getChildAt(layoutManager.childCount - 1) else null
                if (last != null) layoutManager.getPosition(last) else RecyclerView.NO_POSITION
            }
        }
        if (totalItemCount < previousTotalItemCount) previousTotalItemCount = 0
        if (totalItemCount > previousTotalItemCount && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            previousTotalItemCount = totalItemCount
            onLoadMore(totalItemCount)
        }
    }
}
