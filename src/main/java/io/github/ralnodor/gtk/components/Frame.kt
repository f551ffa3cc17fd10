/*
 * Builds a GTK Frame as a Compose node with two slots, each filled by a virtual child node: an
 * optional label slot that goes to setLabelWidget and a content slot that goes to setChild.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeNode
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.VirtualComposeNode
import io.github.ralnodor.VirtualComposeNodeContainer
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Frame

@Composable
fun Frame(
    modifier: Modifier = Modifier,
    labelXAlign: Float = 0f,
    label: (@Composable () -> Unit)? = null,
    child: @Composable () -> Unit,
) {
    // The set calls rerun applyModifier or setLabelAlign only when modifier or labelXAlign changes
    // from the last composition.
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = { VirtualComposeNodeContainer(Frame.builder().build()) },
        update = {
            set(modifier) { this.applyModifier(it) }
            set(labelXAlign) { (widget as Frame).setLabelAlign(labelXAlign) }
        }
    ) {
        // With a null label no label node is emitted, so setLabelWidget is not called here.
        if (label != null) {
            Label(label)
        }

        Child(child)
    }
}

@Composable
private fun Child(content: @Composable () -> Unit) {
    // The lambda receives the enclosing Frame, and its single composed child is passed to
    // setChild.
    ComposeNode<GtkComposeNode, GtkApplier>(
        factory = {
            VirtualComposeNode<Frame> { frame ->
                SingleChildComposeNode(frame) { setChild(it) }
            }
        },
        update = {},
    ) {
        content()
    }
}

@Composable
private fun Label(content: @Composable () -> Unit) {
    ComposeNode<GtkComposeNode, GtkApplier>(
        factory = {
            VirtualComposeNode<Frame> { frame ->
                SingleChildComposeNode(frame) { setLabelWidget(it) }
            }
        },
        update = {},
    ) {
        content()
    }
}
