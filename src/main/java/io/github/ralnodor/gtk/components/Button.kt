/*
 * Binds a GTK Button to the composition. The node owns the widget and its single child slot, and
 * update keeps the modifier and the click handler in step with the latest arguments.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Button
import org.javagi.gobject.SignalConnection

/** A button that shows its content as its child and calls [onClick] when clicked. */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    ComposeNode<GtkButtonComposeNode, GtkApplier>(
        factory = { GtkButtonComposeNode(Button.builder().build()) },
        update = {
            set(modifier) { applyModifier(it) }
            set(onClick) {
                // Only the latest callback stays connected.
                clicked?.disconnect()
                // The connection is kept so the next change of onClick can disconnect it. set runs
                // this block only when onClick differs from its previous value.
                clicked = widget.onClicked(it)
            }
        },
        content = content,
    )
}

class GtkButtonComposeNode(widget: Button) : SingleChildComposeNode<Button>(widget, { child = it }) {
    // Null until the first update connects a handler.
    var clicked: SignalConnection<Button.ClickedCallback>? = null
}
