/*
 * Exercises the TV main screen against the content behind TestContent.server. It checks the
 * collection rows and tiles the screen builds, choosing a video and remembering it, D-pad walking
 * and focus across rows, casting while a session is active, and product queries for billing. Every
 * test starts through start(), which waits until a title is shown, meaning the content has loaded.
 * Key presses are sent as a down and up pair, followed by a waitFor that lets queued work run. The
 * chosen video is kept in the default shared preferences, so a second start in the same test sees
 * it.
 */
package com.qualetia.relaxhome.ui

import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.TestContent
import com.qualetia.relaxhome.start.AppRun
import com.qualetia.relaxhome.text
import com.qualetia.relaxhome.texts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.eq
import org.mockito.ArgumentMatchers.isNull
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
class MainActivityTest {

    private fun start(): MainActivity {
        // Evaluated only so the server is set up before the activity is built and loads its
        // content.
        TestContent.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppRun.waitFor { activity.text(R.id.tvTitle).isNotEmpty() }
        return activity
    }

    /**
     * The RecyclerView of tiles inside the index-th collection row of llCollections.
     */
    private fun MainActivity.row(index: Int) =
        findViewById<LinearLayout>(R.id.llCollections).getChildAt(index).findViewById<RecyclerView>(R.id.rvVideos)

    /**
     * The first laid-out tile whose title matches; Sequence.first throws NoSuchElementException if
     * no shown tile matches.
     */
    private fun RecyclerView.tile(title: String) =
        children.first { it.findViewById<TextView>(R.id.tvVideoTitle)?.text == title }

    private fun View.title() = findViewById<TextView>(R.id.tvVideoTitle).text.toString()

    private fun MainActivity.press(keyCode: Int) {
        // Sends both halves of the key press, then lets work posted by the handler run before the
        // caller reads the screen.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        AppRun.waitFor { true }
    }

    private val MainActivity.focused
        get() = window.decorView.findFocus()!!

    private val MainActivity.listShown
        get() = findViewById<View>(R.id.svCollections).visibility == View.VISIBLE

    private val MainActivity.lastVideoUrl
        get() = PreferenceManager.getDefaultSharedPreferences(this).getString(MainActivity.LAST_VIDEO_URL, null)

