/*
 * Wraps a GTK Image widget as a leaf compose node that is built once and then updated by separate
 * setters for the modifier, the image source and the size. The image setter hands the paintable
 * and icon-name calls to setImage, then resets the icon size to the value it held before. The size
 * setter sets either a fixed pixel size or one of the GTK icon sizes.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.gtk.ImageSource
import io.github.ralnodor.gtk.setImage
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.IconSize
import org.gnome.gtk.Image

@Composable
public fun Image(
    image: ImageSource?,
    modifier: Modifier = Modifier,
    iconSize: ImageSize = ImageSize.Inherit
) {
    ComposeNode<LeafComposeNode<Image>, GtkApplier>(
        {
            LeafComposeNode(Image.builder().build())
        }
    ) {
        set(modifier) { applyModifier(it) }
        set(image) { img ->
            val size = widget.getIconSize()
            // The icon size read just above is saved so it can be restored after the temporary
            // INHERIT reset below.
            widget.setImage(
                img,
                { getPaintable() },
                { setFromPaintable(it) },
                { setFromIconName(it) }
            )
            // Resetting the icon size makes GTK recompute the size of the new image
            widget.setIconSize(IconSize.INHERIT)
            widget.setIconSize(size)
        }
        set(iconSize) {
            when (it) {
                is ImageSize.Specific -> widget.pixelSize = it.sizePx
                ImageSize.Inherit -> {
                    // A pixel size of -1 clears any specific size so the icon size applies
                    widget.pixelSize = -1
                    widget.setIconSize(IconSize.INHERIT)
                }
                // Like Inherit, this clears the pixel size first so the chosen icon size takes
                // effect.
                ImageSize.Large -> {
                    widget.pixelSize = -1
                    widget.setIconSize(IconSize.LARGE)
                }
                ImageSize.Normal -> {
                    widget.pixelSize = -1
                    widget.setIconSize(IconSize.NORMAL)
                }
            }
        }
    }
}
