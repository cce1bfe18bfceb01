package com.qualetia.relaxhome.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.ui.MainActivity
import com.qualetia.relaxhome.ui.SettingsActivity

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn -q -B test -Dtest=Start [-Dcontent.folder=<folder>]` serves the content folder
 * (stubs/content unless given), runs the main screen until its content has loaded, the settings screen and
 * the screensaver, prints the texts each shows and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val folder = File(System.getProperty("content.folder")?.ifEmpty { null } ?: "stubs/content")
        val server = AppRun.serve(folder)
        println("Content from $folder at ${server.baseUrl}")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppRun.waitFor { main.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        show("Main screen", main, "main")

        show("Settings", Robolectric.buildActivity(SettingsActivity::class.java).setup().get(), "settings")

        val (dream, dreamActivity) = AppRun.startDream()
        show("Screensaver", dreamActivity.get(), "screensaver")
        dream.detach()
        server.close()
    }

    private fun show(title: String, activity: Activity, name: String) {
        AppRun.waitFor { true }
        val root = activity.window.decorView
        val png = File("target/$name.png")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("== $title ($png)")
        texts(root).sortedWith(compareBy({ it.first[1] }, { it.first[0] })).forEach { println(it.second) }
    }

    /**
     * The shown texts under view with their places on the screen; a radio button's is marked (x) when
     * checked.
     */
    private fun texts(view: View): List<Pair<IntArray, String>> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> {
            val mark = if (view is CompoundButton) (if (view.isChecked) "(x) " else "( ) ") else ""
            listOf(IntArray(2).also { view.getLocationOnScreen(it) } to mark + view.text)
        }
        else -> emptyList()
    }
}
