/*
 * Wraps a GTK Revealer as a composable that shows or hides its content. The factory builds the
 * widget, and the update block pushes the reveal flag, modifier and transition settings to it when
 * each value changes.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Revealer
import org.gnome.gtk.RevealerTransitionType

/**
 * With the defaults, there is no transition and a zero duration, so toggling reveal shows or hides
 * the content at once.
 */
@Composable
fun Revealer(
    reveal: Boolean,
    modifier: Modifier = Modifier,
    transitionType: RevealerTransitionType = RevealerTransitionType.NONE,
    transitionDuration: Int = 0,
    content: @Composable () -> Unit
) {
    // The factory lambda is remembered, so the same lambda is kept across recompositions.
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = remember {
            {
                // Built without settings; the update block sets every property.
                val revealer = Revealer.builder().build()
                // The lambda passes each child it receives to the revealer's setChild.
                SingleChildComposeNode(revealer) { setChild(it) }
            }
        },
        update = {
            set(reveal) { (widget as Revealer).setRevealChild(it) }
            set(modifier) { applyModifier(it) }
            set(transitionType) { (widget as Revealer).setTransitionType(it) }
            set(transitionDuration) { (widget as Revealer).setTransitionDuration(it) }
        },
        content = content
    )
}
