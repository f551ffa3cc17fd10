package io.github.ralnodor.gtk

import org.gnome.adw.SpinnerPaintable
import org.gnome.gdk.Paintable
import org.gnome.gdk.Texture
import org.gnome.gio.File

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
