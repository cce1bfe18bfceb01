package com.qualetia.relaxhome.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs action later on the main thread, even when called from it.
     */
    fun postOnUiThread(action: () -> Unit) {
        mainHandler.post(action)
    }
}
