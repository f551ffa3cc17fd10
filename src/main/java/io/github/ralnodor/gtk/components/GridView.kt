/*
 * Compose wrappers for a GTK GridView. The index overload builds a selection model over a count of
 * positions, then hands it to the model overload, which creates the widget and passes each
 * parameter on to it. In the model overload, the widget is built once with a factory that composes
 * `child` for each item. After that, the update block pushes only the parameters that changed onto
 * the widget, and it swaps the activate handler.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext

import io.github.ralnodor.GtkApplier
import io.github.ralnodor.modifier.Modifier

import org.gnome.gtk.GridView
import org.gnome.gtk.ListTabBehavior
import org.gnome.gtk.SelectionModel
import org.javagi.gio.ListIndexModel
import org.gnome.gobject.GObject

// Index-based variant: remembers a selection model over `items` indices and returns it.
@Composable
fun <M : SelectionModel<ListIndexModel.ListIndex>> GridView(
    items: Int,
    selectionMode: SelectionMode<M>,
    modifier: Modifier = Modifier,
    enableRubberband: Boolean = false,
    minColumns: Int = 1,
    maxColumns: Int = 7,
    singleClickActivate: Boolean = false,
    tabBehaviour: ListTabBehavior? = ListTabBehavior.ALL,
    onActivate: ((Int) -> Unit)? = null,
    child: @Composable (Int) -> Unit
): M {
    val selectionModel = rememberSelectionModel(items, selectionMode)
    // Items here are ListIndex objects, so this wrapper unwraps `item.index` and the caller's
    // child gets a plain Int position.
    GridView(
        selectionModel,
        modifier,
        enableRubberband,
        minColumns,
        maxColumns,
        singleClickActivate,
        tabBehaviour,
        onActivate,
        { item -> child(item.index) }
    )
    // Returning the model lets the caller read or change the selection.
    return selectionModel
}

@Composable
fun <T : GObject> GridView(
    model: SelectionModel<T>,
    modifier: Modifier = Modifier,
    enableRubberband: Boolean = false,
    minColumns: Int = 1,
    maxColumns: Int = 7,
    singleClickActivate: Boolean = false,
    tabBehaviour: ListTabBehavior? = ListTabBehavior.ALL,
    onActivate: ((Int) -> Unit)? = null,
    child: @Composable (T) -> Unit
) {
    val compositionContext = rememberCompositionContext()
    // ComposeNode calls this only when it first inserts the node, so the widget and its item
    // factory are built once for that node.
    val factory = remember(compositionContext, child) {
        {
            val view = GridView.builder()
                .setFactory(compositionContext.createListItemFactory(child))
                .build()
            BaseListComposeNode<GridView, GridView.ActivateCallback>(view)
        }
    }

    // Each `set` block runs on the first composition and then again only when its value changes.
    ComposeNode<BaseListComposeNode<GridView, GridView.ActivateCallback>, GtkApplier>(
        factory = factory,
        update = {
            set(modifier) { applyModifier(it) }
            set(model) { widget.model = it }
            set(enableRubberband) { widget.enableRubberband = it }
            set(minColumns) { widget.minColumns = it }
            set(maxColumns) { widget.maxColumns = it }
            set(singleClickActivate) { widget.singleClickActivate = it }
            // null gives GTK's default, ALL
            set(tabBehaviour) { widget.tabBehavior = it ?: ListTabBehavior.ALL }
            set(onActivate) {
                // Drop the previous signal handler before connecting the new one.
                this.onActivate?.disconnect()
                // The handle is kept so the next change can disconnect it; a null callback leaves
                // no handler connected.
                this.onActivate = it?.let { widget.onActivate(it) }
            }
        },
    )
}
