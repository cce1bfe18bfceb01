package com.qualetia.relaxhome

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RHApplicationTest {
    @Test
    fun theDefaultTrackerIsMadeOnceFromItsConfiguration() {
        val application = RuntimeEnvironment.getApplication() as RHApplication
        val tracker = application.getDefaultTracker()
        assertSame(tracker, application.getDefaultTracker())
        assertEquals("UA-XXXXXXXX-Y", tracker.trackingId)
    }
}
