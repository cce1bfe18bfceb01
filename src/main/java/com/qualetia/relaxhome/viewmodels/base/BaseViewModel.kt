package com.qualetia.relaxhome.viewmodels.base

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel<T : IViewModelState>(initState: T) : ViewModel() {

    /**
     * Sources added with subscribeOnDataSource are observed only while the state itself is.
     */
    val state: MediatorLiveData<T> = MediatorLiveData<T>().apply { value = initState }

    private val notifications = MutableLiveData<Notify>()

    val currentState: T
        get() = state.value!!

    /**
     * Each value of source is folded into the current state; a null result leaves the state as it is.
     */
    fun <S> subscribeOnDataSource(source: LiveData<S>, onChanged: (newValue: S, currentState: T) -> T?) {
        state.addSource(source) { value ->
            onChanged(value, currentState)?.let { state.value = it }
        }
    }

    fun observeState(owner: LifecycleOwner, onChanged: (newState: T) -> Unit) {
        state.observe(owner) { onChanged(it) }
    }

    fun observeNotifications(owner: LifecycleOwner, onNotify: (notify: Notify) -> Unit) {
        notifications.observe(owner) { onNotify(it) }
    }

    fun saveState(outState: Bundle) {
        currentState.save(outState)
    }

    @Suppress("UNCHECKED_CAST")
    fun restoreState(savedState: Bundle) {
        state.value = currentState.restore(savedState) as T
    }
}
