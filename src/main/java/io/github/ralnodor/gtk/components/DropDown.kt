/*
 * Shows a GTK drop-down from Compose, with one composable renderer for the list rows and one for
 * the closed button, both created under the parent composition. The factory builds the widget
 * once. The update block then sets the modifier, model, arrow visibility and selection callback
 * whenever those values change. The node keeps the signal connection, so a new callback can
 * replace the old one.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gobject.GObject
import org.gnome.gobject.ParamSpec
import org.gnome.gtk.DropDown
import org.gnome.gtk.SingleSelection
import org.javagi.gobject.SignalConnection

/**
 * By default selectedItem uses the row renderer, so the closed drop-down draws its choice the same
 * way the list does.
 */
@Composable
public fun <T : GObject> DropDown(
    model: SingleSelection<T>,
    onSelectionChanges: (item: T) -> Unit,
    item: @Composable (item: T) -> Unit,
    modifier: Modifier = Modifier,
    showArrow: Boolean = true,
    selectedItem: @Composable (item: T) -> Unit = { item(it) },
) {
    val parentCompositionContext = rememberCompositionContext()
    // The key ensures the factory lambda is rebuilt only when the context or either renderer
    // changes.
    val factory = remember(parentCompositionContext, item, selectedItem) {
        {
            val widget = DropDown.builder()
                .setListFactory(parentCompositionContext.createListItemFactory(item))
                .setFactory(parentCompositionContext.createListItemFactory(selectedItem))
                .build()
            GtkDropDownComposeNode(widget)
        }
    }
    ComposeNode<GtkDropDownComposeNode, GtkApplier>(
        factory,
        update = {
            set(modifier) {
                applyModifier(it)
            }
            set(model) { widget.model = it }
            set(showArrow) { widget.showArrow = it }
            set(onSelectionChanges) {
                // Replace any previously connected handler so only the latest callback fires
                onSelected?.disconnect()
                // Listens for changes to the selected-item property and casts the current
                // selection to T without a check, which assumes the model holds only T items.
                onSelected = widget.connect("notify::selected-item", { _: ParamSpec ->
                    @Suppress("UNCHECKED_CAST")
                    val selectedItem = widget.selectedItem as T
                    onSelectionChanges(selectedItem)
                })
            }
        }
    )
}

class GtkDropDownComposeNode(widget: DropDown) : LeafComposeNode<DropDown>(widget) {
    /**
     * Keeps the active handler between updates so a later callback can disconnect it; it is null
     * until the first update.
     */
    var onSelected: SignalConnection<(ParamSpec) -> Unit>? = null
}
