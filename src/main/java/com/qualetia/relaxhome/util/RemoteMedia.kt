/*
 * Starts playback of one Video on a Cast receiver. The extension on a possibly null CastSession
 * builds Cast media info from the video and loads it as a one-item queue on the session's
 * RemoteMediaClient. The file-level callback is replaced on every call, so only the latest load's
 * status updates are logged.
 */
package com.qualetia.relaxhome.util

import android.net.Uri
import android.util.Log
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.qualetia.relaxhome.data.items.Video

// The status callback of the last load, dropped before the next load registers its own.
private var statusCallback: RemoteMediaClient.Callback? = null

// casting
fun CastSession?.loadRemoteMedia(video: Video) : Boolean {
    // With no session, nothing is loaded and the caller gets false.
    if (this == null) {
        return false
    }

    val remoteMediaClient = this.remoteMediaClient
    // Unregistering the previous callback first stops repeated loads from stacking listeners on
    // the same client.
    statusCallback?.let { remoteMediaClient?.unregisterCallback(it) }
    statusCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            Log.d("RemoteMedia", "remoteMediaClient.playerState: ${this@loadRemoteMedia.remoteMediaClient.playerState}")
            this@loadRemoteMedia.remoteMediaClient.preloadedItem
        }
    }.also { remoteMediaClient?.registerCallback(it) }
    // One item repeated, with no custom data
    remoteMediaClient?.queueLoad(
        arrayOf(MediaQueueItem.Builder(buildMediaInfo(video))
                        .setAutoplay(true).setPreloadTime(1.0)
                        .build()), 0,
        MediaStatus.REPEAT_MODE_REPEAT_SINGLE, 0, null
    )

    // True only means a session existed; if remoteMediaClient was null, nothing was queued.
    return true
}

private fun buildMediaInfo(video: Video): MediaInfo {
    val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
    movieMetadata.putString(MediaMetadata.KEY_TITLE, video.title)
    val subtitle = video.author ?: video.copyright ?: video.description
    subtitle?.let {
        movieMetadata.putString(
            MediaMetadata.KEY_SUBTITLE,
            it
        )
    }
    movieMetadata.addImage(WebImage(Uri.parse(video.previewUrl)))
    return MediaInfo.Builder(video.videoUrl)
        .setStreamType(if (video.isLive) {
            MediaInfo.STREAM_TYPE_LIVE
        } else {
            MediaInfo.STREAM_TYPE_BUFFERED
        })
        .setContentType(video.mimeType)
        .setMetadata(movieMetadata)
        .setStreamDuration(-1)
        .build()
}
