/*
 * Gives the rest of the app one entry point to remote config, the content API and stored settings.
 * Constructing it builds Preferences and RemoteConfig at once, so Preferences.appContext must
 * already be set. The lateinit api exists only after updateApi; calling loadAppConfig,
 * loadCollections or loadVideos before that throws UninitializedPropertyAccessException. Every API
 * result passes through toSuccessResponse, so callers see only successful bodies.
 */
package com.qualetia.relaxhome.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.qualetia.relaxhome.data.base.ApiErrorResponse
import com.qualetia.relaxhome.data.base.ApiResponse
import com.qualetia.relaxhome.data.base.ApiSuccessResponse
import com.qualetia.relaxhome.data.base.LiveDataCallAdapterFactory
import com.qualetia.relaxhome.data.items.AppConfig
import com.qualetia.relaxhome.data.items.Collection
import com.qualetia.relaxhome.data.items.RemoteConfigItem
import com.qualetia.relaxhome.data.items.Video
import com.qualetia.relaxhome.util.Log

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class VideosRepository(
        private val version: String,
        private val token: String,
        private val locale: String) {

    private lateinit var api: ContentApi
    private val preferences: Preferences = Preferences()
    private val remoteConfig: RemoteConfig = RemoteConfig()

    /**
     * Retrofit rejects a base URL whose path does not end in "/". Each call replaces api with a
     * new client, while LiveData returned earlier stay tied to the old one.
     */
    fun updateApi(apiEndpoint: String) {
        val httpClient = OkHttpClient.Builder()
        val retrofit = Retrofit.Builder()
            .baseUrl(apiEndpoint)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .client(httpClient.build())
            .build()

        api = retrofit.create(ContentApi::class.java)
    }

    /**
     * Only success bodies are forwarded; every other response is logged and dropped, so on failure
     * observers receive no value at all.
     */
    private fun <T> toSuccessResponse(source: LiveData<ApiResponse<T>>): LiveData<T> {
        val data = MediatorLiveData<T>()

        data.addSource(source) { response ->
            if (response is ApiSuccessResponse) {
                data.value = response.body
            } else {
                // The error message exists only for ApiErrorResponse; for any other kind of
                // response it logs as "null".
                Log.e("VideosRepository", "Response is ${response::class.java} ${(response as? ApiErrorResponse)?.errorMessage}")
            }
        }
        return data
    }

    fun loadRemoteConfig(): LiveData<RemoteConfigItem> = remoteConfig.loadConfig()

    fun loadAppConfig(): LiveData<AppConfig> = toSuccessResponse(api.getConfig(version, token, locale))

    fun loadCollections(collectionsUrl: String): LiveData<List<Collection>> = toSuccessResponse(api.getCollections(collectionsUrl, version, token, locale))

    fun loadVideos(collectionUrl: String): LiveData<List<Video>> = toSuccessResponse(api.getVideos(collectionUrl, version, token, locale))

    fun getAppSettings(): LiveData<AppSettings> = preferences.getAppSettings()

    /**
     * Runs the synchronous disk write and the LiveData update on the caller's thread, so it must
     * be called on the main thread.
     */
    fun updateSettings(appSettings: AppSettings) = preferences.updateAppSettings(appSettings)
}
