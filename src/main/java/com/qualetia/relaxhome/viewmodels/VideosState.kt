/*
 * Immutable state for the videos screen: app and remote config, collections, videos in nested maps
 * keyed by string, the last and current selection, a loading flag, the API base URL and the Cast
 * session.
 */
package com.qualetia.relaxhome.viewmodels

import android.os.Bundle
import com.google.android.gms.cast.framework.CastSession
import com.qualetia.relaxhome.data.items.AppConfig
import com.qualetia.relaxhome.data.items.Collection
import com.qualetia.relaxhome.data.items.RemoteConfigItem
import com.qualetia.relaxhome.data.items.Video
import com.qualetia.relaxhome.viewmodels.base.IViewModelState
import java.util.LinkedHashMap

data class VideosState(
    val remoteConfig: RemoteConfigItem? = null,
    val config: AppConfig? = null,
    val collections: LinkedHashMap<String, Collection> = linkedMapOf(),
    val videosMap: Map<String, LinkedHashMap<String, Video>> = mapOf(),
    val lastCollectionId: String? = null,
    val lastVideoId: String? = null,
    val currentVideo: Video? = null,
    val isLoading: Boolean = true,
    val apiBaseUrl :String? = null,
    val castSession: CastSession? = null
) : IViewModelState {
    /**
     * Nothing is written to the Bundle, so none of this state survives recreation, and restore
     * returns the current instance unchanged.
     */
    override fun save(outState: Bundle) = Unit
    override fun restore(savedState: Bundle): IViewModelState = this
}
