/*
 * Builds and resolves URL strings with Android Uri and java.net.URI.
 */
package com.qualetia.relaxhome.extentions

import android.net.Uri
import java.net.URI

fun String.toBaseUrl() = with(Uri.parse(this)) {
    "$scheme://$host${if (port >= 0) ":$port" else ""}/" +
        pathSegments.dropLast(if (this@toBaseUrl.last() == '/') 0 else 1).joinToString("") { "$it/" }
}

/**
 * A null base returns this string unchanged.
 */
fun String?.basedOn(base: String?) = this?.let { url ->
    base?.let { s -> URI(s).resolve(url).toString() } ?: url
}

fun String.isFullUrl(): Boolean {
    val schemes = listOf("http", "https")
    Uri.parse(this).let { uri -> return uri.scheme?.let { schemes.contains(it) } == true}
}
