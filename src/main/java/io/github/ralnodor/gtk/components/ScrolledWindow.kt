package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.CornerType
import org.gnome.gtk.PolicyType
import org.gnome.gtk.ScrolledWindow

/**
 * A scrollable container for compose content.
 *
 * Wraps any composable content in a GTK `ScrolledWindow`, allowing it to be scrolled
 * when it exceeds the visible area.
 *
 * @param modifier the [Modifier] for the [GtkComposeWidget] node.
 * @param horizontalScrollbarPolicy the horizontal [PolicyType]. See [ScrolledWindow.setPolicy].
 * @param verticalScrollbarPolicy the vertical [PolicyType]. See [ScrolledWindow.setPolicy].
 * @param kineticScrolling whether kinetic scrolling is enabled. See [ScrolledWindow.setKineticScrolling].
 * @param minContentHeight minimum scrolling height in pixels, or `null`. See [ScrolledWindow.setMinContentHeight].
 * @param maxContentHeight maximum scrolling height in pixels, or `null`. See [ScrolledWindow.setMaxContentHeight].
 * @param minContentWidth minimum scrolling width in pixels, or `null`. See [ScrolledWindow.setMinContentWidth].
 * @param maxContentWidth maximum scrolling width in pixels, or `null`. See [ScrolledWindow.setMaxContentWidth].
 * @param overlayScrolling whether overlay scrolling is enabled. See [ScrolledWindow.setOverlayScrolling].
 * @param placement the [CornerType] where contents are placed. See [ScrolledWindow.setPlacement].
 * @param propagateNaturalHeight whether natural height is propagated. See [ScrolledWindow.setPropagateNaturalHeight].
 * @param propagateNaturalWidth whether natural width is propagated. See [ScrolledWindow.setPropagateNaturalWidth].
 * @param content the composable content that is displayed inside the scrolled window.
 */
@Composable
fun ScrolledWindow(
    modifier: Modifier = Modifier,
    horizontalScrollbarPolicy: PolicyType = PolicyType.AUTOMATIC,
    verticalScrollbarPolicy: PolicyType = PolicyType.AUTOMATIC,
    kineticScrolling: Boolean = true,
    minContentHeight: Int? = null,
    maxContentHeight: Int? = null,
    minContentWidth: Int? = null,
    maxContentWidth: Int? = null,
    overlayScrolling: Boolean = true,
    placement: CornerType = CornerType.TOP_LEFT,
    propagateNaturalHeight: Boolean = false,
    propagateNaturalWidth: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The factory lambda is remembered so the same instance is handed over on every recomposition.
    // Each set block runs on first composition and again only when its value changes.
    ComposeNode<SingleChildComposeNode<ScrolledWindow>, GtkApplier>(
        factory = remember {
            {
                // No properties are set here; the update block applies every parameter on first
                // composition, including the default values.
                val widget = ScrolledWindow.builder().build()
                // The lambda stores the composed content as the window's child, so it holds at
                // most one child.
                SingleChildComposeNode(widget) { child = it }
            }
        },
        update = {
            set(modifier) { applyModifier(it) }

            // A null size resets the limit to GTK's unset value (-1).
            set(horizontalScrollbarPolicy to verticalScrollbarPolicy) { (h, v) ->
                widget.setPolicy(h, v)
            }

            set(kineticScrolling) { widget.kineticScrolling = it }
            set(minContentHeight) { widget.minContentHeight = it ?: -1 }
            set(maxContentHeight) { widget.maxContentHeight = it ?: -1 }
            set(minContentWidth) { widget.minContentWidth = it ?: -1 }
            set(maxContentWidth) { widget.maxContentWidth = it ?: -1 }

            set(overlayScrolling) { widget.overlayScrolling = it }
            set(placement) { widget.placement = it }

            set(propagateNaturalHeight) { widget.propagateNaturalHeight = it }
            set(propagateNaturalWidth) { widget.propagateNaturalWidth = it }
        },
        content = content
    )
}