    @Test
    fun showsOneRowPerCollectionWithItsTilesAndPlaysTheFirstVideo() {
        val activity = start()

        val rows = activity.findViewById<LinearLayout>(R.id.llCollections)
        // Rows follow the collection order and tiles follow the video order within each row. The
        // first video of the first collection is shown, and its URL is stored.
        assertEquals(listOf("Forest", "Water"), rows.texts(R.id.tvCollectionTitle))
        assertEquals(listOf("Pines in the wind", "Forest stream", "Morning birds"), activity.row(0).texts(R.id.tvVideoTitle))
        assertEquals(listOf("Waves"), activity.row(1).texts(R.id.tvVideoTitle))
        assertEquals("Pines in the wind", activity.text(R.id.tvTitle))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flLoading).visibility)
        assertEquals(TestContent.server.baseUrl + "media/pines.mp4", activity.lastVideoUrl)
    }

    @Test
    fun aChosenVideoPlaysHidesTheListAndComesBackOnTheNextStart() {
        val activity = start()
        // Clicking a tile plays it and hides the list. The later start() reads the stored choice
        // back, restoring both the video and its collection id "water".
        activity.row(1).tile("Waves").performClick()
        AppRun.waitFor { activity.text(R.id.tvTitle) == "Waves" }

        assertEquals("D. Shore", activity.text(R.id.tvAuthor))
        assertEquals("CC BY 4.0", activity.text(R.id.tvCopyright))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivPreview).visibility)
        assertFalse(activity.listShown)
        assertEquals(TestContent.server.baseUrl + "media/waves.mp4", activity.lastVideoUrl)

        val next = start()
        assertEquals("Waves", next.text(R.id.tvTitle))
        assertEquals("water", next.viewModel.currentState.lastCollectionId)
    }

    @Test
    fun leftAndRightWalkTheCollectionWrappingAtBothEnds() {
        val activity = start()
        // Back hides the list, so left and right then move between videos instead of moving focus.
        activity.press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.listShown)

        // Forest has three videos: starting from the first, right gives 2, 3, then wraps to 1;
        // left from 1 wraps to 3, then 2.
        val titles = listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT).map { activity.press(it); activity.text(R.id.tvTitle) }
        assertEquals(listOf("Forest stream", "Morning birds", "Pines in the wind", "Morning birds", "Forest stream"), titles)
    }

    @Test
    fun focusEntersARowOnItsRememberedTileAndCentreChoosesIt() {
        val activity = start()
        activity.row(0).tile("Forest stream").performClick()
        AppRun.waitFor { !activity.listShown }

        // With the list hidden, centre shows it again and focuses the tile of the playing video
        // rather than the row's first tile.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.listShown)
        assertEquals("Forest stream", activity.focused.title())

        // Down lands on the Water row's only tile, up on the Forest row's remembered one.
        activity.focused.focusSearch(View.FOCUS_DOWN).requestFocus()
        assertEquals("Waves", activity.focused.title())
        activity.focused.focusSearch(View.FOCUS_UP).requestFocus()
        assertEquals("Forest stream", activity.focused.title())
        // Right from Forest stream reaches Morning birds, and centre plays it.
        activity.focused.focusSearch(View.FOCUS_RIGHT).requestFocus()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Morning birds", activity.text(R.id.tvTitle))
    }

    @Test
    fun castsTheCurrentVideoWhileASessionIsActive() {
        val sessionManager = mock(SessionManager::class.java)
        val device = mock(CastDevice::class.java)
        `when`(device.friendlyName).thenReturn("Living room")
        val remoteMediaClient = mock(RemoteMediaClient::class.java)
        val session = mock(CastSession::class.java)
        `when`(session.castDevice).thenReturn(device)
        `when`(session.remoteMediaClient).thenReturn(remoteMediaClient)

        // Inside withCastContext the activity works with sessionManager, and sessionListener hands
        // back the listener registered on it, through which the test fires session events by hand.
        TestContent.withCastContext(sessionManager) {
            val activity = start()
            val sessions = TestContent.sessionListener(sessionManager)

            sessions.onSessionStarted(session, "session")
            AppRun.waitFor { true }
            val queue = ArgumentCaptor.forClass(Array<MediaQueueItem>::class.java)
            // The current video goes out as a one-item queue with start index 0, repeat mode 2,
            // play position 0 and null custom data.
            verify(remoteMediaClient).queueLoad(queue.capture(), eq(0), eq(2), eq(0L), isNull())
            val media = queue.value.single().media!!
            // Content and image URLs arrive absolute on the server; an .mp4 is sent as buffered
            // video/mp4, with its preview as the only metadata image.
            assertEquals(TestContent.server.baseUrl + "media/pines.mp4", media.contentId)
            assertEquals("video/mp4", media.contentType)
            assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.streamType)
            assertEquals(TestContent.server.baseUrl + "images/pines.png", media.metadata!!.images.single().url.toString())
            assertEquals("Cast to Living room", activity.text(R.id.cast_to_caption))
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivPreview).visibility)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fullscreen_buttons).visibility)

            // Ending the session clears the caption and hides the preview again.
            sessions.onSessionEnded(session, 0)
            AppRun.waitFor { true }
            assertEquals("", activity.text(R.id.cast_to_caption))
            assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ivPreview).visibility)
        }
    }

    @Test
    fun queriesTheProductsOfTheLoadedVideos() = TestContent.withPlayBilling { _, queried ->
        val activity = start()
        AppRun.waitFor { activity.productCache?.contains("forest_stream") == true }
        assertEquals(setOf("forest_stream"), queried.toSet())
    }

    @Test
    fun withBillingUnavailableNothingIsQueriedOrUnlocked() {
        // Without withPlayBilling, productCache still becomes non-null but holds no forest_stream.
        val activity = start()
        AppRun.waitFor { activity.productCache != null }
        assertFalse(activity.productCache!!.contains("forest_stream"))
    }
}
