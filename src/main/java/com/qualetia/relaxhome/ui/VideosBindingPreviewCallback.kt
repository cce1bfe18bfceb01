/*
 * Shows a preview image for a non-empty URL by loading it with Glide into ivPreview, and hides
 * that view when the URL is empty.
 */
package com.qualetia.relaxhome.ui

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qualetia.relaxhome.R
import java.net.URI

internal class VideosBindingPreviewCallback(private val activity: MainActivity) :
    ((String) -> Unit) {
    override fun invoke(previewUrl: String) {
        if (previewUrl.isNotEmpty()) {
            activity.findViewById<ImageView>(R.id.ivPreview).visibility =
                View.VISIBLE
            // Relative preview paths are resolved against apiBaseEndpoint; absolute URLs pass
            // through unchanged.
            val uri = URI(activity.apiBaseEndpoint)
            Glide.with(activity.baseContext)
                .load(uri.resolve(previewUrl).toString())
                .into(activity.findViewById<ImageView>(R.id.ivPreview))
        } else {
            activity.findViewById<ImageView>(R.id.ivPreview).visibility = View.INVISIBLE
        }
    }
}
