/*
 * Builds a GTK Popover whose single child is the composed content, and composes the trigger in the
 * caller's tree. Both lambdas get a shared PopoverScope, so they can open or close the popover.
 * The scope only works after the node factory has stored the widget in it. Each new onClose lambda
 * replaces the previous signal handler.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.modifier.Modifier
import io.github.oshai.kotlinlogging.KotlinLogging
import org.gnome.gtk.Popover
import org.javagi.gobject.SignalConnection

internal val logger = KotlinLogging.logger {}

@Composable
public fun Popover(
    trigger: @Composable PopoverScope.() -> Unit,
    modifier: Modifier = Modifier,
    autoHide: Boolean = true,
    hasArrow: Boolean = true,
    onClose: PopoverScope.() -> Unit = {},
    content: @Composable PopoverScope.() -> Unit,
) {
    // Remembered so that the scope holding the popover reference lives as long as this call site.
    val scope = remember { PopoverScopeImpl() }
    ComposeNode<GtkPopoverComposeNode, GtkApplier>(
        factory = {
            Popover().also { scope.popover = it }.let { GtkPopoverComposeNode(it) }
        },
        update = {
            set(modifier) { applyModifier(it) }
            set(autoHide) { widget.setAutohide(it) }
            set(hasArrow) { widget.setHasArrow(it) }
            set(onClose) {
                // Drop the previous "closed" handler before connecting the new one
                this.onClose?.disconnect()
                // The connection is stored on the node so the next change can disconnect it;
                // otherwise every earlier lambda would stay connected and also fire on close.
                this.onClose = widget.onClosed {
                    onClose(scope)
                }
            }
        },
        content = {
            scope.content()
        },
    )
    // The trigger is composed outside the node's content, so its widgets belong to this call's
    // parent, not to the popover.
    trigger(scope)
}

/** Opens and closes the popover from its trigger and content. */
sealed interface PopoverScope {
    fun popup()

    fun popdown()
}

internal class PopoverScopeImpl : PopoverScope {
    /**
     * Set only by the node factory; calling popup or popdown before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var popover: Popover

    override fun popup() = popover.popup()

    override fun popdown() = popover.popdown()
}

/** The popover's one child is the content; [onClose] is the connection to its closed signal. */
class GtkPopoverComposeNode(widget: Popover) : SingleChildComposeNode<Popover>(widget, { child = it }) {
    var onClose: SignalConnection<Popover.ClosedCallback>? = null
}
