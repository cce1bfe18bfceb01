/*
 * Exposes stored app settings as SettingsData view state and writes clock changes back to
 * Preferences. The init block maps each settings value into the state, while setShowClock copies
 * the current settings with the new choice and saves them.
 */
package com.qualetia.relaxhome.viewmodels

import androidx.lifecycle.LiveData
import com.qualetia.relaxhome.data.AppSettings
import com.qualetia.relaxhome.data.Preferences
import com.qualetia.relaxhome.util.Log
import com.qualetia.relaxhome.viewmodels.base.BaseViewModel
import viewstate.SettingsData
import viewstate.toSettingsData

class SettingsViewModel(private val preferences: Preferences) : BaseViewModel<SettingsData>(SettingsData()) {

    /**
     * Calls getAppSettings() on every access.
     */
    private val settingsLiveData: LiveData<AppSettings>
        get() = preferences.getAppSettings()

    init {
        subscribeOnDataSource(settingsLiveData) { settings, state ->
            Log.d("SettingsViewModel", "getAppSettings")
            // Each emitted AppSettings is converted and folded into the existing state rather than
            // replacing it.
            state.withAppSettings(settings.toSettingsData())
        }
    }

    private fun saveSettings(settings: AppSettings) {
        preferences.updateAppSettings(settings)
    }

    fun setShowClock(showClock: AppSettings.ShowClock) {
        // The non-null assertion throws if the LiveData from this access holds no value yet, so
        // settings must be loaded before this is called.
        val settings = settingsLiveData.value!!.copy(showClock = showClock)
        saveSettings(settings)
    }
}
