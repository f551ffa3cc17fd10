package io.github.ralnodor.gtk.components

// Size of an Image: one of the GTK icon sizes or a specific size in pixels
public sealed interface ImageSize {
    public data object Normal : ImageSize

    public data object Large : ImageSize

    public data object Inherit : ImageSize

    /**
     * Passed straight to GTK as the pixel size, overriding the icon size.
     */
    public data class Specific(
        public val sizePx: Int
    ) : ImageSize
}
