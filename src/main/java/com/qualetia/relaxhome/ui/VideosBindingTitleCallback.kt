/*
 * Shows the given title string in the activity's tvTitle text view, replacing its previous text.
 */
package com.qualetia.relaxhome.ui

import android.widget.TextView
import com.qualetia.relaxhome.R

internal class VideosBindingTitleCallback(private val activity: MainActivity) :
    ((String) -> Unit) {
    override fun invoke(title: String) {
        activity.findViewById<TextView>(R.id.tvTitle).text = title
    }
}
