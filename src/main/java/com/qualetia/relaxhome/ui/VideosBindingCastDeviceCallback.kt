/*
 * Fills the cast_to_caption text view with the cast_to string formatted around the device name, or
 * clears it when the name is null.
 */
package com.qualetia.relaxhome.ui

import android.widget.TextView
import com.qualetia.relaxhome.R

internal class VideosBindingCastDeviceCallback(private val activity: MainActivity) :
    ((String?) -> Unit) {
    override fun invoke(deviceName: String?) {
        activity.findViewById<TextView>(R.id.cast_to_caption).text =
            if (deviceName != null) activity.resources.getString(
                R.string.cast_to,
                deviceName
            ) else ""
    }
}
