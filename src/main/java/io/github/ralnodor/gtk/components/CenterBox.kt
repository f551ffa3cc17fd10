/*
 * Builds a GTK CenterBox whose start, center and end areas are each filled by one slot. The
 * container is a VirtualComposeNodeContainer, and each Child emits a VirtualComposeNode. Once
 * inserted, that node wraps the box in a SingleChildComposeNode whose setter writes one of the
 * three properties. Content composed into a slot lands on the matching property, and removing it
 * writes the remaining child's widget or null.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeNode
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.VirtualComposeNode
import io.github.ralnodor.VirtualComposeNodeContainer
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.BaselinePosition
import org.gnome.gtk.CenterBox
import org.gnome.gtk.Orientation
import org.gnome.gtk.Widget

/** A layout container that places up to three children in the start, center, and end areas. */
@Composable
public fun CenterBox(
  modifier: Modifier = Modifier,
  orientation: Orientation = Orientation.HORIZONTAL,
  start: @Composable () -> Unit = {},
  end: @Composable () -> Unit = {},
  baselinePosition: BaselinePosition = BaselinePosition.CENTER,
  shrinkCenterLast: Boolean = true,
  center: @Composable () -> Unit,
) {
  // The factory always wraps a CenterBox, so the casts in update hold.
  ComposeNode<GtkComposeWidget, GtkApplier>(
    factory = { VirtualComposeNodeContainer(CenterBox.builder().build()) },
    update = {
      set(modifier) { applyModifier(it) }
      set(orientation) { (widget as CenterBox).orientation = it }
      set(baselinePosition) { (widget as CenterBox).baselinePosition = it }
      set(shrinkCenterLast) { (widget as CenterBox).shrinkCenterLast = it }
    },
  ) {
    // The three slot nodes are always emitted in start, center, end order, and remember keeps one
    // setter lambda per slot across recompositions.
    Child(remember { { box: CenterBox, w: Widget? -> box.startWidget = w } }, start)
    Child(remember { { box: CenterBox, w: Widget? -> box.centerWidget = w } }, center)
    // With end = { if (showEnd) Text("end") }, hiding the text removes the end slot's only child,
    // so endWidget is set to null while the other slots keep their widgets.
    Child(remember { { box: CenterBox, w: Widget? -> box.endWidget = w } }, end)
  }
}

/**
 * Emits one slot node whose setter assigns a widget, or null, to the matching CenterBox property.
 */
@Composable
private fun Child(setter: (CenterBox, Widget?) -> Unit, content: @Composable () -> Unit) {
  // Update is empty because the slot node has no properties of its own.
  ComposeNode<GtkComposeNode, GtkApplier>(
    factory = {
      // Virtual slot node: hands its single child widget to the parent box via the setter.
      VirtualComposeNode { box: CenterBox ->
        SingleChildComposeNode(box) { setter(this, it) }
      }
    },
    update = {},
    content = content,
  )
}
