/*
 * Retrofit interface whose requests all carry version, token and locale as query parameters and
 * return LiveData of ApiResponse. Its base URL and call adapter are set in
 * VideosRepository.updateApi. The @Url overloads take an address that is resolved against that
 * base URL.
 */
package com.qualetia.relaxhome.data

import androidx.lifecycle.LiveData

import com.qualetia.relaxhome.data.base.ApiResponse
import com.qualetia.relaxhome.data.items.AppConfig
import com.qualetia.relaxhome.data.items.Collection
import com.qualetia.relaxhome.data.items.Video

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface ContentApi {
    @GET("config")
    fun getConfig(@Query("version") version: String, @Query("token") token: String, @Query("locale") locale: String): LiveData<ApiResponse<AppConfig>>

    @GET
    fun getCollections(@Url url: String, @Query("version") version: String, @Query("token") token: String, @Query("locale") locale: String): LiveData<ApiResponse<List<Collection>>>

    @GET
    fun getVideos(@Url url: String, @Query("version") version: String, @Query("token") token: String, @Query("locale") locale: String): LiveData<ApiResponse<List<Video>>>

    /**
     * The same video list as above, but read from the fixed "videos" path under the base URL.
     */
    @GET("videos")
    fun getVideos(@Query("version") version: String, @Query("token") token: String, @Query("locale") locale: String): LiveData<ApiResponse<List<Video>>>

}
