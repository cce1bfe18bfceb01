/*
 * Builds the video catalogue state by chaining loads: remote config, then app config, then the
 * collection list, then each collection's videos. When every video list has arrived, it restores
 * the last selected collection and video. Each load is subscribed inside the previous load's
 * callback, so a later request is only set up once the earlier result arrives, and every callback
 * returns a copied state. Separately, a Cast session is mirrored into the state: addLifecycleOwner
 * must run first to obtain the session manager, after which resume and pause attach and detach a
 * listener. Selection helpers step through the current collection in map order and persist the
 * choice through the repository.
 */
package com.qualetia.relaxhome.viewmodels

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.qualetia.relaxhome.data.AppSettings
import com.qualetia.relaxhome.data.VideosRepository
import com.qualetia.relaxhome.data.items.AppConfig
import com.qualetia.relaxhome.data.items.Collection
import com.qualetia.relaxhome.data.items.RemoteConfigItem
import com.qualetia.relaxhome.data.items.Video
import com.qualetia.relaxhome.extentions.basedOn
import com.qualetia.relaxhome.extentions.isFullUrl
import com.qualetia.relaxhome.extentions.toBaseUrl
import com.qualetia.relaxhome.util.Log
import com.qualetia.relaxhome.util.loadRemoteMedia
import com.qualetia.relaxhome.viewmodels.base.BaseViewModel

/**
 * A non-null apiForceEndpoint takes priority over any endpoint given by the remote config when the
 * API base is chosen.
 */
