/*
 * Passes a RecyclerView's focus callbacks to two helpers and uses their answers in place of
 * LinearLayoutManager's own focus handling. A ListContentFocusabilityHelper is created for
 * whichever RecyclerView is attached; it supplies focusables, intercepts focus searches and is
 * given each newly focused item's position. An optional ScrollToFocusHelper, fixed at
 * construction, is told of child focus requests and focus loss. The constructor is private, so
 * instances come only from the companion factories.
 */
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.Rect
import android.view.View

import com.qualetia.relaxhome.ui.custom.list.CanHandleRequestFocusInDescendants
import com.qualetia.relaxhome.ui.custom.list.ListContentFocusabilityHelper
import com.qualetia.relaxhome.ui.custom.list.ScrollToFocusHelper

/**
 * A null focusScrollHelper makes onRequestChildFocus fall back to the base class's scrolling.
 */
class LinearLayoutManagerTv private constructor(context: Context, orientation: Int = RecyclerView.HORIZONTAL, private val focusScrollHelper: ScrollToFocusHelper?)
        : LinearLayoutManager(context, orientation, false),
        CanHandleRequestFocusInDescendants {

    private var focusabilityHelper: ListContentFocusabilityHelper? = null

    override fun setRecyclerView(view: RecyclerView?) {
        // The helper is rebuilt on each attach and cleared on detach, so while detached the focus
        // overrides return false or null.
        focusabilityHelper = view?.let { ListContentFocusabilityHelper(it) }
        super.setRecyclerView(view)
    }

    override fun onAddFocusables(recyclerView: RecyclerView, views: ArrayList<View>, direction: Int, focusableMode: Int): Boolean {
        // Returning false tells RecyclerView that nothing was added, and it falls back to its
        // default focusable collection.
        return focusabilityHelper?.onAddFocusables(views, direction) ?: false
    }

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        return focusabilityHelper?.onInterceptFocusSearch(focused, direction)
    }

    override fun onRequestChildFocus(parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?): Boolean {
        // The item position is handed over before the scroll helper acts on the same request.
        focusabilityHelper?.handleRequestChildFocus(getPosition(child))
        focusScrollHelper?.handleRequestChildFocus(parent, child, focused)
        // True suppresses RecyclerView's default scroll-to-child; super is called only when there
        // is no scroll helper.
        return focusScrollHelper != null || super.onRequestChildFocus(parent, state, child, focused)
    }

    override fun onFocusSearchFailed(focused: View, focusDirection: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): View? {
        // Returning null skips LinearLayoutManager's handling, which would lay out more items in
        // the search direction.
        return null
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return focusabilityHelper?.handleRequestFocusInDescendant() == true
    }

    /**
     * Defaults to position 0, the first item.
     */
    fun resetLastFocus(toPosition: Int = 0) {
        focusabilityHelper?.setLastFocusedItemPosition(toPosition)
    }

    override fun onFocusLost() {
        focusScrollHelper?.handleViewFocusLoss()
    }

    companion object {
        fun vertical(context: Context, focusScrollHelper: ScrollToFocusHelper = ScrollToFocusHelper.vertical()): LinearLayoutManagerTv {
            return LinearLayoutManagerTv(context, RecyclerView.VERTICAL, focusScrollHelper)
        }

        fun vertical(context: Context, focusOffset: Int): LinearLayoutManagerTv {
            return LinearLayoutManagerTv(context, RecyclerView.VERTICAL, ScrollToFocusHelper.vertical(focusOffset))
        }

        fun verticalFocusCenter(context: Context): LinearLayoutManagerTv {
            return vertical(context, ScrollToFocusHelper.vertical())
        }

        fun horizontal(context: Context): LinearLayoutManagerTv {
            return LinearLayoutManagerTv(context, RecyclerView.HORIZONTAL, ScrollToFocusHelper.horizontal())
        }

        /**
         * Without a scroll helper, focus changes use the base class's scrolling.
         */
        fun horizontalBannersLoop(context: Context): LinearLayoutManagerTv {
            return LinearLayoutManagerTv(context, RecyclerView.HORIZONTAL, null)
        }
    }
}
