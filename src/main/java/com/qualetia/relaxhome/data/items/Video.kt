/*
 * Models one video entry read from JSON with Gson, with snake_case keys mapped by SerializedName.
 * Its playback MIME type, live flag and type label all come from the extension of the video URL's
 * path.
 */
package com.qualetia.relaxhome.data.items

import android.net.Uri
import com.google.gson.annotations.SerializedName

data class Video(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    val copyright: String? = null,
    val author: String? = null,
    @SerializedName("video_url")
    val videoUrl: String? = null,
    @SerializedName("video_url_hd")
    val videoUrlHd: String? = null,
    @SerializedName("preview_url")
    val previewUrl: String? = null,
    @SerializedName("inapp_product_id")
    val inappProductId: String? = null,
    val source: String? = null,
    @SerializedName("skip_from")
    val skipFrom: Int? = null,
    private val volume: Int? = null,
    private val skip: Boolean? = false
) {

    /**
     * True only when the string parses to a URI whose path ends in .ext, ignoring case, so a query
     * string is not checked; null gives false.
     */
    private fun String?.extIs(ext: String): Boolean =
        this?.let { Uri.parse(it).path?.endsWith(".$ext", true) } == true

    val mimeType: String
        get() =
            when {
                videoUrl.extIs("m3u8") -> "application/x-mpegurl"
                videoUrl.extIs("mpd") -> "application/dash+xml"
                else -> "video/mp4"
            }
    val isLive
        get() = videoUrl.extIs("m3u8") || videoUrl.extIs("mpd")
    val type
        get() = if (isLive) "live" else "video"

    /**
     * A missing volume gives 0, and others are clamped, so 150 becomes 100.
     */
    fun getVolume(): Int = volume?.coerceIn(0, 100) ?: 0

    /**
     * A null or empty URL forces a skip even when skip is false.
     */
    val shouldSkip: Boolean
        get() = videoUrl.isNullOrEmpty() || skip == true
}
