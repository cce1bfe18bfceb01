package com.qualetia.relaxhome.ui.delegates

import com.qualetia.relaxhome.ui.base.Binding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Делегат для свойства, которое влияет на внешний вид вью.
 * Данные вью автоматически обновятся при изменении значения переменной свойства.
 *
 * @property value Значение, которое нужно задать для свойства при создании
 */
class RenderProp<T>(
    var value: T,
    needInit: Boolean = true,
    private val onChange: ((T) -> Unit)? = null,
) : ReadWriteProperty<Binding, T> {

    /**
     * Kept so that assigning null restores the value given at construction.
     */
    private val initVal: T = value
    private val listeners = mutableListOf<() -> Unit>()

    init {
        if (needInit) {
            onChange?.invoke(value)
        }
    }

    /**
     * Возвращает значение свойства
     */
    override fun getValue(thisRef: Binding, property: KProperty<*>): T {
        return value
    }

    /**
     * Устанавливает новое значение свойства,
     * хранит получаемое новое значение,
     * при отличии нового значения от предыдущего
     * вызывает onChange и слушателей
     */
    override fun setValue(thisRef: Binding, property: KProperty<*>, newValue: T) {
        if (newValue != value) {
            // Null falls back to initVal, and onChange then runs even if initVal equals the old
            // value.
            value = newValue ?: initVal
            onChange?.invoke(value)
            // Listeners run after onChange, in the order they were added.
            listeners.forEach { it.invoke() }
        }
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }
}
