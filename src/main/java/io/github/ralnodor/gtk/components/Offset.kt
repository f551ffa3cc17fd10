/*
 * Immutable pairing of a name with a Double value, compared by both fields.
 */
package io.github.ralnodor.gtk.components

data class Offset(
    val name: String,
    val value: Double,
)
