/*
 * Holds a cursor position together with a predicate on new text.
 */
package io.github.ralnodor.gtk.components

private data class TentativeCursorPosition(
    val position: Int,
    val condition: (newText: String) -> Boolean,
)
