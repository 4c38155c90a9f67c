// Stand-in for the DpadRecyclerView library (com.rubensousa.dpadrecyclerview:dpadrecyclerview), which no registry
// serves here. A small working replacement written from the app's calls: a RecyclerView that keeps a selected
// position, moves it with the D-pad, focuses the selected item, aligns it to a keyline (ParentAlignment +
// ChildAlignment), smooth-scrolls with the given SmoothScrollByBehavior, lays out extra space from an
// ExtraLayoutSpaceStrategy, lets focus leave only where setFocusOutAllowed/setFocusOutSideAllowed say, and
// tells OnViewHolderSelectedListener / OnLayoutCompletedListener.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class DpadRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /** Told after each layout pass. */
    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    /** Duration and interpolator of the smooth scrolls the D-pad starts. */
    interface SmoothScrollByBehavior {
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int
        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator?
    }

    private val layoutCompletedListeners = ArrayList<OnLayoutCompletedListener>()
    private val selectionListeners = ArrayList<OnViewHolderSelectedListener>()
    private var parentAlignment = ParentAlignment()
    private var childAlignment = ChildAlignment()
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null
    private var extraLayoutSpaceStrategy: ExtraLayoutSpaceStrategy? = null
    private var focusOutFront = true
    private var focusOutBack = true
    private var focusOutSideFront = true
    private var focusOutSideBack = true
    private var smoothFocusChanges = true
    private var maxPendingAlignments = Int.MAX_VALUE
    private var pendingAlignments = 0
    private var gravity = Gravity.TOP or Gravity.START
    private var selectedPosition = NO_POSITION
    private var pendingSelection = NO_POSITION
    private val pivotLayoutManager: PivotLayoutManager

    init {
        val orientation = attrs?.getAttributeIntValue(ANDROID_NS, "orientation", VERTICAL) ?: VERTICAL
        val spanCount = attrs?.getAttributeIntValue(APP_NS, "spanCount", 1) ?: 1
        pivotLayoutManager = PivotLayoutManager(context, maxOf(1, spanCount), orientation)
        layoutManager = pivotLayoutManager
        isFocusable = true
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
    }

    /**
     * In this stub the layout manager is a GridLayoutManager subclass, so casts to
     * GridLayoutManager or LinearLayoutManager succeed. The library's own PivotLayoutManager
     * extends RecyclerView.LayoutManager directly, so such casts fail there.
     */
    private inner class PivotLayoutManager(context: Context, spanCount: Int, orientation: Int) :
        GridLayoutManager(context, spanCount, orientation, false) {

        override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
            val strategy = extraLayoutSpaceStrategy
            if (strategy == null) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace)
                return
            }
            extraLayoutSpace[0] = strategy.calculateStartExtraLayoutSpace(state)
            extraLayoutSpace[1] = strategy.calculateEndExtraLayoutSpace(state)
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            val count = state.itemCount
            if (count == 0) {
                selectedPosition = NO_POSITION
            } else if (pendingSelection != NO_POSITION) {
                val target = pendingSelection.coerceIn(0, count - 1)
                pendingSelection = NO_POSITION
                post { select(target, smooth = false, requestFocus = hasFocus()) }
            } else if (selectedPosition == NO_POSITION || selectedPosition >= count) {
                selectedPosition = if (selectedPosition >= count) count - 1 else 0
                post { notifySelected(selectedPosition) }
            }
            for (listener in ArrayList(layoutCompletedListeners)) {
                listener.onLayoutCompleted(state)
            }
        }

        override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
            return null
        }
    }

    // ---- configuration -----------------------------------------------------------------------

    fun setParentAlignment(alignment: ParentAlignment, smooth: Boolean = false) {
        parentAlignment = alignment
        realign(smooth)
    }

    fun setChildAlignment(alignment: ChildAlignment, smooth: Boolean = false) {
        childAlignment = alignment
        realign(smooth)
    }

    /** Whether focus may leave the list past its first item ([throughFront]) or its last item ([throughBack]). */
    fun setFocusOutAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutFront = throughFront
        focusOutBack = throughBack
    }

    /** The same across the list's other axis (left/right of a vertical list, up/down of a horizontal one). */
    fun setFocusOutSideAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutSideFront = throughFront
        focusOutSideBack = throughBack
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    fun setExtraLayoutSpaceStrategy(strategy: ExtraLayoutSpaceStrategy?) {
        extraLayoutSpaceStrategy = strategy
        pivotLayoutManager.requestLayout()
    }

    fun setSmoothScrollMaxPendingAlignments(max: Int) {
        maxPendingAlignments = max
    }

    /** Lets the layout manager prefetch items ahead of a scroll (RecyclerView's item prefetch). */
    fun setItemPrefetchEnabled(enabled: Boolean) {
        layoutManager?.isItemPrefetchEnabled = enabled
    }

    fun setSmoothFocusChangesEnabled(enabled: Boolean) {
        smoothFocusChanges = enabled
    }

    /** Where the items sit across the list's other axis when they don't fill it. */
    fun setGravity(gravity: Int) {
        this.gravity = gravity
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        applyGravity()
    }

    private fun applyGravity() {
        // Only vertical lists are shifted in this stub, so a vertical gravity on a horizontal list
        // has no effect. The library applies gravity across the other axis for either orientation.
        if (pivotLayoutManager.orientation != VERTICAL || childCount == 0) return
        val horizontal = Gravity.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
        val available = width - paddingLeft - paddingRight
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val free = available - child.width
            if (free <= 0) continue
            val left = when (horizontal) {
                Gravity.RIGHT -> paddingLeft + free
                Gravity.CENTER_HORIZONTAL -> paddingLeft + free / 2
                else -> child.left
            }
            child.offsetLeftAndRight(left - child.left)
        }
    }

    // ---- listeners ---------------------------------------------------------------------------

    fun addOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutCompletedListeners.add(listener)
    }

    fun removeOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutCompletedListeners.remove(listener)
    }

    fun addOnViewHolderSelectedListener(listener: OnViewHolderSelectedListener) {
        selectionListeners.add(listener)
    }

    fun removeOnViewHolderSelectedListener(listener: OnViewHolderSelectedListener) {
        selectionListeners.remove(listener)
    }

    // ---- selection ---------------------------------------------------------------------------

    fun getSelectedPosition(): Int = selectedPosition

    /** Selects [position] and aligns it at once (focusing it when the list has focus). */
    fun setSelectedPosition(position: Int) {
        val count = adapter?.itemCount ?: 0
        if (count == 0 || isComputingLayout || isLayoutRequested && childCount == 0) {
            pendingSelection = position
            requestLayout()
            return
        }
        select(position.coerceIn(0, count - 1), smooth = false, requestFocus = hasFocus())
    }

    /** Selects [position] with a smooth scroll. */
    fun setSelectedPositionSmooth(position: Int) {
        val count = adapter?.itemCount ?: 0
        if (count == 0) {
            pendingSelection = position
            return
        }
        select(position.coerceIn(0, count - 1), smooth = true, requestFocus = hasFocus())
    }

    private fun select(position: Int, smooth: Boolean, requestFocus: Boolean) {
        val changed = position != selectedPosition
        selectedPosition = position
        val view = pivotLayoutManager.findViewByPosition(position)
        if (view == null) {
            // Not laid out yet: bring it in, then align and focus it on the next pass.
            if (smooth) smoothScrollToPosition(position) else scrollToPosition(position)
            post {
                pivotLayoutManager.findViewByPosition(position)?.let {
                    alignTo(it, smooth)
                    if (requestFocus) it.requestFocus()
                }
                if (changed) notifySelected(position)
            }
            return
        }
        if (requestFocus && !view.hasFocus()) view.requestFocus()
        alignTo(view, smooth)
        if (changed) notifySelected(position)
    }

    private fun notifySelected(position: Int) {
        if (position == NO_POSITION) return
        val holder = findViewHolderForAdapterPosition(position)
        for (listener in ArrayList(selectionListeners)) {
            listener.onViewHolderSelected(this, holder, position, 0)
        }
        // In this stub onViewHolderSelectedAndAligned fires as soon as the alignment scroll
        // starts, even for a smooth scroll that is still running. The library calls it once the
        // scroll that aligns the item has completed.
        if (holder != null) {
            for (listener in ArrayList(selectionListeners)) {
                listener.onViewHolderSelectedAndAligned(this, holder, position, 0)
            }
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        if (child == null) return
        val position = getChildAdapterPosition(child)
        if (position == NO_POSITION) return
        val changed = position != selectedPosition
        selectedPosition = position
        alignTo(child, smoothFocusChanges)
        if (changed) notifySelected(position)
    }

    override fun requestChildRectangleOnScreen(child: View, rect: android.graphics.Rect, immediate: Boolean): Boolean {
        // Scrolling is driven by the alignment, not by the default "make it visible" behaviour.
        return false
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: android.graphics.Rect?): Boolean {
        val position = if (selectedPosition != NO_POSITION) selectedPosition else 0
        val view = pivotLayoutManager.findViewByPosition(position)
        if (view != null && view.requestFocus(direction, previouslyFocusedRect)) return true
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    // ---- alignment ---------------------------------------------------------------------------

    private fun realign(smooth: Boolean) {
        if (selectedPosition == NO_POSITION) return
        pivotLayoutManager.findViewByPosition(selectedPosition)?.let { alignTo(it, smooth) }
    }

    private fun alignTo(view: View, smooth: Boolean) {
        val vertical = pivotLayoutManager.orientation == VERTICAL
        val size = if (vertical) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight
        if (size <= 0) return
        val start = if (vertical) paddingTop else paddingLeft
        val keyline = start + parentAlignment.keyline(size)
        val childStart = if (vertical) view.top else view.left
        val childSize = if (vertical) view.height else view.width
        val anchor = childStart + childAlignment.anchor(
            childSize,
            if (vertical) view.paddingTop else view.paddingLeft,
            if (vertical) view.paddingBottom else view.paddingRight
        )
        // ParentAlignment.preferKeylineOverEdge is never read in this stub, and
        // ChildAlignment.alignToBaseline does not change the anchor. The library honours both when
        // it computes the scroll.
        var delta = anchor - keyline
        // The edges named by the ParentAlignment stop the scroll where the list can't go further.
        val edge = parentAlignment.edge
        if (delta < 0 && (edge == ParentAlignment.Edge.MIN || edge == ParentAlignment.Edge.MIN_MAX)) {
            val back = if (vertical) computeVerticalScrollOffset() else computeHorizontalScrollOffset()
            delta = maxOf(delta, -back)
        }
        if (delta > 0 && (edge == ParentAlignment.Edge.MAX || edge == ParentAlignment.Edge.MIN_MAX)) {
            val range = if (vertical) computeVerticalScrollRange() - computeVerticalScrollExtent()
            else computeHorizontalScrollRange() - computeHorizontalScrollExtent()
            val offset = if (vertical) computeVerticalScrollOffset() else computeHorizontalScrollOffset()
            delta = minOf(delta, maxOf(0, range - offset))
        }
        if (delta == 0) return
        val dx = if (vertical) 0 else delta
        val dy = if (vertical) delta else 0
        if (!smooth || !isAttachedToWindow) {
            scrollBy(dx, dy)
            return
        }
        if (pendingAlignments >= maxPendingAlignments && scrollState == SCROLL_STATE_SETTLING) {
            stopScroll()
            scrollBy(dx, dy)
            return
        }
        val behavior = smoothScrollBehavior
        pendingAlignments++
        if (behavior == null) {
            smoothScrollBy(dx, dy)
        } else {
            smoothScrollBy(
                dx, dy,
                behavior.configSmoothScrollByInterpolator(dx, dy),
                behavior.configSmoothScrollByDuration(dx, dy)
            )
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) pendingAlignments = 0
    }

    // ---- D-pad -------------------------------------------------------------------------------

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN || focusedChild == null) return super.dispatchKeyEvent(event)
        val direction = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> return super.dispatchKeyEvent(event)
        }
        // Views inside the item (and the app's own key listeners) get the key first.
        if (focusedChild?.dispatchKeyEvent(event) == true) return true
        return moveSelection(direction)
    }

    /** Moves the selection one step in [direction]; false lets the focus leave the list. */
    private fun moveSelection(direction: Int): Boolean {
        val count = adapter?.itemCount ?: 0
        if (count == 0) return false
        val vertical = pivotLayoutManager.orientation == VERTICAL
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val spans = pivotLayoutManager.spanCount
        val current = if (selectedPosition == NO_POSITION) 0 else selectedPosition
        val mainAxis = if (vertical) direction == View.FOCUS_UP || direction == View.FOCUS_DOWN
        else direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT
        val forward = when (direction) {
            View.FOCUS_DOWN -> true
            View.FOCUS_UP -> false
            View.FOCUS_RIGHT -> !rtl
            else -> rtl
        }
        val target = if (mainAxis) {
            current + if (forward) spans else -spans
        } else {
            val column = current % spans
            if (spans > 1 && (if (forward) column < spans - 1 else column > 0)) current + if (forward) 1 else -1
            else NO_POSITION
        }
        if (target == NO_POSITION || target < 0 || target >= count) {
            val allowed = if (mainAxis) (if (forward) focusOutBack else focusOutFront)
            else (if (forward) focusOutSideBack else focusOutSideFront)
            if (!allowed) return true
            val next = focusedChild?.findFocus()?.let {
                android.view.FocusFinder.getInstance().findNextFocus(rootView as? android.view.ViewGroup, it, direction)
            }
            if (next != null && !isAncestorOf(next)) {
                next.requestFocus(direction)
                return true
            }
            return false
        }
        select(target, smooth = true, requestFocus = true)
        return true
    }

    private fun isAncestorOf(view: View): Boolean {
        var parent = view.parent
        while (parent != null) {
            if (parent === this) return true
            parent = parent.parent
        }
        return false
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val found = super.focusSearch(focused, direction)
        if (focused == null || found == null || isAncestorOf(found)) return found
        // Focus would leave the list: only where it's allowed.
        val vertical = pivotLayoutManager.orientation == VERTICAL
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val mainAxis = if (vertical) direction == View.FOCUS_UP || direction == View.FOCUS_DOWN
        else direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT
        val forward = when (direction) {
            View.FOCUS_DOWN -> true
            View.FOCUS_UP -> false
            View.FOCUS_RIGHT -> !rtl
            View.FOCUS_LEFT -> rtl
            else -> return found
        }
        val allowed = if (mainAxis) (if (forward) focusOutBack else focusOutFront)
        else (if (forward) focusOutSideBack else focusOutSideFront)
        return if (allowed) found else focused
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        const val APP_NS = "http://schemas.android.com/apk/res-auto"
    }
}
