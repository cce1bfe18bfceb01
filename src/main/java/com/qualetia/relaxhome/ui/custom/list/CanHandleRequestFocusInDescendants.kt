/*
 * Lets a layout manager take over how focus enters a RecyclerView and what happens when focus is
 * lost.
 */
package com.qualetia.relaxhome.ui.custom.list

import android.graphics.Rect

interface CanHandleRequestFocusInDescendants {

    fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean

    fun onFocusLost()
}
