package com.qualetia.relaxhome

import android.os.Looper

import contentapi.ContentServer

import java.io.File

import org.robolectric.Shadows.shadowOf

/**
 * The stubs/ content server, started once, with the Remote Config stand-in pointed at it.
 */
object TestContent {
    val server: ContentServer by lazy {
        ContentServer(File("stubs/content")).also {
            System.setProperty("remoteconfig.url", it.baseUrl + "remote_config")
        }
    }

    /**
     * Runs the main looper until condition holds, letting network and player threads post to it.
     */
    fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met in time")
    }
}

/**
 * The texts of the views with this id in each child, in order.
 */
fun android.view.ViewGroup.texts(id: Int): List<String> =
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<android.widget.TextView>(id)?.text?.toString() }
