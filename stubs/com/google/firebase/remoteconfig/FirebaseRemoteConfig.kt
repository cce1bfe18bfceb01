// Stand-in for Firebase Remote Config (its server cannot be had here, and the real client only talks to
// Google). Defaults come from an XML resource in Remote Config's defaultsMap form; a fetch reads a JSON
// object of string values from the URL in the system property "remoteconfig.url" (pointed at this
// machine). No property, an unreachable URL or a bad answer is a failed fetch, as when offline.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val app: FirebaseApp) {
    private val executor = Executors.newSingleThreadExecutor()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private val defaults = mutableMapOf<String, String>()
    private var active = mapOf<String, String>()
    private var lastFetchMillis = 0L

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = app.applicationContext.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { defaults[it] = parser.text }
                }
            }
        }
        return Tasks.forResult(null)
    }

    /**
     * True when the fetched values differ from the active ones and were activated; a fetch within the
     * minimum interval of the last one keeps the active values and gives false.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.call(executor) {
        val now = System.currentTimeMillis()
        if (lastFetchMillis != 0L && now - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000) {
            return@call false
        }
        val url = System.getProperty(URL_PROPERTY) ?: throw IOException("$URL_PROPERTY is not set")
        val json = JSONObject(URL(url).readText())
        val fetched = json.keys().asSequence().associateWith { json.getString(it) }
        lastFetchMillis = now
        (fetched != active).also { active = fetched }
    }

    /**
     * The active value, else the default, else "".
     */
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    companion object {
        const val URL_PROPERTY = "remoteconfig.url"

        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig =
            instance ?: FirebaseRemoteConfig(FirebaseApp.getInstance()).also { instance = it }
    }
}
