/*
 * Tests the casting side of VideosViewModel. tryToCast needs both a current video and a cast
 * session, and sends the video with its URLs resolved against apiBaseUrl. The session listener the
 * model registers through addLifecycleOwner is also tested. State is changed by assigning copies
 * of currentState to state.value. The listener is fetched with TestContent.sessionListener and
 * driven by hand.
 */
package com.qualetia.relaxhome.viewmodels

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.qualetia.relaxhome.TestContent
import com.qualetia.relaxhome.data.items.Video

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.eq
import org.mockito.ArgumentMatchers.isNull
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideosViewModelTest {

    private val viewModel = VideosViewModel("1.0 (1)", "", "en", null)

    private fun session(remoteMediaClient: RemoteMediaClient? = null) = mock(CastSession::class.java).also {
        `when`(it.remoteMediaClient).thenReturn(remoteMediaClient)
    }

    @Test
    fun castingNeedsAVideoAndASessionAndSendsResolvedUrls() {
        val remoteMediaClient = mock(RemoteMediaClient::class.java)
        val session = session(remoteMediaClient)
        val video = Video("rain", title = "Rain", videoUrl = "live/rain.m3u8", previewUrl = "https://images.example/rain.png")

        // A session without a video and a video without a session each give false; only the two
        // together cast.
        viewModel.state.value = viewModel.currentState.copy(castSession = session, apiBaseUrl = "http://localhost/api/")
        assertFalse(viewModel.tryToCast())
        viewModel.state.value = viewModel.currentState.copy(castSession = null, currentVideo = video)
        assertFalse(viewModel.tryToCast())
        viewModel.state.value = viewModel.currentState.copy(castSession = session)
        assertTrue(viewModel.tryToCast())

        val queue = ArgumentCaptor.forClass(Array<MediaQueueItem>::class.java)
        verify(remoteMediaClient).queueLoad(queue.capture(), eq(0), eq(2), eq(0L), isNull())
        val media = queue.value.single().media!!
        // The relative live/rain.m3u8 resolves against apiBaseUrl and is sent as HLS with a LIVE
        // stream type. The already full preview URL is kept as given.
        assertEquals("http://localhost/api/live/rain.m3u8", media.contentId)
        assertEquals("application/x-mpegurl", media.contentType)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.streamType)
        assertEquals("https://images.example/rain.png", media.metadata!!.images.single().url.toString())
    }

    @Test
    fun theSessionListenerKeepsOnlyAnActiveSession() {
        val sessionManager = mock(SessionManager::class.java)
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        TestContent.withCastContext(sessionManager) {
            // The owner is resumed before the listener is fetched, and pausing it at the end makes
            // the model remove that listener from sessionManager.
            viewModel.addLifecycleOwner(owner.lifecycle, RuntimeEnvironment.getApplication())
        }
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        val listener = TestContent.sessionListener(sessionManager)
        val session = session()
        val active = { viewModel.currentState.castSession }

        // Started sets the session; starting and a failed resume leave it as it was.
        listener.onSessionStarted(session, "id")
        assertSame(session, active())
        listener.onSessionStarting(session)
        listener.onSessionResumeFailed(session, 1)
        assertSame(session, active())
        // Each of these events clears the session. A resume before each one puts the session back,
        // so every event is checked from an active state.
        val ends = listOf<() -> Unit>({ listener.onSessionEnding(session) }, { listener.onSessionEnded(session, 0) },
            { listener.onSessionSuspended(session, 0) }, { listener.onSessionStartFailed(session, 1) })
        ends.forEach { end ->
            listener.onSessionResumed(session, false)
            assertSame(session, active())
            end()
            assertNull(active())
        }

        listener.onSessionResumed(session, true)
        // Pausing the owner unregisters the listener and clears the active session.
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        verify(sessionManager).removeSessionManagerListener(listener, CastSession::class.java)
        assertNull(active())
    }
}
