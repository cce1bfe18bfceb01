/*
 * Keeps AppSettings in the default SharedPreferences and mirrors them in a LiveData. Stored values
 * are read once on construction, which uses the static appContext, so that context must be
 * assigned first. Updates are written to disk before the LiveData changes.
 */
package com.qualetia.relaxhome.data

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager

import mapping.ShowClockMapper

class Preferences {
    private val settings = MutableLiveData(AppSettings())
    private val preferences: SharedPreferences

    init {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        // An absent clock key reads as 1, and that number is passed to ShowClockMapper.
        settings.value = AppSettings(preferences.getString(PREF_LAST_VIDEO, null), preferences.getString(PREF_LAST_COLLECTION, null),
            ShowClockMapper.toShowClock(preferences.getInt(PREF_SHOW_CLOCK, 1)))
    }

    fun updateAppSettings(appSettings: AppSettings) {
        // commit = true writes synchronously on the calling thread, before observers are notified.
        preferences.edit(commit = true) {
            putString(PREF_LAST_VIDEO, appSettings.lastVideoId)
            // A null id passed to putString removes the key, so a later read returns null.
            putString(PREF_LAST_COLLECTION, appSettings.lastCollectionsId)
            appSettings.showClock?.let { putInt(PREF_SHOW_CLOCK, it.ordinal) }
        }
        // setValue must be called on the main thread; a null showClock is published as null even
        // though the stored clock value is kept.
        settings.value = appSettings
    }

    fun getAppSettings(): MutableLiveData<AppSettings> = settings

    companion object {
        private const val PREF_LAST_VIDEO = "last_video"
        private const val PREF_LAST_COLLECTION = "last_collection"
        private const val PREF_SHOW_CLOCK = "show_clock"
        var appContext: Context? = null
    }
}
