/*
 * Reacts to a cast session starting or ending by restarting current playback, then matching the
 * fullscreen button backdrop, loading overlay, preview image and controls to the new state.
 */
package com.qualetia.relaxhome.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.qualetia.relaxhome.R

internal class VideosBindingCastSessionActiveCallback(private val activity: MainActivity) :
    ((Boolean) -> Unit) {
    override fun invoke(active: Boolean) {
        activity.restartCurVideoPlayback()
        // Semi-transparent black while casting, transparent otherwise
        activity.findViewById<FrameLayout>(R.id.fullscreen_buttons).setBackgroundColor(if (active) Int.MIN_VALUE else 0)
        // The loading overlay is only hidden here and is never shown again when casting ends.
        if (active) {
            activity.findViewById<FrameLayout>(R.id.flLoading).visibility = View.GONE
        }
        activity.findViewById<ImageView>(R.id.ivPreview).visibility =
            if (active) View.VISIBLE else View.INVISIBLE
        activity.showHideControls(active, 0)
    }
}
