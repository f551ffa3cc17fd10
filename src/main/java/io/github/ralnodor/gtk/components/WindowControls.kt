/*
 * Wraps a GTK WindowControls widget as a Compose leaf node, passing the modifier and pack side on
 * to the widget.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.PackType
import org.gnome.gtk.WindowControls

@Composable
public fun WindowControls(
    modifier: Modifier = Modifier,
    side: PackType = PackType.START
) {
    // Each set block runs on first composition and again only when its value changes. The cast
    // holds because the factory always builds a WindowControls.
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = remember { { LeafComposeNode(WindowControls.builder().build()) } },
        update = {
            set(modifier) { applyModifier(it) }
            set(side) { (widget as WindowControls).setSide(it) }
        }
    )
}
