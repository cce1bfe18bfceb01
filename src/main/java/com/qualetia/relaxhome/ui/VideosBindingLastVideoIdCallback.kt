/*
 * On a non-empty video id, stores it as the last video id through the view model and hides the
 * loading overlay; empty ids are ignored.
 */
package com.qualetia.relaxhome.ui

import android.view.View
import android.widget.FrameLayout
import com.qualetia.relaxhome.R

internal class VideosBindingLastVideoIdCallback(private val activity: MainActivity) :
    ((String) -> Unit) {
    override fun invoke(videoId: String) {
        if (videoId.isNotEmpty()) {
            activity.viewModel.storeLastVideoId(videoId)
            activity.findViewById<FrameLayout>(R.id.flLoading).visibility = View.GONE
        }
    }
}
