package com.qualetia.relaxhome.extentions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothSnapToPosition(
    position: Int,
    snapMode: Int = LinearSmoothScroller.SNAP_TO_ANY
) {
    // The same snap mode sets both axes, so the target lines up with the start, end or any edge
    // whichever way the list runs.
    val smoothScroller = object : LinearSmoothScroller(this.context) {
        override fun getVerticalSnapPreference(): Int = snapMode
        override fun getHorizontalSnapPreference(): Int = snapMode
    }
    smoothScroller.targetPosition = position
    // Does nothing when no layout manager is attached.
    layoutManager?.startSmoothScroll(smoothScroller)
}

fun RecyclerView.smoothCenterToPosition(
    position: Int
) {
    // Throws unless the layout manager is a LinearLayoutManager.
    val manager = layoutManager as LinearLayoutManager
    val offset = (manager.findLastVisibleItemPosition() - manager.findFirstVisibleItemPosition()) / 2
    // A smooth scroll stops once its target shows at the nearer edge, so the target is offset items
    // past the position in the direction of travel, which leaves the position in the middle.
    val target = if (position > manager.findFirstVisibleItemPosition() + offset) position + offset else position - offset
    smoothScrollToPosition(target.coerceAtMost(manager.itemCount - 1).coerceAtLeast(0))
}
