/*
 * Creates a GTK Spinner once and keeps it in step with the given modifier and spinning flag. Each
 * `set` block runs again only when its value differs from the last one applied.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Spinner

@Composable
fun Spinner(
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
) {

    // Remembered so every recomposition passes the same factory lambda.
    val factory = remember {
        {
            LeafComposeNode(Spinner.builder().build())
        }
    }
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = factory,
        update = {
            set(modifier) {
                applyModifier(it)
            }
            set(spinning) {
                (widget as Spinner).spinning = it
            }
        }
    )
}
