/*
 * Drives whole applications through the public entry points and checks the GTK widgets they
 * produce. Each test composes content, waits with settle for the main loop to apply changes, and
 * asserts on widgets reached through Grab. It then ends the loop with exitApplication. Results are
 * stored in local variables and checked after the blocking call returns.
 */
package io.github.ralnodor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.ralnodor.gtk.application
import io.github.ralnodor.gtk.components.Button
import io.github.ralnodor.gtk.components.GtkWindow
import io.github.ralnodor.gtk.components.Text
import io.github.ralnodor.gtk.gtkApplication
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Label
import org.gnome.gtk.Widget
import org.gnome.gtk.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ApplicationTest {
    @Test
    fun `the window shows its title and content until exitApplication ends the application`() {
        // Both entry points must behave the same, so the deprecated one is called under this
        // suppression.
        @Suppress("DEPRECATION")
        val starts = listOf<(@Composable ApplicationScope.() -> Unit) -> Unit>(
            { gtkApplication("io.github.ralnodor.test", emptyArray(), content = it) },
            { application("io.github.ralnodor.test", emptyArray(), it) },
        )
        for (start in starts) {
            val window = Grab()
            var shown = false
            // Blocks until exitApplication runs inside the LaunchedEffect.
            start {
                GtkWindow(onCloseRequest = {}, modifier = window, title = "Title") { Text("Content") }
                LaunchedEffect(Unit) {
                    settle()
                    // Checked inside the loop, because the window is destroyed once the
                    // application exits.
                    shown = window<Window>().run { visible && title == "Title" && (child as Label).text == "Content" }
                    exitApplication()
                }
            }
            assertTrue(shown)
            // The window reached through Grab can still be read after the loop ends; it is no
            // longer visible because leaving the composition destroyed it.
            assertFalse(window<Window>().visible)
        }
    }

    @Test
    fun `closing the window calls onCloseRequest and leaves the window to the caller`() {
        val window = Grab()
        var requests = 0
        var stillShown = false
        gtkApplication("io.github.ralnodor.test", emptyArray()) {
            GtkWindow(onCloseRequest = { requests++ }, modifier = window) { Text("Content") }
            LaunchedEffect(Unit) {
                settle()
                // close emits close-request. The handler returns true, so GTK keeps the window and
                // only onCloseRequest runs.
                window<Window>().close()
                settle()
                stillShown = window<Window>().visible
                exitApplication()
            }
        }
        assertEquals(1, requests)
        assertTrue(stillShown)
    }

    @Test
    fun `a click calls onClick and the state it changes recomposes the text`() {
        val button = Grab()
        // Written from the click handler, outside composition, so the new text depends on the
        // global write observer and the idle apply notification.
        var clicks by mutableIntStateOf(0)
        runGtk({ Button(onClick = { clicks++ }, modifier = button) { Text("Clicked $clicks") } }) {
            // emitClicked fires the clicked signal as a real click would.
            button<org.gnome.gtk.Button>().emitClicked()
            settle()
            assertEquals("Clicked 1", (button<org.gnome.gtk.Button>().child as Label).text)
        }
    }

    /**
     * A data class, so equal elements compare equal and set skips a modifier that has not changed.
     */
    data class CssClass(val name: String) : Modifier {
        override fun applyTo(widget: Widget) = widget.addCssClass(name)
    }

    @Test
    fun `a modifier chain reaches the widget and a changed one is applied again`() {
        val label = Grab()
        var modifier by mutableStateOf<Modifier>(CssClass("a") then CssClass("b"))
        // Modifier then modifier then label collapses to CombinedModifier(modifier, label), so
        // both the CSS classes and the Grab are applied.
        runGtk({ Text("Text", modifier = Modifier then modifier then label) }) {
            assertTrue(label<Label>().hasCssClass("a") && label<Label>().hasCssClass("b"))
            // The new chain differs from the old one, so set applies it again; the assertion only
            // checks that c arrived.
            modifier = CssClass("c")
            settle()
            assertTrue(label<Label>().hasCssClass("c"))
        }
    }
}
