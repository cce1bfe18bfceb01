/*
 * Tests how LinearLayoutManagerTv inside an ExtendedRecyclerView steers focus in a horizontal row,
 * and how findDirectChild finds a view's top-level item. The shared row holds ten 200 px items and
 * is laid out 1000 px wide, so five children exist. smoothScrollBy is overridden to record each
 * requested dx in scrolls without moving anything. Item positions therefore stay fixed across
 * focus requests, and the recorded values show exactly what was asked for.
 */
package com.qualetia.relaxhome.ui.custom.list

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManagerTv
import androidx.recyclerview.widget.RecyclerView

import com.qualetia.relaxhome.start.AppRun
import com.qualetia.relaxhome.extentions.findDirectChild
import com.qualetia.relaxhome.ui.custom.ExtendedRecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusRulesTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private val scrolls = mutableListOf<Int>()

    /**
     * A 1000 px row of ten 200 px items, as the main screen's rows are made.
     */
    private val row = object : ExtendedRecyclerView(activity) {
        override fun smoothScrollBy(dx: Int, dy: Int) {
            // Records instead of scrolling, so children keep their positions between requests.
            scrolls += dx
        }
    }.apply {
        layoutManager = LinearLayoutManagerTv.horizontal(activity)
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 10
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                View(activity).apply { isFocusable = true; layoutParams = RecyclerView.LayoutParams(200, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(this, ViewGroup.LayoutParams(1000, 100))
        // Waits for layout: 1000 / 200 = 5 children fit.
        AppRun.waitFor { childCount == 5 }
    }

    private val layoutManager = row.layoutManager as LinearLayoutManagerTv

    @Test
    fun theFocusedItemIsScrolledToTheMiddle() {
        // Item 1 spans 200..400, so its centre of 300 against the row's middle of 500 gives -200.
        // Item 4's centre of 900 gives 400. The repeated request on the already focused item
        // records nothing.
        row.getChildAt(1).requestFocus()
        row.getChildAt(4).requestFocus()
        row.getChildAt(4).requestFocus()
        assertEquals(listOf(-200, 400), scrolls)
    }

    @Test
    fun forwardAndBackwardFocusStayOnTheirSideOfTheLastFocusedItem() {
        val focused = row.getChildAt(2).also { it.requestFocus() }
        // While the last focus is item 2, forward and backward searches from it give its
        // neighbours 3 and 1.
        assertSame(row.getChildAt(3), layoutManager.onInterceptFocusSearch(focused, View.FOCUS_FORWARD))
        assertSame(row.getChildAt(1), layoutManager.onInterceptFocusSearch(focused, View.FOCUS_BACKWARD))

        // With the last focus reset to 4, forward from 2 gives null while backward still gives
        // item 1 and RIGHT is not blocked. With it reset to 0, backward gives null.
        layoutManager.resetLastFocus(4)
        assertNull(layoutManager.onInterceptFocusSearch(focused, View.FOCUS_FORWARD))
        assertSame(row.getChildAt(1), layoutManager.onInterceptFocusSearch(focused, View.FOCUS_BACKWARD))
        assertSame(row.getChildAt(3), layoutManager.onInterceptFocusSearch(focused, View.FOCUS_RIGHT))
        layoutManager.resetLastFocus(0)
        assertNull(layoutManager.onInterceptFocusSearch(focused, View.FOCUS_BACKWARD))
    }

    @Test
    fun theDirectChildIsTheAncestorJustBelowTheView() {
        val text = TextView(activity)
        val item = FrameLayout(activity).apply { addView(text) }
        val list = FrameLayout(activity).apply { addView(item) }
        // Returns the child of list that contains the view, or the view itself when it is already
        // a direct child. It returns null for the list itself and for a view outside the list.
        assertSame(item, list.findDirectChild(text))
        assertSame(item, list.findDirectChild(item))
        assertNull(list.findDirectChild(list))
        assertNull(list.findDirectChild(TextView(activity)))
    }
}
