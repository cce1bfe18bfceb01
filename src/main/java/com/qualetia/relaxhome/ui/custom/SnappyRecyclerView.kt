/*
 * A horizontal RecyclerView that snaps so that one item ends up centered on the device screen,
 * both when a fling starts and when scrolling settles. Both paths take the first and last visible
 * items. They compute dxRight, the scroll that centers the last item, and dxLeft, the scroll that
 * centers the first item, then call smoothScrollBy with one of them. Every method requires a
 * LinearLayoutManager and throws on the cast otherwise.
 */
package com.qualetia.relaxhome.ui.custom

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SnappyRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Returns RecyclerView.NO_POSITION when no item is fully visible.
     */
    fun getFirstVisibleItemPosition(): Int {
        val layoutManager = layoutManager as LinearLayoutManager
        return layoutManager.findFirstCompletelyVisibleItemPosition()
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        val linearLayoutManager = layoutManager as LinearLayoutManager
        // This is the whole device width, not this view's width, so the centering math assumes the
        // list spans the screen.
        val deviceScreenWidth = Resources.getSystem().displayMetrics.widthPixels
        val lastVisibleItem: View? = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition())
        val firstVisibleItem: View? = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition())

        // super.fling is never called, so returning false here means no fling happens at all.
        if (lastVisibleItem == null || firstVisibleItem == null) return false

        // Example: screen 1080 and item width 600 give leftMargin 240 and rightMargin 840. With
        // the last item's left at 700, dxRight is 460, which moves its left edge to 240. With the
        // first item's right at 300, dxLeft is 540, and scrolling by -540 moves its right edge to
        // 840.
        val leftMargin = (deviceScreenWidth - lastVisibleItem.width) / 2
        val rightMargin = (deviceScreenWidth - firstVisibleItem.width) / 2 + firstVisibleItem.width

        val x1 = lastVisibleItem.left
        val x2 = firstVisibleItem.right

        val dxRight = x1 - leftMargin
        val dxLeft = rightMargin - x2

        // For slow flings under 1000 px/s, position picks the target: if the last item starts past
        // the middle, the first item is centered; if the first item ends before the middle, the
        // last item is centered. Only when both straddle the middle does the fling direction
        // decide.
        if (Math.abs(velocityX) < 1000) {
            val middle = deviceScreenWidth / 2
            if (x1 > middle) {
                this.smoothScrollBy(-dxLeft, 0)
            } else if (x2 < middle) {
                this.smoothScrollBy(dxRight, 0)
            } else {
                if (velocityX > 0) {
                    this.smoothScrollBy(-dxLeft, 0)
                } else {
                    this.smoothScrollBy(dxRight, 0)
                }
            }
        } else {
            // Fast flings ignore position: positive velocity centers the last visible item, and
            // negative velocity centers the first. Returning true marks the fling as handled.
            if (velocityX > 0) {
                this.smoothScrollBy(dxRight, 0)
            } else {
                this.smoothScrollBy(-dxLeft, 0)
            }
        }
        return true

    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // On settle the same two snap cases apply, but when the middle lies between the first
        // item's right edge and the last item's left edge, nothing is scrolled.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val linearLayoutManager = layoutManager as LinearLayoutManager
            val deviceScreenWidth = Resources.getSystem().displayMetrics.widthPixels
            val lastVisibleItem: View? = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition())
            val firstVisibleItem: View? = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition())

            if (lastVisibleItem == null || firstVisibleItem == null) return

            val leftMargin = (deviceScreenWidth - lastVisibleItem.width) / 2
            val rightMargin = (deviceScreenWidth - firstVisibleItem.width) / 2 + firstVisibleItem.width

            val x1 = lastVisibleItem.left
            val x2 = firstVisibleItem.right

            val dxRight = x1 - leftMargin
            val dxLeft = rightMargin - x2

            val middle = deviceScreenWidth / 2
            if (x1 > middle) {
                this.smoothScrollBy(-dxLeft, 0)
            } else if (x2 < middle) {
                this.smoothScrollBy(dxRight, 0)
            }
        }
    }
}
