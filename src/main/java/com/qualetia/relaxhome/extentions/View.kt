/*
 * Sets padding while keeping any side not given, and finds which direct child holds a nested view
 * by walking up its parents.
 */
package com.qualetia.relaxhome.extentions

import android.view.View

fun View.setPaddingOptionally(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) {
    setPadding(left, top, right, bottom)
}

fun View.findDirectChild(nestedChild: View?): View? {
    if (nestedChild == this)
        return null
    var view = nestedChild
    // The result is null when the given view is this view or is not inside it.
    while (view != null && view.parent != this) {
        view = view.parent as? View
    }
    return view
}
