/*
 * Restarts current video playback whenever a non-empty stream URL arrives; empty URLs are ignored.
 */
package com.qualetia.relaxhome.ui

internal class VideosBindingStreamUrlCallback(private val activity: MainActivity) :
    ((String) -> Unit) {
    override fun invoke(streamUrl: String) {
        if (streamUrl.isNotEmpty()) {
            activity.restartCurVideoPlayback()
        }
    }
}
