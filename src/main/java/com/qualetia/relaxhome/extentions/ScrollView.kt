package com.qualetia.relaxhome.extentions

import android.graphics.Rect
import android.view.View
import android.widget.ScrollView
import kotlin.math.max
import kotlin.math.min

fun ScrollView.scrollToDescendantCenter(child: View) {
    // Centres vertically when vertical scrolling is possible, otherwise horizontally; e.g. child
    // 400..600 in a 300-tall view scrolls to 350.
    if (canScrollVertically(-1) || canScrollVertically(1)) {
        smoothScrollTo(0, (child.top + child.bottom - height) / 2)
    } else {
        smoothScrollTo((child.left + child.right - width) / 2, 0)
    }
}

fun ScrollView.scrollToDescendantComp(child: View) {
    val tempRect = Rect()
    child.getDrawingRect(tempRect)
    // Moves the child's rect into this view's content coordinates so it compares with scrollY.
    offsetDescendantRectToMyCoords(child, tempRect)
    val scrollDelta = computeScrollDeltaToGetChildRectOnScreen(tempRect)
    // A zero delta means the child is already on screen, so no scroll starts.
    if (scrollDelta != 0) {
        smoothScrollBy(0, scrollDelta)
    }
}

/**
 * Returns a positive delta to scroll down or a negative one to scroll up; rect must be in content
 * coordinates. Example: height 500, scrollY 0, no fading edge, rect 600..700 gives 200.
 */
fun ScrollView.computeScrollDeltaToGetChildRectOnScreen(rect: Rect): Int {
    if (childCount == 0) return 0

    val height: Int = this.height
    val screenTop: Int = scrollY
    val screenBottom: Int = screenTop + height
    val fadingEdge: Int = verticalFadingEdgeLength

    // leave room for top fading edge as long as rect isn't at very top
    val trueTop = if (rect.top > 0) screenTop + fadingEdge else screenTop

    // leave room for bottom fading edge as long as rect isn't at very bottom
    val trueBottom =
        if (rect.bottom < getChildAt(0).height) screenBottom - fadingEdge else screenBottom

    // Scrolls down only when the rect runs past the bottom while its top is still below the top
    // edge.
    return if (rect.bottom > trueBottom && rect.top > trueTop) {
        // need to move down to get it in view: move down just enough so
        // that the entire rectangle is in view (or at least the first
        // screen size chunk).
        val scrollDelta = if (rect.height() > height) {
            // just enough to get screen size chunk on
            rect.top - trueTop
        } else {
            // get entire rect at bottom of screen
            rect.bottom - trueBottom
        }
        // make sure we aren't scrolling beyond the end of our content
        min(scrollDelta, getChildAt(0).bottom - trueBottom)
    } else if (rect.top < trueTop && rect.bottom < trueBottom) {
        // need to move up to get it in view: move up just enough so that
        // entire rectangle is in view (or at least the first screen
        // size chunk of it).
        val scrollDelta = -if (rect.height() > height) {
            // just enough to get screen size chunk on
            trueBottom - rect.bottom
        } else {
            // get entire rect at top of screen
            trueTop - rect.top
        }
        // make sure we aren't scrolling any further than the top our content
        max(scrollDelta, -scrollY)
    } else {
        0
    }
}
