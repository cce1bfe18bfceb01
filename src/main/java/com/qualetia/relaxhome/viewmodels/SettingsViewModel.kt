package com.qualetia.relaxhome.viewmodels

import androidx.lifecycle.LiveData
import com.qualetia.relaxhome.data.AppSettings
import preferences.SettingsPreferences
import logging.Logger
import com.qualetia.relaxhome.viewmodels.base.BaseViewModel
import viewstate.SettingsData

class SettingsViewModel(private val preferences: SettingsPreferences) : BaseViewModel<SettingsData>(SettingsData()) {

    /**
     * Calls observeSettings() on every access.
     */
    private val settingsLiveData: LiveData<AppSettings>
        get() = preferences.observeSettings()

    init {
        observe(settingsLiveData) { settings, state ->
            Logger.log("VideosViewModel", "getAppSettings")
            state.withAppSettings(settings.toSettingsData())
        }
    }

    private fun saveSettings(settings: AppSettings) {
        preferences.save(settings)
    }

    fun setShowClock(showClock: AppSettings.ShowClock) {
        // Call only after settings have loaded; !! throws while the LiveData value is null. Only
        // showClock changes, the other fields carry over.
        val settings = settingsLiveData.value!!.copy(showClock = showClock)
        saveSettings(settings)
    }
}
