/*
 * Makes a GTK list item factory backed by compositions. Setup creates one composition per list
 * item, as a child of the receiver context and rooted in a node that sets the item's child. Bind
 * composes content for the item's current object, and teardown disposes the composition and
 * forgets the item. The map ties the three signals together, so bind relies on setup having run
 * for the same item.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionContext
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeNode
import io.github.ralnodor.GtkComposeWidget
import org.gnome.gobject.GObject
import org.gnome.gtk.ListItem
import org.gnome.gtk.ListItemFactory
import org.gnome.gtk.SignalListItemFactory

/**
 * A factory that gives each list item its own composition, a child of this context: it composes
 * [content] for the item bound to it and sets the result as the list item's child.
 */
internal fun <T : GObject> CompositionContext.createListItemFactory(content: @Composable (T) -> Unit): ListItemFactory {
    // Keyed by the list item object; getValue in bind throws if setup never ran for that item.
    val compositions = HashMap<GObject?, Composition>()
    return SignalListItemFactory().apply {
        onSetup { item ->
            val listItem = item as ListItem
            val root = object : GtkComposeNode() {
                override fun added(index: Int, node: GtkComposeNode) {
                    listItem.child = (node as GtkComposeWidget).widget
                }

                override fun removed(index: Int, node: GtkComposeNode) {
                    listItem.child = (children.lastOrNull() as GtkComposeWidget?)?.widget
                }
            }
            // The parent context lets each item's composition share composition locals and the
            // recomposer with the surrounding composition.
            compositions[item] = Composition(GtkApplier(root), this@createListItemFactory)
        }
        // Binding again to a new object calls setContent again, which replaces the content with
        // that object's.
        onBind { item ->
            @Suppress("UNCHECKED_CAST")
            compositions.getValue(item).setContent { content((item as ListItem).item as T) }
        }
        onTeardown { item -> compositions.remove(item)?.dispose() }
    }
}
