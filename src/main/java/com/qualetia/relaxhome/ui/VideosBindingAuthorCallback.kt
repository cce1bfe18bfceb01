/*
 * Shows the given author string in the activity's tvAuthor text view, replacing its previous text.
 */
package com.qualetia.relaxhome.ui

import android.widget.TextView
import com.qualetia.relaxhome.R

internal class VideosBindingAuthorCallback(private val activity: MainActivity) :
    ((String) -> Unit) {
    override fun invoke(author: String) {
        activity.findViewById<TextView>(R.id.tvAuthor).text = author
    }
}
