/*
 * Checks the clock-mode radio group of the settings screen against the "show_clock" preference. It
 * covers which button is checked on opening, what a click stores, and that storing a last video
 * elsewhere leaves the mode alone. Tests seed the default shared preferences before opening the
 * activity, because the checked button reflects what is stored at that moment.
 */
package com.qualetia.relaxhome.ui

import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.preference.PreferenceManager

import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.viewmodels.VideosViewModel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.checked() = findViewById<RadioGroup>(R.id.clockModeGroup).checkedRadioButtonId

    @Test
    fun theChosenClockModeIsStoredAndCheckedOnReopen() {
        preferences.edit().putString("last_video", "waves").putString("last_collection", "water").commit()
        val activity = open()
        // With no show_clock stored, rbShowInDaydream is checked. Clicking rbShowAlways stores 2
        // and leaves the last video and collection keys untouched. Reopening then checks
        // rbShowAlways.
        assertEquals(R.id.rbShowInDaydream, activity.checked())

        activity.findViewById<RadioButton>(R.id.rbShowAlways).performClick()
        assertEquals(2, preferences.getInt("show_clock", -1))
        assertEquals("waves", preferences.getString("last_video", null))
        assertEquals("water", preferences.getString("last_collection", null))
        assertEquals(R.id.rbShowAlways, open().checked())
    }

    @Test
    fun hideIsCheckedWhenStored() {
        preferences.edit().putInt("show_clock", 0).commit()
        assertEquals(R.id.rbHide, open().checked())
    }

    @Test
    fun choosingAVideoLaterKeepsTheClockMode() {
        preferences.edit().putInt("show_clock", 0).commit()
        // storeLastVideoId writes last_video and keeps a stored show_clock of 0.
        VideosViewModel("1.0 (1)", "", "en", null).storeLastVideoId("waves", "water")
        assertEquals(0, preferences.getInt("show_clock", -1))
        assertEquals("waves", preferences.getString("last_video", null))
    }
}
