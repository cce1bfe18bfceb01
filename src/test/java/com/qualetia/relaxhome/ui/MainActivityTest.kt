package com.qualetia.relaxhome.ui

import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.TestContent
import com.qualetia.relaxhome.texts

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
class MainActivityTest {

    @Test
    fun showsOneRowPerCollectionWithItsTilesAndPlaysTheFirstVideo() {
        TestContent.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestContent.waitFor { activity.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }

        val rows = activity.findViewById<LinearLayout>(R.id.llCollections)
        assertEquals(listOf("Forest", "Water"), rows.texts(R.id.tvCollectionTitle))
        assertEquals(listOf("Pines in the wind", "Forest stream", "Morning birds"),
            rows.getChildAt(0).findViewById<RecyclerView>(R.id.rvVideos).texts(R.id.tvVideoTitle))
        assertEquals("Pines in the wind", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
