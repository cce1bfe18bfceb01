package com.qualetia.relaxhome.viewmodels.base

import android.os.Bundle

/**
 * A screen's whole state; it writes itself to a Bundle and is rebuilt from one.
 */
interface IViewModelState {
    fun save(outState: Bundle)

    fun restore(savedState: Bundle): IViewModelState
}
