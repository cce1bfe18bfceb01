/*
 * Remembers the adapter position that last held focus in a RecyclerView. It uses that position to
 * choose where focus lands when it enters the list and to filter forward and backward focus
 * searches inside it. Owners feed positions in through handleRequestChildFocus or
 * setLastFocusedItemPosition, and forward the list's focus entry, addFocusables and focus-search
 * calls to the public methods. With no remembered position, the first child holding something
 * focusable is used instead. Every path that reads the layout manager throws IllegalStateException
 * when none is set.
 */
package com.qualetia.relaxhome.ui.custom.list

import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.qualetia.relaxhome.extentions.findDirectChild

open class ListContentFocusabilityHelper(private val recyclerView: RecyclerView) {

    /**
     * Re-read on every access, so it throws if the layout manager is removed later.
     */
    private val layoutManagerRequired: RecyclerView.LayoutManager
        get() = recyclerView.layoutManager
                ?: throw IllegalStateException("ListContentFocusabilityHelper requires recyclerView's layoutManager to operate")

    /**
     * Null means no item position is known.
     */
    private var lastFocusedPosition: Int? = null

    fun setLastFocusedItemPosition(position: Int?) {
        lastFocusedPosition = position
    }

    /**
     * @return true if descendant was focused
     */
    fun handleRequestFocusInDescendant(): Boolean {
        return handleDescendantFocusForLastFocusedItem()
    }

    private fun handleDescendantFocusForLastFocusedItem(): Boolean {
        val lastFocusedPosition = lastFocusedPosition
        val itemCount = layoutManagerRequired.itemCount
        val viewToFocus = findViewForDescendantFocus(lastFocusedPosition)
        // Only an in-range position takes the deferred path, and it reports false even if focus
        // lands later. With itemCount 10 and position 12, the view is null, so the method just
        // returns false.
        if (viewToFocus == null && lastFocusedPosition != null && itemCount != 0 && IntRange(0, itemCount - 1).contains(lastFocusedPosition)) {
            // The item is not laid out yet: scroll to it and focus it after layout
            recyclerView.scrollToPosition(lastFocusedPosition)
            // If the view is still missing when this posted block runs, nothing is focused.
            recyclerView.post {
                findViewForDescendantFocus(lastFocusedPosition)?.requestFocus()
            }
            return false
        }
        // The requestFocus result is passed through, so a view that refuses focus yields false.
        return if (viewToFocus != null) viewToFocus.requestFocus() else false
    }

    /**
     * It is used called when given recyclerView haven't focus.
     *
     * @return True if views for focus search was added, false otherwise
     */
    fun onAddFocusables(views: ArrayList<View>, direction: Int): Boolean {
        // Only when focus is outside the list does it add exactly one entry point: the remembered
        // item's view, the first child holding something focusable, or the list itself.
        if (!recyclerView.hasFocus()) {
            val lastFocusedItemPosition = lastFocusedPosition
            // Fails early when no layout manager is set
            layoutManagerRequired.itemCount

            val view = if (lastFocusedItemPosition == null) {
                findFirstChildWithFocusableChild(recyclerView)
            } else {
                // A remembered position that is not attached yields null, so the list itself is
                // added.
                layoutManagerRequired.findViewByPosition(lastFocusedItemPosition)
            }

            if (view != null) {
                views.add(view)
            } else {
                //Add recyclerView otherwise.
                views.add(recyclerView)
            }
            return true
        }
        return false
    }

    /**
     * It is called when given recyclerView have focus.
     *
     * @return View object to focus if found, null otherwise
     */
    fun onInterceptFocusSearch(focused: View?, direction: Int): View? {
        return focusSearchInside(focused, direction)
    }

    fun handleRequestChildFocus(position: Int) {
        lastFocusedPosition = position
    }

    private fun focusSearchInside(focused: View?, direction: Int): View? {
        // Using the list as the root keeps the search inside the list; a null result leaves the
        // search to the caller.
        val nextFocus = FocusFinder.getInstance().findNextFocus(recyclerView, focused, direction)
        return if (nextFocus != null && isValidNextFocus(nextFocus, direction)) {
            nextFocus
        } else {
            null
        }
    }

    private fun isValidNextFocus(nextFocus: View?, direction: Int): Boolean {
        var directionValid = true
        // Only FOCUS_FORWARD and FOCUS_BACKWARD are filtered; arrow directions always pass.
        when (direction) {
            View.FOCUS_BACKWARD -> directionValid = isValidNextFocusInternal(nextFocus, false)
            View.FOCUS_FORWARD -> directionValid = isValidNextFocusInternal(nextFocus, true)
        }
        return directionValid
    }

    /**
     * Example: with the last focused position 5, a forward candidate at position 4 is rejected,
     * while 5 or 6 is accepted. Both a null remembered position and a candidate under no direct
     * child are rejected.
     */
    private fun isValidNextFocusInternal(nextFocus: View?, isForward: Boolean): Boolean {
        val lastFocusedPosition = lastFocusedPosition
        return if (lastFocusedPosition != null) {
            val child = recyclerView.findDirectChild(nextFocus)
            val valid: Boolean?
            if (child == null) {
                valid = null
            } else {
                val layoutManager = layoutManagerRequired
                val position = layoutManager.getPosition(child)
                valid = if (isForward) position >= lastFocusedPosition else position <= lastFocusedPosition
            }
            valid ?: false
        } else {
            false
        }
    }

    /**
     * Find view to set focus on.
     *
     * @param lastPosition adapterPosition
     * @return view to call "requestFocus()" on, null otherwise
     */
    private fun findViewForDescendantFocus(lastPosition: Int?): View? {
        val view = if (lastPosition == null) {
            val focusTarget = findFirstChildWithFocusableChild(recyclerView)
            // The comparison with the list covers overrides of findFirstChildWithFocusableChild
            // that return the list itself.
            if (focusTarget == recyclerView) null else focusTarget
        } else {
            layoutManagerRequired.findViewByPosition(lastPosition)
        }
        return view
    }

    /**
     * The default implementation scans attached children in child order and returns the first
     * whose hasFocusable() is true, or null.
     */
    protected open fun findFirstChildWithFocusableChild(view: ViewGroup): View? {
        return view.children.firstOrNull { it.hasFocusable() }
    }

    private fun scrollToPositionAndGetViewForDescendantFocusIfReady(position: Int): View? {
        recyclerView.scrollToPosition(position)
        val view = layoutManagerRequired.findViewByPosition(position)
        if (view == null) {
            lastFocusedPosition = position
            recyclerView.post {
                val lastVisibleChild = layoutManagerRequired.findViewByPosition(lastFocusedPosition ?: 0)
                lastVisibleChild?.requestFocus()
            }
        }
        return view
    }
}
