/*
 * A RecyclerView that lets its layout manager handle focus entering the list and focus leaving it,
 * when that manager implements CanHandleRequestFocusInDescendants. Otherwise it keeps the default
 * RecyclerView behaviour. The delegate is re-captured on every setLayoutManager call, so it is the
 * current manager or null.
 */
package com.qualetia.relaxhome.ui.custom

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.qualetia.relaxhome.ui.custom.list.CanHandleRequestFocusInDescendants

open class ExtendedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

  private var canHandleRequestFocusInDescendants: CanHandleRequestFocusInDescendants? = null

  override fun setLayoutManager(layout: LayoutManager?) {
    canHandleRequestFocusInDescendants = layout as? CanHandleRequestFocusInDescendants
    super.setLayoutManager(layout)
  }

  override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    if (!gainFocus) {
      canHandleRequestFocusInDescendants?.onFocusLost()
    }
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
  }

  override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
    // With no delegate the elvis falls through to the platform search. A delegate's false result
    // is returned as is, so the default search is not tried after it.
    return canHandleRequestFocusInDescendants?.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        ?: super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
  }
}
