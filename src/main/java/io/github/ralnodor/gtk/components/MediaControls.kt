/*
 * Wraps a GTK MediaControls widget as a leaf Compose node whose media stream follows the given
 * video state and whose modifier is reapplied when it changes.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember

import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier

import org.gnome.gtk.MediaControls

@Composable
fun MediaControls(state: VideoState, modifier: Modifier = Modifier) {
    // Each set block runs only when its value differs from the previous composition, so a missing
    // video sets the stream to null.
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = remember { { LeafComposeNode(MediaControls()) } },
        update = {
            set(state.video?.mediaStream) { mediaStream ->
                (widget as MediaControls).mediaStream = mediaStream
            }
            set(modifier) { m -> applyModifier(m) }
        },
    )
}
