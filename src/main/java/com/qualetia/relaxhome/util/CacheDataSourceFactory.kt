/*
 * Builds ExoPlayer data sources that read media through one disk cache under cacheDir/media and
 * fall back to the upstream source on a miss. Each createDataSource call wraps the shared
 * SimpleCache around a fresh source from defaultDatasourceFactory.
 */
package com.qualetia.relaxhome.util

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/** A [DataSource.Factory] that produces [CacheDataSource] instances.  */
class CacheDataSourceFactory(
    private val context: Context,
    private val maxCacheSize: Long,
    private val maxFileSize: Long,
    userAgent: String
) : DataSource.Factory {

    companion object {
        /**
         * The limits the app's players use.
         */
        const val MAX_CACHE_SIZE = 100L * 1024 * 1024
        /**
         * MAX_FILE_SIZE is 10,485,760 bytes, and MAX_CACHE_SIZE is 104,857,600.
         */
        const val MAX_FILE_SIZE = 10L * 1024 * 1024

        /**
         * Shared by every instance, so the maxCacheSize of the first factory to create a source
         * sets the eviction limit.
         */
        private var simpleCache: SimpleCache? = null
    }

    /**
     * userAgent is used only here, for HTTP requests.
     */
    private val defaultDatasourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(
        context, DefaultBandwidthMeter.getSingletonInstance(context),
        DefaultHttpDataSourceFactory(userAgent, DefaultBandwidthMeter.getSingletonInstance(context))
    )

    override fun createDataSource(): DataSource {
        if (simpleCache == null) {
            simpleCache = SimpleCache(
                File(context.cacheDir, "media"),
                LeastRecentlyUsedCacheEvictor(maxCacheSize), ExoDatabaseProvider(context)
            )
        }
        // The sink splits cached data into files of at most maxFileSize. The flags make reads wait
        // on a span that another reader is caching and skip the cache after a cache error.
        return CacheDataSource(
            simpleCache!!,
            defaultDatasourceFactory.createDataSource(),
            FileDataSource(), CacheDataSink(simpleCache!!, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null
        )
    }

}
