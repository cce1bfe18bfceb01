package com.qualetia.relaxhome.viewmodels.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Gets the owner's view model of type T, creating it on the first read with T's constructor that takes
 * as many parameters as args holds.
 */
class ViewModelDelegate<T : ViewModel>(private val clazz: Class<T>, private val args: Array<Any?>) :
    ReadOnlyProperty<ViewModelStoreOwner, T> {

    private var viewModel: T? = null

    override fun getValue(thisRef: ViewModelStoreOwner, property: KProperty<*>): T {
        return viewModel ?: ViewModelProvider(thisRef, Factory()).get(clazz).also { viewModel = it }
    }

    private inner class Factory : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
            val constructor = modelClass.constructors.first { it.parameterTypes.size == args.size }
            return modelClass.cast(constructor.newInstance(*args))!!
        }
    }
}
