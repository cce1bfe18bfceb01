/*
 * Wraps android.util.Log so that every call writes only when isLogEnabled is true. The context
 * overloads tag with the caller's runtime class name, and the lambda overloads build their message
 * only when writing.
 */
package com.qualetia.relaxhome.util

object Log {

    /**
     * Private and not assigned by any member here, so it stays false.
     */
    private var isLogEnabled = false

    /**
     * Only the Throwable overloads of e read this.
     */
    private var printStackTrace = true

    fun setPrintStackTrace(enabled: Boolean) {
        printStackTrace = enabled
    }

    fun d(context: Any, buildMessage: () -> String) {
        d(context.javaClass.name, buildMessage)
    }

    fun d(tag: String, buildMessage: () -> String) {
        if (isLogEnabled) {
            android.util.Log.d(tag, buildMessage.invoke())
        }
    }

    fun d(context: Any, message: String) {
        d(context.javaClass.name, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        if (isLogEnabled) {
            android.util.Log.d(tag, message)
        }
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        if (isLogEnabled) {
            android.util.Log.w(tag, message)
        }
    }

    fun e(context: Any, message: String) {
        e(context.javaClass.name, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        if (isLogEnabled) {
            android.util.Log.e(tag, message)
        }
    }

    fun e(
        context: Any,
        exception: Throwable? = null,
        buildMessage: () -> String? = { null }
    ) {
        e(context.javaClass.name, exception, buildMessage)
    }


    fun e(
        tag: String,
        exception: Throwable? = null,
        buildMessage: () -> String? = { null }
    ) {
        if (isLogEnabled) {
            // Joins the message, exception class name, exception text and optional stack trace
            // with newlines, dropping nulls; for example a null message and IOException("x") with
            // printStackTrace off give "java.io.IOException" then "java.io.IOException: x".
            android.util.Log.e(
                tag,
                listOf(
                    buildMessage(),
                    exception?.javaClass?.name,
                    exception?.toString(),
                    exception?.takeIf { printStackTrace }?.let { android.util.Log.getStackTraceString(it) },
                ).filterNotNull().joinToString("\n")
            )
        }
    }
}
