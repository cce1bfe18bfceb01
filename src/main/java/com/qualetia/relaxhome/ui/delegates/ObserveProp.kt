package com.qualetia.relaxhome.ui.delegates

import com.qualetia.relaxhome.ui.base.Binding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Делегат для свойства который вызывает замыкание каждый раз когда происходит изменение свойства.
 *
 * @property value Значение, которое нужно задать для свойства при создании
 * @property onChange Замыкание, которое вызывается каждый раз когда значение свойства меняется
 */
class ObserveProp<T : Any>(private val value: T, private val onChange: ((T) -> Unit)? = null) {

    /**
     * Регистрирует делегат в Binding
     */
    operator fun provideDelegate(
        thisRef: Binding,
        prop: KProperty<*>
    ): ReadWriteProperty<Binding, T> {

        // Creating RenderProp runs onChange once with the initial value, because needInit defaults
        // to true.
        val delegate = RenderProp(value, onChange = onChange)
        registerDelegate(thisRef, prop.name, delegate)

        return delegate
    }

    private fun registerDelegate(thisRef: Binding, name: String, delegate: RenderProp<T>) {
        // Keyed by property name, so another delegate with the same name replaces the earlier
        // entry.
        thisRef.delegates[name] = delegate
    }
}
