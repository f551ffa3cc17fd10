/*
 * Wraps a GTK Picture widget as a leaf node in the Compose tree. The factory builds the widget
 * once, and the update block writes each parameter onto it. Each set block runs when the node is
 * first created, and again only when its value is not equal to the previous one. The image is
 * applied through setPaintable, which gets the newly created paintable and accessors to read and
 * write the widget's current paintable.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.gtk.ImageSource
import io.github.ralnodor.gtk.setPaintable
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.ContentFit
import org.gnome.gtk.Picture

@Composable
public fun Picture(
    image: ImageSource.PaintableFactory?,
    modifier: Modifier = Modifier,
    alternativeText: String? = null,
    canShrink: Boolean = true,
    contentFit: ContentFit = ContentFit.CONTAIN,
) {
    // The widget is a plain Picture stored as GtkComposeWidget, so every setter casts it back; a
    // null image passes null on to setPaintable instead of calling create.
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = {
            LeafComposeNode(Picture.builder().build())
        },
        update = {
            set(modifier) { applyModifier(it) }
            set(image) { img ->
                (widget as Picture).setPaintable(
                    img?.create(),
                    { paintable },
                    { paintable = it },
                )
            }
            set(alternativeText) { (widget as Picture).alternativeText = it }
            set(canShrink) { (widget as Picture).canShrink = it }
            set(contentFit) { (widget as Picture).contentFit = it }
        },
    )
}
