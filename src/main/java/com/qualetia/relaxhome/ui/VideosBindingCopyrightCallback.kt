package com.qualetia.relaxhome.ui

import android.widget.TextView
import com.qualetia.relaxhome.R

internal class VideosBindingCopyrightCallback(private val activity: MainActivity) :
    ((String) -> Unit) {
    override fun invoke(copyright: String) {
        activity.findViewById<TextView>(R.id.tvCopyright).text = copyright
    }
}
