/*
 * When a RecyclerView child takes focus, this works out a scroll distance that either centers the
 * focused view or places it at a fixed top offset. It then scrolls the list or an enclosing
 * NestedScrollView. Owners call handleRequestChildFocus from the list's child-focus callback and
 * handleViewFocusLoss when focus leaves. lastHandledFocusedPosition links the two calls, so
 * repeated focus requests for the same item scroll only once. Vertical mode measures the focused
 * descendant inside the item, while horizontal mode measures the whole item and always centers it.
 */
package com.qualetia.relaxhome.ui.custom.list

import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.qualetia.relaxhome.util.ThreadUtils
import kotlin.math.max
import kotlin.math.min

/**
 * Handle scrolling a RecyclerView or a child. All view is scrolled, not a single item. If vertical orientation and an ancestor is a
 * NestedScrollView then scroll that one, or else scroll the RecyclerView.
 */
open class ScrollToFocusHelper(val topFocusOffset: Int, private val orientation: Orientation) {

    var lastHandledFocusedPosition: Int? = null
    /**
     * topFocusOffset only selects centering versus offset mode; when it is non-negative, this
     * mutable value supplies the actual offset.
     */
    var realTopFocusOffset = topFocusOffset

    enum class Orientation {
        VERTICAL, HORIZONTAL
    }

    companion object {
        fun vertical(focusOffset: Int): ScrollToFocusHelper {
            return ScrollToFocusHelper(
                topFocusOffset = focusOffset,
                orientation = Orientation.VERTICAL
            )
        }

        fun vertical(): ScrollToFocusHelper {
            return ScrollToFocusHelper(
                topFocusOffset = -1,
                orientation = Orientation.VERTICAL
            )
        }

        /**
         * The offset is unused here, because horizontal distances always center.
         */
        fun horizontal() = ScrollToFocusHelper(topFocusOffset = 0, orientation = Orientation.HORIZONTAL)
    }

    /**
     * Scrolls to the focused child when its adapter position differs from the last handled one. A negative `topFocusOffset`
     * centers the item vertically, otherwise it is scrolled to the given px offset.
     */
    open fun handleRequestChildFocus(recyclerView: RecyclerView, child: View, focused: View?) {
        val childAdapterPosition = recyclerView.getChildAdapterPosition(child)
        // A null focused view skips the scroll and leaves the remembered position unchanged.
        if (focused != null) {
            if (lastHandledFocusedPosition != childAdapterPosition) {
                lastHandledFocusedPosition = childAdapterPosition
                scrollToViewIfFocusable(recyclerView, child, focused)
            }
        }
    }

    fun handleViewFocusLoss() {
        ThreadUtils.postOnUiThread {
            lastHandledFocusedPosition = null
        }
    }

    private fun scrollToViewIfFocusable(recyclerView: RecyclerView, view: View, focused: View) {
        val nestedScrollViewParent = getNestedScrollViewParent(recyclerView)

        val heightToScrollVertically =
            getVerticalScrollDistanceToFocusOnView(recyclerView, view, focused, nestedScrollViewParent != null)
        val widthToScrollHorizontally = getHorizontalScrollDistanceToFocusOnView(recyclerView, view)

        if (widthToScrollHorizontally != 0 || heightToScrollVertically != 0) {
            // Each mode yields zero on the other axis, so only one axis ever moves; a
            // NestedScrollView ancestor is used only outside horizontal mode.
            if (orientation != Orientation.HORIZONTAL && nestedScrollViewParent != null) {
                nestedScrollViewParent.smoothScrollBy(widthToScrollHorizontally, heightToScrollVertically) // only vertical
            } else {
                recyclerView.smoothScrollBy(widthToScrollHorizontally, heightToScrollVertically)
            }
        }
    }

    private fun getVerticalScrollDistanceToFocusOnView(
        parent: RecyclerView,
        view: View,
        focused: View,
        hasNestedScrollViewParent: Boolean
    ): Int {
        if (orientation != Orientation.VERTICAL) {
            return 0
        }
        val childTopOffset = findChildTopOffset(view, focused)
        // With a NestedScrollView ancestor, the item's top is taken in screen coordinates because
        // that ancestor scrolls the list; otherwise it is the item's top within the list.
        val viewTopOffset = findViewTopOffset(view, hasNestedScrollViewParent)
        // The cast requires MarginLayoutParams, which RecyclerView.LayoutParams extends.
        val topMargin = (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // start and end are the focused descendant's top and bottom.
        val start = viewTopOffset - view.scrollY - topMargin + childTopOffset
        val end = start + focused.height
        return if (topFocusOffset < 0) {
            findScrollDistanceToFocusCenter(start, end, parent.height)
        } else {
            findScrollDistanceToFocusOffset(realTopFocusOffset, start, end)
        }
    }

    private fun getHorizontalScrollDistanceToFocusOnView(parent: RecyclerView, view: View): Int {
        if (orientation != Orientation.HORIZONTAL) {
            return 0
        }
        val start = view.left - view.scrollX
        val end = start + view.width
        return findScrollDistanceToFocusCenter(start, end, parent.width)
    }

    /**
     * Example: container 1000, start 700, end 800. Then frameInsets is 450, frameStart is 250 and
     * scrollDown is 350, so it returns 250 and the start moves to 450, centered. With start -100
     * and end 0, frameStart is -550 and scrollUp -550 is returned.
     */
    private fun findScrollDistanceToFocusCenter(start: Int, end: Int, containerLength: Int): Int {
        val frameInsets = (containerLength - (end - start)) / 2
        val frameStart = start - frameInsets
        val scrollUp = min(0, frameStart)
        val scrollDown = max(0, end - frameInsets)
        return if (scrollUp == 0) min(frameStart, scrollDown) else scrollUp
    }

    /**
     * Example: offset 100, start 400, end 500 give frameStart 300 and scrollDown 400, so it
     * returns 300, which brings the top to 100.
     */
    private fun findScrollDistanceToFocusOffset(offset: Int, start: Int, end: Int): Int {
        val frameStart = start - offset
        val scrollUp = min(0, frameStart)
        val scrollDown = max(0, end - offset)
        return if (scrollUp == 0) min(frameStart, scrollDown) else scrollUp
    }

    /**
     * Calculates the y coordinate of the top of 'child' wrt the top of 'viewInAdapter',
     * up through it's parents to, but not including, 'viewInAdapter'.
     */
    private fun findChildTopOffset(viewInAdapter: View, child: View?): Int {
        var offset = 0
        var view = child
        // Example: a focused view at top 20 inside a container at top 30 in the item gives 50. If
        // viewInAdapter is not an ancestor, the walk sums tops up to the root.
        while (viewInAdapter != view && view != null) {
            offset += view.top
            view = view.parent as? View
        }
        return offset
    }

    private fun findViewTopOffset(view: View, hasNestedScrollViewParent: Boolean): Int {
        return when {
            hasNestedScrollViewParent -> {
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                location[1]
            }
            else -> {
                view.top
            }
        }
    }

    private fun getNestedScrollViewParent(view: View?): NestedScrollView? {
        // The start view itself counts, and the nearest NestedScrollView ancestor wins.
        return if (view is NestedScrollView) {
            view
        } else if (view != null) {
            getNestedScrollViewParent(view.parent as? View)
        } else {
            null
        }
    }
}