class VideosViewModel(version: String, token: String, locale: String, apiForceEndpoint:String?) : BaseViewModel<VideosState>(VideosState()),
    LifecycleObserver {

    /**
     * Every load below goes through this repository, whose API base is switched with updateApi as
     * config results arrive.
     */
    internal var repository = VideosRepository(version, token, locale)

    // The build number is the value in parentheses at the end of the version string
    val buildNumber = Regex("^.*\\((.*)\\)$").find(version)!!.groupValues[1].toInt()

    init {
        // Seeds the stored last collection and video ids, which are read once all videos are
        // loaded.
        subscribeOnDataSource(repository.getAppSettings()) { appSettings, state ->
            Log.d("VideosViewModel", "getAppSettings")
            state.copy(
                lastCollectionId = appSettings.lastCollectionsId,
                lastVideoId = appSettings.lastVideoId
            )
        }
        subscribeOnDataSource(getRemoteConfig()) { conf, state ->
            Log.d("VideosViewModel", "getRemoteConfig($conf)")
            // Example: with apiForceEndpoint null and configEndpointUrl set, the config URL is
            // used; if both are absent, the result is null and the repository keeps its current
            // base.
            val forceEndpoint = (
                apiForceEndpoint?.toBaseUrl()?: if(conf.configEndpointUrl.isNotEmpty()) conf.configEndpointUrl.toBaseUrl() else null
            )
            // This runs before getAppConfig is subscribed just below, so the API base is already
            // switched when that load is requested.
            forceEndpoint?.let { repository.updateApi(it) }
            val newState = state.copy(
                remoteConfig = conf
            )
            subscribeOnDataSource(getAppConfig()) { appConf, state1 ->
                Log.d("VideosViewModel", "getAppConfig")
                // Without a "collections" entry, collectionUrl is null and nothing further is
                // loaded on this path.
                val collectionUrl = appConf.endpoints["collections"]
                // Only a full URL re-bases the API; a relative value keeps the previous base, and
                // apiBaseUrl then falls back to forceEndpoint.
                val newUrl = collectionUrl?.takeIf { it.isFullUrl() }?.toBaseUrl()
                newUrl?.let { repository.updateApi(it) }
                val newState1 = state1.copy(
                    config = appConf,
                    apiBaseUrl = newUrl ?: forceEndpoint
                )
                collectionUrl?.let { url ->
                    subscribeOnDataSource(getCollections(url)) { collections, state2 ->
                        Log.d("VideosViewModel", "getCollections")
                        // A collection is kept only if it is not flagged shouldSkip and the build
                        // is below skipFrom. Example: with skipFrom 120, build 119 keeps it and
                        // build 120 drops it. associateBy keeps the last item for a duplicate id
                        // and preserves order.
                        val filteredCollections =
                            collections.filter { !it.shouldSkip && it.skipFrom.let { skipFrom -> skipFrom == null || buildNumber < skipFrom } }.associateBy { it.id }
                        var newState2 = state2.copy(
                            collections = LinkedHashMap(filteredCollections),
                        )
                        // Counts the collections whose videos are still loading
                        var counter = collections.size
                        // With no collections there is nothing to wait for, so loading ends here.
                        if (counter == 0) newState2 = newState2.copy(isLoading = false)
                        // Videos are requested for every collection returned, including those
                        // filtered out above, so each one decrements the counter.
                        collections.forEach { item ->
                            subscribeOnDataSource(getVideos(item.url)) { videos, state3 ->
                                Log.d("VideosViewModel", "getVideos(${item.title})")
                                val filteredVideos =
                                    videos.filter { !it.shouldSkip && it.skipFrom.let { skipFrom -> skipFrom == null || buildNumber < skipFrom } }.associateBy { it.id }
                                // Adds or replaces this collection's entry, keyed by collection
                                // id, with its filtered videos in order.
                                var newState3 = state3.copy(
                                    videosMap = state3.videosMap + mapOf(item.id to LinkedHashMap(filteredVideos)),
                                )
                                // The restore block below runs once the count reaches exactly
                                // zero.
                                counter--
                                if (counter == 0) {
                                    // All collections are loaded: restore the last selected collection and video
                                    val lastCollectionId = newState3.lastCollectionId.takeIf { newState3.videosMap.containsKey(it) } ?:
                                        newState3.collections.keys.firstOrNull().takeIf{ newState3.videosMap.containsKey(it) } ?:
                                        newState3.videosMap.keys.firstOrNull()
                                    // The id comes from a fallback chain: the stored id if it has
                                    // loaded videos, else the first kept collection if it has
                                    // videos, else the first key in videosMap. It is null only
                                    // when no videos were stored.
                                    if(lastCollectionId != null) {
                                        // Falls back to the first video of that collection when
                                        // the stored video id is not in it.
                                        val lastVideo = newState3.videosMap[lastCollectionId]?.get(newState3.lastVideoId) ?: newState3.videosMap[lastCollectionId]?.values?.firstOrNull()
                                        if (lastVideo != null) {
                                            newState3 = newState3.copy(
                                                lastCollectionId = lastCollectionId,
                                                lastVideoId = lastVideo.id,
                                                currentVideo = lastVideo
                                            )
                                        }
                                    }
                                    // Loading ends here even when nothing could be restored.
                                    newState3 = newState3.copy(
                                        isLoading = false
                                    )
                                }
                                newState3
                            }
                        }
                        newState2
                    }
                }
                newState1
            }
            newState
        }
    }

    /**
     * Stays null until addLifecycleOwner succeeds; until then the resume and pause handlers do
     * nothing.
     */
    private var sessionManager: SessionManager? = null

    /**
     * Any exception from obtaining the Cast context is logged, and the view model continues
     * without casting or a lifecycle observer.
     */
    fun addLifecycleOwner(lifecycle: Lifecycle, context:Context) {
        try {
            sessionManager = CastContext.getSharedInstance(context).sessionManager
            if(sessionManager != null) {
                val newState = currentState.copy(
                    castSession = sessionManager?.currentCastSession
                )
                state.value = newState
                // If the lifecycle is already resumed, the observer is brought up to that state
                // and receives ON_RESUME immediately.
                lifecycle.addObserver(this)
            }
        } catch(e: Exception) {
            Log.e("VideosViewModel", e.message ?: "Cannot get Session Manager")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener() {
        sessionManager?.let {
            val newState = currentState.copy(
                castSession = it.currentCastSession
            )
            state.value = newState
            // Registered on resume and removed on pause, so the listener is attached only while
            // the lifecycle is resumed.
            it.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        sessionManager?.let {
            it.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
            val newState = currentState.copy(
                castSession = null
            )
            // Clearing the session while paused makes tryToCast return false until the next
            // resume.
            state.value = newState
        }
    }

    /**
     * Returns false when there is no current video or no cast session. Otherwise both URLs are
     * resolved against apiBaseUrl with basedOn before the copy is loaded on the receiver.
     */
    fun tryToCast(): Boolean {
        var result = false
        currentState.currentVideo?.let { video ->

            val previewUrl = video.previewUrl.basedOn(currentState.apiBaseUrl)
            val videoUrl = video.videoUrl.basedOn(currentState.apiBaseUrl)

            video.copy(
                previewUrl = previewUrl,
                videoUrl = videoUrl
            ).let {
                result = currentState.castSession?.loadRemoteMedia(it) ?: false
            }
        }

        return result
    }

    /**
     * Reselecting the stored video in the same collection is ignored. Only currentVideo changes in
     * the state here; in the shown code, the state's last ids change only in the settings callback
     * and after loading.
     */
    fun handleSelectVideo(video: Video, collectionId: String) {
        if(video.id == currentState.lastVideoId && collectionId == currentState.lastCollectionId) {
            return
        }
        storeLastVideoId(video.id, collectionId)
        val newState = currentState.copy(
            currentVideo = video
        )
        state.value = newState
    }

    /**
     * Moves forward in insertion order and wraps. Example: with keys [a, b, c], c moves to a. An
     * unknown lastVideoId gives index -1, so the first video is chosen.
     */
    fun handleNextVideo() {
        val videos = currentState.videosMap[currentState.lastCollectionId]
        if(videos != null && videos.size > 0) {
            val list = videos.toList()
            val indexOf = videos.keys.toList().indexOf(currentState.lastVideoId)
            val video = if (indexOf < list.size - 1) list[indexOf + 1].second else list[0].second
            handleSelectVideo(video, currentState.lastCollectionId!!)
        }
    }

    /**
     * Moves backward in insertion order and wraps. Example: with keys [a, b, c], a moves to c. An
     * unknown lastVideoId gives -1, which is not above 0, so the last video is chosen.
     */
    fun handlePrevVideo() {
        val videos = currentState.videosMap[currentState.lastCollectionId]
        if (videos != null && videos.size > 0) {
            val list = videos.toList()
            val indexOf = videos.keys.toList().indexOf(currentState.lastVideoId)
            val video = if (indexOf > 0) list[indexOf - 1].second else list[list.size - 1].second
            handleSelectVideo(video, currentState.lastCollectionId!!)
        }
    }

    /**
     * A null collectionId keeps the collection id currently in the state.
     */
    fun storeLastVideoId(videoId:String, collectionId:String?=null) {
        repository.updateSettings(AppSettings(
            lastVideoId = videoId,
            lastCollectionsId = collectionId ?: currentState.lastCollectionId
        ))
    }

    /**
     * Ending, suspended, start-failed and ended events clear the session. Started and resumed
     * events store the given session. Starting, resuming and resume-failed events only log.
     */
    private val sessionManagerListener = object: SessionManagerListener<CastSession> {
        override fun onSessionStarting(session: CastSession?) {
            Log.d("SessionManagerListener","onSessionStarting")
        }

        override fun onSessionResuming(session: CastSession?, sessionId: String?) {
            Log.d("SessionManagerListener","onSessionResuming")
        }

        override fun onSessionEnding(session: CastSession?) {
            Log.d("SessionManagerListener","onSessionEnding")
            val newState = currentState.copy(
                castSession = null
            )
            state.value = newState
        }

        override fun onSessionSuspended(session: CastSession?, reason: Int) {
            Log.d("SessionManagerListener","onSessionSuspended")
            val newState = currentState.copy(
                castSession = null
            )
            state.value = newState
        }

        override fun onSessionStartFailed(session: CastSession?, error: Int) {
            Log.d("SessionManagerListener","onSessionStartFailed")
            val newState = currentState.copy(
                castSession = null
            )
            state.value = newState
        }

        override fun onSessionResumeFailed(session: CastSession?, error: Int) {
            Log.d("SessionManagerListener","onSessionResumeFailed")
        }

        override fun onSessionStarted(session: CastSession?, sessionId: String?) {
            Log.d("SessionManagerListener","onSessionStarted")
            val newState = currentState.copy(
                castSession = session
            )
            state.value = newState
        }

        override fun onSessionEnded(session: CastSession?, error: Int) {
            Log.d("SessionManagerListener","onSessionEnded")
            val newState = currentState.copy(
                castSession = null
            )
            state.value = newState
        }

        override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
            Log.d("SessionManagerListener","onSessionResumed")
            val newState = currentState.copy(
                castSession = session
            )
            state.value = newState
        }
    }

    /**
     * Thin delegates to the repository, used by the load chain in init.
     */
    private fun getRemoteConfig(): LiveData<RemoteConfigItem> = repository.loadRemoteConfig()

    internal fun getAppConfig(): LiveData<AppConfig> = repository.loadAppConfig()

    internal fun getCollections(collectionsUrl: String): LiveData<List<Collection>> = repository.loadCollections(collectionsUrl)

    internal fun getVideos(collectionUrl: String): LiveData<List<Video>> = repository.loadVideos(collectionUrl)

}
