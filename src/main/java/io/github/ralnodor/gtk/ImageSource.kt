package io.github.ralnodor.gtk

import org.gnome.adw.SpinnerPaintable
import org.gnome.gdk.Paintable
import org.gnome.gdk.Texture
import org.gnome.gio.File
import org.gnome.gtk.Widget

/**
 * Source for widget image content (static icons and animated paintables).
 */
sealed interface ImageSource {
  /**
   * Represents an animated or static paintable produced by [create].
   */
  fun interface PaintableFactory : ImageSource {
    /**
     * Called each time the source is applied, so a factory that builds a new paintable per call
     * gives each widget its own instance.
     */
    fun create(): Paintable
  }

  /**
   * Represents a symbolic icon referenced by its icon name.
   *
   * ```
   * Image(ImageSource.Icon("emblem-favorite-symbolic"))
   * ```
   *
   * @param iconName icon name resolved by the current icon theme.
   */
  data class Icon(val iconName: String) : ImageSource

  /**
   * The spinner factory builds a new SpinnerPaintable per call, so each widget attaches its own.
   */
  companion object {
    /**
     * Creates a paintable factory backed by a loaded [Texture].
     *
     * @param texture source texture.
     */
    fun forTexture(texture: Texture): PaintableFactory {
      // Every create() call returns this same texture instance.
      return PaintableFactory { texture }
    }

    /**
     * Creates a paintable factory that loads a texture from a GResource.
     *
     * The [resourcePath] must reference a registered GResource (typically via
     * `Gio.registerResource`), and the path must start with `/`.
     *
     * Example:
     * ```
     * val source = ImageSource.forResource("/io/github/example/logo.svg")
     * Picture(image = source) { canShrink = true }
     * ```
     *
     * @param resourcePath absolute GResource path to the image asset.
     */
    fun forResource(resourcePath: String): PaintableFactory {
      // Loading waits until create() and runs again on every call, so failures appear when
      // applied, not here.
      return PaintableFactory {
        Texture.fromResource(resourcePath)
      }
    }

    /**
     * Creates a paintable factory that loads a texture from a [File].
     *
     * @param file image file to load.
     */
    fun forFile(file: File): PaintableFactory {
      // Same deferral as forResource: the file is read on each create() call.
      return PaintableFactory {
        Texture.fromFile(file)
      }
    }

    /**
     * Default animated spinner from libadwaita.
     */
    val spinner = PaintableFactory { SpinnerPaintable.builder().build() }
  }
}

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
