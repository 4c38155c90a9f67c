/*
 * Keeps one drag state: draggedPosition, which is NO_POSITION when no drag is running, and
 * keyTarget, the view that currently carries the key listener. attachToRecyclerView must run
 * before startDrag, because startDrag returns without effect while no RecyclerView is set. During
 * a drag each D-pad press swaps the item with its neighbour in the adapter's list, notifies the
 * RecyclerView, and then moves the key listener to whichever view ends up focused. A drag ends
 * either through centre/enter, which reports fromUser true, or through stopDrag(), which reports
 * false.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * Drag of a list item with the D-pad: startDrag picks up the item at a position, D-pad up/down
 * (left/right on a horizontal list) moves it one place at a time in the adapter's list, and
 * centre/enter or stopDrag drops it. The adapter hands over its list through DragAdapter; the
 * screen hears of the drag through DragCallback.
 */
class DpadDragHelper<T>(
    private val adapter: DragAdapter<T>,
    private val callback: DragCallback
) {

    /**
     * moveBy swaps entries of this list in place and then notifies the RecyclerView's adapter, so
     * it should be the very list that adapter shows.
     */
    interface DragAdapter<T> {
        fun getMutableItems(): MutableList<T>
    }

    interface DragCallback {
        fun onDragStarted(viewHolder: RecyclerView.ViewHolder)
        fun onDragStopped(fromUser: Boolean)
    }

    private var recyclerView: RecyclerView? = null
    /**
     * NO_POSITION means no drag; onKey ignores keys and stopDrag does nothing while it holds.
     */
    private var draggedPosition = RecyclerView.NO_POSITION
    /**
     * Remembered so its listener can be removed when focus moves to another view or the drag ends.
     */
    private var keyTarget: View? = null

    /**
     * A single listener instance is shared by every view it is attached to.
     */
    private val keyListener = View.OnKeyListener { _, keyCode, event -> onKey(keyCode, event) }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun startDrag(position: Int) {
        val rv = recyclerView ?: return
        // The position must be in range and its row must be laid out; an off-screen row has no
        // holder, so no drag starts.
        if (position < 0 || position >= adapter.getMutableItems().size) return
        val holder = rv.findViewHolderForAdapterPosition(position) ?: return
        draggedPosition = position
        listenOnFocusedView()
        callback.onDragStarted(holder)
    }

    fun stopDrag() {
        stopDrag(false)
    }

    private fun stopDrag(fromUser: Boolean) {
        // A repeated stop returns here, so onDragStopped is reported once per drag.
        if (draggedPosition == RecyclerView.NO_POSITION) return
        draggedPosition = RecyclerView.NO_POSITION
        keyTarget?.setOnKeyListener(null)
        keyTarget = null
        callback.onDragStopped(fromUser)
    }

    private fun listenOnFocusedView() {
        keyTarget?.setOnKeyListener(null)
        // Prefers the focused view inside the list and falls back to the dragged row's item view.
        val focused = recyclerView?.findFocus()
            ?: recyclerView?.findViewHolderForAdapterPosition(draggedPosition)?.itemView
        keyTarget = focused
        focused?.setOnKeyListener(keyListener)
    }

    private fun isVertical(): Boolean {
        val lm = recyclerView?.layoutManager ?: return true
        // With no layout manager, or one that scrolls neither way, the list counts as vertical.
        return lm.canScrollVertically() || !lm.canScrollHorizontally()
    }

    private fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        if (draggedPosition == RecyclerView.NO_POSITION) return false
        val vertical = isVertical()
        // A D-pad key across the list gives step 0; it is still consumed, so focus cannot leave
        // the row mid-drag. Other keys return false and pass through.
        val step = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> if (vertical) -1 else 0
            KeyEvent.KEYCODE_DPAD_DOWN -> if (vertical) 1 else 0
            KeyEvent.KEYCODE_DPAD_LEFT -> if (vertical) 0 else -1
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (vertical) 0 else 1
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // Both press and release are consumed, but the drop happens only on release.
                if (event.action == KeyEvent.ACTION_UP) stopDrag(true)
                return true
            }
            else -> return false
        }
        // Moves on ACTION_DOWN, so a held key, which repeats as further down events, moves the
        // item several places.
        if (event.action == KeyEvent.ACTION_DOWN && step != 0) moveBy(step)
        return true
    }

    private fun moveBy(step: Int) {
        val rv = recyclerView ?: return
        val items = adapter.getMutableItems()
        val from = draggedPosition
        val to = from + step
        // Example: with 5 items and the item at 4, a step of +1 gives 5, which is out of range, so
        // the key does nothing.
        if (to < 0 || to >= items.size) return
        // Swapping neighbours equals a one-place move, which matches notifyItemMoved(from, to).
        Collections.swap(items, from, to)
        draggedPosition = to
        rv.adapter?.notifyItemMoved(from, to)
        rv.scrollToPosition(to)
        // Posted so the holder at the new position exists after the layout pass.
        rv.post {
            val holder = rv.findViewHolderForAdapterPosition(to)
            val target = holder?.itemView?.findFocus() ?: holder?.itemView
            // Focus is moved only when it is not already inside the moved row. The child view with
            // keyTarget's id is preferred, then the row's focused child, then the row itself.
            if (holder != null && rv.findFocus()?.let { holder.itemView.findFocus() == it } != true) {
                // Focus follows the moved item to the same child view it had.
                (keyTarget?.id?.let { holder.itemView.findViewById<View>(it) } ?: target)?.requestFocus()
            }
            // The listener follows the newly focused view and is removed from the old one.
            listenOnFocusedView()
        }
    }
}
