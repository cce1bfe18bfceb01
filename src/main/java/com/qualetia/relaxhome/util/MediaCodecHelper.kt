/*
 * Queries the platform codec list to find a decoder for a MIME type and to test whether the AVC
 * decoder's maximum height stays below 1520.
 */
package com.qualetia.relaxhome.util

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build

object MediaCodecHelper {
    fun getDecoderCodec(mimeType: String): MediaCodecInfo? {
        val mediaCodecCount = MediaCodecList.getCodecCount()
        var result: MediaCodecInfo? = null
        if (mediaCodecCount > 0) {
            for (i in 0 until mediaCodecCount) {
                val mci = MediaCodecList.getCodecInfoAt(i)
                if (!mci.isEncoder) {
                    Log.d(
                        this, "${mci.name}: ${
                            mci.supportedTypes.joinToString(", ", "(", ")")
                        }"
                    )
                    for (type in mci.supportedTypes) {
                        if (type.equals(mimeType, true)) {
                            // There is no break, so a later matching decoder replaces an earlier
                            // one and the last match in list order wins. The comparison ignores
                            // case.
                            result = mci
                        }
                    }
                }
            }
        }
        return result
    }

    fun isHDOnlySupported(): Boolean {
        // videoCapabilities needs API 21, so older devices report false.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            false
        } else {
            val decoderCodec = getDecoderCodec("video/avc")
            // An upper height of 1088 gives true and 2160 gives false, and a missing decoder or
            // missing capabilities give false.
            decoderCodec?.getCapabilitiesForType("video/avc")
                ?.videoCapabilities
                ?.supportedHeights
                ?.upper?.let { it < 1520 } ?: false
        }
    }


}
