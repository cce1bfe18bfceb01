package com.qualetia.relaxhome.ui

/**
 * Restarts playback when a new stream URL arrives.
 */
internal class VideosBindingStreamUrlCallback(private val activity: MainActivity) :
    ((String) -> Unit) {
    override fun invoke(it: String) {
        // An empty URL leaves current playback untouched.
        if (it.isNotEmpty()) {
            activity.restartCurVideoPlayback()
        }
    }
}
