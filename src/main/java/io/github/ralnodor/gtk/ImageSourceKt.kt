package io.github.ralnodor.gtk

import org.gnome.adw.SpinnerPaintable
import org.gnome.gdk.Paintable
import org.gnome.gtk.Widget

/**
 * Applies an [ImageSource] to this widget using provided accessors.
 */
fun <W : Widget> W.setImage(
  image: ImageSource?,
  getCurrentPaintable: W.() -> Paintable?,
  setPaintable: W.(Paintable?) -> Unit,
  setIcon: W.(String) -> Unit
) {
  when (image) {
    // Clears the paintable only; an icon set earlier is left as is.
    null -> setPaintable(null, getCurrentPaintable, setPaintable)
    is ImageSource.Icon -> {
      // Clears any paintable first so the previous one is detached before the icon takes over.
      setPaintable(null, getCurrentPaintable, setPaintable)
      setIcon(image.iconName)
    }

    is ImageSource.PaintableFactory -> setPaintable(image.create(), getCurrentPaintable, setPaintable)
  }
}

/**
 * Replaces the widget's paintable, detaching the previous one and attaching the new one to this widget.
 */
fun <W : Widget> W.setPaintable(
  paintable: Paintable?,
  getCurrentPaintable: W.() -> Paintable?,
  setPaintable: W.(Paintable?) -> Unit
) {
  // Detach before replacing so the old paintable stops pointing at this widget.
  getCurrentPaintable()?.let { it.setWidget(null) }
  setPaintable(paintable)
  paintable?.setWidget(this)
}

/**
 * Only SpinnerPaintable is bound to a widget; other paintables are ignored.
 */
private fun Paintable.setWidget(widget: Widget?) {
  when (this) {
    is SpinnerPaintable -> this.setWidget(widget)
  }
}
