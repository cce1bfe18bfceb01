/*
 * Pins the URL and video rules the content layer relies on. It covers how an endpoint URL is cut
 * down to a base, and how relative media paths resolve against that base. It also checks how a
 * Video derives its MIME type, live flag, clamped volume and skip flag, and when the AVC decoder
 * limits playback to HD. Most tests build their inputs directly. Only the decoder test shares
 * state, the Robolectric codec list, which it resets before registering each decoder.
 */
package com.qualetia.relaxhome.data

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat

import com.qualetia.relaxhome.data.items.Video
import com.qualetia.relaxhome.extentions.basedOn
import com.qualetia.relaxhome.extentions.isFullUrl
import com.qualetia.relaxhome.extentions.toBaseUrl
import com.qualetia.relaxhome.util.MediaCodecHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class ContentRulesTest {

    @Test
    fun aBaseUrlKeepsTheEndpointsFolder() {
        // The base keeps everything up to and including the last slash: "config" is dropped from
        // ".../api/v1/config", a URL already ending in a slash is unchanged, and a file at the
        // root leaves only the host and a slash.
        assertEquals("http://localhost:8080/api/v1/", "http://localhost:8080/api/v1/config".toBaseUrl())
        assertEquals("https://localhost/api/", "https://localhost/api/".toBaseUrl())
        assertEquals("http://localhost/", "http://localhost/config".toBaseUrl())
    }

    @Test
    fun relativeUrlsResolveAgainstTheBaseAndFullOnesStay() {
        assertEquals("http://localhost/api/media/a.mp4", "media/a.mp4".basedOn("http://localhost/api/"))
        assertEquals("https://cdn.example/a.mp4", "https://cdn.example/a.mp4".basedOn("http://localhost/api/"))
        // A null base leaves the relative path as it is, and a null path gives null whatever the
        // base.
        assertEquals("media/a.mp4", "media/a.mp4".basedOn(null))
        assertNull(null.basedOn("http://localhost/"))
        assertTrue("https://localhost/collections".isFullUrl())
        assertFalse("collections".isFullUrl())
        assertFalse("ftp://localhost/collections".isFullUrl())
    }

    @Test
    fun aVideosKindComesFromItsPathAndItsVolumeIsClamped() {
        // The kind is read from the path's extension without regard to case, and the query is
        // ignored: ".M3U8?token=1" is HLS and live, while "a.mp4?format=.m3u8" stays a plain MP4
        // file.
        val hls = Video("a", videoUrl = "http://localhost/live/a.M3U8?token=1")
        assertEquals("application/x-mpegurl", hls.mimeType)
        assertEquals("live", hls.type)
        assertEquals("application/dash+xml", Video("a", videoUrl = "http://localhost/a.mpd").mimeType)
        val file = Video("a", videoUrl = "http://localhost/a.mp4?format=.m3u8")
        assertEquals("video/mp4", file.mimeType)
        assertFalse(file.isLive)
        // Volume is clamped to 0..100 and null reads as 0: 150 gives 100, -5 gives 0, null gives 0
        // and 35 stays 35.
        assertEquals(listOf(100, 0, 0, 35), listOf(150, -5, null, 35).map { Video("a", volume = it).getVolume() })
    }

    @Test
    fun videosWithoutAUrlOrMarkedSkipAreSkipped() {
        // A missing or empty videoUrl is skipped, and so is skip = true even when a URL is
        // present.
        assertTrue(Video("a").shouldSkip)
        assertTrue(Video("a", videoUrl = "").shouldSkip)
        assertTrue(Video("a", videoUrl = "a.mp4", skip = true).shouldSkip)
        assertFalse(Video("a", videoUrl = "a.mp4").shouldSkip)
    }

    /**
     * Registers one AVC decoder (High profile, level 5.2, flexible YUV420) whose supported sizes
     * come from the "size-range" string; for example, "16x16-1920x1088" allows at most 1920 by
     * 1088.
     */
    private fun addAvcDecoder(sizes: String) {
        val format = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, "video/avc")
            setString("size-range", sizes)
        }
        val level = CodecProfileLevel().apply {
            profile = CodecProfileLevel.AVCProfileHigh
            level = CodecProfileLevel.AVCLevel52
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(arrayOf(level))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
    }

    @Test
    fun onlyHdIsSupportedWhenTheAvcDecoderStopsBelow1520Lines() {
        // With no decoder registered, the helper does not report HD-only. A decoder topping out at
        // 1088 lines makes it report HD-only, and one reaching 2160 lines does not. Each reset
        // empties the list, so only the decoder added next is seen.
        assertFalse(MediaCodecHelper.isHDOnlySupported())
        ShadowMediaCodecList.reset()
        addAvcDecoder("16x16-1920x1088")
        assertTrue(MediaCodecHelper.isHDOnlySupported())
        ShadowMediaCodecList.reset()
        addAvcDecoder("16x16-3840x2160")
        assertFalse(MediaCodecHelper.isHDOnlySupported())
    }
}
