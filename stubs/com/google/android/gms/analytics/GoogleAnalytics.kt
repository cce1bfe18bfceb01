// Stand-in for Google Analytics (an analytics service whose client is not served here): it makes
// Trackers from a tracker configuration resource and sends nothing.
package com.google.android.gms.analytics

import android.content.Context

import org.xmlpull.v1.XmlPullParser

class GoogleAnalytics private constructor(private val context: Context) {

    /**
     * Reads the tracking id from the resource's <string name="ga_trackingId">.
     */
    fun newTracker(configResId: Int): Tracker {
        val parser = context.resources.getXml(configResId)
        var inTrackingId = false
        var trackingId = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> inTrackingId = parser.getAttributeValue(null, "name") == "ga_trackingId"
                XmlPullParser.TEXT -> if (inTrackingId) trackingId = parser.text.trim()
                XmlPullParser.END_TAG -> inTrackingId = false
            }
        }
        return Tracker(trackingId)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = GoogleAnalytics(context.applicationContext)
    }
}

class Tracker internal constructor(val trackingId: String)
