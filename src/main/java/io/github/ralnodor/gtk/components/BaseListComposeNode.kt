/*
 * Wraps a list widget as a leaf compose node and keeps its activation and selection-change signal
 * connections, which stay null until set.
 */
package io.github.ralnodor.gtk.components

import io.github.ralnodor.LeafComposeNode
import org.gnome.gtk.SelectionModel
import org.gnome.gtk.Widget
import org.javagi.base.FunctionPointer
import org.javagi.gobject.SignalConnection

class BaseListComposeNode<W : Widget, C : FunctionPointer>(gObject: W) : LeafComposeNode<W>(gObject) {
  /**
   * Typed by C, so each list widget kind can store its own activation callback type.
   */
  var onActivate: SignalConnection<C>? = null
  var onSelectionChanges: SignalConnection<SelectionModel.SelectionChangedCallback>? = null
}
