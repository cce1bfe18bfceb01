package com.qualetia.relaxhome.ui.base

import android.os.Bundle

import com.qualetia.relaxhome.ui.delegates.RenderProp
import com.qualetia.relaxhome.viewmodels.base.IViewModelState

/**
 * Renders a view model's state on a screen's views through its RenderProp properties.
 */
abstract class Binding {

    /**
     * The properties declared with ObserveProp, by name.
     */
    val delegates = mutableMapOf<String, RenderProp<out Any>>()

    /**
     * Called once the screen's views are set up, before the first bind.
     */
    open fun onFinishInflate() {}

    abstract fun bind(data: IViewModelState)

    open fun saveUi(outState: Bundle) {}

    open fun restoreUi(savedState: Bundle) {}
}
