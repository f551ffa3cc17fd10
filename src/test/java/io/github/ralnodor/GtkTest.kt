/*
 * Lets tests run code inside a live GTK application and reach its widgets. The content sits in a
 * window, a script runs after a settle, and any failure is carried out past the main loop and
 * rethrown. Widgets are captured by a modifier element as components configure them.
 */
package io.github.ralnodor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.github.ralnodor.gtk.components.GtkWindow
import io.github.ralnodor.gtk.gtkApplication
import io.github.ralnodor.modifier.Modifier
import kotlinx.coroutines.delay
import org.gnome.gtk.Widget

/** A modifier element that keeps the widget it is applied to. */
class Grab : Modifier {
    /**
     * Null until a component applies a chain containing this element; afterwards it holds the last
     * widget the element was applied to.
     */
    var widget: Widget? = null

    override fun applyTo(widget: Widget) {
        this.widget = widget
    }

    /**
     * The cast is unchecked, so a wrong W fails only where the result is used as a W.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <W : Widget> invoke() = widget as W
}

/** Lets the main loop apply state changes and recompose. */
suspend fun settle() = repeat(3) { delay(40) }

/**
 * Starts an application whose window holds [content], runs [script] once it is composed, then
 * ends the application and rethrows what the script threw.
 */
fun runGtk(content: @Composable () -> Unit, script: suspend () -> Unit) {
    var failure: Throwable? = null
    gtkApplication("io.github.ralnodor.test", emptyArray()) {
        GtkWindow(onCloseRequest = {}) { content() }
        // exitApplication runs even after the script fails, so the application ends and runGtk
        // returns to rethrow.
        LaunchedEffect(Unit) {
            try {
                settle()
                script()
            } catch (t: Throwable) {
                failure = t
            }
            exitApplication()
        }
    }
    failure?.let { throw it }
}

/** The widgets under this one, depth first. */
fun Widget.descendants(): Sequence<Widget> =
    generateSequence(firstChild) { it.nextSibling }.flatMap { sequenceOf(it) + it.descendants() }
