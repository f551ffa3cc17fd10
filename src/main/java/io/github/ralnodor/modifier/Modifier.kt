/*
 * Defines a chain of widget settings. The companion is the empty element and the identity of then
 * on both sides, and CombinedModifier nests pairs and applies the outer one before the inner.
 */
package io.github.ralnodor.modifier

import org.gnome.gtk.Widget

/**
 * Settings that a component applies to its widget. [Modifier] alone is the empty modifier; an
 * element applies itself in [applyTo], and [then] chains elements, applied in order.
 */
interface Modifier {
    fun applyTo(widget: Widget)

    /**
     * Example: Modifier then a gives a, a then b gives CombinedModifier(a, b), and a then Modifier
     * gives a itself.
     */
    infix fun then(other: Modifier): Modifier = if (other === Modifier) this else CombinedModifier(this, other)

    companion object : Modifier {
        override fun applyTo(widget: Widget) {}

        override fun then(other: Modifier): Modifier = other
    }
}

// A data class, so an equal chain is not applied again on recomposition.
private data class CombinedModifier(val outer: Modifier, val inner: Modifier) : Modifier {
    override fun applyTo(widget: Widget) {
        outer.applyTo(widget)
        inner.applyTo(widget)
    }
}
