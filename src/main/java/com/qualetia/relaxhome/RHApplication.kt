/*
 * Hands the application context to Preferences and starts Firebase when the process starts, and
 * lazily builds one shared analytics Tracker.
 */
package com.qualetia.relaxhome

import androidx.multidex.MultiDexApplication

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.FirebaseApp
import com.qualetia.relaxhome.data.Preferences

class RHApplication : MultiDexApplication() {
    private var mTracker: Tracker? = null

    override fun onCreate() {
        super.onCreate()
        // Every Preferences reads this, and Remote Config reads its defaults through Firebase's app.
        Preferences.appContext = applicationContext
        FirebaseApp.initializeApp(this)
    }

    /**
     * Synchronized so that concurrent first calls create only one Tracker, built from the
     * global_tracker XML and reused afterwards.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (mTracker == null) {
            val analytics = GoogleAnalytics.getInstance(this)
            mTracker = analytics.newTracker(R.xml.global_tracker)
        }

        return mTracker!!
    }
}
