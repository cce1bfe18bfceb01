/*
 * Tests the delegates that re-render when a value is set: ObserveProp inside a Binding, and
 * RenderProp used on its own. Screen is a minimal Binding whose title records each render in
 * rendered. ObserveProp registers the delegate in the Binding's delegates map under the property
 * name.
 */
package com.qualetia.relaxhome.ui.delegates

import com.qualetia.relaxhome.ui.base.Binding
import com.qualetia.relaxhome.viewmodels.base.IViewModelState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class RenderPropTest {

    private class Screen : Binding() {
        val rendered = mutableListOf<String>()
        var title by ObserveProp("none") { rendered += it }
        var subtitle: String? = null

        override fun bind(data: IViewModelState) {}
    }

    @Test
    fun anObservedPropertyRendersItsFirstValueAndEachChange() {
        val screen = Screen()
        // rendered holds "none" only once although "none" is also assigned, then "Waves"; the
        // single entry in delegates is keyed by "title".
        screen.title = "none"
        screen.title = "Waves"
        assertEquals(listOf("none", "Waves"), screen.rendered)
        assertEquals("Waves", screen.title)
        assertSame(screen.delegates["title"], screen.delegates.values.single())
    }

    @Test
    fun nullRestoresTheFirstValueAndListenersRunAfterTheRender() {
        val screen = Screen()
        val calls = mutableListOf<String>()
        // needInit = false, so nothing renders at creation. Setting null renders and keeps the
        // first value "first". The listener runs after each render.
        val prop = RenderProp<String?>("first", needInit = false) { calls += "render $it" }
        prop.addListener { calls += "listener" }
        prop.setValue(screen, Screen::subtitle, "second")
        prop.setValue(screen, Screen::subtitle, null)
        assertEquals(listOf("render second", "listener", "render first", "listener"), calls)
        assertEquals("first", prop.value)
    }
}
