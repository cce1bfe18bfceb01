/*
 * Resolves a theme attribute to its raw TypedValue data on first read and returns that cached
 * integer afterwards, throwing Resources.NotFoundException when the theme lacks it.
 */
package com.qualetia.relaxhome.ui.delegates

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class AttrValue(private val res: Int) : ReadOnlyProperty<Context, Int> {
    private var value: Int? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): Int {
        // The cache lives in the delegate, so the first Context's theme decides the value for
        // every later read.
        if (value == null) {
            val typedValue = TypedValue()
            val success = thisRef.theme.resolveAttribute(res, typedValue, true)
            if (success) {
                value = typedValue.data
            } else {
                throw Resources.NotFoundException("Resource with id: $res not found")
            }
        }
        return value!!
    }
}
