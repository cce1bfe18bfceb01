/*
 * Drives the daydream screen through AppRun.startDream, which returns the dream service and the
 * activity controller. The tests check what the screen does with the stored "last_video_url" and
 * "show_clock" preferences. Each test writes those preferences before starting the dream, then
 * polls with AppRun.waitFor until the screen settles. The cases are: playing the last video muted
 * and looping under the clock, hiding the clock, having no video, and a URL that cannot be loaded.
 */
package com.qualetia.relaxhome.services

import android.view.View
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.TestContent
import com.qualetia.relaxhome.text
import com.qualetia.relaxhome.start.AppRun
import contentapi.ContentServer

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DreamTest {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun playsTheLastVideoMutedAndLoopingUnderTheClockUntilStopped() {
        // A local ContentServer serves files from src/test/media; it is closed at the end of the
        // test.
        val media = ContentServer(File("src/test/media"))
        val url = media.baseUrl + "silence.wav"
        preferences.edit().putString("last_video_url", url).commit()

        val (service, dream) = AppRun.startDream()
        val activity = dream.get()
        val player = activity.findViewById<PlayerView>(R.id.playerView).player!!
        // The loading frame turning INVISIBLE marks the end of loading, and the player assertions
        // below wait for it.
        AppRun.waitFor { activity.findViewById<View>(R.id.flLoading).visibility == View.INVISIBLE }

        assertEquals(url, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // Volume 0 and REPEAT_MODE_ONE mean the dream plays the single item muted and loops it.
        assertEquals(0f, (player as SimpleExoPlayer).volume)
        assertEquals(Player.REPEAT_MODE_ONE, player.repeatMode)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.time_panel).visibility)
        assertTrue(activity.text(R.id.title_time).isNotEmpty() && activity.text(R.id.title_date).isNotEmpty())

        // Detaching the service finishes the activity and leaves the player idle.
        service.detach()
        AppRun.waitFor { activity.isFinishing }
        assertEquals(Player.STATE_IDLE, player.playbackState)
        // After destroy the clock text is blanked and the test sleeps just over a second; the text
        // staying empty shows that no clock tick writes to it once the dream is destroyed.
        dream.destroy()
        activity.findViewById<TextView>(R.id.title_time).text = ""
        Thread.sleep(1100)
        AppRun.waitFor { true }
        assertEquals("", activity.text(R.id.title_time))
        media.close()
    }

    @Test
    fun hidesTheClockWhenSetToHide() {
        preferences.edit().putInt("show_clock", 0).commit()
        val activity = AppRun.startDream().second.get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.time_panel).visibility)
    }

    @Test
    fun saysSoWhenNoVideoWasPlayed() {
        val activity = AppRun.startDream().second.get()
        assertEquals(activity.getString(R.string.no_video_selected), activity.text(R.id.tvLoading))
    }

    @Test
    fun showsTheErrorWhenTheVideoCannotBeLoaded() {
        // missing.mp4 is not served, so loading fails and the loading frame stays visible showing
        // the error text.
        preferences.edit().putString("last_video_url", TestContent.server.baseUrl + "media/missing.mp4").commit()
        val activity = AppRun.startDream().second.get()
        AppRun.waitFor { activity.text(R.id.tvLoading) == activity.getString(R.string.video_loading_error_check_internet) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flLoading).visibility)
    }
}
