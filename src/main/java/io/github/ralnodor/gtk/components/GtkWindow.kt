/*
 * Composes an ApplicationWindow of the running application. remember creates the window once per
 * call site, so the node factory and the DisposableEffect share the same instance. The effect
 * presents the window after composition and destroys it when the call leaves, while update keeps
 * the title, modifier and close handler current. The content becomes the window's single child.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.LocalApplication
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.ApplicationWindow
import org.gnome.gtk.Window
import org.javagi.gobject.SignalConnection

/**
 * A window of the running application, shown when composed and destroyed when it leaves the
 * composition. A close request only calls [onCloseRequest], which decides whether to end it.
 */
@Composable
fun GtkWindow(
    onCloseRequest: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    content: @Composable () -> Unit,
) {
    // Throws unless LocalApplication is provided, which only the content composed by
    // initializeApplication does.
    val application = LocalApplication.current
    val window = remember { ApplicationWindow(application) }
    ComposeNode<GtkWindowComposeNode, GtkApplier>(
        factory = { GtkWindowComposeNode(window) },
        update = {
            set(modifier) { applyModifier(it) }
            set(title) { widget.title = it }
            set(onCloseRequest) {
                // The earlier handler is disconnected first, so a close request calls only the
                // latest onCloseRequest.
                closeRequest?.disconnect()
                // Returning true keeps GTK from closing the window itself.
                closeRequest = widget.onCloseRequest {
                    onCloseRequest()
                    true
                }
            }
        },
        content = content,
    )
    DisposableEffect(window) {
        window.present()
        // Once destroyed, the window is gone; composing this call site again creates a new window
        // through remember.
        onDispose { window.destroy() }
    }
}

class GtkWindowComposeNode(widget: ApplicationWindow) : SingleChildComposeNode<ApplicationWindow>(widget, { child = it }) {
    // Held so the handler can be replaced; null before the first update.
    var closeRequest: SignalConnection<Window.CloseRequestCallback>? = null
}
