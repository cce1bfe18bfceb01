package com.qualetia.relaxhome.start

import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IRemoteCallback
import android.os.Looper
import android.service.dreams.DreamActivity
import android.service.dreams.DreamService
import android.service.dreams.IDreamManager
import android.service.dreams.IDreamService

import com.qualetia.relaxhome.services.Dream

import contentapi.ContentServer

import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowServiceManager

/**
 * Runs the app's entry points under Robolectric the way Android starts them, for the start and the tests.
 */
object AppRun {

    /**
     * Serves the content folder on localhost and points the Remote Config stand-in at it.
     */
    fun serve(folder: File): ContentServer = ContentServer(folder).also {
        System.setProperty("remoteconfig.url", it.baseUrl + "remote_config")
    }

    /**
     * Runs the main looper, and the clock, until condition holds, letting network and player threads
     * post to it.
     */
    fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met in time")
    }

    /**
     * Starts the Dream as Android does: binds it, attaches it, and creates the DreamActivity that it asks
     * the dream manager for, whose window it fills. Detaching the returned service stops it and finishes the
     * activity, which Android then destroys, as the returned controller does.
     */
    fun startDream(): Pair<IDreamService, ActivityController<DreamActivity>> {
        var dreamActivityIntent: Intent? = null
        val dreamManager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDreamManager::class.java)) { _, method, args ->
            if (method.name == "startDreamActivity") dreamActivityIntent = args[0] as Intent
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IDreamManager
        ShadowServiceManager.addBinderService("dreams", IDreamManager::class.java, dreamManager)
        val dream = Robolectric.buildService(Dream::class.java).create().get()
        val service = IDreamService.Stub.asInterface(dream.onBind(Intent(DreamService.SERVICE_INTERFACE)))
        service.attach(Binder(), false, false, object : IRemoteCallback.Stub() {
            override fun sendResult(data: Bundle?) {}
        })
        waitFor { dreamActivityIntent != null }
        val controller = Robolectric.buildActivity(DreamActivity::class.java, dreamActivityIntent).setup()
        waitFor { true }
        return service to controller
    }
}
