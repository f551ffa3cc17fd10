/*
 * Wraps a GTK Switch as a controlled composable: the caller owns the on/off value, and each update
 * pushes `active` into the widget. The node keeps the state-set connection so updates can block it
 * and can swap in a new callback.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Switch
import org.javagi.gobject.SignalConnection

@Composable
fun Switch(
    active: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bumped on every user toggle so the state below is re-applied even if `active` did not change
    var pendingChange by remember { mutableIntStateOf(0) }

    val factory = remember {
        {
            GtkSwitchComposeNode(Switch.builder().build())
        }
    }

    ComposeNode<GtkSwitchComposeNode, GtkApplier>(
        factory = factory,
        update = {
            set(active to pendingChange) { (active, _) ->
                // Keep programmatic updates from firing the state-set handler
                onStateSet?.block()

                widget.state = active
                widget.active = active

                onStateSet?.unblock()
            }
            set(onToggle) {
                onStateSet?.disconnect()
                // Returning true keeps GTK from applying the new state itself.
                onStateSet = widget.onStateSet { newState ->
                    pendingChange++
                    onToggle(newState)
                    true
                }
            }
            set(modifier) {
                applyModifier(it)
            }
        }
    )

}

class GtkSwitchComposeNode(widget: Switch) : LeafComposeNode<Switch>(widget) {
    var onStateSet: SignalConnection<Switch.StateSetCallback>? = null
}
