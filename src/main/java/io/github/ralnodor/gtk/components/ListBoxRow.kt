/*
 * Shows a GTK list box row as a Compose node with a single child. A remembered factory builds the
 * row and wraps it in GtkListBoxRow. The update block pushes the modifier and the two flags, and
 * the child composable supplies the row's content.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.ListBoxRow

@Composable
fun ListBoxRow(
    modifier: Modifier = Modifier,
    activatable: Boolean = true,
    selectable: Boolean = true,
    child: @Composable () -> Unit,
) {
    val factory = remember {
        {
            val row = ListBoxRow.builder().build()
            GtkListBoxRow(row)
        }
    }
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = factory,
        update = {
            set(modifier) { widget.applyModifier(it) }
            set(activatable) { (widget as ListBoxRow).activatable = activatable }
            set(selectable) { (widget as ListBoxRow).selectable = selectable }
        },
        content = child
    )
}

/**
 * The lambda passed here assigns the given widget as the row's child.
 */
class GtkListBoxRow(widget: ListBoxRow) : SingleChildComposeNode<ListBoxRow>(widget, { child = it })
